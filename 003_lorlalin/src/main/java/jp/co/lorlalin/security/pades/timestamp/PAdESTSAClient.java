/*
 * Obtains a time-stamp token for a caller-supplied hash from a time-stamp server. A caller first
 * calls init with a configuration and a digest, which are checked, copied and kept in fields.
 * getTimeStampToken then loops over attempts. Each attempt builds a freshly encoded request
 * (policy, optional nonce, message imprint) and passes it to accessTSA, which logs in, sends the
 * request, decodes the response and logs out. A null result from accessTSA means try again, while
 * a failed login or running out of attempts ends in a PAdESTimeStampException. The random source
 * for nonces is created lazily and then shared by every later request of the instance.
 */
package jp.co.lorlalin.security.pades.timestamp;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.co.melco.tslib.MessageImprint;
import jp.co.melco.tslib.PKIStatusInfo;
import jp.co.melco.tslib.TSException;
import jp.co.melco.tslib.TimeStampReq;
import jp.co.melco.tslib.TimeStampResp;
import jp.co.lorlalin.security.pades.PAdESCallingSequenceException;
import jp.co.lorlalin.security.pades.PAdESGeneralException;
import jp.co.lorlalin.security.pades.PAdESParameterException;
import jp.co.lorlalin.security.pades.config.PAdESTSAConfiguration;
import jp.co.lorlalin.security.pades.log.PAdESLogManager;
import jp.co.lorlalin.security.timestamp.requester.LoginException;
import jp.co.lorlalin.security.timestamp.requester.LogoutException;
import jp.co.lorlalin.security.timestamp.requester.SendReceiptException;
import jp.co.lorlalin.security.toolkit.base64.Base64;


/**
 *  タイムスタンプアクセスの要求および受領を行います。
 *
 */
final public class PAdESTSAClient
{
    /**
     * Messages carried by the thrown exceptions; the LOG_MSG_ constants below are the texts
     * written to the logger alongside them.
     */
    private static final String EX_MSG_001 = "タイムスタンプアクセス情報が指定されていません";
    private static final String EX_MSG_002 = "タイムスタンプ対象ハッシュデータが指定されていません";
    private static final String EX_MSG_003 = "ハッシュアルゴリズムとハッシュデータ長が一致しません";
    private static final String EX_MSG_004 = "リトライ回数を超えました";
    private static final String EX_MSG_005 = "タイムスタンプリクエスト生成でTSExceptionを検出しました";
    private static final String EX_MSG_006 = "タイムスタンプレスポンスにタイムスタンプトークが設定されていません";

    private static final String LOG_MSG_001 = "パラメータが不正です";
    private static final String LOG_MSG_002 = "タイムスタンプトークンの取得に失敗しました";
    private static final String LOG_MSG_003 = "タイムスタンプサーバへのアクセスを開始します";
    private static final String LOG_MSG_004 = "タイムスタンプサーバへのアクセスを終了しました";
    private static final String LOG_MSG_005 = "タイムスタンプリクエストデータの生成に失敗しました";
    private static final String LOG_MSG_006 = "呼び出し順序が不正です";
    private static final String LOG_MSG_007 = "TSAへのログインに失敗しました";

    /**
     * Private copy of the digest made by init, so later changes to the caller's array do not alter
     * requests; null until init succeeds.
     */
    private byte[]                    m_bHashedMessage  = null;
    /**
     * Created on the first nonce request by getSecureRandomInstance and reused for every later
     * nonce of this instance.
     */
    private SecureRandom              m_oRandom         = null;
    /**
     * Null until init succeeds; getTimeStampToken uses this to detect that init was never called.
     */
    private PAdESTSAConfiguration     m_oTSAConfig      = null;


