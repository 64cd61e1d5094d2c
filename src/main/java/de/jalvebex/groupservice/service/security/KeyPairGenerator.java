package de.jalvebex.groupservice.service.security;

import de.jalvebex.groupservice.model.node.Tool;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * creates the RSA key pair the platform signs its LTI messages with for one tool.
 *
 * the private key is stored as PKCS#8 PEM ("BEGIN PRIVATE KEY"), the public key as X.509 PEM ("BEGIN PUBLIC KEY"),
 * the key id is the kid of the JWT header and of the JWKS
 */
public class KeyPairGenerator {

    private static final Logger LOG = LoggerFactory.getLogger(KeyPairGenerator.class);

    private static final String ALGORITHM = "RSA";
    private static final int KEY_SIZE = 2048;
    private static final int PEM_LINE_LENGTH = 64;
    private static final String NL = "\n";

    private static final KeyPairGenerator INSTANCE = new KeyPairGenerator();

    private KeyPairGenerator() {
    }

    public static KeyPairGenerator getInstance() {
        return INSTANCE;
    }

    /**
     * sets a new RSA key pair and a new key id on the given tool
     *
     * @param tool the tool to get the new keys
     * @return the same tool with privateKeyAsPem, publicKeyAsPem and keyId set
     */
    public Tool createNewKeyPair(Tool tool) {
        KeyPair keyPair;
        try {
            java.security.KeyPairGenerator generator = java.security.KeyPairGenerator.getInstance(ALGORITHM);
            generator.initialize(KEY_SIZE);
            keyPair = generator.generateKeyPair();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("no RSA key pair generator available", e);
        }
        tool.setPrivateKeyAsPem(toPem("PRIVATE KEY", keyPair.getPrivate().getEncoded()));
        tool.setPublicKeyAsPem(toPem("PUBLIC KEY", keyPair.getPublic().getEncoded()));
        tool.setKeyId(UUID.randomUUID().toString());
        LOG.info("new key pair with keyId {} created for tool '{}'", tool.getKeyId(), tool.getToolId());
        return tool;
    }

    private static String toPem(String type, byte[] encoded) {
        Base64.Encoder encoder = Base64.getMimeEncoder(PEM_LINE_LENGTH, NL.getBytes(StandardCharsets.US_ASCII));
        return "-----BEGIN " + type + "-----" + NL
                + encoder.encodeToString(encoded) + NL
                + "-----END " + type + "-----" + NL;
    }
}
