/*
 * Stores and reads a school domain in Neo4j: schools, teachers, students, learning groups,
 * courses, tasks, subjects, tools, task results kept on student–task relationships, and one
 * migration-version node. Each method builds a Cypher string with $-parameters and a HashMap of
 * values. It then either passes both to the StatementRunner and turns the records into objects
 * with the converter field for that entity, keyed by the RETURN variable, or wraps them in
 * MyTransActionWork for Session.writeTransaction. Sessions come from getSessionSave, which needs a
 * DriverManager holding a driver. Create-with-relation methods commit the node before linking it,
 * and the school and learning-group deletes call single-entity deletes in a set order.
 */
package de.jalvebex.groupservice.neodb;

import de.jalvebex.groupservice.converter.CourseConverter;
import de.jalvebex.groupservice.converter.DbMigrationVersionNodeConverter;
import de.jalvebex.groupservice.converter.LearnGroupConverter;
import de.jalvebex.groupservice.converter.SchoolConverter;
import de.jalvebex.groupservice.converter.StudentConverter;
import de.jalvebex.groupservice.converter.SubjectConverter;
import de.jalvebex.groupservice.converter.TaskConverter;
import de.jalvebex.groupservice.converter.TaskResultConverter;
import de.jalvebex.groupservice.converter.TeacherConverter;
import de.jalvebex.groupservice.converter.ToolConverter;
import de.jalvebex.groupservice.model.node.Course;
import de.jalvebex.groupservice.model.node.DbMigrationVersionNode;
import de.jalvebex.groupservice.model.node.LearningGroup;
import de.jalvebex.groupservice.model.node.NodeIf;
import de.jalvebex.groupservice.model.node.PersonIF;
import de.jalvebex.groupservice.model.node.School;
import de.jalvebex.groupservice.model.node.Student;
import de.jalvebex.groupservice.model.node.Subject;
import de.jalvebex.groupservice.model.node.Task;
import de.jalvebex.groupservice.model.node.TaskResult;
import de.jalvebex.groupservice.model.node.Teacher;
import de.jalvebex.groupservice.model.node.Tool;
import de.jalvebex.groupservice.model.relation.RelationIF;
import de.jalvebex.lti13.lti13models.model.lti.grades.Lti13Score;

import jakarta.annotation.Nullable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.neo4j.driver.Record;
import org.neo4j.driver.Session;
import org.neo4j.driver.Transaction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.springframework.web.bind.annotation.PathVariable;

/**
 * Spring bean whose constructor wires in the DriverManager and creates one StatementRunner bound
 * to this instance. All reads and many writes go through that runner, while the remaining writes
 * open their own session and run MyTransActionWork inside a managed write transaction.
 */
@Component
public class Neo4JBaseService implements InitializingBean, Serializable {
    private final static Logger logger = LoggerFactory.getLogger(Neo4JBaseService.class);

    /**
     * Used both as the Cypher variable name and as the key handed to the course converter, so the
     * two must agree. findCourseById also writes "Course.courseId" literally in its WHERE clause,
     * so it depends on this value being exactly "Course".
     */
    public static final String VAR_COURSE = "Course";
    /**
     * Variable name used in getTeacherForLearningGroup, both inside the MATCH pattern and as the
     * converter key for the returned column.
     */
    public static final String TEACHER = "Teacher";
    /**
     * Must equal the variable spelled literally as (learnGroup:LearningGroup) in
     * getLearnGroupPerTeacher. There the RETURN and ORDER BY parts are built from this constant
     * while the pattern is not, so changing only one side breaks the query.
     */
    public static final String LEARN_GROUP = "learnGroup";
    /**
     * Several queries write (student:Student) literally and then pass this constant to the
     * converter. Renaming it without changing those strings makes the converter look for a column
     * that the query never returns.
     */
    public static final String VAR_STUDENT = "student";
    public static final String VAR_SUBJECT = "subject";
    /**
     * Appended after "RETURN student". It expands to " order by
     * student.lastname,student.firstname", so it only works in queries whose student variable is
     * named student, and it sorts by last name with first name as tie-breaker.
     */
    public static final String ORDER_CLAUSE_STUDENT = " order by " + VAR_STUDENT + ".lastname," + VAR_STUDENT + ".firstname";
    public static final String VAR_TEACHER = "teacher";
    public static final String VAR_LG = "lg";
    /**
     * Same idea for teachers: it expands to " order by teacher.lastname,teacher.firstname" and
     * needs a query variable named teacher, as getTeacherPerSchool provides.
     */
    public static final String ORDER_BY_TEACHER = " order by " + VAR_TEACHER + ".lastname," + VAR_TEACHER + ".firstname";

    public static final String VAR_TOOL = "tool";
    public static final String VAR_SCHOOL = "school";
    public static final String VAR_TASK = "task";
    private boolean removeBeckerAlexanderFromToolList = false;

    /**
     * SET fragment for a node bound to a, with parameter names following fillParameterMapTool. Two
     * names differ from the property they fill: $description goes to toolDescription and
     * $privateKeyAsPem goes to privateKeyPem.
     */
    public static final String PROPERTIES_TOOL = "SET a.toolId = $toolId " +
            "SET a.toolName = $toolName " +
            "SET a.clientId  = $clientId " +
            "SET a.deploymentId  = $deploymentId " +
            "SET a.toolDescription  = $description " +
            "SET a.deeplinkUrl  = $deeplinkUrl " +
            "SET a.loginInitUrl  = $loginInitUrl " +
            "SET a.toolJwksUrl  = $toolJwksUrl " +
            "SET a.redirectUrls  = $redirectUrls  " +
            "SET a.keyId  = $keyId  " +
            "SET a.privateKeyPem  = $privateKeyAsPem  " +
            "SET a.publicKeyPem  = $publicKeyAsPem  " +
            "SET a.useAgs  = $useAgs  " +
            "SET a.useNamesAndRoles  = $useNamesAndRoles  " +
            "SET a.toolUrl  = $toolUrl  ";
    public static final String BLANK = " ";
    /**
     * SET fragment for a task node bound to a, fed by fillParameterMapTask. The
     * ltiLiLineItemMaxPoints property is filled from the task's getLtiLineItemMaxPoints value.
     */
    public static final String PROPERTIES_TASK = "SET a.taskId = $taskId " +
            "SET a.name = $name " +
            "SET a.description  = $description " +
            "SET a.ltiLiLineItemMaxPoints = $ltiLiLineItemMaxPoints " +
            "SET a.type  = $type " +
            "SET a.url  = $url " +
            "SET a.toolId = $toolId " +
            "SET a.structure  = $structure " +
            "SET a.ltiLiLineItemTag = $ltiLiLineItemTag " +
            "SET a.ltiLiResourceId = $ltiLiResourceId " +
            "SET a.ltiResourceLinkId = $ltiResourceLinkId " +
            "SET a.ltiLtiLinkId = $ltiLtiLinkId " +
            "SET a.ltiCustomParams = $ltiCustomParams " +
            "SET a.ltiThumbnailUrl = $ltiThumbnailUrl " +
            "SET a.ltiIconUrl = $ltiIconUrl ";
    /**
     * Parameter key for getStudentsPerLearnGroup. It must match $learngroupNumber in that query,
     * and the value stored under it is the group's groupId, not a number.
     */
    public static final String VAR_LEARNGROUP_NUMBER = "learngroupNumber";

    /**
     * Read afresh on every getSessionSave call, so a replacement set through setDriverManager
     * takes effect for the next session opened.
     */
    private DriverManager driverManager;

    /**
     * One converter per entity type, created once and reused across calls. Each receives the
     * record list together with the name of the returned Cypher variable to read.
     */
    private final CourseConverter courseConverter = new CourseConverter();
    private final TaskConverter taskConverter = new TaskConverter();
    private final StudentConverter studentConverter = new StudentConverter();
    private final LearnGroupConverter learnGroupConverter = new LearnGroupConverter();
    private final TeacherConverter teacherConverter = new TeacherConverter();
    private final SchoolConverter schoolConverter = new SchoolConverter();
    private final ToolConverter toolConverter = new ToolConverter();
    private final SubjectConverter subjectConverter = new SubjectConverter();
    private final TaskResultConverter taskResultConverter = new TaskResultConverter();
    private final DbMigrationVersionNodeConverter dbNodeConverter = new DbMigrationVersionNodeConverter();

    /**
     * Runs the read queries and the simpler writes. It is created in the constructor with a
     * reference back to this service.
     */
    private StatementRunner statementRunner;

    private Long teacherNumber;
    private Long studentNumber;
    private Long learnGroupNumber;

    public Neo4JBaseService(@Autowired DriverManager driverManager) {
        this.driverManager = driverManager;
        this.statementRunner = new StatementRunner(this);
    }

    /**
     * Swapping the manager only affects sessions opened afterwards. Sessions and transactions
     * already handed out keep using the driver they were opened on.
     */
    public void setDriverManager(DriverManager driverManager) {
        this.driverManager = driverManager;
    }

    /**
     * Opens a new session on every call and leaves closing it to the caller; the methods here that
     * own their session close it with try-with-resources. A missing manager or driver ends in
     * IllegalStateException, with an error log, rather than a NullPointerException deeper in the
     * driver.
     */
    public Session getSessionSave() {
        if (driverManager == null || driverManager.getDriver() == null) {
            logger.error("neo4J DriverManager / driver is null abort ");
            throw new IllegalStateException("neo4J Driver Manager is null");
        } else {
            return driverManager.getDriver().session();
        }
    }

    /**
     * The isDebugEnabled check keeps the parameter map from being rendered into the message when
     * debug logging is off.
     */
    private void logDebugCypher(String cypher, Map<String, Object> parameter) {
        if (logger.isDebugEnabled()) {
            logger.debug("Cypher {}  parameter {}", cypher, parameter);
        }
    }

    /**
     * Begins a transaction on a freshly opened session. The caller must commit or roll it back,
     * and the returned transaction is the only handle given out for that session.
     */
    public Transaction getNewTransaction() {
        return getSessionSave().beginTransaction();
    }

    /**
     * The label is concatenated because Cypher cannot take labels as parameters, so nodeName must
     * be a bare label. DETACH DELETE removes each node's relationships along with it, so no
     * relationship is left pointing at a deleted node.
     */
    void deleteAllNodes(String nodeName) {
        String cypher = " Match  (n:" + nodeName + " ) detach delete n";
        List<Record> result = statementRunner.runCyperStatementPrepared(cypher, null);
        if (logger.isDebugEnabled()) {
            logger.debug("deleted {}", result);
        }
    }

    /**
     * Convenience overload that opens a session, which is used only if the node has to be created.
     */
    public DbMigrationVersionNode getDBMigrationVersionNode() {
        Session session = getSessionSave();
        return getDBMigrationVersionNode(session);
    }

    /**
     * Reads the single migration node keyed by pkey "1", a string that matches what the create and
     * save statements write. The lookup goes through statementRunner; the given session is used
     * only to create the node when it is missing.
     */
    public DbMigrationVersionNode getDBMigrationVersionNode(Session session) {
        String cypher = " Match  (n:DbMigrationNode ) where n.pkey= \"1\" return n";
        List<Record> result = statementRunner.runCyperStatementPrepared(cypher, null);
        // A null result from the runner is treated as "no node yet": the node is created, and the
        // query runs again before the size check.
        if (result == null) {
            logger.info("create a new DbMigration Node");
            createDbMigrationVersionNode(session, new DbMigrationVersionNode());
            result = statementRunner.runCyperStatementPrepared(cypher, null);
        }
        // Empty result: a node carrying the default version JSON of a new DbMigrationVersionNode
        // is written, and a fresh default object is returned instead of one read back from the
        // database.
        if (result.size() == 0) {
            DbMigrationVersionNode dbMigrationVersionNode = new DbMigrationVersionNode();
            createDbMigrationVersionNode(session, dbMigrationVersionNode);
            if (logger.isDebugEnabled()) {
                logger.debug("Result {} ", result);
            }
            return new DbMigrationVersionNode();
        } else {
            // If more than one node carries pkey "1", only the first converted node is returned.
            return dbNodeConverter.convertToDbMigrationNode(result, "n").get(0);
        }
    }

    /**
     * Public entry that opens its own session. Like the private variant, it adds a node even when
     * one with pkey "1" already exists.
     */
    public void createDbMigrationVersionNode(DbMigrationVersionNode node) {
        Session session = getSessionSave();
        createDbMigrationVersionNode(session, node);
    }

    private void createDbMigrationVersionNode(Session session, DbMigrationVersionNode node) {
        // CREATE adds a node unconditionally, so calling this while a migration node exists
        // produces a second node with the same pkey. getDBMigrationVersionNode calls it only after
        // its query found none.
        String stmt = "CREATE (a:DbMigrationNode) " +
                "SET a.pkey = $id " +
                "SET a.dbMigrationVersions  = $versions " +
                "RETURN a.id + ', from node ' + id(a)";

        Map<String, Object> parameter = new HashMap<>();
        parameter.put("id", "1");
        // The version data is stored as one JSON string property, so readers get it back through
        // the converter and not as separate properties.
        parameter.put("versions", node.getVersionJson());
        MyTransActionWork myTransActionWork = new MyTransActionWork(stmt,
                parameter);
        session.writeTransaction(myTransActionWork);
    }


