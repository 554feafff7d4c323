/*
 * Reads certificate and CRL files from folders named in PAdESConfiguration. It returns them either
 * as parsed X509Certificate/X509CRL objects or as whatever the file access helpers read in binary
 * mode. Each public read method picks a mode (object or binary), a target (certificates, CRLs or
 * both) and a folder group (ES, trust anchor or TSA), then delegates to readCertsAndCrls. That
 * method walks every configured folder of the group and lists the files passing the target's
 * filename filter. readTargetFile then decides per file whether to read it as a certificate or a
 * CRL. Files that fail to read are logged and skipped, so the result can be shorter than the
 * listing.
 */
package jp.co.lorlalin.security.pades.util;

import java.io.File;
import java.io.FilenameFilter;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.co.lorlalin.security.ades.util.CRLFileAccess;
import jp.co.lorlalin.security.ades.util.CertFileAccess;
import jp.co.lorlalin.security.ades.util.CertsCrlsFilenameFilter;
import jp.co.lorlalin.security.ades.util.CertsFilenameFilter;
import jp.co.lorlalin.security.ades.util.CrlsFilenameFilter;
import jp.co.lorlalin.security.ades.util.FileAccessRestrictException;
import jp.co.lorlalin.security.pades.PAdESParameterException;
import jp.co.lorlalin.security.pades.config.PAdESConfiguration;
import jp.co.lorlalin.security.pades.log.PAdESLogManager;

/**
 * PAdESで使用する証明書/CRLについて、共通の読み込み手順を提供します。
 */
public final class PAdESCertsCrlsFileReader {

	/** CRLファイル読み込み例外文字列 */
	private static final String EX_MSG_004 = "証明書/CRLのファイル読み込み/インスタンス生成に失敗: ";

	/** 例外文字列 */
	private static final String EX_MSG_001 = "動作設定クラスが不正です。";

	/** ES証明書ファイル/CRLファイル格納フォルダ指定 */
	private static final int FOLDER_ES = 1;

	/** 信頼点証明書ファイル格納フォルダ指定 */
	private static final int FOLDER_TRUSTANCHOR = 2;

	/** TSA証明書ファイル格納フォルダ指定 */
	private static final int FOLDER_TSA = 3;

	/** 読み込みモード・クラスオブジェクト */
	private static final int MODE_X509OBJECT = 1;

	/** 読み込みモード・バイナリ */
	private static final int MODE_BINARY = 2;

	/** 証明書・CRL双方を対象とする */
	private static final int TARGET_BOTH = 3;

	/** 証明書のみを対象とする */
	private static final int TARGET_CERT = 1;

	/** CRLのみを対象とする */
	private static final int TARGET_CRL = 2;

	/**
	 * 動作設定クラス
	 */
	private PAdESConfiguration m_oConfig = null;

	/**
	 * コンストラクタです。<Br>
	 * 動作設定クラスを引数にとります。
	 * 動作設定クラスがnullの場合、{@link PAdESParameterException}をスローします。
	 *
	 * @param oConfig 動作設定クラス
	 * @throws PAdESParameterException 動作設定クラスがnullの場合
	 */
	public PAdESCertsCrlsFileReader(final PAdESConfiguration oConfig) throws PAdESParameterException {
		// The null check happens before assignment, so every read method can use m_oConfig without
		// checking it again.
		super();
		if (oConfig == null) {
			PAdESParameterException e = new PAdESParameterException(EX_MSG_001);
			Logger oLog = PAdESLogManager.getLogger();
			oLog.log( //
					Level.SEVERE,
					EX_MSG_001,
					e);
			// The exception is logged at SEVERE and then thrown, so no instance exists without a
			// configuration.
			throw e;
		}
		this.m_oConfig = oConfig;
	}

