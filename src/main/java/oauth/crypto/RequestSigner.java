package oauth.crypto;

/**
 * Base of the key holders that sign requests.
 */
public abstract class RequestSigner {
}
