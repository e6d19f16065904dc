package com.belvinia.labi.sdk.codec;

import java.util.Arrays;

/**
 * Table for looking up escaped entities of a (single-)charactor.
 * 
 */
final class CharLookup {
    /**
     * strings[i] holds the escape for code minChar + i; codes outside that span have none.
     */
    private final int minChar;
    private final String[] strings;

    CharLookup(CharEntry[] characters, byte unused) {
        this(characters);
    }

    /**
     * @param characters
     *            Characters which present a pairs of HTML escaped string and its original
     *            character.
     */
    private CharLookup(CharEntry... characters) {
        // An empty table finds nothing for any code.
        if (characters.length == 0) {
            this.minChar = 0;
            this.strings = new String[0];
        } else {
            // Sorts the caller's array in place. The lowest and highest codes then fix the table
            // size: codes 34 and 62 give minChar 34 and 29 slots.
            Arrays.sort(characters);
            this.minChar = characters[0].code;
            this.strings = new String[characters[characters.length - 1].code - minChar + 1];
            for (CharEntry ce : characters) {
                final int key = ce.code - minChar;
                // For duplicate codes the earliest entry wins; the sort is stable, so that is the
                // first one in input order.
                if ((strings[key] == null)) {
                    strings[key] = ce.name;
                }
            }
        }
    }
    
    /**
     * Returns the escaped entity for the specified character code.
     * 
     * @param charCode
     *            The Unicode value of a character.
     * @return If found the escaped entity, return the entity; else, return
     *         {@code null}.
     */
    final String lookup(int charCode) {
        // Codes below or above the table return null rather than throwing.
        final int index = charCode - minChar;
        return (index >= 0 && index < strings.length) ? strings[index]
                        															: null;
    }
}
