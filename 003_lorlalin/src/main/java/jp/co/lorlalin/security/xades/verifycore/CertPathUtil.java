/*
 * Helpers for building and checking certificate paths during signature verification. They copy
 * signer certificates, path certificates, trust anchors and CRLs into a SignatureVerifyResultImpl,
 * and find issuer and link (key-rollover) certificates in a CertStore. The search works by
 * building an X509CertSelector from the subject's issuer name and Authority Key Identifier, then
 * filtering the matches by each time in a Calendar array, by self-issued status and by signature.
 * The class also checks whether a certificate file sits in a trust-anchor directory, reads the
 * Issuing Distribution Point of a CRL, and sorts self-signed roots into old and new. It holds no
 * mutable state, so every method depends only on its arguments.
 */
package jp.co.lorlalin.security.xades.verifycore;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.security.cert.CRL;
import java.security.cert.CertPath;
import java.security.cert.CertStore;
import java.security.cert.CertStoreException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;
import java.security.cert.X509Extension;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;

import jp.co.lorlalin.security.toolkit.asn1.ASN1BERDecoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1BEREncoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1EncodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1OctetString;
import jp.co.lorlalin.security.toolkit.x509.X509AuthorityKeyIdentifier;
import jp.co.lorlalin.security.toolkit.x509.X509CertificateSerialNumber;
import jp.co.lorlalin.security.toolkit.x509.X509GeneralName;
import jp.co.lorlalin.security.toolkit.x509.X509GeneralNames;
import jp.co.lorlalin.security.toolkit.x509.X509IssuingDistributionPoint;
import jp.co.lorlalin.security.toolkit.x509.X509KeyIdentifier;
import jp.co.lorlalin.security.xades.XAdESParameterException;
import jp.co.lorlalin.security.xades.config.XAdESConfiguration;
import jp.co.lorlalin.security.xades.log.XAdESLogManager;
import jp.co.lorlalin.security.xades.result.SignatureVerifyResultImpl;
import jp.co.lorlalin.security.xades.util.XAdESUtil;

/* ******************************************************************************

    概　　　要：検証パスに関するユーティリティクラス
	特記事項　：-

/* ****************************************************************************** */
final class CertPathUtil {

	// -----------------------------------------------------------------------------
	// 定数宣言
	// -----------------------------------------------------------------------------
	// OID
	/**
	 * OID_認証機関キー識別子
	 * */
	static final String OID_AUTH_KEY_IDENTIFIER = "2.5.29.35";
	/**
	 * OID_サブジェクトキー識別子
	 * */
	static final String OID_SUBJECT_KEY_IDENTIFIER = "2.5.29.14";
	/**
	 * OID_CRL配布ポイント
	 * */
	static final String OID_CRL_DISTRIBUTION_POINTS = "2.5.29.31";
	/**
	 * OID_IssuingDistributionPoint
	 * */
	private static final String OID_ISSUING_DISTRIBUTION_POINT = "2.5.29.28";

	// ファイル名関連
	private static final String CER = ".cer";
	/**
	 * Suffixes matched with String.endsWith in isCertIncludedInDirCore. The match is
	 * case-sensitive, so a file named "ca.CER" is skipped.
	 */
	private static final String CRT = ".crt";
	private static final String DER = ".der";

	// エラーメッセージ
	private static final String ERRMSG_01 = "ディレクトリ内の証明書検索で例外が発生しました";
	/**
	 * Logged at WARNING when ASN.1 decoding or encoding, or I/O, fails while the Authority Key
	 * Identifier is turned into selector criteria.
	 */
	private static final String ERRMSG_02 = "証明書のAuthorityKeyIdentifierの解析で例外が発生しました";
	/**
	 * Logged at WARNING when the CertStore lookup raises a GeneralSecurityException.
	 */
	private static final String ERRMSG_03 = "CertStoreからの証明書検索で例外が発生しました";
	/**
	 * Message of the XAdESVerifyCertPathException that findIssuerCert wraps around any caught
	 * cause.
	 */
	private static final String ERRMSG_04 = "証明書を発行者したCA証明書の検索で例外が発生しました";
	/**
	 * Message of the XAdESVerifyCertPathException that findBothLinkCerts wraps around any caught
	 * cause.
	 */
	private static final String ERRMSG_05 = "Link証明書の検索で例外が発生しました";
	/**
	 * Used both for the WARNING log and for the thrown exception when isIndirectCRL cannot decode
	 * the extension.
	 */
	private static final String ERRMSG_06 = "CRLのIssuingDistributionPointの解析で例外が発生しました";
	/**
	 * Thrown by findOWOAndNWNCerts when more than two distinct self-signed candidates are given.
	 */
	private static final String ERRMSG_10 = "未サポートのLink証明書環境(証明書,CRLの発行者証明書が3種類以上存在)";

	// LOGメッセージ
	private static final String LOGMSG_01 = "証明書ファイル検索時に非X509Certificate検出orファイルIO失敗したが無視する";

	// その他定数
	private static final String X509 = "X.509";

/* ***************************************************************************
		ライブラリ向け
	**************************************************************************/

	/* ***************************************************************************
	 *
	 *	メソッド名：addAllCertsAndCrlsForSigner
	 *
	 *	概要	   ：署名者の全ての証明書とCRLを追加する
	 *
	 *	特記事項   ：-
	 *
	 *	@param		oResult				SignatureVerifyResultImpl
	 *				vCerts				署名者の証明書リスト
	 *				vCRLs				署名者のCRLリスト
	 *
	 *  @return     なし
	 *
	 *  @exception	XAdESParameterException
	 *************************************************************************** */
	static void addAllCertsAndCrlsForSigner(SignatureVerifyResultImpl oResult,
											ArrayList<X509Certificate> vCerts,
											ArrayList<X509CRL> vCRLs) throws XAdESParameterException {
		// 証明書追加
		int nSize = XAdESUtil.getCollectionSize(vCerts);
		// getCollectionSize is used as the bound so that a null list gives no iterations; null
		// entries are skipped, not passed on.
		for (int i = 0; i < nSize; ++i) {
			if (vCerts.get(i) != null) {
				// The true flag files each certificate as part of the signer's chain, which is the
				// same flag addCertChainToResult passes when fIsSignerCertChain is set.
				oResult.addCertificate(vCerts.get(i), true);
			}
		}
		// CRL追加
		nSize = XAdESUtil.getCollectionSize(vCRLs);
		// Same null handling as for the certificates: a null list or null entries add nothing.
		for (int i = 0; i < nSize; ++i) {
			if (vCRLs.get(i) != null) {
				oResult.addCRL(vCRLs.get(i), true);
			}
		}
	}

	/* ***************************************************************************
	 *
	 *	メソッド名：addCertChainToResult
	 *
	 *	概要	   ：証明書パスの証明書とTA証明書を格納する
	 *
	 *	特記事項   ：-
	 *
	 *	@param		oResult				SignatureVerifyResultImpl
	 *				oCertPath			証明書パス
	 *				oTACert				TA証明書
	 *				fIsSignerCertChain	署名者関係か？
	 *
	 *  @return     なし
	 *
	 ****************************************************************************/
	static void addCertChainToResult(SignatureVerifyResultImpl oResult,
									 CertPath oCertPath,
									 X509Certificate oTACert,
									 boolean fIsSignerCertChain) throws XAdESParameterException {
		// Raw List is used because getCertificates returns List<? extends Certificate>; the
		// elements are passed on as Certificate. A null oCertPath throws NullPointerException
		// here.
		List oList = oCertPath.getCertificates();
		int nListSize = oList.size();

		// 署名者証明書の場合は、リストの最初(署名者証明書)は除く
		int nIdx = 0;
		// For a signer chain, index 0 is the signer's own certificate and is skipped, so a
		// three-certificate path adds entries 1 and 2 plus the trust anchor.
		if (fIsSignerCertChain == true) {
			nIdx = 1;
		}

		// Entries go through addCertToResult so that null elements are ignored.
		for (int i = nIdx; i < nListSize; ++i) {
			addCertToResult(oResult, (Certificate)oList.get(i), fIsSignerCertChain);
		}

		// TA証明書格納
		oResult.addCertificate(oTACert, fIsSignerCertChain);
	}

