/*
 * Parses one revoked-certificate entry into typed fields and rebuilds this object's element list
 * from them. The entry is a sequence of a serial number, a revocation time and optional entry
 * extensions. Both constructors decode the input into a temporary sequence and pass it to
 * decodeInitialize. That method fills the fields in order and appends each parsed part with
 * addElement, and the getters then return those fields.
 */
package jp.co.lorlalin.security.toolkit.x509;

import jp.co.lorlalin.security.toolkit.asn1.ASN1Decoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Object;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Sequence;

/**
 * 証明書失効情報クラス
 */
public class X509RevokedCertificate extends ASN1Sequence {

    /**
     * 証明書のシリアル番号<br>
     */
    private X509CertificateSerialNumber fSerialNumber = null;
    
    /**
     * 失効日時<br>
     */
    private X509Time fRevocationDate = null;
    
    /**
     * 失効に対しての追加情報<br>
     */
    private X509Extensions fCrlEntryExtensions = null;
    
    /**
     * "Illegal number of elements"
     */
    private static final String ERRMSG_NUMBER_OF_ELEMENTS
                                    = "Illegal number of elements";

    /**
     * コンストラクタ<br>
     *
     * inObjで示されるASN1Sequenceをinasn1Decを用いてデコードし、
     * X509RevokedCertificateクラスのインスタンスを生成する.<br>
     *
     * @param inObj パースするデータ
     * @param inAsn1Dec ASN1Decoderインタフェースの実装クラス
     * @throws ASN1DecodingException if error occured while parsing
     */
    public X509RevokedCertificate(ASN1Object inObj, ASN1Decoder inAsn1Dec)
	                                    throws ASN1DecodingException {
	    // The temporary sequence holds the raw elements; this object itself gets its elements only
	    // from decodeInitialize.
	    ASN1Sequence seq = new ASN1Sequence(inObj, inAsn1Dec);
		decodeInitialize(seq, inAsn1Dec);
	}
	
    /**
     * コンストラクタ<br>
     *
     * inTLVで示されるTLVシークエンスをinAsn1Decを用いてデコードし、
     * X509RevokedCertificateクラスのインスタンスを生成する.<br>
     *
     * @param inTLV パースするデータ
     * @param inAsn1Dec ASN1Decoderインタフェースの実装クラス
     * @throws ASN1DecodingException if error occured while parsing
     */
    public X509RevokedCertificate(byte[] inTLV, ASN1Decoder inAsn1Dec)
                                        throws ASN1DecodingException {
	    ASN1Sequence seq = new ASN1Sequence(inTLV, inAsn1Dec);
		decodeInitialize(seq, inAsn1Dec);
	}
    
    /**
     * シリアル番号を返す.<br>
     * 
     * @return シリアル番号
     */
    public X509CertificateSerialNumber getSerialNumber() {
        return fSerialNumber;
    }

    /**
     * 失効日時を返す.<br>
     * 
     * @return 失効日時
     */
    public X509Time getRevocationDate() {
        return fRevocationDate;
    }
    
    /**
     * 失効の理由などを含む拡張情報を返す.<br>
     * 
     * @return 失効の理由を含む拡張情報
     */
    public X509Extensions getExtensions() {
        return fCrlEntryExtensions;
    }

    /**
     * デコード結果から各データを設定する.
     * 
     * @param inSeq デコードされたデータ
     * @throws X509DecodingException デコードに失敗した
     */
    private void decodeInitialize(ASN1Sequence inSeq, ASN1Decoder inAsn1Dec) throws ASN1DecodingException {
	    // Only two or three elements are accepted: the serial number and date are required and the
	    // extensions are optional. Any other count throws before anything is added.
	    int nSeqSize = inSeq.size();

        //テンプレート/実データのチェック
        if (nSeqSize < 2 || nSeqSize > 3) {
            throw new X509DecodingException(this, ERRMSG_NUMBER_OF_ELEMENTS);
        }

        // Position decides meaning: the first element is always read as the serial number and the
        // second as the revocation time.
        ASN1Object obj = inSeq.getNextElement();
        fSerialNumber = new X509CertificateSerialNumber(obj, inAsn1Dec);
        addElement(fSerialNumber);
        
        obj = inSeq.getNextElement();
        fRevocationDate = new X509Time(obj, inAsn1Dec);
        addElement(fRevocationDate);
        
        // CRL Entry Extensions
        // 値が空（NULLタグなど）の場合はそのまま追加する
        if (inSeq.hasMoreElements()) {
        	obj = inSeq.getNextElement();
        	// An extensions element whose value is zero bytes long is kept as the raw object and
        	// fCrlEntryExtensions stays null. As a result, getExtensions returns null both when
        	// the element is absent and when it is empty.
        	if (obj.getValue().length != 0) {
        	    fCrlEntryExtensions = new X509Extensions(obj, inAsn1Dec);
                addElement(fCrlEntryExtensions);
        	} else {
        		addElement(obj);
        	}
        }
	}

}
