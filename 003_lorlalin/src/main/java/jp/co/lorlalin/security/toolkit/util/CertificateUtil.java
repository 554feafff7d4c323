/*
 * Static helpers that put a set of X.509 certificates into chain order: the end entity comes
 * first, and each following entry is the issuer of the one before. Both public sortCertificates
 * overloads parse their input with a CertificateFactory and pick out the starting certificate.
 * They then hand it, with the remaining certificates, to the private overload, which walks issuer
 * DNs through findLinkIssuerCert. Links are found only by exact string equality of the getName()
 * forms of subject and issuer DNs, and findLinkCert serves both search directions.
 */
package jp.co.lorlalin.security.toolkit.util;

import java.io.ByteArrayInputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * 証明書に関する汎用のパッケージ内共通部品クラス
 */
public class CertificateUtil {
	//**********************************************************
	// 定数
	//**********************************************************
	/** 走査モード（IssuerからSubjectへの走査） */
	private static final int MODE_ISSUER_TO_SUBJECT = 1;
	/** 走査モード（SubjectからIssuerへの走査） */
	private static final int MODE_SUBJECT_TO_ISSUER = 2;

    //**********************************************************
	// 私有フィールド定数定義
	//**********************************************************
	// メッセージ
	/** 例外：引数エラー */
	private static final String ERRMSG_ILLEGAL_PARAMETER = "Illegal Parameter";
	/** 例外：自己証明書が複数存在する */
	private static final String ERRMSG_TWO_OR_MORE_FIND_ENTITY_CERT = "Two or more find EntityCertificate";
	/** 例外：自己証明書が存在しない */
	private static final String ERRMSG_NO_FIND_ENTITY_CERT = "No find EntityCertificate";

	///////////////////////////////////////////////////////////
	//
	// 	重要：このクラスでは、有効期限等による証明書のチェックは
	//       一切行いません。
	//
	///////////////////////////////////////////////////////////

	//**********************************************************
	// パブリックメソッド
	//**********************************************************
	/**
	 * 自己証明書と、自己証明書チェーンを指定すると、自己証明書から歩いてゆき
	 * 順序正しく値を格納したX.509証明書の配列を返します。
	 * @param inEntityCert 自己証明書の内容
	 * @param inOtherCertes 自己証明書フィールドを除いた証明書のチェーン
	 * @return 順序正しく格納したX.509証明書の配列([0]自己証明書、[1]CA...)
	 * @throws IllegalArgumentException 引数が不正である
	 * @throws CertificateException 証明書の解析に対する異常
	 */
	public static X509Certificate[]
			sortCertificates(byte[] inEntityCert, byte[][] inOtherCertes)
			throws CertificateException {

		// 前提条件チェック
		if (inEntityCert == null) {
			// Only the entity bytes are checked; a null or empty inOtherCertes is a valid request
			// for a one-element chain.
			throw new IllegalArgumentException(ERRMSG_ILLEGAL_PARAMETER);
		}

		X509Certificate[] retCerts = null;
		CertificateFactory cf = CertificateFactory.getInstance("X509");
		ByteArrayInputStream bais = new ByteArrayInputStream(inEntityCert);
		X509Certificate entityCert = (X509Certificate) cf.generateCertificate(bais);

		// その他の証明書だけメソッドを呼び分けて計算する
		if ((inOtherCertes == null) || (inOtherCertes.length == 0)) {
			// チェーンが存在しない場合は、自己証明書のみの登録を行う
			retCerts = new X509Certificate[1];
			retCerts[0] = entityCert;
		} else {
			// チェーンが存在する場合は、自己証明書を加えた登録を行う
			retCerts = new X509Certificate[inOtherCertes.length + 1];
			X509Certificate[] otherCerts = new X509Certificate[inOtherCertes.length];

			for (int i = 0; i < inOtherCertes.length; i ++) {
				bais = new ByteArrayInputStream(inOtherCertes[i]);
				otherCerts[i] = (X509Certificate) cf.generateCertificate(bais);
			}
			// The result can be shorter than inOtherCertes.length + 1, because certificates that
			// do not link into the chain from the entity are left out.
			retCerts = sortCertificates(entityCert, otherCerts);
		}
		return retCerts;
	}

