/*
 * Converts records into Student objects from the resultName column. Each property is copied only
 * when it is present and non-null, so absent ones keep whatever default Student has. A null list
 * is logged as an error and returns an empty list. Every record produces one Student in query
 * order, even if none of its properties are set. The mapping covers names, email, id, three
 * comments, login name and password.
 */
package de.jalvebex.groupservice.converter;

import de.jalvebex.groupservice.model.node.Student;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.neo4j.driver.Record;
import org.neo4j.driver.Value;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class StudentConverter implements Serializable {
    private static final Logger logger = LoggerFactory.getLogger(StudentConverter.class);

    public StudentConverter() {
    }

    public List<Student> convertToStudent(List<Record> statementResult, String resultName) {
        List<Student> result = new ArrayList<>();

        // Returning an empty list here lets callers loop over the result without their own null
        // check.
        if (statementResult == null) {
            logger.error("statement Result is null returning empty list ");
            return result;
        }

        for (Record record : statementResult) {
            Student student = new Student();
            Value value = record.get(resultName);

            // Each isNull guard keeps a missing property from overwriting the Student's default. A
            // record with only firstname set, for example, yields a Student with just the first
            // name filled in.
            if (!value.get("firstname").isNull()) {
                student.setFirstName(value.get("firstname").asString());
            }
            if (!value.get("lastname").isNull()) {
                student.setLastName(value.get("lastname").asString());
            }
            if (!value.get("email").isNull()) {
                student.setEmail(value.get("email").asString());
            }
            if (!value.get("studentId").isNull()) {
                student.setStudentId(value.get("studentId").asString());
            }
            if (!value.get("comment1").isNull()) {
                student.setComment1(value.get("comment1").asString());
            }
            if (!value.get("comment2").isNull()) {
                student.setComment2(value.get("comment2").asString());
            }
            if (!value.get("comment3").isNull()) {
                student.setComment3(value.get("comment3").asString());
            }
            if (!value.get("loginName").isNull()) {
                student.setLoginName(value.get("loginName").asString());
            }
            // The password is copied as stored, like every other field.
            if (!value.get("password").isNull()) {
                student.setPassword(value.get("password").asString());
            }

            result.add(student);
        }

        return result;
    }


}