	/* ***************************************************************************
	 *
	 *	メソッド名：addCertToResult
	 *
	 *	概要	   ：証明書を格納する
	 *
	 *	特記事項   ：-
	 *
	 *	@param		oResult				SignatureVerifyResultImpl
	 *				oCert				証明書
	 *				fIsSignerCertChain	署名者関係か？
	 *
	 *  @return     なし
	 *
	 ****************************************************************************/
	static void addCertToResult(SignatureVerifyResultImpl oResult,
								Certificate oCert,
								boolean fIsSignerCertChain) throws XAdESParameterException {
		// A null certificate is silently ignored, so callers may pass optional values directly.
		if (oCert != null) {
			oResult.addCertificate(oCert, fIsSignerCertChain);
		}
	}

	/* ***************************************************************************
	 *
	 *	メソッド名：addCrlListToResult
	 *
	 *	概要	   ：CRLリストを格納する
	 *
	 *	特記事項   ：-
	 *
	 *	@param		oResult				SignatureVerifyResultImpl
	 *				vCRLs				CRL
	 *				fIsSignerCertChain	署名者関係か？
	 *
	 *  @return     なし
	 *
	 *  @exception  XAdESParameterException
	 *************************************************************************** */
	static void addCrlListToResult(SignatureVerifyResultImpl oResult,
								   Vector<CRL> vCRLs,
								   boolean fIsSignerCertChain) throws XAdESParameterException {
		// A null vector gives size 0, so nothing is added.
		int nListSize = XAdESUtil.getCollectionSize(vCRLs);
		for (int i = 0; i < nListSize; ++i) {
			addCrlToResult(oResult, vCRLs.get(i), fIsSignerCertChain);
		}
	}

	/* ***************************************************************************
	 *
	 *	メソッド名：addCrlToResult
	 *
	 *	概要	   ：CRLを格納する
	 *
	 *	特記事項   ：-
	 *
	 *	@param		oResult				SignatureVerifyResultImpl
	 *				oCrl				CRL
	 *				fIsSignerCertChain	署名者関係か？
	 *
	 *  @return     なし
	 *
	 *  @exception  XAdESParameterException
	 *************************************************************************** */
	static void addCrlToResult(SignatureVerifyResultImpl oResult,
							   CRL oCrl,
							   boolean fIsSignerCertChain) throws XAdESParameterException {
		// Null CRLs are skipped, the same rule addCertToResult applies to certificates.
		if (oCrl != null) {
			oResult.addCRL(oCrl, fIsSignerCertChain);
		}
	}

	/* ****************************************************************************
	 *
	 *  メソッド名  ：concatIssuerSerial
	 *
	 *  概要  ：証明書のIssuerとSerialNumberの取り出しと結合
	 *
	 *  特記事項  ：-
	 *
	 *  @param		oCert				入力証明書
	 *
	 *  @return		"(Issuer=<発行者名>/SerialNumber=<16進シリアル番号>)"
	 *				（oCertがnullの場合は空文字列）
	 **************************************************************************** */
	static String concatIssuerSerial(X509Certificate oCert) {
		// A null certificate yields the empty builder, so callers can append the result to log
		// text without checking.
		StringBuilder oBuf = new StringBuilder();
		if (oCert != null) {
			oBuf.append("(Issuer=");
			oBuf.append(oCert.getIssuerX500Principal().getName());
			oBuf.append("/SerialNumber=");
			// The serial is written in lowercase hex without leading zeros, for example serial 255
			// becomes "ff" and serial 4096 becomes "1000".
			oBuf.append(oCert.getSerialNumber().toString(16));
			oBuf.append(")");
		}
		return oBuf.toString();
	}

	/* ***************************************************************************
	 *
	 *	メソッド名：convertCACertPath
	 *
	 *	概要	   ：証明書パスのCA証明書部分をVector<X509Certificate>に変換する
	 *
	 *	特記事項   ：リストの1番目(End-entity証明書)は無視
	 *
	 *	@param		oCertPath 				証明書パス
	 *				oTACert					Trust Anchor証明書(なければ、null)
	 *
	 *  @return     Vector<X509Certificate>
	 *
	 *************************************************************************** */
	static Vector<X509Certificate> convertCACertPath(CertPath oCertPath,
													 X509Certificate oTACert) {
		// Start index 1 drops the end-entity certificate, so a path [EE, CA1, CA2] with a trust
		// anchor TA gives [CA1, CA2, TA].
		return convertCertPathCore(oCertPath, oTACert, 1);
	}

	/* ***************************************************************************
	 *
	 *	メソッド名：convertCertPath
	 *
	 *	概要	   ：証明書パスをVector<X509Certificate>に変換する
	 *
	 *	特記事項   ：-
	 *
	 *	@param		oCertPath 				証明書パス
	 *				oTACert					Trust Anchor証明書(なければ、null)
	 *
	 *  @return     Vector<X509Certificate>	oTACertがnullの場合は、返却対象に含まれず
	 *************************************************************************** */
	static Vector<X509Certificate> convertCertPath(CertPath oCertPath,
												   X509Certificate oTACert) {
		// Start index 0 keeps every path entry, so [EE, CA1] with TA gives [EE, CA1, TA], and with
		// a null TA just [EE, CA1].
		return convertCertPathCore(oCertPath, oTACert, 0);
	}

	/* ***************************************************************************
	 *
	 *	メソッド名：countSizeOfCRLInExpectation
	 *
	 *	概要	   ：期待されるCRLの数をカウントする
	 *
	 *	特記事項   ：-
	 *
	 *	@param		vCerts 		証明書リスト
	 *
	 *  @return     CRLによる失効確認が必要な証明書の数
	 *
	 *	@exception 	XAdESVerifyCertPathException
	 *********************************************************************************** */
	static int countSizeOfCRLInExpectation(Vector<X509Certificate> vCerts) throws XAdESVerifyCertPathException {
		// Counts how many certificates existCRLForRevocationCheck accepts. A null vector or null
		// entries add nothing to the count.
		int nSize	= XAdESUtil.getCollectionSize(vCerts);
		int nCount	= 0;

		X509Certificate oCert = null;
		for (int i = 0; i < nSize; ++i) {
			oCert = vCerts.get(i);
			if (existCRLForRevocationCheck(oCert)) {
				nCount++;
			}
		}
		return nCount;
	}

	/* ***************************************************************************
	 *
	 *	メソッド名：existCRLForRevocationCheck
	 *
	 *	概要	   ：CRLを用いて有効性検証するべき証明書か否かをチェックする
	 *
	 *	特記事項   ：-
	 *
	 *	@param		oCert 		証明書
	 *
	 *  @return     false: null、またはCRL配布ポイントを持たないSelf-Sign証明書もしくはSelf-Issued証明書
	 *	@exception 	XAdESVerifyCertPathException
	 *********************************************************************************** */
	static boolean existCRLForRevocationCheck(X509Certificate oCert) throws XAdESVerifyCertPathException {
		// A certificate that is neither self-signed nor self-issued always needs a CRL. A
		// self-signed or self-issued one needs a CRL only if it carries a CRL Distribution Points
		// extension.
		if (oCert != null) {
			if (CoreUtil.isSelfSign(oCert) || CoreUtil.isSelfIssued(oCert)) {
				// CRL配布ポイント拡張領域チェック
				if (oCert.getExtensionValue(OID_CRL_DISTRIBUTION_POINTS) != null) {
					return true;
				}
			} else {
				return true;
			}
		}
		return false;
	}

