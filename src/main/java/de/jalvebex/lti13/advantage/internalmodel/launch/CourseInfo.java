/*
 * A serializable holder for a course's id and long name, filled through setters and printed by
 * toString for logging.
 */
package de.jalvebex.lti13.advantage.internalmodel.launch;

import java.io.Serializable;

public class CourseInfo implements Serializable {

    private String id;
    private String longName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLongName() {
        return longName;
    }

    public void setLongName(String longName) {
        this.longName = longName;
    }

    @Override
    public String toString() {
        // Null fields print as 'null' inside the quotes.
        return "CourseInfo{" +
                "id='" + id + '\'' +
                ", longName='" + longName + '\'' +
                '}';
    }
}
