/*
 * Serves the LTI Names and Role Provisioning membership list for a course through
 * NamesAndRolesService. The handler logs each request header except Authorization. It then returns
 * the service's ResponseEntity unchanged. An ApiLti13Exception becomes its own status with the
 * message as the body. Any other exception is not caught here and goes to Spring's error handling.
 */
package de.jalvebex.lti13.advantage.controller;

import de.jalvebex.lti13.advantage.service.namesandroles.NamesAndRolesService;
import de.jalvebex.lti13.exception.exception.ApiLti13Exception;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.util.Enumeration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(path = "/platformapi/v1/lti13/namesandroles/")
public class NamesAndRolesController {
    private static final Logger logger    = LoggerFactory.getLogger(NamesAndRolesController.class);

    private NamesAndRolesService namesAndRolesService;

    /**
     * The trailing slash belongs to the mapped path. The produces value sets the NRPS membership
     * container media type.
     */
    @GetMapping(path = "{toolId}/{courseId}/"  ,  produces = "application/vnd.ims.lti-nrps.v2.membershipcontainer+json")
    public ResponseEntity<String> getNamesAndRoles( @PathVariable String courseId, @PathVariable String toolId,
            HttpServletRequest request, HttpServletResponse response ) {
        try {
             Enumeration<String> headerNames = request.getHeaderNames();

             // Header names are compared case-insensitively, so "Authorization" in any casing is
             // skipped.
             while(headerNames.hasMoreElements()){
                 String headerName = headerNames.nextElement();
                 // the bearer token must not end up in the log
                 if (logger.isInfoEnabled() && !"authorization".equalsIgnoreCase(headerName)){
                     logger.info("Header Names and Roles  {}:{},",headerName,request.getHeader(headerName));
                 }
             }

            logger.info("returning Names and Roles for course {} and ToolId {} ", courseId, toolId);
            // Only courseId reaches the service. toolId is used only in the log line.
            return namesAndRolesService.getNamesAndRolesForCourse(courseId);
        }
        catch( ApiLti13Exception e){
            logger.info("LTI Exception while getting Names and Roles for Course {}",courseId,e);
            // This passes the HttpStatus object itself, whereas the other controllers pass its
            // numeric value.
            return ResponseEntity.status(e.getHttpStatus()).body(e.getMessage());
        }
    }

    @Autowired
    public void setNamesAndRolesService(NamesAndRolesService namesAndRolesService) {
        this.namesAndRolesService = namesAndRolesService;
    }
}
