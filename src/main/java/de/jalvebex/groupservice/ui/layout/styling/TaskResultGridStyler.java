/*
 * Maps a task result's type to a CSS class name. Only the exact type LTI-1.3 gets taskLti. Any
 * other type, including null, gets an empty class name because each comparison starts from the
 * literal.
 */
package de.jalvebex.groupservice.ui.layout.styling;

import com.vaadin.flow.function.SerializableFunction;

import de.jalvebex.groupservice.model.node.TaskResult;

public class TaskResultGridStyler implements SerializableFunction<TaskResult, String> {
    @Override
    public String apply(TaskResult taskResult) {
        if ("headline".equals(taskResult.getType())) {
            return "taskHeadline";
        }
        if ("url".equals(taskResult.getType())) {
            return  "taskUrl";
        }
        if ("LTI-1.3".equals(taskResult.getType())) {
            return  "taskLti";
        }
        return "";
    }
}
