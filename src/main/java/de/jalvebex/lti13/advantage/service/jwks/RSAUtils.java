/*
 * Static helpers that convert RSA keys to and from PEM text with the FusionAuth PEM encoder and
 * decoder.
 */
package de.jalvebex.lti13.advantage.service.jwks;

import io.fusionauth.pem.PEMDecoder;
import io.fusionauth.pem.PEMEncoder;

import java.security.Key;
import java.security.PrivateKey;
import java.security.PublicKey;

public class RSAUtils {

    /**
     * Decoding yields a PEM object, and only its public key is returned, typed as Key.
     */
    public static Key getPublicKeyFromPEM (String pemAsString) {
        PEMDecoder pemDecoder = new PEMDecoder();
        return pemDecoder.decode(pemAsString).getPublicKey() ;
    }

    public static String getPEMFromPublicKey(PublicKey publicKey) {
       PEMEncoder pemEncoder = new PEMEncoder();
       return pemEncoder.encode(publicKey) ;
    }
    public static String getPEMFromPrivateKey(PrivateKey privateKey) {
        PEMEncoder pemEncoder = new PEMEncoder();
        return pemEncoder.encode(privateKey) ;
    }

	/**
	 * JwksService uses this to read a tool's stored private key before deriving the public key
	 * from it.
	 */
	public static PrivateKey getPrivateKeyFromPEM(String privateKeyAsPem) {
		PEMDecoder pemDecoder = new PEMDecoder();
        return pemDecoder.decode(privateKeyAsPem).getPrivateKey();
	}

}