	/**
	 * 自己証明書と、自己証明書チェーン（自己証明書を含む）を指定すると、自己証明書から歩いてゆき
	 * 順序正しく値を格納したX.509証明書の配列を返します。
	 * @param inChain 順序正しくない自己証明書の含まれるチェーン
	 * @return 順序正しく格納したX.509証明書の配列([0]自己証明書、[1]CA...)
	 * @throws IllegalArgumentException 引数が不正である
	 * @throws CertificateException 証明書の解析に対する異常
	 */
	public static X509Certificate[]
			sortCertificates(Certificate[] inChain)
			throws CertificateException {

		// 前提条件チェック
		if (inChain == null) {
			throw new IllegalArgumentException(ERRMSG_ILLEGAL_PARAMETER);
		}

		X509Certificate entityCert = null;
		X509Certificate[] tempChain = new X509Certificate[inChain.length];
		// Holds the chain without the entity certificate; it is filled once that certificate is
		// found below.
		X509Certificate[] otherCerts = new X509Certificate[inChain.length - 1];

		{
			CertificateFactory cf = CertificateFactory.getInstance("X509");
			ByteArrayInputStream bais = null;

			// Each entry is re-encoded and parsed by the X.509 factory so that later code can read
			// DNs from X509Certificate objects.
			for (int i = 0; i < inChain.length; i++) {
				bais = new ByteArrayInputStream(inChain[i].getEncoded());
				tempChain[i] = (X509Certificate) cf.generateCertificate(bais);
			}
		}

		// チェーン内を走査し、自己証明書を見つける
		{
			int nNextCertIndex = 0;
			// The entity is the one certificate whose subject DN is not the issuer DN of any other
			// entry. The search skips index i itself, so a self-signed certificate does not count
			// as issuing itself. Example: for [Root, CA1, E], where Root issued CA1 and CA1 issued
			// E, only E returns -1.
			for (int i = 0; i < inChain.length; i++) {
				// SubjectDNを取得
				String strSubjectDN = tempChain[i].getSubjectDN().getName();
				// このSubjectDNをIssuerDNに持つものを検索。
				// なかった場合は自分が自己証明書であるはず。-1の場合は自己証明書なので登録
				nNextCertIndex = findLinkSubjectCert(tempChain, strSubjectDN, i);

				// index値が-1の場合だけ、自己証明書とみなして退避する
				if (nNextCertIndex == -1) {
					// 自己証明書フィールドが重複したときは例外を発行する
					if (entityCert != null) {
						// A second certificate that issued nothing means the input has more than
						// one chain end, so there is no single start to sort from.
						throw new IllegalArgumentException(ERRMSG_TWO_OR_MORE_FIND_ENTITY_CERT);
					}

					entityCert = tempChain[i];

					// その他の証明書フィールドを作成する
					// 自己証明書だけ抜いて渡す
					for (int j = 0, k = 0; j < inChain.length; j++) {
						// Copies every other entry in input order; k falls one behind j once the
						// entity's slot is passed.
						if (j != i) {
							otherCerts[k] = tempChain[j];
							k++;
						}
					}
				}
			}
		}

		// 自己証明書フィールドが不存在のとき例外を発行する
		if (entityCert == null) {
			// Every certificate issued another one in the set, for example A issued B and B issued
			// A, so none can serve as the start.
			throw new IllegalArgumentException(ERRMSG_NO_FIND_ENTITY_CERT);
		}

		return sortCertificates(entityCert, otherCerts);
	}

