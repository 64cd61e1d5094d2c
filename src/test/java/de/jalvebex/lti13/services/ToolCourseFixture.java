/*
 * The constructor builds the whole setup once, in an order the graph calls need. It reads the
 * admin's school, creates and stores the tool with a fresh key pair, and creates the group with
 * its students. It then creates the subject and the course, and finally the task, linked to two of
 * the three students. Each later step reads ids filled by an earlier one, so reordering would
 * leave ids unset. The two clientAssertion methods later sign with the tool's stored key data.
 */
package de.jalvebex.lti13.services;

import de.jalvebex.groupservice.model.CreateDeleteCounter;
import de.jalvebex.groupservice.model.node.Course;
import de.jalvebex.groupservice.model.node.LearningGroup;
import de.jalvebex.groupservice.model.node.Student;
import de.jalvebex.groupservice.model.node.Subject;
import de.jalvebex.groupservice.model.node.Task;
import de.jalvebex.groupservice.model.node.Teacher;
import de.jalvebex.groupservice.model.node.Tool;
import de.jalvebex.groupservice.neodb.Neo4JBaseService;
import de.jalvebex.groupservice.service.neo4j.Neo4JStudentToTaskService;
import de.jalvebex.groupservice.service.security.CryptDecryptHelper;
import de.jalvebex.groupservice.service.security.KeyPairGenerator;

import io.fusionauth.jwt.domain.JWT;
import io.fusionauth.jwt.rsa.RSASigner;

import java.time.ZonedDateTime;
import java.util.Set;
import java.util.UUID;

/**
 * The tool's side for the LTI service tests: a tool of the admin's school with its key pair (its JWKS URL is the
 * platform's own JWKS of the tool), a learning group of the admin with two students, a course of that group with one
 * LTI task of the tool that both students have, and a third student of the school outside the course.
 */
class ToolCourseFixture {

    final Teacher admin;
    final Tool tool = new Tool();
    final Course course = new Course();
    final Task task = new Task();
    final Student anna;
    final Student ben;
    final Student outsider;
    /**
     * The plain password, kept so tests can log in; each student stores only its encrypted form.
     */
    final String password;

    ToolCourseFixture(Neo4JBaseService neo4j, Neo4JStudentToTaskService studentToTask, Teacher admin,
                      String platformBaseUrl, String password) throws Exception {
        this.admin = admin;
        this.password = password;
        // Uses the admin's first school; get(0) throws if the admin belongs to none.
        String schoolId = neo4j.getSchoolForTeacherByLoginName(admin.getLoginName()).get(0).getSchoolId();
        // One random id suffixes the tool id, its names and its client id, so repeated runs
        // against the same database do not collide.
        String id = UUID.randomUUID().toString();

        tool.setToolId(id);
        tool.setToolName("Tool " + id);
        tool.setClientId("client-" + id);
        tool.setToolJwksUrl(platformBaseUrl + "platformapi/v1/lti13/platform/" + id + "/jwks");
        // The key pair must be set before createToolAndRelation stores the tool. clientAssertion
        // later reads the tool's private key PEM and key id.
        KeyPairGenerator.getInstance().createNewKeyPair(tool);
        neo4j.createToolAndRelation(tool, schoolId);

        LearningGroup group = new LearningGroup();
        group.setGroupId(UUID.randomUUID().toString());
        group.setLearnGroupname("Gruppe " + id);
        neo4j.createLearnGroup(group);
        neo4j.createRelLearnGroupTeacher(group.getGroupId(), admin.getTeacherId());

        anna = student(neo4j, schoolId, "Anna", "Ahrens");
        ben = student(neo4j, schoolId, "Ben", "Berg");
        // The outsider gets a school relation only and no group, so she ends up without the task.
        outsider = student(neo4j, schoolId, "Olga", "Ohne");
        neo4j.createRelLearnGroupStudent(group.getGroupId(), anna.getStudentId());
        neo4j.createRelLearnGroupStudent(group.getGroupId(), ben.getStudentId());

        course.setName("Kurs " + id);
        Subject subject = new Subject();
        subject.setSubjectName("Mathe");
        subject.setDescription("Mathe");
        neo4j.createSubject(subject, schoolId);
        // The subject id is read only after createSubject has stored the subject.
        course.setSubjectId(subject.getSubjectId());
        neo4j.createCourse(course, group.getGroupId());

        task.setName("LTI-Aufgabe " + id);
        task.setType("LTI-1.3");
        task.setToolId(id);
        // Ten points matches the scoreMaximum of 10 that the score requests in RefusalsTest send.
        task.setLtiLineItemMaxPoints(10.0);
        task.setLtiLiResourceId("res-" + id);
        task.setLtiLiLineItemTag("tag");
        task.setStructure("1");
        neo4j.createTaskAndRelation(task, course.getCourseId());
        // Only Anna and Ben are connected, giving the two task results that RefusalsTest counts.
        studentToTask.updateTaskToStudentConnections(task, Set.of(anna, ben), new CreateDeleteCounter());
    }

    private Student student(Neo4JBaseService neo4j, String schoolId, String firstName, String lastName) throws Exception {
        Student student = new Student();
        String id = UUID.randomUUID().toString();
        student.setStudentId(id);
        student.setFirstName(firstName);
        student.setLastName(lastName);
        student.setEmail(id + "@example.org");
        // The login name is the lowercased first name plus the id's first eight characters, e.g.
        // "anna" followed by "1b2c3d4e".
        student.setLoginName(firstName.toLowerCase() + id.substring(0, 8));
        student.setPassword(CryptDecryptHelper.cryptString(password));
        neo4j.createStudent(student);
        // Links the student to the school with the role strings "Student" and "StudentIn".
        neo4j.createRelPersonSchool(schoolId, student, "Student", "StudentIn");
        return student;
    }

    /** The client_assertion a tool sends to the token endpoint, signed with the tool's private key. */
    String clientAssertion(String tokenUrl) {
        return clientAssertion(tokenUrl, tool.getPrivateKeyAsPem());
    }

    /** The same, signed with the given private key under the tool's kid. */
    String clientAssertion(String tokenUrl, String privateKeyPem) {
        // Issuer and subject are both the client id, the audience is the token URL, and the token
        // expires after five minutes. The random unique id makes each assertion distinct.
        JWT jwt = new JWT()
                .setIssuer(tool.getClientId())
                .setSubject(tool.getClientId())
                .setAudience(tokenUrl)
                .setIssuedAt(ZonedDateTime.now())
                .setExpiration(ZonedDateTime.now().plusMinutes(5))
                .setUniqueId(UUID.randomUUID().toString());
        // The header carries the tool's kid even when another key signs, so tests can present a
        // wrongly signed assertion under a known key id.
        return JWT.getEncoder().encode(jwt, RSASigner.newSHA256Signer(privateKeyPem, tool.getKeyId()));
    }
}
