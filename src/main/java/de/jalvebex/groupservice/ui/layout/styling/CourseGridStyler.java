/*
 * Picks a CSS class for a course row by comparing its start and end timestamps with the current
 * time in milliseconds.
 */
package de.jalvebex.groupservice.ui.layout.styling;

import com.vaadin.flow.function.SerializableFunction;

import de.jalvebex.groupservice.model.node.Course;

public class CourseGridStyler implements SerializableFunction<Course, String> {

    @Override
    public String apply(Course course) {
        Long now = System.currentTimeMillis();
        // Checked first, so a course that has not started yet is green even if its end timestamp
        // is already past.
        if (course.getStartsAt() > now) {
            return "background-green";
        }
        if (course.getEndsAt() < now) {
            return "background-gray";
        }
        return "background-white";
    }
}
