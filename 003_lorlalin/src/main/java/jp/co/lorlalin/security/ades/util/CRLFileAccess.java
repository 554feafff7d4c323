/*
 * Reads and writes CRL files. readCRLBinary and writeCRL go through FileAccessCommon, which
 * serializes access per canonical path using temporary lock files. readCRL turns the raw bytes
 * into an X509CRL with the X.509 CertificateFactory. Every failure, runtime errors included, is
 * rethrown as CRLFileAccessException with the original exception as its cause.
 */
package jp.co.lorlalin.security.ades.util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;

/**
 * CRL入出力クラス
 */
public final class CRLFileAccess
{
	/**
	 * ファイルからCRL(バイナリ)を読み込む。
	 * 
	 * @param oCRLFile 読み込み対象File
	 * @return CRL
	 * @throws CRLFileAccessException CRLの読み込みに失敗
	 */
	public static synchronized byte[] readCRLBinary(File oCRLFile)
		throws CRLFileAccessException
	{
		// Null is rejected here, before the lock handling runs, because the lock file names are
		// derived from the file's canonical path.
		if (oCRLFile == null)
		{
			throw new CRLFileAccessException("読み込み対象Fileがnull");
		}

		try
		{
			return FileAccessCommon.readFile(oCRLFile);
		}
		catch (Throwable e)
		{
			CRLFileAccessException ee = new CRLFileAccessException("CRLの読み込みに失敗");
			ee.initCause(e);

			throw ee;
		}
	}

	/**
	 * ファイルからCRLを読み込む。
	 * 
	 * @param oCRLFile 読み込み対象File
	 * @return CRL
	 * @throws CRLFileAccessException CRLの読み込みに失敗
	 */
	public static X509CRL readCRL(File oCRLFile) throws CRLFileAccessException
	{
		try
		{
			byte[] bData = readCRLBinary(oCRLFile);

			// Parsing happens outside the class lock that readCRLBinary holds, so only the file
			// access itself is serialized.
			CertificateFactory oCf = CertificateFactory.getInstance("X.509");
			return (X509CRL) oCf.generateCRL(new ByteArrayInputStream(bData));
		}
		catch (CRLFileAccessException e)
		{
			// Rethrown unchanged so that a failure from readCRLBinary is not wrapped a second time
			// by the catch below.
			throw e;
		}
		catch (Throwable e)
		{
			CRLFileAccessException ee = new CRLFileAccessException("CRLの読み込みに失敗");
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
	 * @throws CRLFileAccessException CRLの書き込みに失敗
	 */
	public static synchronized void writeCRL(byte[] bData, File oOutputFile) throws CRLFileAccessException
	{
		// Null or empty data is refused, so this method never truncates an existing file to zero
		// bytes.
		if (bData == null || bData.length == 0)
		{
			throw new CRLFileAccessException("書き込み対象データがnullまたは空");
		}
		if (oOutputFile == null)
		{
			throw new CRLFileAccessException("書き込み対象Fileがnull");
		}

		try
		{
			FileAccessCommon.writeFile(bData, oOutputFile);
		}
		catch (Throwable e)
		{
			CRLFileAccessException ee = new CRLFileAccessException("CRLの書き込みに失敗");
			ee.initCause(e);

			throw ee;
		}
	}

	/**
	 * デフォルトコンストラクタ。
	 */
	private CRLFileAccess()
	{
		// なにもしない
	}
}
