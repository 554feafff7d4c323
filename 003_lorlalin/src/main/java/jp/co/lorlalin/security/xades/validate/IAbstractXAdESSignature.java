package jp.co.lorlalin.security.xades.validate;

import jp.co.lorlalin.security.xades.XAdESCallingSequenceException;
import jp.co.lorlalin.security.xades.XAdESParameterException;
import jp.co.lorlalin.security.xades.XAdESValidateException;
import jp.co.lorlalin.xml.security.sig.XMLReference;
import jp.co.lorlalin.xml.security.sig.XMLSignature;
import jp.co.lorlalin.xml.security.sig.XMLSignatureValue;
import jp.co.lorlalin.xml.security.sig.XMLSignedInfo;
import jp.co.lorlalin.xml.security.sig.algorithm.XMLContents;
import jp.co.lorlalin.xml.security.sig.keyinfo.XMLKeyInfo;
import jp.co.lorlalin.xml.security.xades.container.XMLCertificateValues;
import jp.co.lorlalin.xml.security.xades.container.XMLCompleteCertificateRefs;
import jp.co.lorlalin.xml.security.xades.container.XMLCompleteRevocationRefs;
import jp.co.lorlalin.xml.security.xades.container.XMLQualifyingProperties;
import jp.co.lorlalin.xml.security.xades.container.XMLRevocationValues;
import jp.co.lorlalin.xml.security.xades.container.XMLSignaturePolicyIdentifier;
import jp.co.lorlalin.xml.security.xades.container.XMLSignedProperties;
import jp.co.lorlalin.xml.security.xades.container.XMLSignedSignatureProperties;
import jp.co.lorlalin.xml.security.xades.container.XMLSigningCertificate;
import jp.co.lorlalin.xml.security.xades.container.XMLSigningTime;
import jp.co.lorlalin.xml.security.xades.container.XMLUnsignedSignatureProperties;

/**
 * XAdES署名のインターフェースです。
 */
public interface IAbstractXAdESSignature
{

    /** XAdESデータ形式 定数定義：検証対象外 */
    static public final int FORM_NONE = 0;

    /** XAdESデータ形式 定数定義：ES-BES形式 */
    static public final int FORM_ES_BES = 1;

    /** XAdESデータ形式 定数定義：ES-EPES形式 */
    static public final int FORM_ES_EPES = 2;

    /** XAdESデータ形式 定数定義：ES-T形式 */
    static public final int FORM_ES_T = 3;

    /** XAdESデータ形式 定数定義：ES-C形式 */
    static public final int FORM_ES_C = 4;

    /** XAdESデータ形式 定数定義：ES-X形式1型 */
    static public final int FORM_ES_X_TYPE1 = 5;

    /** XAdESデータ形式 定数定義：ES-X形式1型_LONG */
    static public final int FORM_ES_X_TYPE1_LONG = 6;

    /** XAdESデータ形式 定数定義：ES-X形式2型 */
    static public final int FORM_ES_X_TYPE2 = 7;

    /** XAdESデータ形式 定数定義：ES-X形式2型_LONG */
    static public final int FORM_ES_X_TYPE2_LONG = 8;

    /** XAdESデータ形式 定数定義：ES-X形式_LONG */
    static public final int FORM_ES_X_LONG = 9;

    /** XAdESデータ形式 定数定義：ES-A形式 */
    static public final int FORM_ES_A = 10;

    /**
     * 署名実体への参照を返します。
     * @return 自データになにも持っていない場合nullを返します。
     */
    XMLSignature getXMLSignature();

    /**
     * XMLSignatureを返します。
     * @return XMLSignature
     * @throws XAdESParameterException パラメータが不正な場合
     * @throws XAdESCallingSequenceException 呼び出し順序が不正な場合
     */
    XMLSignature getSignature() throws XAdESParameterException, XAdESCallingSequenceException;

    /**
     * インスタンスが保持している <code>Signature</code>のIdを返します。
     * @return オブジェクトが何も持っていない場合nullを返します。
     */
    String getId();

