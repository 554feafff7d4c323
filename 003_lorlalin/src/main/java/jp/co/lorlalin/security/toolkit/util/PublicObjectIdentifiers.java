package jp.co.lorlalin.security.toolkit.util;

/**
 * Contains object identifier strings
 * of frequently used public algorithms or schemes.
 */


public final class PublicObjectIdentifiers
{
    //
    // private
    //

    private PublicObjectIdentifiers()
    {}


    // internal DN

    // - X.520 Attribute Type (Common Name)
    /** <p>id-at-commonName, { joint-iso-ccitt ds(5) attributeType(4) 3 }</p>
        <p>ASN.1 DEFINITION : { """ 2 5 4 3 """ }</p>
    */
    public final static String OID_X520_id_at_commonName                                               =
    "2.5.4.3";

    // - X.520 Attribute Type (Surname)
    /** <p>id-at-surname, { joint-iso-ccitt ds(5) attributeType(4) 4 }</p>
        <p>ASN.1 DEFINITION : { """ 2 5 4 4 """ }</p>
    */
    public final static String OID_X520_id_at_surname                                                  =
    "2.5.4.4";

    // - X.520 Attribute Type (SerialNumber)
    /** <p>id-at-serialNumber, { joint-iso-ccitt ds(5) attributeType(4) 5 }</p>
        <p>ASN.1 DEFINITION : { """ 2 5 4 5 """ }</p>
    */
    public final static String OID_X520_id_at_serialNumber                                             =
    "2.5.4.5";

    // - X.520 Attribute Type (CountryName)
    /** <p>id-at-countryName, { joint-iso-ccitt ds(5) attributeType(4) 6 }</p>
        <p>ASN.1 DEFINITION : { """ 2 5 4 6 """ }</p>
    */
    public final static String OID_X520_id_at_countryName                                              =
    "2.5.4.6";

    // - X.520 Attribute Type (LocalityName)
    /** <p>id-at-localityName, { joint-iso-ccitt ds(5) attributeType(4) 7 }</p>
        <p>ASN.1 DEFINITION : { """ 2 5 4 7 """ }</p>
    */
    public final static String OID_X520_id_at_localityName                                             =
    "2.5.4.7";

    // - X.520 Attribute Type (StateOrProvinceName)
    /** <p>id-at-stateOrProvinceName, { joint-iso-ccitt ds(5) attributeType(4) 8 }</p>
        <p>ASN.1 DEFINITION : { """ 2 5 4 8 """ }</p>
    */
    public final static String OID_X520_id_at_stateOrProvinceName                                      =
    "2.5.4.8";

    // - X.520 Attribute Type (StreetAddress)
    /** <p>id-at-streetAddress, { joint-iso-ccitt ds(5) attributeType(4) 9 }</p>
        <p>ASN.1 DEFINITION : { """ 2 5 4 9 """ }</p>
    */
    public final static String OID_X520_id_at_streetAddress                                            =
    "2.5.4.9";

    // - X.520 Attribute Type (OrganizationName)
    /** <p>id-at-organizationName, { joint-iso-ccitt ds(5) attributeType(4) 10 }</p>
        <p>ASN.1 DEFINITION : { """ 2 5 4 10 """ }</p>
    */
    public final static String OID_X520_id_at_organizationName                                         =
    "2.5.4.10";

    // - X.520 Attribute Type (OrganizationalUnitName)
    /** <p>id-at-organizationalUnitName, { joint-iso-ccitt ds(5) attributeType(4) 11 }</p>
        <p>ASN.1 DEFINITION : { """ 2 5 4 11 """ }</p>
    */
    public final static String OID_X520_id_at_organizationUnitName                                     =
    "2.5.4.11";

    // - X.520 Attribute Type (Title)
    /** <p>id-at-title, { joint-iso-ccitt ds(5) attributeType(4) 12 }</p>
        <p>ASN.1 DEFINITION : { """ 2 5 4 12 """ }</p>
    */
    public final static String OID_X520_id_at_title                                                    =
    "2.5.4.12";

    // - X.520 Attribute Type (GivenName)
    /** <p>id-at-givenName, { joint-iso-ccitt ds(5) attributeType(4) 42 }</p>
        <p>ASN.1 DEFINITION : { """ 2 5 4 42 """ }</p>
    */
    public final static String OID_X520_id_at_givenName                                                =
    "2.5.4.42";

    // - X.520 Attribute Type (Initials)
    /** <p>id-at-initials, { joint-iso-ccitt ds(5) attributeType(4) 43 }</p>
        <p>ASN.1 DEFINITION : { """ 2 5 4 43 """ }</p>
    */
    public final static String OID_X520_id_at_initials                                                 =
    "2.5.4.43";

