/*
 * Provides two POST endpoints that each build a Cypher query template and send it, together with
 * the raw request body, to DirectGraphControllerService. Each endpoint returns the service's
 * ResponseEntity unchanged. Both templates leave a %s slot between the MATCH pattern and RETURN.
 * The service receives the body (named teacherIdJson) alongside the template and is responsible
 * for filling that slot. Any error in that step surfaces as VaadineoNeo4jException, which the
 * exception handler turns into an HTTP status.
 */
package de.jalvebex.groupservice.controller;

import de.jalvebex.groupservice.service.groupservice.DirectGraphControllerService;
import de.jalvebex.lti13.exception.exception.VaadineoNeo4jException;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class DirectGraphController {

    private DirectGraphControllerService directGraphContollerService;

    public DirectGraphController(DirectGraphControllerService directGraphContollerService) {
        this.directGraphContollerService = directGraphContollerService;
    }

    @PostMapping(value = {"platformapi/v1/graph/lg"})
    public ResponseEntity<String> getGraphFromNeo4J(@RequestBody String teacherIdJson) throws VaadineoNeo4jException {
        // Walks School–Teacher–LearningGroup–Student. It returns the school, teacher and group
        // nodes with their relationships, but only the first and last name of each student.
        // OPTIONAL MATCH yields a row of nulls instead of no rows when nothing matches.
        String cypherStatementBase = " optional MATCH (n:School)-[et:TeacherIn]-(t:Teacher)-[eh:TeacherHasGroup]-(l:LearningGroup)-[es:StudentInGroup]-(s:Student) %s    " +
                "RETURN n,et,t,eh,l,es,s.firstname,s.lastname  ";
        return directGraphContollerService.createCypherAndSendToDB(teacherIdJson, cypherStatementBase);
    }

    @PostMapping(value = {"platformapi/v1/graph/course"})
    public ResponseEntity<String>  getGraphFromNeo4JForCourse(@RequestBody String teacherIdJson) throws VaadineoNeo4jException {
        // Uses the same School–Teacher–LearningGroup prefix but ends at a Course through
        // LearngroupToCourse. RETURN * sends back every bound node and relationship.
        String cypherStatementBase= " optional MATCH (n:School)-[et:TeacherIn]-(t:Teacher)-[eh:TeacherHasGroup]-(l:LearningGroup)-" +
                "[es:LearngroupToCourse]-(c:Course) %s   " +
                "RETURN *";

        return directGraphContollerService.createCypherAndSendToDB(teacherIdJson, cypherStatementBase);
    }


}
