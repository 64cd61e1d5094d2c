package de.jalvebex.lti13.lti13models.model.lti.gateway;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class Lti13ToolDefinitionTest {

    @Test
    void theStringFormShowsThePublicKeyButNotThePrivateKey() {
        Lti13ToolDefinition tool = new Lti13ToolDefinition();
        tool.setMyPrivateKeyAsPem("-----BEGIN PRIVATE KEY-----secret");
        tool.setMyPublicKeyAsPem("-----BEGIN PUBLIC KEY-----public");

        assertFalse(tool.toString().contains("secret"), tool.toString());
        assertTrue(tool.toString().contains("-----BEGIN PUBLIC KEY-----public"));
    }
}
