package com.rs.jdbc.dv.drda.decimal;

/**
 * The special values of a floating point number, with their text.
 */
public enum FloatingPointSpecialValue {
	POSITIVE_NAN("NaN"), NEGATIVE_NAN("-NaN"), POSITIVE_INFINITY("Infinity"), NEGATIVE_INFINITY("-Infinity");

	final String text;

	FloatingPointSpecialValue(String text) {
		this.text = text;
	}

	/**
	 * @return true for the infinities
	 */
	public boolean isInfinity() {
		return this == POSITIVE_INFINITY || this == NEGATIVE_INFINITY;
	}
}
