/*
 * Converts records into Task objects from the resultName column, skipping rows where that column
 * is null. A set of core properties is read without defaults and so must be present: taskId, name,
 * description, type, url, structure and toolId. The LTI-specific properties, such as line-item
 * points, tag, resource ids, custom params and icon URLs, are copied only when non-null. Otherwise
 * they keep the defaults of Task. The result keeps query order.
 */
package de.jalvebex.groupservice.converter;

import de.jalvebex.groupservice.model.node.Task;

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
public class TaskConverter implements Serializable {
    private static final Logger logger = LoggerFactory.getLogger(TaskConverter.class);

    public TaskConverter() {
    }

    public List<Task> convertToTask(List<Record> statementResult, String resultName) {
        List<Task> result = new ArrayList<>();

        for (Record record : statementResult) {
            Task task;

            Value value = record.get(resultName);
            // Skips rows where the column is NullValue, as an OPTIONAL MATCH produces when nothing
            // matched.
            if (value instanceof NullValue) {
                continue;
            }
            task = new Task();

            // taskId, name and description carry no default, so a task node must have all three.
            task.setTaskId(value.get("taskId").asString());
            task.setName(value.get("name").asString());
            task.setDescription(value.get("description").asString());


            // The stored property ltiLiLineItemMaxPoints is read as a double into the task's max
            // points. When it is absent, the setter is not called at all.
            if (!value.get("ltiLiLineItemMaxPoints").isNull()) {
               task.setLtiLineItemMaxPoints(value.get("ltiLiLineItemMaxPoints") == null ? 0.0 : value.get("ltiLiLineItemMaxPoints").asDouble());
            }
            if (!value.get("ltiLiLineItemTag").isNull()) {
                task.setLtiLiLineItemTag(value.get("ltiLiLineItemTag") == null ? "" : value.get("ltiLiLineItemTag").asString());
            }
            if (!value.get("ltiLiResourceId").isNull()) {
                task.setLtiLiResourceId(value.get("ltiLiResourceId") == null ? "" : value.get("ltiLiResourceId").asString());
            }
            if (!value.get("ltiResourceLinkId").isNull()) {
                task.setLtiResourceLinkId(value.get("ltiResourceLinkId") == null ? "" : value.get("ltiResourceLinkId").asString());
            }

            // Each optional LTI field follows the same pattern: it is set only when the property
            // exists and is not null.
            if (!value.get("ltiLtiLinkId").isNull()) {
                task.setLtiLtiLinkId(value.get("ltiLtiLinkId") == null ? "" : value.get("ltiLtiLinkId").asString());
            }

            if (!value.get("ltiCustomParams").isNull()) {
                task.setLtiCustomParams(value.get("ltiCustomParams") == null ? "" : value.get("ltiCustomParams").asString());
            }
            if (!value.get("ltiThumbnailUrl").isNull()) {
                task.setLtiThumbnailUrl(value.get("ltiThumbnailUrl") == null ? "" : value.get("ltiThumbnailUrl").asString());
            }
            if (!value.get("ltiIconUrl").isNull()) {
                task.setLtiIconUrl(value.get("ltiIconUrl") == null ? "" : value.get("ltiIconUrl").asString());
            }
            // type, url, structure and toolId are likewise read without defaults.
            task.setType(value.get("type").asString());
            task.setUrl(value.get("url").asString());
            task.setStructure(value.get("structure").asString());
            task.setToolId(value.get("toolId").asString());

            result.add(task);

        }

        return result;
    }
}