	/* ****************************************************************************
	 *
	 *  メソッド名  ：findBothLinkCerts
	 *
	 *  概要	   ：特定証明書をもとにLink証明書を探し出す
	 *
	 *  特記事項  ：-
	 *
	 *  @param		oStore					証明書群
	 *				oOWOOpt					確定したOld証明書(なければ、null)
	 *				oNWN					これをもとに発見する
	 *				oDateArray				有効期限判定に用いる時刻
	 *
	 *  @return		ArrayList<X509Certificate>[0]				1つ目のLink証明書
	 *				ArrayList<X509Certificate>[1]				2つ目のLink証明書
	 *				（見つからない場合は、要素がnull）
	 *
	 *  @exception  XAdESVerifyCertPathException
	 **************************************************************************** */
	static ArrayList<X509Certificate> findBothLinkCerts(CertStore oStore,
														X509Certificate oOWOOpt,
														X509Certificate oNWN,
														Calendar[] oDateArray) throws XAdESVerifyCertPathException {

		// The catch blocks only record and log the cause; the finally block turns any recorded
		// cause into a single XAdESVerifyCertPathException, so callers see one exception type.
		Exception oCatchedEx	= null;
		ArrayList<X509Certificate> vLinkCerts	= null;
		try {
			// Both branches produce exactly two elements, either of which may be null. The
			// three-argument overload always adds two, and the two-argument calls add one each.
			vLinkCerts = new ArrayList<X509Certificate>(2);

			// With a known old certificate, each direction is looked up on its own: [0] is a
			// certificate whose subject is oOWOOpt's issuer and which verifies with oNWN's key;
			// [1] swaps the roles.
			if (oOWOOpt != null) {
				// oOWOOptの発行者でoNWNの鍵により署名されたもの
				vLinkCerts.add(findLinkCertsBySignature(oStore, oOWOOpt, oNWN, oDateArray));

				// oNWNの発行者でoOWOOptの鍵により署名されたもの
				vLinkCerts.add(findLinkCertsBySignature(oStore, oNWN, oOWOOpt, oDateArray));

			} else {
				// oNWNのみを基準に探す
				vLinkCerts.addAll(findLinkCertsBySignature(oStore, oNWN, oDateArray));
			}
		} catch (ASN1DecodingException e) {
			oCatchedEx = e;
			XAdESLogManager.getLogger().log(Level.WARNING, ERRMSG_02, e);
		} catch (ASN1EncodingException e) {
			oCatchedEx = e;
			XAdESLogManager.getLogger().log(Level.WARNING, ERRMSG_02, e);
		} catch (IOException e) {
			oCatchedEx = e;
			XAdESLogManager.getLogger().log(Level.WARNING, ERRMSG_02, e);
		} catch (GeneralSecurityException e) {
			oCatchedEx = e;
			XAdESLogManager.getLogger().log(Level.WARNING, ERRMSG_03, e);
		} finally {
			// The exception is thrown from finally, which is safe here because every catch block
			// has already completed; it is chained to the cause through initCause.
			if (oCatchedEx != null) {
				XAdESVerifyCertPathException ee = new XAdESVerifyCertPathException(ERRMSG_05);
				ee.initCause(oCatchedEx);
				XAdESLogManager.getLogger().log(Level.SEVERE, ERRMSG_05, ee);
				throw ee;
			}
		}
		// Reached only when no exception was caught.
		return vLinkCerts;
	}

	/* ****************************************************************************
	 *
	 *  メソッド名  ：findCertUnderSelfSignSelfIssue
	 *
	 *  概要	   ：自己署名・自己発行証明書の下にある証明書を探し出す
	 *
	 *
	 *  処理順序	   ：
	 *		1.後ろから、自己署名でも自己発行でもない証明書を探す
	 *
	 *  特記事項  ：-
	 *
	 *  @param		certPath					証明書パス
	 *
	 *  @return		X509Certificate				自己署名・自己発行証明書の下にある証明書あるいはnull(見つからない場合)
	 *
	 *  @exception  XAdESVerifyCertPathException
	 **************************************************************************** */
	static X509Certificate findCertUnderSelfSignSelfIssue(CertPath certPath) throws XAdESVerifyCertPathException {
		// A null path means "nothing found", not an error.
		if (certPath == null) {
			return null;
		}
		List<? extends Certificate> vCerts	= certPath.getCertificates();
		// getCollectionSize returns 0 for a null list, in which case the loop does not run and
		// null is returned.
		int nSize			= XAdESUtil.getCollectionSize(vCerts);
		X509Certificate oX509Cert = null;

		// 1.後ろから、自己署名でも自己発行でもない証明書を探す
		for (int i = nSize-1; i >= 0; i--) {
			oX509Cert = (X509Certificate)vCerts.get(i);
			if (CoreUtil.isSelfSign(oX509Cert) || CoreUtil.isSelfIssued(oX509Cert)) {
				// Reset so that a path made up only of self-signed or self-issued certificates
				// ends with null, not with the last one examined.
				oX509Cert = null;
			} else {
				break;
			}
		}
		return oX509Cert;
	}

	/* ****************************************************************************
	 *
	 *  メソッド名  ：findIssuerCert
	 *
	 *  概要	   ：指定証明書を発行したCA証明書を検索
	 *
	 *  				複数個見つかった場合は、oDateArrayによる有効期限チェックを行い、
	 *				それでも複数残った場合は、自己署名のものを優先し、一番古いものを選択する
	 *
	 *  特記事項  ：-
	 *
	 *  @param		oStore						証明書群
	 *				oCert						基準証明書
	 *				oDateArray					有効期限判定に用いる時刻
	 *				fAllowSelfIssue				true: Self-Issueを許す				false: Self-Issueの証明書は無視
	 *
	 *  @return		X509Certificate				CA証明書(見つからない場合は、null)
	 *
	 *  @exception  XAdESVerifyCertPathException
	 **************************************************************************** */
	static X509Certificate findIssuerCert(CertStore oStore,
										  X509Certificate oCert,
										  Calendar[] oDateArray,
										  boolean fAllowSelfIssue) throws XAdESVerifyCertPathException {
		// Missing inputs give null instead of an exception.
		if (oStore == null || oCert == null) {
			return null;
		}

		X509Certificate oIssuerCert = null;
		Exception oCatchedEx	= null;

		//
		// 証明書を発行したCA証明書を検索
		//
		try {
			// Checked exceptions from the core search (ASN.1, I/O and CertStoreException, which is
			// a GeneralSecurityException) are caught below and rewrapped. An
			// XAdESVerifyCertPathException passes through unchanged.
			oIssuerCert = findIssuerCertCore(oStore, oCert, oDateArray, fAllowSelfIssue);
		} catch (ASN1DecodingException e) {
			oCatchedEx = e;
			XAdESLogManager.getLogger().log(Level.WARNING, ERRMSG_02, e);
		} catch (ASN1EncodingException e) {
			oCatchedEx = e;
			XAdESLogManager.getLogger().log(Level.WARNING, ERRMSG_02, e);
		} catch (IOException e) {
			oCatchedEx = e;
			XAdESLogManager.getLogger().log(Level.WARNING, ERRMSG_02, e);
		} catch (GeneralSecurityException e) {
			oCatchedEx = e;
			XAdESLogManager.getLogger().log(Level.WARNING, ERRMSG_03, e);
		} finally {
			// Same pattern as findBothLinkCerts: the cause is recorded in catch and the wrapping
			// exception is thrown once here.
			if (oCatchedEx != null) {
				XAdESVerifyCertPathException ee = new XAdESVerifyCertPathException(ERRMSG_04);
				ee.initCause(oCatchedEx);
				XAdESLogManager.getLogger().log(Level.SEVERE, ERRMSG_04, ee);
				throw ee;
			}
		}
		return oIssuerCert;
	}

	/* ****************************************************************************
	 *
	 *  メソッド名  ：isCertIncludedInDir
	 *
	 *  概要	   ：証明書がディレクトリ内に存在しているかを判定する
	 *
	 *  				*.cer、*.der、*.crt のファイルを読み込み、証明書を検出する
	 *				読み込めなかったファイルは無視する
	 *
	 *  特記事項  ：-
	 *
	 *  @param		oCert 		証明書
	 *				sDir		証明書が格納されているディレクトリのPath
	 *
	 *  @return		false:	ディレクトリが存在しない or ディレクトリ内にファイルなし or 一致する証明書がない
	 *			  	true :	一致する証明書のファイルが存在する
	 *
	 *  @exception 	XAdESVerifyCertPathException
	 **************************************************************************** */
	static boolean isCertIncludedInDir(Certificate oCert, String sDir) throws XAdESVerifyCertPathException {
		// Null inputs return false without touching the file system.
		if (oCert == null || sDir == null) {
			return false;
		}
		boolean fResult = false;
		try {
			// Only GeneralSecurityException (from CertificateFactory or getEncoded) is wrapped.
			// Per-file read failures are swallowed inside readCert.
			fResult = isCertIncludedInDirCore(oCert, sDir);
		} catch (GeneralSecurityException e) {
			XAdESLogManager.getLogger().log(Level.WARNING, ERRMSG_01, e);
			XAdESVerifyCertPathException ee = new XAdESVerifyCertPathException(ERRMSG_01);
			ee.initCause(e);
			XAdESLogManager.getLogger().log(Level.SEVERE, ERRMSG_01, ee);
			throw ee;
		}
		return fResult;
	}

