/*
 * Runs a graph query for one teacher or for a whole school against the Neo4j HTTP transaction
 * endpoint and returns the cleaned graph JSON. createCypherAndSendToDB reads teacherId and
 * schoolId from a small JSON request, fills a where clause into the caller's Cypher template,
 * passes both ids as query parameters, wraps it all in the HTTP API request body and posts it with
 * basic authentication. The endpoint URL and credentials are injected through setters after
 * construction, so they stay unset until Spring has configured the bean.
 */
package de.jalvebex.groupservice.service.groupservice;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.jalvebex.groupservice.service.neo4j.HttpGraphApiResultCleaner;
import de.jalvebex.lti13.exception.exception.VaadineoNeo4jException;

import jakarta.validation.constraints.NotNull;

import java.util.Base64;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;

/**
 * this class sends a cypher statement for a graph view directly to the neo4j http api
 * and returns the cleaned graph result
 */
@Component
public class DirectGraphControllerService {

  private final static Logger logger = LoggerFactory.getLogger(DirectGraphControllerService.class);

  public static final String JSON_KEY_TEACHER_ID = "teacherId";
  public static final String JSON_KEY_SCHOOL_ID = "schoolId";

  public static final String MSG_TEACHER_ID_AND_SCHOOL_ID_MUST_BE_NOT_EMPTY = "teacherId and schoolId must be not empty";

  private HttpGraphApiResultCleaner httpGraphApiResultCleaner;


  private static final String BASE_HEADER = "%s:%s";
  private String baseUrlNeo4J;


  private String neo4JUser;
  private String neo4JPassword;

  private static final String FORMAT_STATEMENT_JSON_FOR_NEO_4_J = "{ \"statements\" : [ {\n  \"statement\" : \"%s\",\n  \"parameters\" : %s,\n  \"resultDataContents\" : [  \"graph\" ]\n } ]\n}\n";


  public DirectGraphControllerService(HttpGraphApiResultCleaner httpGraphApiResultCleaner) {
    this.httpGraphApiResultCleaner = httpGraphApiResultCleaner;
  }

  /**
   * Parses the JSON into a map and returns the named field, or null when it is absent; any failure
   * while parsing or reading becomes a VaadineoNeo4jException with status 400.
   */
  private String getIdFromJson(String teacherIdJson, String fieldName) throws VaadineoNeo4jException {
    ObjectMapper ojbReader = new ObjectMapper();
    try {
      Map<String, String> resultTeacher = ojbReader.readValue(teacherIdJson, Map.class);
      return resultTeacher.get(fieldName);
    } catch (Exception e) {
      logger.error("cant get teacherId from GraphHtml Exception is {}", e.getMessage(), e);
      throw new VaadineoNeo4jException(e.getMessage(), "NEO4J.wrongRequest", HttpStatus.BAD_REQUEST);
    }
  }

  private String getTeacherId(String teacherIdJson) throws VaadineoNeo4jException {
    return getIdFromJson(teacherIdJson, JSON_KEY_TEACHER_ID);
  }

  private String getSchoolId(String teacherIdJson) throws VaadineoNeo4jException {
    return getIdFromJson(teacherIdJson, JSON_KEY_SCHOOL_ID);
  }

  /**
   *
   * @param teacherIdJson such like { "teacherId": "e1","schoolId": "S0" }
   * @param cypherStatementBase cypher statement without Semicolon, the whereClause is added with %s
   * @return the cleaned graph result of neo4j
   * @throws VaadineoNeo4jException
   */
  public ResponseEntity<String> createCypherAndSendToDB(String teacherIdJson, String cypherStatementBase) throws VaadineoNeo4jException {

    String teacherId = "";
    String schoolId = "";

    // Unreadable JSON is answered directly with a 400 response carrying the message, whereas
    // missing or empty ids below are thrown as an exception.
    try {
      teacherId = getTeacherId(teacherIdJson);
      schoolId = getSchoolId(teacherIdJson);
    } catch (Exception e) {
      return ResponseEntity.status(HttpStatus.BAD_REQUEST).body(e.getMessage());
    }
    // A missing field yields null, which isEmpty also counts as empty.
    if (StringUtils.isEmpty(teacherId) || StringUtils.isEmpty(schoolId)) {
      logger.error(MSG_TEACHER_ID_AND_SCHOOL_ID_MUST_BE_NOT_EMPTY);
      throw new VaadineoNeo4jException(MSG_TEACHER_ID_AND_SCHOOL_ID_MUST_BE_NOT_EMPTY, "NEO4J.wrongResponse", HttpStatus.BAD_REQUEST);
    }

    String cypherStatement = getCypherStatement(teacherId, cypherStatementBase);

    // the ids are sent as query parameters and not inserted into the statement
    String cypherParameters;
    try {
      cypherParameters = new ObjectMapper().writeValueAsString(Map.of(JSON_KEY_TEACHER_ID, teacherId, JSON_KEY_SCHOOL_ID, schoolId));
    } catch (JsonProcessingException e) {
      throw new VaadineoNeo4jException(e.getMessage(), "NEO4J.wrongRequest", HttpStatus.BAD_REQUEST);
    }

    // Example: base MATCH (t:Teacher)%sRETURN t with teacherId e1 becomes MATCH (t:Teacher) where
    // t.teacherId=$teacherId RETURN t as the statement, next to a parameters object holding
    // teacherId e1 and schoolId S0, and a request for graph-shaped results.
    String cypherStatementforNeo4J = String.format(FORMAT_STATEMENT_JSON_FOR_NEO_4_J,cypherStatement,cypherParameters);
    if (logger.isDebugEnabled()) {
      logger.debug("Statement going to neo4j {}", cypherStatementforNeo4J);
    }

    String result = callNeo4JServerForGraphResult(cypherStatementforNeo4J);

    // If cleaning fails, the error is only logged and the raw Neo4j response is still returned
    // with status 200.
    try {
      //manipulate json coming from neo4j
      result = httpGraphApiResultCleaner.cleanupGraph(result);
    } catch (Exception e) {
      logger.error("Exception while reading result from neo4j {} ", e.getMessage(), e);

    }
    return ResponseEntity.ok(result);

  }

