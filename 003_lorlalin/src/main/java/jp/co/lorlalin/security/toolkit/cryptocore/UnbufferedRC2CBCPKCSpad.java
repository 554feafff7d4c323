package jp.co.lorlalin.security.toolkit.cryptocore;

/**
 * RC2 (64-bit block) algorithm CBC mode 
 * with PKCS#5 padding Cipher (Unbuffered Mode). <br>
 * This classes instantiates {@link CoreCipher} by RC2 algorithm,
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
public class UnbufferedRC2CBCPKCSpad extends PaddedSecretKeyBlockCipher {

    public UnbufferedRC2CBCPKCSpad() throws CoreCryptoException {
	super
	(CoreCipher.getInstance(CoreCipher.ALG_UNBUFF_RC2_CBC_NOPAD),
	     SecretKeyPadding.getInstance((short)32));
    }

    public short getAlgorithm() {
	return 8482;
    }

    public boolean isRequireAlgorithmSpecificParameter() {
	return true;
    }
}
