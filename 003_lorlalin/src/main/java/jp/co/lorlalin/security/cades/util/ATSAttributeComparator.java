/*
 * Orders archive timestamp attributes by the earliest generation time among the timestamp tokens
 * each attribute holds. compare asks getOldestATSGenTime for each attribute's earliest time; that
 * method decodes every attribute value as a TimeStampToken and keeps the earliest genTime.
 * Decoding and data errors are logged and rethrown as IllegalArgumentException, because an
 * unchecked exception is the only way a Comparator can report a failure.
 */
package jp.co.lorlalin.security.cades.util;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Comparator;
import java.util.logging.Level;

import jp.co.melco.tslib.TSException;
import jp.co.melco.tslib.TimeStampToken;
import jp.co.lorlalin.security.cades.CAdESException;
import jp.co.lorlalin.security.cades.log.CAdESLogManager;
import jp.co.lorlalin.security.cades.validate.CAdESAttribute;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DEREncoder;

/**
 * ATS属性のソート用Comparator。
 * <table>
 * <tr>
 * <th>アルゴリズム準拠</th>
 * <td>
 * <b>ETSI TS 101 733 V1.7.3 5.5.7</b>
 * <b>ETSI TS 101 733 V1.8.1 5.5.7</b>
 * <b>RFC 3126 5.5.7</b>
 * </td>
 * </tr>
 * </table>
 * <p>
 * <b>アルゴリズムとして，ETSI TS 101 733 V1.7.3では，ATS属性の順序は重要でないが，
 * ETSI TS 101 733 V1.8.1およびRFC3126では，最も古いアーカイブタイムスタンプの値を有する
 * ATS属性が他のATS属性よりも前に出現しなければならない。と明記されています。<br>
 * また，上記に満たない下位のバージョンにも同様のことが明記されていた場合も，
 * 本Comparatorを用いることによってそのアルゴリズムを満たすことができます。</b>
 * </p>
 * <p>
 * 本Comparatorを適用されるATS属性は，以下の構造を満たさなければならない。
 * <blockquote>OID：
 * <ul>
 * <li>{@value jp.co.lorlalin.security.toolkit.asnpkg.oid.OID#BIGVALUE_OID_RFC3126_ATS}/</li>
 * <li>{@value jp.co.lorlalin.security.toolkit.asnpkg.oid.OID#BIGVALUE_OID_ETSI_ATS}</li>
 * </ul>
 * 構造：<br>
 * <code>SEQUENCE { <br>
 * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;TimeStampToken1 SEQUENCE { <br>
 * 	&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;	 OID, ...<br> 
 *     &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp; ...},<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;TimestampToken2 SEQUENCE {<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp; OID, ...<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;...},<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;...<br>
 * }</code>
 * </blockquote>
 * </p>
 */
