/*
 * Holds a decoded X.509 CRL whose revoked entries are indexed by a minimal perfect hash over
 * byte-array keys, with a HashMap as the fallback when the hash cannot be built. During decoding,
 * the smallest entry serial is found, each entry serial is replaced by its difference from that
 * minimum, and those differences become the hash keys; an entry array is then ordered by hash
 * index. Lookups apply the same subtraction to the queried serial, then probe the hash when the
 * array exists, else the map, else report no entry. getEncoded and the string output rebuild their
 * results from the decoded fields rather than from cached DER.
 */
package jp.co.lorlalin.security.toolkit.jca.provider;

import java.io.InputStream;
import java.math.BigInteger;
import java.security.cert.CRLException;
import java.security.cert.Certificate;
import java.security.cert.X509CRLEntry;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import jp.co.lorlalin.security.mphf.MPHashByteArray;
import jp.co.lorlalin.security.mphf.MPHashException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Any;
import jp.co.lorlalin.security.toolkit.asn1.ASN1BERDecoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1BitString;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DEREncoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Decoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Null;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Object;
import jp.co.lorlalin.security.toolkit.asn1.ASN1ObjectIdentifier;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Sequence;
import jp.co.lorlalin.security.toolkit.asn1.ASN1SequenceOf;
import jp.co.lorlalin.security.toolkit.x509.X509AlgorithmIdentifier;
import jp.co.lorlalin.security.toolkit.x509.X509Util;
import jp.co.lorlalin.security.toolkit.x509.X509ValueCheckException;
import jp.co.lorlalin.security.toolkit.x509.X509ValueChecker;

/**
 * @brief  X.509 Certificate Revocation List (X509CRL) の機能クラスです。
 * <p>CRLEntry (TBSCertList/revokedCertificates) を MPHFX509CRLEntryImpl として保持し、
 * シリアル番号から最小のシリアル番号を差し引いた値をキーとする最小完全ハッシュ関数(MPHF)で検索します。
 * MPHFの構築に失敗した場合は、HashMapで保持します。</p>
 */
public final class MPHFX509CRLImpl extends X509CRLImpl {

	/**
	 * Upper bound used to decide whether a serial can take the faster long subtraction.
	 */
	private static final BigInteger		BIGINTEGER_LONG_MAX	= BigInteger.valueOf( Long.MAX_VALUE );
	
	private static final String		ERRMSG_NULL_PARAMETER	= "Parameter is null";

	//MPHFのインデックス順に並べたCRLEntry
	private MPHFX509CRLEntryImpl[]	m_oarCRLEntries;

	//CRLEntryのシリアル番号の最小値
	private BigInteger		m_oInitialSN;

	//CRLEntryのシリアル番号の最小値がlongの範囲内かどうか
	private boolean			m_fInitialSNRangeOfLong;

	//CRLEntryのシリアル番号の最小値のlong値
	private long			m_lInitialSNLong;

	//使用する、signatureValue bits数
	private int				m_nSignatureValueUseBitNum;

	//CRLEntryのシリアル番号（最小値を差し引いた値）をキーとするMPHF
	private MPHashByteArray	m_oRevokedCertsSNHash;

	/**
	 * CRLの標準コンストラクタ
	 * @param inStream デコード対象のCRLオブジェクトのストリーム
	 * @throws CRLException CRLのデコードに失敗した場合
	 */
	public MPHFX509CRLImpl( InputStream inStream ) throws CRLException{
		// The superclass reads and decodes the CRL from the stream. Its cached DER is then
		// dropped, so getEncoded rebuilds the encoding on every call.
		super( inStream );
		//DERインスタンスキャッシュは使わないので
		setFCertListDERCache( null );
	}

