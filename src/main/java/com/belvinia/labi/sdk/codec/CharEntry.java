package com.belvinia.labi.sdk.codec;

/**
 * An entry of {@link CharLookup}.
 *  
 */
final class CharEntry implements Comparable {
    /**
     * Character code of the entry.
     */
    final byte code;
    
    /**
     * The escaped string for the character represented by {@link #code}.
     */
    final String name;
    
    /**
     * Constructs a charactor entry.
     * 
     * @param code
     *            Charactor represented by Unicode value in the range of 0x00 to
     *            0x7F.
     * @param name
     *            The HTML character reference or named entity reference.
     * @throws IllegalArgumentException if {@code code} is out of the range
     */
    CharEntry(char code, String name) {
        // Rejects any code above 0x7F, so the byte cast below never yields a negative value.
        if ((code & 0xFF80) != 0) throw new IllegalArgumentException();
        this.code = (byte) code;
        this.name = name;
    }

    /**
     * Equality, hash and ordering use only the code, so entries with the same code but different
     * names are equal.
     */
    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof CharEntry)) return false;
        return this.code == ((CharEntry)obj).code;
    }
    
    @Override
    public final int hashCode() {
        return code;
    }
    
    @Override
    public final int compareTo(Object o) {
        CharEntry other = (CharEntry) o;
        // Both codes lie in 0..127, so the difference cannot overflow.
        return code - other.code;
    }
}
