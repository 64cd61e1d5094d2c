/*
 * Keeps the TeacherHasGroup relationships between teachers and one learning group in Neo4j in line
 * with a set of teachers taken from a grid. The teachers currently linked to the group are fetched
 * and compared with the grid set. The difference is applied in one transaction: missing links are
 * created first, then links absent from the grid are deleted. A CreateDeleteCounter records how
 * many ids were passed to each step and is returned to the caller.
 */
package de.jalvebex.groupservice.service.neo4j;

import com.google.gson.Gson;

import de.jalvebex.groupservice.constants.ConstantsNeoc;
import de.jalvebex.groupservice.model.CreateDeleteCounter;
import de.jalvebex.groupservice.model.node.Teacher;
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

import org.neo4j.driver.Session;
import org.neo4j.driver.Transaction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class Neo4JTeacherToLearningGroupService implements Serializable {

    private static final String NL =  "\n" ;

    private static Neo4JTeacherToLearningGroupService instance ;

    private Neo4JBaseService neo4JBaseService ;

    private StatementRunner statementRunner ;

    Logger logger = LoggerFactory.getLogger(Neo4JTeacherToLearningGroupService.class ) ;



    public Neo4JTeacherToLearningGroupService(@Autowired Neo4JBaseService neo4JBaseService, @Autowired StatementRunner statementRunner) {
        this.neo4JBaseService = neo4JBaseService ;
        this.statementRunner = statementRunner ;
    }

    /**
     * Returns a fresh counter for this group. Any failure rolls the transaction back and is
     * rethrown as a RuntimeException.
     */
    public CreateDeleteCounter updateTeacherToLearningGroupConnections(String  learningGroupId, Set<Teacher> teachersAssignedFromGrid) {

        // Read before the session opens. Matched teachers are removed from this list below, so
        // what remains is the set to delete.
        List<Teacher> assignedTeacherToGroup =  neo4JBaseService.getTeacherForLearningGroup(learningGroupId) ;
        // Declared outside the try so the catch block can roll it back. It stays null if opening
        // the session fails, which the null check covers.
        Transaction tx = null;
        Long startTime = System.currentTimeMillis() ;
        CreateDeleteCounter createDeleteCounter = new CreateDeleteCounter() ;

        try  ( Session neoSession = neo4JBaseService.getSessionSave() ){

            Set<Teacher> teacherToAddSet = new HashSet<>() ;
            // Example: the group links T1 and T2 and the grid holds T2 and T3; T2 is removed from
            // the list, T3 goes to the add set, and T1 is left to delete. Matching relies on
            // Teacher equality.
            for (Teacher teacherFromGrid : teachersAssignedFromGrid){
                // check if teacher of the grid is already assigned to this group in database
                if ( assignedTeacherToGroup.contains(teacherFromGrid)) {
                    // so the relation is in database and not added to both lists
                    // remove that one from the existing teachers
                    assignedTeacherToGroup.remove(teacherFromGrid ) ;
                } else {
                    teacherToAddSet.add(teacherFromGrid) ;
                }
            }

            logger.info("Teacher to remove size {} ", assignedTeacherToGroup.size() );
            logger.info("Teacher to add    size {}", teacherToAddSet.size() );

            tx = neoSession.beginTransaction() ;

            Set<String> teacherIdsIdsToAddSet = new HashSet<>();
            teacherToAddSet.forEach(x  -> teacherIdsIdsToAddSet.add(x.getTeacherId()));
            // Creates run before deletes in the same transaction, so a failure in either leaves
            // the group's links unchanged.
            createDeleteCounter = createTeacherLearningGroupConnections(tx, learningGroupId, teacherIdsIdsToAddSet, createDeleteCounter) ;

            Set<String> teacherIdsToDeleteSet = new HashSet<>();
            assignedTeacherToGroup.forEach(x  -> teacherIdsToDeleteSet.add(x.getTeacherId()));
            createDeleteCounter = deleteTeacherLearningGroupConnections(tx, learningGroupId, teacherIdsToDeleteSet , createDeleteCounter );

            tx.commit() ;
            tx.close();
        } catch (Exception e){
            logger.error("Exception during create/delete relation ships Exception {} ",e.getMessage());
            if ( tx != null ) tx.rollback() ;
            throw new RuntimeException(e.getMessage(), e) ;

        } finally {
            // Elapsed time is logged on success and failure alike.
            logger.info("create/delete relations took {} msec ", (System.currentTimeMillis() -startTime ));
        }

        return createDeleteCounter ;
    }

    /**
     * Builds a batch parameter list whose one entry holds the id set as from, the group id as to,
     * and a timestamp. The map is logged as JSON.
     */
    private Map<String, Object> createParamMap(Set<String>  studentIdSet, String lgNumber ) {
        Map<String, Object> paramMap = new HashMap<>();
        List<Map<String, Object>> batchList = new ArrayList<>();
        Map<String, Object> innerParamMap = new HashMap<>();
        innerParamMap.put("from", studentIdSet);
        innerParamMap.put("to", lgNumber);
        innerParamMap.put("created", ConstantsNeoc.INTERNET_TIME_FORMAT.format(new Date()));

        batchList.add(innerParamMap);
        paramMap.put("batch", batchList);

        Gson gson = new Gson();
        String paramMapAsJson = gson.toJson(paramMap);

        logger.info("ParameterMap {} ", paramMapAsJson)  ;

        return paramMap ;
    }

    /**
     * Runs one statement per teacher id, and the checked exception from the statement runner
     * propagates to the caller's catch. The created count grows by the number of ids, not by rows
     * actually written.
     */
    private CreateDeleteCounter createTeacherLearningGroupConnections( Transaction tx, String learningGroupId, Set<String> teacherIdsToAdd, CreateDeleteCounter createDeleteCounter     ) throws Exception {

        for (String teacherId : teacherIdsToAdd) {

            // CREATE adds a new relationship even if one already exists, so only unlinked teachers
            // may be passed, as the diff above ensures. If either node is not found, nothing is
            // created.
            String cypherStatement = "  MATCH (from:Teacher) " + NL + " , (to:LearningGroup) WHERE to.groupId = $lgId " +
            NL +
            "   and  from.teacherId = $teacherId " + NL +
            "  CREATE (from)-[r:TeacherHasGroup]->(to) " + NL +
            "  SET r.created = $created" + NL  ;

            Map<String, Object> parameter = new HashMap<>();
            parameter.put("teacherId", teacherId ) ;
            parameter.put("lgId", learningGroupId );
            // Formatted per teacher, so links made in one call may carry slightly different
            // timestamps.
            parameter.put("created", ConstantsNeoc.INTERNET_TIME_FORMAT.format(new Date() ));

            logger.info("CyperStatement Create Relations {} parameter ", cypherStatement, parameter) ;
            statementRunner.runCyperStatementPreparedWithExceptionWithTx(cypherStatement, parameter, tx) ;
        }

        createDeleteCounter.addCreated(teacherIdsToAdd.size());

        return createDeleteCounter ;
    }

    /**
     * Deletes every TeacherHasGroup relationship between each given teacher and the group,
     * duplicates included. It adds the id count to the deleted total.
     */
    private CreateDeleteCounter deleteTeacherLearningGroupConnections(Transaction tx, String groupId,  Set<String>teacherIdsToDelete, CreateDeleteCounter createDeleteCounter  ) throws Exception {

        //  for every teacher we delete his groub connection from neo4j  . . 
        for (String teacherId : teacherIdsToDelete) {

            String cypherStatement =
            "  Match (a:Teacher) - [r:TeacherHasGroup] -> (lgroup:LearningGroup) " +
            "  WHERE a.teacherId=$teacherId AND lgroup.groupId = $lgId " + NL +
            "  DELETE r" ;

            Map<String, Object> parameter = new HashMap<>();
            parameter.put("teacherId", teacherId);
            parameter.put("lgId", groupId );

            logger.info("Cyperstatement Delete Relations {} parameter {} ", cypherStatement, parameter);
            statementRunner.runCyperStatementPreparedWithExceptionWithTx(cypherStatement, parameter, tx) ;
        }

        createDeleteCounter.addDeleted(teacherIdsToDelete.size());

        return createDeleteCounter ;
    }

}
