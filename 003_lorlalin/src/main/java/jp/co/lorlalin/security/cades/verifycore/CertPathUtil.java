/*
 * Gathers, orders and searches the certificates and CRLs used for certificate path verification,
 * and adds them to a CertPathVerifyResultImpl. The add* methods copy path members and CRLs into
 * the result, each tagged with whether it belongs to the signer's chain. The concat* and convert*
 * methods flatten ValidationData and CertPath contents into Vectors. The find* methods query a
 * CertStore through an X509CertSelector built from the subject's issuer name, the Authority Key
 * Identifier and the first date of a Calendar array, then narrow the hits by the remaining dates,
 * by signature and by self-issued or self-signed status. Decoding and store failures are logged
 * and rethrown as CAdESVerifyCertPathException.
 */
package jp.co.lorlalin.security.cades.verifycore;

import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.security.cert.CRL;
import java.security.cert.CertPath;
import java.security.cert.CertStore;
import java.security.cert.CertStoreException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509CRL;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;
import java.security.cert.X509Extension;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.co.lorlalin.security.ades.certpath.AdESCertPathException;
import jp.co.lorlalin.security.ades.certpath.AdESCertPathUtil;
import jp.co.lorlalin.security.ades.util.AdESUtil;
import jp.co.lorlalin.security.cades.CAdESParameterException;
import jp.co.lorlalin.security.cades.log.CAdESLogManager;
import jp.co.lorlalin.security.cades.result.CertPathVerifyResultImpl;
import jp.co.lorlalin.security.toolkit.asn1.ASN1BERDecoder;
import jp.co.lorlalin.security.toolkit.asn1.ASN1DecodingException;
import jp.co.lorlalin.security.toolkit.x509.X509AuthorityKeyIdentifier;
import jp.co.lorlalin.security.toolkit.x509.X509CertificateSerialNumber;
import jp.co.lorlalin.security.toolkit.x509.X509GeneralNames;
import jp.co.lorlalin.security.toolkit.x509.X509IssuingDistributionPoint;

/**
 * Certificate PathにかかわるUtilityクラスです。<br>
 * ※意味は違いますが、名称が同一になっているメソッドがあります。
 *
 */
final class CertPathUtil {

    /**
     * Standard X.509 extension OIDs: authorityKeyIdentifier, cRLDistributionPoints and
     * subjectKeyIdentifier, read through getExtensionValue or
     * AdESUtil.getX509ExtentionOctetStringV; the next one, issuingDistributionPoint, is read only
     * by isIndirectCRL.
     */
    static final String OID_AUTH_KEY_IDENTIFIER = "2.5.29.35";
    static final String OID_CRL_DISTRIBUTION_POINTS = "2.5.29.31";
    static final String OID_SUBJECT_KEY_IDENTIFIER = "2.5.29.14";
    private static final String OID_ISSUING_DISTRIBUTION_POINT = "2.5.29.28";
    //------------------------------//
    // メッセージ                   //
    //------------------------------//
    private static final String ERRMSG_01 = "ディレクトリ内の証明書検索で例外が発生しました";
    /**
     * Every message below is used twice: as the WARNING log text or exception message, and as the
     * SEVERE log text when the wrapped CAdESVerifyCertPathException is thrown.
     */
    private static final String ERRMSG_02 = "証明書のAuthorityKeyIdentifierの解析で例外が発生しました";
    private static final String ERRMSG_03 = "CertStoreからの証明書検索で例外が発生しました";
    private static final String ERRMSG_04 = "証明書を発行者したCA証明書の検索で例外が発生しました";
    private static final String ERRMSG_05 = "Link証明書の検索で例外が発生しました";
    private static final String ERRMSG_06 = "CRLのIssuingDistributionPointの解析で例外が発生しました";

    /**
     * Thrown by findOWOAndNWNCerts when three distinct certificates pass CoreUtil.isSelfSign.
     */
    private static final String ERRMSG_10 = "未サポートのLink証明書環境(証明書,CRLの発行者証明書が3種類以上存在)";
    private static final String ERRMSG_11 = "AuthorityKeyIdentifierを解析しX509CertSelectorに設定する処理で例外を検出";
    private static final String ERRMSG_12 = "AuthorityKeyIdentifierのauthorityCertIssuerとauthorityCertSerialNumberの解析で例外を検出";

    /**
     * Copies every non-null certificate and CRL from the two lists into the result, always tagged
     * as not part of the signer's chain.
     */
    static void addAllCertsAndCrlsForOther(
              CertPathVerifyResultImpl oResult,
              ArrayList<X509Certificate> vCerts,
              ArrayList<X509CRL> vCRLs
    )
    throws  CAdESParameterException {
          // Fixed to false, so everything added here lands in the non-signer part of the result.
          boolean fIsSignerCertChain = false;
        int nSize = AdESUtil.getCollectionSize(vCerts);
        for(int i=0;i<nSize;i++) {
            if(vCerts.get(i)!=null){
                oResult.addCertificate(vCerts.get(i), fIsSignerCertChain);
            }
        }
        nSize = AdESUtil.getCollectionSize(vCRLs);
        for(int i=0;i<nSize;i++){
            if(vCRLs.get(i)!=null){
                oResult.addCRL(vCRLs.get(i), fIsSignerCertChain);
            }
        }
    }

    private CertPathUtil(){
    }

