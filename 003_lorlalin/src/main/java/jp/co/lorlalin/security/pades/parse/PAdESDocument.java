/*
 * Wraps a parsed PDF structure together with the signatures, document timestamps (DTS) and DSS
 * objects found in it, plus a cached byte encoding of the whole PDF. New DSS objects are attached
 * through addDSS, which rewires the Catalog's /DSS entry and then either re-encodes at once or
 * only counts a pending incremental update. Each element carries a version number: elements still
 * at -1 receive the current total update count, and every element is pointed back at this
 * document. These version numbers let callers find the latest DSS or signature and tell what was
 * added after a given signature.
 */
package jp.co.lorlalin.security.pades.parse;

import java.util.ArrayList;
import java.util.logging.Level;

import jp.co.mdis.mistyguard.pdf.PDFStructure;
import jp.co.mdis.mistyguard.pdf.object.PDFObjectDictionary;
import jp.co.lorlalin.security.ades.util.AdESUtil;
import jp.co.lorlalin.security.pades.log.PAdESLogManager;
import jp.co.lorlalin.security.pades.util.PAdESUtil;

/**
 * PAdESと紐づけ可能なPDFのドキュメントを示す。<br>
 */
public final class PAdESDocument{
	
	/** PDFドキュメントのバイト列(キャッシュ値) */
	private byte[] m_bEncodedCache;
	
	/** PDFドキュメントの構造情報 */
	private PDFStructure m_pdfDocument;
	
	/** ドキュメント中の署名の一覧 */
	private ArrayList<PAdESSignature> m_vSignatures;
	
	/** ドキュメント中のDTSの一覧 */
	private ArrayList<PAdESDTS> m_vDTSs;
	
	/** ドキュメント中のDSSの一覧 */
	private ArrayList<PAdESDSS> m_vDSSs;
	
	/** ドキュメント中のインクリメンタルアップデートの回数 */
	private int m_nIncrementalUpdateCount = 0;
	
	/**
	 * このPAdESDocumentをインスタンス化する。<br>
	 * DSSは後で追加可能。
	 * @param bEncoded PAdESDocumentが生成するバイト配列のキャッシュ値、nullは無効
	 * @param pdfDoc PAdESDocumentが元としたPDFDocument、nullは無効
	 * @param vSigs DocumentTimeStamp以外の署名の一覧、nullは有効
	 * @param vDTSs DocumentTimeStampの一覧、nullは有効
	 * @param vDSSs DSSの一覧、nullは有効
	 * @throws PAdESParseException 必須引数がnullの場合
	 */
	public PAdESDocument(byte[] bEncoded, PDFStructure pdfDoc, ArrayList<PAdESSignature> vSigs, ArrayList<PAdESDTS> vDTSs, ArrayList<PAdESDSS> vDSSs) throws PAdESParseException{
		
		//引数チェック
		//必須引数
		if(PAdESUtil.isNull(bEncoded) == true || PAdESUtil.isNull(pdfDoc) == true)
		{
			// Both the byte cache and the PDF structure are required, because encoding, update
			// counting and toString all read them; the three lists may stay null.
			PAdESParseException e = new PAdESParseException("PAdESDocument生成パラメータが不正");
			PAdESLogManager.getLogger().log(Level.SEVERE, "PAdESDocument生成に失敗", e); //ログ出力
			
			throw e;
		}
		
		//フィールドへの値設定
		//必須入力
		setEncodedCache(bEncoded);
		setDocument(pdfDoc);
		
		//省略可能入力
		setSignatures(vSigs);
		
		setDTSs(vDTSs);
		
		setDSSs(vDSSs);
	}
	
	/**
	 * PAdESDocumentに新しいDSSを追加する。<br>
	 * PDFをエンコードし、エンコード後のPDFに紐付けする。<br>
	 * @param oDSS 追加するDSS
	 * @throws PAdESParseException 追加DSSが不正な場合、またはエンコードに失敗した場合
	 */
	public void addDSS(PAdESDSS oDSS) throws PAdESParseException{
		
		// The single-argument form always re-encodes, so the cached bytes and the version numbers
		// of new elements are refreshed before it returns.
		this.addDSS(oDSS, true);
		
		return;
	}
	