    public void saveDBMigrationVersionNode(DbMigrationVersionNode node) {
        Session session = getSessionSave();
        saveDBMigrationVersionNode(session, node);
    }

    /**
     * Because the statement starts with MATCH on pkey "1", nothing is written and no error is
     * raised when the node does not exist yet. Calling getDBMigrationVersionNode first ensures the
     * node is there.
     */
    private void saveDBMigrationVersionNode(Session session, DbMigrationVersionNode node) {
        String stmt = "Match (a:DbMigrationNode { pkey : $id } ) " +
                "SET a.pkey = $id " +
                "SET a.dbMigrationVersions  = $versions " +
                "RETURN a.id + ', from node ' + id(a)";
        Map<String, Object> parameter = new HashMap<>();
        parameter.put("id", "1");
        parameter.put("versions", node.getVersionJson());
        MyTransActionWork myTransActionWork = new MyTransActionWork(stmt,
                parameter);
        session.writeTransaction(myTransActionWork);
    }


    /**
     * Shared by createLearnGroup and updateLearnGroup, so both write the name under $name and the
     * id under $groupId. The name ends up in the learngroupName property.
     */
    private static Map<String, Object> getLearningGroupParameterMap(LearningGroup learnGroup) {
        Map<String, Object> parameter = new HashMap<>();
        parameter.put("name", learnGroup.getLearnGroupname());
        parameter.put("groupId", learnGroup.getGroupId());
        return parameter;
    }


    /**
     * find the courses of a learning group
     */
    public List<Course> getCoursesForLearnGroup(String learningGroupId) {
        // The relationship between group and course is matched in either direction. The parameter
        // called learningGroupNumber carries the groupId string.
        String cypher = "Match (a:LearningGroup) - [LearngroupToCourse] - (" + VAR_COURSE + ":Course) where a.groupId=$learningGroupNumber RETURN " + VAR_COURSE;
        if (logger.isDebugEnabled()) {
            logger.debug("cypher is \"{} \"", cypher);
        }
        Map<String, Object> parameter = new HashMap<>();
        parameter.put("learningGroupNumber", learningGroupId);
        logDebugCypher(cypher, parameter);
        List<Record> result = statementRunner.runCyperStatementPrepared(cypher, parameter);
        return courseConverter.convertToCourse(result, VAR_COURSE);
    }


    /**
     * [*1..2] follows relationships of any type, one or two hops, in either direction. A course
     * linked straight to the task, or through one node in between, is therefore found. With
     * OPTIONAL MATCH and no hit, Cypher still yields one row with b bound to null.
     */
    public List<Course> getCourseByTask(String taskId) {
        String cypher = "Optional MATCH (a:Task)" +
                "-[*1..2]-(b:Course)" +
                " where a.taskId=$taskId " +
                " RETURN b ";
        Map<String, Object> parameter = new HashMap<>();
        parameter.put("taskId", taskId);
        logDebugCypher(cypher, parameter);
        List<Record> result = statementRunner.runCyperStatementPrepared(cypher, parameter);
        return courseConverter.convertToCourse(result, "b");
    }


    /**
     * Two hops cover the path Teacher–LearningGroup–Course. There is no DISTINCT, so a course
     * reachable along two paths comes back twice.
     */
    public List<Course> getCoursesPerTeacher(String teacherId) {
        String cypher = "Optional MATCH (a:Teacher)-[*1..2]-(b:Course)" +
                " where a.teacherId=$teacherId " +
                " RETURN b ";
        Map<String, Object> parameter = new HashMap<>();
        parameter.put("teacherId", teacherId);
        logDebugCypher(cypher, parameter);
        List<Record> result = statementRunner.runCyperStatementPrepared(cypher, parameter);
        return courseConverter.convertToCourse(result, "b");
    }

    /**
     * Keeps only courses running now: startedAt < now < endsAt, compared in epoch milliseconds as
     * createCourse stores them. Example: startedAt 1000 and endsAt 5000 with now 3000 is kept,
     * while now 5000 is dropped because both bounds are strict. WITH DISTINCT removes courses
     * reached along several paths.
     */
    public List<Course> getCoursesPerStudent(String studentId) {
        String cypher = "Optional MATCH (a:Student)-[*1..2]-(b:Course)" +
                " where a.studentId= $studentId " +
                " and b.startedAt < $now AND b.endsAt > $now" +
                " WITH DISTINCT b" +
                " RETURN b ";
        Map<String, Object> parameter = new HashMap<>();
        parameter.put("studentId", studentId);
        parameter.put("now", System.currentTimeMillis());
        logDebugCypher(cypher, parameter);
        List<Record> result = statementRunner.runCyperStatementPrepared(cypher, parameter);
        return courseConverter.convertToCourse(result, "b");
    }

    /**
     * Returns the course only when exactly one record converts. Zero or several results lead to a
     * warning and null.
     */
    public Course findCourseById(String courseId) {
        String cypher = "Optional MATCH (" + VAR_COURSE + ":Course)" +
                " where  Course.courseId=$courseId " +
                " RETURN  " + VAR_COURSE;

        if (logger.isDebugEnabled()) {
            logger.debug("cypher is \" {} \"", cypher);
        }
        Map<String, Object> parameter = new HashMap<>();
        parameter.put("courseId", courseId);
        logDebugCypher(cypher, parameter);
        List<Record> result = statementRunner.runCyperStatementPrepared(cypher, parameter);
        List<Course> resultList = courseConverter.convertToCourse(result, VAR_COURSE);
        if (resultList == null || resultList.size() != 1) {
            if (logger.isWarnEnabled()) {
                logger.warn("get Course by Id nit exact one result id {} result {} return null", courseId, resultList);
            }
        } else {
            return resultList.get(0);
        }
        return null;
    }


    public List<Task> getTasksPerStudentAndCourse(String studentId, String courseId) {
        // The pattern Student–Task–Course restricts the tasks to those that are both assigned to
        // the student and belong to the course.
        String cypher = "Optional MATCH (a:Student)" +
                "-[StudentHasTask] - (" +
                VAR_TASK + ":Task)" +
                " -[CourseHasTask ] -(" +
                "b:Course) where " +
                "a.studentId=$studentId " +
                " and b.courseId=$courseId "
                +
                "  RETURN  " + VAR_TASK;
        Map<String, Object> parameter = new HashMap<>();
        parameter.put("studentId", studentId);
        parameter.put("courseId", courseId);
        logDebugCypher(cypher, parameter);
        List<Record> result = statementRunner.runCyperStatementPrepared(cypher, parameter);
        return taskConverter.convertToTask(result, VAR_TASK);
    }


    /**
     * returns all tasks of the course with the type headline.
     */
    public List<Task> getHeadlinesByCourse(String courseId) {
        // Filters on the task's type property, with "headline" supplied as $colType. The literal
        // "RETURN task" relies on VAR_TASK being "task", because the converter reads that column.
        String cypher = "Optional MATCH  (" +
                VAR_TASK + ":Task)" +
                " -[CourseHasTask ] -(" + "b:" +
                "Course" +
                ") where b.courseId=$courseId" +
                " and " + VAR_TASK + ".type=$colType " +
                "  RETURN  task";
        Map<String, Object> parameter = new HashMap<>();
        parameter.put("colType", "headline");
        parameter.put("courseId", courseId);
        logDebugCypher(cypher, parameter);
        List<Record> result = statementRunner.runCyperStatementPrepared(cypher, parameter);
        return taskConverter.convertToTask(result, VAR_TASK);
    }

    /**
     * Fills missing values on the passed course itself, so the caller sees the generated id and
     * dates afterwards. The node and the group relation are then written in two separate sessions
     * and transactions.
     */
    public void createCourse(Course course, String learningGroupId) throws Exception {
        boolean hasError = false;
        try (Session session = getSessionSave()) {
            if (StringUtils.isEmpty(course.getCourseId())) {
                // An empty or null id gets a random UUID before anything is written, so the
                // relation step below can find the node by that id.
                course.setCourseId(UUID.randomUUID().toString());
            }
            if (course.getStartsAt() == null) {
                course.setStartsAt(System.currentTimeMillis());
            }
            if (course.getEndsAt() == null) {
                // The default course length is one year: 1000 * 60 * 60 * 24 * 365 =
                // 31,536,000,000 ms. The 1000L literal makes the product a long; in int arithmetic
                // it would exceed 2,147,483,647 and wrap around.
                long endTime = System.currentTimeMillis() + (1000L * 60 * 60 * 24 * 365);
                course.setEndsAt(endTime);
            }
            String stmt = "CREATE (a:Course) " +
                    "SET a.name = $name " +
                    "SET a.comment  = $comment " +
                    "SET a.subject  = $subject " +
                    "SET a.subjectId  = $subjectId " +
                    "SET a.courseId  = $courseId " +
                    "SET a.startedAt  = $startedAt " +
                    "SET a.endsAt  = $endsAt " +
                    "RETURN a.courseId + ', from node ' + id(a)";
            Map<String, Object> parameter = new HashMap<>();
            fillParameterMapCourse(course, parameter);
            MyTransActionWork myTransActionWork = new MyTransActionWork(stmt,
                    parameter);
            // writeTransaction commits the node here, before the relation is attempted, so the
            // course exists even if the next step fails.
            Object txResult = session.writeTransaction(myTransActionWork);
            if (logger.isDebugEnabled()) {
                logger.debug("Result {}", txResult);
            }
        }
        try (Session session = getSessionSave()) {
            try {
                if (logger.isDebugEnabled()) {
                    logger.debug("create relation " +
                                    "LearningGroup {} " +
                                    "Course {} " +
                                    "CoursseName {}  ",
                            learningGroupId,
                            course.getCourseId(), course.getName());
                }
                // The relation points from LearningGroup to Course. With no matching group or
                // course, MATCH yields no rows and CREATE creates nothing without raising an
                // exception, so hasError stays false.
                String stmt = "Match (a:" +
                        "LearningGroup),(b:Course" +
                        ") WHERE a.groupId = $lgId AND b.courseId = $courseId " +
                        " CREATE (a)-[r:LearngroupToCourse]->(b) " +
                        " RETURN type(r)";
                Map<String, Object> parameter = new HashMap<>();
                parameter.put("lgId", learningGroupId);
                parameter.put("courseId", course.getCourseId());
                MyTransActionWork myTransActionWork = new MyTransActionWork(stmt, parameter);
                Object result = session.writeTransaction(myTransActionWork);
                if (logger.isDebugEnabled()) {
                    logger.debug("Result {}", result);
                }
            } catch (Exception e) {
                logger.error("cant create Relation LearningGroup - " +
                        "Course - Exception  {}", e.getMessage(), e);
                hasError = true;
            }
        }

        // Reached only when the relation step threw. The course node from the first transaction
        // stays committed and is not removed here.
        if (hasError) {
            logger.error("DELETE Course with ID {} ", course.getCourseId());
            throw new Exception("cant create course ");
        }
    }

    /**
     * The start time is stored under the property startedAt while the object uses getStartsAt.
     * Create and update both use this mapping, so the stored names stay consistent.
     */
    private void fillParameterMapCourse(Course course, Map<String, Object> parameter) {
        parameter.put("name", course.getName());
        parameter.put("comment", course.getComment());
        parameter.put("subject", course.getSubject());
        parameter.put("courseId", course.getCourseId());
        parameter.put("startedAt", course.getStartsAt());
        parameter.put("endsAt", course.getEndsAt());
        parameter.put("subjectId", course.getSubjectId());
    }

    /**
     * Applies the same defaults as createCourse, then overwrites every listed property of the
     * course matched by its id.
     */
    public void updateCourse(Course course) throws Exception {
        try (Session session = getSessionSave()) {
            if (StringUtils.isEmpty(course.getCourseId())) {
                course.setCourseId(UUID.randomUUID().toString());
            }
            if (course.getStartsAt() == null) {
                course.setStartsAt(System.currentTimeMillis());
            }
            if (course.getEndsAt() == null) {
                long endTime = System.currentTimeMillis() + (1000L * 60 * 60 * 24 * 365);
                course.setEndsAt(endTime);
            }
            // courseIdWhere and courseId hold the same value, so the id is rewritten to itself.
            // When the id was empty, a new UUID is generated, no node matches, and nothing is
            // written.
            String stmt = "MATCH (a:Course { courseId : $courseIdWhere } ) " +
                    "SET a.name = $name " +
                    "SET a.comment  = $comment " +
                    "SET a.subject  = $subject " +
                    "SET a.courseId  = $courseId " +
                    "SET a.startedAt  = $startedAt " +
                    "SET a.endsAt  = $endsAt " +
                    "SET a.subjectId  = $subjectId " +
                    "RETURN a.number + ', from node ' + id(a)";
            Map<String, Object> parameter = new HashMap<>();
            parameter.put("courseIdWhere", course.getCourseId());
            fillParameterMapCourse(course, parameter);

            if (logger.isDebugEnabled()) {
                logger.debug("Cypher is {} parameter {}", stmt, parameter);
            }
            MyTransActionWork myTransActionWork = new MyTransActionWork(stmt,
                    parameter);
            Object txResult = session.writeTransaction(myTransActionWork);
            if (logger.isDebugEnabled()) {
                logger.debug("Result {}", txResult);
            }
        }
    }