    /**
     * Adds the path's certificates in path order and then the trust anchor, all under the same
     * signer-chain flag; for example, with the path [signer, CA1, CA2] and the flag true, CA1 and
     * CA2 are added and then the anchor.
     */
    static void addCertChainToResult(
                CertPathVerifyResultImpl oResult,
                CertPath oCertPath,
                X509Certificate oTACert,
                boolean fIsSignerCertChain)
    throws  CAdESParameterException {

        //一般証明書をResultに追加
            List oList = oCertPath.getCertificates();
            int nListSize = oList.size();
            //署名者の証明書連鎖では、署名者証明書を省いているので1から始める。
            int nIdx=0;
        // Index 0 holds the signer certificate, which is skipped for the signer's chain, so a
        // one-element path adds only the anchor.
        if(fIsSignerCertChain){
            nIdx = 1;
        }

        for(int i=nIdx;i<nListSize;i++){
            addCertToResult(
                oResult,
                (X509Certificate)oList.get(i),
                fIsSignerCertChain
                );
        }

        //TA証明書をResultに追加
        oResult.addTrustAnchorCertificate(
            oTACert,
            fIsSignerCertChain
        );
    } //end of method

    /**
     * A null certificate is ignored rather than passed to the result.
     */
    static void addCertToResult(
              CertPathVerifyResultImpl oResult,
              X509Certificate oCert,
              boolean fIsSignerCertChain
    )
    throws  CAdESParameterException {
        if(oCert!=null){
            oResult.addCertificate(oCert, fIsSignerCertChain);
        }
    }

    /**
     * Only X509CRL entries are forwarded; other CRL types and null entries fail the instanceof
     * test and are skipped.
     */
    static void addCrlListToResult(
                CertPathVerifyResultImpl oResult,
                Vector<java.security.cert.CRL> vCRLs,
                boolean fIsSignerCertChain
            )
    throws CAdESParameterException {

        int nListSize = AdESUtil.getCollectionSize(vCRLs);
        CRL oCRL = null;
        for(int i=0;i<nListSize;i++){
            oCRL = vCRLs.get(i);
            if(oCRL instanceof X509CRL) {
                addCrlToResult(
                    oResult,
                    (X509CRL)oCRL,
                    fIsSignerCertChain
                );
            }
        }
    }

    /**
     * A null CRL is ignored rather than passed to the result.
     */
    static void addCrlToResult(
                CertPathVerifyResultImpl oResult,
                X509CRL oCrl,
                boolean fIsSignerCertChain
            )
    throws CAdESParameterException {
        if(oCrl!=null){
            oResult.addCRL(
                oCrl,
                fIsSignerCertChain
            );
        }
    }
    //------------------------------//
    // 変換メソッド                 //
    //------------------------------//

    static Vector<X509Certificate> concatInternalCerts(
                ValidationData oValiData,
                boolean fIncludeTACerts
            ) {

        // Collects the certificates in a fixed order: SignedData first, then the extended
        // validation data, then, only when fIncludeTACerts is true, the external trust-anchor
        // data.
        Vector<X509Certificate> vRet = new Vector<X509Certificate>();
        InternalValidationData oInData = oValiData.getDataOfInternal();

        //SignedData格納
        CertsCrls oSDData = oInData.getDataOfSignedData();
        addAllCertsToVector(oSDData, vRet);

        //SignerInfo格納
        CertsCrls oSIData = oInData.getDataOfExtendedValidationData();
        addAllCertsToVector(oSIData, vRet);

        //TAオプション
        if(fIncludeTACerts){
            CertsCrls oTAData = oValiData.getDataOfExternal().getDataOfTA();
            addAllCertsToVector(oTAData, vRet);
        }

        //格納データが存在しない場合はnullを返す
        if (vRet.isEmpty()) vRet = null;

        // Returns null, not an empty Vector, when no source had a certificate, so callers must
        // check for null.
        return vRet;
    }

    static Vector<X509CRL> concatInternalCRLs(
                ValidationData oValiData
            ){

        // TSA and trust-anchor CRLs are not gathered; only SignedData CRLs and then
        // extended-validation CRLs are, and an empty result becomes null.
        Vector<X509CRL> vRet = new Vector<X509CRL>();
        InternalValidationData oInData = oValiData.getDataOfInternal();

        //TSA格納
        //ここでは格納しない

        //SignedData格納
        CertsCrls oSDData = oInData.getDataOfSignedData();
        addAllCrlsToVector(oSDData, vRet);

        //SignerInfo格納
        CertsCrls oSIData = oInData.getDataOfExtendedValidationData();
        addAllCrlsToVector(oSIData, vRet);

        //格納データが存在しない場合はnullを返す
        if(vRet.isEmpty()) vRet = null;

        return vRet;
    }

    /**
     * Builds a log label from the issuer DN and the serial number in lowercase hex; serial 255
     * gives "(Issuer=<DN>/SerialNumber=ff)". A null certificate gives an empty string.
     */
    static String concatIssuerSerial(X509Certificate oCert){

        StringBuilder oBuf = new StringBuilder();
        if(oCert!=null){
            oBuf.append("(");
            oBuf.append("Issuer=");
            oBuf.append(oCert.getIssuerX500Principal().getName());
            oBuf.append("/");
            oBuf.append("SerialNumber=");
            oBuf.append(oCert.getSerialNumber().toString(16));
            oBuf.append(")");
        }
        return oBuf.toString();
    }


    /**
     * Starts at index 1, so the path's first certificate is dropped and only its issuers plus the
     * anchor are returned.
     */
    static Vector<X509Certificate> convertCACertPath(
                CertPath oCertPath,
                X509Certificate oTACert
            ){
        return convertCertPathCore(oCertPath, oTACert, 1);
    }

    /**
     * Keeps the whole path, with the anchor appended when non-null.
     */
    static Vector<X509Certificate> convertCertPath(
                CertPath oCertPath,
                X509Certificate oTACert
            ) {
        return convertCertPathCore(oCertPath, oTACert, 0);
    }

    /**
     * Counts how many certificates in the list will need a CRL by applying
     * existCRLForRevocationCheck to each one; null entries are not counted.
     */
    static int countSizeOfCRLInExpectation(
                Vector<X509Certificate> vCerts
            ) throws CAdESVerifyCertPathException {

        int nSize   = AdESUtil.getCollectionSize(vCerts);
        int nCount  = 0;

        X509Certificate oCert = null;
        for(int i=0; i<nSize; i++){
            oCert = vCerts.get(i);
            if(existCRLForRevocationCheck(oCert)) nCount++;
        } //end of loop

        return nCount;
    }