	/* ****************************************************************************
	 *
	 *  メソッド名  ：isCertIncludeInTADirs
	 *
	 *  概要	   ：Trust Anchorフォルダのいずれかに、指定証明書と同じ証明書が格納されているかチェック
	 *
	 *  特記事項  ：-
	 *
	 *  @param		oCert 		証明書
	 *				oConfig		定義設定
	 *
	 *  @return		false:	いずれのTrust Anchorフォルダにも指定証明書と同じものがない
	 *			  	true :	いずれかのTrust Anchorフォルダに指定証明書と同じものが格納されている
	 *
	 *  @exception  XAdESVerifyCertPathException
	 *  @exception  XAdESParameterException
	 **************************************************************************** */
	static boolean isCertIncludeInTADirs(X509Certificate oCert,
										 XAdESConfiguration oConfig) throws XAdESVerifyCertPathException, XAdESParameterException {
		// Folders are checked in configured order, and the loop stops at the first folder holding
		// a byte-identical copy; no configured folders means false.
		int nSize = oConfig.countTrustAnchorFolder();
		for (int i = 0; i < nSize; i++) {
			if (isCertIncludedInDir(oCert, oConfig.getTrustAnchorFolder(i))) {
				return true;
			}
		}
		return false;
	}

	/* ****************************************************************************
	 *
	 *  メソッド名  ：isIndirectCRL
	 *
	 *  概要	   ：指定CRLがIndirectCRLかをチェックする
	 *
	 *  				oCRL -> IssuingDistributionPoint -> indirectCRL
	 *
	 *  特記事項  ：-
	 *
	 *  @param		oCRL	CRL
	 *
	 *  @return		false(IssuingDistributionPoint拡張なし or indirectCRLフラグがfalse)/true(indirectCRLフラグがtrue)
	 * 	@see jp.co.lorlalin.security.toolkit.x509.X509IssuingDistributionPoint
	 *
	 *  @exception  XAdESVerifyCertPathException
	 **************************************************************************** */
	static boolean isIndirectCRL(X509CRL oCRL) throws XAdESVerifyCertPathException {
		// Only ASN1DecodingException is converted; any other failure propagates unchanged.
		try {
			// IssuingDistributionPoint拡張を取得
			byte[] bIDP = XAdESUtil.getX509ExtentionOctetStringV(oCRL, OID_ISSUING_DISTRIBUTION_POINT);
			// A CRL without the extension is treated as a direct CRL.
			if (bIDP == null) {
				return false;
			}

			// IssuingDistributionPointからindirectCRLフラグを取得する
			X509IssuingDistributionPoint oIDP = new X509IssuingDistributionPoint(bIDP, new ASN1BERDecoder());
			// The flag is read from the decoded extension value, so the result depends only on the
			// CRL's encoding.
			return oIDP.getIndirectCRL();

		} catch (ASN1DecodingException e) {
			XAdESLogManager.getLogger().log(Level.WARNING, ERRMSG_06, e);
			XAdESVerifyCertPathException ee = new XAdESVerifyCertPathException(ERRMSG_06);
			ee.initCause(e);
			XAdESLogManager.getLogger().log(Level.SEVERE, ERRMSG_06, ee);
			throw ee;
		}
	}

	/* ***************************************************************************
	 *
	 *	メソッド名：isLinkCertEnv
	 *
	 *	概要	   ：検証対象証明書・CRLの環境は、Linkしている証明書での環境か否かチェック
	 *				発行者証明書の一方が指定されていない場合は、署名検証により判定する
	 *
	 *	特記事項   ：-
	 *
	 *	@param		oCertIssuerOpt 		検証対象証明書の発行者証明書
	 *				oCert				検証対象証明書
	 *				oCRLIssuerOpt		検証対象証明書のCRLの発行者証明書
	 *				oCRL 				検証対象証明書のCRL
	 *
	 *  @return		false: 証明書とCRLの発行者が同じ or 両発行者証明書ともnull
	 *				true : 証明書とCRLの発行者が異なる
	 *
	 *************************************************************************** */
	static boolean isLinkCertEnv(Certificate oCertIssuerOpt,
								 Certificate oCert,
								 Certificate oCRLIssuerOpt,
								 CRL oCRL) {
		// When both issuer certificates are known, certificate equality decides: different issuers
		// mean a link-certificate environment.
		if (oCertIssuerOpt != null && oCRLIssuerOpt != null) {
			return (!oCertIssuerOpt.equals(oCRLIssuerOpt));
		}

		// With only the CRL issuer known, the certificate is checked against that issuer's key. If
		// it does not verify, the certificate was issued by a different key, which counts as a
		// link environment.
		if (oCertIssuerOpt == null && oCRLIssuerOpt != null) {
			return !(verifyCertSignature(oCert, oCRLIssuerOpt.getPublicKey()));
		}

		// With only the certificate issuer known, the CRL signature is checked against that key
		// instead. The CRL is cast to X509CRL, so a non-X509 CRL raises ClassCastException.
		if (oCertIssuerOpt != null && oCRLIssuerOpt == null) {
			return !(verifyCRLSignature((X509CRL)oCRL, oCertIssuerOpt.getPublicKey()));
		}
		// Both issuers unknown: there is nothing to compare, so the result is "not a link
		// environment".
		return false;
	}

	/* ***************************************************************************
	 *
	 *	メソッド名：isNotNullAndSizeOverN
	 *
	 *	概要	   ：配列がnullでなく、要素数がnより大きいか
	 *
	 *	特記事項   ：-
	 *
	 *	@param		oArray 配列
	 *				nN					比較する要素数
	 *
	 *  @return		true : nullでなく、要素数がnNより大きい
	 *			  	false: nullまたは要素数がnN以下
	 *
	 *************************************************************************** */
	static boolean isNotNullAndSizeOverN(Object[] oArray, int nN) {
		// Called with nN 0 to mean "at least one element" and with nN 1 to mean "more than one
		// element", for example a two-element array passes both checks.
		if ((oArray != null) && (oArray.length > nN)) {
			return true;
		}
		return false;
	}

	/* ***************************************************************************
	 *
	 *	メソッド名：removeRedundantCRL
	 *
	 *	概要	   ：重複したCRLを削除
	 *
	 *	特記事項   ：-
	 *
	 *	@param		vCRLs 		CRL
	 *
	 *  @return		なし
	 *
	 *************************************************************************** */
	static void removeRedundantCRL(List<CRL> vCRLs) {
		// vCRLs must be non-null and mutable, because it is cleared and refilled in place.
		int nSize		= vCRLs.size();
		List<CRL> vList		= new ArrayList<CRL>(nSize);

		CRL oCRL = null;
		// Duplicates are found with contains, that is with CRL.equals. The first occurrence is
		// kept and the original order is kept, so [A, B, A, C] becomes [A, B, C]. The cost is
		// quadratic in the list size.
		for (int i = 0; i < nSize; i++) {
			oCRL = vCRLs.get(i);
			if (!vList.contains(oCRL)) {
				vList.add(oCRL);
			}
		}

		// The list is rewritten in place so that callers holding the same reference see the
		// result.
		vCRLs.clear();
		vCRLs.addAll(vList);
	}

	/* ****************************************************************************
	 *
	 *  メソッド名  ：selectDifferentOneFromXYZ
	 *
	 *  概要	   ：指定した証明書以外の証明書を選抜する
	 *
	 *  				oXOpt、oYEachOpt、oZEachOptの順でoTargetと異なるものを選出する
	 *
	 *  特記事項  ：-
	 *
	 *  @param		oTarget					判定対象証明書のベース
	 *				oXOpt					候補1
	 *				oYEachOpt				候補2
	 *				oZEachOpt				候補3
	 *
	 *  @return		X509Certificate			oTargetと異なる最初の候補(見つからない場合は、null)
	 *
	 **************************************************************************** */
	static X509Certificate selectDifferentOneFromXYZ(X509Certificate oTarget,
													 X509Certificate oXOpt,
													 X509Certificate oYEachOpt,
													 X509Certificate oZEachOpt) {
		// ①oXOptがあって、判定対象証明書ではないものをpick
		if ((oXOpt != null) && (!oTarget.equals(oXOpt))) {
			// oTarget must be non-null, since equals is called on it. Candidates are tried in
			// fixed order, so X wins whenever it is set and different.
			return oXOpt;
		}
		// ②oYEachOptがあって、判定対象証明書ではないものをpick
		if ((oYEachOpt != null) && (!oTarget.equals(oYEachOpt))) {
			return oYEachOpt;
		}
		// ③oZEachOptがあって、判定対象証明書ではないものをpick
		if ((oZEachOpt != null) && (!oTarget.equals(oZEachOpt))) {
			return oZEachOpt;
		}
		// Null when every candidate is null or equal to oTarget.
		return null;
	}


