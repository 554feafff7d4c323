/*
 * Checked exception carrying an optional message and no other state.
 */
package jp.co.lorlalin.security.toolkit.x509;

public class X509ValueCheckException extends Exception{

	public X509ValueCheckException(){
		super();
	}

	public X509ValueCheckException(String inMsg){
		super(inMsg);
	}

}
