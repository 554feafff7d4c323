/*
 * Adds CertPath creation to the inherited X509 certificate factory. Each overload builds a new
 * X509CertPathImpl directly from a stream, from a stream plus an encoding name, or from a list of
 * certificates, and parsing or list checks are left to that class. The names of supported
 * encodings come from X509CertPathImpl's static list, so the factory and the path class report the
 * same names in the same order.
 */
package jp.co.lorlalin.security.toolkit.certpath.provider;

import java.io.InputStream;
import java.security.cert.CertPath;
import java.security.cert.CertificateException;
import java.util.Iterator;
import java.util.List;

import jp.co.lorlalin.security.toolkit.jca.provider.X509CertificateFactory;

/**
 * This class defines the functionality of a certificate factory, which is
 * used to generate certificate and CRL (Certificate Revocation List)
 * objects from their encodings.
 */
public class X509CertPathCertificateFactory extends X509CertificateFactory {

    /**
     * Generates a <code>CertPath</code> object and initializes it with
     * the data read from the <code>InputStream</code> inStream. The data
     * is assumed to be in the default encoding. The name of the default
     * encoding is the first element of the <code>Iterator</code> returned by
     * the <code>getCertPathEncodings</code> method. 
     * 
     *
     * @param inStream an <code>InputStream</code> containing the data
     * @exception CertificateException on parsing errors.
     * @return a <code>CertPath</code> initialized with the data from the
     *   <code>InputStream</code>.
     */
    public CertPath engineGenerateCertPath(InputStream inStream)
	throws CertificateException {
	// Obtain default encoding:
        String defaultEncoding
            = (String) engineGetCertPathEncodings().next();

        // The one-argument X509CertPathImpl constructor receives the stream, so the encoding used
        // is whatever that constructor applies by default.
        return new X509CertPathImpl(inStream);
    }

    /**
     * Generates a <code>CertPath</code> object and initializes it with
     * the data read from the <code>InputStream</code> inStream. The data
     * is assumed to be in the specified encoding. 
     * 
     *
     * @param inStream an <code>InputStream</code> containing the data
     * @param encoding the encoding used for the data
     * @exception CertificateException if the <code>CertPath</code>
     *   cannot be generated
     * @return a <code>CertPath</code> initialized with data from the
     *   <code>InputStream</code>.
     */
    public CertPath engineGenerateCertPath(InputStream inStream,
	String encoding) throws CertificateException {
        // The encoding name is passed through unchanged; this method adds no check of its own, and
        // any error comes from the X509CertPathImpl constructor.
        return new X509CertPathImpl(inStream, encoding);
    }
	
    /**
     * Generates a <code>CertPath</code> object and initializes it with
     * a <code>List</code> of <code>Certificate</code>s.
     *
     * @param certificates a <code>List</code> of <code>Certificate</code>s.
     * @exception CertificateException if the <code>CertPath</code>
     *   cannot be generated
     * @return a <code>CertPath</code> initialized with the supplied list of
     *   <code>Certificate</code>s.
     */
    public CertPath engineGenerateCertPath(List certificates)
	throws CertificateException {
    	// The list goes straight to X509CertPathImpl; this method does not check its elements, and
    	// any rejection comes from that constructor.
    	return new X509CertPathImpl(certificates);
    }

    /**
     * Returns an iterator over the names of supported encodings for
     * <code>CertPath</code>s.
     * <br>
     * <br>
     * The first element is the default encoding, which is used by the
     * one-argument method <code>engineGenerateCertPath(InputStream)</code>.
     *
     * @return an <code>Iterator</code> over the names of supported
     *   encodings for <code>CertPath</code>s; the default encoding
     *   name is the first element.
     */
    public Iterator engineGetCertPathEncodings() {
    	// The first element of this iterator is the default encoding, which the one-argument
    	// engineGenerateCertPath reads with next().
    	return (X509CertPathImpl.getEncodingsStatic());
    }

}