	/**
	 * PAdESDocumentに新しいDSSを追加する。<br>
	 * @param oDSS 追加するDSS
	 * @param fIncrementalUpdate trueの場合はエンコードを行い、falseの場合はインクリメンタルアップデート回数のみ加算する
	 * @throws PAdESParseException 追加DSSが不正な場合、またはエンコードに失敗した場合
	 */
	public void addDSS(PAdESDSS oDSS, boolean fIncrementalUpdate) throws PAdESParseException{
		
		//引数チェック
		//必須
		if(PAdESUtil.isNull(oDSS) == true){
			
			PAdESParseException e = new PAdESParseException("追加DSSが不正");
			PAdESLogManager.getLogger().log(Level.SEVERE, "PAdESDocumentへのDSS追加に失敗", e); //ログ出力
			
			throw e;
		}
		
		//PAdESのDSSを示す辞書オブジェクトを取得
		PDFObjectDictionary pdfDSS = oDSS.getDictionary();
		
		//Catalogを取得
		PDFObjectDictionary pdfCatalog = PAdESParseUtil.getCatalog(m_pdfDocument);
		
		//Catalogに紐づくDSSの取得
		PDFObjectDictionary pdfDSSOld = PAdESParseUtil.getDictionaryEntry(pdfCatalog, "/DSS");
		// Removing first leaves the Catalog with exactly one /DSS entry, pointing to the new
		// dictionary; earlier DSS objects stay in m_vDSSs and remain reachable through getDSS.
		if(pdfDSSOld != null){
			//既存DSSが存在する場合は一旦削除
			PAdESParseUtil.removeEntry(pdfCatalog, "/DSS");
		}
		
		//追加DSSをCatalogの"/DSS"属性として追加
		PAdESParseUtil.addEntryToDictionary(pdfCatalog, "/DSS",
											PAdESParseUtil.getIndirectObject(pdfDSS));
		
		//リストへの追加処理
		if(m_vDSSs == null){
			//リストの初期化
			m_vDSSs = new ArrayList<PAdESDSS>();
		}
		//リストに追加
		m_vDSSs.add(oDSS);
		
		// With false nothing is written: the pending counter rises, so a new DSS still at -1 gets
		// one more than the previous total. For example, an update number of 2 and one earlier
		// deferred add gives it version 4. The byte cache keeps its old value until getEncoded
		// runs.
		if(fIncrementalUpdate){
			
			//エンコード後の情報で更新
			getEncoded();
		}
		else{
			
			//インクリメンタルアップデート回数のインクリメント
			m_nIncrementalUpdateCount++;
			
			//更新後の各要素に対する新バージョン番号の設定
			setupAddedElementByIncrementalUpdate();
		}
		
		return;
	}
	
	/**
	 * PAdESDSSの個数を返す。<br>
	 * @return PAdESDSSの個数
	 */
	public int countDSS(){
		
		// Counts go through AdESUtil.getCollectionSize rather than size() because m_vDSSs may
		// still be null before the first addDSS.
		return AdESUtil.getCollectionSize(m_vDSSs);
	}
	
	/**
	 * PAdESDTSの個数を返す。<br>
	 * @return PAdESDTSの個数
	 */
	public int countDTS(){
		
		return AdESUtil.getCollectionSize(m_vDTSs);
	}
	
	/**
	 * PAdESSignatureの個数を返す。<br>
	 * @return PAdESSignatureの個数
	 */
	public int countSignature(){
		
		return AdESUtil.getCollectionSize(m_vSignatures);
	}
	
	/**
	 * PDFに署名がされているかどうかを返す。<br>
	 * PAdESDTS、PAdESSignatureのいずれかが1件以上存在する場合、署名済みとして扱う。<br>
	 * @return 署名済み：true、未署名：false
	 */
	public boolean isSigned(){
		
		//署名の有無
		//署名が存在する場合は以下の条件
		//・DTSが1件以上存在する
		//・署名が1件以上存在する
		boolean fHasSign = false;
		// Either kind of signature counts; DSS entries alone do not make the document signed.
		if(countSignature() > 0 || countDTS() > 0){
			fHasSign = true;
		}
		
		return fHasSign;
	}
	
	/**
	 * PAdESDSSをインデックス値で指定して取得する。<br>
	 * @param nIndex インデックス値
	 * @return PAdESDSSのインスタンス、指定位置の値が存在しない場合はnull
	 */
	public PAdESDSS getDSS(int nIndex){
		
		// Negative and out-of-range indexes return null instead of throwing, so loops bounded by
		// countDSS never see null, but other callers must check.
		if(nIndex >= 0 && AdESUtil.getCollectionSize(m_vDSSs) > nIndex){
			return m_vDSSs.get(nIndex);
		}
		
		return null;
	}
	
	/**
	 * PAdESDTSをインデックス値で指定して取得する。<br>
	 * @param nIndex インデックス値
	 * @return PAdESDTSのインスタンス、指定位置の値が存在しない場合はnull
	 */
	public PAdESDTS getDTS(int nIndex){
		
		if(nIndex >= 0 && AdESUtil.getCollectionSize(m_vDTSs) > nIndex){
			return m_vDTSs.get(nIndex);
		}
		
		return null;
	}
	
