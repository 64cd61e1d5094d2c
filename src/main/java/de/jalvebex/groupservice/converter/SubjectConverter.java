/*
 * Converts records into Subject objects from the resultName column, skipping rows whose column is
 * null. subjectName and description fall back to "", while subjectId has no default and must be
 * present. A null list is not handled.
 */
package de.jalvebex.groupservice.converter;

import de.jalvebex.groupservice.model.node.Subject;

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
public class SubjectConverter implements Serializable {
    private static final Logger logger = LoggerFactory.getLogger(SubjectConverter.class);

    public List<Subject> convertToSubject(List<Record> statementResult, String resultName) {
        List<Subject> result = new ArrayList<>();
        for (Record record : statementResult) {
            Subject subject;
            Value value = record.get(resultName);
            // Skips rows where the column is NullValue, as an OPTIONAL MATCH produces when nothing
            // matched.
            if (value instanceof NullValue) {
                continue;
            }
            subject = new Subject();
            // Only subjectId is read without a fallback.
            subject.setSubjectId(value.get("subjectId").asString());
            subject.setSubjectName(value.get("subjectName", ""));
            subject.setDescription(value.get("description", ""));
            result.add(subject);

        }
        return result;
    }

}