    // - X.520 Attribute Type (GenerationQualifier)
    /** <p>id-at-generationQualifier, { joint-iso-ccitt ds(5) attributeType(4) 44 }</p>
        <p>ASN.1 DEFINITION : { """ 2 5 4 44 """ }</p>
    */
    public final static String OID_X520_id_at_generationQualifier                                      =
    "2.5.4.44";

    // - X.520 Attribute Type (DistinguishedNameQualifier)
    /** <p>id-at-dnQualifier, { joint-iso-ccitt ds(5) attributeType(4) 46 }</p>
        <p>ASN.1 DEFINITION : { """ 2 5 4 46 """ }</p>
    */
    public final static String OID_X520_id_at_dnQualifier                                              =
    "2.5.4.46";

    // - X.520 Attribute Type (Pseudonym)
    /** <p>id-at-pseudonym, { joint-iso-ccitt ds(5) attributeType(4) 65 }</p>
        <p>ASN.1 DEFINITION : { """ 2 5 4 65 """ }</p>
    */
    public final static String OID_X520_id_at_pseudonym                                                =
    "2.5.4.65";

    // ID of X.509 Extensions Type (subjectDirectoryAttributes)
    /** <p>id-ce-subjectDirectoryAttributes, { joint-iso-ccitt(2) ds(5) certificateExtension(29) 9 }</p>
        <p>ASN.1 DEFINITION : {"""2 5 29 9 """ }</p>
    */
    public final static String OID_X509_id_ce_subjectDirectoryAttributes                               =
    "2.5.29.9";

    // ID of X.509 Extensions Type (subjectKeyIdentifier)
    /** <p>id-ce-subjectKeyIdentifier, { joint-iso-ccitt(2) ds(5) certificateExtension(29) 14 }</p>
        <p>ASN.1 DEFINITION : {""" 2 5 29 14 """ }</p>
    */
    public final static String OID_X509_id_ce_subjectKeyIdentifier                                     =
    "2.5.29.14";

    // ID of X.509 Extensions Type (keyUsage)
    /** <p>id-ce-keyUsage, { joint-iso-ccitt(2) ds(5) certificateExtension(29) 15 }</p>
        <p>ASN.1 DEFINITION : {""" 2 5 29 15 """ }</p>
        <p>Reference: RFC 3280</p>
    */
    public final static String OID_X509_id_ce_keyUsage                                                 =
    "2.5.29.15";

    // ID of X.509 Extensions Type (privateKeyUsagePeriod)
    /** <p>id-ce-privateKeyUsagePeriod, { joint-iso-ccitt(2) ds(5) certificateExtension(29) 16 }</p>
        <p>ASN.1 DEFINITION : {""" 2 5 29 16 """ }</p>
        <p>Reference: RFC 3280</p>
    */
    public final static String OID_X509_id_ce_privateKeyUsagePeriod                                    =
    "2.5.29.16";

    // ID of X.509 Extensions Type (subjectAltName)
    /** <p>id-ce-subjectAltName, { joint-iso-ccitt(2) ds(5) certificateExtension(29) 17 }</p>
        <p>ASN.1 DEFINITION : {""" 2 5 29 17 """ }</p>
    */
    public final static String OID_X509_id_ce_subjectAltName                                           =
    "2.5.29.17";

    // ID of X.509 Extensions Type (issuerAltName)
    /** <p>id-ce-issuerAltName, { joint-iso-ccitt(2) ds(5) certificateExtension(29) 18 }</p>
        <p>ASN.1 DEFINITION : {""" 2 5 29 18 """ }</p>
    */
    public final static String OID_X509_id_ce_issuerAltName                                            =
    "2.5.29.18";

    // ID of X.509 Extensions Type (basicConstraints)
    /** <p>id-ce-basicConstraints, { joint-iso-ccitt(2) ds(5) certificateExtension(29) 19 }</p>
        <p>ASN.1 DEFINITION : {""" 2 5 29 19 """ }</p>
    */
    public final static String OID_X509_id_ce_basicConstraints                                         =
    "2.5.29.19";

    // ID of X.509 Extensions Type (cRLNumber)
    /** <p>id-ce-cRLNumber, { joint-iso-ccitt(2) ds(5) certificateExtension(29) 20 }</p>
        <p>ASN.1 DEFINITION : {""" 2 5 29 20 """ }</p>
    */
    public final static String OID_X509_id_ce_cRLNumber                                                =
    "2.5.29.20";

    // ID of X.509 Extensions Type (reasonCode)
    /** <p>id-ce-reasonCode, { joint-iso-ccitt(2) ds(5) certificateExtension(29) 21 }</p>
        <p>ASN.1 DEFINITION : {""" 2 5 29 21 """ }</p>
    */
    public final static String OID_X509_id_ce_reasonCode                                               =
    "2.5.29.21";

    // ID of X.509 Extensions Type (instructionCode)
    /** <p>id-ce-instructionCode, { joint-iso-ccitt(2) ds(5) certificateExtension(29) 23 }</p>
        <p>ASN.1 DEFINITION : {""" 2 5 29 23 """ }</p>
    */
    public final static String OID_X509_id_ce_instructionCode                                          =
    "2.5.29.23";

