/*
 * Converts each record's resultName column into a Teacher, one per record in order. firstname,
 * lastname and teacherId are read without defaults and must be present. isAdmin, loginName and
 * password are copied only when non-null, otherwise the Teacher defaults stay. A null list is not
 * handled.
 */
package de.jalvebex.groupservice.converter;

import de.jalvebex.groupservice.model.node.Teacher;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.neo4j.driver.Record;
import org.neo4j.driver.Value;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class TeacherConverter implements Serializable {

    private static final Logger logger = LoggerFactory.getLogger(TeacherConverter.class);

    public TeacherConverter() {
    }

    public List<Teacher> convertToTeacher(List<Record> statementResult, String resultName) {
        List<Teacher> result = new ArrayList<>();
        for (Record record : statementResult) {
            Teacher teacher = new Teacher();
            Value value = record.get(resultName);
            // These three properties are read unguarded, unlike the optional ones below.
            teacher.setFirstName(value.get("firstname").asString());
            teacher.setLastName(value.get("lastname").asString());
            teacher.setTeacherId(value.get("teacherId").asString());
            // When isAdmin is absent, the admin flag keeps the Teacher default instead of being
            // forced to a value.
            if (!value.get("isAdmin").isNull()) {
                teacher.setAdmin(value.get("isAdmin").asBoolean());
            }
            if (!value.get("loginName").isNull()) {
                teacher.setLoginName(value.get("loginName").asString());
            }
            if (!value.get("password").isNull()) {
                teacher.setPassword(value.get("password").asString());
            }
            result.add(teacher);
        }

        return result;
    }

}