    /**
     * 署名実体の<code>SignedInfo</code>の参照を返します。
     * @return 自データになにも持っていない場合nullを返します。
     * @throws XAdESParameterException パラメータが不正な場合
     */
    XMLSignedInfo getSignedInfo() throws XAdESParameterException;

    /**
     * <code>Signature</code>要素に含まれる要素（<code>SignedInfo</code>，<code>KeyInfo</code>，<code>Object</code>）の総数を返します。
     * @return Signature要素に含まれる（SignedInfo、KeyInfo、Object）の総数を返します。
     * @throws XAdESParameterException パラメータが不正な場合
     */
    int countContent() throws XAdESParameterException;

    /**
     * 指定された位置にある署名実体の要素を取得します。
     * @param index 位置
     * @return 指定された位置の要素を返します。
     * @throws XAdESParameterException パラメータが不正な場合
     */
    XMLContents getContent( int index ) throws XAdESParameterException;

    /**
     * 署名実体が持つReferenceの数を返します。
     * @return Reference要素の総数を返します。
     * @throws XAdESParameterException パラメータが不正な場合
     */
    int countReference() throws XAdESParameterException;

    /**
     * 署名実体が持つ<code>KeyInfo</code>の参照を返します。
     * @return 自データになにも持っていない場合nullを返します。
     */
    XMLKeyInfo getKeyInfo();

    /**
     * 署名実体が持つ<code>SignatureValue</code>の参照を返します。
     * @return SignatureValue
     * @throws XAdESParameterException パラメータが不正な場合
     */
    XMLSignatureValue getSignatureValue() throws XAdESParameterException;

    /**
     * 指定されたインデックスが対応するReference要素を返します。
     * @param nIndex 指定インデックス
     * @return XMLSignedInfoが持つReferenceリストの指定された順序のReference要素
     * @throws XAdESParameterException 存在しない場合
     */
    XMLReference getReference(int nIndex) throws XAdESParameterException;

    /**
     * 署名実体が持つ<code>QualifyingProperties</code>の参照を返します。
     * @return 自データになにも持っていない場合nullを返します。
     */
    XMLQualifyingProperties getQualifyingProperties();

    /**
     * 署名実体が持つ<code>SignedProperties</code>の参照を返します。
     * @return 自データになにも持っていない場合nullを返します。
     */
    XMLSignedProperties getSignedProperties();

    /**
     * SignatureTimeStampのリストを返します。
     * @return SignatureTimeStampのリスト
     */
    XAdESTimeStampList getSignatureTimeStampList();

    /**
     * 署名実体が持つ<code>CompleteCertificateRefs</code>の参照を返します。
     * @return 自データになにも持っていない場合nullを返します。
     * @throws XAdESParameterException パラメータが不正な場合
     */
    XMLCompleteCertificateRefs getCompleteCertificateRefs() throws XAdESParameterException;

    /**
     * 署名実体が持つ<code>XMLCompleteRevocationRefs</code>の参照を返します。
     * @return 自データになにも持っていない場合ならnullを返します。
     * @throws XAdESParameterException getCompleteRevocationRefsからの例外を再送します。
     */
    XMLCompleteRevocationRefs getCompleteRevocationRefs() throws XAdESParameterException;

    /**
     * 指定された位置のcounterSignatureを取得します。
     * @param index 位置
     * @return XAdESCounterSignature
     * @throws XAdESParameterException 位置が不正な場合
     */
    XAdESCounterSignature getCounterSignature(int index) throws XAdESParameterException;

    /**
     * 署名実体が持つ<code>CertificateValues</code>の参照を返します。
     * @return 自データになにも持っていない場合ならnullを返します。
     * @throws XAdESParameterException パラメータが不正な場合
     */
    XMLCertificateValues getCertificateValues() throws XAdESParameterException;

