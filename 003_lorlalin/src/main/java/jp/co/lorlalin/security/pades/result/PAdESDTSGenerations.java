package jp.co.lorlalin.security.pades.result;

import java.io.Serializable;

/**
* ＜PAdESのDTSの世代情報群格納用クラス＞<br>
* PAdESのDTSの世代情報と、そのDTSの検証結果の連続するエンティティを格納するクラス。
* @see PAdESDTSGeneration
* @see PAdESDTSGenerationsImpl
*/
public interface PAdESDTSGenerations extends AbstractPAdESEntities<PAdESDTSGeneration>, Serializable {
}