    /**
     *  タイムスタンプトークン取得を行います。
     *
     *  @return タイムスタンプトークン
     *  @throws PAdESCallingSequenceException 不正な呼び出し
     *  @throws PAdESParameterException       不正なパラメータ
     *  @throws PAdESTimeStampException タイムスタンプトークン取得失敗
     */
    public byte[] getTimeStampToken () throws PAdESCallingSequenceException, PAdESTimeStampException, PAdESParameterException
    {
    	byte[]  bTSToken = null;

    	try
    	{
            getLogger().log( Level.INFO, LOG_MSG_003 );

            // init is the only path that sets this, and it stores the configuration only after
            // both checks pass, so a missing or failed init leaves it null.
            if ( getTSAConfig() == null )
            {
                PAdESCallingSequenceException  e =
                        new PAdESCallingSequenceException ( EX_MSG_001 );
                getLogger().log( Level.SEVERE, LOG_MSG_006, e );
                throw e;
            }

            // The configured count is extra attempts on top of the first one: a retry count of 2
            // gives three passes, and 0 gives exactly one.
            int nRetryCount = getTSAConfig().getRetryCount() + 1;
            for (int i = 0; i < nRetryCount; i++)
            {
                // A new requester and a newly encoded request are made on each pass, so each
                // attempt has its own login session and, when enabled, its own nonce.
                PAdESTSRequester  oTSRequester = new PAdESTSRequester( getTSAConfig() );

                // accessTSA returns null for any failure it absorbs; a LoginException, or a
                // PAdESTimeStampException from encoding the request, is not absorbed and leaves
                // the loop at once.
                bTSToken = accessTSA( oTSRequester, generateTSRequest() );
                if ( bTSToken != null )
                {
                    break;
                }
            }

            if ( bTSToken == null )
            {
                PAdESTimeStampException  e =
                        new PAdESTimeStampException( EX_MSG_004 );
                getLogger().log( Level.SEVERE, LOG_MSG_002, e );
                throw e;
            }
    	}
        catch ( LoginException  e )
        {
            // A login failure is not retried: it is reported with the same attempts-exceeded
            // message, with the original exception kept as the cause.
            getLogger().log( Level.WARNING, LOG_MSG_007, e );
            printCause( e );

            PAdESTimeStampException  ee =
                    new PAdESTimeStampException( EX_MSG_004, e );
            getLogger().log( Level.SEVERE, LOG_MSG_002, ee );
            throw ee;
        }
        finally
        {
            // Runs on every exit, including when an exception is thrown, so each start log line
            // has a matching end line.
            getLogger().log( Level.INFO, LOG_MSG_004 );
        }

        return bTSToken;
    }


    /**
     *  TSAアクセスのために初期化します.
     * @param oTSAConfig 設定情報
     * @param bHashedMessage メッセージダイジェスト（バイト配列）
     * @throws PAdESParameterException 不正なパラメータ
     * @see {@link #getTimeStampToken()}
     */
    public void init ( PAdESTSAConfiguration oTSAConfig, byte[] bHashedMessage ) throws PAdESParameterException
    {
        if ( oTSAConfig == null )
        {
            PAdESParameterException  e =
                    new PAdESParameterException ( EX_MSG_001 );
            getLogger().log( Level.SEVERE, LOG_MSG_001, e );
            throw e;
        }
        // nullおよび0バイトのときはエラーとする。
        if ( bHashedMessage == null || 0 == bHashedMessage.length )
        {
            PAdESParameterException  e =
                    new PAdESParameterException ( EX_MSG_002 );
            getLogger().log( Level.SEVERE, LOG_MSG_001, e );
            throw e;
        }

        // ハッシュデータの長さチェックを行う
        int  nLength = bHashedMessage.length;
        // Checked before anything is stored, so a rejected call leaves the previous configuration
        // and digest in place.
        checkHashedMessage( oTSAConfig, nLength );

        setTSAConfig( oTSAConfig );
        // ハッシュデータを複製して保持する
        byte[] bTempHash = new byte[ nLength ];
        System.arraycopy( bHashedMessage, 0, bTempHash, 0, nLength );
        setHashedMessage( bTempHash );
    }


    /**
     *  デバッグ可能な文字列で返します。
     *
     *  @return プロパティ値を含む文字列
     */
    @Override
    public String toString ()
    {
        StringBuilder  buffer = new StringBuilder();

        String      sCRLF = System.getProperty( "line.separator" );

        buffer.append( "[PAdESTSAClient:" );
        buffer.append( sCRLF );
        buffer.append( " m_bHashedMessage: " );
        if ( getHashedMessage() == null )
        {
            buffer.append( " null " );
            buffer.append( sCRLF );
        }
        else
        {
            // The digest is shown Base64-encoded rather than as the array's identity string.
            buffer.append( new String( Base64.encode(getHashedMessage()) ) );
            buffer.append( sCRLF );
        }
        buffer.append( " m_oRandom: " );
        // Appends the SecureRandom's own toString, or null before the first nonce has been made.
        buffer.append( m_oRandom );
        buffer.append ( sCRLF );
        buffer.append( " m_oTSAConfig: " );
        buffer.append ( getTSAConfig() );
        buffer.append ( sCRLF );
        buffer.append( "]" );

        return buffer.toString();
    }


