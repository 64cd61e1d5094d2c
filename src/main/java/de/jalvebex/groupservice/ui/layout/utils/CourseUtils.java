/*
 * Caches one school's subjects keyed by subject id and builds grid renderers that show a course's
 * subject name or description from that cache. The constructor loads the cache, and
 * refreshSubjectsMap reloads it. The returned lambdas read the shared map each time they run, so a
 * refresh changes what later renders show. A course whose subject id is not in the cache is shown
 * as removed.
 */
package de.jalvebex.groupservice.ui.layout.utils;

import com.vaadin.flow.component.html.Div;
import com.vaadin.flow.function.SerializableBiConsumer;
import com.vaadin.flow.function.SerializableFunction;

import de.jalvebex.groupservice.model.node.Course;
import de.jalvebex.groupservice.model.node.Subject;
import de.jalvebex.groupservice.neodb.Neo4JBaseService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CourseUtils {

    private Neo4JBaseService neo4JBaseService;
    private String schoolId;

    private Map<String, Subject> allSubjectsMap = new HashMap<>();
    public CourseUtils(Neo4JBaseService neo4JBaseService, String schoolId) {
        this.neo4JBaseService = neo4JBaseService;
        this.schoolId = schoolId;
        refreshSubjectsMap();
    }

    public Map<String, Subject> refreshSubjectsMap() {
        List<Subject> allSubjects = neo4JBaseService.findSubjectsBySchoolId(schoolId);
        // Clearing first drops subjects that the query no longer returns. If two subjects share an
        // id, the later one in list order wins.
        allSubjectsMap.clear();
        for (Subject subject : allSubjects) {
            allSubjectsMap.put(subject.getSubjectId(), subject);
        }
        // Callers get a copy, so changing it does not affect the map the renderers read.
        return new HashMap<>(allSubjectsMap);
    }

    public SerializableBiConsumer<Div,Course> getCourseSubjectRenderer() {
        return (source, course) -> {
            // A null subject id or an id missing from the cache both end up here.
            if (allSubjectsMap.get(course.getSubjectId()) == null) {
                source.setText("removed");
            } else {
                source.setText(allSubjectsMap.get(course.getSubjectId()).getSubjectName());
            }
        };
    }

    public SerializableFunction<Course,String> getSubjectToolTipRenderer() {
        return course -> {
            if (allSubjectsMap.get(course.getSubjectId()) == null) {
                return "removed";
            } else {
                return allSubjectsMap.get(course.getSubjectId()).getDescription();
            }
        };
    }
}
