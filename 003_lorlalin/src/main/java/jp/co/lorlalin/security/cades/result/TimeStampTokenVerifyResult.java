package jp.co.lorlalin.security.cades.result;

import java.io.Serializable;
import java.util.Calendar;

import jp.co.melco.tslib.TSTInfo;
import jp.co.melco.tslib.VerifyResultInterface;

/**
 * タイムスタンプトークンの検証結果を表すインタフェースです。
 */
public interface TimeStampTokenVerifyResult extends VerifyResultInterface, Serializable {
    /**
     * STSのOID
     */
    String OID_STS="1.2.840.113549.1.9.16.2.14";
    /**
     * ATSのOID
     */
    String OID_ATS_RFC5126="1.2.840.113549.1.9.16.2.48";
    /**
     * ATSのOID
     */
    String OID_ATS_RFC3126="1.2.840.113549.1.9.16.2.27";
    
    /**
     * 検証失敗理由:誤ったMessageImprintが利用されている。
     */
    int REASON_UNMATCH_MESSAGEIMPRINT = 0x30000000;
    
    /**
     * 検証失敗理由:検証日時が生成時刻よりも前の段階となっている。
     */
    int REASON_VALIDATETIME_BEFORE_GENTIME = 0x20000000;
    
    /**
     * 検証失敗理由:CRL thisUpdateが生成時刻よりも前の段階となっている。
     */
    int REASON_CRLTHISUPDATE_BEFORE_GENTIME = 0x10000000;

    /**
     * ユニークキーを返します。
     * @return ユニークキー
     */
    String getUniqueKey();
    
    /**
     * 正当性を保証した生成時刻を返します。<br/>
     * 存在しない/正当性を保証できない場合は、nullを返します。<br/>
     * 
     * @return　生成時刻（保証されたもの）
     */
    Calendar getGenTime();
    
    /** 検証処理が要求された時刻を返します
     * @return 検証時刻
     */
    Calendar getValidationDate();

    /**
     * ArchiveTimeStamp世代値を返します。<br/>
     * 
     * @return ArchiveTimeStamp世代値
     */
    int getGeneration();
    
    /**
     * 対象のATSバイト列を取得します。
     * 
     * @return 検証対象のATSバイト列
     */
    byte[] getFailureTimeStampToken();  
    
    /**
     * TSTInfo(TimeStampトークンのタイムスタンプ対象部分)を返します。
     * 
     * @return TSTInfo型
     */
    TSTInfo getTSTInfo();
    
    /**
     * 本インスタンスが示すタイムスタンプオブジェクトが対応するOIDを返します。
     * 
     * @return タイムスタンプの種別を示すOID
     */
    String getTimeStampAttributeOID();
}
