package jp.co.lorlalin.security.cades.result;

import java.io.Serializable;

import jp.co.lorlalin.security.cades.CAdESParameterException;

/**
 * The interface to retrieve a signature generation result.
 */
public interface GenerateResults extends Serializable {

    /**
     * Gets the signature generation result at the specified index.
     *
     * @param nIndex Index of the signature generation result.
     *
     * @return Signature generation result at the specified index.
     * @exception CAdESParameterException Indicates that elements nIndex error.
     */
    public GenerateResult getGenerateResult(int nIndex)
        throws CAdESParameterException;

    /**
     * For CAdES output signature data acquisition.
     *
     * @return Signature data is encoded.
     */
    public byte[] getEncodeData();

    /**
     * Acquires the number of signature generation results.
     *
     * @return Number of signature generation results.
     */
    public int countGenerateResult();

}
