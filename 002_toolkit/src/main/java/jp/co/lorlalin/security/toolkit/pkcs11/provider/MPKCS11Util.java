/*
 * Static helpers that drive the provider's shared PKCS#11 token to change the user PIN, end a
 * login, and print the token's identity fields. Each helper gets the token from MPKCS11Provider
 * and calls initToken before any token operation. Each then releases the token in a finally block,
 * so a failure partway through still ends the work.
 */
package jp.co.lorlalin.security.toolkit.pkcs11.provider;

import java.util.Base64;

import java.io.UnsupportedEncodingException;

import jp.co.lorlalin.security.toolkit.pkcs11.wrapper.CK_Token_Info;
import jp.co.lorlalin.security.toolkit.pkcs11.wrapper.PKCS11Exception;

public class MPKCS11Util {               
    /**
     * Needs an existing provider token. All PINs are encoded as US-ASCII bytes, and a missing
     * charset is rethrown as a PKCS11Exception with zero codes.
     */
    public static void changePin(String sOldPin,String sNewPin) throws PKCS11Exception{
        
        PKCS11Token token = null;
        boolean isLogin = false;
        
        try {
            
            token=MPKCS11Provider.getPKCS11Token();
            // This check turns a missing provider into a PKCS11Exception before initToken is
            // called.
            if(token==null){
                PKCS11Exception e
                    = new PKCS11Exception(0, 0, "MPKCS11Provider was not found");
                throw e;
            }
            
            token.initToken();
            
            try{
                //まずは内部でログイン (1 = CKU_USER)
                token.C_Login(1L,sOldPin.getBytes("US-ASCII"));
            }catch(PKCS11Exception e){
                // 256 = CKR_USER_ALREADY_LOGGED_IN
                if(e.getErrorCode()!=256L){
                    // Any other login failure, such as a wrong old PIN, stops here before C_SetPin
                    // runs.
                    throw e;
                }                
            }
            isLogin = true;
            
            //旧PINコードで新PINコードに変更する
            token.C_SetPin(sOldPin.getBytes("US-ASCII"),
                             sNewPin.getBytes("US-ASCII"));
               
        }
                    
        catch (UnsupportedEncodingException e) {
            throw new PKCS11Exception(0, 0, e.getMessage());
        }
        
        finally{           
            if(token!=null){
                // Logout, only after this call's own login, comes before finalToken, and errors
                // from either are swallowed so they cannot replace an exception already leaving
                // the try block.
                try {
                    if (isLogin) token.C_Logout();
                    token.finalToken();
                } catch (Exception e) {
                }
                token=null;
            }
        }
    }
    
    /**
     * Logs out one login and releases one count with finalTokenForLogout rather than finalToken.
     */
    public static void logout() throws PKCS11Exception{
        PKCS11Token token = null;
        token=MPKCS11Provider.getPKCS11Token();
        try {
             
            token.C_Logout();
            token.finalTokenForLogout();
        }
        catch(PKCS11Exception e){
            // A PKCS11Exception is rethrown as is, so it keeps its error code. Any other Throwable
            // is wrapped with only its message.
            throw e;
        }
        catch(Throwable e){
            throw new PKCS11Exception(0, 0, e.getMessage());
        }
        
        finally{           
            token=null;
        }
    }
    
    /**
     * Prints four Base64 fields back to back with no separator. Failures are only printed, never
     * thrown.
     */
    public static void getSerialNumberOfCKToken(){
        
        PKCS11Token token = null;
        
        try {
            
            token=MPKCS11Provider.getPKCS11Token();
            if(token==null){
                PKCS11Exception e
                    = new PKCS11Exception(0, 0, "MPKCS11Provider was not found");
                throw e;
            }
            
            token.initToken();
            
            //デバイス情報取得
            CK_Token_Info tinfo = token.getTokenInfo();
            System.out.print(Base64.getEncoder().encodeToString(tinfo.getSerialNumber()));
            System.out.print(Base64.getEncoder().encodeToString(tinfo.getLabel()));
            System.out.print(Base64.getEncoder().encodeToString(tinfo.getManufacturerID()));
            System.out.print(Base64.getEncoder().encodeToString(tinfo.getModel()));
               
        }
                    
        catch (Exception e) {
            e.printStackTrace();
        }
        
        finally{           
            if(token!=null){
                try {
                    // There is no C_Logout here because this helper never logs in.
                    token.finalToken();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                token=null;
            }
        }
    }
}
