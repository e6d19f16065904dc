package oauth.crypto;

/**
 * RequestSigner subtype that holds its key as a String, initially null.
 */
class StringKeyHolder extends RequestSigner {
	private String stringKey = null;
}
