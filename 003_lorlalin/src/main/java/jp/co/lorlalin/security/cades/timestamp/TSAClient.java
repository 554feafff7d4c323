/*
 * Obtains a time-stamp token for a caller-supplied hash. init stores a configuration and a
 * length-checked private copy of the hash, and getTimeStampToken then encodes a request from them
 * and sends it through a new TSRequester on each attempt. Each attempt logs in, fetches and
 * decodes the response, accepts it only on status 0 or 1, sends a receipt and logs out, returning
 * null on failure so the outer loop tries again. The nonce generator is created lazily and kept
 * for the instance's lifetime. init must succeed before getTimeStampToken is called.
 */
package jp.co.lorlalin.security.cades.timestamp;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.co.melco.tslib.MessageImprint;
import jp.co.melco.tslib.PKIStatusInfo;
import jp.co.melco.tslib.TSException;
import jp.co.melco.tslib.TimeStampReq;
import jp.co.melco.tslib.TimeStampResp;
import jp.co.lorlalin.security.cades.CAdESCallingSequenceException;
import jp.co.lorlalin.security.cades.CAdESGeneralException;
import jp.co.lorlalin.security.cades.CAdESParameterException;
import jp.co.lorlalin.security.cades.config.CAdESTSAConfiguration;
import jp.co.lorlalin.security.cades.log.CAdESLogManager;
import jp.co.lorlalin.security.cades.util.Base64Util;
import jp.co.lorlalin.security.timestamp.requester.LoginException;
import jp.co.lorlalin.security.timestamp.requester.LogoutException;
import jp.co.lorlalin.security.timestamp.requester.SendReceiptException;

public final class TSAClient {
	private static final String EX_MSG_001 = "タイムスタンプアクセス情報が指定されていません";
	private static final String EX_MSG_002 = "タイムスタンプ対象ハッシュデータが指定されていません";
	private static final String EX_MSG_003 = "ハッシュアルゴリズムとハッシュデータ長が一致しません";
	private static final String EX_MSG_004 = "リトライ回数を超えました";
	private static final String EX_MSG_005 = "タイムスタンプリクエスト生成でTSExceptionを検出しました";
	private static final String EX_MSG_006 = "タイムスタンプレスポンスにタイムスタンプトークンが設定されていません";

	private static final String LOG_MSG_001 = "パラメータが不正です";
	private static final String LOG_MSG_002 = "タイムスタンプトークンの取得に失敗しました";
	private static final String LOG_MSG_003 = "タイムスタンプサーバへのアクセスを開始します";
	private static final String LOG_MSG_004 = "タイムスタンプサーバへのアクセスを終了しました";
	private static final String LOG_MSG_005 = "タイムスタンプリクエストデータの生成に失敗しました";
	private static final String LOG_MSG_006 = "呼び出し順序が不正です";
	private static final String LOG_MSG_007 = "TSAへのログインに失敗しました";

	private static final int SHA1_LENGTH = 20;
	private static final int SHA256_LENGTH = 32;
	private static final int SHA384_LENGTH = 48;
	private static final int SHA512_LENGTH = 64;

	/**
	 * Private copy taken in init, with its length already matched to the configured algorithm
	 * code; null until init succeeds.
	 */
	private byte[] m_bHashedMessage = null;
	private Logger m_oLogger = null;
	/**
	 * Created on the first nonce request and reused for every later one.
	 */
	private SecureRandom m_oRandom = null;
	private CAdESTSAConfiguration m_oTSAConfig = null;

