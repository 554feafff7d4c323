/*
 * Typed, insertion-ordered collection of PAdESDTSGeneration entries; storage, bounds checks and
 * null checks come from AbstractPAdESEntitiesImpl.
 */
package jp.co.lorlalin.security.pades.result;

/**
 * ＜PAdESのDTSの世代情報群格納クラス＞<br>
 * PAdESのDTSの世代情報と、そのDTSの検証結果の連続するエンティティを格納するクラス。
 *
 * @see PAdESDTSGeneration
 * @see PAdESDTSGenerations
 */
public final class PAdESDTSGenerationsImpl extends AbstractPAdESEntitiesImpl<PAdESDTSGeneration> implements PAdESDTSGenerations {


	private static final long serialVersionUID = -792607813340300597L;


	void toStringSub(StringBuilder oBuf) {
	}
}