	/**
	 * ES向け証明書・CRLを読み込み、クラスオブジェクトで返します。
	 *
	 * @return 該当する証明書/CRLのコレクション
	 * @throws PAdESParameterException 動作設定異常、もしくは内部クラス使用例外が発生した場合
	 */
	public Collection readESCertsAndCrlsByX509Object( //
			) throws PAdESParameterException {
		// With TARGET_BOTH, files passing the combined filter are classified one by one by name as
		// certificate or CRL. The collection can therefore mix X509Certificate and X509CRL
		// elements.
		return this.readCertsAndCrls( //
				MODE_X509OBJECT,
				TARGET_BOTH,
				FOLDER_ES);
	}

	/**
	 * ES向け証明書をバイナリで読み込みます。
	 *
	 * @return 該当する証明書のコレクション
	 * @throws PAdESParameterException 動作設定異常、もしくは内部クラス使用例外が発生した場合
	 */
	public Collection readESCertsByBinary( //
			) throws PAdESParameterException {
		// In binary mode each element is whatever CertFileAccess.readCertBinary returns for a
		// file; nothing is parsed here.
		return this.readCertsAndCrls( //
				MODE_BINARY,
				TARGET_CERT,
				FOLDER_ES);
	}

	/**
	 * ES向け証明書をクラスオブジェクトで読み込みます。
	 *
	 * @return 該当する証明書のコレクション
	 * @throws PAdESParameterException 動作設定異常、もしくは内部クラス使用例外が発生した場合
	 */
	public Collection readESCertsByX509Object( //
			) throws PAdESParameterException {
		return this.readCertsAndCrls( //
				MODE_X509OBJECT,
				TARGET_CERT,
				FOLDER_ES);
	}

	/**
	 * ES向けCRLをバイナリで読み込みます。
	 *
	 * @return 該当するCRLのコレクション
	 * @throws PAdESParameterException 動作設定異常、もしくは内部クラス使用例外が発生した場合
	 */
	public Collection readESCrlsByBinary( //
			) throws PAdESParameterException {
		return this.readCertsAndCrls( //
				MODE_BINARY,
				TARGET_CRL,
				FOLDER_ES);
	}

	/**
	 * ES向けCRLをクラスオブジェクトで読み込みます。
	 *
	 * @return 該当するCRLのコレクション
	 * @throws PAdESParameterException 動作設定異常、もしくは内部クラス使用例外が発生した場合
	 */
	public Collection readESCrlsByX509Object( //
			) throws PAdESParameterException {
		return this.readCertsAndCrls( //
				MODE_X509OBJECT,
				TARGET_CRL,
				FOLDER_ES);
	}

	/**
	 * 信頼点証明書を読み込み、バイナリで返します。
	 *
	 * @return 該当する証明書のコレクション
	 * @throws PAdESParameterException 動作設定異常、もしくは内部クラス使用例外が発生した場合
	 */
	public Collection readTrustAnchorCertsByBinary( //
			) throws PAdESParameterException {
		// The trust anchor group is read with TARGET_CERT only, so every file accepted by the
		// certificate filter is read as a certificate.
		return this.readCertsAndCrls( //
				MODE_BINARY,
				TARGET_CERT,
				FOLDER_TRUSTANCHOR);
	}

	/**
	 * 信頼点証明書を読み込み、クラスオブジェクトで返します。
	 *
	 * @return 該当する証明書のコレクション
	 * @throws PAdESParameterException 動作設定異常、もしくは内部クラス使用例外が発生した場合
	 */
	public Collection readTrustAnchorCertsByX509Object( //
			) throws PAdESParameterException {
		return this.readCertsAndCrls( //
				MODE_X509OBJECT,
				TARGET_CERT,
				FOLDER_TRUSTANCHOR);
	}

	/**
	 * TSA向け証明書・CRLを読み込み、クラスオブジェクトで返します。
	 *
	 * @return 該当する証明書/CRLのコレクション
	 * @throws PAdESParameterException 動作設定異常、もしくは内部クラス使用例外が発生した場合
	 */
	public Collection readTSACertsAndCrlsByX509Object( //
			) throws PAdESParameterException {
		// Same mixed certificate/CRL result as the ES variant, but read from the TSA store
		// folders.
		return this.readCertsAndCrls( //
				MODE_X509OBJECT,
				TARGET_BOTH,
				FOLDER_TSA);
	}