	/**
	 * このPAdESDocumentのバイト配列を生成し、キャッシュ値として保持したうえでそのコピーを取得する。<br>
	 * @return 生成されたバイト配列のキャッシュ値のコピー
	 * @throws PAdESParseException エンコードに失敗した場合
	 */
	public byte[] getEncoded() throws PAdESParseException{
		
		//PAdESDocumentが生成するバイト配列を生成し、キャッシュ値として保持する
		setEncodedCache(PAdESParseUtil.writeDocument(getDocument()));
		
		//追加分のインクリメンタルアップデート回数をリセットし、
		//更新後の各要素に新バージョン番号を付与する
		m_nIncrementalUpdateCount = 0;
		// The pending counter is zeroed after writing, so new versions come only from
		// getDocument().getUpdateNumber(). Elements already versioned keep their numbers; only
		// those still at -1 get the new total.
		setupAddedElementByIncrementalUpdate();
		
		return getEncodedCache();
	}
	
	/**
	 * インクリメンタルアップデートにより追加された署名・DTS・DSSの更新後バージョン番号を設定する。<br>
	 * 既に設定されているバージョン番号は変わらない。<br>
	 */
	private void setupAddedElementByIncrementalUpdate(){
		
		//新バージョン番号を取得
		int nNewVer = getIncrementalUpdateCount();
		
		//署名に対して設定
		int nSize = countSignature();
		// Signatures, DTS and DSS are handled alike, and each loop also re-points every element at
		// this document, even when its version is already set.
		for(int i = 0; i < nSize; i++){
			
			//バージョン番号を設定
			this.setVersionToAddedElement(getSignature(i), nNewVer);
		}
		
		//DTSに対して設定
		nSize = countDTS();
		for(int i = 0; i < nSize; i++){
			
			//バージョン番号を設定
			this.setVersionToAddedElement(getDTS(i), nNewVer);
		}
		
		//DSSに対して設定
		nSize = countDSS();
		// The VRI of each DSS is versioned as well; setVersionToAddedElement skips a null VRI.
		for(int i = 0; i < nSize; i++){
			
			//バージョン番号を設定
			this.setVersionToAddedElement(getDSS(i), nNewVer);
			
			//DSSに紐づくVRIに対して設定
			this.setVersionToAddedElement(getDSS(i).getVRI(), nNewVer);
		}
	}
	
	/**
	 * 更新後の任意の要素にバージョン番号を付与する。<br>
	 * 既に設定されているバージョン番号は変わらない。<br>
	 * @param oElem バージョン番号の設定対象
	 * @param nNewVer 付与するバージョン番号
	 */
	private void setVersionToAddedElement(AbstractPAdESElement oElem, int nNewVer){
		
		// A null element, such as a DSS without a VRI, is skipped entirely. The -1 check keeps
		// versions assigned at an earlier update intact: a DSS already at 3 stays 3 when the total
		// reaches 5.
		if(oElem != null){
			
			//未設定の「-1」だったときのみ付与
			if(oElem.getVersion() == -1){
				
				//バージョン番号を付与
				oElem.setVersion(nNewVer);
			}
			
			//このPAdESDocumentを再設定する
			oElem.setDocument(this);
		}
	}
	
	/**
	 * このPAdESDocumentが生成するバイト配列のキャッシュ値を取得する。<br>
	 * @return 生成バイト配列のキャッシュ値
	 */
	public byte[] getEncodedCache() {
		
		//外部から変更させないようコピーを生成する
		return PAdESUtil.copyByteArray(m_bEncodedCache);
	}
	
	/**
	 * インクリメンタルアップデートの総回数を取得する。<br>
	 * PDFオリジナルで既に存在していたインクリメンタルアップデートの回数＋追加されたアップデートの回数の和を返す。<br>
	 * @return インクリメンタルアップデートの総回数
	 */
	public int getIncrementalUpdateCount(){
		
		// Example: a PDF parsed with update number 2 and three deferred addDSS calls reports 5;
		// after getEncoded the pending part is 0 again.
		return getDocument().getUpdateNumber() + m_nIncrementalUpdateCount;
	}
	
	/**
	 * このPAdESDocument内の最新のDSSを取得する。<br>
	 * @return 最新のDSS、1件も存在しない場合はnull
	 */
	public PAdESDSS getLatestDSS(){
		
		//最新DSSを格納
		PAdESDSS oLatestDSS = null;
		
		//個数の取得
		int nDSS = countDSS();
		
		//比較対象DSSを格納
		PAdESDSS oDSSTemp = null;
		
		// Versions are compared with a strict less-than, so among equal versions the first in list
		// order wins, and an unset -1 counts as older than any assigned version.
		for(int i = 0; i < nDSS; i++){
			//比較対象DSSを取得
			oDSSTemp = this.getDSS(i);
			
			//最新DSS未設定 or 最新DSSより比較対象のバージョンが新しい
			//判定
			if(oLatestDSS == null || oLatestDSS.getVersion() < oDSSTemp.getVersion()){
				//最新DSSを置換
				oLatestDSS = oDSSTemp;
			}
		}
		
		return oLatestDSS;
	}
	
