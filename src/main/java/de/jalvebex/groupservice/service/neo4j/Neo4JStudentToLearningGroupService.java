/*
 * Replaces the member set of one learning group in two phases. The first phase reads the current
 * members, works out the difference to the wanted student ids, then creates and deletes
 * StudentInGroup relations in one transaction that is committed before anything else runs. The
 * second phase runs only if assign is true: added students get the group's non-headline tasks in a
 * second transaction, and removed students lose their tasks of this group through
 * Neo4JBaseService. A failure in phase one is logged and gives an empty counter, while a failure
 * in phase two is rethrown and the committed membership stays.
 */
package de.jalvebex.groupservice.service.neo4j;

import de.jalvebex.groupservice.model.CreateDeleteCounter;
import de.jalvebex.groupservice.model.node.Student;
import de.jalvebex.groupservice.model.node.Task;
import de.jalvebex.groupservice.neodb.Neo4JBaseService;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.neo4j.driver.Session;
import org.neo4j.driver.Transaction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Maintains the members of a learning group: the relation (Student)-[:StudentInGroup]->(LearningGroup),
 * as created by Neo4JBaseService.createRelLearnGroupStudent.
 * Called from a background thread (AssignStudentToLearningGroupView): no UI access here.
 */
@Service
public class Neo4JStudentToLearningGroupService implements Serializable {

    private static final String NL = "\n";

    private static final Logger logger = LoggerFactory.getLogger(Neo4JStudentToLearningGroupService.class);

    /**
     * Returns the ids of the current members; a member without a studentId comes back as null and
     * is dropped when the result is collected.
     */
    private static final String CYPHER_MEMBERS =
            "  MATCH (student:Student)-[:StudentInGroup]->(lgroup:LearningGroup { groupId : $lgId }) " + NL +
            "  RETURN student.studentId AS studentId";

    /**
     * MERGE leaves an existing relation alone, so relationshipsCreated counts only new ones; an id
     * with no matching Student node, or a groupId with no LearningGroup, creates nothing.
     */
    private static final String CYPHER_CREATE =
            "  UNWIND $studentIds AS studentId " + NL +
            "  MATCH (student:Student { studentId : studentId }), (lgroup:LearningGroup { groupId : $lgId }) " + NL +
            "  MERGE (student)-[r:StudentInGroup]->(lgroup) ";

    /**
     * Deletes only the StudentInGroup relations to this group, so the students' relations to other
     * groups stay.
     */
    private static final String CYPHER_DELETE =
            "  UNWIND $studentIds AS studentId " + NL +
            "  MATCH (student:Student { studentId : studentId })-[r:StudentInGroup]->(lgroup:LearningGroup { groupId : $lgId }) " + NL +
            "  DELETE r";

    private final Neo4JBaseService neo4JBaseService;

    private final Neo4JStudentToTaskService neo4JStudentToTaskService;

    public Neo4JStudentToLearningGroupService(@Autowired Neo4JBaseService neo4JBaseService,
                                              @Autowired Neo4JStudentToTaskService neo4JStudentToTaskService) {
        this.neo4JBaseService = neo4JBaseService;
        this.neo4JStudentToTaskService = neo4JStudentToTaskService;
    }