    /**
     * Requires a CRL for every certificate that CoreUtil reports as neither self-signed nor
     * self-issued, and for the other certificates only when they carry a cRLDistributionPoints
     * extension. A null certificate needs none.
     */
    static boolean existCRLForRevocationCheck(
                X509Certificate oCert
            ) throws CAdESVerifyCertPathException {

        if(oCert!=null){
            //自己署名証明書は発行者CRLは提供されない
            //自己発行証明書の場合はCDPがあるもの以外はCRLを必要としない。
            if(!CoreUtil.isSelfSign(oCert) &&
               !CoreUtil.isSelfIssued(oCert)
            ){
                return true;
            } else {
                if(oCert.getExtensionValue(OID_CRL_DISTRIBUTION_POINTS)!=null) return true;
            }
        }
        return false;
    } //end of method





    /**
     * Returns the link certificates between two keys. With both oOWOOpt and oNWN given, it returns
     * two entries, each the first non-self-signed match (or null) from the single-certificate
     * search. With only one of them given, it returns the pair built by the two-element search,
     * with fIsNWN choosing the slot order. With neither, it returns an empty list.
     */
    static ArrayList<X509Certificate> findBothLinkCerts(
                          CertStore oStore,
                          X509Certificate oOWOOpt,
                          X509Certificate oNWN,
                          Calendar[] oDateArray
                     )
    throws    CAdESVerifyCertPathException {
          Exception oCatchedEx = null;
          ArrayList<X509Certificate> vLinkCerts = null;

        try {
            vLinkCerts =
                  new ArrayList<X509Certificate>(2);

            // First entry: a certificate with oOWOOpt's issuer name that verifies under oNWN's
            // key. Second entry: a certificate with oNWN's issuer name that verifies under
            // oOWOOpt's key.
            if(oOWOOpt!=null&&oNWN!=null){
                vLinkCerts.add(
                  findLinkCertsBySignature(
                              oStore,
                              oOWOOpt,
                              oNWN,
                              oDateArray
                  ));
                  vLinkCerts.add(
                      findLinkCertsBySignature(
                                  oStore,
                                  oNWN,
                                  oOWOOpt,
                                  oDateArray
                      ));
            }else if(oNWN!=null) {
                vLinkCerts.addAll(
                  findLinkCertsBySignature(
                              oStore,
                              oNWN,
                              true,
                              oDateArray));
            }else if(oOWOOpt!=null){
                vLinkCerts.addAll(
                  findLinkCertsBySignature(
                              oStore,
                              oOWOOpt,
                              false,
                              oDateArray
                   ));
            }
        } catch(ASN1DecodingException e) {
              // ASN1DecodingException comes from reading SKI or AKI extensions, and
              // GeneralSecurityException covers CertStore failures. Each is logged here and
              // wrapped below, so callers see only CAdESVerifyCertPathException.
              oCatchedEx = e;
              CAdESLogManager.getLogger()
              .log(Level.WARNING, ERRMSG_02, e);
        } catch(GeneralSecurityException e){
              oCatchedEx = e;
              CAdESLogManager.getLogger()
              .log(Level.WARNING, ERRMSG_03, e);
        }

          //例外発生時はExceptionを移し替えて再送出
        if(oCatchedEx!=null){
              // The original exception becomes the cause, so the decoding or store failure stays
              // visible in the chain.
              CAdESVerifyCertPathException ee =
                new CAdESVerifyCertPathException(ERRMSG_05);
            ee.initCause(oCatchedEx);
            CAdESLogManager.getLogger()
                .log(Level.SEVERE, ERRMSG_05, ee);
            throw ee;
        }

        return vLinkCerts;
    }

    /**
     * Scans the path from its last element backwards and returns the first certificate that is
     * neither self-signed nor self-issued. For [EE, CA, selfIssuedRoot] it returns CA. A null
     * path, an empty path or a path made only of such certificates gives null.
     */
    static X509Certificate findCertUnderSelfSignSelfIssue(
                CertPath certPath
            ) throws CAdESVerifyCertPathException {

        if(certPath == null) return null;

        List<? extends Certificate> vCerts = certPath.getCertificates();
        int nSize = AdESUtil.getCollectionSize(vCerts);
        X509Certificate oX509Cert = null;

        for(int i=nSize-1;i>=0;i--) {
            oX509Cert = (X509Certificate)vCerts.get(i);
            if(CoreUtil.isSelfSign(oX509Cert)||
               CoreUtil.isSelfIssued(oX509Cert)
            ){
                // Cleared so that when the loop ends without a break, the method returns null
                // rather than the last certificate it examined.
                oX509Cert = null;
            } else {
                break;
            }
        }
        return oX509Cert;
    }



    /**
     * Returns null when the store or the certificate is null, or when no candidate survives the
     * filters in findIssuerCertCore. Store failures (GeneralSecurityException, which includes
     * CertStoreException) are wrapped in CAdESVerifyCertPathException.
     */
    static X509Certificate findIssuerCert(
                CertStore oStore,
                X509Certificate oCert,
                Calendar[] oDateArray,
                boolean fAllowSelfIssue
            )
    throws CAdESVerifyCertPathException {

        if(
            oStore!=null&&
            oCert !=null
        ){
            X509Certificate oIssuerCert = null;

            try{
                oIssuerCert =
                      findIssuerCertCore(
                        oStore,
                        oCert,
                        oDateArray,
                        fAllowSelfIssue
                      );
                return oIssuerCert;
            } catch(GeneralSecurityException e){
                CAdESLogManager.getLogger()
                  .log(Level.WARNING, ERRMSG_03, e);

                CAdESVerifyCertPathException ee =
                new CAdESVerifyCertPathException(ERRMSG_04);

                ee.initCause(e);
                CAdESLogManager.getLogger().log(Level.SEVERE, ERRMSG_04, ee);
                throw ee;
            }
        }
          return null;
    }







