/*
 * Maps the LTI Assignment and Grade Services line item routes for a tool and course onto
 * Lti13LineItemsService. Each handler returns the service's ResponseEntity unchanged. An
 * ApiLti13Exception becomes an empty response with its own HTTP status. Any other exception
 * becomes an empty 500. Unlike the other controllers in this package, this class has no
 * CrossOrigin annotation.
 */
package de.jalvebex.lti13.advantage.controller;

import de.jalvebex.lti13.advantage.service.ags.Lti13LineItemsService;
import de.jalvebex.lti13.exception.exception.ApiLti13Exception;
import de.jalvebex.lti13.lti13models.model.lti.grades.Lti13LineItem;
import de.jalvebex.lti13.lti13models.model.lti.grades.Lti13LineItemResult;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(path = "/platformapi/v1/lti13/")
public class LineItemsController {

    private static final Logger logger    = LoggerFactory.getLogger(LineItemsController.class);

    private Lti13LineItemsService lineItemsService;

    /**
     * The produces value sets the IMS line item container media type. A client's Accept header
     * must allow it for Spring to match this handler.
     */
    @GetMapping(path = "lineitems/{toolId}/{courseId}" ,  produces = "application/vnd.ims.lis.v2.lineitemcontainer+json")
    public ResponseEntity<List<Lti13LineItem>> getLineItemsForCourseAndTool( @PathVariable String courseId,@PathVariable String toolId) {
        try {
            logger.info("get LineItems for ToolId {} and CourseId {} ", toolId,courseId);

            // The service takes courseId first and toolId second, the reverse of the URL path
            // order.
            return lineItemsService.getLineItemsForToolAndCourse(courseId, toolId);

        } catch (ApiLti13Exception e) {
            logger.error( "Got Exception while getting LineItems ", e);
            // Error bodies are always empty here; the reason only appears in the log.
            return ResponseEntity.status(e.getHttpStatus().value()).build();
        } catch (Exception e) {
            logger.error( "Gto Exception while getting LineItems ", e);
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR.value()).build();
        }
    }

    /**
     * The request body is passed on as a raw JSON string. Parsing and validation are left to the
     * service.
     */
    @PostMapping(path = "lineitems/{toolId}/{courseId}", produces = "application/vnd.ims.lis.v2.lineitem+json")
    public ResponseEntity<String> createALineItem( @RequestBody String lineItemToCreate, @PathVariable String courseId,@PathVariable String toolId) {
        try {
            logger.info("create a LineItems for ToolId {} and CourseId {}  and LineItem {}", toolId,courseId,lineItemToCreate);

            return lineItemsService.createALineItemsForToolAndCourse(courseId, toolId,lineItemToCreate);

        } catch (ApiLti13Exception e) {
            logger.error( "Got Exception while creating LineItems ", e);
            return ResponseEntity.status(e.getHttpStatus().value()).build();
        } catch (Exception e) {
            logger.error( "got Exception while create LineItems JSON {}",lineItemToCreate, e);
            return ResponseEntity.status( HttpStatus.INTERNAL_SERVER_ERROR.value()).build();
        }
    }

    /**
     * This route uses "lineitem" in the singular and adds a taskId segment that identifies the
     * line item.
     */
    @GetMapping(path = "lineitem/{toolId}/{courseId}/{taskId}/results" ,  produces = "application/vnd.ims.lis.v2.resultcontainer+json")
    public ResponseEntity<List<Lti13LineItemResult>>getLineItemsResults( @PathVariable String toolId, @PathVariable String courseId, @PathVariable String taskId) {
        try {

            // Unlike the two handlers above, this call passes toolId before courseId.
            return lineItemsService.getLineItemsResults(toolId,courseId,taskId);

        } catch (ApiLti13Exception e) {

            // An ApiLti13Exception is not logged in this handler; only the status reaches the
            // client.
            return ResponseEntity.status(e.getHttpStatus().value()).build();
        } catch (Exception e) {
            logger.error( "Exception while Getting Results for LineItem tool {} course {} task {}",toolId,courseId,taskId, e);
            return ResponseEntity.status( 500).build();
        }
    }

    @Autowired
    public void setLineItemsService(Lti13LineItemsService lineItemsService) {
        this.lineItemsService = lineItemsService;
    }


}
