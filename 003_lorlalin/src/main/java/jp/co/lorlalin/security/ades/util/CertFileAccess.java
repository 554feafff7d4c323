/*
 * Reads and writes certificate files. readCertBinary and writeCert are synchronized on the class
 * and go through FileAccessCommon, whose lock files also keep other processes out. readCert parses
 * the bytes into an X509Certificate with the X.509 CertificateFactory. Every failure, runtime
 * errors included, ends up as CertFileAccessException, with the underlying exception attached as
 * its cause.
 */
package jp.co.lorlalin.security.ades.util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * 証明書入出力クラス
 */
public final class CertFileAccess
{
	/**
	 * ファイルから証明書のバイトデータを読み込む。
	 * 
	 * @param oCertFile 読み込み対象ファイル
	 * @return 証明書のバイトデータ
	 * @throws CertFileAccessException 証明書の読み込みに失敗した場合
	 */
	public static synchronized byte[] readCertBinary(File oCertFile) throws CertFileAccessException
	{
		// Checked first because a null File cannot give the canonical path the lock file names are
		// built from.
		if (oCertFile == null)
		{
			throw new CertFileAccessException("読み込み対象Fileがnull");
		}

		try
		{
			return FileAccessCommon.readFile(oCertFile);
		}
		catch (Throwable e)
		{
			CertFileAccessException ee = new CertFileAccessException("証明書の読み込みに失敗");
			ee.initCause(e);

			throw ee;
		}
	}

	/**
	 * ファイルから証明書を読み込む。
	 * 
	 * @param oCertFile 読み込み対象ファイル
	 * @return 証明書
	 * @throws CertFileAccessException 証明書の読み込みまたはデコードに失敗した場合
	 */
	public static X509Certificate readCert(File oCertFile) throws CertFileAccessException
	{
		try
		{
			byte[] bData = readCertBinary(oCertFile);

			CertificateFactory oCf = CertificateFactory.getInstance("X.509");
			// Parsing runs after readCertBinary has released its locks, so a slow or failing
			// decode never holds other readers or writers.
			return (X509Certificate) oCf.generateCertificate(new ByteArrayInputStream(bData));
		}
		catch (CertFileAccessException e)
		{
			// Passes the exception through as is, so the catch-all below does not wrap an already
			// wrapped failure again.
			throw e;
		}
		catch (Throwable e)
		{
			CertFileAccessException ee = new CertFileAccessException("証明書の読み込みまたはデコードに失敗");
			ee.initCause(e);

			throw ee;
		}
	}

	/**
	 * 引数としてバイト配列をとり、渡されたバイト配列をファイルに書き出す。<br>
	 * 第一引数がnullまたは長さ0の場合、第二引数がnullの場合には例外をスローする。
	 * 
	 * @param bData 書き込み対象データ
	 * @param oOutputFile 書き込み対象File
	 * @throws CertFileAccessException 証明書の書き込みに失敗した場合
	 */
	public static synchronized void writeCert(byte[] bData, File oOutputFile) throws CertFileAccessException
	{
		// Null or empty data is refused, so an existing certificate file is never overwritten with
		// nothing.
		if (bData == null || bData.length == 0)
		{
			throw new CertFileAccessException("書き込み対象データがnullまたは空");
		}
		if (oOutputFile == null)
		{
			throw new CertFileAccessException("書き込み対象Fileがnull");
		}

		try
		{
			FileAccessCommon.writeFile(bData, oOutputFile);
		}
		catch (Throwable e)
		{
			CertFileAccessException ee = new CertFileAccessException("証明書の書き込みに失敗");
			ee.initCause(e);

			throw ee;
		}
	}

	/**
	 * デフォルトコンストラクタ。
	 */
	private CertFileAccess()
	{
		// なにもしない
	}
}
