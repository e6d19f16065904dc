/*
 * RequestSigner subtype that holds a private key and a public key.
 */
package oauth.crypto;

import java.security.PrivateKey;
import java.security.PublicKey;

public class KeyPairHolder extends RequestSigner {
    private PrivateKey privateKey = null;
    private PublicKey publicKey = null;
}