    /**
     * Collects the distinct self-signed certificates among the three optional inputs and sorts
     * them into an [OWO, NWN] pair. The result is empty when none is self-signed, and always has
     * two slots otherwise. Three distinct self-signed certificates are rejected as unsupported.
     */
    static ArrayList<X509Certificate> findOWOAndNWNCerts(
                X509Certificate oSignerCert,
                X509Certificate oCert1Opt,
                X509Certificate oCert2EachOpt,
                X509Certificate oCert3EachOpt
        )
    throws CAdESVerifyCertPathException {

        ArrayList<X509Certificate> vReturn =
            new ArrayList<X509Certificate>(2); //OWO,NWN

        //自己署名証明書のみを抽出
        ArrayList<X509Certificate> vListTemp =
            new ArrayList<X509Certificate>(3);

        if(oCert1Opt!=null&&CoreUtil.isSelfSign(oCert1Opt)){
            vListTemp.add(oCert1Opt);
        }
        // contains uses equals, so the same certificate passed in two parameters is counted only
        // once.
        if(oCert2EachOpt!=null&&!vListTemp.contains(oCert2EachOpt)&&CoreUtil.isSelfSign(oCert2EachOpt)){
            vListTemp.add(oCert2EachOpt);
        }
        if(oCert3EachOpt!=null&&!vListTemp.contains(oCert3EachOpt)&&CoreUtil.isSelfSign(oCert3EachOpt)){
            vListTemp.add(oCert3EachOpt);
        }

        int nSize = vListTemp.size();
        //３個以上存在した場合は未サポート環境とみなし、エラー。
        if(nSize>2) {
            CAdESVerifyCertPathException e =
                new CAdESVerifyCertPathException(ERRMSG_10);
            CAdESLogManager.getLogger().log(Level.SEVERE, ERRMSG_10, e);
            throw e;
        }

        //NWN及びOWOを判定
        if(nSize==1) {
            X509Certificate oCertTemp = vListTemp.get(0);
            // With one self-signed certificate, oSignerCert must be non-null. If the certificate
            // predates the signer, it goes in the NWN slot only when another input is self-issued
            // (and not self-signed) and expires before it; otherwise it goes in the OWO slot. If
            // it does not predate the signer, it goes in the NWN slot.
            if(oCertTemp.getNotBefore().before(oSignerCert.getNotBefore())){
                if(
                    ((oCert2EachOpt!=null)&&
                    (!vListTemp.contains(oCert2EachOpt))&&
                    CoreUtil.isSelfIssued(oCert2EachOpt)&&
                    oCert2EachOpt.getNotAfter().before(oCertTemp.getNotAfter()))
                    ||
                    ((oCert3EachOpt!=null)&&
                    (!vListTemp.contains(oCert3EachOpt))&&
                    CoreUtil.isSelfIssued(oCert3EachOpt)&&
                    oCert3EachOpt.getNotAfter().before(oCertTemp.getNotAfter()))
                ){
                    vReturn.add(null);
                    vReturn.add(vListTemp.get(0));
                } else {
                    vReturn.add(oCertTemp);
                    vReturn.add(null);
                }
            } else {
                vReturn.add(null);
                vReturn.add(vListTemp.get(0));
            }
        } else if(nSize==2) {
            // With two, the one with the earlier notBefore goes in the OWO slot; on equal dates
            // the second collected certificate comes first.
            if(vListTemp.get(0).getNotBefore().before(vListTemp.get(1).getNotBefore())){
                vReturn.add(vListTemp.get(0));
                vReturn.add(vListTemp.get(1));
            } else {
                vReturn.add(vListTemp.get(1));
                vReturn.add(vListTemp.get(0));
            }
        }
        return vReturn;
    }




    /**
     * True only when an authorityKeyIdentifier extension exists and its decoded form has both
     * authorityCertIssuer and authorityCertSerialNumber. A missing extension gives false, and a
     * malformed extension throws.
     */
    static boolean hasAKIIssuerSerial(
                X509Extension oExt
            ) throws CAdESVerifyCertPathException {
        try{

            //authorityKeyIdentifier(2.5.29.35)を取得する
            byte[] bAuthKeyId = AdESUtil.getX509ExtentionOctetStringV(oExt, OID_AUTH_KEY_IDENTIFIER);

            if(bAuthKeyId==null)  return false;

            //authorityKeyIdentifierが存在する場合は、AKIを解析する
          ASN1BERDecoder oDec = new ASN1BERDecoder();
          X509AuthorityKeyIdentifier oAuthKeyId = new X509AuthorityKeyIdentifier(bAuthKeyId, oDec);
          X509GeneralNames oCertIssuer = oAuthKeyId.getAuthorityCertIssuer();
          X509CertificateSerialNumber oSerialNumber = oAuthKeyId.getAuthorityCertSerialNumber();

            if(oCertIssuer != null && oSerialNumber != null){
                return true;
            } else {
                return false;
            }
        } catch(ASN1DecodingException e){

            CAdESLogManager.getLogger()
                .log(Level.WARNING, ERRMSG_12, e);

            CAdESVerifyCertPathException ee =
                new CAdESVerifyCertPathException(ERRMSG_12);

            ee.initCause(e);
            CAdESLogManager.getLogger().log(Level.SEVERE, ERRMSG_12, ee);
            throw ee;
        }
    }

