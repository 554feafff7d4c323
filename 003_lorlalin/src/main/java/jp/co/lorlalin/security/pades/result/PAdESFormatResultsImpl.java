/*
 * Concrete, serializable collection of PAdESFormatResult entries backed by
 * AbstractPAdESEntitiesImpl; the toStringSub hook is left empty, so no extra text is appended.
 */
package jp.co.lorlalin.security.pades.result;

/**
 * PAdESFormatResult collection(BaseImpl)<br>
 * Implement of interface which define patches placed PAdESFormatResult<br>
 */
public final class PAdESFormatResultsImpl
	extends AbstractPAdESEntitiesImpl<PAdESFormatResult>
	implements PAdESFormatResults {

	/**
	 * Serializable
	 */
	private static final long serialVersionUID = 201207041809000L;

	/**
	 * Construct PAdESFormatResults
	 */
	public PAdESFormatResultsImpl() {
		super();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	void toStringSub(StringBuilder oBuf) {
		//実装無し
	}
}