	/**
	 * TSAClientのコンストラクタです
	 */
	public TSAClient() {
		// All state starts null, so getTimeStampToken fails with a calling-sequence error until
		// init has run.
		setTSAConfig(null);
		setHashedMessage(null);
		setSecureRandom(null);
		setLogger(CAdESLogManager.getLogger());
	}
	/**
	 * 設定済み情報を用いてタイムスタンプトークンを取得します
	 * @return 取得されたタイムスタンプトークン
	 * @throws CAdESCallingSequenceException 呼び出し順序の不正を示す例外
	 * @throws CAdESTimeStampException タイムスタンプに関する不正を示す例外
	 * @throws CAdESParameterException パラメータの不正を示す例外
	 */
	public byte[] getTimeStampToken() throws CAdESCallingSequenceException, CAdESTimeStampException, CAdESParameterException {
		byte[] bTSToken = (byte[]) null;

		try {
			getLogger().log(Level.INFO, LOG_MSG_003);

			if (getTSAConfig() == null) {
				CAdESCallingSequenceException e = new CAdESCallingSequenceException(EX_MSG_001);
				getLogger().log(Level.SEVERE, LOG_MSG_006, e);
				throw e;
			}

			// One first attempt plus the configured retries: a retry count of 2 gives 3 attempts
			// in total.
			int nRetryCount = getTSAConfig().getRetryCount() + 1;

			for (int i = 0; i < nRetryCount; i++) {
				// Each attempt builds a new requester and a new request, so an enabled nonce
				// differs per attempt. A CAdESTimeStampException from request encoding is not
				// caught here and ends the loop at once.
				bTSToken = accessTSA(new TSRequester(getTSAConfig()), generateTSRequest());
				if (bTSToken != null) {
					break;
				}
			}

			// Still null only after every attempt returned nothing.
			if (bTSToken == null) {
				CAdESTimeStampException e = new CAdESTimeStampException(EX_MSG_004);
				getLogger().log(Level.SEVERE, LOG_MSG_002, e);
				throw e;
			}
		} catch (LoginException e) {
			getLogger().log(Level.WARNING, LOG_MSG_007, e);
			printCause(e);
			CAdESTimeStampException ee = new CAdESTimeStampException(EX_MSG_004);
			ee.initCause(e);
			getLogger().log(Level.SEVERE, LOG_MSG_002, ee);
			throw ee;
		} finally {
			// Runs on success and on every failure path, so the start and end messages always pair
			// up.
			getLogger().log(Level.INFO, LOG_MSG_004);
		}

		return bTSToken;
	}
	/**
	 * パラメータを設定します
	 * @param oTSAConfig タイムスタンプアクセスに必要な情報を保持しているオブジェクト
	 * @param bHashedMessage タイムスタンプ対象データのハッシュ値
	 * @throws CAdESParameterException パラメータの不正を示す例外
	 */
	public void init(CAdESTSAConfiguration oTSAConfig, byte[] bHashedMessage) throws CAdESParameterException {
		if (oTSAConfig == null) {
			CAdESParameterException e = new CAdESParameterException(EX_MSG_001);
			getLogger().log(Level.SEVERE, LOG_MSG_001, e);
			throw e;
		}

		// An empty array is rejected here, before the length check runs.
		if ((bHashedMessage == null) || (bHashedMessage.length == 0)) {
			CAdESParameterException e = new CAdESParameterException(EX_MSG_002);
			getLogger().log(Level.SEVERE, LOG_MSG_001, e);
			throw e;
		}

		int nLength = bHashedMessage.length;

		// Validation happens before any field is set, so a failed init leaves the previous
		// configuration and hash in place.
		checkHashedMessage(oTSAConfig, nLength);

		setTSAConfig(oTSAConfig);
		// Copying means later changes to the caller's array cannot alter the request.
		byte[] bTempHash = new byte[nLength];
		System.arraycopy(bHashedMessage, 0, bTempHash, 0, nLength);
		setHashedMessage(bTempHash);
	}
	/**
	 * インスタンス情報をStringに変換します
	 * @return インスタンス情報の文字列化されたもの
	 */
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		String sCRLF = System.getProperty("line.separator");

		buffer.append("[TSAClient:");
		buffer.append(sCRLF);
		buffer.append(" m_bHashedMessage: ");
		// The hash is shown in Base64, or as " null " before init.
		if (getHashedMessage() == null) {
			buffer.append(" null ");
			buffer.append(sCRLF);
		} else {
			buffer.append(Base64Util.encode(getHashedMessage()));
			buffer.append(sCRLF);
		}

		buffer.append(" m_oRandom: ");
		buffer.append(m_oRandom);
		buffer.append(sCRLF);
		buffer.append(" m_oTSAConfig: ");
		buffer.append(getTSAConfig());
		buffer.append(sCRLF);
		buffer.append("]");

