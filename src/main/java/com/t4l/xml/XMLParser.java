package com.t4l.xml;

import com.t4l.reflect.Reflection;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * A parser for the simple kind of XML that we need to read in and write, as opposed to a complete implementation of the XML
 * specification. No validation or schemas or anything like that.
 *
 * This parser takes an InputStream as an argument and provides a DOM-like parse tree of XMLTags as its result.
 *
 * All elements are held in memory; declarations beginning with <code>&lt;!</code> are skipped and nothing external is loaded.
 *
 * A tag may appear as:
 * <ul>
 * <li><code>&lt;!...&gt;</code> DTD tags and other declarations. They are ignored.</li>
 * <li><code>&lt;tagName /&gt;</code> Tags that don't have any children or body.</li>
 * <li><code>&lt;tagName&gt;</code>body<code>&lt;/tagName&gt;</code> Tags that have values or children.</li>
 * </ul>
 *
 * Tags keep the order in which they appear. If there are no child tags, then .getTagCount() will return 0.
 *
 * Any text outside of a child tag is added to the tag's list of values (<code>.getValue() </code>returns the first of this
 * list).
 */
public class XMLParser {
	private static final int debugLevel = 0;

	private XMLTag main = new XMLTag("main", null);

	// Token types.
	private static final int t_eof = 9;
	private static final int t_lt = 10; // <
	private static final int t_ltSlash = 11; // </
	private static final int t_ltBang = 12; // <!
	private static final int t_gt = 13; // >
	private static final int t_slash = 14; // /
	private static final int t_eq = 15; // =
	private static final int t_name = 16;
	private static final int t_string = 17;

	private char ch;

	private static final char eofCh = '\uffff';

	private static class Token {
		int kind;
		String name;

		Token(int k) {
			kind = k;
		}

		public String toString() {
			switch (kind) {
				case t_eof :
					return "eof";
				case t_lt :
					return "<";
				case t_ltSlash :
					return "</";
				case t_ltBang :
					return "<!";
				case t_gt :
					return ">";
				case t_slash :
					return "/";
				case t_eq :
					return "=";
				case t_name :
					return name;
				case t_string :
					return "\"" + name + "\"";
				default :
					return "Unknown token type: " + kind;
			}
		}
	}

	private boolean lastWasGT = false;

	private boolean lastWasLT = false;

	private int offset;
	private Token token;
	private Token prevToken;
	private InputStreamReader inputStreamReader;
	private BufferedReader bufferedReader;

	/** Parse the given InputStream into a set of XMLTags. */
	public XMLParser(InputStream in) throws IOException {
		parse(in);
	}

	/** Parse the given File into a set of XMLTags. */
	public XMLParser(File file) throws IOException {
		parse(new FileInputStream(file));
	}

	/** Parse the given String into a set of XMLTags. */
	public XMLParser(String string) throws IOException {
		parse(new ByteArrayInputStream(string.getBytes(StandardCharsets.UTF_8)));
	}

