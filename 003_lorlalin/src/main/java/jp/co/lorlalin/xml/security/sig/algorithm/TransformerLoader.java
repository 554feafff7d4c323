/*
 * Builds a transform object for an algorithm URI by asking ImplementMapper for the class name and
 * calling that class's no-argument constructor. Each failure becomes a SigTransformException
 * carrying the same code SignatureLoader uses for that failure.
 */
package jp.co.lorlalin.xml.security.sig.algorithm;

import jp.co.lorlalin.xml.security.ImplementMapper;
import jp.co.lorlalin.xml.security.Init;
import jp.co.lorlalin.xml.security.sig.exceptions.SigTransformException;

/**
 * TransformerLoader gets a TransformAlgorithm instance from algorithm URI.
 */
public class TransformerLoader {

	static {
		Init.init();
	}

	public static TransformAlgorithmSpi classLoad(String uri) throws SigTransformException {
		TransformAlgorithmSpi retVal = null;
		// check parameter exceptions
		if (uri != null) {
			// get class name
			String className = ImplementMapper.getTransformClassName(uri);
			if (className != null) {
				try {
					// Class.newInstance passes exceptions thrown by the constructor through
					// unwrapped; the new object's transform stays null until setTransform is
					// called.
					retVal = (TransformAlgorithmSpi) Class.forName(className).newInstance();
				} catch (ClassNotFoundException e1) {
					throw new SigTransformException(202, e1.getMessage());
				} catch (InstantiationException e3) {
					throw new SigTransformException(204, e3.getMessage());
				} catch (IllegalAccessException e4) {
					throw new SigTransformException(205, e4.getMessage());
				}
			} else {
				throw new SigTransformException(200, "no such algorithm configuration");
			}
		} else {
			throw new SigTransformException(201, "Invalid argument");
		}
		return retVal;
	}
}