	/**
	 * このPAdESDocument内の最新の署名を取得する。<br>
	 * PAdESDTSのうちから最新のもの、あるいは、PAdESSignatureのうちから最新の署名を取得する。<br>
	 * これはPAdESSignatureとPAdESDTSの双方が、AbstractPAdESSignatureであり、
	 * かつバージョン値が設定されているために可能となる。<br>
	 * @return 最新の署名、1件も存在しない場合はnull
	 */
	public AbstractPAdESSignature getLatestSign(){
		
		//最新の署名を格納(PAdESSignature/PAdESDTS共通の型)
		AbstractPAdESSignature oLatestSign = null;
		
		//個数の取得
		int nDTS = countDTS();
		
		//比較対象DTSを格納
		PAdESDTS oDTSTemp = null;
		
		// DTS are scanned before signatures with the same strict comparison, so when a DTS and a
		// signature share a version, the DTS is returned.
		for(int i = 0; i < nDTS; i++){
			//比較対象DTSを取得
			oDTSTemp = this.getDTS(i);
			
			//最新署名未設定 or 最新署名より比較対象のバージョンが新しい
			//判定
			if(oLatestSign == null || oLatestSign.getVersion() < oDTSTemp.getVersion()){
				//最新署名を置換
				oLatestSign = oDTSTemp;
			}
		}
		
		
		//個数の取得
		int nSig = countSignature();
		
		//比較対象署名を格納
		PAdESSignature oSigTemp = null;
		
		for(int i = 0; i < nSig; i++){
			//比較対象署名を取得
			oSigTemp = this.getSignature(i);
			
			//最新署名未設定 or 最新署名より比較対象のバージョンが新しい
			//判定
			if(oLatestSign == null || oLatestSign.getVersion() < oSigTemp.getVersion()){
				//最新署名を置換
				oLatestSign = oSigTemp;
			}
		}
		
		return oLatestSign;
	}
	
	/**
	 * PAdESSignatureをインデックス値で指定して取得する。<br>
	 * @param nIndex インデックス値
	 * @return PAdESSignatureのインスタンス、指定位置の値が存在しない場合はnull
	 */
	public PAdESSignature getSignature(int nIndex){
		
		if(nIndex >= 0 && AdESUtil.getCollectionSize(m_vSignatures) > nIndex){
			return m_vSignatures.get(nIndex);
		}
		
		return null;
	}
	
	/**
	 * (デバッグ用)
	 */
	@Override
	public String toString(){
		
		StringBuilder oBuf = new StringBuilder();
		
		oBuf.append("[PAdESDocument:");
		
		oBuf.append(" hashCode: ");
		oBuf.append(this.hashCode());
		
		oBuf.append(" m_bEncodedCache:(omitted. bytes length=");
		// Only the length is printed, keeping the debug output short regardless of the PDF size.
		oBuf.append(m_bEncodedCache.length);
		oBuf.append(")");
		
		oBuf.append(" m_pdfDocument: ");
		oBuf.append(m_pdfDocument);
		
		oBuf.append(" m_vSignatures: ");
		oBuf.append(m_vSignatures);
		
		oBuf.append(" m_vDSSs: ");
		oBuf.append(m_vDSSs);
		
		oBuf.append(" m_vDTSs: ");
		oBuf.append(m_vDTSs);
		
		oBuf.append("]");
		
		return oBuf.toString();
	}
	
	//getter
	public PDFStructure getDocument() {
		// Returns the live structure, not a copy; addDSS edits its Catalog in place.
		return m_pdfDocument;
	}

	//setter
	private void setDocument(PDFStructure pdfDocument) {
		this.m_pdfDocument = pdfDocument;
	}

	private void setDSSs(ArrayList<PAdESDSS> vDSSs) {
		this.m_vDSSs = vDSSs;
	}

	private void setDTSs(ArrayList<PAdESDTS> vDTSs) {
		this.m_vDTSs = vDTSs;
	}

	private void setEncodedCache(byte[] bEncodedCache) {
		this.m_bEncodedCache = bEncodedCache;
	}

	private void setSignatures(ArrayList<PAdESSignature> vSignatures) {
		this.m_vSignatures = vSignatures;
	}
}
