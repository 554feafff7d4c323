/*
 * Gathers stateless static helpers used across the PAdES code. They cover temporary directory
 * creation, quiet closing, null-tolerant string concatenation and array copying, recursive
 * deletion, string membership tests, UTC timestamp formatting, classification of integer PAdES
 * form codes, and small null and range predicates. The only shared value is IS_LOGGABLE_FINER. It
 * is evaluated once when the class initializes, so later changes to the logger level are not
 * reflected in it.
 */
package jp.co.lorlalin.security.pades.util;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.co.lorlalin.security.pades.PAdESGeneralException;
import jp.co.lorlalin.security.pades.log.PAdESLogManager;
import jp.co.lorlalin.security.pades.parse.PAdESSignature;
import jp.co.lorlalin.security.pades.result.PAdESXAdESVerifyResult;

/**
 * PAdES用各種定数／ユーティリティを定義します。
 */
public final class PAdESUtil {

	/** ログ取得レベル */
	public static final boolean IS_LOGGABLE_FINER = PAdESLogManager.getLogger().isLoggable(Level.FINER);

	/** タイムゾーン */
	public static final String TIMEZONE_UTC = "UTC";

	/** 一時フォルダ作成失敗時のメッセージ */
	private static final String ERRMSG_01 //
			 = "テンポラリディレクトリ作成に失敗しました";

	/** 日付書式 */
	private static final String DATE_FORMAT = "yyyyMMddHHmmss'Z'";

	/**
	 * 一時フォルダを作成して、そのファイルオブジェクトを返します。
	 * <p>
	 * このメソッド呼び出し時に一時フォルダの作成が行われます。
	 * </p>
	 * @param sPrefix 一時フォルダ作成に使うプレフィクス。
	 * @return 作成された一時フォルダのファイルオブジェクト。
	 * @exception PAdESGeneralException 一時フォルダ作成に失敗した場合。
	 */
	public static File createTempDirectory( //
			final String sPrefix)
			throws PAdESGeneralException {
		// A null directory argument makes createTempFile use the default temporary directory. The
		// unique name it reserves as a file is then deleted and recreated as a directory below.
		// Any exception is held rather than thrown, so every failure shares the handling further
		// down.
		File file = null;
		Exception ex = null;
		try {
			file = File.createTempFile(sPrefix, "", null);
		} catch (Exception e) {
			ex = e;
		}

		// 一時フォルダが正常に取得できている場合
		if (ex == null
			&& file.delete()
			&& file.mkdir()) {
			// Short-circuiting ensures delete and mkdir run only when createTempFile succeeded, so
			// file is non-null there.
			return file;
		}

		// Reached when createTempFile threw, delete failed, or mkdir failed. In the last two cases
		// ex is null, so the thrown exception has no cause.
		Logger log = PAdESLogManager.getLogger();
		final PAdESGeneralException ee //
				= new PAdESGeneralException( //
						PAdESUtil.ERRMSG_01,
						ex);
		log.log(Level.WARNING, //
				PAdESUtil.ERRMSG_01,
				ex);
		log.log(Level.SEVERE, //
				PAdESUtil.ERRMSG_01,
				ee);
		throw ee;
	}

	/**
	 * Closeableを閉じます。
	 * @param oCloseable Closeale。
	 */
	public static void close(final Closeable oCloseable) {
		// A null argument is ignored. An IOException from close is logged at WARNING without the
		// exception object and is not propagated.
		if (oCloseable != null) {
			try {
				oCloseable.close();
			} catch (IOException e) {
				PAdESLogManager.getLogger().log(
						Level.WARNING,
						"Closeable.close()で例外発生");
			}
		}
	}

