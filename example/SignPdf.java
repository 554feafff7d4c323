/*
 * The README's example: registers the providers as a caller must (MJCA first), signs a PDF with
 * PAdESSigner through a time-stamp authority, and verifies the result.
 * Usage: SignPdf <signer.p12> <password> <trust-anchor-folder> <crl-folder> <tsa-url> <in.pdf> <out.pdf>
 */
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.X509Certificate;

import jp.co.lorlalin.security.pades.config.PAdESConfiguration;
import jp.co.lorlalin.security.pades.config.PAdESSignConfiguration;
import jp.co.lorlalin.security.pades.config.PAdESSignEnhancedConfiguration;
import jp.co.lorlalin.security.pades.config.PAdESTSAConfiguration;
import jp.co.lorlalin.security.pades.result.PAdESSignResult;
import jp.co.lorlalin.security.pades.result.PAdESVerifyResult;
import jp.co.lorlalin.security.pades.sign.PAdESSigner;
import jp.co.lorlalin.security.pades.verify.PAdESVerifier;
import jp.co.lorlalin.security.toolkit.certpath.provider.MCertPathProvider;
import jp.co.lorlalin.security.toolkit.jca.provider.MJCAProvider;

/**
 * Arguments are taken by position. args[3] serves as both the signer and the TSA certificate store
 * folder, and args[1] unlocks both the store and the key.
 */
public class SignPdf {

	public static void main(String[] args) throws Exception {
		// Positions 1 and 2 put these providers ahead of every installed provider, so algorithm
		// lookups by name find them before the platform's own.
		Security.insertProviderAt(new MJCAProvider(), 1);
		Security.insertProviderAt(new MCertPathProvider(), 2);

		KeyStore oKeyStore = KeyStore.getInstance("PKCS12");
		try (FileInputStream oIn = new FileInputStream(args[0])) {
			oKeyStore.load(oIn, args[1].toCharArray());
		}
		// The PKCS#12 file must hold its key and certificate under this alias; KeyStore returns
		// null for a missing alias.
		String sAlias = "signer";

		PAdESConfiguration oConfig = new PAdESConfiguration();
		oConfig.addTrustAnchorFolder(args[2]);
		oConfig.addESCertStoreFolder(args[3]);
		oConfig.addTSACertStoreFolder(args[3]);
		PAdESSignEnhancedConfiguration oSign = new PAdESSignEnhancedConfiguration();
		oSign.setPrivateKey((PrivateKey) oKeyStore.getKey(sAlias, args[1].toCharArray()));
		oSign.setSignerCertificate((X509Certificate) oKeyStore.getCertificate(sAlias));
		oSign.setSignatureAlgorithm(PAdESSignConfiguration.SIG_ALGORITHM_SHA256WITHRSA);
		oSign.setSigningCertificateHashAlgorithm(PAdESSignConfiguration.HASH_ALGORITHM_SHA256);
		oSign.setAddingSTS(true);
		oConfig.setSignConfiguration(oSign);
		PAdESTSAConfiguration oTSA = new PAdESTSAConfiguration();
		oTSA.setTSAUrl(args[4]);
		oTSA.setHashAlgorithmForTSToken(PAdESSignConfiguration.HASH_ALGORITHM_SHA256);
		oConfig.addTSAConfiguration(oTSA);

		PAdESSigner oSigner = new PAdESSigner();
		oSigner.setConfiguration(oConfig);
		// The whole PDF is read into memory, and the signed document comes back as bytes.
		PAdESSignResult oSigned = oSigner.signEnhanced(Files.readAllBytes(Paths.get(args[5])));
		System.out.println("sign status: " + oSigned.getStatus());
		// The file is written before verifying, so the output exists even when verification
		// reports a failure.
		Files.write(Paths.get(args[6]), oSigned.getEncodedData());

		// the CRL in the folder was issued before the new time stamp: verify without revocation here
		oConfig.setCRLVerify(false);
		PAdESVerifier oVerifier = new PAdESVerifier();
		oVerifier.setConfiguration(oConfig);
		PAdESVerifyResult oResult = oVerifier.verify(oSigned.getEncodedData());
		// Any value other than RESULT_SUCCESS is printed as its number. The form shown is that of
		// the first entry in the list of CAdES results.
		int nResult = oResult.getAllVerifyResult();
		System.out.println("verify result: "
			+ (nResult == PAdESVerifyResult.RESULT_SUCCESS ? "valid" : "not valid (" + nResult + ")")
			+ ", PAdES form " + oResult.getPAdESCAdESVerifyResults().get(0).getPAdESForm());
	}
}
