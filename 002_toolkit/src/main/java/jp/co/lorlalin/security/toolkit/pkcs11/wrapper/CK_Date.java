/*
 * Holds a date as three separate byte arrays for year, month and day, stored and returned by
 * reference with no length or content checks.
 */
package jp.co.lorlalin.security.toolkit.pkcs11.wrapper;

public class CK_Date {

	protected byte[] fYear = null;
	protected byte[] fMonth = null;
	protected byte[] fDay = null;

    public CK_Date( byte[] year, byte[] month, byte[] day ) {
		fYear = year;
		fMonth = month;
		fDay = day;
    }

    public byte[] getYear() {
		return fYear;
    }
    public byte[] getMonth() {
		return fMonth;
    }
    public byte[] getDay() {
		return fDay;
    }
}
