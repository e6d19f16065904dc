/*
 * Writes one code point as a hexadecimal character reference; toHexString adds no padding and uses
 * lowercase digits, so 0x41 gives "&#x41;" and 0x1F600 gives "&#x1f600;".
 */
package com.belvinia.labi.sdk.codec;

import java.io.IOException;

/**
 * Writes a character reference in the hexadecimal form XmlUtils.unescape reads, e.g. "&#xe9;".
 */
final class CharReferenceWriter {
	final void appendReference(int codePoint, Appendable out) throws IOException {
		out.append("&#x").append(Integer.toHexString(codePoint)).append(';');
	}
}
