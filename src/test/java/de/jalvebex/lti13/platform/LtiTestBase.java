package de.jalvebex.lti13.platform;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import de.jalvebex.groupservice.Neo4jWithUIApplication;
import de.jalvebex.groupservice.UiTestBase;
import de.jalvebex.groupservice.model.CreateDeleteCounter;
import de.jalvebex.groupservice.model.node.Course;
import de.jalvebex.groupservice.model.node.LearningGroup;
import de.jalvebex.groupservice.model.node.Student;
import de.jalvebex.groupservice.model.node.Subject;
import de.jalvebex.groupservice.model.node.Task;
import de.jalvebex.groupservice.model.node.Teacher;
import de.jalvebex.groupservice.model.node.Tool;
import de.jalvebex.groupservice.service.neo4j.Neo4JStudentToTaskService;
import de.jalvebex.groupservice.service.security.CryptDecryptHelper;
import de.jalvebex.groupservice.service.security.KeyPairGenerator;

import io.fusionauth.jwt.domain.JWT;
import io.fusionauth.jwt.rsa.RSASigner;
import io.fusionauth.jwt.rsa.RSAVerifier;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringEscapeUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.server.LocalServerPort;
import org.springframework.test.web.servlet.MockMvc;

/**
 * Plays an LTI tool against the platform: a school with a tool (its keys made by the program's KeyPairGenerator,
 * its JWKS URL the platform's own JWKS for it on the real port), a course with a student and an LTI task.
 */
@SpringBootTest(classes = Neo4jWithUIApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@AutoConfigureMockMvc
abstract class LtiTestBase extends UiTestBase {

    static final String TOOL_URL = "https://tool.example.org/";

    @Autowired
    protected MockMvc mvc;

    @Autowired
    protected Neo4JStudentToTaskService studentToTaskService;

    @LocalServerPort
    protected int port;

    protected Teacher admin;
    protected String schoolId;

    protected void createSchool() throws Exception {
        admin = createSchoolWithAdmin();
        schoolId = neo4JBaseService.getSchoolForTeacherByLoginName(admin.getLoginName()).get(0).getSchoolId();
    }

    protected Tool createTool(String toolUrl) throws Exception {
        Tool tool = KeyPairGenerator.getInstance().createNewKeyPair(new Tool());
        tool.setToolId(unique("tool"));
        tool.setClientId(unique("client"));
        tool.setDeploymentId("1");
        tool.setToolName(unique("Tool "));
        tool.setToolUrl(toolUrl);
        tool.setLoginInitUrl(toolUrl + "login");
        tool.setRedirectUrls(toolUrl + "launch");
        tool.setDeeplinkUrl(toolUrl + "deeplink");
        tool.setToolJwksUrl("http://localhost:" + port + "/platformapi/v1/lti13/platform/" + tool.getToolId() + "/jwks");
        neo4JBaseService.createToolAndRelation(tool, schoolId);
        return tool;
    }

    /** a learning group of the admin with one course and one student (password PASSWORD) */
    protected Course createCourse(Student student) throws Exception {
        LearningGroup group = new LearningGroup(unique("LG "), UUID.randomUUID().toString());
        neo4JBaseService.createLearnGroup(group);
        neo4JBaseService.createRelLearnGroupTeacher(group.getGroupId(), admin.getTeacherId());
        Course course = new Course();
        course.setName(unique("Kurs "));
        Subject subject = new Subject();
        subject.setSubjectName("Mathe");
        subject.setDescription("Mathe");
        neo4JBaseService.createSubject(subject, schoolId);
        course.setSubjectId(subject.getSubjectId());
        neo4JBaseService.createCourse(course, group.getGroupId());
        student.setFirstName("Sam");
        student.setLastName("Schüler");
        student.setLoginName(unique("student"));
        student.setEmail(student.getLoginName() + "@example.org");
        student.setPassword(CryptDecryptHelper.cryptString(PASSWORD));
        neo4JBaseService.saveStudentsFromUploadAndCreateConnection(List.of(student), schoolId);
        neo4JBaseService.createRelLearnGroupStudent(group.getGroupId(), student.getStudentId());
        return course;
    }

    protected Task createLtiTask(Course course, Tool tool, Student student) throws Exception {
        Task task = new Task();
        task.setName(unique("LTI-Aufgabe "));
        task.setType("LTI-1.3");
        task.setUrl(tool.getToolUrl() + "resource/1");
        task.setToolId(tool.getToolId());
        task.setStructure("0001");
        task.setLtiCustomParams("{\"chapter\":3}");
        neo4JBaseService.createTaskAndRelation(task, course.getCourseId());
        studentToTaskService.updateTaskToStudentConnections(task, Set.of(student), new CreateDeleteCounter());
        return task;
    }

    /** the tool's GET of a platform URL (an href of a view or a form action), answered 200 */
    protected String getOk(String url) throws Exception {
        return mvc.perform(get(url)).andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
    }

    /** the tool's authentication request answering the platform's OIDC login initiation */
    protected String auth(Tool tool, String messageHint) throws Exception {
        return getOk("/platformapi/v1/lti13/platform/" + tool.getToolId() + "/auth?lti_message_hint=" + messageHint
                + "&redirect_uri=" + tool.getRedirectUrls() + "&state=state-1&nonce=nonce-1&client_id="
                + tool.getClientId() + "&login_hint=x&response_type=id_token&scope=openid");
    }

    static String hidden(String html, String name) {
        Matcher m = Pattern.compile("name=\"" + Pattern.quote(name) + "\" value=\"([^\"]*)\"").matcher(html);
        return m.find() ? StringEscapeUtils.unescapeHtml4(m.group(1)) : null;
    }

    /** the claims of a JWT the platform signed with the tool's key */
    static Map<String, Object> verifiedClaims(String jwt, Tool tool) {
        return JWT.getDecoder().decode(jwt, RSAVerifier.newVerifier(tool.getPublicKeyAsPem())).getAllClaims();
    }

    static String sign(JWT jwt, String privateKeyPem, String keyId) {
        return JWT.getEncoder().encode(jwt, RSASigner.newSHA256Signer(privateKeyPem), header -> header.set("kid", keyId));
    }
}