	/* ****************************************************************************
	 *
	 *  メソッド名  ：setupAKIToX509CertSelector
	 *
	 *  概要	   ：2.5.29.35 認証機関キー識別子(Authority Key Identifier)の拡張領域に対しての処理
	 *
	 *				以下の内容をoX509Extから取り出し、CertSelector(oSelector)へ設定する
	 *					KeyIdentifier をSubjectKeyIdentifierとして設定
	 *					(fSetupAuthorityIssuerSerialがtrueの場合)
	 *					最初のディレクトリタイプのGeneralNameをIssuerとして設定
	 *					AuthorityCertSerialNumberをBigIntegerに変換し、SerialNumberとして設定
	 *
	 *  特記事項  ：拡張領域が存在しない場合は、何もしない
	 *
	 *  @param		oX509Ext						認証機関キー識別子拡張を取り出す対象
	 *  @param		fSetupAuthorityIssuerSerial		true	: IssuerとSerialNumberも設定する
	 *												false	: SubjectKeyIdentifierのみ設定する
	 *  @param		oSelector						更新されるCertSelector
	 *
	 **************************************************************************** */
	static void setupAKIToX509CertSelector(X509Extension oX509Ext,
										   boolean fSetupAuthorityIssuerSerial,
										   X509CertSelector oSelector) throws ASN1DecodingException,
																			  ASN1EncodingException,
																			  java.io.IOException {
		// Missing input leaves the selector unchanged.
		if (oX509Ext == null || oSelector == null) {
			return;
		}
		//****************************************
		// 1. AuthorityKeyIdentifierの抜き取り → octet string binary value取得
		//****************************************
		byte[] bAuthKeyIdOctStr = oX509Ext.getExtensionValue(OID_AUTH_KEY_IDENTIFIER);
		// Without the extension, only the criteria already set by the caller (the subject name)
		// remain.
		if (bAuthKeyIdOctStr == null) {	// 拡張領域にAuthorityKeyIdentifierなし
			return;
		}
		//****************************************
		// 2. AuthorityKeyIdentifierを解析
		// 3. KeyIdentifierをCertSelectorへ設定
		//****************************************
		ASN1BERDecoder oDec = new ASN1BERDecoder();

		// getExtensionValue returns the extension wrapped in an OCTET STRING, so that outer layer
		// is unwrapped before the AuthorityKeyIdentifier structure is decoded.
		ASN1OctetString oOctString	= new ASN1OctetString(bAuthKeyIdOctStr, oDec);
		byte[] bAuthKeyId	= oOctString.getValue();
		X509AuthorityKeyIdentifier oAuthKeyId = new X509AuthorityKeyIdentifier(bAuthKeyId, oDec);

		// The authority's key identifier must equal the issuer's Subject Key Identifier, so it is
		// placed in the subject-key-identifier criterion of the selector.
		X509KeyIdentifier oKeyId = oAuthKeyId.getKeyIdentifier();
		if (oKeyId != null) {
			// X509CertSelector::setSubjectKeyIdentifierによる設定
			ASN1BEREncoder oEnc	= new ASN1BEREncoder();
			// The identifier is re-encoded before it is handed to the selector, because
			// setSubjectKeyIdentifier takes an encoded value, not raw key-identifier bytes.
			oSelector.setSubjectKeyIdentifier(oKeyId.encode(oEnc));
		}

		// The issuer and serial criteria are optional. findLinkCertsBySignature passes false,
		// because a link certificate may carry a different issuer and serial than the one named in
		// the extension.
		if (fSetupAuthorityIssuerSerial) {
			//****************************************
			// 4. GeneralNamesからIssuer(最初のディレクトリタイプのみ)を設定
			//****************************************
			X509GeneralNames oCertIssuer = oAuthKeyId.getAuthorityCertIssuer();
			if (oCertIssuer != null) {

				// Only the first directory-name entry is used; later entries, and entries of other
				// types, are ignored.
				for (int i=0; i<oCertIssuer.size(); i++) {
					X509GeneralName oGenName = oCertIssuer.getGeneralName(i);
					// ディレクトリタイプ(4)のGeneralName
					if (oGenName.getType() == X509GeneralName.TYPE_DIRECTORY_NAME) {
						oSelector.setIssuer(oGenName.getBytes());
						break;
					}
				}
			}

			//****************************************
			// 5. AuthorityCertSerialNumberからSerialNumberを設定
			//****************************************
			X509CertificateSerialNumber oSerialNumber = oAuthKeyId.getAuthorityCertSerialNumber();
			if (oSerialNumber != null) {
				// The serial bytes are read as a big-endian two's-complement value, for example
				// {0x01, 0x00} gives 256.
				BigInteger nSerialNumber = new BigInteger(oSerialNumber.getBytes());
				oSelector.setSerialNumber(nSerialNumber);
			}
		}
	}

	/* ***************************************************************************
	 *
	 *	メソッド名：findOWOAndNWNCerts
	 *
	 *	概要	   ：自己署名証明書の中から古い証明書と新しい証明書を特定する
	 *				どちらかがnullの場合もある
	 *
	 *	特記事項   ：-
	 *
	 *	@param		oSignerCert			署名者証明書
	 *				oCert1Opt			候補1(なければ、null)
	 *				oCert2EachOpt		候補2(なければ、null)
	 *				oCert3EachOpt		候補3(なければ、null)
	 *
	 *  @return		（要素0)古い証明書
	 *				（要素1)新しい証明書
	 *
	 *	@exception 	XAdESVerifyCertPathException
	 *					自己署名証明書が3種類以上存在する場合
	 *************************************************************************** */
	static ArrayList<X509Certificate> findOWOAndNWNCerts(X509Certificate oSignerCert,
														 X509Certificate oCert1Opt,
														 X509Certificate oCert2EachOpt,
														 X509Certificate oCert3EachOpt) throws XAdESVerifyCertPathException {
		// Both lists are sized for at most three candidates.
		ArrayList<X509Certificate> vReturn		= new ArrayList<X509Certificate>(3);
		ArrayList<X509Certificate> vListTemp	= new ArrayList<X509Certificate>(3);

		// 自己署名証明書なら対象
		if (oCert1Opt != null && CoreUtil.isSelfSign(oCert1Opt)) {
			vListTemp.add(oCert1Opt);
		}
		if (oCert2EachOpt != null && (!vListTemp.contains(oCert2EachOpt)) && CoreUtil.isSelfSign(oCert2EachOpt)) {
			vListTemp.add(oCert2EachOpt);
		}
		if (oCert3EachOpt != null && (!vListTemp.contains(oCert3EachOpt)) && CoreUtil.isSelfSign(oCert3EachOpt)) {
			vListTemp.add(oCert3EachOpt);
		}

		// 自己署名証明書の数
		int nSize = vListTemp.size();
		// Three distinct self-signed roots cannot be put in old and new order, so this case is
		// rejected.
		if (nSize > 2) {
			// 未サポートのLink証明書環境
			XAdESVerifyCertPathException e = new XAdESVerifyCertPathException(ERRMSG_10);
			XAdESLogManager.getLogger().log(Level.SEVERE, ERRMSG_10, e);
			throw e;

		} else if (nSize == 1) {
			// 自己署名証明書が1種類
			X509Certificate oCertTemp = vListTemp.get(0);
			// A single root is ordered against the signer's notBefore. A root starting on or after
			// the signer's start time goes in slot 1 (new); only a strictly earlier one goes in
			// slot 0.
			if (oCertTemp.getNotBefore().before(oSignerCert.getNotBefore())) {
				// 署名者証明書より古いので、古い証明書とする
				vReturn.add(oCertTemp);
				vReturn.add(null);
			} else {
				// 署名者証明書より古くないので、新しい証明書とする
				vReturn.add(null);
				vReturn.add(vListTemp.get(0));
			}

		} else {
			// 有効期間開始時刻を基準にして、より古い証明書を古い証明書とする
			if (vListTemp.get(0).getNotBefore().before(vListTemp.get(1).getNotBefore())) {
				// 0の方が古い証明書
				vReturn.add(vListTemp.get(0));
				vReturn.add(vListTemp.get(1));
			} else {
				// 1の方が古い証明書
				vReturn.add(vListTemp.get(1));
				vReturn.add(vListTemp.get(0));
			}
		}
		// Always two elements, [old, new], either of which may be null.
		return vReturn;
	}

