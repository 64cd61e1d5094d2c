/*
 * Holds a subject with its id, name and description. It is Serializable but does not implement the
 * graph node interface. Equality and the hash code use only subjectId.
 */
package de.jalvebex.groupservice.model.node;

import java.io.Serializable;
import java.util.Objects;

public class Subject implements Serializable {

    private String subjectId;
    private String subjectName;
    private String description;

    public Subject() {
    }

    public String getSubjectId() {
        return subjectId;
    }

    public void setSubjectId( String subjectId ) {
        this.subjectId = subjectId;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName( String subjectName ) {
        this.subjectName = subjectName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription( String description ) {
        this.description = description;
    }

    @Override
    public String toString() {
        return "Subject{" +
            "subjectId='" + subjectId + '\'' +
            ", subjectName='" + subjectName + '\'' +
            ", description='" + description + '\'' +
            '}';
    }

    /**
     * Compares by subjectId only. For example, a subject with id "s1" named "Math" equals one with
     * id "s1" named "Maths", and two subjects with null ids are equal.
     */
    @Override
    public boolean equals( Object o ) {
        if ( this == o ) return true;
        if ( o == null || getClass() != o.getClass() ) return false;
        Subject subject = (Subject) o;
        return Objects.equals( subjectId, subject.subjectId );
    }

    @Override
    public int hashCode() {
        return Objects.hash( subjectId );
    }
}