    /**
     * Returns false at once for a null certificate, a null container or an empty one. Otherwise it
     * compares encodings one by one, and an encoding failure is turned into
     * CAdESVerifyCertPathException.
     */
    static boolean isCertIncludedInDir(
                Certificate oCert,
                CertsCrls oDirsCerts
            ) throws CAdESVerifyCertPathException {

        if(oCert!=null&&
           oDirsCerts!=null&&
           !oDirsCerts.isCertsEmpty()
        ){
            boolean fResult = false;
            try{
                fResult = isCertIncludedInDirCore(oCert,oDirsCerts);
            } catch( GeneralSecurityException e){
                CAdESLogManager.getLogger()
                  .log(Level.WARNING, ERRMSG_01, e);
                //例外をコンバート
                CAdESVerifyCertPathException ee =
                    new CAdESVerifyCertPathException(ERRMSG_01);
                ee.initCause(e);
                CAdESLogManager.getLogger()
                    .log(Level.SEVERE, ERRMSG_01, ee);
                throw ee;
            }

            return fResult;
        }
        return false;
    } //end of method

    /**
     * False when the CRL has no issuingDistributionPoint extension; otherwise returns the decoded
     * indirectCRL flag. Decoding errors are logged and rethrown wrapped.
     */
    static boolean isIndirectCRL(X509CRL oCRL) throws CAdESVerifyCertPathException {
        try{
            byte[] bIDP = AdESUtil.getX509ExtentionOctetStringV(oCRL, OID_ISSUING_DISTRIBUTION_POINT);
            if(bIDP==null) return false;

            X509IssuingDistributionPoint oIDP =
                  new X509IssuingDistributionPoint(bIDP, new ASN1BERDecoder());

            return oIDP.getIndirectCRL();

        } catch(ASN1DecodingException e){
              CAdESLogManager.getLogger()
              .log(Level.WARNING, ERRMSG_06, e);

            CAdESVerifyCertPathException ee =
                new CAdESVerifyCertPathException(ERRMSG_06);

            ee.initCause(e);
            CAdESLogManager.getLogger().log(Level.SEVERE, ERRMSG_06, ee);
            throw ee;
        }
    }

    /**
     * Decides whether the certificate and its CRL depend on different issuer keys. vTACerts must
     * be non-null when both issuers are given, and oCRL must be an X509CRL when only the
     * certificate issuer is given. A failed signature check means a link is needed.
     */
    static boolean isLinkCertEnv(
                ArrayList<? extends Certificate> vTACerts,
                Certificate oCertIssuerOpt,
                Certificate oCert,
                Certificate oCRLIssuerOpt,
                CRL oCRL
            ){
        //１．両方とも値が存在する場合
        if(
            oCertIssuerOpt!=null&&
            oCRLIssuerOpt!=null
        ){
            //Eq一致かつTATrustされてるならLinkなし。
            //Eq一致かつTATrustではないならLinkあり。
            //Eq不一致ならLinkあり。
            if(
                oCertIssuerOpt.equals(oCRLIssuerOpt)&&
                vTACerts.contains(oCertIssuerOpt)
            ){
                return false;
            } else {
                return true;
            }
        }

        //２．certIssuerのみ値がなし
        if(
            oCertIssuerOpt==null &&
            oCRLIssuerOpt !=null
        ){
            //CRL発行者の公開鍵で証明書の署名が検証できるなら、LinkCert環境ではない。
            //違うならLinkあり
            //署名検証はFalseの場合のみエラーになるため、Trueの時にFalseを返す。
          return !verifyCertSignature(oCert, oCRLIssuerOpt.getPublicKey());
        }

        //３．crlIssuerのみ値がなし
        if(
            oCertIssuerOpt!=null &&
            oCRLIssuerOpt ==null
        ){
            //CRLの署名が信頼できれば、LinkCert環境ではない。
            //違うならLinkあり
            //署名検証はFalseの場合のみエラーになるため、Trueの時にFalseを返す。
            return !verifyCRLSignature((X509CRL)oCRL, oCertIssuerOpt.getPublicKey());
        }

        //４．両方とも値が存在しない(想定されない)場合
        return false;
    }


    /**
     * True when the array exists and index nN is valid; for example, length 2 with nN 1 gives
     * true, and length 1 with nN 1 gives false. Callers use it to guard oDateArray[0] and a loop
     * from index 1.
     */
    static boolean isNotNullAndSizeOverN(
          Object[] oArray,
          int nN
        ){
        if(
          oArray!=null&&
          oArray.length>nN
        ){
            return true;
        } else {
            return false;
        }
    }

    /**
     * Removes later duplicates by equals and keeps first occurrences in their original order,
     * replacing the list contents in place, so the list must be modifiable. For [A, B, A] it
     * leaves [A, B].
     */
    static void removeRedundantCRL(
              List<CRL> vCRLs
            ){
        int nSize = vCRLs.size();
        List<CRL> vList = new ArrayList<CRL>(nSize);
        CRL oCRL = null;
        for(int i=0;i<nSize;i++){
            oCRL = vCRLs.get(i);
            if(!vList.contains(oCRL)){
                vList.add(oCRL);
            }
        }
        vCRLs.clear();
        vCRLs.addAll(vList);
    }

    /**
     * Returns the first of X, Y, Z that is non-null and not equal to oTarget, checked in that
     * order, or null if there is none. oTarget must be non-null whenever any candidate is
     * non-null.
     */
    static X509Certificate selectDifferentOneFromXYZ(
          X509Certificate oTarget,
          X509Certificate oXOpt,
          X509Certificate oYEachOpt,
          X509Certificate oZEachOpt
    ){
          if(
            oXOpt!=null&&
            !oTarget.equals(oXOpt)
        ){
            return oXOpt;
        } else if(
            oYEachOpt!=null&&
            ! oTarget.equals(oYEachOpt)
        ){
            return oYEachOpt;
        } else if(
            oZEachOpt != null&&
            ! oTarget.equals(oZEachOpt)
        ){
            return oZEachOpt;
        }
        return null;
    }



