/*
 * Tests XmlUtils as round trips: unescape must undo escape, and removeDashes must undo
 * formatPhoneNumber.
 */
package com.belvinia.labi.sdk.codec;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class XmlUtilsTest {

	@Test
	public void escapeThenUnescapeGivesTheTextBack() {
		String text = "Tom & \"Jerry\" <it's> 张伟";
		String escaped = XmlUtils.escape(text);

		// Each of the five special characters becomes its named entity, and non-ASCII letters pass
		// through unchanged.
		assertEquals("Tom &amp; &quot;Jerry&quot; &lt;it&apos;s&gt; 张伟", escaped);
		assertEquals(text, XmlUtils.unescape(escaped));
		assertEquals("plain", XmlUtils.escape("plain"));
	}

	@Test
	public void unescapeReadsDecimalAndHexReferences() {
		// Covers decimal references, hex references with x and with X, and 128512, a code point
		// above 0xFFFF that unescape must write as a surrogate pair.
		assertEquals("A A \u00e9 \ud83d\ude00", XmlUtils.unescape("&#65; &#x41; &#XE9; &#128512;"));
	}

	@Test
	public void formattedMobileNumbersLoseTheirDashesOnRead() {
		// Cases cover an 11-digit number grouped 3-4-4, a plus-prefixed number, a five-digit
		// prefix before the 3-4-4 groups, and two numbers left as they are.
		String[][] cases = { { "13800138000", "138-0013-8000" },
				{ "+8615912345678", "+86-159-1234-5678" },
				{ "1795113800138000", "17951-138-0013-8000" },
				{ "02087654321", "02087654321" }, { "1380013800", "1380013800" } };
		for (String[] c : cases) {
			assertEquals(c[1], XmlUtils.formatPhoneNumber(c[0]));
			// removeDashes must give back the exact input, so formatting may only insert dashes.
			assertEquals(c[0], XmlUtils.removeDashes(XmlUtils.formatPhoneNumber(c[0])));
		}
	}
}