	/**
	 * TSA向け証明書をバイナリで読み込みます。
	 *
	 * @return 該当する証明書のコレクション
	 * @throws PAdESParameterException 動作設定異常、もしくは内部クラス使用例外が発生した場合
	 */
	public Collection readTSACertsByBinary( //
			) throws PAdESParameterException {
		return this.readCertsAndCrls( //
				MODE_BINARY,
				TARGET_CERT,
				FOLDER_TSA);
	}

	/**
	 * TSA向け証明書をクラスオブジェクトで読み込みます。
	 *
	 * @return 該当する証明書のコレクション
	 * @throws PAdESParameterException 動作設定異常、もしくは内部クラス使用例外が発生した場合
	 */
	public Collection readTSACertsByX509Object( //
			) throws PAdESParameterException {
		return this.readCertsAndCrls( //
				MODE_X509OBJECT,
				TARGET_CERT,
				FOLDER_TSA);
	}

	/**
	 * TSA向けCRLをバイナリで読み込みます。
	 *
	 * @return 該当するCRLのコレクション
	 * @throws PAdESParameterException 動作設定異常、もしくは内部クラス使用例外が発生した場合
	 */
	public Collection readTSACrlsByBinary( //
			) throws PAdESParameterException {
		return this.readCertsAndCrls( //
				MODE_BINARY,
				TARGET_CRL,
				FOLDER_TSA);
	}

	/**
	 * TSA向けCRLをクラスオブジェクトで読み込みます。
	 *
	 * @return 該当するCRLのコレクション
	 * @throws PAdESParameterException 動作設定異常、もしくは内部クラス使用例外が発生した場合
	 */
	public Collection readTSACrlsByX509Object( //
			) throws PAdESParameterException {
		return this.readCertsAndCrls( //
				MODE_X509OBJECT,
				TARGET_CRL,
				FOLDER_TSA);
	}

	/**
	 * ファイルフィルタの生成を行います。
	 *
	 * @param nTarget 読み込み種別指定。
	 * @return ファイルフィルタ。
	 */
	private FilenameFilter getFileFilter( //
			final int nTarget) {
		FilenameFilter oFilter = null;
		// Any value other than TARGET_CERT or TARGET_CRL, including TARGET_BOTH, gets the combined
		// certificate/CRL filter.
		switch (nTarget) {
		case TARGET_CERT:
			oFilter = new CertsFilenameFilter();
			break;
		case TARGET_CRL:
			oFilter = new CrlsFilenameFilter();
			break;
		default:
			oFilter = new CertsCrlsFilenameFilter();
		}
		return oFilter;
	}

	/**
	 * 読み込み対象のディレクトリを取得します。
	 *
	 * @param nFolder 読み込み対象とするフォルダ。
	 * @param nIndex フォルダのインデックス。
	 * @return 読み込み対象ディレクトリ。
	 * @exception PAdESParameterException 動作設定から
	 * 適切な値が取得できない場合。
	 */
	private String getTargetFolder( //
			final int nFolder,
			final int nIndex)
			throws PAdESParameterException {
		// An unknown nFolder leaves the result null. readCertsAndCrls never reaches this method in
		// that case, because getTargetFolderCount returns 0 for such a value.
		String sTargetFoler = null;
		if (nFolder == FOLDER_ES) {
			sTargetFoler = this.m_oConfig.getESCertStoreFolder(nIndex);
		} else if (nFolder == FOLDER_TRUSTANCHOR) {
			sTargetFoler = this.m_oConfig.getTrustAnchorFolder(nIndex);
		} else if (nFolder == FOLDER_TSA) {
			sTargetFoler = this.m_oConfig.getTSACertStoreFolder(nIndex);
		}

		return sTargetFoler;
	}

