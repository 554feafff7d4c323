/*
 * Static helpers shared across the package: a byte array comparison that handles null and empty
 * arrays, a collection size that treats null as empty, extraction of the inner bytes of an X.509
 * extension, and quiet close and sleep wrappers. The file-access code relies on close and sleep to
 * release streams and to pause between retries without passing on IOException or
 * InterruptedException.
 */
package jp.co.lorlalin.security.ades.util;

import java.io.Closeable;
import java.io.IOException;
import java.security.cert.X509Extension;
import java.util.Collection;

import jp.co.lorlalin.security.toolkit.asn1.ASN1BERDecoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1OctetString;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Util;

/**
 * AdESパッケージで汎用的に利用する関数を提供する。
 */
public final class AdESUtil
{
	/**
	 * バイト配列を比較する。<br>
	 * 第一引数および第二引数にnullを渡すと、ともに「存在しない」扱いとし、trueを返す。<br>
	 * 第一引数および第二引数にnullではないが長さ0のバイト配列を渡すと、<br>
	 * ともに「長さ0のバイト配列」扱いとし、trueを返す。
	 * 
	 * @param bData1 バイト配列１
	 * @param bData2 バイト配列２
	 * @return 比較の結果、二つのバイト配列が同一の場合はtrue、それ以外の場合はfalse
	 */
	public static boolean compare(byte[] bData1, byte[] bData2)
	{
		// Null counts as absent: two nulls match and one null never matches, so the checks below
		// only see two non-null arrays.
		if (bData1 == null && bData2 == null)
		{
			return true;
		}
		if (bData1 == null || bData2 == null)
		{
			return false;
		}
		// Two empty arrays match and an empty versus non-empty pair never does, so the delegated
		// comparison only ever receives two non-empty arrays.
		if (bData1.length == 0 && bData2.length == 0)
		{
			return true;
		}
		if (bData1.length == 0 || bData2.length == 0)
		{
			return false;
		}
		else
		{
			// 内容の比較はASN1Utilに委ねる
			if (ASN1Util.compare(bData1, bData2) == 0)
			{
				// Only a result of 0 from the delegated comparison counts as equal; any other
				// value gives false.
				return true;
			}
			return false;
		}
	}

	/**
	 * コレクションのサイズを返す。<br>
	 * なお、collectionとしてnullが渡された場合には空のコレクションを渡された扱いとし、戻り値は0とする。
	 * 
	 * @param oCollection コレクション
	 * @return コレクションのサイズ
	 */
	public static int getCollectionSize(Collection oCollection)
	{
		if (oCollection == null)
		{
			return 0;
		}
		return oCollection.size();
	}

	/**
	 * 拡張フィールドの指定されたOIDのOCTET STRING内部の値を取得して返す。
	 * 
	 * @param oX509Ext 証明書の拡張フィールド
	 * @param sOID 拡張フィールドのOID
	 * @return OCTET STRINGの内部の値
	 * @throws ASN1DecodingException 拡張フィールドのOCTET STRINGのデコードに失敗
	 */
	public static byte[] getX509ExtentionOctetStringV(
		X509Extension oX509Ext, String sOID)
		throws ASN1DecodingException
	{
		byte[] bOctStrV = null;
		// getExtensionValue returns the DER encoding of the OCTET STRING wrapping the extension
		// value, or null when the extension is absent; in that case null is returned with no
		// decoding.
		byte[] bOctStr = oX509Ext.getExtensionValue(sOID);
		if (bOctStr != null)
		{
			ASN1BERDecoder oDec = new ASN1BERDecoder();
			// Decoding the wrapper lets getValue return only the OCTET STRING's contents; a
			// decoding failure leaves this method as ASN1DecodingException.
			ASN1OctetString oOctString = new ASN1OctetString(bOctStr, oDec);
			bOctStrV = oOctString.getValue();
		}
		return bOctStrV;
	}

	/**
	 * 指定されたcloseableをcloseする。<br>
	 * ただしcloseableがnullの場合と、IOExceptionが発生した場合は何もしない。
	 * 
	 * @param oCloseable close対象オブジェクト
	 */
	static void close(Closeable oCloseable)
	{
		// Swallowing IOException lets callers use this inside finally blocks without a close
		// failure replacing the exception already in flight.
		if (oCloseable != null)
		{
			try
			{
				oCloseable.close();
			}
			catch (IOException eIO)
			{
				// 何もしない
			}
		}
	}

	/**
	 * スレッドをsleepさせる。<br>
	 * lMillisが0以下の場合、またはInterruptedExceptionが発生した場合は何もしない。
	 * 
	 * @param lMillis スレッドをsleepさせる時間(millis)
	 */
	static void sleep(long lMillis)
	{
		// Zero or negative durations return at once; an interrupt just ends the wait early and the
		// caller carries on.
		if (lMillis > 0)
		{
			try
			{
				Thread.sleep(lMillis);
			}
			catch (InterruptedException eInterrupt)
			{
				// 何もしない
			}
		}
	}

	/**
	 * デフォルトコンストラクタ。
	 */
	private AdESUtil()
	{
		// なにもしない
	}
}
