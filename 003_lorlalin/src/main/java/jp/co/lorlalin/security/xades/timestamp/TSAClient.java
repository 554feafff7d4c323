/*
 * Obtains a time-stamp token for a caller-supplied hash with the settings of an
 * XAdESTSAConfiguration. The settings are copied into a CAdESTSAConfiguration and the request is
 * made by the CAdES TSAClient; its exceptions are handed on as the XAdES ones, cause attached.
 */
package jp.co.lorlalin.security.xades.timestamp;

import java.util.logging.Level;

import jp.co.lorlalin.security.cades.CAdESCallingSequenceException;
import jp.co.lorlalin.security.cades.CAdESParameterException;
import jp.co.lorlalin.security.cades.config.CAdESJapanNetTSAConfiguration;
import jp.co.lorlalin.security.cades.config.CAdESPFUTSAConfiguration;
import jp.co.lorlalin.security.cades.config.CAdESTSAConfiguration;
import jp.co.lorlalin.security.cades.timestamp.CAdESTimeStampException;
import jp.co.lorlalin.security.xades.XAdESCallingSequenceException;
import jp.co.lorlalin.security.xades.XAdESParameterException;
import jp.co.lorlalin.security.xades.config.XAdESTSAConfiguration;
import jp.co.lorlalin.security.xades.log.XAdESLogManager;

/**
 * Holds one CAdES client for the life of the instance, so getTimeStampToken works on what the last
 * init handed to it and init has to come first. Any check of that order lies with the delegate;
 * its CAdESCallingSequenceException comes back here as the XAdES one.
 */
public final class TSAClient {
	/**
	 * Message for a null configuration in init; it is logged at SEVERE before the exception is
	 * thrown.
	 */
	private static final String EX_MSG_001 = "タイムスタンプアクセス情報が指定されていません";

	/**
	 * Written with the full name because its simple name is this class's own. It is the only state
	 * shared between init and getTimeStampToken.
	 */
	private final jp.co.lorlalin.security.cades.timestamp.TSAClient m_oClient =
		new jp.co.lorlalin.security.cades.timestamp.TSAClient();

	/**
	 * 設定済み情報を用いてタイムスタンプトークンを取得します
	 * @return 取得されたタイムスタンプトークン
	 * @throws XAdESCallingSequenceException 呼び出し順序の不正を示す例外
	 * @throws XAdESTimeStampException タイムスタンプに関する不正を示す例外
	 * @throws XAdESParameterException パラメータの不正を示す例外
	 */
	public byte[] getTimeStampToken() throws XAdESCallingSequenceException, XAdESTimeStampException, XAdESParameterException {
		try {
			// Unchecked exceptions from the delegate pass through unchanged. Only the three
			// checked CAdES types are mapped, each to its XAdES twin with the same message.
			return m_oClient.getTimeStampToken();
		} catch (CAdESCallingSequenceException e) {
			// initCause returns Throwable, so the cast restores the type the throws clause needs.
			// The CAdES exception stays reachable through getCause.
			throw (XAdESCallingSequenceException) new XAdESCallingSequenceException(e.getMessage()).initCause(e);
		} catch (CAdESTimeStampException e) {
			throw (XAdESTimeStampException) new XAdESTimeStampException(e.getMessage()).initCause(e);
		} catch (CAdESParameterException e) {
			throw (XAdESParameterException) new XAdESParameterException(e.getMessage()).initCause(e);
		}
	}