	private void compileTag(XMLTag owner) throws IOException {
		try {
			inside++;

			boolean done = false;
			while (!done) {
				switch (token.kind) {
					case t_eof :
					case t_ltSlash :
						done = true;
						break;
					case t_lt : {
						nextToken();
						XMLTag tag = null;
						if (token.kind == t_name) {
							String tName = token.name;
							tag = new XMLTag(token.name, owner);
							nextToken();
							// a name containing a space and followed by '=' holds the tag name and the first attribute name
							int i = tName.indexOf(" ");
							if (token.kind == t_eq && i != -1) {
								tag.setName(tName.substring(0, i));
								tName = tName.substring(i + 1);
								nextToken();
								if (token.kind == t_string || token.kind == t_name) {
									if (tag != null)
										tag.addAttribute(new XMLAttribute(tName, token.name));
									nextToken();
								} else {
									throw new IOException("Expected attribute value at offset = " + offset);
								}
							}
						} else {
							tag = new XMLTag(null, owner);
							System.out.println("*** Error: Missing tag name at offset = " + offset);
							skip(t_gt);
						}
						boolean attributesDone = false;
						while (!attributesDone) {
							switch (token.kind) {
								case t_gt :
									attributesDone = true;
									break;
								case t_name : {
									String name = token.name;
									nextToken();
									if (token.kind == t_eq)
										nextToken();
									else {
										System.out.println(
											"*** Error: Expected '=' at offset = " + offset + ".  The name \"" + name + "\" needs a '=' after it.");
									}
									if (token.kind == t_string || token.kind == t_name) {
										if (tag != null)
											tag.addAttribute(new XMLAttribute(name, token.name));
										nextToken();
									} else {
										System.out.println("*** Error: Expected attribute value at offset = " + offset);
									}
								}
									break;
								case t_eof : // Attributes must be malformed...
									attributesDone = true;
									System.out.println(
										"*** Error: Missing '>' for '<" + tag.getName() + "' tag at offset = " +
											offset);
									break;
								default :
									System.out.println(
										"*** Error: Expected attribute at offset = "
											+ offset
											+ " but got a "
											+ Reflection.nameStaticField(XMLParser.class, new Integer(token.kind))
											+ ": "
											+ token);
									skip(t_gt);
							}
						};
						if (token.kind == t_slash) { // this tag has no children or value
							nextToken();
							if (token.kind == t_gt) {
								nextToken();
							}
						} else {
							nextToken();
							boolean simpleBoolean = tag.getName().endsWith("/"); // <tagName /> has no children or body
							if (simpleBoolean)
								tag.setName(tag.getName().substring(0, tag.getName().length() - 1).trim());
							if (!simpleBoolean) {
								if (tag != null)
									compileTag(tag);
								if (token.kind == t_ltSlash) { // end tag
									nextToken();
									if (token.kind == t_name) {
										if (tag != null) {
											token.name.equals(tag.getName());
										}
										nextToken();
										if (token.kind == t_gt) {
											nextToken();
										} else {
											skip(t_gt);
										}
									}
								} else {
									owner.stealChildren(tag);
								}
							}
						}
						if (tag != null)
							owner.addTag(tag);
					}
						break;

					case t_ltBang : // <!
						{
							nextToken();
							if (token.kind == t_gt) {
								nextToken();
							}
						}
						break;
					case t_name :
						owner.addValue(token.name);
						nextToken();
						break;

					case t_string :
						owner.addValue("\"" + token.name + "\"");
						nextToken();
						break;
					case t_eq :
						owner.addValue(token.toString());
						nextToken();
						break;
					case t_gt :
					default :
						nextToken();
				}
			}
		} finally {
			inside--;
		}
	}

	private int inside = 0;

	public XMLTag getTags() {
		return main;
	}

	private boolean nameStopChar(char ch, boolean allowWhitespace) {
		if (ch == '>' || ch == '=' || ch == '<' || (ch == '/' && !allowWhitespace) || (isWhitespace(ch) && !allowWhitespace) || ch == eofCh)
			return true;
		return false;
	}

	private char nextCh() throws IOException {
		char c = readChar();
		if (c == -1)
			ch = eofCh;
		else
			ch = c;
		return ch;
	}
	char[] buffer = new char[2]; // the current and the previous char

	private char readChar() throws IOException {
		offset++;
		char c = (char) bufferedReader.read();
		buffer[1] = buffer[0];
		buffer[0] = c;
		return c;
	}

	private boolean isWhitespace(char c) {
		if (c == ' ' || c == '\t' || c == '\n')
			return true;
		return false;
	}