    // ID of X.509 Extensions Type (invalidityDate)
    /** <p>id-ce-invalidityDate, { joint-iso-ccitt(2) ds(5) certificateExtension(29) 24 }</p>
        <p>ASN.1 DEFINITION : {""" 2 5 29 24 """ }</p>
    */
    public final static String OID_X509_id_ce_invalidityDate                                           =
    "2.5.29.24";

    // ID of X.509 Extensions Type (deltaCRLIndicator)
    /** <p>id-ce-deltaCRLIndicator, { joint-iso-ccitt(2) ds(5) certificateExtension(29) 27 }</p>
        <p>ASN.1 DEFINITION : {""" 2 5 29 27 """ }</p>
    */
    public final static String OID_X509_id_ce_deltaCRLIndicator                                        =
    "2.5.29.27";

    // ID of X.509 Extensions Type (issuingDistributionPoint)
    /** <p>id-ce-issuingDistributionPoint, { joint-iso-ccitt(2) ds(5) certificateExtension(29) 28 }</p>
        <p>ASN.1 DEFINITION : {""" 2 5 29 28 """ }</p>
    */
    public final static String OID_X509_id_ce_issuingDistributionPoint                                 =
    "2.5.29.28";

    // ID of X.509 Extensions Type (certificateIssuer)
    /** <p>id-ce-certificateIssuer, { joint-iso-ccitt(2) ds(5) certificateExtension(29) 29 }</p>
        <p>ASN.1 DEFINITION : {""" 2 5 29 29 """ }</p>
    */
    public final static String OID_X509_id_ce_certificateIssuer                                        =
    "2.5.29.29";

    // ID of X.509 Extensions Type (nameConstraints)
    /** <p>id-ce-nameConstraints, { joint-iso-ccitt(2) ds(5) certificateExtension(29) 30 }</p>
        <p>ASN.1 DEFINITION : {""" 2 5 29 30 """ }</p>
    */
    public final static String OID_X509_id_ce_nameConstraints                                          =
    "2.5.29.30";

    // ID of X.509 Extensions Type (cRLDistributionPoints)
    /** <p>id-ce-cRLDistributionPoints, { joint-iso-ccitt(2) ds(5) certificateExtension(29) 31 }</p>
        <p>ASN.1 DEFINITION : {""" 2 5 29 31 """ }</p>
    */
    public final static String OID_X509_id_ce_cRLDistributionPoints                                    =
    "2.5.29.31";

    // ID of X.509 Extensions Type (certificatePolicies)
    /** <p>id-ce-certificatePolicies, { joint-iso-ccitt(2) ds(5) certificateExtension(29) 32 }</p>
        <p>ASN.1 DEFINITION : {""" 2 5 29 32 """ }</p>
    */
    public final static String OID_X509_id_ce_certificatePolicies                                      =
    "2.5.29.32";

    // anyPolicy
    public final static String OID_X509_anyPolicy                                                      =
        "2.5.29.32.0";

    // ID of X.509 Extensions Type (policyMappings)
    /** <p>id-ce-policyMappings, { joint-iso-ccitt(2) ds(5) certificateExtension(29) 33 }</p>
        <p>ASN.1 DEFINITION : {""" 2 5 29 33 """ }</p>
    */
    public final static String OID_X509_id_ce_policyMappings                                           =
    "2.5.29.33";

    // ID of X.509 Extensions Type (authorityKeyIdentifier)
    /** <p>id-ce-authorityKeyIdentifier, { joint-iso-ccitt(2) ds(5) certificateExtension(29) 35 }</p>
        <p>ASN.1 DEFINITION : {""" 2 5 29 35 """ }</p>
    */
    public final static String OID_X509_id_ce_authorityKeyIdentifier                                   =
    "2.5.29.35";

    // ID of X.509 Extensions Type (policyConstraints)
    /** <p>id-ce-policyConstraints, { joint-iso-ccitt(2) ds(5) certificateExtension(29) 36 }</p>
        <p>ASN.1 DEFINITION : {""" 2 5 29 36 """ }</p>
    */
    public final static String OID_X509_id_ce_policyConstraints                                        =
    "2.5.29.36";

    // ID of X.509 Extensions Type (extKeyUsage)
    /** <p>id-ce-extKeyUsage, { joint-iso-ccitt(2) ds(5) certificateExtension(29) 37 }</p>
        <p>ASN.1 DEFINITION : {""" 2 5 29 37 """ }</p>
        <p>Reference: RFC 3280</p>
    */
    public final static String OID_X509_id_ce_extKeyUsage                                               =
    "2.5.29.37";

    // anyExtendedKeyUsage
    public final static String OID_X509_anyExtendedKeyUsage                                             =
        "2.5.29.37.0";

