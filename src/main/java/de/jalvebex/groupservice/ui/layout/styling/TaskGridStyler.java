/*
 * Maps a task's type to a CSS class name: headline and url get their own classes, and any other
 * type falls back to taskLti.
 */
package de.jalvebex.groupservice.ui.layout.styling;

import com.vaadin.flow.function.SerializableFunction;

import de.jalvebex.groupservice.model.node.Task;

public class TaskGridStyler implements SerializableFunction<Task, String> {
    @Override
    public String apply(Task task) {
        if (task.getType().equals("headline")) {
            return "taskHeadline";
        }
        if (task.getType().equals("url")) {
            return  "taskUrl";
        }
        return "taskLti";
    }
}
