/*
 * Holds code point ranges as a flat array of bound pairs and tests membership by a linear scan
 * over the pairs.
 */
package com.belvinia.labi.sdk.codec;

/**
 * Code point ranges given as pairs of inclusive bounds in ascending order, e.g. 0x80, 0x9F.
 */
final class RangeSet {
	private final int[] bounds;

	RangeSet(int... bounds) {
		this.bounds = bounds;
	}

	final boolean isEmpty() {
		return bounds.length == 0;
	}

	/**
	 * The lowest code point of the set.
	 */
	final int start() {
		// Reads bounds[0] directly, so on an empty set it throws ArrayIndexOutOfBoundsException;
		// check isEmpty first.
		return bounds[0];
	}

	final boolean contains(int codePoint) {
		// Steps two bounds at a time; an odd last bound has no partner and is never tested. With
		// bounds 0x80 and 0x9F, 0x85 is found and 0xA0 is not.
		for (int i = 0; i + 1 < bounds.length; i += 2) {
			if (codePoint >= bounds[i] && codePoint <= bounds[i + 1]) {
				return true;
			}
		}
		return false;
	}
}
