/*
 * Escapes text into a StringBuilder by running an Escaper with a fixed table of the five special
 * characters, an empty range set and a CharReferenceWriter. A new Escaper is built on every call,
 * so calls share only the two immutable tables.
 */
package com.belvinia.labi.sdk.codec;

import java.io.IOException;

/**
 * Replaces the five XML special characters with the named entities XmlUtils.unescape reads.
 */
final class HtmlEscaper {
	private static final CharLookup SPECIALS = new CharLookup(new CharEntry[] {
			new CharEntry('&', "&amp;"), new CharEntry('<', "&lt;"), new CharEntry('>', "&gt;"),
			new CharEntry('"', "&quot;"), new CharEntry('\'', "&apos;") }, (byte) 0);

	/**
	 * No range is written as a character reference: all other text is copied as it is.
	 */
	private static final RangeSet NO_REFERENCES = new RangeSet();

	static void escape(String text, StringBuilder out) {
		try {
			// NO_REFERENCES has no bounds, so its contains is false for every code point and its
			// isEmpty is true.
			new Escaper(text, SPECIALS, NO_REFERENCES, new CharReferenceWriter(), out).escape();
		} catch (IOException e) {
			// A StringBuilder does not throw.
			throw new IllegalStateException(e);
		}
	}

	private HtmlEscaper() {
	}
}
