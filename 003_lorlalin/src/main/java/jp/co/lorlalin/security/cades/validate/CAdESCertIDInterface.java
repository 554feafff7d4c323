package jp.co.lorlalin.security.cades.validate;

/**
 * CertID 構造のIFを定義するインタフェース
 *
 * <!--
 *  ESSCertID ::= SEQUENCE {
 *    certHash          Hash,
 *    issuerSerial      IssuerSerial OPTIONAL }
 *
 *  Hash ::= OCTET STRING
 *
 *  OtherCertID ::= SEQUENCE {
 *     otherCertHash           OtherHash,
 *     issuerSerial            IssuerSerial OPTIONAL }
 *
 *  OtherHash ::= CHOICE {
 *        sha1Hash OCTET STRING,
 *        otherHash OtherHashAlgAndValue }
 *
 *  OtherHashAlgAndValue ::= SEQUENCE {
 *         hashAlgorithm AlgorithmIdentifier,
 *        hashValue     OCTET STRING }
 *
 *  IssuerSerial  ::=  SEQUENCE {
 *        issuer         GeneralNames,
 *        serialNumber   CertificateSerialNumber }
 * -->
 */
public interface CAdESCertIDInterface extends CAdESObject {

	/**
	 * ハッシュアルゴリズムOID文字列を取得する。
	 * @return hashAlgorithm要素のOID文字列
	 */
	abstract public String getHashAlgorithmOIDString();

	/**
	 * ハッシュ値を取得する。
	 * @return hashValue要素
	 */
	abstract public byte[] getHashValue();

	/**
	 * IssuerSerialオブジェクトを取得する。
	 * @return IssuerSerial要素オブジェクト
	 */
	abstract public CAdESIssuerSerial getIssuerSerial();

}