	/**
	 * 読み込み先ディレクトリの数を取得します。
	 * @param nFolder 読み込み対象とするフォルダ。
	 * @return 動作設定から取得されたディレクトリの数。
	 */
	private int getTargetFolderCount(final int nFolder) {
		int  nTargetFolerCount = 0;
		if (nFolder == FOLDER_ES) {
			nTargetFolerCount = this.m_oConfig.countESCertStoreFolder();
		} else if (nFolder == FOLDER_TRUSTANCHOR) {
			nTargetFolerCount = this.m_oConfig.countTrustAnchorFolder();
		} else if (nFolder == FOLDER_TSA) {
			nTargetFolerCount = this.m_oConfig.countTSACertStoreFolder();
		} else {
			// Counting an unknown folder group as zero makes readCertsAndCrls return an empty
			// result before any folder path is requested.
			nTargetFolerCount = 0;
		}

		return nTargetFolerCount;
	}

	/**
	 * 指定された条件に従い、証明書/CRLファイルの読み込みを行います。
	 * <p>
	 * nModeがクラスオブジェクトの場合はX509Certificate/X509CRLを、
	 * バイナリの場合は読み込んだバイナリを返却されるコレクションに格納します。
	 * nTargetにより、証明書、CRL、もしくはその双方を読み込み対象とします。
	 * </p>
	 *
	 * @param nMode　読み込み対象指定。
	 * @param nTarget　読み込み種別指定。
	 * @param nFolder 読み込み対象とするフォルダ。
	 * @return 読み込み結果。
	 * @exception PAdESParameterException 動作設定から適切な値が
	 * 取得できなかったとき。
	 */
	private Collection readCertsAndCrls( //
			final int nMode,
			final int nTarget,
			final int nFolder)
			throws PAdESParameterException {
		Vector<Object> vResult = null;

		final int nCount = this.getTargetFolderCount(nFolder);
		// The result is created before the count check, so having no configured folders yields an
		// empty collection, never null.
		vResult = new Vector<Object>();
		if (nCount == 0) {
			return vResult;
		}

		final FilenameFilter oFilter = this.getFileFilter(nTarget);
		// These separate filters are only consulted in TARGET_BOTH mode, to classify each file
		// already accepted by the combined filter.
		final CertsFilenameFilter oCertFilter = new CertsFilenameFilter();
		final CrlsFilenameFilter oCrlsFilter = new CrlsFilenameFilter();
		File oFolder = null;
		File[] oTargetFiles //
				 = (File[]) null;

		for (int i = 0; i < nCount; i++) {
			oFolder = new File(this.getTargetFolder(nFolder, i));
			// listFiles returns null when the path is not a readable directory, and such folders
			// are skipped silently. Results from all folders accumulate in folder order without
			// removing duplicates.
			oTargetFiles = oFolder.listFiles(oFilter);
			if (oTargetFiles != null) {
				this.readTargetFile( //
						nMode,
						nTarget,
						vResult,
						oTargetFiles,
						oCertFilter,
						oCrlsFilter);
			}
		}
		return vResult;
	}

	/**
	 * 対象ファイルを読み込みます。
	 * @param nMode　読み込み対象指定。
	 * @param nTarget　読み込み種別指定。
	 * @param vResult　結果格納用ベクトル。
	 * @param oTargetFiles 読み込み対象ファイル。
	 * @param oCertFilter 証明書フィルター。
	 * @param oCrlsFilter CRLフィルター。
	 */
	private void readTargetFile( //
			final int nMode,
			final int nTarget,
			final Vector<Object> vResult,
			final File[] oTargetFiles,
			final CertsFilenameFilter oCertFilter,
			final CrlsFilenameFilter oCrlsFilter) {
		// Each file is read independently, so one failure does not stop the remaining files in
		// this folder.
		final int nFileCount = oTargetFiles.length;
		for (int j = 0; j < nFileCount; j++) {
			try {
				// The certificate test runs before the CRL test. In TARGET_BOTH mode, a name
				// accepted by both filters is therefore read only as a certificate.
				if (nMode == MODE_X509OBJECT) {
					if (this.isTargetCert( //
							nTarget,
							oTargetFiles[j],
							oCertFilter)) {
						final X509Certificate cert //
								= CertFileAccess.readCert(oTargetFiles[j]);
						vResult.add(cert);
					} else if (this.isTargetCrl(
							nTarget,
							oTargetFiles[j],
							oCrlsFilter)) {
						final X509CRL crl //
								= CRLFileAccess.readCRL(oTargetFiles[j]);
						vResult.add(crl);
					}
				} else if (nMode == MODE_BINARY) {
					if (isTargetCert( //
							nTarget,
							oTargetFiles[j],
							oCertFilter)) {
						vResult.add(CertFileAccess.readCertBinary( //
								oTargetFiles[j]));
					} else if (this.isTargetCrl(
							nTarget,
							oTargetFiles[j],
							oCrlsFilter)) {
						vResult.add(CRLFileAccess.readCRLBinary( //
								oTargetFiles[j]));
					}
				}
			} catch (FileAccessRestrictException e) {
				// Only FileAccessRestrictException is caught here. The message gets the failing
				// file's absolute path appended, and the loop continues with the next file.
				Logger oLog = PAdESLogManager.getLogger();
				StringBuilder buf = new StringBuilder();
				buf.append(PAdESCertsCrlsFileReader.EX_MSG_004);
				if (oTargetFiles[j] != null) {
					buf.append(oTargetFiles[j].getAbsolutePath());
				}
				oLog.log(Level.WARNING, buf.toString(), e);
			}
		}
	}