		return buffer.toString();
	}

	private byte[] accessTSA(TSRequester oTSRequester, byte[] bTSRequest) throws LoginException {
		byte[] bTSToken = (byte[]) null;

		// fLogout becomes true only once login returns, so logout is never attempted after a
		// failed login; LoginException itself propagates to the caller.
		boolean fLogout = false;
		boolean fRetry = true;
		try {
			oTSRequester.login();
			fLogout = true;

			byte[] bTSResponse = oTSRequester.getTimeStampResponse(bTSRequest);

			bTSToken = getTimeStampToken(bTSResponse);
			// Cleared once a response has been decoded, so a failure in sendReceipt after this
			// point still returns the token.
			fRetry = false;

			oTSRequester.sendReceipt();
		} catch (TSException e) {
			getLogger().log(Level.WARNING, LOG_MSG_002, e);
			printCause(e);
		} catch (CAdESTimeStampException e) {
			getLogger().log(Level.WARNING, LOG_MSG_002, e);
			printCause(e);
		} catch (CAdESGeneralException e) {
			getLogger().log(Level.WARNING, LOG_MSG_002, e);
			printCause(e);
		} catch (SendReceiptException e) {
			getLogger().log(Level.WARNING, LOG_MSG_002, e);
			printCause(e);
		} finally {
			if (fLogout) {
				try {
					oTSRequester.logout();
				} catch (CAdESCallingSequenceException e) {
					getLogger().log(Level.WARNING, LOG_MSG_002, e);
				} catch (LogoutException e) {
					getLogger().log(Level.WARNING, LOG_MSG_002, e);
					printCause(e);
					// A failed logout also clears the retry flag, so a token already obtained is
					// still returned; when none was obtained the result is null anyway.
					fRetry = false;
				}
			}
			// Any failure before the response was decoded discards the result, which makes the
			// caller try again.
			if (fRetry) {
				bTSToken = (byte[]) null;
			}
		}

		return bTSToken;
	}

	private void checkHashedMessage(CAdESTSAConfiguration oTSAConfig, int nLength) throws CAdESParameterException {
		int nHashAlgo = oTSAConfig.getHashAlgorithmForTSToken();
		int nTargetLength = 0;

		// Expected hash length in bytes by configured code: HASH_ALGORITHM_SHA1 needs 20, HASH_ALGORITHM_SHA256 needs 32, HASH_ALGORITHM_SHA512 needs 64 and
		// every other code 48. For example, HASH_ALGORITHM_SHA256 with a 20-byte hash throws.
		if (nHashAlgo == CAdESTSAConfiguration.HASH_ALGORITHM_SHA1) {
			nTargetLength = SHA1_LENGTH;
		} else if (nHashAlgo == CAdESTSAConfiguration.HASH_ALGORITHM_SHA256) {
			nTargetLength = SHA256_LENGTH;
		} else if (nHashAlgo == CAdESTSAConfiguration.HASH_ALGORITHM_SHA512) {
			nTargetLength = SHA512_LENGTH;
		} else {
			nTargetLength = SHA384_LENGTH;
		}

		if (nLength != nTargetLength) {
			CAdESParameterException e = new CAdESParameterException(EX_MSG_003);
			getLogger().log(Level.SEVERE, LOG_MSG_001, e);
			throw e;
		}
	}

	private int convertHashAlgorithmByTSPLibrary() {
		int nHashAlgorithmByTSP = 0;

		// Translates the configuration's code into the value given to MessageImprint, mapping HASH_ALGORITHM_SHA1 to
		// MessageImprint.SHA1, HASH_ALGORITHM_SHA256 to SHA256, HASH_ALGORITHM_SHA512 to SHA512 and anything else to SHA384. The default branch matches the one in
		// checkHashedMessage, so both methods treat the same codes alike.
		switch (m_oTSAConfig.getHashAlgorithmForTSToken()) {
			case CAdESTSAConfiguration.HASH_ALGORITHM_SHA1:
				nHashAlgorithmByTSP = MessageImprint.SHA1;
				break;
			case CAdESTSAConfiguration.HASH_ALGORITHM_SHA256:
				nHashAlgorithmByTSP = MessageImprint.SHA256;
				break;
			case CAdESTSAConfiguration.HASH_ALGORITHM_SHA512:
				nHashAlgorithmByTSP = MessageImprint.SHA512;
				break;
			default:
				nHashAlgorithmByTSP = MessageImprint.SHA384;
		}

		return nHashAlgorithmByTSP;
	}

	private String generateNonce() {
		SecureRandom random = getSecureRandomInstance();
		int val = 0;

		// Draws until the value is strictly positive, so zero and negative numbers are never sent;
		// the nonce goes out as a decimal string.
		for (; val <= 0; ) {
			val = random.nextInt();
		}

		return Integer.toString(val);
	}

	private byte[] generateTSRequest() throws CAdESTimeStampException {
		byte[] bTSRequest = (byte[]) null;
		try {
			TimeStampReq oTSRequest = new TimeStampReq();

			// A policy is added only when the configuration supplies one.
			if (getTSAConfig().getTSAPolicy() != null) {
				oTSRequest.setReqPolicy(getTSAConfig().getTSAPolicy());
			}

			if (getTSAConfig().isUseNonceInTSRequest()) {
				oTSRequest.setNonce(generateNonce());
			}

			int nHashAlgorithm = convertHashAlgorithmByTSPLibrary();

			oTSRequest.setMessageImprint(new MessageImprint(nHashAlgorithm, getHashedMessage()));
			// The certificate-request flag is always set, whatever the configuration holds.
			oTSRequest.setCertReq(true);

			bTSRequest = oTSRequest.encode();
		} catch (TSException e) {
			getLogger().log(Level.WARNING, LOG_MSG_005, e);
			CAdESTimeStampException ee = new CAdESTimeStampException(EX_MSG_005);
			ee.initCause(e);
			getLogger().log(Level.SEVERE, LOG_MSG_005, ee);
			throw ee;
		}
		return bTSRequest;
	}

	private byte[] getHashedMessage() {
		return m_bHashedMessage;
	}

	private Logger getLogger() {
		return m_oLogger;
	}

	private SecureRandom getSecureRandom() {
		return m_oRandom;
	}

	private SecureRandom getSecureRandomInstance() {
		// Created once per instance; if the named algorithm is unavailable, the platform default
		// generator is used instead.
		if (getSecureRandom() == null) {
			try {
				setSecureRandom(SecureRandom.getInstance("SHA1PRNG"));
			} catch (NoSuchAlgorithmException e) {
				getLogger().log(Level.WARNING, LOG_MSG_001, e);
				setSecureRandom(new SecureRandom());
			} finally {
				// Whichever generator was chosen is seeded with the current time, once, at
				// creation.
				getSecureRandom().setSeed(System.currentTimeMillis());
			}
		}
		return getSecureRandom();
	}

	private byte[] getTimeStampToken(byte[] bTSResponse) throws TSException, CAdESTimeStampException {
		TimeStampResp oTSResponse = new TimeStampResp();

		// A malformed response makes decode throw TSException, which accessTSA treats as a
		// retryable failure.
		oTSResponse.decode(bTSResponse);
		byte[] bTSToken = (byte[]) null;

		PKIStatusInfo oPKIStatusInfo = oTSResponse.getStatus();
		int nStatus = oPKIStatusInfo.getStatus();

		// Only statuses 0 and 1 are accepted. Any other status, for example 2, throws, and the
		// status info and the Base64 form of the whole response are logged with it.
		if ((nStatus != 0) && (1 != nStatus)) {
			CAdESTimeStampException e = new CAdESTimeStampException(EX_MSG_006);
			getLogger().log(Level.SEVERE, LOG_MSG_001, new Object[] { e, oPKIStatusInfo, Base64Util.encode(bTSResponse) });
			throw e;
		}

		// May still be null when the response carries no token; accessTSA then returns null and
		// the caller retries.
		bTSToken = oTSResponse.getTimeStampToken();
		return bTSToken;
	}

	private CAdESTSAConfiguration getTSAConfig() {
		return m_oTSAConfig;
	}

	private void printCause(Exception e) {
		Throwable next = null;
		String sErrorClassFullName = e.getClass().getName();
		// Keeps only the simple class name, so a.b.LoginException becomes LoginException, used as
		// the log message for each cause.
		String sErrorClassName = sErrorClassFullName.substring(sErrorClassFullName.lastIndexOf(".") + 1, sErrorClassFullName.length());

		// Starts at the cause, so e itself is not logged here; each cause in the chain gets its
		// own warning.
		next = e.getCause();
		while (next != null) {
			getLogger().log(Level.WARNING, sErrorClassName, next);
			next = next.getCause();
		}
	}

	private void setHashedMessage(byte[] hashedMessage) {
		m_bHashedMessage = hashedMessage;
	}

	private void setLogger(Logger oLogger) {
		m_oLogger = oLogger;
	}

	private void setSecureRandom(SecureRandom oRandom) {
		m_oRandom = oRandom;
	}

	private void setTSAConfig(CAdESTSAConfiguration oTSAConfig) {
		m_oTSAConfig = oTSAConfig;
	}
}