  /**
   * The id allTeacher, the value of the all-teachers option built by GraphViewTemplateService,
   * filters by school on node n; any other id filters by teacher on node t. The template must
   * contain one %s for the clause and use those variable names; a second format specifier makes
   * String.format throw.
   */
  private static String getCypherStatement(String teacherId, String cypherStatementBase) {
    String whereClauseTeacher = " where t.teacherId=$teacherId ";
    String whereClauseSchool = " where n.schoolId=$schoolId ";
    String whereClause = "";
    String cypherStatement;
    if("allTeacher".equals(teacherId)){
      //group- or course-perspective for all teachers
       whereClause = whereClauseSchool;
       cypherStatement = String.format(cypherStatementBase, whereClause);
    }else {
      //group- or course-perspective for one teacher
       whereClause = whereClauseTeacher;
       cypherStatement = String.format(cypherStatementBase, whereClause);
    }
    return cypherStatement;
  }

  @NotNull
  private String callNeo4JServerForGraphResult(String cypherStatement) throws VaadineoNeo4jException {
    logger.debug("requestBody ist {}", cypherStatement);
    RestTemplate restTemplate = getRestTemplate();
    // Uses the commit endpoint of the database named neo4j, so the statement runs in its own
    // transaction that is committed in the same request.
    String graphUrl = baseUrlNeo4J.concat("/db/neo4j/tx/commit");
    HttpEntity<String> request = new HttpEntity<>(cypherStatement, getHttpHeaders());

    // The logged time covers only the HTTP call and is written only when the call succeeds.
    long startTime = System.currentTimeMillis();
    try {
      String graphAsString = restTemplate.postForObject(graphUrl, request, String.class);
      if (logger.isDebugEnabled()) {
        logger.debug("returned Value \n{}", graphAsString);
      }
      logger.info("Call to neo4J {} for graph took {} msec", graphUrl, System.currentTimeMillis() - startTime);
      return graphAsString;

    } catch (HttpClientErrorException ce) {
      logger.error("Exception {}", ce.getResponseBodyAsString());
      throw new VaadineoNeo4jException(ce.getMessage(), "NEO4J.wrongResponse", HttpStatus.valueOf(ce.getStatusCode().value()));
    }
  }

  private HttpHeaders getHttpHeaders() {
    HttpHeaders headers = new HttpHeaders();
    headers.setContentType(MediaType.APPLICATION_JSON);

    // Builds the HTTP Basic value: user and password joined by a colon, Base64-encoded from the
    // platform default charset bytes, then prefixed with Basic.
    String headerValue = String.format(BASE_HEADER, neo4JUser, neo4JPassword);
    headerValue = Base64.getEncoder().encodeToString(headerValue.getBytes());

    String auth = "Basic ".concat(headerValue);
    headers.set("Authorization", auth);
    return headers;
  }


  private RestTemplate getRestTemplate() {
    return new RestTemplate();
  }

  @Value("${baseUrlNeo4j}")
  public void setBaseUrlNeo4J(String baseUrlNeo4J) {
    this.baseUrlNeo4J = baseUrlNeo4J;
  }

  @Value("${neo4JUser}")
  public void setNeo4JUser(String neo4JUser) {
    this.neo4JUser = neo4JUser;
  }

  @Value("${neo4JPassword}")
  public void setNeo4JPassword(String neo4JPassword) {
    this.neo4JPassword = neo4JPassword;
  }

  public String getBaseUrlNeo4J() {
    return baseUrlNeo4J;
  }

  public String getNeo4JUser() {
    return neo4JUser;
  }

  public String getNeo4JPassword() {
    return neo4JPassword;
  }
}
