/*
 * Merges two optional lists of archive timestamp attributes and returns a new list ordered by each
 * attribute's earliest timestamp, earliest first, using ATSAttributeComparator. Failures from the
 * comparator arrive as IllegalArgumentException and are rethrown here as CAdESValidateException.
 */
package jp.co.lorlalin.security.cades.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.co.lorlalin.security.cades.CAdESValidateException;
import jp.co.lorlalin.security.cades.log.CAdESLogManager;
import jp.co.lorlalin.security.cades.validate.CAdESAttribute;

/**
 * ATS属性のソートを行い，昇順のListを生成し返却します。
 */

public final class ATSSortUtil {

	private static final String ERRMSG_01 = "ArchiveTimeStamp属性のTimeStampTokenのデコードに失敗しました";

	// ////////////////////////////////////////////////////////////////////
	// public
	// ////////////////////////////////////////////////////////////////////
	/**
	 * ETSIv173系とRFC3126系のArchiveTimeStamp属性リストを，日時が古い順にソートし，より古いものを0番目に
	 * 格納しなおしたリストを返す。
	 * <p>
	 * 同一である場合には，前方優先（引数のvATSETSIv173を優先）とする。また，vATSETSIv173とvATSRFC3126の
	 * 片方はnullでもよいが，両方nullの場合にはnullを返す。
	 * </p>
	 * 
	 * @param vATSETSIv173
	 *            ETSI TS 101 733 V1.7.3 5.5.7(ArchiveTimeStamp属性)のリスト
	 * @param vATSRFC3126
	 *            RFC 3126 5.5.7(ArchiveTimeStamp属性)のリスト
	 * @return ソート済みのArrayList
	 * @exception CAdESValidateException
	 *                ArchiveTimeStamp属性のTimeStampTokenのデコードに失敗した場合
	 */
	public static ArrayList<CAdESAttribute> sortATS(
			ArrayList<CAdESAttribute> vATSETSIv173,
			ArrayList<CAdESAttribute> vATSRFC3126) throws CAdESValidateException {

		ArrayList<CAdESAttribute> vBase = null;
		if (vATSETSIv173 != null && vATSRFC3126 != null) {
			// When both lists are given, the elements of vATSRFC3126 are appended to the caller's
			// vATSETSIv173 list itself, which stays enlarged after this method returns.
			vBase = vATSETSIv173;
			vBase.addAll(vATSRFC3126);
		} else if (vATSETSIv173 != null && vATSRFC3126 == null) {
			vBase = vATSETSIv173;
		} else if (vATSETSIv173 == null && vATSRFC3126 != null) {
			vBase = vATSRFC3126;
		} else {
			// Null is returned only when both arguments are null; an empty list yields an empty
			// result.
			return null;
		}
		CAdESAttribute[] vObj = new CAdESAttribute[vBase.size()];
		vObj = vBase.toArray(vObj);
		
		// 各ATS属性の最も古いアーカイブタイムスタンプの日時で昇順にソート
		try {
			// Arrays.sort on objects is stable, so attributes with equal earliest times keep their
			// merged order, which puts vATSETSIv173 entries ahead of vATSRFC3126 entries.
			Arrays.sort(vObj, new ATSAttributeComparator());
		} catch (IllegalArgumentException e) {
			Logger log = CAdESLogManager.getLogger();
			log.log(Level.WARNING, ERRMSG_01, e);
			CAdESValidateException ee = new CAdESValidateException(
					ERRMSG_01);
			ee.initCause(e);
			log.log(Level.SEVERE, ERRMSG_01, ee);
			throw ee;
		}
		int nSize = vObj.length;
		// The sorted array is copied into a new list, so the result does not share storage with
		// either argument.
		ArrayList<CAdESAttribute> vResult = new ArrayList<CAdESAttribute>(nSize);
		for (int i = 0; i < nSize; i++) {
			vResult.add(vObj[i]);
		}

		return vResult;
	}

	// ////////////////////////////////////////////////////////////////////
	// private
	// ////////////////////////////////////////////////////////////////////

	/**
	 * 本クラスはコンストラクタを隠蔽します。
	 * 
	 */
	private ATSSortUtil() {
	}
}
