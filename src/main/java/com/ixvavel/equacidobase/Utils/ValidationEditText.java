/*
 * Checks that a number typed into a field lies in a range, and keeps the field's error message in
 * step with the result.
 */
package com.ixvavel.equacidobase.Utils;

import android.widget.EditText;

public class ValidationEditText {

	/**
	 * True when value is a number within min..max, both ends included. Otherwise false, with an
	 * error on the field telling what is wrong; a valid value clears the field's error.
	 */
	public static boolean isValidNumberAndInRange(EditText et, String value, String min, String max) {
		float number;
		try {
			number = Float.parseFloat(value);
		} catch (NumberFormatException ex) {
			et.setError("Inserire un numero");
			return false;
		}
		// The negated test also rejects NaN, which parseFloat accepts, because every comparison
		// with NaN is false. min and max are parsed on every call and must be numbers, or this
		// throws.
		if (!(number >= Float.parseFloat(min) && number <= Float.parseFloat(max))) {
			et.setError("Valore ammesso da " + min + " a " + max);
			return false;
		}
		et.setError(null);
		return true;
	}
}
