/*
 * Converts each record's resultName column into a TaskResult. The stored studentNumber becomes the
 * result's user id. scoreGiven, comment, created, studentNumber and taskId are read without
 * defaults. type falls back to "-", maxScore to 0 and modified to 0 when missing. Every record
 * yields one result, and a null list is not handled.
 */
package de.jalvebex.groupservice.converter;

import de.jalvebex.groupservice.model.node.TaskResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.neo4j.driver.Record;
import org.neo4j.driver.Value;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class TaskResultConverter implements Serializable {
    private static final Logger logger = LoggerFactory.getLogger(TaskResultConverter.class);

    public TaskResultConverter() {
    }

    public List<TaskResult> convertToTaskResult(List<Record> statementResult, String resultName) {
        List<TaskResult> result = new ArrayList<>();
        for (Record record : statementResult) {
            TaskResult taskResult = new TaskResult();
            Value value = record.get(resultName);
            taskResult.setScoreGiven(value.get("scoreGiven").asDouble());
            taskResult.setComment(value.get("comment").asString());
            taskResult.setCreated(value.get("created").asString());
            // The studentNumber property is what fills userId.
            taskResult.setUserId(value.get("studentNumber").asString());
            taskResult.setTaskId(value.get("taskId").asString());
            // asString with a default gives "-" when type is null. For example, a result stored
            // without a type shows "-".
            taskResult.setType(value.get("type").asString("-"));
            // asFloat(0) yields 0.0 when maxScore is null.
            taskResult.setMaxScore(value.get("maxScore").asFloat(0));

            // created is read as a string, while modified is read as a long and set to 0 when
            // absent.
            if (!value.get("modified").isNull()) {
                taskResult.setModified(value.get("modified").asLong());
            } else {
                taskResult.setModified(0L);
            }
            result.add(taskResult);
        }

        return result;
    }
}
