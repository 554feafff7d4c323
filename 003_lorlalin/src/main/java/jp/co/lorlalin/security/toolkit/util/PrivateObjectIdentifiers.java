package jp.co.lorlalin.security.toolkit.util;

/**
 * Contains object identifier strings proper to Mitsubishi Electric.
 */


public final class PrivateObjectIdentifiers {

    //
    // private
    //

    private PrivateObjectIdentifiers()
    {}


    // MISTY1

    /** <p>pbeWithSHAAndMISTY1-CBC</p>
        <p>ASN.1 DEFINITION : {""" 1 2 392 200011 61 1 1 2 1 """ }</p>
    */
    public final static String OID_Mitsubishi_Security_id_pbeWithSHAAndMISTY1_CBC                                 =
     "1.2.392.200011.61.1.1.2.1";

}
