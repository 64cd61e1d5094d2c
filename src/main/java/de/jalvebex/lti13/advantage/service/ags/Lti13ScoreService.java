/*
 * Stores a score that a tool posts for one student and task in a course. The caller must send an
 * Authorization header whose token is valid for the AGS score scope. The score's user must already
 * be assigned the task in this course before the result is written through the Neo4J service. Auth
 * failures give 401; a bad user or task pairing gives 400.
 */
package de.jalvebex.lti13.advantage.service.ags;

import de.jalvebex.groupservice.model.node.Task;
import de.jalvebex.groupservice.neodb.Neo4JBaseService;
import de.jalvebex.lti13.advantage.service.token.TokenService;
import de.jalvebex.lti13.constants.constants.Lti13Constants.LTI13;
import de.jalvebex.lti13.exception.exception.ApiLti13Exception;
import de.jalvebex.lti13.lti13models.model.lti.grades.Lti13Score;

import jakarta.servlet.http.HttpServletRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;

@Service
public class Lti13ScoreService {
    
    private static final Logger logger = LoggerFactory
			.getLogger(Lti13ScoreService.class);
    public static final String ERROR_CODE = "ERROR";

    private final Map<String, String> scoreMap = new HashMap<>();
    private TokenService tokenService;
    private Neo4JBaseService neo4JBaseService;

    public void storeScore (final Lti13Score ltiScore,
    		String courseId,
    		String taskId,
    		HttpServletRequest request) throws ApiLti13Exception {
    	
    	String token = request.getHeader("Authorization");
        if (token == null) {
            throw new ApiLti13Exception("Not authorized ", ERROR_CODE, HttpStatus.UNAUTHORIZED);
        }
        // replaceAll strips each "Bearer " occurrence, so "Bearer abc" becomes "abc"; a header
        // without the prefix is used unchanged.
        token = token.replaceAll("Bearer ", "");
        logger.info("realToken received, checking validity");
        if (!tokenService.isTokenValid(token, LTI13.LTI13_SCOPE_AGS_SCORE)) {
            throw new ApiLti13Exception("Not authorized ", ERROR_CODE, HttpStatus.UNAUTHORIZED);
        }
        String userId = null;
        try {
        	userId = ltiScore.getUserId();
        }
        catch (Exception e) {
			logger.error ("Exception while parse UserId ",e);
			throw new ApiLti13Exception("Wrong UserId ", ERROR_CODE, HttpStatus.BAD_REQUEST);
		}
		logger.error("###### TODO replace this with checking result in createTaskResult Method");
		
		// The student's tasks in this course are checked, so a task id that exists but belongs to
		// another course or is not assigned to this user is rejected.
		List<Task>taskForStudent =  neo4JBaseService.getTasksPerStudentAndCourse(ltiScore.getUserId(),courseId);
		List<Task>foundTasks = taskForStudent.stream().filter(e -> taskId.equals(e.getTaskId())   ).collect(Collectors.toList());
		if (foundTasks.isEmpty() ) {
			logger.error ("User {} has no task {} ",ltiScore.getUserId(),taskId);
			throw new ApiLti13Exception("Wrong task and userId combination ", ERROR_CODE, HttpStatus.BAD_REQUEST);
		}
        // The task is fetched by id and passed with the user id and the whole score to
        // createTaskResult.
        Task task = neo4JBaseService.getTaskById(taskId);
        neo4JBaseService.createTaskResult(task,userId,ltiScore);
        logger.info ("TaskId {} UserId {} LtiScore {} written",taskId,userId,ltiScore);
    }
    

	
	
	/*********************************************/
    /*         Spring Injection Stuff            */
    /*********************************************/

	
	@Autowired
    public void setTokenService (TokenService tokenService) {
        this.tokenService = tokenService;
    }
	@Autowired
	public void setNeo4JBaseService(Neo4JBaseService neo4JBaseService) {
		this.neo4JBaseService = neo4JBaseService;
	}
	
   
}