    /**
     * 署名実体が持つ<code>XMLRevocationValues</code>の参照を返します。
     * @return 自データになにも持っていない場合nullを返します。
     * @throws XAdESParameterException パラメータが不正な場合
     */
    XMLRevocationValues getRevocationValues() throws XAdESParameterException;

    /**
     * インスタンスが持つ <code>XAdESCounterSignatureList</code>の参照を返します。
     * @return 自データになにも持っていない場合nullを返します。
     */
    XAdESCounterSignatureList getCounterSignatureList();

    /**
     * 署名実体が持つSignedSignaturePropertiesの参照を返します。
     * @return 存在しない場合はnullを返します。
     * @throws XAdESParameterException getSignedSignaturePropertiesからの例外を再送します。
     */
    XMLSignedSignatureProperties getSignedSignatureProperties() throws XAdESParameterException;

    /**
     * 署名実体が持つUnsignedSignaturePropertiesの参照を返します。
     * @return 存在しない場合はnullを返します。
     * @throws XAdESParameterException getUnsignedSignaturePropertiesからの例外を再送します。
     */
    XMLUnsignedSignatureProperties getUnsignedSignatureProperties() throws XAdESParameterException;

    /**
     * 署名実体が持つSigningTimeの参照を返します。
     * @return 存在しない場合はnullを返します。
     * @throws XAdESParameterException パラメータが不正な場合
     */
    XMLSigningTime getSigningTime() throws XAdESParameterException;

    /**
     * 署名実体が持つSigningCertificateの参照を返します。
     * @return 存在しない場合はnullを返します。
     * @throws XAdESParameterException パラメータが不正な場合
     */
    XMLSigningCertificate getSigningCertificate() throws XAdESParameterException;

    /**
     * 署名実体が持つSignaturePolicyIdentifierの参照を返します。
     * @return 存在しない場合はnullを返します。
     * @throws XAdESParameterException パラメータが不正な場合
     */
    XMLSignaturePolicyIdentifier getSignaturePolicyIdentifier() throws XAdESParameterException;

    /**
     * 署名実体にIdを持たせます。
     * @param sId Id
     * @throws XAdESParameterException Idが不正な場合。
     */
    void setId( String sId ) throws XAdESParameterException;

    /**
     * SignatureTimeStampのリストを持たせます。
     * @param oArchiveTimeStampList XAdESTimeStampList
     * @throws XAdESParameterException パラメータが不正な場合
     * @throws XAdESCallingSequenceException 呼び出し順序が不正な場合
     */
    void setSignatureTimeStampList( XAdESTimeStampList oArchiveTimeStampList ) throws XAdESParameterException, XAdESCallingSequenceException;

    /**
     * CompleteCertificateRefsを持たせます。
     * @param oCompleteCertificateRefs 対象のCompleteCertificateRefs
     * @exception XAdESParameterException setCompleteCertificateRefsからの例外を再送します。
     * @exception XAdESCallingSequenceException setCompleteCertificateRefsからの例外を再送します。
     */
    void setCompleteCertificateRefs( XMLCompleteCertificateRefs oCompleteCertificateRefs ) throws XAdESParameterException, XAdESCallingSequenceException;

    /**
     * 任意のCompleteRevocationRefsを持たせます。
     * @param oXMLCompleteRevocationRefs 対象のCompleteRevocationRefs
     * @exception XAdESParameterException setCompleteRevocationRefsからの例外を再送します。
     * @exception XAdESCallingSequenceException 呼び出し順序が不正な場合
     */
    void setCompleteRevocationRefs( XMLCompleteRevocationRefs oXMLCompleteRevocationRefs ) throws XAdESParameterException, XAdESCallingSequenceException;

    /**
     * 任意のCertificateValuesを登録します。
     * @param oCertificateValues 対象のCertificateValues
     * @return 登録結果を示す文字列
     * @exception XAdESParameterException setCertificateValuesからの例外を再送します。
     * @exception XAdESCallingSequenceException setCertificateValuesからの例外を再送します。
     */
    String setCertificateValues( XMLCertificateValues oCertificateValues ) throws XAdESParameterException, XAdESCallingSequenceException;