    // ID of X.509 Extensions Type (cRLStreamIdentifier)
    /** <p>id-ce-cRLStreamIdentifier, { joint-iso-ccitt(2) ds(5) certificateExtension(29) 40 }</p>
        <p>ASN.1 DEFINITION : {""" 2 5 29 40 """ }</p>
    */
    public final static String OID_X509_id_ce_cRLStreamIdentifier                                      =
    "2.5.29.40";

    // ID of X.509 Extensions Type (cRLScope)
    /** <p>id-ce-cRLScope, { joint-iso-ccitt(2) ds(5) certificateExtension(29) 44 }</p>
        <p>ASN.1 DEFINITION : {""" 2 5 29 44 """ }</p>
    */
    public final static String OID_X509_id_ce_cRLScope                                                 =
    "2.5.29.44";

    // ID of X.509 Extensions Type (statusReferrals)
    /** <p>id-ce-statusReferrals, { joint-iso-ccitt(2) ds(5) certificateExtension(29) 45 }</p>
        <p>ASN.1 DEFINITION : {""" 2 5 29 45 """ }</p>
    */
    public final static String OID_X509_id_ce_statusReferrals                                          =
    "2.5.29.45";

    // ID of X.509 Extensions Type (freshestCRL)
    /** <p>id-ce-freshestCRL, { joint-iso-ccitt(2) ds(5) certificateExtension(29) 46 }</p>
        <p>ASN.1 DEFINITION : {""" 2 5 29 46 """ }</p>
    */
    public final static String OID_X509_id_ce_freshestCRL                                              =
    "2.5.29.46";

    // ID of X.509 Extensions Type (orderedList)
    /** <p>id-ce-orderedList, { joint-iso-ccitt(2) ds(5) certificateExtension(29) 47 }</p>
        <p>ASN.1 DEFINITION : {""" 2 5 29 47 """ }</p>
    */
    public final static String OID_X509_id_ce_orderedList                                              =
    "2.5.29.47";

    // ID of X.509 Extensions Type (baseUpdateTime)
    /** <p>id-ce-baseUpdateTime, { joint-iso-ccitt(2) ds(5) certificateExtension(29) 51 }</p>
        <p>ASN.1 DEFINITION : {""" 2 5 29 51 """ }</p>
    */
    public final static String OID_X509_id_ce_baseUpdateTime                                           =
    "2.5.29.51";

    // ID of X.509 Extensions Type (deltaInfo)
    /** <p>id-ce-deltaInfo, { joint-iso-ccitt(2) ds(5) certificateExtension(29) 53 }</p>
        <p>ASN.1 DEFINITION : {""" 2 5 29 53 """ }</p>
    */
    public final static String OID_X509_id_ce_deltaInfo                                                =
    "2.5.29.53";

    // ID of X.509 Extensions Type (inhibitAnyPolicy)
    /** <p>id-ce-inhibitAnyPolicy, { joint-iso-ccitt(2) ds(5) certificateExtension(29) 54 }</p>
        <p>ASN.1 DEFINITION : {""" 2 5 29 54 """ }</p>
    */
    public final static String OID_X509_id_ce_inhibitAnyPolicy                                         =
    "2.5.29.54";

    // UserID(UID)
    /** <p>{ itu-t(0) data(9) pss(2342) upt(19200300) pilot(100) pilotAttributeType(1) 1 }</p>
        <p>ASN.1 DEFINITION : {""" 0 9 2342 19200300 100 1 1 """ }</p>
    */
    public final static String OID_RFC1274_userid                                                      =
    "0.9.2342.19200300.100.1.1";

    //Domain Component
    /** <p>{ itu-t(0) data(9) pss(2342) upt(19200300) pilot(100) pilotAttributeType(1) 25 }</p>
        <p>ASN.1 DEFINITION : {""""0 9 2342 19200300 100 1 25 """ }</p>
    */
    public final static String OID_RFC3039_domainComponent                                             =
    "0.9.2342.19200300.100.1.25";

    // Authority Information Access (AIA)
    /** <p>PKIX(1), { iso(1) identified-organization(3) dod(6) internet(1) security(5) mechanisms(5) pkix(7) id-pe(1) 1 }</p>
        <p>ASN.1 DEFINITION : {"""1 3 6 1 5 5 7 1 1 """ }</p>
        <p>Used in Internet PKI.</p>
    */
    public final static String OID_RFC3280_authorityInfoAccess                                         =
    "1.3.6.1.5.5.7.1.1";

    // Subject Information Access (SIA)
    /** <p>PKIX(1), { iso(1) identified-organization(3) dod(6) internet(1) security(5) mechanisms(5) pkix(7) id-pe(1) 11 }</p>
        <p>ASN.1 DEFINITION : {"""1 3 6 1 5 5 7 1 11 """ }</p>
        <p>Used in Internet PKI.</p>
    */
    public final static String OID_RFC3280_subjectInfoAccess                                           =
    "1.3.6.1.5.5.7.1.11";

