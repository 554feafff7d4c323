package jp.co.lorlalin.security.toolkit.cryptocore;

/**
 * TripleDES encryption CBC mode with PKCS#5 padding Cipher. <br>
 * This classes instantiates {@link CoreCipher} by TripleDES algorithm,
 * CBC operation mode, and PKCS#5 padding (as specified in the figure 
 * below); thus, the input data length is not required to be multiple numbers
 * of block size, and padding of 1 byte up to an extra block will always
 * be applied.
 * <br>
 * <b>PKCS#5 padding data format:</b>
 * <table border="1">
 * <tr>
 * <td align="center">input data</td>
 * <td align="center"><i>n</i> bytes of pad</td>
 * </tr>
 * <tr>
 * <td> &nbsp; </td>
 * <td align="center">size of pad</td>
 * </tr>
 * <tr>
 * <td> &nbsp; </td>
 * <td align="center">1 byte</td>
 * </tr>
 * </table>
 */
public class TDES3CBCPKCSpad extends BufferedSecretKeyBlockCipher {

    /**
     * This is the constructor for TDES3CBCPKCSpad class. <br>
     */
    public TDES3CBCPKCSpad() throws CoreCryptoException {
	super
	(CoreCipher.getInstance(CoreCipher.ALG_UNBUFF_DES_EDE3_CBC_PKCS));
    }

    public short getAlgorithm() {
	return 1569;
    }

    public boolean isRequireAlgorithmSpecificParameter() {
	return true;
    }
}
