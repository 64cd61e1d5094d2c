/*
 * Receives a score that a tool posts for a course task at
 * /platformapi/v1/lti13/lineitem/{toolId}/{courseId}/{taskId}/scores and hands it to
 * Lti13ScoreService with the course, task and request. The outcome is mapped to HTTP: an
 * ApiLti13Exception supplies its own status, any other exception gives 500, and success gives 204
 * with an empty body. The service arrives by setter injection, so the handler depends on
 * setScoreService having run first.
 */
package de.jalvebex.lti13.advantage.controller;

import de.jalvebex.lti13.advantage.service.ags.Lti13ScoreService;
import de.jalvebex.lti13.exception.exception.ApiLti13Exception;
import de.jalvebex.lti13.lti13models.model.lti.grades.Lti13Score;

import jakarta.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@CrossOrigin(origins = "*")
@RequestMapping(path = "/platformapi/v1/lti13/lineitem/")
public class ScoreController {

   private final static Logger LOG = LoggerFactory.getLogger(ScoreController.class);
   /**
    * Appended to the mapping as the last path segment.
    */
   public final static String SCORE = "scores";
   public final static String RESULT = "result";

   private final static Logger logger = LoggerFactory.getLogger(ScoreController.class);
   /**
    * Not final because it is set through setScoreService; it stays null until then.
    */
   private Lti13ScoreService scoreService;

   /**
    * Stores a score posted by a tool and answers with 204 and an empty body.
    */
   @PostMapping("{toolId}/{courseId}/{taskId}/" + SCORE)
   public ResponseEntity<String> getScoreFromPlatform(HttpServletRequest request,
                                                      @RequestBody Lti13Score ltiScore,
                                                      @PathVariable String toolId,
                                                      @PathVariable String courseId,
                                                      @PathVariable String taskId) {


      try {
         logger.info("got Score {} for tool '{}' and Course '{}' and Task '{}' ", ltiScore,
                 toolId, courseId, taskId);

         // toolId is only logged; the service receives just the course id, the task id and the raw
         // request.
         scoreService.storeScore(ltiScore, courseId, taskId, request);

         logger.info("Score successful stored {} ", ltiScore);

      } catch (ApiLti13Exception e) {
         logger.error("Exception while storing Score ", e);
         // The exception chooses the status code, and its message becomes the response body.
         return ResponseEntity.status(e.getHttpStatus().value()).body(e.getMessage());
      } catch (Exception e) {
         // The message and the literal 500 fill the two placeholders, and the trailing e is logged
         // as the throwable with its stack trace.
         logger.error("Exception {} HttpStatus {}", e.getMessage(), 500, e);
         return ResponseEntity.status(500).body(e.getMessage());
      }

      // Sets an explicit zero content length with an empty body so the 204 carries no payload.
      ResponseEntity<String> result = ResponseEntity.status(HttpStatus.NO_CONTENT.value()).contentLength(0).body("");
      LOG.info("########################## result of score is {}", result);

      return result;
   }


   @Autowired
   public void setScoreService(Lti13ScoreService scoreService) {
      this.scoreService = scoreService;
   }
}