	/* ***************************************************************************
	 *
	 *	メソッド名：verifyCertSignature
	 *
	 *	概要	   ：証明書署名の検証を行う
	 *
	 *	特記事項   ：-
	 *
	 *	@param		oCert 		検証対象証明書
	 *				oPubKey		公開鍵(PublicKey)
	 *
	 *  @return	false(いずれか引数がnull or 検証失敗)／true(oPubKeyで検証成功)
	 * 	@see java.security.cert.Certificate#verify
	*************************************************************************** */
	static boolean verifyCertSignature(Certificate oCert, PublicKey oPubKey) {
		// A missing certificate or key counts as verification failure, not an error.
		if (oCert == null || oPubKey == null) {
			return false;
		}
		// Any GeneralSecurityException, such as a bad signature, an unknown algorithm or an
		// invalid key, is reported as false. Runtime exceptions still propagate.
		try {
			oCert.verify(oPubKey);
			return true;
		} catch (GeneralSecurityException e) {
			return false;
		}
	}

	/* ***************************************************************************
	 *
	 *	メソッド名：verifyCRLSignature
	 *
	 *	概要	   ：CRL署名の検証を行う
	 *
	 *	特記事項   ：-
	 *
	 *	@param		oCRL 		検証対象CRL
	 *				oPubKey		公開鍵(PublicKey)
	 *
	 *  @return	false(いずれか引数がnull or 検証失敗)／true(oPubKeyで検証成功)
	 * 	@see java.security.cert.X509CRL#verify
	*************************************************************************** */
	static boolean verifyCRLSignature(X509CRL oCRL, PublicKey oPubKey) {
		// Same contract as verifyCertSignature, applied to a CRL.
		if (oCRL == null || oPubKey == null) {
			return false;
		}
		try {
			oCRL.verify(oPubKey);
			return true;
		} catch (GeneralSecurityException e) {
			return false;
		}
	}


/* ***************************************************************************
		内部処理用
	**************************************************************************/

	/* ***************************************************************************
	 *
	 *	メソッド名：convertCertPathCore
	 *
	 *	概要	   ：証明書パスをVector<X509Certificate>に変換する
	 *
	 *	特記事項   ：-
	 *
	 *	@param		oCertPath 		証明書パス
	 *				oTACert			Trust Anchor証明書
	 *				nStartIndex		証明書パスの開始位置
	 *
	 *  @return		Vector<X509Certificate>
	 *************************************************************************** */
	private static Vector<X509Certificate> convertCertPathCore(CertPath oCertPath,
															   X509Certificate oTACert,
															   int nStartIndex) {
		// oCertPath must be non-null. Entries that are not X509Certificate are skipped.
		List	oList	= oCertPath.getCertificates();
		int		nSize	= oList.size();

		// Capacity covers the copied entries plus one slot for the trust anchor. A path of 3 with
		// start index 1 gives capacity 3.
		Vector<X509Certificate> vCerts = new Vector<X509Certificate>(nSize + 1 - nStartIndex);
		for (int i = nStartIndex; i < nSize; ++i) {
			if (oList.get(i) instanceof X509Certificate) {
				vCerts.add((X509Certificate)oList.get(i));
			}
		}
		// The trust anchor is always last, so the vector runs from the lowest certificate to the
		// root.
		if (oTACert != null) {
			vCerts.add(oTACert);
		}
		return vCerts;
	}

	/* ****************************************************************************
	 *
	 *  メソッド名  ：findIssuerCertCore
	 *
	 *  概要	   ：指定証明書を発行したCA証明書を検索
	 *
	 *  				複数個見つかった場合は、oDateArrayによる有効期限チェックを行い、
	 *				それでも複数残った場合は、自己署名のものを優先し、一番古いものを選択する
	 *
	 *  特記事項  ：-
	 *
	 *  @param		oStore						証明書群
	 *				oCert						基準証明書
	 *				oDateArray					有効期限判定に用いる時刻
	 *				fAllowSelfIssue				true: Self-Issueを許す				false: Self-Issueの証明書は無視
	 *
	 *  @return		X509Certificate				CA証明書(見つからない場合は、null)
	 *
	 *  @exception  XAdESVerifyCertPathException
	 **************************************************************************** */
	private static X509Certificate findIssuerCertCore(CertStore oStore,
													  X509Certificate oCert,
													  Calendar[] oDateArray,
													  boolean fAllowSelfIssue)
													  throws ASN1DecodingException,
															 ASN1EncodingException,
															 IOException,
															 CertStoreException,
															 XAdESVerifyCertPathException {
		// Candidates must have the subject's issuer name as their subject. The AKI then narrows
		// them by key identifier and, because true is passed, by issuer name and serial.
		X509CertSelector oSelector = new X509CertSelector();
		oSelector.setSubject(oCert.getIssuerX500Principal());
		setupAKIToX509CertSelector(oCert, true, oSelector);

		// The first time is enforced by the CertStore through the selector; any later times are
		// applied afterwards by narrowDownByDate.
		if (isNotNullAndSizeOverN(oDateArray, 0)) {
			// 先頭の時刻を設定
			oSelector.setCertificateValid(oDateArray[0].getTime());
		}
		Collection<? extends Certificate> vCerts = oStore.getCertificates(oSelector);
		if (XAdESUtil.getCollectionSize(vCerts) == 0) {
			return null;
		}

		// The store's collection is copied into a new list because the narrowing helpers remove
		// elements in place.
		ArrayList<? extends Certificate> vResult = new ArrayList<Certificate>(vCerts);
		if (isNotNullAndSizeOverN(oDateArray, 1)) {
			// Every time must hold: the first time at which no candidate is valid ends the search
			// with null.
			for (int i = 1; i < oDateArray.length; ++i) {	// 先頭値は処理済みなので、スキップする
				if (!narrowDownByDate(oDateArray[i], vResult)) {
					return null;
				}
			}
		}

		// When self-issued issuers are not allowed, they are removed; if none remain, no issuer is
		// reported.
		if (!fAllowSelfIssue) {
			// Self-Issueではないものに絞り込む
			if (!narrowDownBySelfIssueFlag(vResult, false)) {
				return null;
			}
		}

		// 自己署名を優先し、最も古い証明書を選ぶ
		return narrowDownSelfSignAndOldest(vResult);
	}

	/* ****************************************************************************
	 *
	 *  メソッド名  ：findLinkCertsBySignature
	 *
	 *  概要	   ：指定した証明書の発行者名を持つ証明書群から、Link証明書を見つけ出す
	 *
	 *  特記事項  ：-
	 *
	 *  @param		oStore						証明書群
	 *				oNWN						これをもとに発見する
	 *				oDateArray					有効期限判定に用いる時刻
	 *
	 *  @return		[0]					oNWNの公開鍵で署名された証明書
	 *				[1]					oNWNとSubjectKeyIdentifierが一致する(SKIがなければ自己発行の)証明書
	 *				（見つからない場合は、要素がnull）
	 *
	 *  @exception  XAdESVerifyCertPathException
	 **************************************************************************** */
	private static ArrayList<X509Certificate> findLinkCertsBySignature(CertStore oStore,
														 			   X509Certificate oNWN,
														 			   Calendar[] oDateArray)
														 			   throws ASN1DecodingException,
														 					  CertStoreException,
														 					  XAdESVerifyCertPathException {
		// The result always has two elements, whether the lookup finds matches or not.
		ArrayList<X509Certificate> vOWNAndNWO = new ArrayList<X509Certificate>(2);

		// 当該証明書の発行者名を主体者とする証明書群を取得
		X509CertSelector oSelector = new X509CertSelector();
		// No AKI criteria are set here, so every certificate whose subject equals oNWN's issuer
		// name is a candidate.
		oSelector.setSubject(oNWN.getIssuerX500Principal());
		if (isNotNullAndSizeOverN(oDateArray, 0)) {
			// 先頭の時刻を設定
			oSelector.setCertificateValid(oDateArray[0].getTime());
		}

		Collection<? extends Certificate> vCerts = oStore.getCertificates(oSelector);

		if (XAdESUtil.getCollectionSize(vCerts) == 0) {
			// No candidates gives [null, null], the same shape determineLinkCerts produces.
			vOWNAndNWO.add(null);
			vOWNAndNWO.add(null);
			return vOWNAndNWO;
		}

		ArrayList<? extends Certificate> vResult = new ArrayList<Certificate>(vCerts);
		if (isNotNullAndSizeOverN(oDateArray, 1)) {
			for (int i = 1; i < oDateArray.length; ++i) {	// 先頭値は処理済みなので、スキップする
				if (!narrowDownByDate(oDateArray[i], vResult)) {
					vOWNAndNWO.add(null);
					vOWNAndNWO.add(null);
					return vOWNAndNWO;
				}
			}
		}

		// determineLinkCerts adds exactly two entries to vOWNAndNWO.
		determineLinkCerts(oNWN, vResult, vOWNAndNWO);
		return vOWNAndNWO;
	}