    /**
     * 任意のRevocationValuesを登録します。
     * @param oRevocationValues 対象のRevocationValues
     * @return 登録結果を示す文字列
     * @exception XAdESParameterException setRevocationValuesからの例外を再送します。
     * @exception XAdESCallingSequenceException setRevocationValuesからの例外を再送します。
     */
    String setRevocationValues( XMLRevocationValues oRevocationValues ) throws XAdESParameterException, XAdESCallingSequenceException;

    /**
     * counterSignatureの新しいリストをセットします。
     * @param oXAdESCounterSignatureList セットするリスト
     * @throws XAdESCallingSequenceException 呼び出し順序が不正な場合
     * @throws XAdESParameterException パラメータが不正な場合
     */
    void setCounterSignatureList( XAdESCounterSignatureList oXAdESCounterSignatureList ) throws XAdESParameterException, XAdESCallingSequenceException;

    /**
     * 指定されたXMLSignatureを解析し、オブジェクトにセットします。
     * @param oSignature XMLSignature
     * @throws XAdESParameterException oSignatureがnullや不正な場合
     * @throws XAdESValidateException 妥当性エラーが見つかった場合
     */
    void setSignature( XMLSignature oSignature ) throws XAdESParameterException, XAdESValidateException;

    /**
     * 指定されたXMLSignatureを解析し、オブジェクトにセットします。
     * @param oSignature XMLSignature
     * @param sBaseURL 当該署名が格納されていたドキュメントのベースURL
     * @throws XAdESParameterException oSignatureがnullや不正な場合
     * @throws XAdESValidateException 妥当性エラーが見つかった場合
     */
    void setSignature( XMLSignature oSignature, String sBaseURL ) throws XAdESParameterException, XAdESValidateException;

    /**
     * CompleteCertificateRefsを削除します。
     * @throws XAdESParameterException パラメータが不正な場合
     */
    void removeCompleteCertificateRefs() throws XAdESParameterException;

    /**
     * 任意のCompleteRevocationRefsを削除します。
     * @throws XAdESParameterException パラメータが不正な場合
     */
    void removeCompleteRevocationRefs() throws XAdESParameterException;

    /**
     * baseURLを返します。
     * @return baseURL
     */
    String getBaseURL();

    /**
     * FORM_XXXXXで示される値のうち、自形式に適合する値を返します。
     * @return int 形式を示す定数
     * @throws XAdESParameterException 自身にモノがない場合
     * @throws XAdESValidateException 形式を満たしていない場合
     * @throws XAdESCallingSequenceException 呼び出し順序が不正な場合
     */
    int getXAdESForm() throws XAdESParameterException, XAdESValidateException, XAdESCallingSequenceException;

    /**
     * TimeStampをSignatureに対して追加します。
     * @param oCanonTimeStamp タイムスタンプのデータ
     * @exception XAdESParameterException パラメータが不正な場合
     * @exception XAdESCallingSequenceException 呼び出し順序が不正な場合
     * @return TimeStamp要素のId要素値を返します。
     */
    String addSignatureTimeStamp( byte[] oCanonTimeStamp ) throws XAdESParameterException, XAdESCallingSequenceException;

    /**
     * 署名実体にCounterSignatureを追加します。
     * @param oXAdESCounterSignature 登録するCounterSignature
     * @throws XAdESCallingSequenceException 呼び出し順序が不正な場合
     * @throws XAdESParameterException パラメータが不正な場合
     */
    void addCounterSignature( XAdESCounterSignature oXAdESCounterSignature ) throws XAdESParameterException, XAdESCallingSequenceException;

    /**
     * このCounterSignature（XAdESCounterSignature）、もしくはSignature（XAdESSignature）が
     * 保持しているCounterSignatureListが保持しているCounterSignatureの総数を返します。
     * @return 登録されたCounterSignatureの総数を返します。
     */
    int countCounterSignature();
}