    // id-kp-serverAuth
    /** <p>{ iso(1) identified-organization(3) dod(6) internet(1) security(5) mechanisms(5) pkix(7) id-kp(3) 1 }</p>
        <p>ASN.1 DEFINITION : {""" 1 3 6 1 5 5 7 3 1 """ }</p>
        <p>Used in Internet PKI.</p>
    */
    public final static String OID_RFC3280_id_kp_serverAuth                                            =
    "1.3.6.1.5.5.7.3.1";

    // id-kp-clientAuth
    /** <p>{ iso(1) identified-organization(3) dod(6) internet(1) security(5) mechanisms(5) pkix(7) id-kp(3) 2 }</p>
        <p>ASN.1 DEFINITION : {""" 1 3 6 1 5 5 7 3 2 """ }</p>
        <p>Used in Internet PKI.</p>
    */
    public final static String OID_RFC3280_id_kp_clientAuth                                            =
    "1.3.6.1.5.5.7.3.2";

    // id-kp-codeSigning
    /** <p>{ iso(1) identified-organization(3) dod(6) internet(1) security(5) mechanisms(5) pkix(7) id-kp(3) 3 }</p>
        <p>ASN.1 DEFINITION : {""" 1 3 6 1 5 5 7 3 3 """ }</p>
        <p>Used in Internet PKI.</p>
    */
    public final static String OID_RFC3280_id_kp_codeSigning                                           =
    "1.3.6.1.5.5.7.3.3";

    // id-kp-emailProtection
    /** <p>{ iso(1) identified-organization(3) dod(6) internet(1) security(5) mechanisms(5) pkix(7) id-kp(3) 4 }</p>
        <p>ASN.1 DEFINITION : {""" 1 3 6 1 5 5 7 3 4 """ }</p>
        <p>Used in Internet PKI.</p>
    */
    public final static String OID_RFC3280_id_kp_emailProtection                                       =
    "1.3.6.1.5.5.7.3.4";

    // id-kp-timeStamping
    /** <p>{ iso(1) identified-organization(3) dod(6) internet(1) security(5) mechanisms(5) pkix(7) id-kp(3) 8 }</p>
        <p>ASN.1 DEFINITION : {""" 1 3 6 1 5 5 7 3 8 """ }</p>
        <p>Used in Internet PKI.</p>
    */
    public final static String OID_RFC3280_id_kp_timeStamping                                          =
    "1.3.6.1.5.5.7.3.8";

    // id-kp-OCSPSigning
    /** <p>{ iso(1) identified-organization(3) dod(6) internet(1) security(5) mechanisms(5) pkix(7) id-kp(3) 9 }</p>
        <p>ASN.1 DEFINITION : {""" 1 3 6 1 5 5 7 3 9 """ }</p>
        <p>Used in Internet PKI.</p>
    */
    public final static String OID_RFC3280_id_kp_OCSPSigning                                           =
    "1.3.6.1.5.5.7.3.9";

    // id-ad-ocsp
    /** <p>{ iso(1) identified-organization(3) dod(6) internet(1) security(5) mechanisms(5) pkix(7) id-ad(48) 1 }</p>
        <p>ASN.1 DEFINITION : {""" 1 3 6 1 5 5 7 48 1 """ }</p>
        <p>Used in Internet PKI.</p>
    */
    public final static String OID_RFC3280_ocsp                                                        =
    "1.3.6.1.5.5.7.48.1";

    // id-ad-caIssuers
    /** <p>{ iso(1) identified-organization(3) dod(6) internet(1) security(5) mechanisms(5) pkix(7) id-ad(48) 2 }</p>
        <p>ASN.1 DEFINITION : {""" 1 3 6 1 5 5 7 48 2 """ }</p>
        <p>Used in Internet PKI.</p>
    */
    public final static String OID_RFC3280_caIssuers                                                   =
    "1.3.6.1.5.5.7.48.2";

    /** <p>algorithm identifier for SHA-1 in FIPS PUB 180-1</p> <p>{ iso(1) identified-organization(3) oiw(14) secsig(3) algorithms(2) 26 }</p>
        <p>ASN.1 DEFINITION : {""" 1 3 14 3 2 26 """ }</p>
        <p>Used in Internet PKI. and jca-compliant provider.</p>
    */
    public final static String OID_FIPS_180_sha1                                                       =
    "1.3.14.3.2.26";

    /** <p>{ iso(1) member-body(2) us(840) ansi-x957(10040) module(1) }</p>
        <p>ASN.1 DEFINITION : {""" 1 2 840 10040 1 """ }</p>
        <p>Used in Internet Security Infrastructure.</p>
    */
    public final static String OID_ANSI_X9_57_module                                                   =
    "1.2.840.10040.1";

