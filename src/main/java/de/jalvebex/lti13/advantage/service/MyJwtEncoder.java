/*
 * Builds compact JWS strings (base64url header, payload and signature joined by dots) for any
 * object, not just a JWT instance, with an optional kid header. A single lazily created instance
 * is shared through getInstance.
 */
package de.jalvebex.lti13.advantage.service;

import io.fusionauth.jwt.JWTEncoder;
import io.fusionauth.jwt.Signer;
import io.fusionauth.jwt.domain.Header;
import io.fusionauth.jwt.domain.JWT;
import io.fusionauth.jwt.json.Mapper;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.springframework.util.StringUtils;

public class MyJwtEncoder extends JWTEncoder {
    private static MyJwtEncoder instance;

    private MyJwtEncoder() {
    }

    /**
     * Creates the instance on the first call and returns that same object afterwards.
     */
    public static MyJwtEncoder getInstance() {
        if (instance == null) {
            instance = new MyJwtEncoder();
        }
        return instance;
    }

    public String encode(JWT jwt, Signer signer) {
        return this.encode(jwt, signer, null);
    }

    public String encodeObject(Object jwt, Signer signer, Consumer<Header> headerCustomizer) {
        return this.encodeObject(jwt, signer, headerCustomizer, null);
    }
    public String encodeObject(Object jwt, Signer signer, Consumer<Header> headerCustomizer,String keyId) {

        Objects.requireNonNull(jwt);
        Objects.requireNonNull(signer);
        List<String> parts = new ArrayList<>(3);
        Header header = new Header();
        // kid is written only for a non-null, non-empty key id.
        if(!StringUtils.isEmpty(keyId)){
            header.set("kid", keyId);
        }
        if (headerCustomizer != null) {
            headerCustomizer.accept(header);
        }
        // The algorithm is set after the customizer runs, so it always matches the signer whatever
        // the customizer did.
        header.algorithm = signer.getAlgorithm();
        parts.add(this.base64EncodeString(Mapper.serialize(header)));
        parts.add(this.base64EncodeString(Mapper.serialize(jwt)));
        // The signature covers the "header.payload" string, the first two parts joined by a dot.
        byte[] signature = signer.sign(this.myJoin(parts));
        parts.add(this.base64EncodeString(signature));
        return this.myJoin(parts);
    }


    private String base64EncodeString(byte[] bytes) {
        // URL-safe Base64 without '=' padding, as the compact JWT form requires.
        return new String(Base64.getUrlEncoder().withoutPadding().encode(bytes));
    }

     private String myJoin(Collection<String> parts) {
        return parts.stream().collect(Collectors.joining("."));
    }
}