    /**
     * Delegates to AdESCertPathUtil, which writes the AKI criteria, including issuer and serial
     * when the flag is true, into the selector passed in. AdESCertPathException is logged and
     * rethrown as CAdESVerifyCertPathException.
     */
    static void setupAKIToX509CertSelector(
                X509Extension oX509Ext,
                boolean fSetupAuthorityIssuerSerial,
                X509CertSelector oSelector
            )
    throws CAdESVerifyCertPathException {

        Logger oLog = CAdESLogManager.getLogger();

        try {
            AdESCertPathUtil oUtil =
                  new AdESCertPathUtil(oLog);
              oUtil.setupAKIToX509CertSelector(
                    oX509Ext,
                fSetupAuthorityIssuerSerial,
                oSelector
              );
        } catch(AdESCertPathException e){
            oLog.log(Level.WARNING, ERRMSG_11, e);
            CAdESVerifyCertPathException ee =
                new CAdESVerifyCertPathException(ERRMSG_11);
        ee.initCause(e);
        oLog.log(Level.SEVERE, ERRMSG_11, ee);
        throw ee;
        }
    }


    /**
     * Every checked exception from Certificate.verify is a GeneralSecurityException, so any
     * failure, including an unsupported algorithm or key, reads as false. Null arguments are also
     * false.
     */
    static boolean verifyCertSignature(Certificate oCert,PublicKey oPubKey) {
        if(oCert==null||oPubKey==null) return false;

        try {
            oCert.verify(oPubKey);
            return true;
        } catch (GeneralSecurityException e) {
            //無視
          return false;
        }
    } //end of method

    /**
     * Follows the same contract as verifyCertSignature: true only when X509CRL.verify completes,
     * and false for null arguments or any GeneralSecurityException.
     */
    static boolean verifyCRLSignature(X509CRL oCRL,PublicKey oPubKey) {
        if(oCRL==null||oPubKey==null){
            return false;
        }
        try {
            oCRL.verify(oPubKey);
            return true;
        } catch (GeneralSecurityException e) {
            //無視
            return false;
        }
    } //end of method


    //------------------------------//
    // プライベートメソッド         //
    //------------------------------//

    private static void addAllCertsToVector(
                CertsCrls oInCerts,
                Vector<X509Certificate> vOutput
            ){

        // oInCerts must be non-null; only non-null X509Certificate entries are appended, in
        // container order, to the caller's Vector.
        if(!oInCerts.isCertsEmpty()){

            ArrayList vCerts = oInCerts.getAllCerts();
            int   nSize = AdESUtil.getCollectionSize(vCerts);
            Object obj = null;

            for(int i=0; i<nSize; i++){
                obj = vCerts.get(i);
                if(obj!=null){
                    if(obj instanceof X509Certificate){
                        vOutput.add((X509Certificate)obj);
                    }
                }
            }
        } //end of if
        return;
    }

    private static void addAllCrlsToVector(
                CertsCrls oInCrls,
                Vector<X509CRL> vOutput
            ){

        // oInCrls must be non-null; only non-null X509CRL entries are appended, in container
        // order.
        if(!oInCrls.isCRLsEmpty()){

            ArrayList vCrls = oInCrls.getAllCRLs();
            int   nSize = AdESUtil.getCollectionSize(vCrls);
            Object obj = null;

            for(int i=0; i<nSize; i++){
                obj = vCrls.get(i);
                if(obj!=null){
                    if(obj instanceof X509CRL){
                        vOutput.add((X509CRL)obj);
                    }
                }
            }
        } //end of if
        return;
    }


    /**
     * Copies the path from nStartIndex onward and then appends the anchor when it is non-null. For
     * a three-certificate path with start 1 and an anchor, it returns [cert1, cert2, TA], whose
     * capacity of 3 matches nSize + 1 - nStartIndex.
     */
    private static Vector<X509Certificate> convertCertPathCore(
                CertPath oCertPath,
                X509Certificate oTACert,
                int nStartIndex
            ){
          List oList = oCertPath.getCertificates();
        int nSize = oList.size();

        Vector<X509Certificate> vCerts =
            new Vector<X509Certificate>(nSize + 1 - nStartIndex);

        for(int i=nStartIndex; i<nSize; i++){
            if(oList.get(i) instanceof X509Certificate){
                vCerts.add((X509Certificate)oList.get(i));
            }
        }

        if(oTACert!=null) vCerts.add(oTACert);
        return vCerts;
    }

    /**
     * Sorts store candidates against the reference certificate oNWN, skipping self-signed ones. A
     * candidate whose signature verifies under oNWN's key becomes OWN. Otherwise, if its SKI
     * matches oNWN's SKI, or, when oNWN has no SKI, if it is self-issued, it becomes NWO. When
     * several qualify, the last one in the list wins.
     */
    private static void determineLinkCerts(
                X509Certificate oNWN,
                boolean         fIsNWN,
                ArrayList<? extends Certificate> vInCerts,
                ArrayList<X509Certificate> vOutOWNAndNWO
            )
    throws ASN1DecodingException ,
           CAdESVerifyCertPathException {

        X509Certificate oCert = null;
        // The key and SKI are read once here because every loop iteration compares against them.
        PublicKey       oPubKey = oNWN.getPublicKey();
        byte[]          bSKITmp = null;

        byte[] bSKI =
            AdESUtil.getX509ExtentionOctetStringV(oNWN, OID_SUBJECT_KEY_IDENTIFIER);

        X509Certificate oOWN = null;
        X509Certificate oNWO = null;

        for(int i=0; i<vInCerts.size(); i++) {

            oCert = (X509Certificate)vInCerts.get(i);
                  if(CoreUtil.isSelfSign(oCert)) {
                continue;
            }

            //signature可否判定
            if(verifyCertSignature(oCert, oPubKey)) {
                oOWN = oCert;
                continue;
            }

            //NWO判定
            //SubjectKeyIdentifierで比較する
            if(bSKI!=null){
                bSKITmp = AdESUtil.getX509ExtentionOctetStringV(oCert, OID_SUBJECT_KEY_IDENTIFIER);
                if(bSKITmp!=null&&
                    AdESUtil.compare(
                      bSKI,
                      bSKITmp
                    )
                ){
                    oNWO = oCert;
                }
            //SubjectKeyIdentifierがない場合は自己発行証明書をNWOとする
            } else {
                if(CoreUtil.isSelfIssued(oCert)){
                    oNWO = oCert;
                }
            }

        } //end of loop

        //NWNかどうかで格納順を決める
        if(fIsNWN){
            vOutOWNAndNWO.add(oOWN);
            vOutOWNAndNWO.add(oNWO);
        } else {
            vOutOWNAndNWO.add(oNWO);
            vOutOWNAndNWO.add(oOWN);
        }
        return;
    }








