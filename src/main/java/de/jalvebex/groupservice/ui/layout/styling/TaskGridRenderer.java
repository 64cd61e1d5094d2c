/*
 * Holds Vaadin grid cell renderers that fill a Div from a Task, and most of them blank the cell
 * for headline tasks. Only the icon renderer needs the injected URL checker, so it is an instance
 * field while the others are static.
 */
package de.jalvebex.groupservice.ui.layout.styling;

import com.vaadin.flow.component.html.Div;
import com.vaadin.flow.component.html.Image;
import com.vaadin.flow.function.SerializableBiConsumer;

import de.jalvebex.groupservice.model.node.Task;
import de.jalvebex.groupservice.service.groupservice.TaskIconUrlChecker;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

@Component
public class TaskGridRenderer {

    /**
     * Set once by the constructor and read only by taskIconRenderer when a cell is rendered.
     */
    private TaskIconUrlChecker taskIconUrlChecker;

    /**
     * Replaces the cell text. LineItem, headline and url tasks get an empty cell, and every other
     * type shows its LTI line item maximum points as text.
     */
    public static final SerializableBiConsumer<Div, Task> pointRenderer = (source, task) -> {
        if (task.getType().equals("LineItem")) {
            source.setText("");
        } else if(!("headline".equals(task.getType())) && !("url".equals(task.getType()))) {
            String divText = "" + task.getLtiLineItemMaxPoints();
            source.setText(divText);
        } else {
            source.setText("");
        }
    };


    /**
     * Adds nothing when the icon URL is null, empty or whitespace. Otherwise the URL is passed
     * through the checker, and a 20 by 20 pixel image is appended to the Div.
     */
    public SerializableBiConsumer<Div, Task> taskIconRenderer = (source, task) -> {
        if (StringUtils.isNotBlank(task.getLtiIconUrl())) {
            String urlOfIcon = taskIconUrlChecker.getTaskUrl(task.getLtiIconUrl());
            Image image = new Image(urlOfIcon, "TaskIcon");
            image.setHeight("20px");
            image.setWidth("20px");
            source.add(image);
        }
    };

    /**
     * Unlike pointRenderer, this appends text to the Div instead of replacing it.
     */
    public static final SerializableBiConsumer<Div, Task> taskTypeRenderer = (source, task) -> {
        if (task.getType().equals("headline")) {
            source.add("");
        } else {
            source.add(task.getType());
        }
    };

    public static final SerializableBiConsumer<Div, Task> taskTypeDescriptionRenderer = (source, task) -> {
        if (task.getType().equals("headline")) {
            source.add("");
        } else {
            source.add(task.getDescription());
        }
    };

    public static final SerializableBiConsumer<Div, Task> taskTypeIdRenderer = (source, task) -> {
        if (task.getType().equals("headline")) {
            source.add("");
        } else {
            source.add(task.getTaskId());
        }
    };

    public TaskGridRenderer(TaskIconUrlChecker taskIconUrlChecker) {
        this.taskIconUrlChecker = taskIconUrlChecker;
    }

}