    /**
     *  タイムスタンプサーバへアクセスします。
     *
     *  @param  oTSRequester タイムスタンプサーバへのアクセスを行うオブジェクト
     *  @param  bTSRequest  タイムスタンプリクエスト
     *  @return タイムスタンプトークン
     *  @throws LoginException ログイン失敗
     */
    private byte[] accessTSA ( PAdESTSRequester oTSRequester, byte[] bTSRequest ) throws LoginException
    {
        byte[]      bTSToken = null;
        boolean     fLogout  = false;
        // fRetry starts true and is cleared only once a token has been extracted, so any earlier
        // failure makes this method return null to ask for another attempt.
        boolean     fRetry   = true;

        try
        {
            oTSRequester.login();
            // Set only after login succeeds, so logout is attempted only for a session that was
            // actually opened.
            fLogout = true;

            byte[]  bTSResponse = oTSRequester.getTimeStampResponse( bTSRequest );

            bTSToken = getTimeStampToken( bTSResponse );
            // Cleared before sendReceipt, so a SendReceiptException after this point still returns
            // the token already obtained.
            fRetry   = false;

            oTSRequester.sendReceipt();
        }
        catch ( TSException  e )
        {
            // Parse or library failures are logged and absorbed; because fRetry is still true, the
            // caller sees null and tries again.
            getLogger().log( Level.WARNING, LOG_MSG_002, e );
            printCause( e );
        }
        catch ( PAdESTimeStampException  e )
        {
            getLogger().log( Level.WARNING, LOG_MSG_002, e );
            printCause( e );
        }
        catch ( PAdESGeneralException  e )
        {
            getLogger().log( Level.WARNING, LOG_MSG_002, e );
            printCause( e );
        }
        catch (SendReceiptException e) {
            getLogger().log( Level.WARNING, LOG_MSG_002, e );
            printCause( e );
		}
        finally
        {
            if ( fLogout )
            {
                // Logout runs after both success and failure; if logout fails, fRetry is cleared
                // so the value held in bTSToken is returned as it is.
                if ( logout( oTSRequester ) == false )
                {
                    fRetry = false;
                }
            }

            if ( fRetry )
            {
                // リトライする場合、nullを返す。
                bTSToken = null;
            }
        }

        return bTSToken;
    }


    /**
     *  ハッシュデータの長さチェックを行う。
     *  @param  oTSAConfig  TSA情報
     *  @param  nLength     ハッシュデータの長さ
     *  @throws PAdESParameterException     長さ不正のため例外通知
     */
    private void checkHashedMessage ( PAdESTSAConfiguration oTSAConfig, int nLength ) throws PAdESParameterException
    {
        // 想定サイズが1バイトでも異なる場合は例外通知
        int     nHashAlgo = oTSAConfig.getHashAlgorithmForTSToken();
        // For example, code 2 requires 32 bytes, so a 20-byte digest passed with it is rejected;
        // any code other than 1, 2 or 4, such as 3, requires 48.
        int     nTargetLength = 0;
        if ( nHashAlgo == PAdESTSAConfiguration.HASH_ALGORITHM_SHA1 )
        {
            nTargetLength = 20;     // SHA1
        }
        else if ( nHashAlgo == PAdESTSAConfiguration.HASH_ALGORITHM_SHA256 )
        {
            nTargetLength = 32;     // SHA256
        }
        else if ( nHashAlgo == PAdESTSAConfiguration.HASH_ALGORITHM_SHA512 )
        {
            nTargetLength = 64;     // SHA512
        }
        else    // それ以外はSHA384とする
        {
            nTargetLength = 48;     // SHA384
        }
        if ( nLength != nTargetLength )
        {
            PAdESParameterException e =
                    new PAdESParameterException( EX_MSG_003 );

            getLogger().log( Level.SEVERE, LOG_MSG_001, e );
            throw e;
        }
    }


