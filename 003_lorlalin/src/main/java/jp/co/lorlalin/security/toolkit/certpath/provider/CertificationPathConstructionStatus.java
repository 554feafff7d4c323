package jp.co.lorlalin.security.toolkit.certpath.provider;

// 証明パス構築状態を示すオブジェクトの定義。
// 現状、特に規定せず、このIFを実装しているオブジェクトならば何でも利用する
// という定義ぐらいにしかしない。
public interface CertificationPathConstructionStatus {
}