	private Token nextToken() throws IOException {
		prevToken = token;
		// skip WS by reading ahead.
		while (ch != eofCh && isWhitespace(ch)) {
			nextCh();
		}
		switch (ch) {
			case '<' :

				nextCh();
				if (ch == '/') {
					token = new Token(t_ltSlash);
					nextCh();
				} else if (ch == '!') {
					token = new Token(t_ltBang);
					// eat until '>'
					nextCh();
					while (ch != eofCh && ch != '>') {
						nextCh();
					}
				} else {
					token = new Token(t_lt);
				}
				break;
			case '>' :
				token = new Token(t_gt);
				nextCh();
				break;
			case '/' :
				token = new Token(t_slash);
				nextCh();
				// check for inline closing tag
				if (ch != eofCh && ch != '<' && ch != '/' && ch != '>' && ch != '"') {
					token = readNameToken(true);
				}
				break;
			case '=' :
				token = new Token(t_eq);
				nextCh();
				break;
			case '"' :

				// read to a non-escaped '"'... or '<' preceded by an escaped '"'
				token = new Token(t_string);
				int ctr = 0;
				boolean canStop = false;
				boolean inEscape = false;
				boolean justEscaped = false;
				while (!canStop) {
					nextCh();
					if (ch == eofCh || (ch == '\"' && !inEscape) || (ch == '<' && buffer[1] == '\"' && justEscaped)) {
						canStop = true;
					}
					justEscaped = false;
					if (!inEscape && ch == '\\') {
						inEscape = true;
					} else if (inEscape) {
						inEscape = false;
						justEscaped = true;
					}
					if (!canStop) {
						if (ctr == charArray.length) {
							char larger[] = new char[charArray.length + 4096];
							System.arraycopy(charArray, 0, larger, 0, charArray.length);
							charArray = larger;
						}
						charArray[ctr++] = buffer[0];
					}
				}
				token.name = new String(charArray, 0, ctr);
				if (ch == '"') {
					nextCh();
				}
				break;
			case eofCh :
				token = new Token(t_eof);
				break;
			default :
				token = readNameToken(false);
		}
		lastWasGT = (token.kind == t_gt);
		lastWasLT = (token.kind == t_lt);
		if (token.kind == t_name && token.name.equals("")) {
			return nextToken();
		}
		return token;
	}

	char[] charArray = new char[4096];

	private Token readNameToken(boolean beginWithSlash) throws IOException {
		// eat name
		Token t = new Token(t_name);
		int ctr = 0;
		if (beginWithSlash) {
			charArray[ctr++] = '/';
		}
		while (!nameStopChar(ch, lastWasGT)) {
			nextCh();
			if (buffer[1] != '?') {
				if (ctr == charArray.length) {
					char larger[] = new char[charArray.length + 4096];
					System.arraycopy(charArray, 0, larger, 0, charArray.length);
					charArray = larger;
				}
				charArray[ctr++] = buffer[1];
			}
			lastWasGT = (ch != '>');
		}
		if (ctr == 0) {
			t.name = "";
		} else
			t.name = new String(charArray, 0, ctr);
		return t;
	}

	private void parse(InputStream is) throws IOException {
		inputStreamReader = getInputStreamReader(is);
		bufferedReader = new BufferedReader(inputStreamReader);
		offset = 0;

		nextCh();
		while ((ch != eofCh) && (ch != '<')) { // toss garbage,
			nextCh();
		}

		nextToken();

		if (token.kind == t_ltBang || token.kind == t_lt) {
			compileTag(main);
		} else {
			throw new RuntimeException("Unexpected token: \"" + token.toString() + "\"");
		}
	}

	protected InputStreamReader getInputStreamReader(InputStream is) {
		// documents are written in UTF-8
		return new InputStreamReader(is, StandardCharsets.UTF_8);
	}

	private void skip(int kind) throws IOException {
		while (token.kind != kind && token.kind != t_eof) {
			nextToken();
		}
	}

	public static void main(String[] args) throws Exception {
		String xml = "<string>\"<Recorded audio>\"</string>";
		XMLParser p = new XMLParser(xml);
		XMLTag tag = p.getTags();
		System.out.println(tag);
	}
}
