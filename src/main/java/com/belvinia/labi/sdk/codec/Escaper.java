/*
 * Copies text to an Appendable and replaces characters that need escaping. Characters listed in
 * the CharLookup table become their entity strings, and code points in referenceRanges are written
 * by the CharReferenceWriter. Unchanged runs of text are copied in blocks rather than one
 * character at a time.
 */
package com.belvinia.labi.sdk.codec;

import java.io.IOException;

final class Escaper {
	private final CharSequence text;

    /**
     * Characters to be replaced.
     */
    private final CharLookup table;

    private final RangeSet referenceRanges;
    private final int maxChar;
    private final CharReferenceWriter referenceWriter;
    private final Appendable out;

    Escaper(CharSequence text, CharLookup table, 
    		    RangeSet referenceRanges, CharReferenceWriter referenceWriter, 
    		    Appendable out) {
        this.text = text;
        this.table = table;
        this.referenceRanges = referenceRanges;
        // Code points below this bound are checked only against the table, and those at or above
        // it only against the ranges. With no ranges, the bound is 0x7F.
        maxChar = referenceRanges.isEmpty() ? 0x7F : referenceRanges.start();
        this.referenceWriter = referenceWriter;
        this.out = out;
    }
    
    final void escape() throws IOException {
        final int len = text.length();
        // Empty text returns at once, before codePointAt(text, 0) in the ranged branch is reached.
        if (len == 0) { return; }
        
        // Start of the run not yet written. Each replacement first flushes text[lastSafePos, pos).
        // For example, in "a<b" with '<' in the table, "a" is written, then the entity, and
        // lastSafePos becomes 2.
        int lastSafePos = 0;
        if (referenceRanges.isEmpty()) {
            for (int pos = 0; pos < len; ++pos) {
            	final char ch = text.charAt(pos);
            	
            	String name = this.table.lookup(ch);
                if (name != null) {
                    out.append(text, lastSafePos, pos).append(name);
                    lastSafePos = pos + 1;
                }
            }
            
        } else {
            // Walks by code point so a surrogate pair counts as one character; charCount then
            // advances pos by 2.
            int ch = Character.codePointAt(text, 0);
            for (int pos = 0; pos < len;) {
                final int newPos = pos + Character.charCount(ch);
                // -1 marks the end of the text, and the loop stops once pos reaches len.
                final int next = (newPos < len) ? Character.codePointAt(text, newPos) : -1;
                
                // A code point that is neither below the bound nor in any range is left in the
                // pending run unchanged.
                if (ch < maxChar) {
                	String name = this.table.lookup(ch);
                    if (name != null) {
                        out.append(text, lastSafePos, pos).append(name);
                        lastSafePos = newPos;
                    }
                    
                } else if (referenceRanges.contains(ch)) {
                	out.append(text, lastSafePos, pos);
                	referenceWriter.appendReference(ch, out);
                	lastSafePos = newPos;
                }
                
                pos = newPos;
                ch = next;
            }
        }
        
        // Flushes the tail after the last replacement, or the whole text if nothing was replaced.
        out.append(text, lastSafePos, len);
    }
}
