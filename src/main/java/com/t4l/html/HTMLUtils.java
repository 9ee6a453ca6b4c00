package com.t4l.html;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Helpers for writing HTML.
 */
public class HTMLUtils {
	/** A '.' decimal point whatever the locale, at most 2 decimals, no trailing zeros. */
	public static String formatDouble(double d) {
		return new DecimalFormat("0.##", new DecimalFormatSymbols(Locale.US)).format(d);
	}
}
