package jp.co.lorlalin.security.toolkit.cryptocore;

/**
 * MISTY1 (64-bit block length cipher) algorithm CBC mode 
 * with PKCS#5 padding Cipher (Unbuffered Mode). <br>
 * This classes instantiates {@link CoreCipher} by MISTY1 algorithm,
 * CBC operation mode, and PKCS#5 padding (as specified in the figure 
 * below); thus, the input data length is not required to be multiple 
 * numbers of block size, and padding of 1 byte up to an extra block 
 * will always be applied.<br>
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
 *
 * @see PaddedSecretKeyBlockCipher
 */
public class UnbufferedMISTY1CBCPKCSpad extends PaddedSecretKeyBlockCipher {
    public UnbufferedMISTY1CBCPKCSpad() throws CoreCryptoException {
	super
	(CoreCipher.getInstance(CoreCipher.ALG_UNBUFF_MISTY1_CBC_NOPAD),
	     SecretKeyPadding.getInstance((short)32));
    }

    public short getAlgorithm() {
	return 4129;
    }

    public boolean isRequireAlgorithmSpecificParameter() {
	return true;
    }
}
