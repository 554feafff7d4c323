/*
 * Holds the state shared by signature, DTS and other elements of a parsed PDF: the owning
 * PAdESDocument, a version equal to the document update number the element belongs to, a link to
 * the element's previous version, and a modifiable flag. setDocument fills the version from the
 * document's update count only while it is still -1, so a setVersion call made earlier takes
 * precedence. setPreviousVersion links an element to its predecessor and freezes that predecessor,
 * while getPreviousVersionElement steps back one link only when the subclass's instanceOf accepts
 * it. toString prints the shared fields and then lets subclasses append through toStringSub.
 */
package jp.co.lorlalin.security.pades.parse;

import jp.co.mdis.mistyguard.pdf.PDFStructure;

/**
 * PDF内の署名・DTS等の要素の共通項目を実装する抽象クラスです。
 */
public abstract class AbstractPAdESElement {

	/** このオブジェクトを含むPAdESDocument*/
	private PAdESDocument m_oDocument = null;

	/** このオブジェクトのバージョン(PDFのupdate回数)*/
	private int m_nVersion = -1;

	/** 前バージョンの要素への参照*/
	private AbstractPAdESElement m_oPrevious = null; //(null時は無い)

	/** 変更可能/不可能のフラグ　true：可能，false:不可能*/
	private boolean m_fModifiable = true;

	/** この要素の属しているPAdESDocumentを取得する
	 * @return PAdESDocument*/
	public final PAdESDocument getDocument(){
		return m_oDocument;
	}

    /**この要素のバージョン（{@link PAdESDocument}のVersion）を取得する
     * @return バージョン*/
    public final int getVersion(){
        return m_nVersion;
    }

    /**この要素の変更可能/不可能を取得する
     * @return true:変更可能 false:変更不可能*/
    public final boolean isModifiable(){
    	return m_fModifiable;
    }

	@Override
	public final String toString(){

		StringBuilder oBuf = new StringBuilder();

		oBuf.append("[");
		oBuf.append(getClass().getSimpleName());
		oBuf.append(":");

		if(this.m_oDocument != null){
			// Only the document's hash code is printed, not its contents.
			oBuf.append(" m_oDocument(hashCode): ").append(this.m_oDocument.hashCode());
		}
		else{
			oBuf.append(" m_oDocument: null");
		}

		oBuf.append(" m_nVersion: ").append(this.m_nVersion);
		// Appending m_oPrevious calls its toString, which appends its own predecessor in turn, so
		// the text contains the whole chain of earlier versions.
		oBuf.append(" m_oPrevious: ").append(this.m_oPrevious);
		oBuf.append(" m_fModifiable: ").append(this.m_fModifiable);

		// Subclass output goes in before the closing bracket.
		this.toStringSub(oBuf);

		oBuf.append("]");

		return oBuf.toString();
	}

	/**
	 * この要素の属するオブジェクト番号を返す。
	 * @return オブジェクト番号
	 */
	public abstract int getObjectNumber();

	/**
	 * この要素の属する世代番号を返す。
	 * @return 世代番号
	 */
	public abstract int getGenerationNumber();

	/** 本要素の前バージョンの要素を得る。
	 * @return 本要素の前バージョンの要素。なければnullを返す。*/
	final AbstractPAdESElement getPrevious(){
		return this.m_oPrevious;
	}

	/** 前バージョンの同種の要素を取得する。同種がない場合はnullを返す。
	 * @return 前バージョンの同種の要素。無い場合はnullを返す。*/
	final AbstractPAdESElement getPreviousVersionElement(){

		// Only the direct predecessor is examined; if it is a different kind of element, null is
		// returned and no further search is made.
		AbstractPAdESElement oPre = this.getPrevious();

		//前バージョンが存在し今現在の要素と同種ならその要素を返す。
		if(oPre != null && this.instanceOf(oPre))
			return oPre;

		return null;
	}

	/**
	 * 引数の要素が同種か否かを返す。
	 * @param oElement 判定対象の要素
	 * @return true:同種である
	 */
	abstract boolean instanceOf(AbstractPAdESElement oElement);

	/** 属しているPAdESDocumentのPDFStructureを返す。
	 * @return PDFStructure。PAdESDocumentが未設定の場合はnull*/
	final PDFStructure getPDFStructure(){
		// Null until setDocument has been called.
		if(this.getDocument() == null)
			return null;
		return this.getDocument().getDocument();
	}

	/************************************************
	 * 本抽象クラスの内部処理用
	 ************************************************/

	/**
	 * このオブジェクトを含むPAdESDocumentを設定する。
	 * バージョンが未設定の場合は、PAdESDocumentのupdate回数をバージョンとして設定する。
	 * @param oDocument このオブジェクトを含むPAdESDocument*/
	final void setDocument(PAdESDocument oDocument){

		//設定
		this.m_oDocument = oDocument;

		//バージョンが無い場合は設定
		if(this.m_nVersion == -1){
			// -1 marks an unset version; for example, a document at update number 3 gives the
			// element version 3. With the version unset, a null oDocument throws
			// NullPointerException here.
			this.setVersion(oDocument.getDocument().getUpdateNumber());
		}
	}

	/** この要素の変更可能/不可能を設定する
	 * @param fModifiable true:変更可能　false:変更不可能*/
	final void setModifiable( boolean fModifiable){
		// Nothing in this class acts on the flag; it is only recorded for isModifiable.
		this.m_fModifiable = fModifiable;
	}

    /** 前バージョンの要素を設定する。設定された要素は変更不可能になる。
     * @param oPrevious 前バージョンの要素
     */
    final void setPreviousVersion(AbstractPAdESElement oPrevious){

    	//前バージョンの要素を変更不可能にする
    	oPrevious.setModifiable(false);

    	// The predecessor is frozen before the link is stored, and a null argument throws at
    	// setModifiable, leaving m_oPrevious unchanged.
    	this.m_oPrevious = oPrevious;
    }

    /**
     * この要素のバージョンを設定する。
     * @param nVer バージョン*/
    final void setVersion(int nVer){
    	// There is no range check, and any value other than -1 stops setDocument from overwriting
    	// it.
    	this.m_nVersion = nVer;
    }

    /** 各個別継承先ごとのtoString内容をappendする。
     * @param oBuf toString文字列
     */
    abstract void toStringSub(StringBuilder oBuf);

}
