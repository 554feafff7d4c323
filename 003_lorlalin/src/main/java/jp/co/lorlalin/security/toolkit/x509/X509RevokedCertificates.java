/*
 * Holds the list of revoked-certificate entries of a CRL and looks them up by serial number or by
 * position. Both constructors decode the input into a temporary sequence-of. decodeInitialize then
 * turns each element into an X509RevokedCertificate appended to this object, so every stored
 * element has that type, and the casts in the lookup methods rely on it.
 */
package jp.co.lorlalin.security.toolkit.x509;

import java.util.Arrays;
import java.util.Vector;

import jp.co.lorlalin.security.toolkit.asn1.ASN1Decoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Object;
import jp.co.lorlalin.security.toolkit.asn1.ASN1SequenceOf;

/**
 * 証明書失効一覧クラス
 */
public class X509RevokedCertificates extends ASN1SequenceOf {

    /**
     * "Illegal number of elements"
     */
    private static final String ERRMSG_NUMBER_OF_ELEMENTS
                                    = "Illegal number of elements";

    /**
     * "Specified of negative number"
     */
    private static final String ERRMSG_NEGATIVE_NUMBER
                                    = "Specified of negative number";

    /**
     * コンストラクタ<br>
     *
     * inObjで示されるASN1SequenceOfをinasn1Decを用いてデコードし、
     * X509RevokedCertificatesクラスのインスタンスを生成する.<br>
     *
     * @param inObj パースするデータ
     * @param inAsn1Dec ASN1Decoderインタフェースの実装クラス
     * @throws ASN1DecodingException if error occured while parsing
     */
	public X509RevokedCertificates(ASN1Object inObj, ASN1Decoder inAsn1Dec)
                                                throws ASN1DecodingException {
	    ASN1SequenceOf seq = new ASN1SequenceOf(inObj, inAsn1Dec);
		decodeInitialize(seq, inAsn1Dec);
	}
	
    /**
     * コンストラクタ<br>
     *
     * inTLVで示されるTLVシークエンスをinAsn1Decを用いてデコードし、
     * X509RevokedCertificatesクラスのインスタンスを生成する.<br>
     *
     * @param inTLV パースするデータ
     * @param inAsn1Dec ASN1Decoderインタフェースの実装クラス
     * @throws ASN1DecodingException if error occured while parsing
     */
	public X509RevokedCertificates(byte[] inTLV, ASN1Decoder inAsn1Dec)
                                            throws ASN1DecodingException {
	    ASN1SequenceOf seq = new ASN1SequenceOf(inTLV, inAsn1Dec);
		decodeInitialize(seq, inAsn1Dec);
	}

    /**
     * 保持証明書失効情報を返す.<br>
     * 
     * @return 保持する証明書失効情報
     */
	public Vector getRevokedCertificates() {
		
		// An empty list gives null rather than an empty Vector, so callers must check for null.
		int nSize = this.size();
		if(nSize == 0) {
			return null;
		}
		
		return this.getElements();
	}
	
    /**
     * シリアル番号がinSerialNumberと等しい証明書失効情報を返す.<br>
     * 
     * @param inSerialNumber 証明書シリアル番号
     * @return シリアル番号がinSerialNumberと等しい証明書失効情報<br>
     *         一致するものがない場合、nullを返す
     */
	public X509RevokedCertificate getRevokedCertificate(byte[] inSerialNumber) {
		
		int nSize = this.size();
		if(this.getElements() == null || nSize == 0) {
			return null;
		}
		
		// A null serial number matches nothing and returns null instead of reaching Arrays.equals.
		if(inSerialNumber == null)
			return null;
		
		// Linear search comparing serial-number bytes with Arrays.equals, which needs equal length
		// and equal content; the first matching entry is returned.
		for(int i = 0; i < nSize; i++){
			X509RevokedCertificate rc = (X509RevokedCertificate)this.elementAt(i);
			byte[] outNo = rc.getSerialNumber().getBytes();
			if(Arrays.equals(inSerialNumber, outNo) == true)
				return rc;
		}
		
		return null;
		
	}
	
    /**
     * index番目の証明書失効情報を返す.<br>
     * 
     * @param index 取得希望の証明書失効情報の番号
     * @return index番目の証明書失効情報<br>
     *         index番目の失効情報が保持されていない場合は最後のインデックスの証明書失効情報を返す。<br>
     *         例）証明書失効情報の個数が5で5番目の失効情報を要求
     * @throws IllegalArgumentException if index is invalid argument
     */
	public X509RevokedCertificate getRevokedCertificate(int index) {

		// A negative index throws, but an index at or past the end is clamped to the last entry
		// rather than rejected.
		if(index < 0) {
				throw new IllegalArgumentException(ERRMSG_NEGATIVE_NUMBER);
		}
		
		int nSize = this.size();
		if(this.getElements() == null || nSize == 0) {
			return null;
		}
		
		int size = this.size();
		// For example, with five entries an index of 5 or 9 becomes 4 and returns the last entry.
		if (size <= index) {
			index = size - 1;
		}
		return (X509RevokedCertificate)this.elementAt(index);
	}

    /**
     * デコード結果から各データを設定する.
     * 
     * @param inSeq デコードされたデータ
     * @throws X509DecodingException デコードに失敗した
     */
    private void decodeInitialize(ASN1SequenceOf inSeq, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {

	    int nSize = inSeq.size();
	    
		// An empty sequence leaves this object with no elements, so getRevokedCertificates and
		// both lookups return null.
		if(nSize == 0) {
			
			return;
		}

		for (int i = 0; i < nSize; i++) {
			
		    ASN1Object obj = inSeq.getNextElement();

			// A malformed entry throws from the X509RevokedCertificate constructor and aborts
			// construction of the whole list.
			X509RevokedCertificate rc = new X509RevokedCertificate(obj, inAsn1Dec);
			addElement(rc);
		}
	}

}
