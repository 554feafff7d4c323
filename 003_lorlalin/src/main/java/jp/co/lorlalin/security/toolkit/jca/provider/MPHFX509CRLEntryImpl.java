/*
 * Represents one revokedCertificates entry of an X.509 CRL in compact form. The serial is kept
 * only as its two's-complement bytes and the revocation date only as epoch milliseconds, and the
 * superclass's DER cache, BigInteger serial and Date fields are cleared. The two decode hooks fill
 * these fields; the getters rebuild a BigInteger and a Date from them on every call, and
 * getEncoded and the string methods reassemble DER or text from the same fields. MPHFX509CRLImpl
 * later overwrites the stored bytes with the serial minus the CRL's smallest serial, so every
 * reader of them sees that reduced value.
 */
package jp.co.lorlalin.security.toolkit.jca.provider;

import java.math.BigInteger;
import java.security.cert.CRLException;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import jp.co.lorlalin.security.toolkit.asn1.ASN1DEREncoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Decoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1GeneralizedTime;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Integer;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Object;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Sequence;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Time;
import jp.co.lorlalin.security.toolkit.asn1.ASN1UTCTime;
import jp.co.lorlalin.security.toolkit.x509.X509CertificateSerialNumber;
import jp.co.lorlalin.security.toolkit.x509.X509Time;
import jp.co.lorlalin.security.toolkit.x509.X509Util;

/**
 * @brief X.509 Certificate Revocation List (X509CRL) の CRLEntry (TBSCertList/revokedCertificates)の機能クラスです。
 * <p>シリアル番号をバイト配列、失効日時をlong値として保持します。</p>
 */
public final class MPHFX509CRLEntryImpl extends X509CRLEntryImpl {
	
	//この年以前はUTCTime、以降はGeneralizedTimeでエンコード
	private final static int YEAR_2049	= 2049;
	//Serial Number 4bytes = そのブロック単位で空文字(" ")で区切ってDump表現
	private static final int SN_BLOCK_SIZE = 4;
	
	/**
	 * Holds the serial bytes from X509CertificateSerialNumber.getBytes, or the reduced serial set
	 * by MPHFX509CRLImpl. getSerialNumber reads them as a signed big-endian integer.
	 */
	private byte[]	m_barUserCertificateBytes;
	/**
	 * Revocation instant in milliseconds since the epoch, taken from the decoded X509Time.
	 */
	private long	m_lRevocationDateLong;

	/**
	 * CRLEntryの標準コンストラクタ
	 * 
	 * @param inCRLEntry CRLEntryのASN1オブジェクト
	 * @param inDecoder ASN1デコーダー
	 * @throws CRLException TBSCertListのCRLEntryのデコード時に例外をキャッチした場合
	 */
	protected MPHFX509CRLEntryImpl( ASN1Object inCRLEntry, ASN1Decoder inDecoder ) throws CRLException{
		super( inCRLEntry, inDecoder );
		//DERインスタンスキャッシュは使わないので
		setFRevokedCertificateDERCache( null );
	}

	/**
	 * CRLEntryの失効日時を取得します。
	 * @return CRLEntryの失効日時
	 */
	@Override
	public Date getRevocationDate(){
		// A new Date is built on each call, so changing the returned object cannot alter the
		// stored time.
		return new Date( m_lRevocationDateLong );
	}

	/**
	 * CRLEntryのシリアル番号( = userCertificate)にあたる、BigIntegerオブジェクトを取得します。
	 * @return シリアル番号(userCertificate)の整数オブジェクト
	 */
	@Override
	public BigInteger getSerialNumber(){
		return new BigInteger( m_barUserCertificateBytes );
	}

	/**
	 * CRLEntryをDERエンコーディングしたバイト配列を返します。
	 * @return DERエンコードされたCRLEntry
	 * @throws CRLException エンコードに失敗した場合
	 */
	@Override
	public byte[] getEncoded() throws CRLException {
		
		try{
			ASN1Sequence	asn1SeqNew	= new ASN1Sequence();
			
			//serialNumber
			asn1SeqNew.addElement( new ASN1Integer( getMBARUserCertificateBytes() ) );
			
			// revocationDate
			ASN1Time		o1Time	= null;
			// The year is read in UTC, so the choice between UTCTime and GeneralizedTime follows
			// the UTC date, not the local time zone.
			Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			cal.setTimeInMillis( getMLRevocationDateLong() );
		
			// Years up to 2049 use UTCTime and later years use GeneralizedTime, the split RFC 5280
			// requires. For example, a date in 2049 becomes UTCTime and one in 2050 becomes
			// GeneralizedTime.
			if( cal.get(Calendar.YEAR) <= YEAR_2049 ) {
				o1Time	= new ASN1UTCTime( cal.getTime() );
			} else {
				o1Time	= new ASN1GeneralizedTime( cal.getTime() );
			}
			asn1SeqNew.addElement( o1Time );
			
			//crlEntryExtensions
			if( getFCrlEntryExtensions() != null ){
				// Extensions are optional in an entry and are appended only when present.
				asn1SeqNew.addElement( getFCrlEntryExtensions() );
			}
			
			return asn1SeqNew.encode( new ASN1DEREncoder() );
		
		} catch( Exception e ){
			// Any failure while building or encoding surfaces as one CRLException with the cause
			// attached.
			throw new CRLException( "CRLEntry DER encoding error", e );
		}
	}

