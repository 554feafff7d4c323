/*
 * Shared validation helpers for the sign configuration classes. Each failing check builds an
 * XAdESSignOnDemandException from the given name plus a fixed suffix, logs it at SEVERE through
 * XAdESLogManager, and throws it. Nested members are checked by calling their own validate, so one
 * top-level validate walks the whole configuration and stops at the first failure. getTrimmed is
 * the null-tolerant trim that setters use before storing strings.
 */
package jp.co.lorlalin.security.xades.config.sign;

import java.util.List;
import java.util.logging.Level;

import jp.co.lorlalin.security.xades.log.XAdESLogManager;
import jp.co.lorlalin.security.xades.sign.ondemand.XAdESSignOnDemandException;
import jp.co.lorlalin.security.xades.util.XAdESUtil;

/**
 * 全署名構成要素条件設定基底クラス
 *
 */
public abstract class AbstractXAdESSignConfigurationBase
	implements XAdESSignConfigurationBase
{
// **************************************************************************
//	Sub Compoments to check
// **************************************************************************
	/**
	 * ValidatableMemberの妥当性を確認します
	 * @param oMember 確認するメンバ
	 * @param fAllowNull 呼び出し側がnullを認めるかどうか
	 * @param sName 例外メッセージの前に付ける名前
	 */
	protected final void checkValidatableMember(XAdESSignConfigurationBase oMember, boolean fAllowNull, String sName) throws XAdESSignOnDemandException
	{
		// When null is allowed, a null member is skipped. A non-null member is always validated.
		if( ! fAllowNull && oMember == null )
		{
			XAdESSignOnDemandException ex = new XAdESSignOnDemandException( sName + "が未設定です" );
			XAdESLogManager.getLogger().log( Level.SEVERE, "生成署名条件不正", ex );
			throw ex;
		}
		
		if( oMember != null )
		{
			oMember.validate();
		}
	}

	/**
	 * ValidatableMemberのListの妥当性を確認します
	 * @param vMember 確認するリスト
	 * @param fAllowNull 呼び出し側がnullを認めるかどうか
	 * @param sName 例外メッセージの前に付ける名前
	 */
	protected final void checkListOfValidatableMember(List<? extends XAdESSignConfigurationBase> vMember, boolean fAllowNull, String sName) throws XAdESSignOnDemandException
	{
		// fAllowNull covers only the list itself. A null element inside the list fails below
		// either way, and an empty list passes.
		if( ! fAllowNull && vMember == null )
		{
			XAdESSignOnDemandException ex = new XAdESSignOnDemandException( sName + "が未設定です" );
			XAdESLogManager.getLogger().log( Level.SEVERE, "生成署名条件不正", ex );
			throw ex;
		}
		
		if( vMember != null )
		{
			// The loop bound comes from XAdESUtil.getCollectionSize and is evaluated again on each
			// pass.
			for( int nIndex = 0; nIndex < XAdESUtil.getCollectionSize( vMember ); nIndex ++ )
			{
				if( vMember.get(nIndex) == null )
				{
					XAdESSignOnDemandException ex = new XAdESSignOnDemandException( sName + "の要素が不正です" );
					XAdESLogManager.getLogger().log( Level.SEVERE, "生成署名条件不正", ex );
					throw ex;
				}
				
				// The element is validated right after its null check, so an invalid element stops
				// the loop before later ones are looked at.
				vMember.get(nIndex).validate();
			}
		}
	}

	/**
	 * ValidataleMemberではない、NonValidatableMemberの妥当性を確認します
	 * @param oMember 確認するメンバ
	 * @param sName 例外メッセージの前に付ける名前
	 */
	protected final void checkNonValidatableMember(Object oMember, String sName ) throws XAdESSignOnDemandException
	{
		// Only null is rejected. The object's contents are never inspected, so an empty string
		// passes.
		if( oMember == null )
		{
			XAdESSignOnDemandException ex = new XAdESSignOnDemandException( sName + "が未設定です" );
			XAdESLogManager.getLogger().log( Level.SEVERE, "生成署名条件不正", ex );
			throw ex;
		}
	}

	/**
	 * StringMemberの妥当性を確認します
	 * @param sMember 確認するメンバ
	 * @param sName 例外メッセージの前に付ける名前
	 */
	protected final void checkStringMember(String sMember, String sName ) throws XAdESSignOnDemandException
	{
		// Null is not allowed here.
		checkStringMember(sMember, sName, false);
	}

	/**
	 * StringMemberの妥当性を確認します
	 * @param sMember 確認するメンバ
	 * @param sName 例外メッセージの前に付ける名前
	 * @param fAllowNull 呼び出し側がnullを認めるかどうか
	 */
	protected final void checkStringMember(String sMember, String sName, boolean fAllowNull) throws XAdESSignOnDemandException
	{
		// An empty string is rejected even when null is allowed. With fAllowNull true, null passes
		// but "" fails. No trimming happens here, so "  " passes unless the setter trimmed it.
		if( ( ! fAllowNull && sMember == null ) || ( sMember != null && sMember.length() == 0 ) )
		{
			XAdESSignOnDemandException ex = new XAdESSignOnDemandException( sName + "が未設定です" );
			XAdESLogManager.getLogger().log( Level.SEVERE, "生成署名条件不正", ex );
			throw ex;
		}
	}

	/**
	 * trueかどうかチェック
	 * @param fSuccessCondition trueであることが期待される条件
	 * @param sErrorMessage 条件を満たさなかったとき使用するエラーメッセージ
	 */
	protected final void check( boolean fSuccessCondition, String sErrorMessage ) throws XAdESSignOnDemandException
	{
		// The error message is used as given, with no name prefix.
		if( ! fSuccessCondition )
		{
			XAdESSignOnDemandException ex = new XAdESSignOnDemandException( sErrorMessage );
			XAdESLogManager.getLogger().log( Level.SEVERE, "生成署名条件不正", ex );
			throw ex;
		}
	}

	/**
	 * nullな要素が含まれていないか確認します。
	 * @param vMember チェック対象リスト
	 * @param sListName Exceptionに指定されるメッセージの前に付ける名前
	 */
	protected final void checkIncludeNull(List vMember, String sListName) throws XAdESSignOnDemandException
	{
		// A null list passes. Elements are checked only for null and are not validated.
		if( vMember != null )
		{
			int nSize = vMember.size();
			for( int nIndex = 0; nIndex < nSize; nIndex ++ )
			{
				if( vMember.get(nIndex) == null )
				{
					XAdESSignOnDemandException ex = new XAdESSignOnDemandException( sListName + "の要素が不正です" );
					XAdESLogManager.getLogger().log( Level.SEVERE, "生成署名条件不正", ex );
					throw ex;
				}
			}
		}
	}

// **************************************************************************
//	Tail Function
// **************************************************************************
	/**
	 * null でも安全にtrimします。
	 * @param sParam trim対象のパラメータ
	 * @return nullの時はnullを返却します。
	 */
	protected final String getTrimmed(String sParam)
	{
		// Keeps null as null, so callers can still tell "not set" from "set".
		if(sParam == null)
		{
			return null;
		}
		else
		{
			return sParam.trim();
		}
	}
}