	/**
	 * パラメータを設定します
	 * @param oTSAConfig タイムスタンプアクセスに必要な情報を保持しているオブジェクト
	 * @param bHashedMessage タイムスタンプ対象データのハッシュ値
	 * @throws XAdESParameterException パラメータの不正を示す例外
	 */
	public void init(XAdESTSAConfiguration oTSAConfig, byte[] bHashedMessage) throws XAdESParameterException {
		// A null configuration is rejected here, before toCAdESTSAConfig would dereference it.
		// bHashedMessage is not checked and goes to the delegate as given.
		if (oTSAConfig == null) {
			XAdESParameterException e = new XAdESParameterException(EX_MSG_001);
			XAdESLogManager.getLogger().log(Level.SEVERE, EX_MSG_001, e);
			throw e;
		}
		try {
			// This one catch covers both failure points: a CAdESParameterException from a setter
			// during conversion and one from the delegate's init.
			m_oClient.init(toCAdESTSAConfig(oTSAConfig), bHashedMessage);
		} catch (CAdESParameterException e) {
			throw (XAdESParameterException) new XAdESParameterException(e.getMessage()).initCause(e);
		}
	}

	/**
	 * XAdESTSAConfigurationの設定値をCAdESTSAConfigurationに写します。値の設定されていない項目は写しません。
	 */
	private static CAdESTSAConfiguration toCAdESTSAConfig(XAdESTSAConfiguration oFrom) throws CAdESParameterException {
		CAdESTSAConfiguration oTo;
		// The provider code picks the CAdES subclass. Any other value, including an unset one,
		// gets the plain CAdESTSAConfiguration.
		if (oFrom.getTSAProvider() == XAdESTSAConfiguration.PROVIDER_JAPANNET) {
			oTo = new CAdESJapanNetTSAConfiguration();
		} else if (oFrom.getTSAProvider() == XAdESTSAConfiguration.PROVIDER_PFU) {
			oTo = new CAdESPFUTSAConfiguration();
		} else {
			oTo = new CAdESTSAConfiguration();
		}
		// A null value is skipped, so the CAdES object keeps the value it was constructed with
		// instead of being set to null. The same rule holds for every optional field below.
		if (oFrom.getTSAUrl() != null) {
			oTo.setTSAUrl(oFrom.getTSAUrl());
		}
		if (oFrom.getTSAPolicy() != null) {
			oTo.setTSAPolicy(oFrom.getTSAPolicy());
		}
		// The hash algorithm codes of both configurations are the same.
		if (oFrom.getHashAlgorithmForTSToken() != XAdESTSAConfiguration.HASH_ALGORITHM_NONE) {
			// HASH_ALGORITHM_NONE counts as unset here, as null does for the object fields.
			oTo.setHashAlgorithmForTSToken(oFrom.getHashAlgorithmForTSToken());
		}
		// The nonce flag, retry count, timeout and proxy flag are copied unconditionally. They
		// always overwrite whatever the target started with.
		oTo.setUseNonceInTSRequest(oFrom.isUseNonceInTSRequest());
		if (oFrom.getAuthorizationUserId() != null) {
			oTo.setAuthorizationUserId(oFrom.getAuthorizationUserId());
		}
		if (oFrom.getAuthorizationUserPassword() != null) {
			oTo.setAuthorizationUserPassword(oFrom.getAuthorizationUserPassword());
		}
		oTo.setRetryCount(oFrom.getRetryCount());
		if (oFrom.getSSLVersion() != null) {
			oTo.setSSLVersion(oFrom.getSSLVersion());
		}
		// The keystore is set only as a pair. A path without a password, or the reverse, copies
		// neither.
		if (oFrom.getKeyStorePath() != null && oFrom.getKeyStorePasswd() != null) {
			oTo.setSSLKeyStore(oFrom.getKeyStorePath(), oFrom.getKeyStorePasswd());
		}
		oTo.setTimeOut(oFrom.getTimeOut());
		oTo.setUseProxy(oFrom.isUseProxy());
		// Proxy host and port are copied only while the proxy is in use. With useProxy false they
		// are dropped even if set.
		if (oFrom.isUseProxy()) {
			if (oFrom.getProxyHost() != null) {
				oTo.setProxyHost(oFrom.getProxyHost());
			}
			if (oFrom.getProxyPort() != null) {
				oTo.setProxyPort(oFrom.getProxyPort());
			}
		}
		return oTo;
	}
}