	//**********************************************************
	// プライベートメソッド
	//**********************************************************
	/**
	 * 自己証明書と、自己証明書チェーンを指定すると、自己証明書から歩いてゆき
	 * 順序正しく値を格納したX.509証明書の配列を返します。
	 * @param inEntityCert 自己証明書の内容
	 * @param inOtherCertes 自己証明書フィールドを除いた証明書のチェーン
	 * @return 順序正しく格納したX.509証明書の配列([0]自己証明書、[1]CA...)
	 */
	private static X509Certificate[]
			sortCertificates(X509Certificate inEntityCert, X509Certificate[] inOtherCertes) {

		// nRetCnt counts the filled slots of retTempCerts, starting at 1 for the entity; the array
		// is sized for the case where every other certificate joins the chain.
		int nRetCnt = 1;
		int nNextCertIndex = 0;
		X509Certificate[] retTempCerts = new X509Certificate[inOtherCertes.length + 1];
		X509Certificate[] retCerts = null;
		X509Certificate tempCert = inEntityCert;

		// 自己証明書を登録
		retTempCerts[0] = inEntityCert;
		// Index of the certificate added last, which the next search skips. This way a self-signed
		// certificate, whose issuer equals its own subject, cannot match itself.
		int nSelfCertIndex = -1;		// 自分自身のインデックス

		// 証明書のチェーンをたどる
		for (int i = 0; i < inOtherCertes.length; i ++) {
			// 現在の証明書からIssuerDNを取得する
			String strIssuerDN = tempCert.getIssuerDN().getName();

			// このIssuerDNをSubjectDNに持つものを検索。なかったら終了。
			nNextCertIndex = findLinkIssuerCert(inOtherCertes, strIssuerDN, nSelfCertIndex);
			// A missing issuer ends the walk, and the loop bound of inOtherCertes.length also ends
			// it, with each step adding at most one certificate. Example: E is issued by CA1 and
			// the others are [Root, CA1] with Root self-signed. Step 0 finds CA1 at index 1, step
			// 1 finds Root at index 0, and the result is [E, CA1, Root].
			if (nNextCertIndex == -1) {
				break;
			} else {
				tempCert = inOtherCertes[nNextCertIndex];
				// 証明書の追加処理と自分自身のインデックスセット
				retTempCerts[i + 1] = tempCert;
				nRetCnt ++;
				nSelfCertIndex = nNextCertIndex;
			}
		}

		// 処理結果の証明書を格納したところへ結果コピー
		retCerts = new X509Certificate[nRetCnt];
		// Trims to the filled length so callers never get trailing null entries.
		for (int i = 0; i < nRetCnt; i ++) {
			retCerts[i] = retTempCerts[i];
		}

		return retCerts;
	}

	/**
	 * inIssuerDNと等しいSubjectを持つ証明書を検索し、見つけた場合
	 * そのindex値を返します。
	 * @param inCerts 検索対象の証明書
	 * @param inIssuerDN 検索条件
	 * @param inSelfIndex 自身のindex
	 * @return inCertsから見つけたindex値
	 */
	private static int findLinkIssuerCert(X509Certificate[] inCerts, String inIssuerDN, int inSelfIndex) {

		return findLinkCert(inCerts, inIssuerDN, MODE_ISSUER_TO_SUBJECT, inSelfIndex);
	}

	/**
	 * inSubjectDNと等しいIssuerを持つ証明書を検索し、見つけた場合
	 * そのindex値を返します。
	 * @param inCerts 検索対象の証明書
	 * @param inSubjectDN 検索条件
	 * @param inSelfIndex 自身のindex
	 * @return inCertsから見つけたindex値
	 */
	private static int findLinkSubjectCert(X509Certificate[] inCerts, String inSubjectDN, int inSelfIndex) {

		return findLinkCert(inCerts, inSubjectDN, MODE_SUBJECT_TO_ISSUER, inSelfIndex);
	}


	/**
	 * モードに応じた検索を行います。
	 * @param inCerts 検索対象の証明書
	 * @param inDN 検索DN
	 * @param inMode 検索モード
	 * @param inSelfIndex 検索から除外する自身のindex
	 * @return inCertsに格納された配列中からの条件に合致したもののindex
	 */
	private static int
			findLinkCert(X509Certificate[] inCerts, String inDN, int inMode, int inSelfIndex) {

		// Returns the first match in array order, so when several certificates share a DN the
		// lowest index wins.
		for (int i = 0; i < inCerts.length; i ++) {
			// A negative inSelfIndex, such as the -1 the walk starts with, skips nothing.
			if (i==inSelfIndex) {
				continue;
			}

			if (inMode == MODE_ISSUER_TO_SUBJECT) {
				// もし、一致するSubjectをもつ証明書が存在すれば
				// そのindex値を返す
				if (inCerts[i].getSubjectDN().getName().equals(inDN)) {
					return i;
				}
			} else if (inMode == MODE_SUBJECT_TO_ISSUER) {
				// もし、一致するIssuerをもつ証明書が存在すれば
				// そのindex値を返す
				if (inCerts[i].getIssuerDN().getName().equals(inDN)) {
					return i;
				}
			} else {
				// Reached only for an unknown mode, and only when inCerts is not empty, because
				// the check sits inside the loop.
				throw new IllegalArgumentException(ERRMSG_ILLEGAL_PARAMETER);
			}
		}
		// 条件に一致する証明書が存在しないので、-1を返す
		return -1;
	}

}