    /** <p>{ iso(1) member-body(2) us(840) ansi-x957(10040) holdInstruction(2) }</p>
        <p>ASN.1 DEFINITION : {""" 1 2 840 10040 2 """ }</p>
        <p>Used in Internet PKI.</p>
    */
    public final static String OID_ANSI_X9_57_holdInstruction                                          =
    "1.2.840.10040.2";

    /** <p>{ iso(1) member-body(2) us(840) ansi-x957(10040) attribute(3) }</p>
        <p>ASN.1 DEFINITION : {""" 1 2 840 10040 3 """ }</p>
        <p>Used in Internet PKI.</p>
    */
    public final static String OID_ANSI_X9_57_attribute                                                =
    "1.2.840.10040.3";

    // Public Key (rsaEncryption)
    /** <p>{ iso(1) member-body(2) us(840) rsadsi(113549) pkcs(1) pkcs-1(1) 1 }</p>
        <p>ASN.1 DEFINITION : {""" 1 2 840 113549 1 1 1 """ }</p>
        <p>Used in Internet PKI.</p>
    */
    public final static String OID_PKCS_1_rsaEncryption                                                =
    "1.2.840.113549.1.1.1";

    // Signature Type (md5WithRSAEncryption)
    /** <p>{ iso(1) member-body(2) us(840) rsadsi(113549) pkcs(1) pkcs-1(1) 4 }</p>
        <p>ASN.1 DEFINITION : {""" 1 2 840 113549 1 1 4 """ }</p>
        <p>Used in Internet PKI.</p>
    */
    public final static String OID_PKCS_1_md5WithRSAEncryption                                         =
    "1.2.840.113549.1.1.4";

    // Signature Type (sha1WithRSAEncryption)
    /** <p>{ iso(1) member-body(2) us(840) rsadsi(113549) pkcs(1) pkcs-1(1) 5 }</p>
        <p>ASN.1 DEFINITION : {""" 1 2 840 113549 1 1 5 """ }</p>
        <p>Used in Internet PKI.</p>
    */
    public final static String OID_PKCS_1_sha1WithRSAEncryption                                        =
    "1.2.840.113549.1.1.5";

    // Digest Algorithm (md5)
    /** <p>{ iso(1) member-body(2) us(840) rsadsi(113549) digestAlgorithm(2) 5 }</p>
        <p>ASN.1 DEFINITION : {""" 1 2 840 113549 2 5 """ }</p>
        <p>Used in Internet PKI.</p>
    */
    public final static String OID_PKCS_1_id_md5                                                       =
    "1.2.840.113549.2.5";

    // data ( { ISO member body (2) US (840) RSADSI (113549) Pkcs (1) Pkcs #7 (7) Data (1) })
    /** <p>id-data { 1.2.840.113549.1.7.1 }</p>
            <p>ASN.1 DEFINITION : {""" 1 2 840 113549 1 7 1 """ }</p>
            <p>Reference: PKCS#7 RFC2315 7.Data Content Type</p>
    */
    public final static String OID_PKCS_7_data                                                         =
    "1.2.840.113549.1.7.1";

    // signedData ( { ISO member body (2) US (840) RSADSI (113549) Pkcs (1) Pkcs #7 (7) SignedData (2) })
    /** <p>{ iso(1) member-body(2) us(840) rsadsi(113549) pkcs(1) pkcs-7(7) 2 }</p>
            <p>ASN.1 DEFINITION : {""" 1 2 840 113549 1 7 2 """ }</p>
            <p>Reference: PKCS#7 RFC2315 9.Signed-data content type</p>
    */
    public final static String OID_PKCS_7_signedData                                                   =
    "1.2.840.113549.1.7.2";

    // envelopedData ( { ISO member body (2) US (840) RSADSI (113549) Pkcs (1) Pkcs #7 (7) EnvelopedData (3) })
    /** <p>ASN.1 DEFINITION : {""" 1 2 840 113549 1 7 3 """ }</p>
            <p>Reference: PKCS#7 RFC2315 10.Enveloped-data content type</p>
    */
    public final static String OID_PKCS_7_envelopedData                                                =
    "1.2.840.113549.1.7.3";

    // signedAndEnvelopedData ( { ISO member body (2) US (840) RSADSI (113549) Pkcs (1) Pkcs #7 (7) SignedAndEnvelopedData (4) })
    /** <p>ASN.1 DEFINITION : {""" 1 2 840 113549 1 7 4 """ }</p>
            <p>Reference: PKCS#7 RFC2315 11.Signed-and-enveloped-data content type</p>
    */
    public final static String OID_PKCS_7_signedAndEnvelopedData                                       =
    "1.2.840.113549.1.7.4";

    // digestedData ( { ISO member body (2) US (840) RSADSI (113549) Pkcs (1) Pkcs #7 (7) DigestedData (5) })
    /** <p>ASN.1 DEFINITION : {""" 1 2 840 113549 1 7 5 """ }</p>
            <p>Reference: PKCS#7 RFC2315 12.Digested-data content type</p>
    */
    public final static String OID_PKCS_7_digestedData                                                 =
    "1.2.840.113549.1.7.5";

