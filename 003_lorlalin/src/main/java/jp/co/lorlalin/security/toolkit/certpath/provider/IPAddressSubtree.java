/*
 * Holds one IP name-constraint entry as raw bytes and decides containment from the array lengths.
 * Arrays of 8 or 32 bytes are read as an address followed by a mask for IPv4 or IPv6, and 4 or 16
 * bytes as a bare address. checkWithin compares this entry with another IPAddressSubtree, stops at
 * the first mismatching byte and logs the reason at FINEST. set keeps the caller's array without
 * copying, so later changes to that array change the outcome.
 */
package jp.co.lorlalin.security.toolkit.certpath.provider;

import java.util.Arrays;

import jp.co.lorlalin.security.toolkit.util.logging.Level;
import jp.co.lorlalin.security.toolkit.util.logging.Logger;
import jp.co.lorlalin.security.toolkit.x509.X509Util;

/**
 * サブツリーのIPアドレスを扱う。
 * 
 */
public class IPAddressSubtree extends NameSubtree {
	
	/**
	 * デフォルトのロガーを定義する
	 */
	private static final Logger fLogger = 
		Logger.getLogger("jp.co.mitshbishielectric.security.toolkit.certpath.validator");

	/**
	 * クラス名
	 */
	private static final String CLASS_NAME = "IPAddressSubtree";

	/**
	 * サブツリーのIPアドレスを格納する。
	 */
	private byte[] fIPAddressSubtree;
	
	/**
	 * IPv4のバイト数
	 */
	private static final int LENGTH_IPV4_BYTES = 4;

	/**
	 * IPv6のバイト数
	 */
	private static final int LENGTH_IPV6_BYTES = 16;
	
	/**
	 * サブツリーのIPアドレスを設定する。
	 * @param inSubtree サブツリー(IPアドレス＋サブネットマスク)
	 */
	public void set(final byte[] inSubtree) {
		
		//メソッド名
		final String method = "set(byte[])";

		fLogger.entering(CLASS_NAME, method, inSubtree);

		
		// Stored by reference with no length check; any length reaches checkWithin, where an
		// unrecognised pairing falls back to exact array equality.
		fIPAddressSubtree = inSubtree;		

		fLogger.exiting(CLASS_NAME, method);
	}

