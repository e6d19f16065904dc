package com.belvinia.labi.sdk.codec;

import java.util.Arrays;
import java.util.Random;

/**
 * XML Entities Class
 */
public final class XmlUtils {
    /**
     * Named entities recognized by {@link #unescape(String)}.
     */
    private static final char[] QUOT = "&quot;".toCharArray();
    private static final char[] AMP = "&amp;".toCharArray();
    private static final char[] LT = "&lt;".toCharArray();
    private static final char[] GT = "&gt;".toCharArray();
    private static final char[] APOS = "&apos;".toCharArray();
    
    /**
     * Null stays null.
     */
    public static String escape(String str) {
    	if (str == null) { return null; }
    	
		StringBuilder sb = new StringBuilder();
        
    	HtmlEscaper.escape(str, sb);
    	return sb.toString();
    }
    
    /**
     * Decodes the five named XML entities and numeric references. Null or empty input is returned
     * as it is.
     */
    public static String unescape(String escapedStr) {
    	StringBuilder sb;
    	
    	if (escapedStr == null || escapedStr.length() == 0) { return escapedStr; }
    	// 255 is only the initial capacity.
    	sb = new StringBuilder(255);
    	for (int i = 0, endPos = escapedStr.length(); i < endPos; ++i) {
    		char ch = escapedStr.charAt(i);
    		if (ch == '&') {
    			// An '&' with no later ';' is copied literally.
    			int semicolonPos = escapedStr.indexOf(';', i);
    			if (semicolonPos == -1) {
    				sb.append('&');
    			} else if (escapedStr.charAt(i+1) == '#') {
    				try {
        				// "&#65;" and "&#x41;" both give 'A'. A reference that does not parse is
        				// dropped from the output.
        				String digits = escapedStr.substring(i + 2, semicolonPos);
        				boolean hex = digits.startsWith("x") || digits.startsWith("X");
        				sb.appendCodePoint(Integer.parseInt(hex ? digits.substring(1) : digits, hex ? 16 : 10));
					} catch (Exception e) {
						e.printStackTrace();
					}
    				// Jumps to the ';', and the loop's ++i moves past it.
    				i = semicolonPos;
    			} else {
    				char []entityStr = escapedStr.substring(i, semicolonPos + 1).toCharArray();
    				if(Arrays.equals(entityStr, AMP)) {
    					sb.append('&');
    				} else if (Arrays.equals(entityStr, LT)) {
    					sb.append('<');
    				} else if (Arrays.equals(entityStr, GT)) {
    					sb.append('>');
    				} else if (Arrays.equals(entityStr, QUOT)) {
    					sb.append('"');
    				} else if (Arrays.equals(entityStr, APOS)) {
    					sb.append('\'');
    				} else {
    					// Any other named entity is rejected rather than copied through.
    					throw new IllegalStateException("Invalid XML charactor `" + new String(entityStr) + 
    										"` is detected at " + i + " of " + escapedStr + '!');
    				}
    				i = semicolonPos;
    			}
    		} else {
    			sb.append(ch);
    		}
    	}
    	return sb.toString();
    }
    
    private static Random random = new Random();
    private static char[] ALPHANUMERIC = "0123456789abcdefghijklmnopqrstuvwxyz0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
    private static char[] DIGITS = "0123456789".toCharArray();

    /**
     * Generates a digit-formatted random alternative token.
     * 
     * @return The token.
     */
    public static String randomDigits() {
    	// Tokens are 11 characters long.
    	char[] numbers = new char[11];
    	for (int i = 0; i < numbers.length; ++i) {
			numbers[i] = DIGITS[random.nextInt(DIGITS.length)];
		}
    	
    	return new String(numbers);
    }

    /**
     * Generates a alphanumeric-formatted random alternative token.
     * 
     * @return The token.
     */
    public static String randomAlphanumeric() {
    	// Tokens are 5 characters long.
    	char[] alphanumeric = new char[5];
    	for (int i = 0; i < alphanumeric.length; ++i) {
    		alphanumeric[i] = ALPHANUMERIC[random.nextInt(ALPHANUMERIC.length)];
		}
    	
    	return new String(alphanumeric);
    }

    
    /**
     * Private constructor: can't be invoked.
     */
    private XmlUtils() { } 

	/**
	 * Blank test for a string.
	 * 
	 * @param string
	 *            String to be tested.
	 * @return True if the string is null or contains only whitespace; otherwise, false.
	 */
	public static boolean isBlank(String string) {
		// trim removes characters up to U+0020, so a string of tabs and newlines counts as blank.
		if (string == null) {
			return true;
		} else if (string.trim().equals("")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Remove dashes from a formatted mobile string
	 * 
	 * @param formatted String to be removed dashes
	 * @return the mobile number without dashes
	 */
	public static String removeDashes(String formatted) {
		if (formatted == null) {
			return null;
		}
		// replaceAll takes a regex, but '-' has no special meaning there, so every dash is
		// removed: "1-2-3" becomes "123".
		if (formatted.contains("-")) {
			formatted = formatted.replaceAll("-", "");
		}
		return formatted;
	}
	
	private static final String shortPrefixes[] = new String[]{"17951", "17911", "17910", "17909", "17901", "12593", "10193"};
	private static final String countryCodePrefixes[] = new String[]{"13", "14", "15", "18", "8613", "8614", "8615", "8618", "+8613", "+8614", "+8615", "+8618"};

	/**
	 * Formats a mobile number with dashes, which removeDashes takes out again: a dialling prefix
	 * of shortPrefixes, then any country code, then the 11 digits as 3-4-4, e.g. "17951+8613800138000"
	 * gives "17951-+86-138-0013-8000". Any other number is returned as it is.
	 */
	public static String formatPhoneNumber(String number) {
		if (number == null) {
			return null;
		}
		String dialled = "";
		String rest = number;
		for (String prefix : shortPrefixes) {
			if (rest.startsWith(prefix)) {
				dialled = prefix + "-";
				rest = rest.substring(prefix.length());
				break;
			}
		}
		for (String prefix : countryCodePrefixes) {
			if (rest.startsWith(prefix)) {
				// The last two characters of each prefix begin the mobile number itself.
				String country = rest.substring(0, prefix.length() - 2);
				String mobile = rest.substring(prefix.length() - 2);
				if (mobile.length() == 11 && mobile.matches("[0-9]+")) {
					return dialled + (country.length() > 0 ? country + "-" : "")
							+ mobile.substring(0, 3) + "-" + mobile.substring(3, 7) + "-"
							+ mobile.substring(7);
				}
			}
		}
		return number;
	}
}