	/**
	 * 文字列の連結を行います。<br />
	 * <pre>
	 * a：null以外
	 * b：null以外
	 *
	 * 引数a：null
	 * 引数b：null
	 * 結果：null
	 *
	 * 引数a：a
	 * 引数b：null
	 * 結果：a
	 *
	 * 引数a：null
	 * 引数b：b
	 * 結果：b
	 *
	 * 引数a：a
	 * 引数b：b
	 * 結果：ab
	 * </pre>
	 * @param sMsg1 文字列その１。
	 * @param sMsg2 文字列その２。
	 * @return 上記の条件で結合された文字列。
	 */
	public static String concatenate( //
			final String sMsg1, //
			final String sMsg2) {
		// Only null is treated specially; empty strings concatenate normally. For example, ("",
		// null) returns "" and ("ab", "c") returns "abc".
		if (sMsg1 == null
				&& sMsg2 == null) {
			return null;
		}

		if (sMsg1 == null) {
			return sMsg2;
		}

		if (sMsg2 == null) {
			return sMsg1;
		}

		// The builder is sized to the exact combined length, so appending never grows it.
		StringBuilder oBuilder //
				= new StringBuilder(sMsg1.length() + sMsg2.length());
		oBuilder.append(sMsg1);
		oBuilder.append(sMsg2);
		return oBuilder.toString();
	}

	/**
	 * バイト配列をコピーします。<br />
	 * <p>
	 * <前提>
	 * System.arraycopyにて低コストでバイト配列のコピーを行うための機能です。
	 * </p>
	 * <p>
	 * <機能>
	 * バイト配列をコピーします。
	 * </p>
	 * <p>
	 * <注意>
	 * 引数がnullの場合、nullを、nullでない場合は同値のbyte[]を返します。
	 * </p>
	 * @param bFrom コピー元バイト配列。
	 * @return コピーされたバイト配列。
	 */
	public static byte[] copyByteArray( //
			final byte[] bFrom) {
		// A zero-length input yields a new zero-length array. A non-null result is always a
		// separate array from bFrom, so changes to one never affect the other.
		byte[] bTo = (byte[]) null;

		if (bFrom != null) {
			final int len = bFrom.length;
			bTo = new byte[len];
			System.arraycopy(
					bFrom,
					0,
					bTo,
					0,
					len);
		}

		return bTo;
	}

	/**
	 * Integer型配列をコピーします。<br />
	 * <p>
	 * <前提>
	 * System.arraycopyにて低コストでint配列のコピーを行うための機能です。
	 * </p>
	 * <p>
	 * <機能>
	 * int配列をコピーします。
	 * </p>
	 * <p>
	 * <注意>
	 * 引数がnullの場合、nullを、nullでない場合は同値のint[]を返します。
	 * </p>
	 * @param bFrom コピー元int配列。
	 * @return コピーされたint配列。
	 */
	public static int[] copyIntArray( //
			final int[] bFrom) {
		// Same contract as copyByteArray: null stays null, and otherwise a new int array of equal
		// length and content is returned.
		int[] bTo = (int[]) null;

		if (bFrom != null) {
			final int len = bFrom.length;
			bTo = new int[len];
			System.arraycopy(
					bFrom,
					0,
					bTo,
					0,
					len);
		}

		return bTo;
	}

	/**
	 * 指定のファイルオブジェクトを完全に削除します。
	 *
	 * <p>
	 * 引数のファイルオブジェクトが、デレクトリである場合、すべての下位オブジェクトを再帰的に削除して
	 * 削除も行います。
	 * ファイルオブジェクトがファイルである場合、単純に削除します。
	 * いずれの場合も、この時点で削除を行います。
	 * </p>
	 *
	 * <p>
	 * ファイルが削除できなかった場合でも例外は発生しません。
	 * </p>
	 * @param target 削除の対象とするファイルオブジェクト。
	 */
	public static void deleteFull( //
			final File target) {
		deleteFullCommon( //
				target,
				false);
	}

	/**
	 * 指定のファイルオブジェクトを完全に削除します。
	 *
	 * <p>
	 * 本メソッドは、VM終了時によってファイルオブジェクトの削除を行うという点以外は、deleteFullと同じです。
	 * </p>
	 *
	 * <p>
	 * ファイルが削除できなかった場合でも例外は発生しません。
	 * </p>
	 * @param target 削除の対象とするファイルオブジェクト。
	 * @see PAdESUtil#deleteFull(File)
	 */
	public static void deleteOnExitFull( //
			final File target) {
		deleteFullCommon( //
				target,
				true);
	}

