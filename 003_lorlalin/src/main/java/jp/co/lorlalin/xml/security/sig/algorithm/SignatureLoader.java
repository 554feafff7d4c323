/*
 * Builds a new signature algorithm object for an algorithm URI: ImplementMapper supplies the
 * implementation class name, and reflection calls that class's public constructor taking a
 * JCAMapper. Every failure, from bad arguments to a constructor that throws, turns into a
 * SigAlgorithmException with its own numeric code.
 */
package jp.co.lorlalin.xml.security.sig.algorithm;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import jp.co.lorlalin.xml.security.ImplementMapper;
import jp.co.lorlalin.xml.security.Init;
import jp.co.lorlalin.xml.security.JCAMapper;
import jp.co.lorlalin.xml.security.sig.exceptions.SigAlgorithmException;
import jp.co.lorlalin.xml.utils.log.Logger;

/**
 * SignatureLoader gets a SignatureAlgorithm instance from algorithm URI.
 *
 */
public class SignatureLoader {

	private static final String className = SignatureLoader.class.getName();
	protected static Logger logger = Logger.getLogger(className);

	static {
		Init.init();
	}

	public static SignatureAlgorithmSpi classLoad(String uri, JCAMapper mapper) throws SigAlgorithmException {
		logger.entering(className, "classLoad", new Object[] { uri, mapper });
		SignatureAlgorithmSpi retVal = null;
		// check parameter exceptions
		if ((uri == null) || (mapper == null)) {
			// Code 201 covers a null URI or mapper; code 200 below means the URI has no configured
			// class.
			throw new SigAlgorithmException(201, "Invalid argument");
		}

		// get class name
		String className = ImplementMapper.getSignatureClassName(uri);
		if (className == null) {
			throw new SigAlgorithmException(200, "no such algorithm configuration");
		}

		// construct a new SignatureAlgorithm instance
		try {
			Class[] paramTypes = new Class[] { JCAMapper.class };
			// getConstructor finds only a public constructor whose single parameter is exactly
			// JCAMapper; each call builds a fresh instance, so callers never share a Signature.
			Constructor constructor = Class.forName(className).getConstructor(paramTypes);
			Object[] objects = new Object[] { mapper };
			retVal = (SignatureAlgorithmSpi) constructor.newInstance(objects);
		} catch (ClassNotFoundException e1) {
			throw new SigAlgorithmException(202, e1.getMessage());
		} catch (NoSuchMethodException e2) {
			throw new SigAlgorithmException(203, e2.getMessage());
		} catch (InstantiationException e3) {
			throw new SigAlgorithmException(204, e3.getMessage());
		} catch (IllegalAccessException e4) {
			throw new SigAlgorithmException(205, e4.getMessage());
		} catch (InvocationTargetException e5) {
			// Wraps any exception thrown inside the constructor, such as NoSuchAlgorithmException
			// from Signature.getInstance in the RSA classes.
			throw new SigAlgorithmException(206, e5.getMessage());
		}

		// Qualified because the local className declared above shadows the field and holds the
		// implementation class, not the loader's name.
		logger.exiting(SignatureLoader.className, "classLoad", retVal);

		return retVal;
	}

}