    /**
     * create Subject and a relation to a school.
     */

    public void createSubject(Subject subject, String schoolId) throws Exception {
        boolean hasError = false;
        // First transaction: writes the subject node. An empty id is replaced by a UUID on the
        // passed object, so the relation step and the caller both see it.
        try (Session session = getSessionSave()) {
            if (StringUtils.isEmpty(subject.getSubjectId())) {
                subject.setSubjectId(UUID.randomUUID().toString());
            }
            String stmt = "CREATE (a:Subject) " +
                    "SET a.subjectId  = $subjectId " +
                    "SET a.subjectName = $name " +
                    "SET a.description  = $description " +
                    "RETURN a.subjectId + ', from node ' + id(a)";
            Map<String, Object> parameter = new HashMap<>();
            fillParameterMapSubject(subject, parameter);
            MyTransActionWork myTransActionWork = new MyTransActionWork(stmt,
                    parameter);
            Object txResult = session.writeTransaction(myTransActionWork);
            if (logger.isDebugEnabled()) {
                logger.debug("Result {}", txResult);
            }
        }
        try (Session session = getSessionSave()) {
            try {
                if (logger.isDebugEnabled()) {
                    logger.debug("create relation " +
                                    "School {} " +
                                    "Subject{} " +
                                    "subjectName {}  ",
                            schoolId,
                            subject.getSubjectId(), subject.getSubjectName());
                }
                // School points to Subject via SchoolHasSubject, the direction
                // findSubjectsBySchoolId follows. A missing school yields no rows, so no relation
                // is created and no error is raised.
                String stmt = "Match (a:" +
                        "School),(b:Subject" +
                        ") WHERE a.schoolId = $schoolId AND b.subjectId = $subjectId " +
                        " CREATE (a)-[r:SchoolHasSubject]->(b) " +
                        " RETURN type(r)";
                Map<String, Object> parameter = new HashMap<>();
                parameter.put("schoolId", schoolId);
                parameter.put("subjectId", subject.getSubjectId());
                MyTransActionWork myTransActionWork = new MyTransActionWork(stmt, parameter);
                Object result = session.writeTransaction(myTransActionWork);
                if (logger.isDebugEnabled()) {
                    logger.debug("Result {}", result);
                }
            } catch (Exception e) {
                logger.error("cant create Relation School - " +
                        "Subject - Exception  {}", e.getMessage(), e);
                hasError = true;
            }
        }

        // Thrown only for exceptions from the relation step; the subject node created above
        // remains in the database.
        if (hasError) {
            logger.error("DELETE Course with ID {} ", subject.getSubjectId(), subject.getSubjectName());
            throw new Exception("cant create subject ");
        }
    }

    /**
     * The subject's name is sent as $name and stored in the subjectName property.
     */
    private void fillParameterMapSubject(Subject subject, Map<String, Object> parameter) {
        parameter.put("name", subject.getSubjectName());
        parameter.put("description", subject.getDescription());
        parameter.put("subjectId", subject.getSubjectId());
    }

    public void updateSubject(Subject subject) throws Exception {
        try (Session session = getSessionSave()) {
            if (StringUtils.isEmpty(subject.getSubjectId())) {
                subject.setSubjectId(UUID.randomUUID().toString());
            }
            // Matches by the current id and sets subjectId to that same value. With an empty id, a
            // new UUID is generated, nothing matches, and nothing is written.
            String stmt = "MATCH (a:Subject { subjectId : $subjectIdWhere } ) " +
                    "SET a.subjectName = $name " +
                    "SET a.description  = $description " +
                    "SET a.subjectId  = $subjectId " +
                    "RETURN a.number + ', from node ' + id(a)";
            Map<String, Object> parameter = new HashMap<>();
            parameter.put("subjectIdWhere", subject.getSubjectId());
            fillParameterMapSubject(subject, parameter);

            if (logger.isDebugEnabled()) {
                logger.debug("Cypher is {} parameter {}", stmt, parameter);
            }
            MyTransActionWork myTransActionWork = new MyTransActionWork(stmt,
                    parameter);
            Object txResult = session.writeTransaction(myTransActionWork);
            if (logger.isDebugEnabled()) {
                logger.debug("Result {}", txResult);
            }
        }
    }

    /**
     * Returns the first subject with the id, or null when none matches; any further matches are
     * ignored.
     */
    @Nullable
    public Subject getSubjectById(String subjectId) {
        logger.debug("search for subjectWithId  {} ", subjectId);
        String cypher = " MATCH (" + VAR_SUBJECT + ":Subject" +
                " { subjectId:$subjectId } ) return " + VAR_SUBJECT;
        Map<String, Object> parameter = new HashMap<>();
        parameter.put("subjectId", subjectId);
        logDebugCypher(cypher, parameter);
        List<Record> result = statementRunner.runCyperStatementPrepared(cypher, parameter);
        List<Subject> resultList = subjectConverter.convertToSubject(result, VAR_SUBJECT);
        if (resultList.isEmpty()) {
            return null;
        } else {
            return resultList.get(0);
        }
    }

    public void deleteSubjectById(String subjectId) throws IllegalAccessException {
        // a subject that is still used by courses must not be deleted
        String cypherCount = " MATCH (" + VAR_COURSE + ":Course { subjectId:$subjectId } ) return " + VAR_COURSE + " ";
        Map<String, Object> parameterCount = new HashMap<>();
        parameterCount.put("subjectId", subjectId);
        List<Record> resultCount = statementRunner.runCyperStatementPrepared(cypherCount, parameterCount);
        List<Course> existingCourses = new CourseConverter().convertToCourse(resultCount, VAR_COURSE);
        // Every blocking course is listed by name and id in the exception message, one per line,
        // so the caller can show which courses must be moved first.
        if (existingCourses.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (Course course : existingCourses) {
                sb.append("Course:").append(course.getName()).append("  Id:").append(course.getCourseId()).append("\n");
            }
            String msg = "still existing Courses, cant delete subject \n" + sb.toString();

            logger.warn(msg);
            throw new IllegalAccessException(msg);
        }

        String cypher = " MATCH (" + VAR_SUBJECT + ":Subject" +
                " { subjectId:$subjectId } ) detach delete " + VAR_SUBJECT;
        Map<String, Object> parameter = new HashMap<>();
        parameter.put("subjectId", subjectId);
        logDebugCypher(cypher, parameter);

        // The delete runs in its own explicit transaction. Any exception is logged and rolled back
        // but not rethrown, so the method returns normally either way.
        Transaction tx = driverManager.getDriver().session().beginTransaction();
        try {
            statementRunner.runCyperStatementPreparedWithTx(cypher, parameter, tx);
            tx.commit();
        } catch (Exception e) {
            logger.error("Exception while deleting Subject {} Exception {} ", subjectId, e.getMessage(), e);
            tx.rollback();
        }

    }

    /**
     * The relationship type and direction here, School→Subject via SchoolHasSubject, must match
     * what createSubject writes.
     */
    public List<Subject> findSubjectsBySchoolId(String schoolId) {
        String cypher = "Match (a:School)-[:SchoolHasSubject]->(b:Subject) WHERE a.schoolId = $schoolId" +
                " RETURN b";
        Map<String, Object> parameter = new HashMap<>();
        parameter.put("schoolId", schoolId);
        List<Record> result = statementRunner.runCyperStatementPrepared(cypher, parameter);
        return subjectConverter.convertToSubject(result, "b");
    }


    /**
     * Tasks hold toolId as a plain property, so this finds every task pointing at the tool,
     * regardless of course.
     */
    public List<Task> getTaskByToolId(String toolId) {
        String cypher = "Match (" + VAR_TASK + ":Task) where " +
                VAR_TASK + ".toolId=$toolId" +
                " RETURN " + VAR_TASK;

        Map<String, Object> parameter = new HashMap<>();
        parameter.put("toolId", toolId);
        logDebugCypher(cypher, parameter);
        List<Record> result = statementRunner.runCyperStatementPrepared(cypher, parameter);
        return taskConverter.convertToTask(result, VAR_TASK);
    }

    public List<Task> getTasksForCourse(String courseId) {
        // Only outgoing Course→Task edges match, and results are sorted by the task's structure
        // property.
        String cypher = "Match (a:Course) - [CourseHasTask] -> (" + VAR_TASK + ":Task) where a.courseId=$courseId " +
                " " +
                " RETURN " + VAR_TASK + " order by " + VAR_TASK + ".structure";
        if (logger.isDebugEnabled()) {
            logger.debug("cypher is \"{} \"", cypher);
        }
        Map<String, Object> parameter = new HashMap<>();
        parameter.put("courseId", courseId);
        logDebugCypher(cypher, parameter);
        List<Record> result = statementRunner.runCyperStatementPrepared(cypher, parameter);
        return taskConverter.convertToTask(result, VAR_TASK);
    }

    /**
     * Returns null unless exactly one task has the id; duplicate ids are treated the same as a
     * miss.
     */
    public Task getTaskById(String taskId) {
        String cypher = "Match (" + VAR_TASK + ":Task { taskId: $taskId } ) RETURN " + VAR_TASK;

        Map<String, Object> parameter = new HashMap<>();
        parameter.put("taskId", taskId);
        logDebugCypher(cypher, parameter);
        List<Record> result = statementRunner.runCyperStatementPrepared(cypher, parameter);
        List<Task> resultList = taskConverter.convertToTask(result, VAR_TASK);
        if (resultList == null || resultList.size() != 1) {
            logger.warn("no exaxt one Task found for Id '{}' result {} ", taskId, resultList);
            return null;
        } else {
            return resultList.get(0);
        }
    }

    /**
     * get the teachers of the learning group
     */
    public List<Teacher> getTeacherForLearningGroup(String lgId) {
        // The parameter lgId is the group's groupId, and the returned column is named by TEACHER.
        String cypher = "Match ( a:LearningGroup) - [TeacherHasGroup] - (" + TEACHER + ":Teacher) where a.groupId=$lgId  RETURN " + TEACHER;
        Map<String, Object> parameter = new HashMap<>();
        parameter.put("lgId", lgId);
        logDebugCypher(cypher, parameter);
        List<Record> result = statementRunner.runCyperStatementPrepared(cypher, parameter);
        return teacherConverter.convertToTeacher(result, TEACHER);
    }

    public List<Student> getStudentForCourseViaLearningGroup(String courseId) {
        // Reaches students through the course's learning groups, so a student in two groups linked
        // to the same course appears twice.
        String cypher = "Match (a:Course) - " +
                "[LearngroupToCourse] - (learnGroup:LearningGroup) - " +
                "[StudentInGroup] - (student:Student) " +
                " where a.courseId=$courseId  RETURN student";
        Map<String, Object> parameter = new HashMap<>();
        parameter.put("courseId", courseId);
        logDebugCypher(cypher, parameter);
        List<Record> result = statementRunner.runCyperStatementPrepared(cypher, parameter);
        if (logger.isDebugEnabled()) {
            logger.debug("found {} Students in course with id {} ", result.size(), courseId);
        }
        return studentConverter.convertToStudent(result, VAR_STUDENT);
    }


    public List<TaskResult> getTaskResultsForTask(String taskId) {
        // Scores live on the StudentHasTask relationship (see createTaskResult). Each row
        // therefore pairs the relationship r with its task t and student s for mergeTaskResults.
        String cypher =
                "MATCH (t:Task {taskId: $taskId  }) -[r:StudentHasTask] -(s:Student)" + "\n" +
                        "   return t,r,s";

        Map<String, Object> parameter = new HashMap<>();
        parameter.put("taskId", taskId);
        logDebugCypher(cypher, parameter);
        List<Record> result = statementRunner.runCyperStatementPrepared(cypher, parameter);
        if (logger.isDebugEnabled()) {
            logger.debug("found {} Students  with id TaskId{} ", result.size(), taskId);
        }
        return mergeTaskResults(result, "r", "s", "t");
    }


    public List<TaskResult> getTaskResultsForCourseForAllStudents(String courseId) {
        // Walks from the course through its tasks to their assigned students, giving one row per
        // assigned student per task of the course.
        String cypher = "MATCH (n:Course {courseId: $courseId  }) -[rc:CourseHasTask] - (t:Task) -[r: StudentHasTask] -(s:Student)" + "\n" +
                "   return r,t,s";
        Map<String, Object> parameter = new HashMap<>();
        parameter.put("courseId", courseId);
        logDebugCypher(cypher, parameter);
        List<Record> result = statementRunner.runCyperStatementPrepared(cypher, parameter);
        if (logger.isDebugEnabled()) {
            logger.debug("found {} Students Results  with id CourseId {} ", result.size(), courseId);
        }
        return mergeTaskResults(result, "r", "s", "t");

    }


    public List<TaskResult> getTaskResultsForTaskInCourseForAllStudents(String courseId, String taskId) {
        // Narrows the course query to a single task; a task not linked to the course gives no
        // rows.
        String cypher = "MATCH (n:Course {courseId: $courseId }) -[rc:CourseHasTask] - (t:Task{taskId:$taskId  }) -[r: StudentHasTask] -(s:Student)" + "\n" +
                "   return r,t,s";
        Map<String, Object> parameter = new HashMap<>();
        parameter.put("courseId", courseId);
        parameter.put("taskId", taskId);
        logDebugCypher(cypher, parameter);
        List<Record> result = statementRunner.runCyperStatementPrepared(cypher, parameter);
        if (logger.isDebugEnabled()) {
            logger.debug("found {} Students Results  with id CourseId {} and TaskId {} ", result.size(), courseId, taskId);
        }
        return mergeTaskResults(result, "r", "s", "t");

    }

