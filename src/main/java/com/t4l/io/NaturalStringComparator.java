package com.t4l.io;

import com.t4l.util.Strings;

import java.text.Collator;
import java.util.Comparator;
import java.util.Vector;

/**
 * Compares strings in a natural order. This will sort numerically embedded
 * numbers in strings as if they were, well, numbers. Example:
 * 
 * <p/> Using normal string sort: <code>
 * <pre>
 * Chapter 1
 * Chapter 10
 * Chapter 11
 * Chapter 111
 * Chapter 2
 * Chapter 23
 * Chapter 3
 * </pre>
 * </code>
 * 
 * Using natural sort:
 * <code>
 * <pre>
 * Chapter 1
 * Chapter 2
 * Chapter 3
 * Chapter 10
 * Chapter 11
 * Chapter 23
 * Chapter 111
 * </pre>
 * </code>
 */
public class NaturalStringComparator implements Comparator {
	int TYPE_WORD = 0;
	int TYPE_NUMBER = 1;
	boolean caseSensitive = true;
	
	/**
	 * Creates a new comparator. Equivalent to
	 * <code>NaturalStringComparator(true)</code>.
	 */
	public NaturalStringComparator() {
	}

	/**
	 * Creates a new comparator.
	 * 
	 * @param caseSensitive
	 *            will use case sensitive sorting?
	 */
	public NaturalStringComparator(boolean caseSensitive) {
		this();
		this.caseSensitive = caseSensitive;
	}

	class Token {
		int type;
		float number;
		String word;

		public Token(String s) {
			word = s;
			type = TYPE_WORD;
		}

		public Token(float f) {
			number = f;
			type = TYPE_NUMBER;
		}
		@Override
		public String toString() {
			if (type == TYPE_WORD) return "Token[word=\"" +word +"\"]";
			return "Token[number=" +number +"]";
		}
	}

	/**
	 * Comparator method.
	 * 
	 * @param obj1
	 *            An object with a <tt>toString()</tt> method.
	 * @param obj2
	 *            The same.
	 */
	public int compare(Object obj1, Object obj2) {
		String s1 = obj1.toString();
		String s2 = obj2.toString();		
		
		if (!isCaseSensitive()) {
			// Lower-cases with the locale from Strings rather than the JVM default.
			s1 = s1.toLowerCase(Strings.getDefaultStrings().getLocale());
			s2 = s2.toLowerCase(Strings.getDefaultStrings().getLocale());
		}
		int l1 = s1.length();
		int l2 = s2.length();
		// Empty strings sort before any non-empty one.
		if (l1 == 0 && l2 == 0) {
			return 0;
		} else if (l1 == 0) {
			return -1; // "" < "abc"
		} else if (l2 == 0) {
			return 1; // "mno" > ""
		}

		Token[] t1 = parse(s1);
		Token[] t2 = parse(s2);
		
		// Strategy: match up as many tokens as possible.
		// Compare tokens of the same type until a difference is found
		// or one or the other runs out.
		// If we run out, the algorithm falls through to the "shorter string
		// sorts first"
		// test in case both strings are alphanumerically equivalent.
		// If there's a difference then we return that (the first less-than
		// result).
		// If the tokens are of different types, then we compare as a matter
		// of
		// consistency {words sort after numbers}.
		int min = t1.length;
		int max = t2.length;
		if (t2.length < min) {
			min = t2.length;
			max = t1.length;
		}
		int result;
		
		for (int i = 0; i < min; i++) {
			// At the same position a number sorts before a word, so "1" comes before "a".
			if (t1[i].type == TYPE_WORD && t2[i].type == TYPE_NUMBER) { return 1; }
			if (t1[i].type == TYPE_NUMBER && t2[i].type == TYPE_WORD) { return -1; }

			if (t1[i].type == TYPE_WORD) {
				// Words follow the locale's collation order, not raw character codes.
				result = Collator.getInstance(Strings.getDefaultStrings().getLocale()).compare(t1[i].word, t2[i].word);
				
				if (result != 0) return result;
			} else {
				// Numbers compare by float value, so "007" equals "7", and values past 16777216
				// may round to the same float and tie.
				float f = t1[i].number - t2[i].number;
				if (f < 0) return -1;
				if (f > 0) return 1;
			}

		}

		// If all shared tokens match, the one with fewer tokens sorts first. Equal counts return 0
		// even when the texts differ, e.g. "a07" and "a7".
		if (max != min) {
			if (t1.length < t2.length) return -1;
			return 1;
		}
		
		return 0;
	}
	private String toString(Token[] t) {
		if (t.length == 0) return "[ ]";
		if (t.length == 1) return "[ " +t[0] +" ]";
		
		StringBuffer sb = new StringBuffer( "[ ");
		sb.append(t[0].toString());
		for (int i=1; i<t.length; i++) {
			sb.append(", ");
			sb.append(t[i].toString());			
		}
		sb.append(" ]");		
		return sb.toString();
	}
	/**
	 * Splits into alternating word and number runs, and a '.' followed by a digit joins the
	 * number. "v1.5b" gives word "v", number 1.5, word "b", and ".5" alone gives 0.5.
	 */
	private Token[] parse(String s) {

		Vector v = new Vector();
		{ // pull out real numbers as floats
			StringBuffer sb = new StringBuffer();
			boolean lastCharWasNumber = false;
			boolean lastCharWasLetter = false;
			int i=0;

			while (i < s.length()) {
				char c = s.charAt(i);
				if (c == '.' && i+1 < s.length()) {
					char c2 = s.charAt(i+1);
					// A number run already holding a '.' ends here, so "1.2.3" is not one number.
					boolean numberHasDot = lastCharWasNumber && sb.toString().indexOf('.') != -1;
					if (Character.isDigit(c2) && !numberHasDot) {
						if (lastCharWasLetter && sb.length() > 0) {
							v.add(new Token(sb.toString()));
							sb = new StringBuffer();
						}
						sb.append(c);
						sb.append(c2);
						lastCharWasNumber = true;
						lastCharWasLetter = false;
						i+=2;
					} else {
						// Any other '.' is word text and ends any number run.
						if (lastCharWasNumber && sb.length() > 0) {
							v.add(new Token(Float.parseFloat(sb.toString())));
							sb = new StringBuffer();
						}
						sb.append(c);
						lastCharWasNumber = false;
						lastCharWasLetter = true;
						i++;
					}
					// the '.' has been consumed
					continue;
				}
				if (Character.isDigit(c)) {
					if (lastCharWasLetter && sb.length() > 0) {
						v.add(new Token(sb.toString()));
						sb = new StringBuffer();
					}
					sb.append(c);
					i++;
					lastCharWasLetter = false;
					lastCharWasNumber = true;
				} else {
					// Signs are not numeric, so "-3" gives word "-" then number 3.
					if (lastCharWasNumber && sb.length() > 0) {
						v.add(new Token(Float.parseFloat(sb.toString())));
						sb = new StringBuffer();
					}
					sb.append(c);
					i++;
					lastCharWasLetter = true;
					lastCharWasNumber = false;
				}
			}
			// Flushes the final run with the type of its last character.
			if (sb.length() > 0) {
				if (lastCharWasLetter) v.add(new Token(sb.toString()));
				else v.add(new Token(Float.parseFloat(sb.toString())));
			}
		}
		return (Token[]) v.toArray(new Token[v.size()]);
	}
	
	public boolean isCaseSensitive() {return caseSensitive;}
	public void setCaseSensitive(boolean caseSensitive) {this.caseSensitive = caseSensitive;}
}
