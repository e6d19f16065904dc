package oauth.crypto;

import javax.crypto.SecretKey;

/**
 * RequestSigner subtype that holds one symmetric SecretKey, initially null.
 */
class SecretKeyHolder extends RequestSigner {
	private SecretKey secretKey = null;
}