	/* ****************************************************************************
	 *
	 *  メソッド名  ：determineLinkCerts
	 *
	 *  概要	   ：入力証明書リストの中から、Link証明書を決定する
	 *
	 *
	 *  処理順序	   ：
	 *		自己署名証明書は飛ばし、
	 *		1.oNWNの公開鍵で署名検証できるものを[0]とする
	 *		2.それ以外で、oNWNにSKIがあればSKIが一致するもの、なければ自己発行のものを[1]とする
	 *
	 *  特記事項  ：-
	 *
	 *  @param		oNWN						これをもとに発見する
	 *				vInCerts					候補の証明書群
	 *				vOutOWNAndNWO				結果の格納先(それぞれの値がnullの場合もある)
	 *
	 *  @exception  XAdESVerifyCertPathException
	 **************************************************************************** */
	private static void determineLinkCerts(X509Certificate oNWN,
										   ArrayList<? extends Certificate> vInCerts,
										   ArrayList<X509Certificate> vOutOWNAndNWO)
										   throws ASN1DecodingException,
												   XAdESVerifyCertPathException {
		// oNWN's SKI is read once, before the loop, and compared with each candidate below.
		PublicKey oPubKey	= oNWN.getPublicKey();
		byte[] bSKI			= XAdESUtil.getX509ExtentionOctetStringV(oNWN, OID_SUBJECT_KEY_IDENTIFIER);
		X509Certificate oCert	= null;

		X509Certificate oOWN	= null;
		X509Certificate oNWO	= null;

		// Later matches overwrite earlier ones, so when several candidates qualify, the last one
		// in list order is kept in each slot.
		for (int i = 0; i < vInCerts.size(); ++i) {
			oCert = (X509Certificate)vInCerts.get(i);
			// 自己署名ではないもの
			if (!CoreUtil.isSelfSign(oCert)) {
				// ①oNWNの公開鍵で署名されたもの
				if (verifyCertSignature(oCert, oPubKey)) {
					// A candidate that verifies with oNWN's key goes only to slot 0 and is never
					// also tested for slot 1.
					oOWN = oCert;
				} else {
					// ②SKIが記載されていれば、SKIのチェック
					if (bSKI != null) {
						// SKIが一致
						byte[] bSKITmp = XAdESUtil.getX509ExtentionOctetStringV(oCert,
																				OID_SUBJECT_KEY_IDENTIFIER);
						// SKI equality identifies a certificate for the same key as oNWN that was
						// signed by some other key.
						if (bSKITmp != null && XAdESUtil.compare(bSKI, bSKITmp)) {
							oNWO = oCert;
						}
					} else {
						// SKIがなければ自己発行しているもの
						if (CoreUtil.isSelfIssued(oCert)) {
							oNWO = oCert;
						}
					}
				}
			}
		}
		// Order is fixed: [0] is oOWN, [1] is oNWO.
		vOutOWNAndNWO.add(oOWN);
		vOutOWNAndNWO.add(oNWO);
	}

	/* ****************************************************************************
	 *
	 *  メソッド名  ：findLinkCertsBySignature
	 *
	 *  概要	   ：oFromの発行者の証明書群から、oToの公開鍵で署名されたLink証明書を見つけ出す
	 *
	 *  特記事項  ：-
	 *
	 *  @param		oStore						証明書群
	 *				oFrom						これをもとに発見する
	 *				oTo							署名検証に用いる公開鍵を持つ証明書
	 *				oDateArray					有効期限判定に用いる時刻
	 *
	 *  @return		X509Certificate				該当する証明書
	 *							（見つからない場合は、null）
	 *
	 *  @exception  XAdESVerifyCertPathException
	 **************************************************************************** */
	private static X509Certificate findLinkCertsBySignature(CertStore oStore,
															X509Certificate oFrom,
															X509Certificate oTo,
															Calendar[] oDateArray)
															throws ASN1DecodingException,
																ASN1EncodingException,
																IOException,
																GeneralSecurityException,
																XAdESVerifyCertPathException {
		// 当該証明書の発行者名を主体者とする証明書群を取得
		X509CertSelector oSelector = new X509CertSelector();
		oSelector.setSubject(oFrom.getIssuerX500Principal());
		// Only the key identifier from oFrom's AKI is used, so candidates with any issuer or
		// serial still qualify.
		setupAKIToX509CertSelector(oFrom, false, oSelector);	// KeyIdentifierのみ
		if (isNotNullAndSizeOverN(oDateArray, 0)) {
			// 先頭の時刻を設定
			oSelector.setCertificateValid(oDateArray[0].getTime());
		}
		// CertStoreException from this call is declared through GeneralSecurityException and is
		// caught in findBothLinkCerts.
		Collection<? extends Certificate> vCerts = oStore.getCertificates(oSelector);

		if (XAdESUtil.getCollectionSize(vCerts) == 0) {
			return null;
		}

		// The collection is copied so that narrowDownByDate can remove entries.
		ArrayList<? extends Certificate> vResult = new ArrayList<Certificate>(vCerts);
		if (isNotNullAndSizeOverN(oDateArray, 1)) {
			for (int i = 1; i < oDateArray.length; ++i) {	// 先頭値は処理済みなので、スキップする
				if (!narrowDownByDate(oDateArray[i], vResult)) {
					return null;
				}
			}
		}

		// 署名による絞り込みを実施
		PublicKey oPubKey = oTo.getPublicKey();
		X509Certificate oX509Cert = null;
		for (int i = 0; i < vResult.size(); ++i) {
			oX509Cert = (X509Certificate)vResult.get(i);
			// The first match in list order is returned, unlike determineLinkCerts, where the last
			// match wins.
			if (!CoreUtil.isSelfSign(oX509Cert) && verifyCertSignature(oX509Cert, oPubKey)) {
				// 自己署名ではなく、oToの公開鍵で署名されたもの
				return oX509Cert;
			}
		}
		return null;
	}

	/* ****************************************************************************
	 *
	 *  メソッド名  ：isCertIncludedInDirCore
	 *
	 *  概要	   ：証明書がディレクトリ内に存在しているかを判定する
	 *
	 *				*.cer、*.der、*.crt のファイルを読み込み、証明書を検出する
	 *				読み込めなかったファイルは無視する
	 *
	 *  特記事項  ：-
	 *
	 *  @param		oCert 		証明書
	 *				sDir		証明書が格納されているディレクトリのPath
	 *
	 *  @return		false:	ディレクトリが存在しない or ディレクトリ内にファイルなし or 一致する証明書がない
	 *			  	true :	一致する証明書のファイルが存在する
	 *
	 *  @exception  GeneralSecurityException
	 **************************************************************************** */
	private static boolean isCertIncludedInDirCore(Certificate oCert, String sDir)
																		  throws GeneralSecurityException {
		//**************************************
		// 作業領域初期化
		//**************************************
		File oDir	= new File(sDir);
		// listFiles returns null when the path is missing, is not a directory, or cannot be read.
		// Each of these means "not found".
		File[] oFiles		= oDir.listFiles();

		// 空 or nullなら、この時点で返却結果決定
		if (oFiles == null || oFiles.length == 0) {
			return false;
		}

		int nLen				= oFiles.length;
		File oTemp				= null;
		String sName			= null;
		Certificate oCertTemp		= null;
		// Created once and reused for every file. getInstance can throw a
		// GeneralSecurityException, which isCertIncludedInDir wraps.
		CertificateFactory cf	= CertificateFactory.getInstance(X509);
		// The match is done by comparing whole encodings, so a copy only counts if it is
		// byte-identical, not merely the same subject or key.
		byte[] bCert			= oCert.getEncoded();

		for (int i = 0; i < nLen; ++i) {
			//**************************************
			// ディレクトリ内のファイル検索
			// .cer,.der,.crt に該当するものを取得
			//**************************************
			oTemp	= oFiles[i];
			sName	= oTemp.getName();

			// Subdirectories are skipped; the search does not recurse.
			if (oTemp.isFile()) {
				if (sName.endsWith(CER) || sName.endsWith(DER) || sName.endsWith(CRT)) {	// ファイル名から識別
					//**************************************
					// 証明書読み込み
					//**************************************
					oCertTemp	= readCert(oTemp, cf);	// 読み込み失敗の場合はnull

					//**************************************
					// 取得したものが指定証明書と同じものかチェック
					//**************************************
					if (oCertTemp != null && XAdESUtil.compare(oCertTemp.getEncoded(), bCert)) {
						// The search stops at the first identical file. An unreadable or
						// unparsable file yields null from readCert and is passed over.
						return true;
					}
					oCertTemp = null;
				}
			}
		}
		return false;
	}