    // encryptedData ( { ISO member body (2) US (840) RSADSI (113549) Pkcs (1) Pkcs #7 (7) EncryptedData (6) })
    /** <p>ASN.1 DEFINITION : {""" 1 2 840 113549 1 7 6 """ }</p>
            <p>Reference: PKCS#7 RFC2315 13.Encrypted-data content type</p>
    */
    public final static String OID_PKCS_7_encryptedData                                                =
    "1.2.840.113549.1.7.6";

    // pkcs-9-at-emailAddress
    /** <p>{ iso(1) member-body(2) us(840) rsadsi(113549) pkcs(1) pkcs-9(9) 1 }</p>
        <p>ASN.1 DEFINITION : {""" 1 2 840 113549 1 9 1 """ }</p>
        <p>Used in Internet PKI.</p>
    */
    public final static String OID_PKCS_9_pkcs_9_at_emailAddress                                       =
    "1.2.840.113549.1.9.1";

    // pkcs-9-at-friendlyName
    /** <p>{ iso(1) member-body(2) us(840) rsadsi(113549) pkcs(1) pkcs-9(9) 20 }</p>
        <p>ASN.1 DEFINITION : {""" 1 2 840 113549 1 9 20 """ }</p>
        <p>Used in Internet PKI.</p>
    */
    public final static String OID_PKCS_9_pkcs_9_at_friendlyName                                       =
    "1.2.840.113549.1.9.20";

    // pkcs-9-at-localKeyId
    /** <p>{ iso(1) member-body(2) us(840) rsadsi(113549) pkcs(1) pkcs-9(9) 21 }</p>
        <p>ASN.1 DEFINITION : {""" 1 2 840 113549 1 9 21 """ }</p>
        <p>Used in Internet PKI.</p>
    */
    public final static String OID_PKCS_9_pkcs_9_at_localKeyId                                         =
    "1.2.840.113549.1.9.21";

    // x509Certificate (certTypes)
    /** <p>{ iso(1) member-body(2) us(840) rsadsi(113549) pkcs(1) pkcs-9(9) certTypes(22) 1 }</p>
        <p>ASN.1 DEFINITION : {""" 1 2 840 113549 1 9 22 1 """ }</p>
        <p>Used in PKCS#12.</p>
    */
    public final static String OID_PKCS_12_x509Certificate                                             =
    "1.2.840.113549.1.9.22.1";

    // x509CRL (crlTypes)
    /** <p>{ iso(1) member-body(2) us(840) rsadsi(113549) pkcs(1) pkcs-9(9) crlTypes(23) 1 }</p>
        <p>ASN.1 DEFINITION : {""" 1 2 840 113549 1 9 23 1 """ }</p>
        <p>Used in PKCS#12.</p>
    */
    public final static String OID_PKCS_12_x509CRL                                                     =
    "1.2.840.113549.1.9.23.1";

    // pbeWithSHAAnd128BitRC4 (pkcs-12-PbeIds)
    /** <p>{ iso(1) member-body(2) us(840) rsadsi(113549) pkcs(1) pkcs-12(12) pbeids(1) 1 }</p>
        <p>ASN.1 DEFINITION : {""" 1 2 840 113549 1 12 1 1 """ }</p>
        <p>Used in PKCS#12.</p>
    */
    public final static String OID_PKCS_12_pbeWithSHAAnd128BitRC4                                      =
    "1.2.840.113549.1.12.1.1";

    // pbeWithSHAAnd40BitRC4 (pkcs-12-PbeIds)
    /** <p>{ iso(1) member-body(2) us(840) rsadsi(113549) pkcs(1) pkcs-12(12) pbeids(1) 2 }</p>
        <p>ASN.1 DEFINITION : {""" 1 2 840 113549 1 12 1 2 """ }</p>
        <p>Used in PKCS#12.</p>
    */
    public final static String OID_PKCS_12_pbeWithSHAAnd40BitRC4                                       =
    "1.2.840.113549.1.12.1.2";

    // pbeWithSHAAnd3-KeyTripleDES-CBC (pkcs-12-PbeIds)
    /** <p>{ iso(1) member-body(2) us(840) rsadsi(113549) pkcs(1) pkcs-12(12) pbeids(1) 3 }</p>
        <p>ASN.1 DEFINITION : {""" 1 2 840 113549 1 12 1 3 """ }</p>
        <p>Used in PKCS#12.</p>
    */
    public final static String OID_PKCS_12_pbeWithSHA3_KeyTripleDES_CBC                                =
    "1.2.840.113549.1.12.1.3";