	/**
	 * CRLをASN.1 DERでエンコードしたバイト配列を返します。
	 * 
	 * @return DERエンコードされたCRL
	 * @throws CRLException エンコードに失敗した場合
	 */
	@Override
	public byte[] getEncoded() throws CRLException {
		try{
			ASN1BERDecoder	dec			= new ASN1BERDecoder();
			ASN1Sequence	seq			= new ASN1Sequence();

			//0:tbsCertList
			seq.addElement( new ASN1Sequence( getFTBSCertList(), dec ) );

			//1:signatureAlgorithm（parametersが無い場合はNULL）
			ASN1Any oAlgoParamAny;
			// When the signature algorithm has no cached parameters, an explicit ASN.1 NULL is
			// written in their place.
			if( getFSigAlgParamsDERCache() == null ){
				oAlgoParamAny = new ASN1Null();
			} else {
				oAlgoParamAny = new ASN1Any( getFSigAlgParamsDERCache(), dec );
			}
			seq.addElement(
				new X509AlgorithmIdentifier(
					new ASN1ObjectIdentifier( getFSignatureOID() ),
					oAlgoParamAny
				)
			);

			//2:signatureValue
			seq.addElement(
				new ASN1BitString(
					getFSignatureValueBytes(), getMNSignatureValueUseBitNum()
				)
			);

			// The three parts form the CertificateList SEQUENCE of tbsCertList, signatureAlgorithm
			// and signatureValue. The signature BIT STRING reuses the bit count saved by
			// decodeSignatureValueOfX509CertificateList.
			return seq.encode( new ASN1DEREncoder() );

		} catch( Exception e ){
			throw new CRLException( "CRL DER encoding error", e );
		}
	}

	/**
	 * パラメータで指定したシリアル番号に対応するCRLEntryオブジェクトを返します。<br>
	 * エントリを含んでいない場合は <code>null</code>を返します。
	 * 
	 * @return 指定したシリアル番号に対応するCRLEntryオブジェクト
	 * @param inSerialNumber 特定のCRLEntryをCRLから取得するためのSN（証明書のシリアル番号）
	 * @see java.security.cert.X509CRL
	 * @see #getSubtractedSNByBigInteger(BigInteger)
	 */
	@Override
	public X509CRLEntry getRevokedCertificate(BigInteger inSerialNumber) {
		// A null serial yields null rather than an exception.
		if( inSerialNumber == null ){
			return null;
		}

		// The entry array is non-null exactly when the hash was built, so its presence selects the
		// hash path.
		if( getMOARCRLEntries() != null ){
			//MPHFで検索
			byte[] sSN = getSubtractedSNByByteArray( inSerialNumber );

			try{

				// The key is the queried serial minus the smallest CRL serial, as bytes. For
				// example, with entries 1000, 1003 and 1005, querying 1005 looks up the bytes of
				// 5, and the returned index picks the entry in that slot.
				int nIndex = getMORevokedCertsSNHash().lookup( sSN );
				
				// A result of -1 is treated as the key being absent.
				if( nIndex == -1 ){
					return null;
				} else {
					return getMOARCRLEntries()[ nIndex ];
				}
				
			} catch (MPHashException e){
				// A hash error during lookup is reported as no entry, not as an exception.
				return null;
			}

		} else if( getFCRLEntriesCache() != null ){
			//HashMapで検索
			BigInteger oSN = getSubtractedSNByBigInteger( inSerialNumber );
			// The map is keyed by reduced serials, so the query is reduced the same way before the
			// lookup.
			return ( X509CRLEntry )getFCRLEntriesCache().get( oSN );
		} else {

			return null;

		}
	}

	/**
	 * パラメータで指定した証明書に対応する <code>X509CRLEntry</code>オブジェクトを返します。<br>
	 * エントリを含んでいない場合は <code>null</code>を返します。
	 * 
	 * @return 失効リストに証明書を含む場合の対応する <code>X509CRLEntry</code><br>
	 *         それ以外は <code>null</code>
	 * @param certificate 取得対象のX.509証明書
	 * @see #getSubtractedSNByBigInteger(BigInteger)
	 */
	@Override
	public X509CRLEntry getRevokedCertificate(X509Certificate certificate) {
		// Only the certificate's serial is used; the issuer is not compared.
		return getRevokedCertificate(certificate.getSerialNumber());
	}