    public List<TaskResult> getAllTaskResultsForTask(String taskId) {
        // Same as the course-bound variant, but with no requirement that the task is linked to any
        // course.
        String cypher = "MATCH  (t:Task{taskId:$taskId  }) -[r: StudentHasTask] -(s:Student)" + "\n" +
                "   return r,t,s";
        Map<String, Object> parameter = new HashMap<>();
        parameter.put("taskId", taskId);
        logDebugCypher(cypher, parameter);
        List<Record> result = statementRunner.runCyperStatementPrepared(cypher, parameter);
        if (logger.isDebugEnabled()) {
            logger.debug("found {} Students Results  with id CourseId {} and TaskId {} ", result.size(), taskId);
        }
        return mergeTaskResults(result, "r", "s", "t");

    }


    /**
     * writes the score of a student into the existing relation between student and task
     *
     * @param task      the task
     * @param studentId the student
     * @param ltiScore  the score to store
     */
    public void createTaskResult(Task task, String studentId, Lti13Score ltiScore) {

        try (Session session = getSessionSave()) {
            // Only updates an existing StudentHasTask relationship. If the student is not assigned
            // to the task, MATCH yields no rows, and nothing is written without any error.
            String stmt = "MATCH (n:Task {taskId: $taskId }) -[r:StudentHasTask] -(s:Student   {studentId:$studentId})\n" +
                "    set r.scoreGiven = $scoreGiven " +
                "   set r.comment= $comment " +
                "   set r.modified= $modified " +
                "   set r.type= $type " +
                "   return r";

            Map<String, Object> parameter = new HashMap<>();
            parameter.put("taskId", task.getTaskId());
            // The task type is copied onto the relationship together with the score and comment.
            parameter.put("type", task.getType());
            parameter.put("studentId", studentId);
            parameter.put("scoreGiven", ltiScore.getScoreGiven());
            parameter.put("comment", ltiScore.getComment());
            // modified is the client's write time in epoch milliseconds.
            parameter.put("modified", System.currentTimeMillis());

            MyTransActionWork myTransActionWork = new MyTransActionWork(stmt,
                    parameter);
            Object result = session.writeTransaction(myTransActionWork);
            if (logger.isDebugEnabled()) {
                logger.debug("Result {} ", result);
            }
        } catch (Exception e) {
            // Logged and rethrown unchanged, so callers still see the failure.
            logger.error("Exception creating taskResult   ", e);
            throw e;
        }
    }

    public List<TaskResult> getTaskResultsForCourseForOneStudent(String courseId, String userId) {
        // Limits the rows to one student and sorts them by task structure ascending, so results
        // follow the course's task order.
        String cypher = "MATCH (n:Course {courseId: $courseId }) -[rc:CourseHasTask] - (t:Task) -[r: StudentHasTask] -(s:Student" +
                " {studentId: $userId })" +
                "\n return r,t,s Order by t.structure asc ";

        Map<String, Object> parameter = new HashMap<>();
        parameter.put("courseId", courseId);
        parameter.put("userId", userId);
        logDebugCypher(cypher, parameter);
        List<Record> result = statementRunner.runCyperStatementPrepared(cypher, parameter);
        if (logger.isDebugEnabled()) {
            logger.debug("found {} Students Results  with id CourseId {} ", result.size(), courseId);
        }
        return mergeTaskResults(result, "r", "s", "t");
    }

    /**
     * Converts the same records three ways, once per returned variable. It then fills each
     * TaskResult with display names by looking up its userId among the students and its taskId
     * among the tasks.
     */
    private List<TaskResult> mergeTaskResults(List<Record> result,
                                              String varTaskResult,
                                              String varStudent,
                                              String varTask) {
        List<TaskResult> taskResultsList = taskResultConverter.convertToTaskResult(result, varTaskResult);
        List<Student> studentList = studentConverter.convertToStudent(result, varStudent);
        List<Task> taskList = new TaskConverter().convertToTask(result, varTask);

        // Keyed by id, so a student or task appearing in many rows collapses to one entry. A null
        // id would make put throw NullPointerException, because TreeMap uses natural ordering.
        Map<String, Student> studentMap = new TreeMap<>();
        Map<String, Task> taskMap = new TreeMap<>();
        for (Student student : studentList) {
            studentMap.put(student.getStudentId(), student);
        }
        for (Task task : taskList) {
            taskMap.put(task.getTaskId(), task);
        }

        // Example: a student with firstName "A" and lastName "B" yields the studentName "A B".
        String formatUserName = "%s %s";
        for (TaskResult taskResult : taskResultsList) {
            // "-" is the value kept when no matching student is found; taskName keeps "-" in the
            // same way when the task is missing.
            taskResult.setStudentName("-");
            if (studentMap.containsKey(taskResult.getUserId())) {
                Student student = studentMap.get(taskResult.getUserId());
                taskResult.setStudentName(String.format(formatUserName, student.getFirstName(),
                        student.getLastName()));
                taskResult.setStudentFirstName(student.getFirstName());
                taskResult.setStudentLastName(student.getLastName());
            } else {
                logger.warn("No Student found for studentNumber {} ", taskResult.getUserId());
            }
            taskResult.setTaskName("-");
            if (taskMap.containsKey(taskResult.getTaskId())) {
                Task task = taskMap.get(taskResult.getTaskId());
                taskResult.setTaskName(task.getName());
            } else {
                logger.warn("No Task found for TaskId {} ", taskResult.getTaskId());
            }

        }
        return taskResultsList;
    }

    /**
     * Returns the students assigned to the task. The variable is named Student, and the same
     * string is passed as the converter key.
     */
    public List<Student> getStudentsPerTask(@PathVariable("taskId") String taskId) {
        String cypher = "Match (a:Task) - [StudentHasTask] - (Student:Student) where a.taskId=$taskId  RETURN Student";
        Map<String, Object> parameter = new HashMap<>();
        parameter.put("taskId", taskId);
        logDebugCypher(cypher, parameter);
        List<Record> result = statementRunner.runCyperStatementPrepared(cypher, parameter);
        return studentConverter.convertToStudent(result, "Student");
    }


    /**
     * fetch all Tasks from one learnGroup
     */
    public List<Task> getTasksPerLearningGroup(String learningGroupId) {
        // Exactly two hops, each of type CourseHasTask or LearngroupToCourse, meaning
        // Task–Course–LearningGroup. Only tasks of courses attached to the group are returned.
        String cypher = "Match (Task:Task) -" +
                " [:CourseHasTask|LearngroupToCourse*2..2] -" +
                " (LearningGroup:LearningGroup)" +
                " where LearningGroup.groupId=$lgId  " +
                "RETURN Task";
        Map<String, Object> parameter = new HashMap<>();
        parameter.put("lgId", learningGroupId);
        logDebugCypher(cypher, parameter);
        List<Record> result = statementRunner.runCyperStatementPrepared(cypher, parameter);
        return taskConverter.convertToTask(result, "Task");
    }

    /**
     * Removes only the StudentHasTask relationships, with the scores stored on them, between the
     * given students and the group's tasks; tasks and students remain. One statement per student
     * runs inside a single transaction that is committed after the loop, and an empty set commits
     * an empty transaction.
     */
    public void deleteTasksPerLearningGroupAndStudentSet(String learningGroupId, Set<String> studentIds) {
        Transaction tx = getSessionSave().beginTransaction();
        try {
            for (String studentId : studentIds) {
                String cypher = "Match (Student:Student)" +
                        " - [rsh:StudentHasTask] - (Task:Task) -" +
                        " [:CourseHasTask|LearngroupToCourse*2..2] -" +
                        " (LearningGroup:LearningGroup)" +
                        " where LearningGroup.groupId=$lgId " +
                        "and Student.studentId=$studentId delete rsh ";
                Map<String, Object> parameter = new HashMap<>();
                parameter.put("lgId", learningGroupId);
                parameter.put("studentId", studentId);
                logDebugCypher(cypher, parameter);
                statementRunner.runCyperStatementPreparedWithTx(cypher, parameter, tx);
            }
            tx.commit();
        } catch (Exception e) {
            // On an exception the commit is skipped and the exception is logged without being
            // rethrown.
            logger.error("Exception while deleting task to StudentIds {}" + e.getMessage(), e);
        }
    }


    /**
     * deletes Course and tasks and TaskResults
     */
    public void deleteCourseAndTasks(String courseId) {
        // Opening the session first makes the call fail early with IllegalStateException when no
        // driver is configured. Both statements then run through statementRunner.
        try (Session session = getSessionSave()) {
            // Deletes the course together with every task linked by CourseHasTask. DETACH DELETE
            // also removes the tasks' StudentHasTask relationships and, with them, the stored task
            // results.
            String cypherDeleteStatement = "Optional Match (n:Task) -[f:CourseHasTask]-(c:Course" +
                    ") where c.courseId = $courseId  detach delete n,c";
            Map<String, Object> parameter = new HashMap<>();
            parameter.put("courseId", courseId);
            if (logger.isDebugEnabled()) {
                logger.debug("Cypher is {}", cypherDeleteStatement);
            }
            statementRunner.runCyperStatementPrepared(cypherDeleteStatement, parameter);

            // Needed for a course without tasks: the first pattern requires at least one task, so
            // such a course would otherwise survive.
            String cypher2 = " Optional Match (c:Course) where" +
                    " c.courseId = $courseId detach delete c";
            if (logger.isDebugEnabled()) {
                logger.debug("cypher is {} ", cypher2);
            }
            statementRunner.runCyperStatementPrepared(cypher2, parameter);
        } catch (Exception e) {
            logger.error("Exception while deleting Tasks ", e);
            throw e;
        }
    }

    /**
     * DETACH DELETE drops the task's course link and its student assignments together with their
     * results. An unknown id deletes nothing.
     */
    public void deleteTasks(String taskId) {
        try (Session session = getSessionSave()) {
            String cypherDeleteStatement = "Optional Match (n:Task) where n.taskId = $taskId  detach delete n";
            Map<String, Object> parameter = new HashMap<>();
            parameter.put("taskId", taskId);
            if (logger.isDebugEnabled()) {
                logger.debug("Cypher is {}", cypherDeleteStatement);
            }
            statementRunner.runCyperStatementPrepared(cypherDeleteStatement, parameter);
        } catch (Exception e) {
            logger.error("Exception while deleting Tasks ", e);
            throw e;
        }
    }

    /**
     * A teacher who still has learning groups is refused with IllegalStateException. deleteSchool
     * relies on this by deleting the groups before the teachers.
     */
    public void deleteTeacher(String teacherId) {
        List<LearningGroup> teachersLearnGroups = getLearnGroupPerTeacher(teacherId);
        if (!teachersLearnGroups.isEmpty()) {
            throw new IllegalStateException("Lehrer hat noch lerngruppen ");
        }
        try (Session session = getSessionSave()) {
            String cypherDeleteStatement = "Optional Match (n:Teacher) where n.teacherId = $teacherId  detach delete n";
            Map<String, Object> parameter = new HashMap<>();
            parameter.put("teacherId", teacherId);
            if (logger.isDebugEnabled()) {
                logger.debug("Cypher is {}", cypherDeleteStatement);
            }


            statementRunner.runCyperStatementPrepared(cypherDeleteStatement, parameter);
        } catch (Exception e) {
            logger.error("Exception while deleting Tasks ", e);
            throw e;
        }

    }

    /**
     * The keys are the parameter names used by the task CREATE and MATCH-update statements, and
     * the max-points value comes from getLtiLineItemMaxPoints.
     */
    private Map<String, Object> fillParameterMapTask(Task task) {
        Map<String, Object> parameter = new HashMap<>();
        parameter.put("structure", task.getStructure());
        parameter.put("name", task.getName());
        parameter.put("description", task.getDescription());
        parameter.put("type", task.getType());
        parameter.put("url", task.getUrl());
        parameter.put("taskId", task.getTaskId());
        parameter.put("toolId", task.getToolId());
        parameter.put("ltiLiLineItemMaxPoints", task.getLtiLineItemMaxPoints());
        parameter.put("ltiLiLineItemTag", task.getLtiLiLineItemTag());
        parameter.put("ltiLiResourceId", task.getLtiLiResourceId());
        parameter.put("ltiResourceLinkId", task.getLtiResourceLinkId());
        parameter.put("ltiLtiLinkId", task.getLtiLtiLinkId());
        parameter.put("ltiCustomParams", task.getLtiCustomParams());
        parameter.put("ltiThumbnailUrl", task.getLtiThumbnailUrl());
        parameter.put("ltiIconUrl", task.getLtiIconUrl());
        return parameter;
    }

