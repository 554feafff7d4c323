/*
 * Answers certificate and CRL lookups from the single collection held by
 * CollectionCertStoreParameters, filtering first by class and then by an optional selector. Both
 * lookups walk the whole collection on every call, skip entries of the wrong class and gather
 * matches into a new Vector. Callers therefore get their own result, which reflects the
 * collection's contents at call time. Null parameters are allowed and give empty results.
 */
package jp.co.lorlalin.security.toolkit.certpath.provider;

import java.security.InvalidAlgorithmParameterException;
import java.security.cert.CRLSelector;
import java.security.cert.CertSelector;
import java.security.cert.CertStoreException;
import java.security.cert.CertStoreParameters;
import java.security.cert.CertStoreSpi;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.X509CRL;
import java.security.cert.X509CRLSelector;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

/**
 * An implementation of java.security.cert.CertStoreSpi that stores Certificates and CRLs in a 
 * java.util.Collection given to the constructor.
 * This class only supports X509Certificates and X509CRLs.
 * 
 */
public class X509CollectionCertStore extends CertStoreSpi
{
	/**
	 * Null when the store was created with null parameters; both lookups then return empty
	 * collections.
	 */
	private CollectionCertStoreParameters fCertStore;

	/**
	 * @param params Parameters for CertStore creation.
	 * @throws InvalidAlgorithmParameterException If params is not instance of  java.security.cert.CollectionCertStoreParameters
	 */
	public X509CollectionCertStore(final CertStoreParameters params) throws InvalidAlgorithmParameterException
	{
		super(params);
		// Null params pass this check; any other parameter class is rejected.
		if(params != null && !(params instanceof CollectionCertStoreParameters))
		{
			throw new InvalidAlgorithmParameterException("Not CollectionCertStoreParameters");
		}
		fCertStore = (CollectionCertStoreParameters) params;
	}

	/**
	 * Retrieves certificates from this CertStore according to the given CertSelector.
	 * If the given CertSelector is null then all of the Certificates from this CertStore are returned.
	 * @param inXSel Optionally the CertSelector which allows specified Certificates to be returned.
	 * @return Collection of Certificates in this CertStore that matches the selection criteria.
	 * @throws CertStoreException If an exception occurs while retrieving the Certificates from this CertStore.
	 * @throws IllegalArgumentException If inXSel is not instance of java.security.cert.X509CertSelector.
	 */
	public Collection engineGetCertificates(final CertSelector inXSel) throws CertStoreException
	{
		// Only X509CertSelector or null is accepted. Other selectors throw
		// IllegalArgumentException, not CertStoreException.
		if(inXSel != null && !(inXSel instanceof X509CertSelector))
		{
			throw new IllegalArgumentException("Not X509CertSelector");
		}
		// Casting null leaves null, and xSel is only used when inXSel is non-null.
		final X509CertSelector xSel = (X509CertSelector)inXSel;
		final Vector selectCerts = new Vector();

		if(fCertStore != null)
		{
			final Collection list = fCertStore.getCollection();
			final Iterator it = list.iterator();

			X509Certificate xCert;
			while(it.hasNext())
			{
				Object obj = it.next();
				// Certificates and CRLs share one collection, so CRLs and any other objects are
				// skipped here.
				if (!(obj instanceof X509Certificate))
				{
					continue;
				}
				xCert = (X509Certificate) obj;
				// A null selector matches every certificate.
				if (inXSel == null)
				{
					selectCerts.add(xCert);
				}
				else if (xSel.match(xCert))
				{
					selectCerts.add(xCert);
				}
			}
		}

		// Always a new Vector, which is empty when nothing matches or the store has no parameters.
		return selectCerts;
	}

	/**
	 * Retrieves CRLs from this CertStore according to the given CRLSelector.
	 * If the given CRLSelector is null then all of the CRLs from this CertStore are returned.
	 * @param inXCRLSel Optionally the CRLSelector which allows specified CRLs to be returned.
	 * @return Collection of CRLs in this CertStore that matches the selection criteria.
	 * @throws CertStoreException If an exception occurs while retrieving the CRLs from this CertStore.
	 * @throws IllegalArgumentException If inXCRLSel is not instance of java.security.cert.X509CRLSelector.
	 */
	public Collection engineGetCRLs(final CRLSelector inXCRLSel) throws CertStoreException
	{
		// Only X509CRLSelector or null is accepted, with the same IllegalArgumentException rule as
		// engineGetCertificates.
		if(inXCRLSel != null && !(inXCRLSel instanceof X509CRLSelector))
		{
			throw new IllegalArgumentException("Not X509CRLSelector");
		}
		
		final X509CRLSelector xSel = (X509CRLSelector)inXCRLSel;
		final Vector selectCRLs = new Vector();
		
		if(fCertStore != null)
		{
			final Collection list = fCertStore.getCollection();
			final Iterator it = list.iterator();

			X509CRL xCrl;
			while(it.hasNext())
			{
				Object obj = it.next();
				// Certificates and other non-CRL entries in the shared collection are skipped.
				if (!(obj instanceof X509CRL))
				{
					continue;
				}
				xCrl = (X509CRL) obj;
				// A null selector matches every CRL.
				if (inXCRLSel == null)
				{
					selectCRLs.add(xCrl);
				}
				else if (xSel.match(xCrl))
				{
					selectCRLs.add(xCrl);
				}
			}
		}

		// Always a new Vector, which is empty when nothing matches.
		return selectCRLs;
	}
}
