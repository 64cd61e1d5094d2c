/*
 * Keeps the StudentHasTask relationships in Neo4j in line with a set of students taken from a
 * grid. For each task, the students already linked in the database are fetched and compared with
 * the grid set. Grid students with no link are created and linked students missing from the grid
 * are deleted, both in one transaction that is committed or rolled back as a whole. A single
 * CreateDeleteCounter is passed through every step and returned, so bulk callers get one running
 * total.
 */
package de.jalvebex.groupservice.service.neo4j;

import com.google.gson.Gson;

import de.jalvebex.groupservice.constants.ConstantsNeoc;
import de.jalvebex.groupservice.model.CreateDeleteCounter;
import de.jalvebex.groupservice.model.node.Student;
import de.jalvebex.groupservice.model.node.Task;
import de.jalvebex.groupservice.neodb.Neo4JBaseService;
import de.jalvebex.groupservice.neodb.StatementRunner;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.neo4j.driver.Record;
import org.neo4j.driver.Session;
import org.neo4j.driver.Transaction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class Neo4JStudentToTaskService implements Serializable  {

    private static final String NL =  "\n" ;
    private static final String VAR_TASK = "task" ;

    public  static final String QUERY_PARAMETER_STUDENT_ID="studentId" ;
    public  static final String QUERY_PARAMETER_TASK_ID="taskId" ;
    public  static final String QUERY_PARAMETER_CREATED="created" ;

    public  static final String QUERY_PARAMETER_TYPE="type" ;

    private static Neo4JStudentToTaskService instance ;

    private Neo4JBaseService neo4JBaseService ;

    private StatementRunner statementRunner ;

    private static final Logger logger = LoggerFactory.getLogger(Neo4JStudentToTaskService.class);


    public Neo4JStudentToTaskService(@Autowired Neo4JBaseService neo4JBaseService, @Autowired StatementRunner statementRunner) {
        this.neo4JBaseService = neo4JBaseService ;
        this.statementRunner = statementRunner ;
    }

    /**
     * Runs the per-task sync for each task in turn with the same counter, so the result sums all
     * tasks. Each task commits its own transaction, so a failure in a later task leaves earlier
     * tasks committed.
     */
    public CreateDeleteCounter updateTaskToStudentConnectionsBulk(Set<Task> tasks , Set<Student> studentsFromGrid){
        CreateDeleteCounter createDeleteCounter = new CreateDeleteCounter() ;
        for(Task task : tasks){
            createDeleteCounter = updateTaskToStudentConnections(task, studentsFromGrid, createDeleteCounter ) ;
        }
        return createDeleteCounter ;
    }

    /**
     * Diffs the grid students against the stored links for one task and applies the difference in
     * one transaction, adding to and returning the given counter.
     */
    public CreateDeleteCounter updateTaskToStudentConnections(Task task, Set<Student> studentsFromGrid, CreateDeleteCounter createDeleteCounter ) {
        String taskId = task.getTaskId() ;

        // check if we have headline to not handle this ones
        if ( "headline".equals(task.getType() )){
            if ( logger.isDebugEnabled()) logger.debug("Task {} we do not assign Headlines rturning", task );
            return createDeleteCounter ;
        }

        // we have now the students which are assigned to a given task in neo4j
        List<Student> existingStudentsHavingTask = neo4JBaseService.getStudentsPerTask(taskId) ;
        logger.info( "Existing Students for this task {}", existingStudentsHavingTask );

        try  ( Session neoSession = neo4JBaseService.getSessionSave() ){
            // we have to create a list that need to create
            Set<Student> studentToAddSet = new HashSet<>() ;
            // Removing matches from the fetched list leaves it holding only links to delete.
            // Example: the database holds B and C and the grid holds A and B; B is dropped from
            // the list, A goes to the add set, and C stays to be deleted. Matching relies on
            // Student equality.
            for (Student studentFromGrid : studentsFromGrid){
                // check if student of the grid is already existing in database having this task set
                if ( existingStudentsHavingTask.contains(studentFromGrid)) {
                    // so the relation is in database and not added to both lists
                    // remove that one from the existing students
                    existingStudentsHavingTask.remove(studentFromGrid ) ;
                } else {
                   studentToAddSet.add(studentFromGrid) ;
                }
            }
            logger.info("students to remove size {} ", existingStudentsHavingTask.size() );
            logger.info("students to add    size {}", studentToAddSet.size() );

            // Creates run before deletes inside this transaction, so either all changes for the
            // task are committed or none.
            Transaction tx = neoSession.beginTransaction() ;
            Long startTime = System.currentTimeMillis() ;
            try {
                Set<String> studentIdsToAddSet = new HashSet<>();
                studentToAddSet.forEach(x  -> studentIdsToAddSet.add(x.getStudentId()));
                createDeleteCounter = createStudentTaskAsssignment(tx, task, studentIdsToAddSet , createDeleteCounter) ;

                Set<String> studentIdsToDeleteSet = new HashSet<>();
                existingStudentsHavingTask.forEach(x  -> studentIdsToDeleteSet.add(x.getStudentId()));
                createDeleteCounter = deleteStudentTaskAssignment( tx, taskId, studentIdsToDeleteSet , createDeleteCounter ) ;

                tx.commit() ;
                tx.close();
            } catch (Exception e){
                logger.error("Exception during create/delete relation ships Exception {} ",e.getMessage());
                // The failure is rolled back and rethrown unchecked, so the bulk loop stops at the
                // first failing task.
                tx.rollback() ;
                throw new RuntimeException(e.getMessage(), e) ;
            } finally {
                logger.info("create/delete relations took {} msec ", (System.currentTimeMillis() -startTime ));
            }
        }
        return createDeleteCounter ;
    }

    /**
     * Builds a parameter map with the full id list and the first id, plus task id, timestamp and
     * type, and logs it as JSON. The set must not be empty, because get(0) on an empty list throws
     * IndexOutOfBoundsException.
     */
    private Map<String, Object> createParamMap(Set<String>  studentIdSet, Task task ) {
        Map<String, Object> paramMap = new HashMap<>();

        paramMap.put("studentIds", new ArrayList<>(studentIdSet)  ) ;
        paramMap.put("studentId", new ArrayList<>(studentIdSet).get(0) ) ;

        paramMap.put("taskId" , task.getTaskId() );
        paramMap.put("created",  ConstantsNeoc.INTERNET_TIME_FORMAT.format(new Date())  );
        paramMap.put("type",task.getType() );

        Gson gson = new Gson();
        String paramMapAsJson = gson.toJson(paramMap);

        logger.info("ParameterMap {} ", paramMapAsJson)  ;

        return paramMap ;
    }


    /**
     * Links each given student to the task with one statement per id and adds the set size to the
     * created count. The count reflects the ids passed in, not how many statements matched both
     * nodes.
     */
    private CreateDeleteCounter createStudentTaskAsssignment( Transaction tx, Task task, Set<String> studentNumberSet, CreateDeleteCounter createDeleteCounter ) {

        // Formatted once, so every link made in this call carries the same created value.
        String created =  ConstantsNeoc.INTERNET_TIME_FORMAT.format(new Date()) ;
        for (String studentId : studentNumberSet) {

            // MERGE reuses an existing relationship instead of adding a second one. The SET
            // clauses then reset its score to 0 and its comment, so calling this for an already
            // linked student overwrites the stored score.
            String cypherStatement = "  MATCH ( student:Student { studentId : $studentId } ) " +
                    "  ,(task:Task { taskId : $taskId } ) " +
                    "  MERGE (student)-[r:StudentHasTask]->(task) "  +
                    "  SET r.created = $created  SET r.scoreGiven = 0   " +
                    " SET r.comment = \"nicht ausgeführt\"  " +
                    " SET r.taskId = $taskId  " +
                    " SET r.studentNumber = $studentId  " +
                    " SET r.type = $type  " +
                    " SET r.maxScore = $maxScore  Return type(r) " +
                    NL ;

            Map<String, Object> parameter = new HashMap<>();
            parameter.put("studentId", studentId);
            parameter.put("taskId", task.getTaskId());
            parameter.put("created", created );
            parameter.put("type", task.getType());
            parameter.put("maxScore", task.getLtiLineItemMaxPoints() );

            logger.info("cypher {} ### parameter {} ", cypherStatement, parameter)  ;
            List<Record> res = statementRunner.runCyperStatementPreparedWithTx(cypherStatement, parameter, tx);
            logger.info("res {}", res);
        }
        createDeleteCounter.addCreated(studentNumberSet.size());

        return createDeleteCounter ;
    }

    /**
     * Links every given id to each task within the caller's transaction and commits nothing. The
     * helper mutates the same counter, so 3 tasks and 4 ids raise the created count by 12.
     */
    public CreateDeleteCounter assignStudentsToTasks(Transaction tx, Set<Task> tasks, Set<String> studentIds ,  CreateDeleteCounter createDeleteCounter ) {
        for (Task task : tasks){
            createStudentTaskAsssignment(tx, task ,studentIds, createDeleteCounter  );
        }

        return createDeleteCounter ;
    }

    /**
     * Removes each student's links to the task with one statement per id. It adds the set size to
     * the deleted count whether or not a link was found.
     */
    private CreateDeleteCounter deleteStudentTaskAssignment(Transaction tx, String taskId, Set<String> studentNumberIdSet , CreateDeleteCounter createDeleteCounter  ) {

        //  for every student we delete his relationship to task
        for (String studentId : studentNumberIdSet) {

            String cypherStatement =
            "  Match (a:Student) - [r:StudentHasTask] -> (task:Task) " +
            "  WHERE a.studentId = $studentId and task.taskId = $taskId " + NL +
            "  DELETE r" ;

            Map<String, Object> parameter = new HashMap<>();
            parameter.put("studentId", studentId);
            parameter.put("taskId", taskId );

            logger.info("Delete Relations cypher {} parameter {}", cypherStatement, parameter);
            // This runs on the transaction directly rather than through the statement runner.
            // list() consumes the whole result before the next id is handled.
            List<Record> res = tx.run(cypherStatement, parameter).list();
            logger.info("Result {} ", res);
        }

        createDeleteCounter.addDeleted(studentNumberIdSet.size());

        return createDeleteCounter ;
    }
}