    /**
     * Follows the same two-phase pattern as createCourse: the task node is committed first, then
     * linked Course→Task by CourseHasTask. A missing id is filled with a UUID on the passed task.
     */
    public void createTaskAndRelation(Task task, String courseId) throws Exception {
        boolean hasError = false;
        try (Session session = getSessionSave()) {
            if (StringUtils.isEmpty(task.getTaskId())) {
                String taskId = UUID.randomUUID().toString();
                if (logger.isDebugEnabled()) {
                    logger.debug("create taskId {} beacuse TaskId was empty ", taskId);
                }
                task.setTaskId(taskId);
            }
            String cypher = "CREATE (a:Task) " +
                    "SET a.taskId = $taskId " +
                    "SET a.name = $name " +
                    "SET a.description  = $description " +
                    "SET a.ltiLiLineItemMaxPoints = $ltiLiLineItemMaxPoints " +
                    "SET a.type  = $type " +
                    "SET a.url  = $url " +
                    "SET a.toolId = $toolId " +
                    "SET a.structure  = $structure " +
                    "SET a.ltiLiLineItemTag = $ltiLiLineItemTag " +
                    "SET a.ltiLiResourceId = $ltiLiResourceId " +
                    "SET a.ltiResourceLinkId = $ltiResourceLinkId " +
                    "SET a.ltiLtiLinkId = $ltiLtiLinkId " +
                    "SET a.ltiCustomParams = $ltiCustomParams " +
                    "SET a.ltiThumbnailUrl = $ltiThumbnailUrl " +
                    "SET a.ltiIconUrl = $ltiIconUrl " +
                    "RETURN a.taskId + ', from node ' + id(a)";
            Map<String, Object> parameter = fillParameterMapTask(task);
            logDebugCypher(cypher, parameter);
            MyTransActionWork myTransActionWork = new MyTransActionWork(cypher,
                    parameter);
            Object result = session.writeTransaction(myTransActionWork);
            if (logger.isDebugEnabled()) {
                logger.debug("Result {}", result);
            }
        }
        // Declared outside the try so the catch block can include the parameters in its log entry.
        Map<String, Object> parameter = new HashMap<>();
        try (Session session = getSessionSave()) {
            try {
                if (logger.isDebugEnabled()) {
                    logger.debug("create relation " +
                                    "CourseId {} taskId {} " +
                                    "TaskName {}  ",
                            courseId,
                            task.getTaskId(), task.getName());
                }
                String stmt = "Match (a:" +
                        "Course),(b:Task" +
                        ") WHERE a.courseId = $courseId AND b.taskId = $taskId  " +
                        " CREATE (a)-[r:CourseHasTask]->(b) " +
                        " RETURN type(r)";
                parameter.put("courseId", courseId);
                parameter.put("taskId", task.getTaskId());
                MyTransActionWork myTransActionWork = new MyTransActionWork(stmt, parameter);
                Object txResult = session.writeTransaction(myTransActionWork);
                if (logger.isDebugEnabled()) {
                    logger.debug("Result" + txResult);
                }
            } catch (Exception e) {
                logger.error("cant create Relation Course"
                                + " - task"
                                + " - Exception taskId {} courseId {} ParameterMap {} Exception {}",
                        courseId, task.getTaskId(), parameter,
                        e.getMessage(), e);
                hasError = true;
            }
        }
        // Reached only when linking threw; the task node written earlier stays committed.
        if (hasError) {
            logger.error("DELETE Course with ID {} ", task.getTaskId());
            throw new Exception("cant create task ");
        }
    }

    /**
     * Matches the task by its current id and rewrites all its properties. With an empty id, a new
     * UUID is set, nothing matches, and nothing is written.
     */
    public void updateTask(Task task) throws Exception {
        try (Session session = getSessionSave()) {
            if (StringUtils.isEmpty(task.getTaskId())) {
                task.setTaskId(UUID.randomUUID().toString());
            }
            String stmt = "MATCH (a:Task { taskId : $taskIdWhere } ) " +
                    "SET a.taskId = $taskId " +
                    "SET a.name = $name " +
                    "SET a.description  = $description " +
                    "SET a.ltiLiLineItemMaxPoints = $ltiLiLineItemMaxPoints " +
                    "SET a.type  = $type " +
                    "SET a.url  = $url " +
                    "SET a.toolId = $toolId " +
                    "SET a.structure  = $structure " +
                    "SET a.ltiLiLineItemTag = $ltiLiLineItemTag " +
                    "SET a.ltiLiResourceId = $ltiLiResourceId " +
                    "SET a.ltiResourceLinkId = $ltiResourceLinkId " +
                    "SET a.ltiLtiLinkId = $ltiLtiLinkId " +
                    "SET a.ltiCustomParams = $ltiCustomParams " +
                    "SET a.ltiThumbnailUrl = $ltiThumbnailUrl " +
                    "SET a.ltiIconUrl = $ltiIconUrl " +
                    "RETURN a.number + ', from node ' + id(a)";
            Map<String, Object> parameter = fillParameterMapTask(task);
            parameter.put("taskIdWhere", task.getTaskId());
            MyTransActionWork myTransActionWork = new MyTransActionWork(stmt,
                    parameter);
            Object txResult = session.writeTransaction(myTransActionWork);
            if (logger.isDebugEnabled()) {
                logger.debug("Result" + txResult);
            }
        }
    }

    /**
     * Includes the tool's private and public keys as PEM text, so both are stored as properties on
     * the Tool node.
     */
    private Map<String, Object> fillParameterMapTool(Tool tool) {
        Map<String, Object> parameter = new HashMap<>();
        parameter.put("toolId", tool.getToolId());
        parameter.put("toolName", tool.getToolName());
        parameter.put("clientId", tool.getClientId());
        parameter.put("description", tool.getToolDescription());
        parameter.put("deeplinkUrl", tool.getDeeplinkUrl());
        parameter.put("loginInitUrl", tool.getLoginInitUrl());
        parameter.put("toolJwksUrl", tool.getToolJwksUrl());
        parameter.put("redirectUrls", tool.getRedirectUrls());
        parameter.put("keyId", tool.getKeyId());
        parameter.put("privateKeyAsPem", tool.getPrivateKeyAsPem());
        parameter.put("publicKeyAsPem", tool.getPublicKeyAsPem());
        parameter.put("useAgs", tool.getUseAgs());
        parameter.put("useNamesAndRoles", tool.getUseNamesAndRoles());
        parameter.put("deploymentId", tool.getDeploymentId());
        parameter.put("toolUrl", tool.getToolUrl());
        return parameter;
    }

    /**
     * Two transactions again: first the Tool node, then School→Tool via SchoolHasTool, the
     * relation getToolsForSchool follows. A missing tool id is generated as a UUID on the passed
     * object.
     */
    public void createToolAndRelation(Tool tool, String schoolId) throws Exception {
        boolean hasError = false;
        try (Session session = getSessionSave()) {
            if (StringUtils.isEmpty(tool.getToolId())) {
                tool.setToolId(UUID.randomUUID().toString());
                if (logger.isDebugEnabled()) {
                    logger.debug("created toolId {} ", tool.getToolId());
                }
            }
            String stmt = "CREATE (a:Tool) " +
                    "SET a.toolId = $toolId " +
                    "SET a.toolName = $toolName " +
                    "SET a.clientId  = $clientId " +
                    "SET a.deploymentId  = $deploymentId " +
                    "SET a.toolDescription  = $description " +
                    "SET a.deeplinkUrl  = $deeplinkUrl " +
                    "SET a.loginInitUrl  = $loginInitUrl " +
                    "SET a.toolJwksUrl  = $toolJwksUrl " +
                    "SET a.redirectUrls  = $redirectUrls  " +
                    "SET a.keyId  = $keyId  " +
                    "SET a.privateKeyPem  = $privateKeyAsPem  " +
                    "SET a.publicKeyPem  = $publicKeyAsPem  " +
                    "SET a.useAgs  = $useAgs  " +
                    "SET a.useNamesAndRoles  = $useNamesAndRoles  " +
                    "SET a.toolUrl  = $toolUrl  " +
                    "RETURN a.toolId + ', from node ' + id(a)";
            if (logger.isDebugEnabled()) {
                logger.debug("Create cypher for tool is \n{}", stmt);
            }
            Map<String, Object> parameter = fillParameterMapTool(tool);
            if (logger.isDebugEnabled()) {
                logger.debug("Parameter Map for creating a tool {}", parameter);
            }
            MyTransActionWork myTransActionWork = new MyTransActionWork(stmt,
                    parameter);
            Object txResult = session.writeTransaction(myTransActionWork);
            if (logger.isDebugEnabled()) {
                logger.debug("Result {}", txResult);
            }
        }
        Map<String, Object> parameter = new HashMap<>();
        try (Session session = getSessionSave()) {
            try {
                if (logger.isDebugEnabled()) {
                    logger.debug("create relation " +
                                    "ToolId {} " +
                                    "SchoolId {} " +
                                    "ToolName {}  ",
                            tool.getToolId(),
                            schoolId, tool.getToolName());
                }
                String stmt = "Match (a:" +
                        "School),(b:Tool" +
                        ") " +
                        " WHERE a.schoolId = $schoolId" +
                        " AND b.toolId = $toolId  " +
                        " CREATE (a)-[r:SchoolHasTool]->(b) " +
                        " RETURN type(r)";
                parameter.put("schoolId", schoolId);
                parameter.put("toolId", tool.getToolId());
                if (logger.isDebugEnabled()) {
                    logger.debug("Statement for parameter {} Relation Stmt {}", parameter, stmt);
                }

                MyTransActionWork myTransActionWork = new MyTransActionWork(stmt, parameter);
                Object txResult = session.writeTransaction(myTransActionWork);

                if (logger.isDebugEnabled()) {
                    logger.debug("Result {}", txResult);
                }
            } catch (Exception e) {
                logger.error("cant create Relation Course"
                                + " - task"
                                + " - Exception ToolId {} SchoolId {} ParameterMap {} Exception {}",
                        schoolId, tool.getToolId(), parameter,
                        e.getMessage(), e);
                hasError = true;
            }
        }
        // Only exceptions from the linking step reach this; the tool node already exists at that
        // point.
        if (hasError) {
            logger.error("error creating Tool with ID {} ", tool.getToolId());
            throw new Exception("cant create Tool ");
        }
    }

    /**
     * Overwrites all tool properties on the node carrying the current id. An empty id becomes a
     * new UUID that matches no node.
     */
    public void updateTool(Tool tool) throws Exception {
        try (Session session = getSessionSave()) {
            if (StringUtils.isEmpty(tool.getToolId())) {
                tool.setToolId(UUID.randomUUID().toString());
            }
            String stmt = "MATCH (a:Tool { toolId : $toolIdWhere } ) " +
                    "SET a.toolId = $toolId " +
                    "SET a.toolName = $toolName " +
                    "SET a.clientId  = $clientId " +
                    "SET a.deploymentId  = $deploymentId " +
                    "SET a.toolDescription  = $description " +
                    "SET a.deeplinkUrl  = $deeplinkUrl " +
                    "SET a.loginInitUrl  = $loginInitUrl " +
                    "SET a.toolJwksUrl  = $toolJwksUrl " +
                    "SET a.redirectUrls  = $redirectUrls  " +
                    "SET a.keyId  = $keyId  " +
                    "SET a.privateKeyPem  = $privateKeyAsPem  " +
                    "SET a.publicKeyPem  = $publicKeyAsPem  " +
                    "SET a.useAgs  = $useAgs  " +
                    "SET a.useNamesAndRoles  = $useNamesAndRoles  " +
                    "SET a.toolUrl  = $toolUrl  " +
                    " " +
                    "RETURN a.toolId + ', from node ' + id(a)";
            Map<String, Object> parameter = fillParameterMapTool(tool);
            parameter.put("toolIdWhere", tool.getToolId());
            if (logger.isDebugEnabled()) {
                logger.debug("Parameter {} Cypher {} ", parameter, stmt);
            }
            MyTransActionWork myTransActionWork = new MyTransActionWork(stmt,
                    parameter);
            Object txResult = session.writeTransaction(myTransActionWork);
            if (logger.isDebugEnabled()) {
                logger.debug("Result {}", txResult);
            }
        }
    }

    /**
     * DETACH DELETE removes the tool and its school relation. Tasks keep their toolId property,
     * because that is a stored value and not a relationship.
     */
    public void deleteTool(String toolId) throws Exception {
        try (Session session = getSessionSave()) {
            String stmt = "MATCH (a:Tool { toolId : $toolIdWhere } )  detach delete a";
            Map<String, Object> parameter = new HashMap<>();
            parameter.put("toolIdWhere", toolId);
            if (logger.isDebugEnabled()) {
                logger.debug("Parameter {} Cypher {} ", parameter, stmt);
            }
            MyTransActionWork myTransActionWork = new MyTransActionWork(stmt,
                    parameter);
            Object txResult = session.writeTransaction(myTransActionWork);
            if (logger.isDebugEnabled()) {
                logger.debug("Result {}", txResult);
            }

        }
    }

    /**
     * removes the tools of the suppressed host from the list if the feature is enabled
     */
    private List<Tool> checkForRemoval(List<Tool> toolsToCheck) {
        // Works on a copy, so removing items while iterating the original cannot raise
        // ConcurrentModificationException. With the flag off, the copy is returned unchanged.
        List<Tool> result = new ArrayList<>(toolsToCheck);
        if (removeBeckerAlexanderFromToolList) {

            for (Tool tool : toolsToCheck) {
                // Every tool needs a non-null URL while the flag is on, since calling contains on
                // null throws NullPointerException.
                if (tool.getToolUrl().contains("https://tools.example")) {
                    result.remove(tool);
                    logger.warn("removed tool {} from result", tool);
                }
            }
        } else {
            if (logger.isDebugEnabled()) {
                logger.debug("no removal from https://tools.example");
            }
        }
        return result;
    }