    /**
     * Makes the members of the learning group exactly the given students.
     *
     * @param learningGroupId the groupId of the learning group
     * @param students        the students that shall be the members afterwards
     * @param assign          true: added students get the group's non-headline tasks, removed students lose their tasks of this group
     * @return StudentInGroup relations created and deleted (nothing counted if the change was rolled back)
     */
    public CreateDeleteCounter updateLearningGroup(String learningGroupId, Set<Student> students, Boolean assign) {
        CreateDeleteCounter createDeleteCounter = new CreateDeleteCounter();
        long startTime = System.currentTimeMillis();

        // Null students give an empty wanted set, which makes every current member a student to
        // remove; students without an id are ignored.
        Set<String> wantedIds = students == null ? new HashSet<>() : students.stream()
                .map(Student::getStudentId).filter(Objects::nonNull).collect(Collectors.toSet());
        Set<String> studentIdsToAdd;
        Set<String> studentIdsToDelete;

        // 1. membership change in one transaction, committed before the task methods open their own ones
        try (Session neoSession = neo4JBaseService.getSessionSave();
             Transaction tx = neoSession.beginTransaction()) {

            Map<String, Object> parameter = new HashMap<>();
            parameter.put("lgId", learningGroupId);
            // asString(null) gives null instead of failing on a missing value, and the filter then
            // drops it.
            Set<String> existingIds = tx.run(CYPHER_MEMBERS, parameter).list(r -> r.get("studentId").asString(null))
                    .stream().filter(Objects::nonNull).collect(Collectors.toSet());

            // These are set differences: existing {a, b} and wanted {b, c} give add {c} and delete
            // {a}, and b is neither created nor deleted.
            studentIdsToAdd = new HashSet<>(wantedIds);
            studentIdsToAdd.removeAll(existingIds);
            studentIdsToDelete = new HashSet<>(existingIds);
            studentIdsToDelete.removeAll(wantedIds);
            logger.info("LearningGroup {}: students to add {}, to remove {} ", learningGroupId, studentIdsToAdd.size(), studentIdsToDelete.size());

            // The same map is reused: lgId stays, and studentIds is replaced before each of the
            // two statements.
            parameter.put("studentIds", studentIdsToAdd);
            int created = tx.run(CYPHER_CREATE, parameter).consume().counters().relationshipsCreated();
            parameter.put("studentIds", studentIdsToDelete);
            int deleted = tx.run(CYPHER_DELETE, parameter).consume().counters().relationshipsDeleted();

            // Counts are added only after the commit, so an exception before it leaves the
            // returned counter at zero; closing the uncommitted transaction rolls it back.
            tx.commit();
            createDeleteCounter.addCreated(created);
            createDeleteCounter.addDeleted(deleted);
        } catch (Exception e) {
            logger.error("Exception during create/delete StudentInGroup relations for LearningGroup {} ", learningGroupId, e);
            // Returning here skips the task phase, so no tasks change when the membership change
            // failed.
            return createDeleteCounter;
        } finally {
            logger.info("create/delete StudentInGroup relations took {} msec ", System.currentTimeMillis() - startTime);
        }

        // 2. tasks of the group, only after the commit above
        if (Boolean.TRUE.equals(assign)) {
            try {
                if (!studentIdsToAdd.isEmpty()) {
                    // Tasks of type headline are left out; the comparison is written so that a
                    // task without a type does not fail.
                    Set<Task> tasks = neo4JBaseService.getTasksPerLearningGroup(learningGroupId).stream()
                            .filter(task -> !"headline".equals(task.getType())).collect(Collectors.toSet());
                    try (Session neoSession = neo4JBaseService.getSessionSave();
                         Transaction tx = neoSession.beginTransaction()) {
                        // The tasks get their own session and transaction, opened only after the
                        // membership commit above; their counter is only logged and is not added
                        // to the result.
                        CreateDeleteCounter taskCounter = neo4JStudentToTaskService.assignStudentsToTasks(tx, tasks,
                                studentIdsToAdd, new CreateDeleteCounter());
                        tx.commit();
                        logger.info("LearningGroup {}: {} tasks assigned to {} students {}", learningGroupId, tasks.size(),
                                studentIdsToAdd.size(), taskCounter);
                    }
                }
                if (!studentIdsToDelete.isEmpty()) {
                    neo4JBaseService.deleteTasksPerLearningGroupAndStudentSet(learningGroupId, studentIdsToDelete);
                }
            } catch (Exception e) {
                logger.error("Exception during assigning/removing tasks for LearningGroup {} ", learningGroupId, e);
                // The exception is wrapped and rethrown, so the caller sees the failure even
                // though the StudentInGroup changes are already committed.
                throw new RuntimeException(e.getMessage(), e);
            }
        }

        // Holds only StudentInGroup relation counts, not task assignments.
        return createDeleteCounter;
    }
}