	/**
	 * 読み込み対象がCRLであるか否を返します。
	 * <p>
	 * 以下の場合に対象はCRLであると判断します。
	 * <ul>
	 * <li>引数１がCRLのみを対象とする指定
	 * <li>引数１が証明書・CRL双方を対象とする指定かつ、
	 * 当メソッドのファイルフィルタ判定がtrue
	 * </ul>
	 * </p>
	 *
	 * @param nTarget 読み込み対象指定。
	 * @param oTargetFile 読み込み対象ファイル。
	 * @param oCrlFilter 本メソッド内で用いる判断用ファイルフィルタ。
	 * @return 上記条件の場合true、それ以外の場合false。
	 */
	private boolean isTargetCrl( //
			final int nTarget,
			final File oTargetFile,
			final CrlsFilenameFilter oCrlFilter) {
		// && binds tighter than ||. TARGET_CRL returns true without consulting the filter, the
		// filter is only checked for TARGET_BOTH, and TARGET_CERT always yields false. The filter
		// is called with a null directory, so only the file name decides.
		if (nTarget == TARGET_CRL
				|| nTarget == TARGET_BOTH
					&& oCrlFilter.accept(
							null,
							oTargetFile.getName())) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 読み込み対象が証明書であるか否を返します。
	 * <p>
	 * 以下の場合に対象は証明書であると判断します。
	 * <ul>
	 * <li>引数１が証明書のみを対象とする指定
	 * <li>引数１が証明書・CRL双方を対象とする指定かつ、
	 * 当メソッドのファイルフィルタ判定がtrue
	 * </ul>
	 * </p>
	 *
	 * @param nTarget 読み込み対象指定。
	 * @param oTargetFile 読み込み対象ファイル。
	 * @param oCertFilter 本メソッド内で用いる判断用ファイルフィルタ。
	 * @return 上記条件の場合true、それ以外の場合false。
	 */
	private boolean isTargetCert( //
			final int nTarget,
			final File oTargetFile,
			final CertsFilenameFilter oCertFilter) {
		// Mirrors isTargetCrl: TARGET_CERT is always true, TARGET_BOTH depends on the certificate
		// filter applied to the name alone, and TARGET_CRL is always false.
		if (nTarget == TARGET_CERT
				|| nTarget == TARGET_BOTH
					&& oCertFilter.accept(
							null,
							oTargetFile.getName())) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 内容文字列を取得します。
	 *
	 * @return 該当の内容文字列。
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Produces "[PAdESCertsCrlsFileReader: m_oConfig: " followed by the configuration's own
		// toString and "]".
		StringBuffer buffer = new StringBuffer();
		buffer.append("[");
		buffer.append(this.getClass().getSimpleName());
		buffer.append(":");

		buffer.append(" m_oConfig: ");
		buffer.append(this.m_oConfig);
		buffer.append("]");
		return buffer.toString();
	}
}