    /**
     * Only this tool query applies the suppression filter; getToolsById and getAllTools return
     * tools unfiltered.
     */
    public List<Tool> getToolsForSchool(String schoolId) {
        String cypher = "Match (a:School) - [r:SchoolHasTool] -> (" + VAR_TOOL + ":Tool" +
                ") where a.schoolId= $schoolId  RETURN " + VAR_TOOL;
        Map<String, Object> parameter = new HashMap<>();
        parameter.put("schoolId", schoolId);
        logDebugCypher(cypher, parameter);
        List<Record> result = statementRunner.runCyperStatementPrepared(cypher, parameter);
        List<Tool> toolList = toolConverter.convertToTool(result, VAR_TOOL);
        toolList = checkForRemoval(toolList);
        return toolList;
    }

    /**
     * Returns a list because nothing in these statements enforces unique toolIds.
     */
    public List<Tool> getToolsById(String toolId) {
        String cypher = "Match (" + VAR_TOOL + ":Tool) " +
                " where " + VAR_TOOL + ".toolId=$toolId" +
                "  RETURN " + VAR_TOOL;
        Map<String, Object> parameter = new HashMap<>();
        parameter.put("toolId", toolId);
        logDebugCypher(cypher, parameter);
        List<Record> result = statementRunner.runCyperStatementPrepared(cypher, parameter);
        if (logger.isDebugEnabled()) {
            logger.debug("Result size {} \n Result{}", result.size(), result);
        }
        return toolConverter.convertToTool(result, VAR_TOOL);
    }

    public List<LearningGroup> getLearnGroupPerTeacher(@PathVariable("teacherNumber") String teacherId) {
        // The Teacher→LearningGroup direction matches createRelLearnGroupTeacher. Results are
        // sorted by the learngroupName property that createLearnGroup writes.
        String cypher = "Match (learnGroup:LearningGroup) <- [TeacherHasGroup] - (a:Teacher) where a.teacherId=$teacherId  RETURN " + LEARN_GROUP +
                " order by " + LEARN_GROUP + ".learngroupName";
        Map<String, Object> parameter = new HashMap<>();
        parameter.put("teacherId", teacherId);
        logDebugCypher(cypher, parameter);
        List<Record> result = statementRunner.runCyperStatementPrepared(cypher, parameter);
        return learnGroupConverter.convertToLearningGroup(result, LEARN_GROUP);
    }

    public List<LearningGroup> getLearnGroupPerSchool(@PathVariable("schoolNumber") String schoolNumber) {
        // One or two hops of any type reach groups through the school's teachers or students, and
        // DISTINCT removes groups reached along several paths. The argument named schoolNumber is
        // the schoolId.
        String cypher = "Optional MATCH (a:School)" +
                "-[*1..2]-(b:LearningGroup) " +
                "where a.schoolId=$schoolId " +
                " RETURN DISTINCT b " +
                "order by b.learngroupName";
        Map<String, Object> parameter = new HashMap<>();
        parameter.put("schoolId", schoolNumber);
        logDebugCypher(cypher, parameter);
        List<Record> result = statementRunner.runCyperStatementPrepared(cypher, parameter);
        return learnGroupConverter.convertToLearningGroup(result, "b");
    }

    public List<LearningGroup> getLearnGroupForCourse(@PathVariable("courseId") String courseId) {
        // Finds groups within two hops of the course. There is no DISTINCT, so a group reached
        // twice appears twice.
        String cypher = "Optional MATCH (a:Course)-[*1..2]-(b:LearningGroup) where a.courseId=$courseId  RETURN b ";
        Map<String, Object> parameter = new HashMap<>();
        parameter.put("courseId", courseId);
        logDebugCypher(cypher, parameter);
        List<Record> result = statementRunner.runCyperStatementPrepared(cypher, parameter);
        return learnGroupConverter.convertToLearningGroup(result, "b");
    }

    public List<Student> getStudentsPerLearnGroup(@PathVariable("lgNumber") String lerngroupId) {
        // The group id is passed under VAR_LEARNGROUP_NUMBER, and results come sorted by last
        // name, then first name.
        String cypher = "Match (a:LearningGroup) " +
                "- [StudentInGroup] - (student:Student) " +
                "where a.groupId=$learngroupNumber" +
                " RETURN student" +
                ORDER_CLAUSE_STUDENT;
        Map<String, Object> parameter = new HashMap<>();
        parameter.put(VAR_LEARNGROUP_NUMBER, lerngroupId);
        logDebugCypher(cypher, parameter);
        List<Record> result = statementRunner.runCyperStatementPrepared(cypher, parameter);
        return studentConverter.convertToStudent(result, VAR_STUDENT);
    }

    /**
     * Only the email of the passed student is used. The first match wins, and null comes back when
     * none matches.
     */
    public Student getStudentByEmail(Student student) {
        String cypher = "Match (student:Student) where student.email=$email RETURN student";
        Map<String, Object> parameter = new HashMap<>();
        parameter.put("email", student.getEmail());
        logDebugCypher(cypher, parameter);
        List<Record> result = statementRunner.runCyperStatementPrepared(cypher, parameter);
        return convertNeo4JResultToStudent(result, student.getEmail(), VAR_STUDENT);

    }

    /**
     * Returns the first student of a non-empty result and null otherwise. Unlike
     * findTeacherByValue, several matches are not treated as a miss.
     */
    private Student convertNeo4JResultToStudent(List<Record> result, String studentNumber, String resultVar) {
        List<Student> resultList = studentConverter.convertToStudent(result, resultVar);
        if (resultList != null && resultList.size() > 0) {

            return resultList.get(0);
        }

        logger.warn("studentById {} found {} returning null ", studentNumber, result);
        return null;
    }

    public List<Student> getStudentsPerSchool(String schoolId) {
        // Finds students linked to the school by a relationship in either direction, sorted by
        // name.
        String cypher = "Match (a:School) - [StudentIn] - (student:Student)" +
                " where a.schoolId=$schoolId " +
                " RETURN student" +
                ORDER_CLAUSE_STUDENT;
        Map<String, Object> parameter = new HashMap<>();
        parameter.put("schoolId", schoolId);
        logDebugCypher(cypher, parameter);
        List<Record> result = statementRunner.runCyperStatementPrepared(cypher, parameter);
        return studentConverter.convertToStudent(result, VAR_STUDENT);
    }

    public Student findStudentById(String studentId) {
        return findStudentByValue("studentId", studentId);
    }

    /**
     * colName is concatenated into the property map because Cypher cannot take property keys as
     * parameters. Callers pass only the fixed literals studentId and loginName.
     */
    private Student findStudentByValue(String colName, String studentId) {
        String cypher = " MATCH (student:Student { " + colName + " : $studentId } ) return student";
        Map<String, Object> parameter = new HashMap<>();
        parameter.put("studentId", studentId);
        logDebugCypher(cypher, parameter);
        List<Record> result = statementRunner.runCyperStatementPrepared(cypher, parameter);
        return convertNeo4JResultToStudent(result, studentId, VAR_STUDENT);
    }

    public Student findStudentByLoginName(String loginName) {
        return findStudentByValue("loginName", loginName);
    }

    public List<School> getSchoolForStudentByLoginName(String loginName) {
        // The parameter called studentNumber holds the login name.
        String cypher = "Match (a:Student) - [StudentIn] - (" +
                VAR_SCHOOL + ":School) " +
                "where a.loginName=$studentNumber  RETURN " + VAR_SCHOOL;
        Map<String, Object> parameter = new HashMap<>();
        parameter.put("studentNumber", loginName);
        List<Record> result = statementRunner.runCyperStatementPrepared(cypher, parameter);
        return schoolConverter.convertToSchool(result, VAR_SCHOOL);
    }

    public void saveStudent(Student student) {
        // Every listed property is overwritten with the object's value. A null getter value sets
        // the property to null, which Neo4j treats as removing it. modified comes from the
        // server's timestamp().
        String cypher = "match ( a:Student  { studentId: $studentId } ) " +
                "set  a.firstname= $firstName " +
                ",a.lastname=$lastName " +
                ",a.comment1=$comment1 " +
                ",a.comment2=$comment2 " +
                ",a.comment3=$comment3 " +
                ",a.email=$email " +
                ",a.loginName=$loginName " +
                ",a.password=$password " +
                ",a.modified=timestamp() " +
                "RETURN a";

        Map<String, Object> parameters = new HashMap<>();
        parameters.put("studentId", student.getStudentId());
        parameters.put("firstName", student.getFirstName());
        parameters.put("lastName", student.getLastName());
        parameters.put("comment1", student.getComment1());
        parameters.put("comment2", student.getComment2());
        parameters.put("comment3", student.getComment3());
        parameters.put("email", student.getEmail());
        parameters.put("loginName", student.getLoginName());
        parameters.put("password", student.getPassword());
        logDebugCypher(cypher, parameters);
        statementRunner.runCyperStatementPrepared(cypher, parameters);
    }

    public void bulkUpdateStudents(Set<String> studentIds, Student valuesToChange) {
        // UNWIND runs the MATCH once per id, and ids without a student are skipped. Only the three
        // comments are taken from valuesToChange, with the same values applied to every student.
        String cypher = " Unwind $ids as studentId " +
                "Match ( a:Student  { studentId: studentId }) " +
                "set   a.comment1=$comment1 " +
                ",a.comment2=$comment2 " +
                ",a.comment3=$comment3 " +
                ",a.modified=timestamp() " +
                "RETURN *";

        Map<String, Object> parameters = new HashMap<>();
        parameters.put("ids", studentIds);
        parameters.put("comment1", valuesToChange.getComment1());
        parameters.put("comment2", valuesToChange.getComment2());
        parameters.put("comment3", valuesToChange.getComment3());
        logDebugCypher(cypher, parameters);
        statementRunner.runCyperStatementPrepared(cypher, parameters);

    }

    /**
     * DETACH DELETE also removes the student's group, school and task relations, and with them the
     * student's task results.
     */
    public void deleteStudent(String studentId) {
        String cypher = "MATCH (n:Student) where n.studentId=$studentId  detach delete n;";
        if (logger.isDebugEnabled()) {
            logger.debug("cypher is {}", cypher);
        }
        Map<String, Object> parameter = new HashMap<>();
        parameter.put("studentId", studentId);
        logDebugCypher(cypher, parameter);
        statementRunner.runCyperStatementPrepared(cypher, parameter);
    }

    /**
     * Collects the ids and deletes them with one UNWIND statement instead of one call per student.
     */
    public void deleteStudents(Set<Student> students) {
        List<String> studentIds = new ArrayList<>();
        students.forEach(x -> studentIds.add(x.getStudentId()));
        String cypher = "Unwind $ids as myStudentId" +
                " MATCH (n:Student {studentId: myStudentId})  detach delete n;";
        if (logger.isDebugEnabled()) {
            logger.debug("cypher is {}", cypher);
        }
        Map<String, Object> parameter = new HashMap<>();
        parameter.put("ids", studentIds);
        logDebugCypher(cypher, parameter);
        statementRunner.runCyperStatementPrepared(cypher, parameter);
    }


    public List<Teacher> getTeacherPerSchool(String schoolId) {
        // The Teacher→School direction is what createRelFromNode1ToNode2(school, teacher,
        // "TeacherIn") produces, since that method points from its second node to its first.
        String cypher = "Match (a:School) <- [TeacherIn] - (teacher:Teacher) " +
                "where a.schoolId=$schoolId  RETURN " + VAR_TEACHER +
                ORDER_BY_TEACHER;
        Map<String, Object> parameter = new HashMap<>();
        parameter.put("schoolId", schoolId);
        logDebugCypher(cypher, parameter);
        List<Record> result = statementRunner.runCyperStatementPrepared(cypher, parameter);
        return teacherConverter.convertToTeacher(result, VAR_TEACHER);
    }

    public List<School> getSchoolForTeacherByLoginName(String loginName) {
        // Undirected here, so any relationship between the school and the teacher matches.
        String cypher = "Match (" + VAR_SCHOOL + ":School) - [TeacherIn] - (" +
                VAR_TEACHER + ":Teacher) where " + VAR_TEACHER + ".loginName=$loginName RETURN " + VAR_SCHOOL;
        Map<String, Object> parameter = new HashMap<>();
        parameter.put("loginName", loginName);
        if (logger.isDebugEnabled()) {
            logger.debug("cypher {} parameter {}", cypher, parameter);
        }
        logDebugCypher(cypher, parameter);
        List<Record> result = statementRunner.runCyperStatementPrepared(cypher, parameter);
        return schoolConverter.convertToSchool(result, VAR_SCHOOL);
    }

    public Teacher findTeacherById(String value) {
        return findTeacherByValue("teacherId", value);
    }

    public Teacher findTeacherByLoginName(String value) {
        return findTeacherByValue("loginName", value);
    }

