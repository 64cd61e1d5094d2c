/*
 * Builds the LTI names-and-roles membership response for one course and returns it as
 * pretty-printed JSON. The course is read from the graph store, and its id and name fill the
 * container and the context. The students reached through the course's learning groups become the
 * members, and each is listed as a Learner. Any failure along the way is logged and turned into a
 * generic 500 ApiLti13Exception, so callers never see the underlying cause.
 */
package de.jalvebex.lti13.advantage.service.namesandroles;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import de.jalvebex.groupservice.model.node.Course;
import de.jalvebex.groupservice.model.node.Student;
import de.jalvebex.groupservice.neodb.Neo4JBaseService;
import de.jalvebex.lti13.exception.exception.ApiLti13Exception;
import de.jalvebex.lti13.lti13models.model.lti.names.Lti13NamesContainer;
import de.jalvebex.lti13.lti13models.model.lti.names.Lti13NamesContext;
import de.jalvebex.lti13.lti13models.model.lti.names.Lti13NamesMember;

import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;

@Component
public class NamesAndRolesService {
    private static final Logger logger = LoggerFactory.getLogger(NamesAndRolesService.class);


    /**
     * Injected through the setter at the bottom of the class; it supplies both the course lookup
     * and the student list, and it stays null until Spring has called that setter.
     */
    private Neo4JBaseService neo4JBaseService;

    public ResponseEntity<String> getNamesAndRolesForCourse(String courseId) throws ApiLti13Exception {
        try {
            long startTime = System.currentTimeMillis();

            Lti13NamesContainer namesContainer = new Lti13NamesContainer();
            // If the lookup yields null, the dereference on the next line throws, and the catch
            // below maps that to a 500.
            Course course = this.neo4JBaseService.findCourseById(courseId);

            namesContainer.setId(course.getCourseId());

            Lti13NamesContext namesContext = new Lti13NamesContext();
            namesContext.setId(course.getCourseId());
            namesContext.setTitle(course.getName());
            // The label is a fixed placeholder; only the id and the title come from the course.
            namesContext.setLabel("-");

            namesContainer.setContext(namesContext);

            // Members are whatever students the store reaches through the course's learning
            // groups, and the order of this list is kept in the output array.
            List<Student> studentList = this.neo4JBaseService.getStudentForCourseViaLearningGroup(course.getCourseId());

            logger.info("found {} Members in Course {} ", studentList.size(), course.getCourseId());
            // The array is sized from the list and filled through count in loop order, so with
            // three students the indexes 0, 1 and 2 are written and no slot stays null.
            Lti13NamesMember[] namesMembers = new Lti13NamesMember[studentList.size()];
            int count = 0;

            for (Student student : studentList) {
                Lti13NamesMember namesMember = new Lti13NamesMember();
                namesMember.setUserId(student.getStudentId());
                namesMember.setName(student.getFirstName() + " " + student.getLastName());
                namesMember.setGivenName(student.getFirstName());
                namesMember.setFamilyName(student.getLastName());
                // Every member gets the single Learner role; no other role is derived from the
                // student data.
                namesMember.setRoles(Collections.singletonList("http://purl.imsglobal.org/vocab/lis/v2/membership#Learner"));
                // Gson omits null fields unless it is configured to serialize them, so email and
                // lisPersonSourceId are left out of the JSON.
                namesMember.setEmail(null);
                namesMember.setStatus("Active");
                namesMember.setLisPersonSourceId(null);
                namesMembers[count] = namesMember;
                count++;

            }
            namesContainer.setMembers(namesMembers);
            logger.info("Getting Names and Roles took {} msec", (System.currentTimeMillis() - startTime));

            Gson gson = new GsonBuilder().setPrettyPrinting().create();
            return ResponseEntity.ok(gson.toJson(namesContainer));

        } catch (Exception e) {
            logger.error("Exception while getting NamesAnd Roles ", e);
            throw new ApiLti13Exception("Exception", "ERROR", HttpStatus.INTERNAL_SERVER_ERROR);
        }

    }

    @Autowired
    public void setNeo4JBaseService(Neo4JBaseService neo4JBaseService) {
        this.neo4JBaseService = neo4JBaseService;
    }
}
