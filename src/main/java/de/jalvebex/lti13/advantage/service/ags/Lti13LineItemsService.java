/*
 * Serves LTI 1.3 Assignment and Grade Services line items by mapping them onto the Task nodes of a
 * course. Listing reads the course's tasks and turns those of the calling tool into line items.
 * Creating parses the posted JSON into a new Task, links it to the course, then links it to the
 * students of the course's learning groups. Results turn stored task results into line item
 * results. All ids come from createLineItemUrl, so they depend on the injected host URI.
 */
package de.jalvebex.lti13.advantage.service.ags;

import com.google.gson.Gson;

import de.jalvebex.groupservice.model.CreateDeleteCounter;
import de.jalvebex.groupservice.model.node.Student;
import de.jalvebex.groupservice.model.node.Task;
import de.jalvebex.groupservice.model.node.TaskResult;
import de.jalvebex.groupservice.neodb.Neo4JBaseService;
import de.jalvebex.groupservice.service.neo4j.Neo4JStudentToTaskService;
import de.jalvebex.lti13.exception.exception.ApiLti13Exception;
import de.jalvebex.lti13.lti13models.model.lti.grades.Lti13LineItem;
import de.jalvebex.lti13.lti13models.model.lti.grades.Lti13LineItemResult;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;

@Component
public class Lti13LineItemsService {

	private static final Logger logger = LoggerFactory
			.getLogger(Lti13LineItemsService.class);
	private Neo4JBaseService neo4JBaseService;
	private Neo4JStudentToTaskService neo4JStudentToTaskService;
	
	/**
	 * Taken from platform.hosturi and prefixed with no separator, so it must end with "/"; tool
	 * t1, course c1 and task k1 then give baseUrl + "platformapi/v1/lti13/lineitem/t1/c1/k1".
	 */
	private String baseUrl;
	
	public ResponseEntity<List<Lti13LineItem>> getLineItemsForToolAndCourse(
			String courseId, String toolId)
			throws ApiLti13Exception {
		long startTime = System.currentTimeMillis();

		List<Lti13LineItem> result = new ArrayList<>();
		// Every task of the course is fetched, then filtered by tool id, so other tools' tasks are
		// left out; no match still yields 200 with an empty list.
		List<Task> taskList = neo4JBaseService.getTasksForCourse(courseId);
		for (Task task : taskList) {
			if ( task.getToolId().equals ( toolId)) {
				Lti13LineItem lineItem = new Lti13LineItem();
				// http://localhost:10000/platformapi/v1/lti13/lineitem/toolId/courseId/taskId
				lineItem.setId(createLineItemUrl(task.getTaskId(), courseId, toolId));
				lineItem.setLabel(task.getName());
				lineItem.setLtiLinkId(task.getLtiLtiLinkId());
				lineItem.setResourceId(task.getLtiLiResourceId());
				// Max points pass through their string form, e.g. 10.0 becomes "10.0" and then
				// 10.0f.
				lineItem.setScoreMaximum(Float.parseFloat("" + task.getLtiLineItemMaxPoints()));
				lineItem.setTag(task.getLtiLiLineItemTag());
				result.add(lineItem);
			}
		}
		if (logger.isDebugEnabled()) {
			int count = 0;
			for (Lti13LineItem lineItem : result) {
				logger.debug("returning LineItem count {} lineItem {}",count,lineItem);
				count++;
			}
		}
		logger.info("return {} LineItems for Course {} toolId {} in {} msec ", result.size(), courseId,
				toolId, System.currentTimeMillis() - startTime);
		return ResponseEntity.ok(result);
	}

