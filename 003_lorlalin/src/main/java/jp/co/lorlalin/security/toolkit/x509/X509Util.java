/*
 * Renders binary data as a text hex dump and converts single bytes to hex or unsigned decimal
 * strings, and also holds shared formatting tokens and two static tables filled once at class
 * load. hexDump first turns every byte into parallel hex and printable-character arrays. It then
 * emits 16-byte lines, using putHexLineNo for the offset column and byteToHexString for each cell.
 */
package jp.co.lorlalin.security.toolkit.x509;

import java.util.Vector;

public class X509Util {

	private static final String ERRMSG_NULL_PARAMETER
									= "Parameter is null";

	public static final String TOKEN_BRACKET_START = "[";
	public static final String TOKEN_BRACKET_END = "]";
	public static final String TOKEN_COLON = ": ";
	public static final String TOKEN_COMMA = ", ";
	public static final String TOKEN_LINE_SEPARATOR
			= System.getProperty("line.separator");
	public static final String TOKEN_SPACE = " ";
	public static final String TOKEN_4SPACE = "    ";
	public static final String TOKEN_EQUAL = " = ";
	public static final String TOKEN_DOT = ".";
	public static final String TOKEN_SHARP = "#";
	public static final String TOKEN_PLUS = "+";
	public static final char TOKEN_ESCAPE = '\\';

	/**
	 * Each element is a two-string array pairing a dotted OID with its short attribute name, added
	 * by the static block in a fixed order.
	 */
	public static Vector fOID2253 = null;
	static {

		// The final array declared below is assigned here, since a static initializer may assign a
		// field declared later in the text.
		fEscape2253 = new String[] {
			"\\", "#", ",", "+",  "\"",  ";",  "<",  ">", "=",
		};

		fOID2253 = new Vector();
		fOID2253.addElement(new String[] {"2.5.4.3" , "CN"     });
		fOID2253.addElement(new String[] {"2.5.4.7" , "L"      });
		fOID2253.addElement(new String[] {"2.5.4.8" , "ST"     });
		fOID2253.addElement(new String[] {"2.5.4.10", "O"      });
		fOID2253.addElement(new String[] {"2.5.4.11", "OU"     });
		fOID2253.addElement(new String[] {"2.5.4.6" , "C"      });
		fOID2253.addElement(new String[] {"2.5.4.9" , "STREET" });
		fOID2253.addElement(new String[] {"0.9.2342.19200300.100.1.25" , "DC"});
		fOID2253.addElement(new String[] {"0.9.2342.19200300.100.1.1"  , "UID"});
	};
	public static final String[] fEscape2253;

	private static final short DISP_BYTE_NUM = 16;
	private static final short BIT_NUM       = 8;

	/**
	 * Throws IllegalArgumentException on null, while an empty array yields an empty string because
	 * no lines are produced.
	 */
	public static String hexDump(byte[] inByte){

		if ( inByte == null ){
			throw new IllegalArgumentException(ERRMSG_NULL_PARAMETER);
		}

		StringBuffer oBuf;
		int          i        = 0;
		String[]     retHex;
		char[]       retChar;
		int          iLineCnt;
		int          iMax     = 0;
		int          intTemp  = 0;

		oBuf     = new StringBuffer();

		iMax   = inByte.length;
		retHex = new String[iMax];
		retChar = new char[iMax];
		for (i=0; i<iMax; i++){

			retHex[i] = byteToHexString(inByte[i]);
			intTemp   = (int)inByte[i];
			// Negative bytes are shifted into 0..255, so -1 becomes 255, and only 32..126 count as
			// printable.
			if(intTemp < 0){
				intTemp   = 256 + intTemp;
			}

			if(  (31 < intTemp )&& (intTemp < 127) ){
				retChar[i] = (char)inByte[i];
			} else {
			 	retChar[i] = TOKEN_DOT.charAt(0);
			}
		}

		iLineCnt = 0;
		// Rounds up, so 20 bytes give 20/16 = 1 with remainder 4, making 2 lines, and the slots
		// past index 19 are padded.
		iLineCnt = iMax / DISP_BYTE_NUM;

		if( (iMax%DISP_BYTE_NUM) != 0 ){
			iLineCnt++;
		}

		for (int iLine=0; iLine<iLineCnt; iLine++){

			oBuf.append( putHexLineNo(iLine) );
			oBuf.append(TOKEN_COLON);

			for (i=iLine*DISP_BYTE_NUM;
					i<(iLine+1)*DISP_BYTE_NUM; i++){
				if (i > retHex.length-1){
					oBuf.append("   ");

				} else {
					oBuf.append( retHex[i] );
					oBuf.append( TOKEN_SPACE );
				}
				// Adds an extra gap after every eighth position, splitting each line into two
				// groups of eight.
				if( ((i+1)%BIT_NUM)==0 ){
					oBuf.append( "  ");
				}
			}

			for (i=iLine*DISP_BYTE_NUM;
				 i<(iLine+1)*DISP_BYTE_NUM; i++) {

				if (i > retChar.length-1){
					oBuf.append( "  " );
				}else{
					oBuf.append( retChar[i] );
				}
			}

			oBuf.append(TOKEN_LINE_SEPARATOR);
		}

		return oBuf.toString();

	}

	private static String putHexLineNo(int inInt){
		String retStr = Integer.toHexString(inInt).toUpperCase() + "0";
		int    length = retStr.length();
		StringBuffer oBuf = new StringBuffer(8);

		for (int i = 0; i < 8-length;i++){
			oBuf.append("0");
		}
		oBuf.append(retStr);

		return oBuf.toString();
	}
	public static String byteToHexString(byte inByte) {

		String retStr = "";
		retStr = Integer.toHexString(inByte);
		// Integer.toHexString sign-extends negatives, so -128 gives "ffffff80" and only the last
		// two digits "80" are kept.
		if (inByte < 0) {
			retStr = retStr.substring(retStr.length() - 2);
		}
		if (retStr.length() == 1) {
			retStr = "0" + retStr;
		}
		return retStr.toUpperCase();
	}

	public static String byteToUnsignIntString(byte inByte) {

		int ret = 0;
		// Summing bits 0..7 reads the byte as unsigned, so (byte)0x81 is -127 but has bits 0 and 7
		// set, giving 129.
		for (int i=0;i<8;i++) {
			if (  (inByte&(1<<i)) != 0 ) {
				ret += 1<<i;
			}
		}
		return String.valueOf(ret);
	}


}