    /**
     * Looks for certificates whose subject equals oCert's issuer and whose criteria match the AKI,
     * including issuer and serial, and that are valid at the first date. It then filters them by
     * the remaining dates and, if asked, drops self-issued ones. It returns null as soon as a step
     * leaves no candidate.
     */
    private static X509Certificate findIssuerCertCore(
                CertStore oStore,
                X509Certificate oCert,
                Calendar[] oDateArray,
                boolean fAllowSelfIssue
            )
    throws CertStoreException, CAdESVerifyCertPathException {

        X509CertSelector oSelector =
              new X509CertSelector();

        //Subject情報を設定
        oSelector.setSubject(oCert.getIssuerX500Principal());
        //AuthorityKeyIdentifier情報を設定
        setupAKIToX509CertSelector(oCert, true , oSelector);
        //セレクタの有効期限には引数の配列の最初の日時を設定する。
        if(isNotNullAndSizeOverN(oDateArray, 0)){
            // Only the first date goes into the selector; each later date removes candidates
            // afterwards, so every survivor is valid at all the dates.
            oSelector.setCertificateValid(oDateArray[0].getTime());
        }

        //証明書検索(１つもひっからなければ、nullを返す)
        Collection<? extends Certificate> vCerts = oStore.getCertificates(oSelector);
        if(AdESUtil.getCollectionSize(vCerts)==0){
            return null;
        }

        //有効期限チェック
        ArrayList<? extends Certificate> vResult =
            new ArrayList<Certificate>(vCerts);

        // A date that removes every candidate ends the search with null rather than falling back
        // to the earlier hits.
        if(isNotNullAndSizeOverN(oDateArray, 1)){
            for(int i=1; i<oDateArray.length; i++) {
                if(!narrowDownByDate(oDateArray[i], vResult)){
                    return null;
                }
            }
        }

        //自己発行証明書の制御、許可されていなければ削除する。
        if(!fAllowSelfIssue){
            // With fNeedSelfIssue false, this keeps only certificates that are not self-issued.
            if(!narrowDownBySelfIssueFlag(vResult, false)){
                return null;
            }
        }

        //自己署名証明書または最も古いものを選択する
        return narrowDownSelfSignAndOldest(vResult);
    }







    /**
     * Always returns a two-element list. It is [null, null] when the store has no certificate with
     * oNWN's issuer name valid at every date; otherwise determineLinkCerts fills it. No AKI
     * criterion is set here, unlike the single-certificate overload.
     */
    private static ArrayList<X509Certificate> findLinkCertsBySignature(
                CertStore oStore,
                X509Certificate oNWN,
                boolean fIsNWN,
                Calendar[] oDateArray
            )
    throws ASN1DecodingException,CertStoreException,CAdESVerifyCertPathException {

        ArrayList<X509Certificate> vOWNAndNWO = new ArrayList<X509Certificate>(2);

        //一致するフィルタ生成
        X509CertSelector oSelector =
              new X509CertSelector();
        oSelector.setSubject(oNWN.getIssuerX500Principal());

        //セレクタの有効期限には配列の最初の日時を設定する。
        if(isNotNullAndSizeOverN(oDateArray, 0 )){
            oSelector.setCertificateValid(oDateArray[0].getTime());
        }
        Collection<? extends Certificate> vCerts =
                      oStore.getCertificates(oSelector);

        //存在しない場合は両方nullとして返す
        if(AdESUtil.getCollectionSize(vCerts)==0) {
            // Both slots are filled even when nothing is found, so callers can read index 0 and
            // index 1 without checking the size.
            vOWNAndNWO.add(null);
            vOWNAndNWO.add(null);
            return vOWNAndNWO;
        }

        ArrayList<? extends Certificate> vResult =
            new ArrayList<Certificate>(vCerts);

        if(isNotNullAndSizeOverN(oDateArray, 1)) {
            //絞り込み
            for (int i=1; i < oDateArray.length; i++) {
                if(!narrowDownByDate(oDateArray[i], vResult)){
                    vOWNAndNWO.add(null);
                    vOWNAndNWO.add(null);
                    return vOWNAndNWO;
                }
            }
        }

        //OWNおよびNWOを判定してセット
        determineLinkCerts(oNWN, fIsNWN, vResult, vOWNAndNWO);
        return vOWNAndNWO;
    }