public final class ATSAttributeComparator
		implements Comparator<CAdESAttribute>, Serializable {

	// ログメッセージ
	private static final String ERR_MSG_01 =
			"ATS属性のソートにおいて例外が発生しました。";
	private static final String ERR_MSG_02 =
			"TimeStampTokenが存在しないATS属性を検出しました。";

	/**
	 * シリアルバージョンUID。
	 */
	private static final long serialVersionUID = 20080626121300L;

	// ////////////////////////////////////////////////////////////////////
	// public
	// ////////////////////////////////////////////////////////////////////
	/**
	 * 本ATSAttributeComparatorは，複数のATS属性に対しての順序を保証するためのものです。
	 * 
	 * @param oAttr0
	 *            比較するATS属性。
	 * @param oAttr1
	 *            比較するATS属性。
	 * @return 比較結果。 oAttr0とoAttr1のもつ最も古いアーカイブタイムスタンプを比べ，oAttr0の方が新しい場合は1。
	 *         oAttr0の方が古い場合は-1。oAttr0とoAttr1のアーカイブタイムスタンプの日時が等しい場合は0。
	 * @exception ClassCastException
	 *                引数が{@link CAdESAttribute}でない場合。
	 * @exception IllegalArgumentException
	 *                <ul>
	 *                <li>{@link CAdESAttribute}データ不正により，TimeStampToken取り出しに失敗した場合</li>
	 *                <li>TimeStampTokenがない場合</li>
	 *                </ul>
	 */
	public int compare(CAdESAttribute oAttr0, CAdESAttribute oAttr1)
			throws ClassCastException, IllegalArgumentException {

		// Both checked failure types are collected here so that they share one logging and
		// wrapping path after the try block.
		Exception oCatchedEx = null;
		int nResult = 0;

		try {
			Calendar oOldest0 = getOldestATSGenTime(oAttr0);
			Calendar oOldest1 = getOldestATSGenTime(oAttr1);

			// oAttr0とoAttr1の最も古いアーカイブタイムスタンプを比べ，
			// 古い方のATS属性がより小さい値を返す。

			if (oOldest0.before(oOldest1)) {
				// Example: earliest times of 09:00 for oAttr0 and 10:00 for oAttr1 give -1, and
				// swapping them gives 1. Equal times match neither branch and leave the result at
				// 0.
				nResult = -1;
			} else if (oOldest1.before(oOldest0)) {
				nResult = 1;
			}

		} catch (CAdESException e) {
			oCatchedEx = e;
		} catch (TSException e) {
			oCatchedEx = e;
		}

		// An attribute with no values throws IllegalArgumentException directly from
		// getOldestATSGenTime, which bypasses these catches and this logging.
		if (oCatchedEx != null) {
			CAdESLogManager.getLogger().log(
					Level.WARNING, ERR_MSG_01, oCatchedEx);
			IllegalArgumentException ee = new IllegalArgumentException(
					ERR_MSG_01);
			ee.initCause(oCatchedEx);
			CAdESLogManager.getLogger().log(Level.SEVERE, ERR_MSG_01, ee);
			// A sort using this comparator lets this exception escape, which aborts the whole
			// sort.
			throw ee;
		}

		return nResult;
	}

	// ////////////////////////////////////////////////////////////////////
	// private
	// ////////////////////////////////////////////////////////////////////

	/**
	 * ATS属性が保持するtimeStamp属性の中で，最も古いgenTimeを持つcalendarを取得します。
	 * 
	 * @param oAttr
	 *            ATS属性
	 * @return 最も古いgenTimeを持つcalendar
	 * @throws TSException
	 *             TimeStampToken取り出しに失敗した場合
	 * @throws CAdESException
	 *             ATS属性からデータ取り出しに失敗した場合
	 * @throws IllegalArgumentException
	 *             TimeStampTokenがない場合
	 */
	private Calendar getOldestATSGenTime(CAdESAttribute oAttr)
			throws TSException, CAdESException {

		int nSize = oAttr.countAttrValue();

		// TimeStampTokenが存在しないATS属性を検出
		if (nSize == 0) {
			// An empty attribute is rejected because it has no time to compare; returning null
			// instead would make compare fail when it calls before.
			IllegalArgumentException ee =
					new IllegalArgumentException(ERR_MSG_02);
			CAdESLogManager.getLogger().log(
					Level.SEVERE, ERR_MSG_02, ee);
			throw ee;
		}

		// One TimeStampToken instance is reused and decoded afresh for each value.
		TimeStampToken oTS = new TimeStampToken();
		Calendar oOldest = null;
		Calendar oTemp = null;

		// 最も古いgenTimeのcalendarインスタンスを検索
		for (int i = 0; i < nSize; i++) {
			// Each value is fetched with a new ASN1DEREncoder and decoded into the token. A decode
			// failure throws TSException and ends the search.
			oTS.decode(oAttr.getAttrValue(i, new ASN1DEREncoder()));
			oTemp = oTS.getTSTInfo().getGenTimeCalendar();
			if (oOldest == null) {
				oOldest = oTemp;
			} else {
				// Using strict before keeps the first of several equal times. Example: genTimes of
				// 12:00, 08:00 and 10:00 leave 08:00.
				if (oTemp.before(oOldest)) {
					oOldest = oTemp;
				}
			}
		}

		return oOldest;
	}

}