    // pbeWithSHAAnd2-KeyTripleDES-CBC (pkcs-12-PbeIds)
    /** <p>{ iso(1) member-body(2) us(840) rsadsi(113549) pkcs(1) pkcs-12(12) pbeids(1) 4 }</p>
        <p>ASN.1 DEFINITION : {""" 1 2 840 113549 1 12 1 4 """ }</p>
        <p>Used in PKCS#12.</p>
    */
    public final static String OID_PKCS_12_pbeWithSHA2_KeyTripleDES_CBC                                =
    "1.2.840.113549.1.12.1.4";

    // pbeWithSHAAnd128BitRC2-CBC (pkcs-12-PbeIds)
    /** <p>{ iso(1) member-body(2) us(840) rsadsi(113549) pkcs(1) pkcs-12(12) pbeids(1) 5 }</p>
        <p>ASN.1 DEFINITION : {""" 1 2 840 113549 1 12 1 5 """ }</p>
        <p>Used in PKCS#12.</p>
    */
    public final static String OID_PKCS_12_pbeWitHSHAAnd128BitRC2_CBC                                  =
    "1.2.840.113549.1.12.1.5";

    // pbeWithSHAAnd40BitRC2-CBC (pkcs-12-PbeIds)
    /** <p>{ iso(1) member-body(2) us(840) rsadsi(113549) pkcs(1) pkcs-12(12) pbeids(1) 6 }</p>
        <p>ASN.1 DEFINITION : {""" 1 2 840 113549 1 12 1 6 """ }</p>
        <p>Used in PKCS#12.</p>
    */
    public final static String OID_PKCS_12_pbeWithSHAAnd40BitRC2_CBC                                   =
    "1.2.840.113549.1.12.1.6";

    // keyBag ( { ISO member body (2) US (840) RSADSI (113549) Pkcs (1) Pkcs #12 (12) Bags (10) Bagtypes (1) KeyBag (1) })
    /** <p>ASN.1 DEFINITION : { """ 1 2 840 113549 1 12 10 1 1 """ }</p>
            <p>Reference: PKCS#12 4.Personal information exchange syntax : structure syntax</p>
    */
    public final static String OID_PKCS_12_keyBag                                   =
    "1.2.840.113549.1.12.10.1.1";

    // pkcs-8ShroudedKeyBag ( { ISO member body (2) US (840) RSADSI (113549) Pkcs (1) Pkcs #12 (12) Bags (10) Bagtypes (1) Pkcs #8ShroudedKeyBag (2) })
    /** <p>ASN.1 DEFINITION : { """ 1 2 840 113549 1 12 10 1 2 """ }</p>
            <p>Reference: PKCS#12 4.Personal information exchange syntax : structure syntax</p>
    */
    public final static String OID_PKCS_12_pkcs_8ShroudedKeyBag                                        =
    "1.2.840.113549.1.12.10.1.2";

    // certBag ( { ISO member body (2) US (840) RSADSI (113549) Pkcs (1) Pkcs #12 (12) Bags (10) Bagtypes (1) CertBag (3) })
    /** <p>ASN.1 DEFINITION : { """ 1 2 840 113549 1 12 10 1 3 """ }</p>
            <p>Reference: PKCS#12 4.Personal information exchange syntax : structure syntax</p>
    */
    public final static String OID_PKCS_12_certBag                                                     =
    "1.2.840.113549.1.12.10.1.3";

    // crlBag ( { ISO member body (2) US (840) RSADSI (113549) Pkcs (1) Pkcs #12 (12) Bags (10) Bagtypes (1) CRLBag (4) })
    /** <p>ASN.1 DEFINITION : { """ 1 2 840 113549 1 12 10 1 4 """ }</p>
            <p>Reference: PKCS#12 4.Personal information exchange syntax : structure syntax</p>
    */
    public final static String OID_PKCS_12_crlBag                                                      =
    "1.2.840.113549.1.12.10.1.4";

    // secretBag ( { ISO member body (2) US (840) RSADSI (113549) Pkcs (1) Pkcs #12 (12) Bags (10) Bagtypes (1) SecretBag (5) })
    /** <p>ASN.1 DEFINITION : { """ 1 2 840 113549 1 12 10 1 5 """ }</p>
            <p>Reference: PKCS#12 4.Personal information exchange syntax : structure syntax</p>
    */
    public final static String OID_PKCS_12_secretBag                                                   =
    "1.2.840.113549.1.12.10.1.5";

    // safeContentsBag ( { ISO member body (2) US (840) RSADSI (113549) Pkcs (1) Pkcs #12 (12) Bags (10) Bagtypes (1) SafeContentsBag (6) })
    /** <p>ASN.1 DEFINITION : { """ 1 2 840 113549 1 12 10 1 6 """ }</p>
            <p>Reference: PKCS#12 4.Personal information exchange syntax : structure syntax</p>
    */
    public final static String OID_PKCS_12_safeContentsBag                                             =
    "1.2.840.113549.1.12.10.1.6";
}
