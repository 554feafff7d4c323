/*
 * Represents a SEQUENCE OF CAdESCrlOcspRef on the generic sequence base by supplying per-element
 * hooks. Each element's bytes are decoded by the CAdESCrlOcspRef constructor and written back
 * through its encode(). One encoder per instance is created lazily.
 */
package jp.co.lorlalin.security.cades.validate;

import jp.co.lorlalin.security.cades.CAdESCallingSequenceException;
import jp.co.lorlalin.security.cades.CAdESParameterException;
import jp.co.lorlalin.security.cades.CAdESValidateException;
import jp.co.lorlalin.security.cades.validate.type.AbstractCAdESSequenceOf;
import jp.co.lorlalin.security.toolkit.asn1.ASN1BEREncoder;

/**
 * CRLOCSPRef構造のシーケンスを保持するクラスです.<br>
 */
public class CAdESCompleteRevocationRefs
        extends AbstractCAdESSequenceOf<CAdESCrlOcspRef>
{
	/**
	 * {@link CAdESCompleteRevocationRefs}を生成します. <br>
	 */
	public CAdESCompleteRevocationRefs() {
		super();
	}
	
	/**
	 * デコードする情報を基に{@link CAdESCompleteRevocationRefs}を生成します.<br>
	 * 
	 * @param bEncoded デコードするデータ
	 * @throws CAdESParameterException 引数が不正な場合
	 * @throws CAdESValidateException デコードに失敗した場合
	 */
	public CAdESCompleteRevocationRefs(byte[] bEncoded)
	throws CAdESValidateException, CAdESParameterException {
		super(bEncoded);
	}

	@Override
	protected final CAdESCrlOcspRef decodeComponent(byte[] bComponent)
	throws CAdESValidateException, CAdESParameterException {
		// Each component is decoded on its own, and a failure in any one propagates from this hook
		// unchanged.
		return new CAdESCrlOcspRef(bComponent);
	}

	private ASN1BEREncoder m_oEncoder;

	@Override
	protected final ASN1BEREncoder getEncoder() {
		// The encoder is created on first request and then reused for all later calls on this
		// instance.
		if(m_oEncoder == null){
			m_oEncoder = new ASN1BEREncoder();
		}
		return m_oEncoder;
	}

	@Override
	protected final byte[] encodeComponent(CAdESCrlOcspRef oComponent)
	throws CAdESValidateException, CAdESCallingSequenceException {
		// encode() may also throw CAdESCallingSequenceException, which this hook declares and
		// passes on unchanged.
		return oComponent.encode();
	}	
}