	/**
	 * CRLに含まれるすべての <code>X509CRLEntry</code>の <code>Set</code> を返します。
	 * 
	 * @return すべての <code>X509CRLEntry</code> の <code>set</code><br>
	 *         エントリを含まない場合は <code>null</code>
	 */
	@Override
	public Set<? extends X509CRLEntry> getRevokedCertificates() {
		// Builds a fresh set on each call, so callers cannot change the stored array through it.
		// Returns null when the CRL has no entries.
		if ( getMOARCRLEntries() != null ) {
			MPHFX509CRLEntryImpl[] oEntries = getMOARCRLEntries();
			//すべてのCRLEntryを集合に格納
			HashSet<MPHFX509CRLEntryImpl> set = new HashSet<MPHFX509CRLEntryImpl>(oEntries.length);
			for(int i = 0; i < oEntries.length; i++){
				set.add(oEntries[ i ]);
			}
			return set;
		} else if( getFCRLEntriesCache() != null ){
			//すべてのCRLEntryを集合に格納
			return ( new HashSet<MPHFX509CRLEntryImpl>( getFCRLEntriesCache().values() ) );
		} else {
			return null;
		}
	}

	/**
	 * CRLEntryのシリアル番号の最小値（InitialSerialNumber）を取得します。
	 * 
	 * @return InitialSerialNumber BigInteger
	 */
	public BigInteger getInitialSerialNumber(){
		// Null when the CRL has no revoked entries, because the minimum is set only when at least
		// one entry is decoded.
		return getMOInitialSN();
	}

