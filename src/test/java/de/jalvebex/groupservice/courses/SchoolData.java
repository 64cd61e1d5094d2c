/*
 * Builds the school fixtures used by the course tests, writing nodes and relations straight
 * through Neo4JBaseService with the values the dialogs would store. An instance is bound to the
 * single school found from the admin teacher's login. Each factory method writes at once and
 * returns the object it built, and the tests then read ids and names from that object.
 */
package de.jalvebex.groupservice.courses;

import de.jalvebex.groupservice.model.node.Course;
import de.jalvebex.groupservice.model.node.LearningGroup;
import de.jalvebex.groupservice.model.node.Student;
import de.jalvebex.groupservice.model.node.Subject;
import de.jalvebex.groupservice.model.node.Task;
import de.jalvebex.groupservice.model.node.Teacher;
import de.jalvebex.groupservice.neodb.Neo4JBaseService;
import de.jalvebex.groupservice.service.security.CryptDecryptHelper;

import java.time.LocalDate;
import java.util.UUID;

/** Fixtures of a school, stored through the Neo4JBaseService calls the views and dialogs make. */
final class SchoolData {

    private final Neo4JBaseService neo4j;
    /**
     * Package-visible so tests can add further teachers to the same school.
     */
    final String schoolId;

    SchoolData(Neo4JBaseService neo4j, Teacher admin) {
        this.neo4j = neo4j;
        // Takes the first school listed for the admin; an empty list makes get(0) throw, so the
        // admin must already belong to a school.
        this.schoolId = neo4j.getSchoolForTeacherByLoginName(admin.getLoginName()).get(0).getSchoolId();
    }

    /**
     * A random UUID keeps ids, and the logins derived from them, distinct across tests sharing one
     * database.
     */
    private static String id() {
        return UUID.randomUUID().toString();
    }

    Subject subject(String name) throws Exception {
        Subject subject = new Subject();
        subject.setSubjectName(name);
        subject.setDescription(name);
        neo4j.createSubject(subject, schoolId);
        return subject;
    }

    /** as LearngroupDialog stores a new group of a teacher */
    LearningGroup group(Teacher teacher, String name) {
        // The group id is generated here; the teacher relation is created only after the group
        // node exists.
        LearningGroup group = new LearningGroup(name, id());
        neo4j.createLearnGroup(group);
        neo4j.createRelLearnGroupTeacher(group.getGroupId(), teacher.getTeacherId());
        return group;
    }

    /** as StudentDialog stores a new student; the password is {@code password} */
    Student student(String lastName, String password) throws Exception {
        // The login is "s" plus the first 8 characters of a random UUID. The e-mail address is
        // derived from it, so both stay unique per student.
        String login = "s" + id().substring(0, 8);
        Student student = new Student();
        student.setStudentId(id());
        student.setFirstName("Sam");
        student.setLastName(lastName);
        student.setLoginName(login);
        student.setEmail(login + "@example.org");
        // Stores the result of cryptString, so logging in later with the plain password is
        // expected to work.
        student.setPassword(CryptDecryptHelper.cryptString(password));
        neo4j.createStudent(student);
        // Links the student to the fixed school with the role strings the views use for students.
        neo4j.createRelPersonSchool(schoolId, student, "Student", "StudentIn");
        return student;
    }

    /** as CourseDialog stores a new course, running from now on */
    Course course(LearningGroup group, Subject subject, String name) throws Exception {
        Course course = new Course();
        course.setName(name);
        course.setSubjectId(subject.getSubjectId());
        // The course runs from today to twelve months later, the same span CourseViewTest expects
        // when only a start date is entered.
        course.setStartsAtLocalTime(LocalDate.now());
        course.setEndsAtLocalTime(LocalDate.now().plusMonths(12));
        neo4j.createCourse(course, group.getGroupId());
        return course;
    }

    /** as TaskDialog stores a new task ("url" or "headline") */
    Task task(Course course, String type, String name, String structure) throws Exception {
        Task task = new Task();
        task.setType(type);
        task.setName(name);
        task.setDescription(name);
        // Headline tasks get no URL; any other type gets a URL ending in the task name.
        task.setUrl("headline".equals(type) ? null : "https://example.org/" + name);
        // The structure string is what the views order tasks by, so callers pass e.g. "0001",
        // "0002".
        task.setStructure(structure);
        neo4j.createTaskAndRelation(task, course.getCourseId());
        return task;
    }
}
