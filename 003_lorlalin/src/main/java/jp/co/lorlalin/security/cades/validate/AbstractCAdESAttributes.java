/*
 * Holds a set of CAdES attributes that is decoded from and encoded to BER, and lets callers find
 * or remove attributes by type OID, compared without regard to case. The superclass
 * AbstractCAdESSetOf drives decoding and encoding through the three template hooks at the end of
 * the class. Those hooks turn each element into a CAdESAttribute and back, and hand out one
 * encoder that is made lazily and reused by the instance. Every lookup checks for an empty set
 * before it checks the OID, so an empty set returns null or false even when the OID is null.
 */
package jp.co.lorlalin.security.cades.validate;

import java.util.ArrayList;
import java.util.logging.Level;

import jp.co.lorlalin.security.cades.CAdESCallingSequenceException;
import jp.co.lorlalin.security.cades.CAdESParameterException;
import jp.co.lorlalin.security.cades.CAdESValidateException;
import jp.co.lorlalin.security.cades.log.CAdESLogManager;
import jp.co.lorlalin.security.cades.util.CAdESUtil;
import jp.co.lorlalin.security.cades.validate.type.AbstractCAdESSetOf;
import jp.co.lorlalin.security.toolkit.asn1.ASN1BEREncoder;

public abstract class AbstractCAdESAttributes extends AbstractCAdESSetOf<CAdESAttribute> {

	private static final String ERRMSG_01 = "パラメータが不正です";

	private ASN1BEREncoder m_oEncoder;

	public AbstractCAdESAttributes() {
		super();
	}

	public AbstractCAdESAttributes(byte[] bEncoded) throws CAdESValidateException, CAdESParameterException {
		super(bEncoded);
	}

	/**
	 * Scans in index order and returns the first attribute whose type OID matches, or null when
	 * nothing matches. An OID rejected by CAdESUtil.isNull is logged and thrown only when the set
	 * has elements.
	 */
	public final CAdESAttribute getAttributeFirst(String sOIDString) throws CAdESParameterException {
		final int nSize = size();

		if (nSize < 1) {
			return null;
		} else if (CAdESUtil.isNull(sOIDString)) {
			CAdESParameterException e = new CAdESParameterException(ERRMSG_01);
			CAdESLogManager.getLogger().log(Level.SEVERE, ERRMSG_01, e);
			throw e;
		}

		CAdESAttribute oAttribute = null;
		for (int i = 0; i < nSize; i++) {
			oAttribute = get(i);
			if (oAttribute.getAttrTypeOIDString().equalsIgnoreCase(sOIDString)) {
				return oAttribute;
			}
		}

		return null;
	}

	/**
	 * Gathers every match in index order into a list sized to the whole set. An empty result
	 * becomes null, so callers must test for null rather than for an empty list.
	 */
	public final ArrayList<CAdESAttribute> getAttributes(String sOIDString) throws CAdESParameterException {
		final int nSize = size();

		if (nSize < 1) {
			return null;
		} else if (CAdESUtil.isNull(sOIDString)) {
			CAdESParameterException e = new CAdESParameterException(ERRMSG_01);
			CAdESLogManager.getLogger().log(Level.SEVERE, ERRMSG_01, e);
			throw e;
		}

		ArrayList<CAdESAttribute> vAttributes = new ArrayList<CAdESAttribute>(nSize);

		CAdESAttribute oAttribute = null;
		for (int i = 0; i < nSize; i++) {
			oAttribute = get(i);
			if (oAttribute.getAttrTypeOIDString().equalsIgnoreCase(sOIDString)) {
				vAttributes.add(oAttribute);
			}
		}

		if (vAttributes.size() == 0) {
			vAttributes = null;
		}

		return vAttributes;
	}

	/**
	 * 属性の削除
	 *
	 * @param sOIDString
	 * @return 削除成否
	 */
	public final boolean removeAttributes(String sOIDString) throws CAdESParameterException {
		if (size() < 1) {
			return false;
		} else if (CAdESUtil.isNull(sOIDString)) {
			CAdESParameterException e = new CAdESParameterException(ERRMSG_01);
			CAdESLogManager.getLogger().log(Level.SEVERE, ERRMSG_01, e);
			throw e;
		}

		boolean fRemove = false;

		CAdESAttribute oAttribute = null;
		// The index advances only when nothing is removed, because remove(i) shifts the next
		// element into slot i, and size() is read again on every pass for the same reason. For
		// example, with types A, B, A and OID A: i=0 removes the first A and B moves to slot 0,
		// then i becomes 1 and the second A is removed, leaving size 1.
		for (int i = 0; i < size();) {
			oAttribute = get(i);
			if (oAttribute.getAttrTypeOIDString().equalsIgnoreCase(sOIDString)) {
				remove(i);
				fRemove = true;
			} else {
				i++;
			}
		}

		return fRemove;
	}

	/**
	 * template method: AbstractCAdESSetOf
	 */
	@Override
	protected final CAdESAttribute decodeComponent(byte[] bBinary) throws CAdESValidateException,
			CAdESParameterException {
		return new CAdESAttribute(bBinary);
	}

	/**
	 * template method: AbstractCAdESSetOf
	 */
	@Override
	protected final byte[] encodeComponent(CAdESAttribute oCAdESObject) throws CAdESValidateException,
			CAdESCallingSequenceException {
		return oCAdESObject.encode();
	}

	/**
	 * template method: AbstractCAdESSetOf
	 */
	@Override
	protected final ASN1BEREncoder getEncoder() {
		// Created on the first call and returned again on later calls, so repeated encodes share
		// one encoder.
		if (m_oEncoder == null) {
			m_oEncoder = new ASN1BEREncoder();
		}
		return m_oEncoder;
	}

}