    /**
     * Returns null unless exactly one teacher matches. colName is one of the two fixed literals
     * supplied by the public wrappers.
     */
    private Teacher findTeacherByValue(String colName, String teacherId) {
        String cypher = "Match (teacher:Teacher {" + colName + ":$teacherId })   RETURN teacher";
        Map<String, Object> parameter = new HashMap<>();
        parameter.put("teacherId", teacherId);
        logDebugCypher(cypher, parameter);
        List<Record> result = statementRunner.runCyperStatementPrepared(cypher, parameter);
        List<Teacher> teacherList = teacherConverter.convertToTeacher(result, "teacher");
        if (teacherList == null || teacherList.size() != 1) {
            logger.warn("not exact one teacher found returning null");
            return null;
        } else {
            return teacherList.get(0);
        }
    }

    /**
     * Returns null unless exactly one learning group has the id.
     */
    public LearningGroup findLearningGroupById(String lgId) {
        String cypher = "Match (lg:LearningGroup { groupId: $lgId })  return lg";
        Map<String, Object> parameter = new HashMap<>();
        parameter.put("lgId", lgId);
        logDebugCypher(cypher, parameter);
        List<Record> result = statementRunner.runCyperStatementPrepared(cypher, parameter);
        List<LearningGroup> LgList = learnGroupConverter.convertToLearningGroup(result, "lg");
        if (LgList == null || LgList.size() != 1) {
            logger.warn("not exact one teacher found returning null");
            return null;
        } else {
            return LgList.get(0);
        }
    }

    /**
     * Unfiltered scans over a whole label, each passing null parameters to the runner and reading
     * the column a.
     */
    public List<School> getAllSchools() {
        String cypher = "match ( a:School)   return a";
        List<Record> result = statementRunner.runCyperStatementPrepared(cypher, null);
        return schoolConverter.convertToSchool(result, "a");
    }

    /**
     * Runs the same query as getAllTeacher.
     */
    public List<Teacher> getTeacher() {
        String cypher = "match ( a:Teacher)   return a";
        List<Record> result = statementRunner.runCyperStatementPrepared(cypher, null);
        return teacherConverter.convertToTeacher(result, "a");
    }

    public List<Student> getAllStudents() {
        String cypher = "match ( a:Student)   return a";
        List<Record> result = statementRunner.runCyperStatementPrepared(cypher, null);
        return studentConverter.convertToStudent(result, "a");
    }

    public List<Teacher> getAllTeacher() {
        String cypher = "match ( a:Teacher)   return a";
        List<Record> result = statementRunner.runCyperStatementPrepared(cypher, null);
        return teacherConverter.convertToTeacher(result, "a");
    }

    public List<LearningGroup> getAllLearningGroups() {
        String cypher = "match ( a:LearningGroup)   return a";
        List<Record> result = statementRunner.runCyperStatementPrepared(cypher, null);
        return learnGroupConverter.convertToLearningGroup(result, "a");
    }

    public List<Course> getAllCourses() {
        String cypher = "match ( a:Course)   return a";
        List<Record> result = statementRunner.runCyperStatementPrepared(cypher, null);
        return courseConverter.convertToCourse(result, "a");
    }

    public List<Task> getAllTask() {
        String cypher = "match ( a:Task)   return a";
        List<Record> result = statementRunner.runCyperStatementPrepared(cypher, null);
        return taskConverter.convertToTask(result, "a");
    }

    public List<Tool> getAllTools() {
        String cypher = "match ( a:Tool)   return a";
        List<Record> result = statementRunner.runCyperStatementPrepared(cypher, null);
        return toolConverter.convertToTool(result, "a");
    }


    /**
     * Created and modified get the same timestamp. Passing a null tx makes createSchoolWithTx open
     * and commit its own transaction.
     */
    void createSchool(School school) {
        Long now = System.currentTimeMillis();
        school.setCreatedAt(now);
        school.setModifiedAt(now);
        createSchoolWithTx(school, null);
    }

    /**
     * The label comes from school.getNodeLabel(). With a null tx, a new one is begun on this
     * method's session and committed here; with a caller's tx, committing is left to the caller.
     * On failure, whichever tx is in use is rolled back and the exception rethrown.
     */
    public void createSchoolWithTx(School school, Transaction tx) {
        try (Session session = getSessionSave()) {
            school.getName();
            school.getZip();
            school.getSchoolId();
            String stmt = "CREATE (a:" + school.getNodeLabel() + ") " + setSchoolFields() +

                    "RETURN a ";
            Map<String, Object> parameter = getSchoolParameterMap(school);
            if (logger.isDebugEnabled()) {
                logger.debug("cypher is {}  \nparameter {}", stmt, parameter);
            }

            boolean newTransAction = false;
            if (tx == null) {
                tx = session.beginTransaction();
                newTransAction = true;
            }
            statementRunner.runCyperStatementPreparedWithTx(stmt, parameter, tx);
            if (logger.isDebugEnabled()) {
            }
            if (newTransAction) {
                tx.commit();
            }
        } catch (Exception e) {
            logger.error("Exception while create school", e);
            if (tx != null) {
                tx.rollback();
            }
            throw e;
        }
    }

    /**
     * coalesce keeps createdAt once it is written: a node with createdAt 100 saved with created
     * 500 keeps 100. modifiedAt always takes the new value.
     */
    private String setSchoolFields() {
        return "SET a.name = $name " +
                "SET a.zip  = $zip " +
                "SET a.schoolId  = $schoolId " +
                "SET a.location  = $location " +
                "SET a.street  = $street " +
                "SET a.streetNumber  = $streetNumber " +
                "SET a.country  = $country " +
                "SET a.schoolId  = $schoolId " +
                "SET a.createdAt= coalesce(a.createdAt, $created) " +
                "SET a.modifiedAt= $modified " +
                "SET a.backgroundImage= $backgroundImage ";
    }

    /**
     * createdAt is set to now on the object, but the stored value survives through the coalesce in
     * setSchoolFields. The statement runs through statementRunner.
     */
    public void saveSchoolWithTx(School school, @Nullable Transaction tx) {
        long now = System.currentTimeMillis();
        school.setCreatedAt(now);
        school.setModifiedAt(now);
        String stmt = "Match (a:" + school.getNodeLabel() + ") where a.schoolId = $schoolId " +
                setSchoolFields() +
                "RETURN a ";
        Map<String, Object> parameter = getSchoolParameterMap(school);
        if (logger.isDebugEnabled()) {
            logger.debug("cypher is {}  \nparameter {}", stmt, parameter);
        }
        statementRunner.runCyperStatementPrepared(stmt, parameter);
    }

    /**
     * The keys match the $-names in setSchoolFields, and created supplies the coalesce default.
     */
    private static Map<String, Object> getSchoolParameterMap(School school) {
        Map<String, Object> parameter = new HashMap<>();
        parameter.put("name", school.getName());
        parameter.put("zip", school.getZip());
        parameter.put("location", school.getLocation());
        parameter.put("street", school.getStreet());
        parameter.put("streetNumber", school.getStreetNumber());
        parameter.put("country", school.getCountry());
        parameter.put("schoolId", school.getSchoolId());
        parameter.put("created", school.getCreatedAt());
        parameter.put("modified", school.getModifiedAt());
        parameter.put("backgroundImage", school.getBackgroundImage());
        return parameter;
    }