	public ResponseEntity<String> createALineItemsForToolAndCourse(
			String courseId, 
			String toolId,
			String lineItemToCreateString) throws ApiLti13Exception {
		long startTime = System.currentTimeMillis();

		// Gson returns null for empty input instead of throwing, hence the separate null check;
		// malformed JSON throws and becomes 400.
		Gson gson = new Gson();
		Lti13LineItem ltiLineItemToCreate = null;
		try {
			ltiLineItemToCreate = gson.fromJson(lineItemToCreateString, Lti13LineItem.class);
		}
		catch (Exception e) {
			logger.error ("Exception while getting LineItem ",e);
			throw new ApiLti13Exception("LineItem Json is incoreect" + e.getMessage(), "ERROR", HttpStatus.BAD_REQUEST);
		}
		if (ltiLineItemToCreate == null) {
			throw new ApiLti13Exception("LineItem Json is empty", "ERROR", HttpStatus.BAD_REQUEST);
		}
		logger.info("This is the LineItem to create \n{}",ltiLineItemToCreate);
		// The id is made before the try block so the catch can delete the task by it.
		String taskId=UUID.randomUUID().toString();
		Task task = new Task();
		task.setTaskId(taskId);
		task.setType("LineItem");
		task.setToolId(toolId);
		task.setLtiResourceLinkId(ltiLineItemToCreate.getResourceLinkId());
		task.setLtiLiResourceId(ltiLineItemToCreate.getResourceId());
		task.setLtiLtiLinkId(ltiLineItemToCreate.getLtiLinkId());
		task.setLtiLiLineItemTag(ltiLineItemToCreate.getTag());
		task.setLtiLineItemMaxPoints(Double.parseDouble("" + ltiLineItemToCreate.getScoreMaximum()));
		task.setName (ltiLineItemToCreate.getLabel());
		try {
			// The task must exist and be tied to the course before students are linked to it, and
			// the URL is set on the parsed item so the response carries the new id.
			neo4JBaseService.createTaskAndRelation(task, courseId);
			String lineItemUrl = createLineItemUrl(taskId, courseId, toolId);
			ltiLineItemToCreate.setId(lineItemUrl);
			logger.info("LtiLineItem {} from Tool {} for Course {} created",lineItemUrl,toolId,courseId);
			List<Student> studentsForCourseList = neo4JBaseService.getStudentForCourseViaLearningGroup(courseId);
			logger.debug("Found {} students for course ",studentsForCourseList.size());
			if (logger.isDebugEnabled()) {
				int count = 0;
				for (Student student : studentsForCourseList) {
					logger.info("Student count {} Student {} ",count,student);
					count++;
				}
			}
			// Students reached through several learning groups collapse into one entry here, by
			// Student's equals and hashCode.
			Set<Student> studentsFromGrid = new HashSet<Student>(studentsForCourseList);
			// A fresh counter is passed, so its created count covers only the links made by this
			// call.
			CreateDeleteCounter counter = neo4JStudentToTaskService.updateTaskToStudentConnections(task,studentsFromGrid,new CreateDeleteCounter());
			logger.info("assigned {} to LineItem {} ",counter.getCreated(),ltiLineItemToCreate);
		}
		catch (Exception e ) {
			logger.error ("Exception while creating Task for LineItem to Create {} ",lineItemToCreateString,e);
			neo4JBaseService.deleteTasks(taskId);
			throw new ApiLti13Exception(e.getMessage(),
					"ERROR", HttpStatus.INTERNAL_SERVER_ERROR);
		}
		return ResponseEntity.ok(gson.toJson(ltiLineItemToCreate));
	}



	/**
	 * Parameters run toolId, courseId, taskId. Each result's id is the line item URL plus
	 * "/results/" and the user id, e.g. .../t1/c1/k1/results/u7; scores become strings.
	 */
	public ResponseEntity<List<Lti13LineItemResult>> getLineItemsResults(
			String toolId, 
			String courseId, String taskId)
			throws ApiLti13Exception {

		try {
			List<Lti13LineItemResult> resultList = new ArrayList<Lti13LineItemResult>();

			List<TaskResult> taskResultList = neo4JBaseService.getTaskResultsForTaskInCourseForAllStudents(courseId,taskId);
			for (TaskResult taskResult : taskResultList) {
				Lti13LineItemResult lineItemResult = new Lti13LineItemResult();
				lineItemResult.setId(createLineItemUrl(taskId,courseId,toolId) + "/results/" + taskResult.getUserId());
				lineItemResult.setResultMaximum(""+taskResult.getMaxScore());
				lineItemResult.setResultScore(""+taskResult.getScoreGiven());
				lineItemResult.setComment(taskResult.getComment());
				lineItemResult.setScoreOf(createLineItemUrl(taskId, courseId, toolId));
				lineItemResult.setUserId(taskResult.getUserId());
				lineItemResult.setTimestamp(taskResult.getCreated());
				resultList.add(lineItemResult);
			}
			return ResponseEntity.ok(resultList);
		}
		catch (Exception e) {
			logger.error("Exception while getting LineItems for taskId {}", taskId,e);
			throw new ApiLti13Exception(e.getMessage(),
					"ERROR", HttpStatus.INTERNAL_SERVER_ERROR);
		}
	}


	/**
	 * Takes taskId first, but the path is built as toolId/courseId/taskId.
	 */
	public String createLineItemUrl(String taskId, String courseId, String toolId) {
		return baseUrl + "platformapi/v1/lti13/lineitem/" + toolId + "/" + courseId + "/" + taskId;
	}
	public String createLineItemsUrl(String toolId,String courseId) {
		return baseUrl + "platformapi/v1/lti13/lineitems/" + toolId + "/" + courseId;
	}

	
	/*********************************************/
	/*         Spring Injection Stuff            */
	/*********************************************/
	@Autowired
	public void setNeo4JBaseService( Neo4JBaseService neo4JBaseService) {
		this.neo4JBaseService = neo4JBaseService;
	}
	@Autowired
	public void setNeo4JStudentToTaskService(Neo4JStudentToTaskService neo4JStudentToTaskService) {
		this.neo4JStudentToTaskService = neo4JStudentToTaskService;
	}
	
	@Value("${platform.hosturi}")
	public void setPlatformHostUri(String baseUrl) {
		this.baseUrl = baseUrl;
	}

}
