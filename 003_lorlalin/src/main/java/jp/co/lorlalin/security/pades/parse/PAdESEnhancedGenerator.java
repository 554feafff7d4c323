/*
 * Supplies the fixed values that AbstractPAdESSignGenerator asks its subclasses for when building
 * a PAdES-Enhanced signature: the Sig type, the Adobe.PPKLite filter, the ETSI.CAdES.detached
 * subfilter, a fixed field F value, and permission to add a P entry. The time-dependent values,
 * the M entry and the field T name, are computed from the clock at each call, so two calls can
 * yield different strings. No Name entry is supplied. Both constructors only forward to the
 * parent, which receives the target document and optionally a content size.
 */
package jp.co.lorlalin.security.pades.parse;

import java.util.Date;

import jp.co.lorlalin.security.pades.util.PAdESUtil;

/**
 * 任意のPDFに対しデジタル署名をつけるためのジェネレータ。<br> 
 * PAdES-Enhanced形式の署名を付与する。<br> 
 */
public final class PAdESEnhancedGenerator extends AbstractPAdESSignGenerator
{
	public static final String SIG_TYPE_SIG = "Sig";
	
	public static final String SIG_FILTER_ADOBEPPKLITE = "Adobe.PPKLite";
	
	public static final String SIG_SUBFILTER_ETSICADESDETACHED = "ETSI.CAdES.detached";
	
	public static final String SIGFIELD_T_PADESENHANCED = "PAdES-Enhanced";
	
	public static final int SIGFIELD_F_VALUE = 132;
	
	/**
	 * 対象PDFを渡してインスタンスを生成する。 <br>
	 * @param oTargetPDF 対象PDFのPAdESDocument
	 * @throws PAdESParseException インスタンスの生成に失敗した場合
	 */
	public PAdESEnhancedGenerator(PAdESDocument oTargetPDF)
		throws PAdESParseException
	{
		super(oTargetPDF);
		
		return;
	}
	
	/**
	 * 対象PDFを渡してインスタンスを生成する。 <br>
	 * @param oTargetPDF 対象PDFのPAdESDocument
	 * @param nContentByteSize PDF SIG_Contentsに取るサイズを調整したい場合のサイズ
	 * @throws PAdESParseException インスタンスの生成に失敗した場合
	 */
	public PAdESEnhancedGenerator(PAdESDocument oTargetPDF, int nContentByteSize)
		throws PAdESParseException
	{
		// The requested content size is handed to the parent constructor unchanged.
		super(oTargetPDF, nContentByteSize);
		
		return;
	}
	

	/*-- 実装のためのメソッド群 --*/
	
	/**
	 * PAdES拡張形式デジタル署名を表す定型文字列を取得する。
	 * @see AbstractPAdESSignGenerator#getSigType()
	 */
	@Override
	String getSigType(){
		
		return SIG_TYPE_SIG;
	}
	
	/**
	 * PAdES拡張形式デジタル署名を表す定型文字列を取得する。
	 * @see AbstractPAdESSignGenerator#getSigFilter()
	 */
	@Override
	String getSigFilter()
	{
		return SIG_FILTER_ADOBEPPKLITE;
	}
	
	/**
	 * PAdES拡張形式デジタル署名を表す定型文字列を取得する。
	 * @see AbstractPAdESSignGenerator#getSigSubFilter()
	 */
	@Override
	String getSigSubFilter()
	{
		return SIG_SUBFILTER_ETSICADESDETACHED;
	}
	
	/**
	 * PAdES拡張形式の場合、署名付与時刻の情報を取得する。
	 * @see AbstractPAdESSignGenerator#getSigMOpt()
	 */
	@Override
	String getSigMOpt(){
		
		// A new Date is taken on every call, so the M value reflects when this hook is invoked,
		// not when the generator was built.
		return PAdESParseUtil.toStringWithZone(new Date()); //現在時刻を適用
	}
	
	/**
	 * PAdES拡張形式の場合、署名を付与する担当者に関する情報を設定しない。
	 * @see AbstractPAdESSignGenerator#getSigNameOpt()
	 */
	@Override
	String getSigNameOpt(){
		
		return null;
	}
	
	/**
	 * PAdES拡張形式の場合、署名を定義するための、
	 * AcroFormに対応する定型文字列に日時を付加した文字列を取得する。
	 * @see AbstractPAdESSignGenerator#getSigFiledT()
	 */
	@Override
	String getSigFiledT(){
		
		// The field name is the fixed prefix followed directly by the string from
		// PAdESUtil.getYYYYMMddHHmmssZ, with no separator, so it differs between calls made at
		// different times.
		return new StringBuilder(SIGFIELD_T_PADESENHANCED).append(PAdESUtil.getYYYYMMddHHmmssZ()).toString();
	}
	
	/**
	 * PAdES拡張形式の場合、署名を定義するための、
	 * AcroFormに対応する定型値を取得する。
	 * @see AbstractPAdESSignGenerator#getSigFiledF()
	 */
	@Override
	Integer getSigFiledF(){
		
		return SIGFIELD_F_VALUE;
	}
	
	/**
	 * PAdES拡張形式の場合、署名作成時のAcroFormに追加が許可されている要素であるため、
	 * <code>true</code>を返す。
	 * @see AbstractPAdESSignGenerator#isAllowedToAddSigFieldP()
	 */
	@Override
	boolean isAllowedToAddSigFieldP(){
		
		return true;
	}
	
	/**
	 * (デバッグ用：PAdES拡張形式側のフィールド追加分のみ記述)
	 * @see AbstractPAdESSignGenerator#toStringSub(StringBuilder)
	 */
	@Override
	void toStringSub(StringBuilder oBuf){
		
		//PAdES-Enhancedでは特に追加フィールドなし
		
		return;
	}
}
