package de.jalvebex.lti13.services;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.jalvebex.groupservice.Neo4jWithUIApplication;
import de.jalvebex.groupservice.UiTestBase;
import de.jalvebex.groupservice.service.neo4j.Neo4JStudentToTaskService;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.BeforeEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.server.LocalServerPort;

/**
 * The program on a real port (the platform fetches the tool's JWKS over HTTP from its own JWKS endpoint);
 * each test plays a tool of a new school with a course of its own.
 */
@SpringBootTest(classes = Neo4jWithUIApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
        properties = "vaadin.productionMode=true")
abstract class Lti13ServiceTestBase extends UiTestBase {

    static final String API = "platformapi/v1/lti13/";
    static final String SCOPES = "https://purl.imsglobal.org/spec/lti-ags/scope/lineitem https://purl.imsglobal.org/spec/lti-ags/scope/result.readonly"
            + " https://purl.imsglobal.org/spec/lti-ags/scope/score https://purl.imsglobal.org/spec/lti-nrps/scope/contextmembership.readonly";

    @LocalServerPort
    int port;

    @Autowired
    Neo4JStudentToTaskService studentToTaskService;

    ToolCourseFixture fx;

    private final HttpClient http = HttpClient.newHttpClient();

    @BeforeEach
    void playTheTool() throws Exception {
        fx = new ToolCourseFixture(neo4JBaseService, studentToTaskService, createSchoolWithAdmin(), baseUrl(), PASSWORD);
    }

    String baseUrl() {
        return "http://localhost:" + port + "/";
    }

    String tokenUrl() {
        return baseUrl() + API + "platform/" + fx.tool.getToolId() + "/token";
    }

    HttpResponse<String> requestToken(String clientAssertion) throws Exception {
        return requestToken(clientAssertion, SCOPES);
    }

    HttpResponse<String> requestToken(String clientAssertion, String scope) throws Exception {
        String form = "grant_type=client_credentials"
                + "&client_assertion_type=" + URLEncoder.encode("urn:ietf:params:oauth:client-assertion-type:jwt-bearer", StandardCharsets.UTF_8)
                + "&client_assertion=" + clientAssertion
                + "&scope=" + URLEncoder.encode(scope, StandardCharsets.UTF_8);
        return send(HttpRequest.newBuilder(URI.create(tokenUrl()))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(form)));
    }

    /** A token granted for a client assertion signed with the tool's key. */
    String accessToken() throws Exception {
        HttpResponse<String> response = requestToken(fx.clientAssertion(tokenUrl()));
        return json(response.body()).get("access_token").getAsString();
    }

    HttpResponse<String> get(String path, String token) throws Exception {
        return send(withToken(HttpRequest.newBuilder(URI.create(baseUrl() + API + path)), token).GET());
    }

    HttpResponse<String> post(String path, String contentType, String body, String token) throws Exception {
        return send(withToken(HttpRequest.newBuilder(URI.create(baseUrl() + API + path)), token)
                .header("Content-Type", contentType)
                .POST(HttpRequest.BodyPublishers.ofString(body)));
    }

    private static HttpRequest.Builder withToken(HttpRequest.Builder builder, String token) {
        return token == null ? builder : builder.header("Authorization", "Bearer " + token);
    }

    private HttpResponse<String> send(HttpRequest.Builder builder) throws Exception {
        return http.send(builder.build(), HttpResponse.BodyHandlers.ofString());
    }

    static JsonObject json(String body) {
        return JsonParser.parseString(body).getAsJsonObject();
    }
}
