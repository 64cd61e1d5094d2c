/*
 * Maps Neo4j driver records to Course objects by reading the node or map held in the column named
 * resultName. A null result list gives an empty list, and records whose column is null are
 * skipped. The remaining records each become one Course, kept in query order.
 */
package de.jalvebex.groupservice.converter;

import de.jalvebex.groupservice.model.node.Course;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.neo4j.driver.Record;
import org.neo4j.driver.Value;
import org.neo4j.driver.internal.value.NullValue;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class CourseConverter implements Serializable {
    private static final Logger logger = LoggerFactory.getLogger(CourseConverter.class);

    public List<Course> convertToCourse(List<Record> statementResult, String resultName) {
        // A null list, for example when a query returned nothing, is treated as no courses instead
        // of failing.
        if (statementResult == null) {
            logger.info("nothing found for course search()");
            return new ArrayList<>();
        }
        List<Course> result = new ArrayList<>();
        for (Record record : statementResult) {
            Value value = record.get(resultName);
            Course course;
            // Skips rows where the column is NullValue, as an OPTIONAL MATCH produces when nothing
            // matched.
            if (value instanceof NullValue) {
                continue;
            }
            course = new Course();
            course.setCourseId(value.get("courseId").asString());
            course.setName(value.get("name").asString());
            // The two-argument get returns "" when subject or subjectId is missing or null.
            // courseId, name, the dates and comment have no such default, so they rely on the
            // property being present.
            course.setSubject(value.get("subject", ""));
            course.setSubjectId(value.get("subjectId", ""));
            // The stored property is named startedAt and is copied into the course's startsAt
            // field.
            course.setStartsAt(value.get("startedAt").asLong());
            course.setEndsAt(value.get("endsAt").asLong());
            course.setComment(value.get("comment").asString());
            result.add(course);

        }
        return result;
    }


}