	/* ****************************************************************************
	 *
	 *  メソッド名  ：narrowDownByDate
	 *
	 *  概要	   ：指定時刻(oDate)に有効な証明書に絞り込む
	 *
	 *  特記事項  ：-
	 *
	 *  @param		oDate					時刻
	 *				vCertIO					CA証明書群(絞り込んだ結果で更新される)
	 *
	 *  @return		boolean					絞り込んだ結果が空でなければtrue
	 *
	 **************************************************************************** */
	private static boolean narrowDownByDate(Calendar oDate,
											ArrayList<? extends Certificate> vCertIO) {
		// The index advances only when an entry is kept, so removal does not skip the element that
		// shifts into position i. For [A expired, B valid], A is removed, then B is checked at
		// index 0.
		int i = 0;
		while (i < vCertIO.size()) {
			try {
				// 有効期間チェック
				((X509Certificate)vCertIO.get(i)).checkValidity(oDate.getTime());
				i++;
			} catch (CertificateException e) {
				// Both CertificateExpiredException and CertificateNotYetValidException remove the
				// entry.
				vCertIO.remove(i);
			}
		}
		// vCertIO is left reduced to the valid certificates, even when this returns false with an
		// empty list.
		return (!vCertIO.isEmpty());
	}

	/* ****************************************************************************
	 *
	 *  メソッド名  ：narrowDownBySelfIssueFlag
	 *
	 *  概要	   ：指定Self-Issue値に従い、それを満たすもの以外除外する
	 *
	 *  特記事項  ：-
	 *
	 *  @param		vCertIO					CA証明書群(絞り込んだ結果で更新される)
	 *				fNeedSelfIssue			値
	 *
	 *  @return		boolean					絞り込んだ結果が空でなければtrue
	 *
	 **************************************************************************** */
	private static boolean narrowDownBySelfIssueFlag(ArrayList<? extends Certificate> vCertIO,
													 boolean fNeedSelfIssue) throws XAdESVerifyCertPathException {

		//**************************************
		// Self-Issue値による絞り込み
		//**************************************
		int i = 0;
		// Same in-place removal pattern as narrowDownByDate; entries whose self-issued status
		// differs from fNeedSelfIssue are dropped.
		while (i < vCertIO.size()) {
			if (CoreUtil.isSelfIssued(((X509Certificate)vCertIO.get(i))) == fNeedSelfIssue) {
				i++;
			} else {
				vCertIO.remove(i);
			}
		}
		return (!vCertIO.isEmpty());
	}

	/* ****************************************************************************
	 *
	 *  メソッド名  ：narrowDownSelfSignAndOldest
	 *
	 *  概要	   ：CA証明書を自己署名優先、その中でもより古いものを選択
	 *
	 *  特記事項  ：-
	 *
	 *  @param		vCertIO					CA証明書群
	 *
	 *  @return		X509Certificate			vCertIO内に存在するものから自己署名優先で最古の証明書を返却
	 *
	 **************************************************************************** */
	private static X509Certificate narrowDownSelfSignAndOldest(ArrayList<? extends Certificate> vCertIO) throws XAdESVerifyCertPathException {
		// vCertIO must be non-empty. findIssuerCertCore guarantees this through its earlier empty
		// checks.
		X509Certificate oCert = null;

		if (vCertIO.size() == 1) {
			return (X509Certificate)vCertIO.get(0);
		}

		// The working copy is split: non-self-signed entries move to vForNotSelfSign, so
		// vForSelfSign ends up holding only self-signed ones.
		ArrayList<? extends Certificate> vForSelfSign				= new ArrayList<Certificate>(vCertIO);
		ArrayList<X509Certificate> vForNotSelfSign	= new ArrayList<X509Certificate>();

		//**************************************
		// vForSelfSign：自己署名のCA証明書
		// vForNotSelfSign：自己署名ではないCA証明書
		//**************************************
		int i = 0;
		while (i < vForSelfSign.size()) {
			oCert = (X509Certificate)(vForSelfSign.get(i));
			if (CoreUtil.isSelfSign(oCert)) {
				++i;// 自己署名証明書
			} else {
				vForNotSelfSign.add(oCert);
				vForSelfSign.remove(i);
			}
		}

		//**************************************
		// vForSelfSign 1つならそれ返却
		//**************************************
		if (vForSelfSign.size() == 1) {
			// A single self-signed candidate wins outright, whatever the dates of the
			// non-self-signed ones.
			return (X509Certificate)vForSelfSign.get(0);	// 要素が１個
		}

		//**************************************
		// 自己署名のCA証明書(なければ自己署名ではないもの)から、より古いものを見つけ出す
		//**************************************
		ArrayList<? extends Certificate> vForThisUpdate = null;
		// Self-signed candidates take priority. Only when there are none are the non-self-signed
		// ones compared by date.
		if (XAdESUtil.getCollectionSize(vForSelfSign) != 0) {
			 vForThisUpdate = new ArrayList<Certificate>(vForSelfSign);
		} else {
			 vForThisUpdate = new ArrayList<Certificate>(vForNotSelfSign);
		}
		X509Certificate oEntryOlder		= (X509Certificate)(vForThisUpdate.get(0));	// 先頭値

		for (int i1 = 1; i1 < vForThisUpdate.size(); ++i1) {	// 先頭値のチェックは完了済み
			oCert = (X509Certificate)vForThisUpdate.get(i1);
			// Strict before keeps the earlier list entry on ties. For notBefore values 2010, 2008,
			// 2008, the first 2008 entry is returned.
			if (oCert.getNotBefore().before(oEntryOlder.getNotBefore())) {
				oEntryOlder = oCert;
			}
		}
		return oEntryOlder;
	}

	/* ***************************************************************************
	 *
	 *	メソッド名：readCert
	 *
	 *	概要	   ：ファイルから証明書を読み込む
	 *
	 *	特記事項   ：-
	 *
	 *	@param		oTemp 証明書ファイル
	 *				cf		CertificateFactory
	 *
	 *  @return		読み込み結果証明書オブジェクトor読み込み失敗・・・null
	 *************************************************************************** */
	private static Certificate readCert(File oTemp, CertificateFactory cf) {
		// Returns null on any failure, so callers treat unreadable or non-certificate files as
		// absent.
		Certificate oCertTemp	= null;
		FileInputStream fis = null;
		// The inner finally closes the stream whether parsing succeeds or not; a failure in close
		// is caught by the same outer handler.
		try {
			try {
				fis			= new FileInputStream(oTemp);
				oCertTemp	= cf.generateCertificate(fis);
			} finally {
				if (fis != null) {
					fis.close();
					fis = null;
				}
			}
		} catch (Exception e) {
			if (XAdESLogManager.getLogger().isLoggable(Level.FINER)) {
				XAdESLogManager.getLogger().log(Level.FINER, LOGMSG_01, e);
			}
		}
		return oCertTemp;
	}

	/**
	 * The private constructor blocks instantiation, so the class is used only through its static
	 * methods.
	 */
	private CertPathUtil() {}

}
