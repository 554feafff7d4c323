package jp.co.lorlalin.security.dvcs.revocation;

/**
 * インターフェース名：FileNameDecider
 * <p>処理概要：ファイルを決定するインターフェースを定義。
 * ダウンロード先の実ファイル名を決定する、ダウンロード共通インターフェース(使用は省略可能)
 * <p>
 */
interface FileNameDecider<E> {

    /**
     * <p>説明 : ダウンロード先の実ファイル名を決定する</p>
     * @param resource ファイル決定に必要な情報（CRL・証明書）
     * @return ファイル名
     * @throws FileNameDeciderException ファイル名を決定出来ない場合
     */
    String decide(E resource) throws FileNameDeciderException;

}