    /**
     * Returns the first non-self-signed certificate with oFrom's issuer name and matching AKI key
     * identifier, valid at all the given dates, whose signature verifies under oTo's public key;
     * otherwise returns null.
     */
    private static X509Certificate findLinkCertsBySignature(
                CertStore oStore,
                X509Certificate oFrom,
                X509Certificate oTo,
                Calendar[] oDateArray
            )
    throws GeneralSecurityException,CAdESVerifyCertPathException {

        //一致するフィルタ生成
        X509CertSelector oSelector =
              new X509CertSelector();
        oSelector.setSubject(oFrom.getIssuerX500Principal());
        // false leaves authorityCertIssuer and serial out of the selector, so the match relies on
        // the key identifier and the subject only.
        setupAKIToX509CertSelector(oFrom,false,oSelector);

        //セレクタの有効期限には配列の最初の日時を設定する。
        if(isNotNullAndSizeOverN(oDateArray, 0)){
            oSelector.setCertificateValid(oDateArray[0].getTime());
        }

        //証明書検索
        Collection<? extends Certificate> vCerts =
              oStore.getCertificates(oSelector);

        //存在しない場合はnullを返す
        if(AdESUtil.getCollectionSize(vCerts)==0) {
            return null;
        }

        //有効性を確認する
        ArrayList<? extends Certificate> vResult =
            new ArrayList<Certificate>(vCerts);

        if(isNotNullAndSizeOverN(oDateArray, 1)){
            //絞り込み
            for(int i=1; i<oDateArray.length; i++) {
                if(!narrowDownByDate(oDateArray[i], vResult)){
                    return null;
                }
            }
        }

        //Toの公開鍵で署名検証できるものを取得する
        PublicKey oPubKey = oTo.getPublicKey();
        X509Certificate oX509Cert = null;

        for(int i=0; i<vResult.size();i++) {
            oX509Cert = (X509Certificate)vResult.get(i);
            //自己署名証明書は無視
            if(!CoreUtil.isSelfSign(oX509Cert)) {
                if(verifyCertSignature(oX509Cert, oPubKey)){
                    return oX509Cert;
                }
            } //end of if
        } //end of loop
        return null;
    }

          /**
           * Compares DER encodings byte by byte with AdESUtil.compare, so two certificates count
           * as the same only when their encodings are identical.
           */
          private static boolean isCertIncludedInDirCore(
            Certificate oCert,
            CertsCrls oDirsCerts
          )
          throws GeneralSecurityException{

        int nLen = oDirsCerts.countCert();
        Certificate oCertTemp = null;
        byte[] bCert = oCert.getEncoded();
        for(int i=0; i<nLen;i++){
            oCertTemp = oDirsCerts.getCert(i);
            if(AdESUtil.compare(oCertTemp.getEncoded(), bCert)){
                return true;
            }
            oCertTemp = null;
        }
        return false;
    }

    /**
     * Filters the list in place, removing each certificate not valid at oDate; the index advances
     * only when an entry is kept, so no entry is skipped after a removal. Returns whether any
     * certificate is left.
     */
    private static boolean narrowDownByDate(
                Calendar oDate,
                ArrayList<? extends Certificate> vCertIO
                ){
          int i = 0;
        while(i<vCertIO.size()){
            try{
                ((X509Certificate)vCertIO.get(i)).checkValidity(oDate.getTime());
                ++i;
            } catch( CertificateException e){
                vCertIO.remove(i);
              }
        }
        return (!vCertIO.isEmpty());
    }

    /**
     * Keeps only the certificates whose CoreUtil.isSelfIssued result equals fNeedSelfIssue,
     * working in place like narrowDownByDate, and reports whether any remain.
     */
    private static boolean narrowDownBySelfIssueFlag(
              ArrayList<? extends Certificate> vCertIO,
            boolean fNeedSelfIssue
          )
        throws CAdESVerifyCertPathException{

          int i = 0;
        while(i<vCertIO.size()){
            if(CoreUtil.isSelfIssued((X509Certificate)vCertIO.get(i))==
                  fNeedSelfIssue
            ){
                ++i;
            } else {
                vCertIO.remove(i);
            }
        }
        return (!vCertIO.isEmpty());
    }

    /**
     * Picks one certificate from a non-empty list. A single entry is returned as it is. Otherwise
     * a lone self-signed entry wins; failing that, the one with the oldest notBefore among the
     * self-signed entries is chosen, or among all entries when none is self-signed.
     */
    private static X509Certificate narrowDownSelfSignAndOldest(
              ArrayList<? extends Certificate> vCertIO
          ) throws CAdESVerifyCertPathException{

        if(vCertIO.size()==1){
            return (X509Certificate)vCertIO.get(0);
        }

        X509Certificate oCert = null;

        //自己署名証明書を抽出
        ArrayList<? extends Certificate> vForSelfSign = new ArrayList<Certificate>(vCertIO);
        ArrayList<X509Certificate> vForNotSelfSign = new ArrayList<X509Certificate>();

          int i = 0;
          // Splits a copy of the list: self-signed entries stay, and the others move to
          // vForNotSelfSign in their original order.
          while(i<vForSelfSign.size()){
            oCert = (X509Certificate)vForSelfSign.get(i);
              if(CoreUtil.isSelfSign(oCert)){
                ++i;
            } else {
                vForNotSelfSign.add(oCert);
                vForSelfSign.remove(i);
            }
        }

        //自己署名証明書の中で１つしかないならそれをそのまま返却する。
        if(vForSelfSign.size()==1){
            return (X509Certificate)vForSelfSign.get(0);
        }

        ArrayList<? extends Certificate> vForThisUpdate = null;
        // Self-signed candidates take priority, and the non-self-signed group is used only when
        // there are none.
        if(AdESUtil.getCollectionSize(vForSelfSign)!=0){
          vForThisUpdate = new ArrayList<Certificate>(vForSelfSign);
        } else {
          vForThisUpdate = new ArrayList<Certificate>(vForNotSelfSign);
        }

        X509Certificate oEntryOlder = (X509Certificate)vForThisUpdate.get(0);

        for(int i1=1; i1<vForThisUpdate.size(); i1++) {
            oCert =  (X509Certificate)vForThisUpdate.get(i1);
            // The comparison is strict, so when two notBefore dates are equal the earlier position
            // in the list wins.
            if(oCert.getNotBefore().before(oEntryOlder.getNotBefore())){
                oEntryOlder = oCert;
            }
        }
        return oEntryOlder;
    }

} //end of class