    /**
     *  TSPライブラリが対応しているダイジェストアルゴリズムに変換する
     *  @return 変換したアルゴリズム
     */
    private int convertHashAlgorithmByTSPLibrary ()
    {
        int  nHashAlgorithmByTSP = 0;

        // Uses the same codes and the same fallback as checkHashedMessage, so the identifier
        // placed in the imprint pairs with the length class checked in init: code 2 becomes 4,
        // code 4 becomes 6, and anything unlisted becomes 5.
        switch ( m_oTSAConfig.getHashAlgorithmForTSToken() )
        {
            case PAdESTSAConfiguration.HASH_ALGORITHM_SHA1:  // SHA1
            {
                nHashAlgorithmByTSP = MessageImprint.SHA1;
                break;
            }
            case PAdESTSAConfiguration.HASH_ALGORITHM_SHA256:   // SHA_256
            {
                nHashAlgorithmByTSP = MessageImprint.SHA256;
                break;
            }
            case PAdESTSAConfiguration.HASH_ALGORITHM_SHA512:   // SHA_512
            {
                nHashAlgorithmByTSP = MessageImprint.SHA512;
                break;
            }
            default:
            {
                nHashAlgorithmByTSP = MessageImprint.SHA384;   // SHA_384
                break;
            }
        }

        return nHashAlgorithmByTSP;
    }


    /**
     *  ノンスを生成します。
     *
     *  @return ノンス値
     */
    private String generateNonce ()
    {
        int  val = 0;

        SecureRandom  oSecureRandom = getSecureRandomInstance();

        // Draws until the value is positive, rejecting zero and negatives, so the nonce is always
        // the decimal text of a value from 1 to Integer.MAX_VALUE.
        while (val <= 0)
        {
            val = oSecureRandom.nextInt();
        }

        return Integer.toString( val );
    }


    /**
     *  タイムスタンプリクエストデータを生成します。
     *
     *  @return タイムスタンプリクエストデータ
     *  @throws PAdESTimeStampException 生成エラー
     */
    private byte[] generateTSRequest () throws PAdESTimeStampException
    {
    	try
    	{
            TimeStampReq  oTSRequest = new TimeStampReq();

            // Policy and nonce are optional request fields and are set only when the configuration
            // supplies or enables them.
            if ( getTSAConfig().getTSAPolicy() != null )
            {
                oTSRequest.setReqPolicy( getTSAConfig().getTSAPolicy() );
            }
            if ( getTSAConfig().isUseNonceInTSRequest() )
            {
                oTSRequest.setNonce( generateNonce() );
            }

            int  nHashAlgorithm = convertHashAlgorithmByTSPLibrary();
            // Depends on init having stored a checked digest; getHashedMessage returns null before
            // init.
            oTSRequest.setMessageImprint( new MessageImprint(
                                            nHashAlgorithm,
                                            getHashedMessage() ));
            // Asks the server to include its signing certificate in the response, as defined for
            // RFC 3161 requests.
            oTSRequest.setCertReq( true );

            return oTSRequest.encode();
    	}
    	catch( TSException e )
    	{
            // Library failures while building or encoding are wrapped as PAdESTimeStampException;
            // getTimeStampToken does not catch this, so it ends all remaining attempts.
            getLogger().log( Level.WARNING, LOG_MSG_005, e );
            PAdESTimeStampException  ee =
                    new PAdESTimeStampException( EX_MSG_005, e );
            getLogger().log( Level.SEVERE, LOG_MSG_005, ee );
            throw ee;
    	}
    }


    /**
     *  ハッシュドメッセージを取得します。
     *
     *  @return ハッシュドメッセージ
     */
    private byte[] getHashedMessage ()
    {
        return m_bHashedMessage;
    }
    

    /**
     *  ロガーを取得します。<p>
     *
     *  @return ロガー
     */
    private Logger getLogger ()
    {
        return PAdESLogManager.getLogger();
    }


    /**
     *  SecureRandomを取得します。<p>
     *
     *  @return SecureRandom
     */
    private SecureRandom getSecureRandom ()
    {
        return m_oRandom;
    }


    /**
     *  SecureRandomクラスのインスタンスを取得します。
     *
     *  @return SecureRandom
     */
    private SecureRandom getSecureRandomInstance ()
    {
        // The generator is built once per instance; later calls return the same object without
        // reseeding it.
        if ( getSecureRandom() == null )
        {
            try
            {
                setSecureRandom( SecureRandom.getInstance( "SHA1PRNG" ) );
            }
            catch ( NoSuchAlgorithmException  e )
            {
                getLogger().log( Level.WARNING, LOG_MSG_001, e );
                // Falls back to the platform's default SecureRandom when the named algorithm is
                // unavailable.
                setSecureRandom( new SecureRandom() );
            }

            // Seeded with the current time on either path, before its first use by generateNonce.
            getSecureRandom().setSeed( System.currentTimeMillis() );
        }
        return getSecureRandom();
    }