	/**
	 * CRLEntry(userCertificate)のデコードです。
	 * シリアル番号をバイト配列として保持します。
	 *
	 * @param obj CRLEntry(userCertificate)のASN1Object
	 * @param inAsn1Dec ASN1デコーダー
	 * @throws ASN1DecodingException ASN1オブジェクトのデコード(decode)に失敗した場合
	 */
	protected void decodeUserCertificateOfCRLEntry( ASN1Object obj, ASN1Decoder inAsn1Dec ) throws ASN1DecodingException {

		X509CertificateSerialNumber	x509SN	= new X509CertificateSerialNumber( obj, inAsn1Dec );
		setMBARUserCertificateBytes( x509SN.getBytes() );
		// Clearing the superclass serial field leaves the byte array as the only stored form of
		// the serial.
		setFUserCertificate( null );
	}
	
	/**
	 * CRLEntryの失効日時( = revocationDate)のデコードです。
	 *
	 * @param obj CRLEntryの失効日時のASN1Object
	 * @param inAsn1Dec ASN1デコーダー
	 * @throws ASN1DecodingException ASN1オブジェクトのデコード(decode)に失敗した場合
	 */
	protected void decodeRevocationDateOfCRLEntry( ASN1Object obj, ASN1Decoder inAsn1Dec ) throws ASN1DecodingException{

		X509Time x509Time = new X509Time( obj, inAsn1Dec );
		setMLRevocationDateLong( x509Time.getDate().getTime() );
		// The superclass Date is dropped the same way, leaving the long as the only stored date.
		setFRevocationDate( null );
	}

	/**
	 * CRLEntry(userCertificate)に対する文字列(StringBuffer)の取得です。
	 *
	 * @param oBuf CRLEntry(userCertificate)の文字列を追加するStringBuffer
	 */
	protected void getUserCertificateString( StringBuffer oBuf ){

		final String	sSpace		= " ";

		//シリアル番号
		oBuf.append( " SerialNumber" );
		oBuf.append( ": " );
		oBuf.append( "[" );
		oBuf.append( "    " );
		
		byte[]	serialBuf	= getMBARUserCertificateBytes();
		int 	nSerialSize	= serialBuf.length;
		
		for( int i = 0; i < nSerialSize; i++ ){
			oBuf.append( X509Util.byteToHexString( serialBuf[ i ] ).toLowerCase() );
			
			// A space follows every fourth byte except the last, so a 6-byte serial prints as one
			// group of four bytes and one group of two.
			if( ( ( i + 1 ) % SN_BLOCK_SIZE ) == 0 && ( i + 1 ) != nSerialSize ){
				oBuf.append( sSpace );
			}
		}

		oBuf.append( sSpace );
		oBuf.append( "]" );
		oBuf.append( " " );
	}

	/**
	 * CRLEntryの失効日時( = revocationDate)に対する文字列(StringBuffer)の取得です。
	 *
	 * @param oBuf CRLEntryの失効日時の文字列を追加するStringBuffer
	 */
	protected void getRevocationDateString( StringBuffer oBuf ){
		oBuf.append( "On" );
		oBuf.append( ": " );
		// Unlike getEncoded, the text uses Date.toString, which formats in the JVM's default time
		// zone.
		oBuf.append( new Date( getMLRevocationDateLong() ).toString() );
		oBuf.append( X509Util.TOKEN_LINE_SEPARATOR );
	}

	protected byte[] getMBARUserCertificateBytes() {
		return m_barUserCertificateBytes;
	}
	protected void setMBARUserCertificateBytes(byte[] serialNumberBytes) {
		this.m_barUserCertificateBytes = serialNumberBytes;
	}
	protected long getMLRevocationDateLong() {
		return m_lRevocationDateLong;
	}
	protected void setMLRevocationDateLong(long revocationDate) {
		this.m_lRevocationDateLong = revocationDate;
	}
	
}
