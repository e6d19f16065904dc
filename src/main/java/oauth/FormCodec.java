package oauth;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Encodes and parses key-value pairs in form-encoded style; keys and values are percent-encoded as
 * UTF-8.
 */
public final class FormCodec {
	/**
	 * A key-value pair whose key is fixed and whose value can be replaced. Equality and hash cover
	 * both, so replacing the value changes the hash.
	 */
	public static final class FormParam implements Map.Entry {
		private final String key;
		private String value;
        
        public FormParam(String key, String value) {
			this.key = key;
			this.value = value;
        }

		/**
		 * The old value is captured as the return value before the finally block stores the new
		 * one.
		 */
		private String exchangeValue(String newValue) {
            try { 
                return this.value;
            } finally {
                this.value = newValue;
            }
        }
		
		@Override
		public final String toString() {
			// A null key or value prints as empty, because encode maps null to "".
			return new StringBuilder(FormCodec.encode(key)).append('=')
					.append(FormCodec.encode(value)).toString();
		}
		
		@Override
		public final int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((key == null) ? 0 : key.hashCode());
			result = prime * result + ((value == null) ? 0 : value.hashCode());
			return result;
		}

		@Override
		public final boolean equals(Object obj) {
			if (this == obj) return true;
			if (obj == null) return false;
			if (getClass() != obj.getClass()) return false;
			FormParam other = (FormParam) obj;
			if (key == null) {
				if (other.key != null) return false;
			} else if (!key.equals(other.key)) return false;
			if (value == null) {
				if (other.value != null) return false;
			} else if (!value.equals(other.value)) return false;
			return true;
		}

		@Override
		public final Object getValue() {
			return this.value;
		}

		@Override
		public final Object getKey() {
			return this.key;
		}

		@Override
		public final Object setValue(Object value) {
			// Accepts null or a String; any other type throws ClassCastException.
			return exchangeValue((String) value);
		}
	}
	
    /**
     * Character set for reading form data and interpreting string parameters.
     * ({@code null} means to use platform default.)
     * Initialized as UTF-8.
     */
    private static String charset = "UTF-8";
    
    /**
     * Converts bytes to string according to current {@link #charset} setting.
     * 
     * @param s
     *            The source byte sequence.
     * @return The created string object.
     */
    private static String bytesToString(byte[] s) {
        // A null charset falls back to the platform default.
        if (charset != null) {
            try {
                return new String(s, charset);
            } catch (UnsupportedEncodingException ex) {
                // An unsupported charset name is only reported, and the platform default is used
                // instead.
                System.err.println(ex.toString());
            }
        }
        return new String(s);
    }
    
    /**
     * Converts string to bytes according to current {@link #charset} setting.
     * 
     * @param s
     *            The source string.
     * @return The created byte sequence.
     */
    private static byte[] stringToBytes(String s) {
        if (charset != null) {
            try {
                return s.getBytes(charset);
            } catch (UnsupportedEncodingException ex) {
                System.err.println(ex.toString());
            }
        }
        return s.getBytes();
    }

    /**
     * Encodes key-value pairs into a string in form encoded format.
     * 
     * @param params
     *            The parameter collection to be written.
     * @return The created string.
     * @throws IOException
     */
    public static String buildQuery(Iterable<? extends Map.Entry> params) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        writeQuery(params, buffer);
        return bytesToString(buffer.toByteArray());
    }
    
    /**
     * Writes key-value pairs into the specified output stream in form encoded
     * format.
     * 
     * @param params
     *            The parameter collection to be written.
     * @param out
     *            The output stream.
     * @throws IOException
     */
    private static void writeQuery(Iterable<? extends Map.Entry> params, OutputStream out) throws IOException {
        if (params != null) {
            // Writes '&' before every pair but the first, giving "a=1&b=2". A null or empty
            // collection writes nothing.
            boolean needSeparator = false;
            for (Map.Entry param : params) {
                if (needSeparator) {
                    out.write('&');
                } else {
                    needSeparator = true;
                }
                
                // Null keys and values become empty strings, and '=' is always written, so a null
                // value yields "k=".
                out.write(stringToBytes(encode(nullableToString(param.getKey()))));
                out.write('=');
                out.write(stringToBytes(encode(nullableToString(param.getValue()))));
            }
        }
    }

    /**
     * Parses form encoded key-value pairs from the specified string.
     * 
     * @param encodedStr
     *            The source string.
     * @return The result collection.
     */
    public static List<FormParam> parseQuery(String encodedStr) {
    	List<FormParam> kv = new ArrayList();
    	
        // Null or empty input gives an empty, modifiable list.
        if (encodedStr == null || encodedStr.length() == 0) {
            return kv;
        }
        // split drops trailing empty segments, so "a=1&" gives one pair. An inner empty segment,
        // as in "a&&b", gives a pair with an empty key and a null value.
        for (String entry : encodedStr.split("\\&")) {
        	String k;
        	String v;

        	// Only the first '=' splits, so "a=b=c" gives key "a" and value "b=c".
        	int sep = entry.indexOf('=');
            // A segment without '=' gets a null value, unlike "k=", which gets an empty value.
            if (sep < 0) {
            	k = decode(entry);
            	v = null;
            } else {
            	k = decode(entry.substring(0, sep));
            	v = decode(entry.substring(sep+1));
            }
            
            kv.add(new FormParam(k,v));
        }
        
        return kv;
    }
    
	/**
     * Escape characters or sequences of character in the source string.
     * 
     * @param s
     *            The source string.
     * @return The escaped string.
     */
    public static String encode(String s) {
        if (s == null) {
            return "";
        }
        
        try {
            // Turns URLEncoder's form encoding into RFC 3986 style: space becomes %20 instead of
            // '+', '*' is escaped and '~' is kept. For example, "a b*~" becomes "a%20b%2A~".
            return URLEncoder.encode(s, "UTF-8")
            				 .replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
        } catch (UnsupportedEncodingException ex) {
            throw new RuntimeException(ex.getMessage(), ex);
        }
    }

    /**
     * Un-escape special characters from the escaped string.
     * 
     * @param s
     *            The source escaped string.
     * @return The un-escaped string.
     */
    private static String decode(String s) {
        try {
            // URLDecoder turns '+' into a space and throws IllegalArgumentException on a malformed
            // '%' sequence.
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            throw new RuntimeException(ex.getMessage(), ex);
        }
    }
    
    private static final String nullableToString(Object o) {
    	return (o == null) ? null : o.toString();
    }
}