    /**
     *  タイムスタンプレスポンスからタイムスタンプトークンを取得します。
     *
     *  @param  bTSResponse タイムスタンプレスポンス
     *  @return タイムスタンプトークン
     *  @throws  TSException              パース失敗
     *  @throws  PAdESTimeStampException  タイムスタンプトークンが存在しない
     */
    private byte[] getTimeStampToken ( byte[] bTSResponse ) throws TSException, PAdESTimeStampException
    {
        TimeStampResp  oTSResponse = new TimeStampResp();
        // A malformed response raises TSException here, which accessTSA logs and absorbs so the
        // attempt is retried.
        oTSResponse.decode( bTSResponse );

        PKIStatusInfo  oPKIStatusInfo = oTSResponse.getStatus();
        int            nStatus = oPKIStatusInfo.getStatus();

        // 0:granted, 1:grantedWithMods 以外はエラー
        if (    0 != nStatus &&
                1 != nStatus )
        {
            PAdESTimeStampException  e =
                    new PAdESTimeStampException( EX_MSG_006 );
            // The status info and the whole response in Base64 are passed as log parameters so a
            // rejected response can be inspected later.
            getLogger().log( Level.SEVERE, LOG_MSG_001,
                             new Object[] {e, oPKIStatusInfo,
                                           new String( Base64.encode(bTSResponse))} );
            throw e;
        }

        // Only statuses 0 and 1 reach this point.
        return oTSResponse.getTimeStampToken();
    }


    /**
     *  タイムスタンプアクセス情報を取得します。
     *
     *  @return タイムスタンプアクセス情報
     */
    private PAdESTSAConfiguration getTSAConfig ()
    {
        return m_oTSAConfig;
    }


    /**
     *  TSAからのログアウトを行います。
     *
     *  @param  oTSRequester タイムスタンプリクエスタ
     *  @return true :リトライフラグを変更しない
     *          false:リトライしない
    */
    private boolean logout ( PAdESTSRequester oTSRequester )
    {
        // Stays true unless logout itself fails; a PAdESCallingSequenceException from logout is
        // only logged and does not change the result.
        boolean  fNotNeedSetRetryFlagToFlase = true;

        try
        {
            oTSRequester.logout();
        }
        catch ( PAdESCallingSequenceException  e )
        {
            getLogger().log( Level.WARNING, LOG_MSG_002, e );
        }
        catch (LogoutException e)
        {
            getLogger().log( Level.WARNING, LOG_MSG_002, e );
            printCause( e );
            
            fNotNeedSetRetryFlagToFlase = false;
        }

        return  fNotNeedSetRetryFlagToFlase;
    }


    /**
     *  例外の原因を出力します。
     *
     *  @param e 例外クラス
     */
     private void printCause ( Exception e )
     {
         // For example, a class name a.b.LoginException yields the message LoginException.
         String  sErrorClassFullName = e.getClass().getName();
         String  sErrorClassName =
                 sErrorClassFullName.substring( sErrorClassFullName.lastIndexOf(".") + 1,
                                                sErrorClassFullName.length() );
         
         // Walks the cause chain starting from the first cause and logs each level separately; the
         // exception passed in is not logged here because callers log it themselves.
         for ( Throwable  next = e.getCause(); next != null; next = next.getCause() )
         {
             getLogger().log( Level.WARNING, sErrorClassName, next );
         }
     }


    /**
     *  ハッシュドメッセージを設定します。
     *
     *  @param hashedMessage ハッシュドメッセージ
     */
    private void setHashedMessage ( byte[] hashedMessage )
    {
        // Stores the reference as given; init passes it a fresh copy.
        m_bHashedMessage = hashedMessage;
    }


    /**
     *  SecureRandomを設定します。
     *
     *  @param random  SecureRandom
     */
    private void setSecureRandom ( SecureRandom random )
    {
        m_oRandom = random;
    }


    /**
     *  タイムスタンプアクセス情報を設定します。
     *
     *  @param  oTSAConfig タイムスタンプアクセス情報
     */
    private void setTSAConfig ( PAdESTSAConfiguration oTSAConfig )
    {
        // Called by init only after the configuration and digest have passed their checks.
        m_oTSAConfig = oTSAConfig;
    }
}
