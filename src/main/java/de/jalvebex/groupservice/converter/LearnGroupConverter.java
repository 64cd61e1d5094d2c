/*
 * Converts records into LearningGroup objects carrying only the group name and id, read from the
 * resultName column with "" as the default. Rows whose column is null are skipped. Each record is
 * converted inside its own try, so a failure is logged and the loop moves on to the next record.
 */
package de.jalvebex.groupservice.converter;

import de.jalvebex.groupservice.model.node.LearningGroup;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.neo4j.driver.Record;
import org.neo4j.driver.Value;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class LearnGroupConverter implements Serializable {
    private static final Logger logger = LoggerFactory.getLogger(LearnGroupConverter.class);


    public LearnGroupConverter() {
    }

    public List<LearningGroup> convertToLearningGroup(List<Record> statementResult, String resultName) {
        List<LearningGroup> result = new ArrayList<>();
        for (Record record : statementResult) {
            LearningGroup learnGroup;
            // Catching per record means one malformed row costs only that group, not the whole
            // list.
            try {
                learnGroup = new LearningGroup();
                Value value = record.get(resultName);
                // A null column, as from an OPTIONAL MATCH, skips the row. The group is added only
                // when it has values.
                if (!value.isNull()) {
                    learnGroup.setLearnGroupname(value.get("learngroupName", ""));
                    learnGroup.setGroupId(value.get("groupId", ""));
                } else {
                    continue;
                }
                result.add(learnGroup);
            } catch (Exception e) {
               logger.warn("Exception during convert of learning Group {} ",e.getMessage(), e);
            }

        }
        return result;
    }
}