	/**
	 * 指定された証明書がこの<code>X.509 CRL</code>に含まれているかどうかを返します。
	 * 
	 * @param inCert 証明書オブジェクト
	 * @return 失効リストに含まれる場合 <code>true</code><br>
	 *         それ以外は <code>false</code>
	 */
	@Override
	public boolean isRevoked(final Certificate inCert) {
		if( inCert == null ){
			// A null certificate is rejected with IllegalArgumentException, unlike
			// getRevokedCertificate, which returns null for a null serial.
			throw new IllegalArgumentException( ERRMSG_NULL_PARAMETER );
		}

		if(!(inCert instanceof X509Certificate)){
			// A certificate that is not an X509Certificate is reported as not revoked.
			return false;
		}

		X509Certificate cert	= (X509Certificate)inCert;

		BigInteger	innerSN	= cert.getSerialNumber();

		// Uses the same three-way choice and serial reduction as getRevokedCertificate, and
		// reports whether an entry exists.
		if( getMOARCRLEntries() != null ){
			byte[] sSN = getSubtractedSNByByteArray( innerSN );
			try{
				if( getMORevokedCertsSNHash().lookup( sSN ) != -1 ){
					return true;
				} else {
					return false;
				}
			} catch (MPHashException e){
				return false;
			}
		} else if( getFCRLEntriesCache() != null ){
			BigInteger oSN = getSubtractedSNByBigInteger( innerSN );
			if( getFCRLEntriesCache().get( oSN ) != null ){
					return true;
			} else {
					return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * TBSCertListの要素間の関係、および発行者名のチェックを行います。
	 * 
	 * @throws X509ValueCheckException 仕様を満たさない値が含まれる場合
	 */
	protected void checkX509CertificateListRules()
	throws X509ValueCheckException {

		// The checker takes a HashMap of entries, so while the hash is in use
		// getRevokedCertsByHashMap builds a temporary map whose keys are reduced serials.
		X509ValueChecker.checkRelationOfTBSCertListElements(
				getFVersion(),
				getFCrlExtensions(),
				getFIssuer(),
				getRevokedCertsByHashMap()
		);

		X509ValueChecker.checkDN( getFIssuer() );

	}

	/**
	 * signatureValueのBitString(ASN1Object)のデコードです。
	 * 署名値のバイト配列を使用ビット数とともに保持します。
	 *
	 * @param obj signatureValueのASN1Object
	 * @param inAsn1Dec ASN1デコーダー
	 * @throws ASN1DecodingException ASN1オブジェクトのデコード(decode)に失敗した場合
	 */
	protected void decodeSignatureValueOfX509CertificateList( ASN1Object obj, ASN1Decoder inAsn1Dec ) throws ASN1DecodingException {

		ASN1BitString	sig	= new ASN1BitString( obj, inAsn1Dec );
		setFSignatureValueBytes( sig.getBytes() );
		// The bit count is kept with the bytes so that getEncoded can rebuild the same BIT STRING.
		setMNSignatureValueUseBitNum( sig.getUseBitNum() );

	}

	/**
	 * TBSCertList(revokedCertificates)のsequenceのデコードです。
	 * 各CRLEntryのシリアル番号から最小のシリアル番号を差し引いた値をキーとしてMPHFを構築します。
	 * MPHFの構築に失敗した場合は、HashMapで保持します。
	 *
	 * @param obj revokedCertificatesのASN1Object
	 * @param inAsn1Dec ASN1デコーダー
	 * @throws CRLException 処理に失敗した場合
	 * @throws ASN1DecodingException ASN1オブジェクトのデコード(decode)に失敗した場合
	 */
	protected void decodeRevokedCertificatesOfTBSCertList( ASN1Object obj, ASN1Decoder inAsn1Dec )
	throws CRLException, ASN1DecodingException {

		ASN1SequenceOf seq = new ASN1SequenceOf( obj, inAsn1Dec );

		//revokedCertificatesの中のCRLEntryの個数
		int nSize = seq.size();

		// An empty list returns early and leaves the hash, the array and the minimum serial unset,
		// which every lookup here treats as no entries.
		if( nSize <= 0 ){
			return;
		}

		ArrayList<MPHFX509CRLEntryImpl> values	= new ArrayList<MPHFX509CRLEntryImpl>( nSize );
		//最小SerialNumberの検出用
		BigInteger		oMinSN	    = null;
		BigInteger		oTempSN	    = null;

		// The first pass decodes every entry and finds the smallest serial. The reduction needs
		// that minimum, so this pass must finish before any key is made.
		for( int i = 0; i < nSize; i++ ){
			MPHFX509CRLEntryImpl entry = new MPHFX509CRLEntryImpl( seq.getNextElement(), inAsn1Dec );
			// The entry still holds its original serial bytes here, so this is the real serial; it
			// is parked in the superclass serial field until the second pass.
			oTempSN = entry.getSerialNumber();

			//元のシリアル番号を一時的に保持
			entry.setFUserCertificate( oTempSN );

			if( oMinSN == null ||
				oTempSN.compareTo( oMinSN ) < 0
			){
				oMinSN			= oTempSN;
			}

			values.add( entry );
		}
		
		//初期SNをセット
		setMOInitialSN( oMinSN );
		// Only the upper bound is checked. When the minimum fits in a long, later subtractions for
		// long-sized serials can use long arithmetic.
		setMFInitialSNRangeOfLong( oMinSN.compareTo( BIGINTEGER_LONG_MAX ) <= 0 );
		if( isMFInitialSNRangeOfLong() ){
			setMLInitialSNLong( oMinSN.longValue() );
		}
		
		//MPHFに入れるCRLEntryのキーを作る
		ArrayList<byte[]>	keys	= new ArrayList<byte[]>( nSize );
		MPHFX509CRLEntryImpl	entryTemp	= null;
		byte[] bTempSN = ( byte[] ) null;

		// The second pass replaces each entry's serial with its reduced value, which becomes both
		// the hash key and what the entry reports from then on, and it clears the parked original.
		for( int i = 0; i < nSize; i++ ){
			entryTemp = values.get( i );
			//初期SNを差し引いたシリアル番号をキーおよびエントリのシリアル番号とする
			bTempSN = getSubtractedSNByByteArray( entryTemp.getFUserCertificate() );
			keys.add( bTempSN );
			entryTemp.setMBARUserCertificateBytes( bTempSN );
			entryTemp.setFUserCertificate( null );
		}

		try{
			MPHashByteArray	oMPHash	= new MPHashByteArray();

			// A build result of 0 is taken as success; any other value switches to the HashMap
			// path.
			int nMPHFBuild	= oMPHash.build( keys );
			if( nMPHFBuild == 0 ){
				setFCRLEntriesCache( null );
				MPHFX509CRLEntryImpl[] oarCRLEntries
									= new MPHFX509CRLEntryImpl[ keys.size() ];

				//MPHFのインデックス位置にエントリを格納
				for( int i = 0; i < nSize; i++ ){
					// A minimal perfect hash maps the n build keys one-to-one onto 0..n-1, so each
					// entry lands in its own slot and the array fills completely. The unchecked
					// lookup is used only for keys that were passed to build.
					int	nIndex	= oMPHash.lookupWithoutCheck( keys.get( i ) );
					oarCRLEntries[ nIndex ]
									= values.get( i );
				}

				setMORevokedCertsSNHash( oMPHash );
				setMOARCRLEntries( oarCRLEntries );

			} else {
				// Both hash fields are cleared together, which keeps the array-null test in the
				// lookups equivalent to having no hash.
				setMORevokedCertsSNHash( null );
				setMOARCRLEntries( null );

				//MPHFの構築に失敗したため、HashMapに切り替え
				HashMap<BigInteger, MPHFX509CRLEntryImpl> map			= new HashMap<BigInteger, MPHFX509CRLEntryImpl>( nSize );

				MPHFX509CRLEntryImpl	entry			= null;
				for( int i = 0; i < nSize; i++ ){
					entry = values.get( i );
					// Map keys come from getSerialNumber, which is now the reduced serial,
					// matching what getSubtractedSNByBigInteger produces at lookup.
					map.put( entry.getSerialNumber(), entry );
				}

				setFCRLEntriesCache( map );
			}
		} catch( MPHashException e ){
			// A hash exception, unlike a non-zero build result, aborts decoding instead of falling
			// back to the map.
			throw new CRLException(
				"revokedCertificates decoding error", e
			);
		}

		// The temporary lists are emptied and dropped; the entries stay reachable through the
		// array or the map.
		keys.clear();
		keys	= null;
		values.clear();
		values	= null;
	}

	/**
	 * TBSCertListのrevokedCertificatesのStringBuffer上文字列化を行います。
	 * 
	 * @param oBuf TBSCertListのrevokedCertificatesの文字列を追加するStringBuffer
	 */
	@Override
	protected void getRevokedCertificatesOfTBSCertListString(
		StringBuffer oBuf
	){
		final String sSeparator	= X509Util.TOKEN_LINE_SEPARATOR;
		
		if( getMOInitialSN() != null ){
			// The header warns that printed entry serials are reduced values and gives the minimum
			// in hex, so a real serial is recovered by adding it back. For example, a minimum of
			// 0x3e8 and a printed 05 mean serial 0x3ed.
			oBuf.append( "[attention]CRLEntry's serialNumber is remainder of subtracting InitialSerialNumber(0x" );
			oBuf.append( getMOInitialSN().toString( 16 ) );
			oBuf.append( ")." );
			oBuf.append( sSeparator );
		}

		if( getMOARCRLEntries() != null ){
			MPHFX509CRLEntryImpl [] oEntries = getMOARCRLEntries();
			oBuf.append( "Revoked Certificates" );
			oBuf.append( ": " );
			oBuf.append( oEntries.length );
			oBuf.append( sSeparator );

			// Entries are numbered in hash-slot order, which need not match their order in the
			// CRL.
			for(int i = 0; i < oEntries.length; i++){
				oBuf.append( "[" );
				oBuf.append( i + 1 );
				oBuf.append( "]" );
				oBuf.append( " " );
				oBuf.append( oEntries[ i ].toString() );
				oBuf.append( sSeparator );
			}
		} else if( getFCRLEntriesCache() != null ){
			super.getRevokedCertificatesOfTBSCertListString( oBuf );
		} else {
			oBuf.append( "NO certificates have been revoked" );
			oBuf.append( sSeparator );
			oBuf.append( sSeparator );
		}
	}

	protected boolean isMFInitialSNRangeOfLong() {
		return m_fInitialSNRangeOfLong;
	}

	protected void setMFInitialSNRangeOfLong(boolean initialSNRangeOfLong) {
		this.m_fInitialSNRangeOfLong = initialSNRangeOfLong;
	}

	protected long getMLInitialSNLong() {
		return m_lInitialSNLong;
	}

	protected void setMLInitialSNLong(long initialSNLong) {
		this.m_lInitialSNLong = initialSNLong;
	}

	protected int getMNSignatureValueUseBitNum() {
		return m_nSignatureValueUseBitNum;
	}

	protected void setMNSignatureValueUseBitNum(int signatureValueUseBitNum) {
		this.m_nSignatureValueUseBitNum = signatureValueUseBitNum;
	}

	protected MPHFX509CRLEntryImpl[] getMOARCRLEntries() {
		return m_oarCRLEntries;
	}

	protected void setMOARCRLEntries(MPHFX509CRLEntryImpl[] entries) {
		m_oarCRLEntries = entries;
	}

	protected BigInteger getMOInitialSN() {
		return m_oInitialSN;
	}

	protected void setMOInitialSN(BigInteger initialSN) {
		m_oInitialSN = initialSN;
	}

	protected MPHashByteArray getMORevokedCertsSNHash() {
		return m_oRevokedCertsSNHash;
	}

	protected void setMORevokedCertsSNHash(MPHashByteArray revokedCertsSNHash) {
		this.m_oRevokedCertsSNHash = revokedCertsSNHash;
	}


	/**
	 * Returns the fallback map unchanged, or builds a new map from the array keyed by reduced
	 * serials. Returns null when there are no entries.
	 */
	private HashMap getRevokedCertsByHashMap(){
		if( getFCRLEntriesCache() != null ){
			return getFCRLEntriesCache();
		} else if( getMORevokedCertsSNHash() != null ){
			//MPHFで保持しているCRLEntryからHashMapを生成
			MPHFX509CRLEntryImpl[] oEntries = getMOARCRLEntries();
			int nSize = oEntries.length;
			HashMap<BigInteger, MPHFX509CRLEntryImpl> map			= new HashMap<BigInteger, MPHFX509CRLEntryImpl>( nSize );

			MPHFX509CRLEntryImpl	entry			= null;
			for( int i = 0; i < nSize; i++ ){
				entry = oEntries[ i ];
				map.put( entry.getSerialNumber(), entry );
			}
			return map;
		} else {
			return null;
		}
	}

	/**
	 * シリアル番号から初期SNを差し引いた値を、HashMapのキーとして取得します。
	 * 初期SNが無い場合は、そのまま返します。
	 * 
	 * @param inSerialNumber シリアル番号
	 * @return 初期SNを差し引いたシリアル番号
	 */
	private BigInteger getSubtractedSNByBigInteger(
		final BigInteger	inSerialNumber
	){
		// Without a minimum, which means there are no entries, the serial is used unreduced.
		if( getMOInitialSN() == null ){
			return inSerialNumber;
		} else {
			return getSubtractedSNExistInitialSNCaseCommon( inSerialNumber );
		}

	}

	/**
	 * シリアル番号から初期SNを差し引いた値を、MPHFのルックアップキー（バイト配列）として取得します。
	 * 初期SNが無い場合は、シリアル番号をそのままバイト配列化します。
	 * 
	 * @param inSerialNumber シリアル番号
	 * @return 初期SNを差し引いたシリアル番号のバイト配列
	 */
	private byte[] getSubtractedSNByByteArray(
		final BigInteger	inSerialNumber
	){
		if( getMOInitialSN() == null ){
			return inSerialNumber.toByteArray();
		} else {
			return getSubtractedSNExistInitialSNCaseCommon( inSerialNumber ).toByteArray();
		}
	}

	/**
	 * シリアル番号から初期SNを差し引いた値を返します。
	 * 初期SNおよびシリアル番号がlongの範囲内の場合はlongで計算します。
	 * 
	 * @param inSerialNumber シリアル番号
	 * @return 初期SNを差し引いたシリアル番号
	 */
	private BigInteger getSubtractedSNExistInitialSNCaseCommon(
		final BigInteger	inSerialNumber
	){

		// Long arithmetic is used only when both the minimum and the queried serial are at most
		// Long.MAX_VALUE. For example, 1005 and 1000 give 5 on either path, and a serial above
		// Long.MAX_VALUE always takes the BigInteger path.
		if(
			isMFInitialSNRangeOfLong()
			&& inSerialNumber.compareTo( BIGINTEGER_LONG_MAX ) <= 0
		){
			return BigInteger.valueOf(
				inSerialNumber.longValue()
				- getMLInitialSNLong()
			);
		} else {
			return inSerialNumber.subtract( getMOInitialSN() );
		}

	}
	
}