    public void deleteSchool(String schoolId) {
        // deletes the learning groups, students, teachers and tools of the school before the school itself
        try {
            // Learning groups go first so that deleteLearningGroup removes their courses and
            // tasks. Teachers must come after them, because deleteTeacher refuses teachers that
            // still hold groups.
            List<LearningGroup> allLearnGroups = getLearnGroupPerSchool(schoolId);
            for (LearningGroup learningGroup : allLearnGroups) {
                deleteLearningGroup(learningGroup.getGroupId());
            }
            List<Student> allStudents = getStudentsPerSchool(schoolId);
            for (Student student : allStudents) {
                deleteStudent(student.getStudentId());
            }
            List<Teacher> allTeacher = getTeacherPerSchool(schoolId);
            for (Teacher teacher : allTeacher) {
                deleteTeacher(teacher.getTeacherId());
            }
            List<Tool> allTools = getToolsForSchool(schoolId);
            for (Tool tool : allTools) {
                deleteTool(tool.getToolId());
            }
            deleteSingeSchool(schoolId);
        } catch (Exception e) {
            // Any failure is wrapped in RuntimeException, and the steps completed before it stay
            // deleted.
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Deletes only the School node and its relations; deleteSchool removes the dependent nodes
     * first.
     */
    public void deleteSingeSchool(String schoolId) {
        try (Session session = getSessionSave()) {
            String stmt = "MATCH (a:School { schoolId : $schoolIdWhere } )  detach delete a";
            Map<String, Object> parameter = new HashMap<>();
            parameter.put("schoolIdWhere", schoolId);
            if (logger.isDebugEnabled()) {
                logger.debug("Parameter {} Cypher {} ", parameter, stmt);
            }
            MyTransActionWork myTransActionWork = new MyTransActionWork(stmt,
                    parameter);
            Object txResult = session.writeTransaction(myTransActionWork);
            if (logger.isDebugEnabled()) {
                logger.debug("Result {}", txResult);
            }

        }
    }

    public void saveTeacher(Teacher teacher) {
        saveTeacherWithTx(teacher, null);
    }

    /**
     * Follows the same transaction rule as createSchoolWithTx: a null tx means a new one is begun
     * and committed here, otherwise the caller commits. The password and isAdmin are overwritten
     * as well.
     */
    public void saveTeacherWithTx(Teacher teacher, Transaction tx) {
        String cypher = "match ( a:Teacher  { teacherId: $teacherId } ) " +
                "set  a.firstname= $firstName " +
                "set a.lastname=  $lastName " +
                "set a.loginName=  $loginName " +
                "set a.isAdmin=  $isAdmin " +
                "set a.password=  $password " +
                "set a.modified=timestamp()  RETURN a";
        if (logger.isDebugEnabled()) {
            logger.debug("cypher is \"{}\"", cypher);
        }
        Map<String, Object> parameter = new HashMap<>();
        parameter.put("teacherId", teacher.getTeacherId());
        parameter.put("firstName", teacher.getFirstName());
        parameter.put("lastName", teacher.getLastName());
        parameter.put("loginName", teacher.getLoginName());
        parameter.put("isAdmin", teacher.getAdmin());
        parameter.put("password", teacher.getPassword());
        logDebugCypher(cypher, parameter);
        boolean newTransAction = false;
        try (Session session = getSessionSave()) {
            if (tx == null) {
                tx = session.beginTransaction();
                newTransAction = true;
            }
            statementRunner.runCyperStatementPreparedWithTx(cypher, parameter, tx);
            if (newTransAction) {
                tx.commit();
            }
        }
    }

    /**
     * Runs three steps, each committed on its own: the teacher node, the school node, then the
     * TeacherIn relation from teacher to school.
     */
    public void createTeacherAndSchool(School school, Teacher teacher) {
        Transaction tx = null;
        try (Session session = getSessionSave()) {

            tx = session.beginTransaction();

            tx = null;
            createPerson(teacher);
            createSchoolWithTx(school, tx);
            createRelFromNode1ToNode2(school, teacher, "TeacherIn");
            if (tx != null) {
                tx.commit();
            }
        } catch (Exception e) {
            logger.error("Exception while creating Teacher and School ", e);
            if (tx != null) {
                tx.rollback();
            }
            throw e;
        }
    }

    /**
     * Students get the three comment fields, and any other person is cast to Teacher for isAdmin,
     * so a PersonIF that is neither throws ClassCastException. Unlike createStudent, no email is
     * written. The key property name and its value both come from the person.
     */
    public void createPerson(PersonIF person) {
        try (Session session = getSessionSave()) {
            String stmt = "CREATE (a:" + person.getNodeLabel() + ")";
            stmt += " SET a.firstname = $firstname " +
                    "SET a.lastname  = $lastname " +
                    "SET a.loginName  = $loginName " +
                    "SET a.password  = $password ";
            boolean isStudent = (person instanceof Student);
            if (isStudent) {
                stmt += "SET a.comment1  = $comment1 " +
                        "SET a.comment2 = $comment2 " +
                        "SET a.comment3  = $comment3 ";
            } else {
                stmt += "SET a.isAdmin  = $isAdmin ";
            }
            stmt += "SET a." + person.getPrimaryKeyPropertyName() + "  = $id " +
                    "RETURN a";
            Map<String, Object> parameter = new HashMap<>();
            parameter.put("firstname", person.getFirstName());
            parameter.put("lastname", person.getLastName());
            parameter.put("loginName", person.getLoginName());
            parameter.put("password", person.getPassword());
            if (isStudent) {
                Student student = (Student) person;
                parameter.put("comment1", student.getComment1());
                parameter.put("comment2", student.getComment2());
                parameter.put("comment3", student.getComment3());
            } else {
                Teacher teacher = (Teacher) person;
                parameter.put("isAdmin", teacher.getAdmin());
            }
            parameter.put("id", person.getPrimaryKey());

            if (logger.isDebugEnabled()) {
                logger.debug("cypher is {} \nparameter {} ", stmt, parameter);
            }
            MyTransActionWork myTransActionWork = new MyTransActionWork(stmt,
                    parameter);
            Object txResult = session.writeTransaction(myTransActionWork);
            if (logger.isDebugEnabled()) {
                logger.debug("Result {} ", txResult);
            }
        }
    }


    /**
     * Delegates using the relation's label.
     */
    public void createRelFromNode1ToNode2(NodeIf node1, NodeIf node2, RelationIF relation) {
        createRelFromNode1ToNode2(node1, node2, relation.getRelationLabel());
    }


    /**
     * creates a relation with the given label pointing from node2 to node1
     */
    public void createRelFromNode1ToNode2(NodeIf node1, NodeIf node2, String relationLabel) {
        try (Session session = getSessionSave()) {
            // Labels, key property names and the relation type are concatenated because Cypher
            // cannot parameterise them; only the key values are parameters. A missing node
            // produces no rows and therefore no relation.
            String cypher = "Match (a:" +
                    node1.getNodeLabel() + "),(b:" + node2.getNodeLabel() +
                    ") WHERE a." + node1.getPrimaryKeyPropertyName() + "= $aNumber AND b." + node2.getPrimaryKeyPropertyName() + " = $bNumber " +
                    " CREATE (a) <-[r:" + relationLabel + "]- (b) " +
                    " RETURN type(r)";
            Map<String, Object> parameter = new HashMap<>();
            parameter.put("aNumber", node1.getPrimaryKey());
            parameter.put("bNumber", node2.getPrimaryKey());
            if (logger.isDebugEnabled()) {
                logger.debug("Parameter Map is {}", parameter);
            }
            logDebugCypher(cypher, parameter);
            if (logger.isDebugEnabled()) {
                logger.debug("working for " + node1.getNodeLabel() + " {} and " + node2.getNodeLabel() + " {} ", node1
                        .getPrimaryKey(), node2.getPrimaryKey());
            }
            MyTransActionWork myTransActionWork = new MyTransActionWork(cypher, parameter);
            // Exceptions from the write are logged as a warning and swallowed, so callers get no
            // signal that the relation is missing.
            try {
                Object txResult = session.writeTransaction(myTransActionWork);
                if (logger.isDebugEnabled()) {
                    logger.debug("Result {}", txResult);
                }
            } catch (Exception e) {
                logger.warn("noting found for teacher {} and school {} ", node2.getPrimaryKey(),
                        node1.getPrimaryKey(), e);
            }
        }
    }

    /**
     * Unlike createPerson, this writes email and a fixed studentId property. The id must be set
     * beforehand, as saveStudentsFromUploadAndCreateConnection does.
     */
    public void createStudent(Student person) {
        try (Session session = getSessionSave()) {
            String stmt = "CREATE (a:" + person.getNodeLabel() + ")" +
                    " SET a.firstname = $firstname " +
                    "SET a.lastname  = $lastname " +
                    "SET a.comment1  = $comment1 " +
                    "SET a.comment2 = $comment2 " +
                    "SET a.comment3  = $comment3 " +
                    "SET a.email  = $email " +
                    "SET a.loginName  = $loginName " +
                    "SET a.password  = $password " +
                    "SET a.studentId  = $studentId " +
                    "RETURN a";
            Map<String, Object> parameter = new HashMap<>();
            parameter.put("firstname", person.getFirstName());
            parameter.put("lastname", person.getLastName());
            parameter.put("comment1", person.getComment1());
            parameter.put("comment2", person.getComment2());
            parameter.put("comment3", person.getComment3());
            parameter.put("studentId", person.getStudentId());
            parameter.put("email", person.getEmail());
            parameter.put("loginName", person.getLoginName());
            parameter.put("password", person.getPassword());
            if (logger.isDebugEnabled()) {
                logger.debug("cypher is {} \nparameter {} ", stmt, parameter);
            }

            MyTransActionWork myTransActionWork = new MyTransActionWork(stmt,
                    parameter);
            Object txResult = session.writeTransaction(myTransActionWork);
            if (logger.isDebugEnabled()) {
                logger.debug("Result {}", txResult);
            }
        }

    }

    /**
     * No id is generated here, so the caller must set groupId before calling.
     */
    public void createLearnGroup(LearningGroup learnGroup) {
        try (Session session = getSessionSave()) {
            String cypher = "CREATE (a:LearningGroup)" +
                    " SET a.learngroupName = $name " +
                    "SET a.groupId  = $groupId " +
                    "RETURN a.groupId + ', from node ' + id(a)";


            Map<String, Object> parameter = getLearningGroupParameterMap(learnGroup);
            logDebugCypher(cypher, parameter);
            MyTransActionWork myTransActionWork = new MyTransActionWork(cypher,
                    parameter);
            Object txResult = session.writeTransaction(myTransActionWork);
            if (logger.isDebugEnabled()) {
                logger.debug("Result", txResult);
            }
        }
    }

    /**
     * Matches by groupId and writes it back unchanged, so only the name actually changes.
     */
    public void updateLearnGroup(LearningGroup learnGroup) {
        try (Session session = getSessionSave()) {
            String cypher = "MATCH (a:LearningGroup { groupId: $groupId } ) " +
                    "SET a.learngroupName= $name " +
                    "SET a.groupId  = $groupId " +
                    "RETURN a.groupId + ', from node ' + id(a)";
            Map<String, Object> parameter = getLearningGroupParameterMap(learnGroup);
            logDebugCypher(cypher, parameter);
            MyTransActionWork myTransActionWork = new MyTransActionWork(cypher,
                    parameter);
            Object txResult = session.writeTransaction(myTransActionWork);
            if (logger.isDebugEnabled()) {
                logger.debug("Result {}", txResult);
            }
        }
    }

    /**
     * Creates Teacher→LearningGroup, the direction getLearnGroupPerTeacher expects. The write sits
     * outside the try, so its exceptions reach the caller.
     */
    public void createRelLearnGroupTeacher(String learnGroupId, String teacherId) {
        try (Session session = getSessionSave()) {
            String cypher = "Match (a:" +
                    "Teacher),(b:LearningGroup" +
                    ") WHERE a.teacherId = $teacherId AND b.groupId = $groupId " +
                    " CREATE (a)-[r:TeacherHasGroup]->(b) " +
                    " RETURN type(r)";
            Map<String, Object> parameter = new HashMap<>();
            parameter.put("groupId", learnGroupId);
            parameter.put("teacherId", teacherId);
            logDebugCypher(cypher, parameter);
            MyTransActionWork myTransActionWork = new MyTransActionWork(cypher,
                    parameter);
            Object txResult = session.writeTransaction(myTransActionWork);
            try {
                if (logger.isDebugEnabled()) {
                    logger.debug("Result {}", txResult);
                }
            } catch (Exception e) {
                logger.warn("noting found for teacher {} and school {} ", learnGroupNumber, teacherNumber);
            }
        }
    }

    /**
     * Creates Student→LearningGroup. Exceptions from the write are swallowed and logged only at
     * debug level.
     */
    public void createRelLearnGroupStudent(String learnGroupId, String studentId) {
        try (Session session = getSessionSave()) {
            String cypher = "Match (a:" +
                    "Student),(b:LearningGroup" +
                    ") WHERE a.studentId = $studentId AND b.groupId = $groupId " +
                    " CREATE (a)-[r:StudentInGroup]->(b) " +
                    " RETURN type(r)";
            Map<String, Object> parameter = new HashMap<>();
            parameter.put("groupId", learnGroupId);
            parameter.put("studentId", studentId);
            logDebugCypher(cypher, parameter);

            MyTransActionWork myTransActionWork = new MyTransActionWork(cypher,
                    parameter);
            try {

                Object txResult = session.writeTransaction(myTransActionWork);
                if (logger.isDebugEnabled()) {
                    logger.debug("Result {}", txResult);
                }
            } catch (Exception e) {
                if (logger.isDebugEnabled()) {
                    logger.debug("noting found for leranGroup {} and Student {} ", learnGroupId, studentId);
                }
            }
        }
    }


    /**
     * The person's label comes from personLabel, while its key property comes from the object. The
     * relation points from the person to the school with the given type.
     */
    public void createRelPersonSchool(String schoolId, PersonIF person, String personLabel, String relationLabel) {
        try (Session session = getSessionSave()) {
            String stmt = "Match (a:" +
                    personLabel + "),(b:School" +
                    ") WHERE a." + person.getPrimaryKeyPropertyName() +
                    " = $personId AND b.schoolId = $schoolId " +
                    " CREATE (a)-[r:" + relationLabel + "]->(b) " +
                    " RETURN type(r)";
            Map<String, Object> parameter = new HashMap<>();
            parameter.put("schoolId", schoolId);
            parameter.put("personId", person.getPrimaryKey());

            if (logger.isDebugEnabled()) {
                logger.debug("working for person {} and school {} personLabel {} relationLabel {} ", person.getPrimaryKey(),
                        schoolId, personLabel, relationLabel);
            }


            MyTransActionWork myTransActionWork = new MyTransActionWork(stmt,
                    parameter);
            try {
                Object txResult = session.writeTransaction(myTransActionWork);
                if (logger.isDebugEnabled()) {
                    logger.debug("Result {}", txResult);
                }
            } catch (Exception e) {
                if (logger.isDebugEnabled()) {
                    logger.debug("noting found for teacher {} and school {} ", schoolId, person.getPrimaryKey(), e);
                }
            }
        }
    }

    /**
     * Deletes each course of the group along with its tasks, then the group itself. An exception
     * is logged and rethrown as a RuntimeException that carries only the message.
     */
    public void deleteLearningGroup(String lgId) {
        try (Session neoSession = getSessionSave()) {
            Transaction tx = neoSession.beginTransaction();
            try {
                List<Course> coursesForLearningGroup = getCoursesForLearnGroup(lgId);
                if (logger.isDebugEnabled()) {
                    logger.debug("found '{} ' courses for LearnngGroup {} ", coursesForLearningGroup.size(), lgId);
                }
                for (Course course : coursesForLearningGroup) {
                    deleteCourseAndTasks(course.getCourseId());
                    if (logger.isDebugEnabled()) {
                        logger.debug("delete course Id: {} Comment '{}' and tasks", course.getCourseId(), course.getComment());
                    }
                }
                deleteDetachLearningGroup(lgId);

                tx.commit();
            } catch (Exception e) {
                logger.error("Exception while deleteing LearningGroup " + lgId + " ", e);
                tx.rollback();
                throw new RuntimeException(e.getMessage());
            }
        }
    }

    private void deleteDetachLearningGroup(String lgId) {
        // DETACH DELETE removes the group's links to teachers, students and courses, while those
        // nodes remain.
        String cypher = "MATCH (n:LearningGroup) where n.groupId= $lgId  detach delete n;";
        if (logger.isDebugEnabled()) {
            logger.debug("cypher is {}", cypher);
        }
        Map<String, Object> parameter = new HashMap<>();
        parameter.put("lgId", lgId);
        logDebugCypher(cypher, parameter);
        statementRunner.runCyperStatementPrepared(cypher, parameter);

    }

    public List<Course> findCoursesBySchoolId(String schoolId) {
        // Follows up to four hops of any type, for example School–Teacher–LearningGroup–Course at
        // three hops. distinct removes courses reached more than once.
        String cypher = "Match (" + VAR_SCHOOL + ":School) - [*1..4] - (" + VAR_COURSE + ":Course)" +
                "  where " + VAR_SCHOOL + ".schoolId=$schoolId " +
                "RETURN  distinct(" + VAR_COURSE + ")";
        Map<String, Object> parameter = new HashMap<>();
        parameter.put("schoolId", schoolId);
        logDebugCypher(cypher, parameter);
        List<Record> result = statementRunner.runCyperStatementPrepared(cypher, parameter);
        return courseConverter.convertToCourse(result, VAR_COURSE);
    }

    /**
     * synchronized serialises uploads on this bean. Any id a student carried is overwritten; the
     * node is created first, then linked by StudentIn, each step in its own transaction.
     */
    public synchronized void saveStudentsFromUploadAndCreateConnection(List<Student> studentsToSave, String schoolId) {
        // every uploaded student gets a new studentId
        for (Student student : studentsToSave) {
            String studentId = UUID.randomUUID().toString();
            student.setStudentId(studentId);
            createStudent(student);
            createRelPersonSchool(schoolId, student, "Student", "StudentIn");
            if (logger.isDebugEnabled()) {
                logger.debug("created in school {} student {} ", schoolId, student);
            }
        }
    }

    /**
     * Passes an empty parameter map, so the statement cannot reference $-parameters.
     */
    public void runStatement(String statement) throws Exception {
        // carefull while use, no type safety etc.
        statementRunner.runCyperStatementPreparedWithException(statement, new HashMap<>());

    }

    /**
     * The placeholder has no default, so the property must be defined or the bean cannot be
     * created.
     */
    @Value("${feature.suppress.toolhost}")
    public void setRemoveBeckerAlexanderFromToolList(boolean removeBeckerAlexanderFromToolList) {
        this.removeBeckerAlexanderFromToolList = removeBeckerAlexanderFromToolList;
    }

    /**
     * Called by Spring after injection; it only writes a debug log entry.
     */
    @Override
    public void afterPropertiesSet() throws Exception {
        if (logger.isDebugEnabled()) {
            logger.debug("properties Set neo4jBaseService");
        }
    }
}