	/**
	 * deleteFullを実行します。
	 * @param target 削除の対象とするファイルオブジェクト。
	 * @param fOnExit true：VM終了時に削除する、false：すぐに削除する。
	 */
	private static void deleteFullCommon( //
			final File target,
			final boolean fOnExit) {
		// Recursion is depth-first, with children processed before their parent. An immediate
		// delete only succeeds on an empty directory.
		if (target == null) {
			return;
		}

		if (target.isDirectory()) {
			// listFiles returns null for an unreadable directory. Its contents are then left alone
			// and only the directory itself is attempted.
			final File[] files = target.listFiles();
			// 一覧が取得できない場合は下位オブジェクトの削除を行わない
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					deleteFullCommon( //
							files[i],
							fOnExit);
				}
			}
		}

		if (fOnExit) {
			target.deleteOnExit();
		} else {
			// The boolean from delete is ignored, so a failed delete goes unreported, as the
			// deleteFull contract states.
			target.delete();
		}
	}

	/**
	 * 指定の文字列と同値の文字列が配列内にあるかを判断します。
	 * @param str 判定の対象とする文字列。
	 * @param strs 比較先とする文字列配列。
	 * @param fEgnoreCase 大文字／小文字の判別を無視して比較を行うか否か。true：無視する、false：無視しない。
	 * @return 同値の文字列がある場合はtrue、それ以外の場合はfalse。
	 */
	public static boolean equals( //
			final String str, //
			final String[] strs, //
			final boolean fEgnoreCase) {
		// A null or empty array gives false even when str is null.
		if (strs == null
				|| strs.length == 0) {
			return false;
		}

		for (int i = 0; i < strs.length; i++) {
			// A null str matches only a null element. A non-null str never matches a null element,
			// because equals and equalsIgnoreCase return false for null. For example, ("pdf",
			// {"PDF"}, true) gives true, but gives false when fEgnoreCase is false.
			if (str == null) {
				if (strs[i] == null) {
					return true;
				}
			} else {
				if (fEgnoreCase) {
					if (str.equalsIgnoreCase(strs[i])) {
						return true;
					}
				} else {
					if (str.equals(strs[i])) {
						return true;
					}
				}
			}
		}

		return false;
	}

	/**
	 * 指定の日時を、UTC時刻でyyyyMMddHHmmss<Code>Z</code>という書式で取得します。
	 * @param oDate 対象とする日時。
	 * @return 書式化された日時文字列。
	 */
	public static String getYYYYMMddHHmmssZ( //
			final Date oDate) {
		// A new formatter is built per call because SimpleDateFormat is not thread-safe. The
		// quoted 'Z' is emitted literally after forcing UTC, so the Date at epoch millisecond 0
		// formats as "19700101000000Z".
		SimpleDateFormat format //
				= new SimpleDateFormat(PAdESUtil.DATE_FORMAT);
		format.setTimeZone(TimeZone.getTimeZone(PAdESUtil.TIMEZONE_UTC));
		return format.format(oDate);
	}

	/**
	 * 現在時刻を、UTC時刻でyyyyMMddHHmmss<Code>Z</code>という書式で取得します。
	 * @return 現在時刻。
	 */
	public static String getYYYYMMddHHmmssZ() {
		final Date date //
				= new Date(System.currentTimeMillis());
		return PAdESUtil.getYYYYMMddHHmmssZ(date);
	}

	/**
	 * PAdESとしての状態（引数nPAdESForm）が、
	 * ESに相当する場合に<Code>true</code>を返します。
	 * @param nPAdESForm PAdESとしての状態。
	 * @return PAdESとしての状態（引数nPAdESForm）が、
	 * ESに相当する場合はtrue、それ以外の場合false。
	 */
	public static boolean isES( //
			final int nPAdESForm) {
		// FORM_BES and FORM_EPES count as ES; every other value, including negatives, does not.
		switch (nPAdESForm) {
		case PAdESSignature.FORM_BES :
		case PAdESSignature.FORM_EPES :
			return true;
		default :
			return false;
		}
	}

	/**
	 * PAdESとしての状態（引数nPAdESForm）が、
	 * ES以外に相当する場合に<Code>true</code>を返します。
	 * @param nPAdESForm PAdESとしての状態。
	 * @return PAdESとしての状態（引数nPAdESForm）が、
	 * ES以外に相当する場合はtrue、それ以外の場合false。
	 */
	public static boolean isAndOverEST( //
			final int nPAdESForm) {
		// Exact complement of isES: any code other than FORM_BES or FORM_EPES returns true, including unsupported
		// values such as 5 or -1.
		return !PAdESUtil.isES(nPAdESForm);
	}

	/**
	 * PAdESとしての状態（引数nPAdESForm）が、LTVもしくはAに相当する場合
	 * に<Code>true</code>を返します。
	 * @param nPAdESForm PAdESとしての状態。
	 * @return PAdESとしての状態（引数nPAdESForm）が、
	 * LTVもしくはAに相当する場合に<Code>true</code>、それ以外の場合false。
	 */
	public static boolean isLTVOrA( //
			final int nPAdESForm) {
		// Only FORM_LTV and FORM_A return true.
		switch (nPAdESForm) {
		case PAdESXAdESVerifyResult.FORM_LTV :
		case PAdESXAdESVerifyResult.FORM_A :
			return true;
		default :
			return false;
		}
	}

	/**
	 * 指定のPAdES形態がサポートされているかを判断します。
	 *
	 * @param nForm PAdES形態。
	 *
	 * @return サポートされている形態の場合に<Code>true</code>、
	 * 			それ以外の場合は<Code>false</code>。
	 */
	public static boolean isSupportedPAdESForm( //
			final int nForm) {
		// FORM_BES through FORM_LTV are supported; every other value returns false.
		switch (nForm) {
		case PAdESSignature.FORM_BES :
		case PAdESSignature.FORM_EPES :
		case PAdESSignature.FORM_T :
		case PAdESSignature.FORM_LTV :
			return true;
		default :
			return false;
		}
	}

	/**
	 * nParamが0以下の時trueを返す
	 * @param nParam 比較対象
	 * @return 0以下の場合true、それ以外の場合false
	 */
	public static boolean isZeroOrMinus( //
			final long nParam) {
		// Zero counts as true here, unlike isMinus, where only negative values do.
		if (nParam <= 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * nParamが0未満の時trueを返す
	 * @param nParam 比較対象
	 * @return 0未満の場合true、それ以外の場合false
	 */
	public static boolean isMinus( //
			final long nParam) {
		if (nParam < 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * oParamがnullの場合、<code>true</code>を返します。<br />
	 * それ以外の場合、<code>false</code>を返します。
	 * @param oParam 判断対象。
	 * @return 上記条件となる場合、<code>true</code>
	 */
	public static boolean isNull( //
			final Object oParam) {
		if (oParam == null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * sParamがnullもしくは空の場合、<code>true</code>を返します。<br />
	 * それ以外の場合、<code>false</code>を返します。
	 * @param sParam 判断対象。
	 * @return 上記条件となる場合、<code>true</code>
	 */
	public static boolean isNull( //
			final String sParam) {
		// The cast selects the Object overload instead of recursing into this String overload.
		// Short-circuiting keeps length() from being called on null.
		if (isNull((Object) sParam)
				|| sParam.length() == 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * bParamがnullもしくは空の場合、<code>true</code>を返します。<br />
	 * それ以外の場合、<code>false</code>を返します。
	 * @param bParam 判断対象。
	 * @return 上記条件となる場合、<code>true</code>
	 */
	public static boolean isNull( //
			final byte[] bParam) {
		if (bParam == null
				|| bParam.length == 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 指定の値（引数nParam）が、閾値（閾値その1：nX、閾値その2：nY）の範囲外であるか否かを判断します。
	 * @param nParam 　判定対象の値。
	 * @param nX 閾値その1。
	 * @param nY 閾値その2。
	 * @return 範囲外の場合true、それ以外の場合false。
	 */
	public static boolean isUnderXOverY( //
			final long nParam, //
			final long nX, //
			final long nY) {
		// Both bounds are inclusive. With nX=1 and nY=10, the values 1 and 10 return false while 0
		// and 11 return true. If nX is greater than nY, every value is out of range.
		if (nParam >= nX
				&& nParam <= nY) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 指定の配列のサイズを返します。
	 * @param oArray 配列。
	 * @return oArrayに格納された要素数。
	 */
	public static int size( //
			final Object[] oArray) {
		// A null array counts as zero elements, so callers can loop up to the result without a
		// null check.
		if (oArray == null) {
			return 0;
		} else {
			return oArray.length;
		}
	}

	/**
	 * 本クラス内で利用するため、インスタンス化を禁止します。
	 */
	private PAdESUtil() {
		// NOP
	}
}