	/**
	 * 対象のサブツリーを格納したインスタンスの内部に包含されているかをチェックする。
	 * @param inTarget 対象のサブツリーを格納したインスタンス
	 * @return 対象のサブツリーが内部に包含される場合は、true、そうでない場合は、false
	 * @see jp.co.lorlalin.security.toolkit.certpath.provider.NameSubtree#checkWithin(jp.co.lorlalin.security.toolkit.certpath.provider.NameSubtree)
	 */
	@Override
	public boolean checkWithin(final NameSubtree inTarget) {
		
		//メソッド名
		final String method = "NameSubtree";

		fLogger.entering(CLASS_NAME, method, inTarget);

		// Starts true and is cleared only when a comparison fails, so the first failing byte
		// decides the result.
		boolean result = true;
		
		// The cast throws ClassCastException for any other NameSubtree subclass, and a null target
		// fails with NullPointerException at the length test below.
		IPAddressSubtree target = (IPAddressSubtree) inTarget;
		
        if (fIPAddressSubtree.length == LENGTH_IPV4_BYTES + LENGTH_IPV4_BYTES && 
        		target.fIPAddressSubtree.length == LENGTH_IPV4_BYTES + LENGTH_IPV4_BYTES) {
            // both IPv4
            for (int i = 0; i < LENGTH_IPV4_BYTES; ++i) {
                // rule: (Addr1 & Mask1) = (Addr2 & Mask1) and (Mask1 & Mask2) = Mask1
                if (( fIPAddressSubtree[i]                    &  fIPAddressSubtree[i + LENGTH_IPV4_BYTES] ) !=
                    ( target.fIPAddressSubtree[i] &  fIPAddressSubtree[i + LENGTH_IPV4_BYTES] )) {
					fLogger.logp(Level.FINEST,
							CLASS_NAME,
							method,
							"Unmatch IPAddress");
                    result = false;
                    break;
                }
                if (( fIPAddressSubtree[i + LENGTH_IPV4_BYTES] &  
                		target.fIPAddressSubtree[i + LENGTH_IPV4_BYTES] ) !=
                    ( fIPAddressSubtree[i + LENGTH_IPV4_BYTES] ) ) {
					fLogger.logp(Level.FINEST,
							CLASS_NAME,
							method,
							"Unmatch IPAddress(subnet mask)");
                    result = false;
                    break;
                }
            }
        } else if (fIPAddressSubtree.length == LENGTH_IPV4_BYTES + LENGTH_IPV4_BYTES &&
        		target.fIPAddressSubtree.length == LENGTH_IPV4_BYTES) {
            // this IPv4, check IP
            for (int i = 0; i < LENGTH_IPV4_BYTES; ++i) {
                if (( fIPAddressSubtree[i]                    &  fIPAddressSubtree[i + LENGTH_IPV4_BYTES] ) !=
                    ( target.fIPAddressSubtree[i] &  fIPAddressSubtree[i + LENGTH_IPV4_BYTES] )) {
					fLogger.logp(Level.FINEST,
							CLASS_NAME,
							method,
							"Unmatch IPAddress");
                    result = false;
                    break;
                }
            }
        } else if (fIPAddressSubtree.length == LENGTH_IPV6_BYTES + LENGTH_IPV6_BYTES &&
        		target.fIPAddressSubtree.length == LENGTH_IPV6_BYTES + LENGTH_IPV6_BYTES) {
            // both IPv6
            for (int i = 0; i < LENGTH_IPV6_BYTES; ++i) {
                // rule: (Addr1 & Mask1) = (Addr2 & Mask1)
                if (( fIPAddressSubtree[i]                    &  fIPAddressSubtree[i + LENGTH_IPV6_BYTES] ) !=
                    ( target.fIPAddressSubtree[i] &  fIPAddressSubtree[i + LENGTH_IPV6_BYTES] )) {
					// Same two rules as the IPv4 pair, with the mask beginning at byte 16 of each
					// 32-byte array.
					fLogger.logp(Level.FINEST,
							CLASS_NAME,
							method,
							"Unmatch IPAddress");
                    result = false;
                    break;
                }
                // rule: (Mask1 & Mask2) = Mask1
                if (( fIPAddressSubtree[i + LENGTH_IPV6_BYTES] &  
                		target.fIPAddressSubtree[i + LENGTH_IPV6_BYTES] ) !=
                    ( fIPAddressSubtree[i + LENGTH_IPV6_BYTES] ) ) {
					fLogger.logp(Level.FINEST,
							CLASS_NAME,
							method,
							"Unmatch IPAddress(subnet mask)");
                    result = false;
                    break;
                }
            }        	
        } else if (fIPAddressSubtree.length == LENGTH_IPV6_BYTES + LENGTH_IPV6_BYTES &&
        		target.fIPAddressSubtree.length == LENGTH_IPV6_BYTES) {
            // this IPv6, check IP
            for (int i = 0; i < LENGTH_IPV6_BYTES; ++i) {
                // rule: (Addr1 & Mask1) = (Addr2 & Mask1)
                if (( fIPAddressSubtree[i]                    &  fIPAddressSubtree[i + LENGTH_IPV6_BYTES] ) !=
                    ( target.fIPAddressSubtree[i] &  fIPAddressSubtree[i + LENGTH_IPV6_BYTES] )) {
					fLogger.logp(Level.FINEST,
							CLASS_NAME,
							method,
							"Unmatch IPAddress");
                    result = false;
                    break;
                }
            }        	
        } else if (fIPAddressSubtree.length == LENGTH_IPV4_BYTES &&
        		(target.fIPAddressSubtree.length == LENGTH_IPV4_BYTES ||
        				target.fIPAddressSubtree.length == LENGTH_IPV4_BYTES + LENGTH_IPV4_BYTES)) {
            // IPv4-IPv4 or IPv4-IPv4Mask
			byte[] tempTarget = new byte[LENGTH_IPV4_BYTES];
			System.arraycopy(target.fIPAddressSubtree, 0, tempTarget, 0, LENGTH_IPV4_BYTES);

			if(!Arrays.equals(fIPAddressSubtree, tempTarget)) {
				fLogger.logp(Level.FINEST,
						CLASS_NAME,
						method,
						"Unmatch IPAddress");
				result = false;
			}
        } else if (fIPAddressSubtree.length == LENGTH_IPV6_BYTES &&
        		(target.fIPAddressSubtree.length == LENGTH_IPV6_BYTES ||
        				target.fIPAddressSubtree.length == LENGTH_IPV6_BYTES + LENGTH_IPV6_BYTES)) {
            // IPv6-IPv6 or IPv6-IPv6Mask
			byte[] tempTarget = new byte[LENGTH_IPV6_BYTES];
			// IPv6 counterpart of the bare-address case, using the first 16 target bytes.
			System.arraycopy(target.fIPAddressSubtree, 0, tempTarget, 0, LENGTH_IPV6_BYTES);

			if(!Arrays.equals(fIPAddressSubtree, tempTarget)) {
				fLogger.logp(Level.FINEST,
						CLASS_NAME,
						method,
						"Unmatch IPAddress");
				result = false;
			}
        } else {
			// Any other pairing, such as IPv4 against IPv6 or unexpected lengths, is true only
			// when both arrays match byte for byte.
			if(!Arrays.equals(fIPAddressSubtree, target.fIPAddressSubtree)) {
				fLogger.logp(Level.FINEST,
						CLASS_NAME,
						method,
						"Unmatch IPAddress");
				result = false;
			}
        }
        
		// The result is boxed only for the log call.
		fLogger.exiting(CLASS_NAME, method, new Boolean(result));
	
		return result;
	}

	/**
	 * IPAddressSubtreeに設定した各種情報を文字列に変換する。
	 * @return 自身の各種情報を表す文字列
	 */
	@Override
	public String toString(){
		String lf = System.getProperty("line.separator");
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("IPAddressSubtree: ");
		stringBuffer.append("[").append(lf);
		
		stringBuffer.append("  IPAddress Subtree: ");
		
		// The field is null until set is called, and is then printed as the word null instead of a
		// hex dump.
		if (fIPAddressSubtree != null) {
			stringBuffer.append(lf);
			stringBuffer.append(X509Util.hexDump(fIPAddressSubtree));
		} else {
			stringBuffer.append("null");
		}
		stringBuffer.append(lf);
		
		stringBuffer.append("]");
		
		return stringBuffer.toString();
	}

}
