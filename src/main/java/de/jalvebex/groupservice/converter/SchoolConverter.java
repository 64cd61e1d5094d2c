/*
 * Builds one School per record from the resultName column. Missing text properties become "" and
 * missing timestamps become 0. Only schoolId is read without a default, so it must be present. No
 * record is skipped, and a null list is not handled.
 */
package de.jalvebex.groupservice.converter;

import de.jalvebex.groupservice.model.node.School;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.neo4j.driver.Record;
import org.neo4j.driver.Value;
import org.springframework.stereotype.Component;

@Component
public class SchoolConverter implements Serializable {

    public SchoolConverter() {
    }


    public List<School> convertToSchool(List<Record> statementResult, String resultName) {
        List<School> result = new ArrayList<>();
        for (Record myRecord : statementResult) {
            School school = new School();
            Value value = myRecord.get(resultName);

            school.setName(value.get("name", ""));
            school.setZip(value.get("zip", ""));
            school.setLocation(value.get("location", ""));
            school.setStreet(value.get("street", ""));
            school.setStreetNumber(value.get("streetNumber", ""));
            school.setCountry(value.get("country", ""));

            // schoolId has no fallback, unlike the other text fields.
            school.setSchoolId(value.get("schoolId").asString());
            school.setBackgroundImage(value.get("backgroundImage", ""));
            // createdAt and modifiedAt fall back to 0L when missing, so callers can treat 0 as
            // "not set".
            school.setCreatedAt(value.get("createdAt", 0L));
            school.setModifiedAt(value.get("modifiedAt", 0L));
            result.add(school);
        }

        return result;
    }
}
