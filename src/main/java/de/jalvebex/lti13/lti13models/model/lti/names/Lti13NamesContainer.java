/*
 * Groups a names-and-roles result, an id, a context and a member array, behind plain accessors.
 */
package de.jalvebex.lti13.lti13models.model.lti.names;

import java.util.Arrays;

public class Lti13NamesContainer {

    private String id;
    private Lti13NamesContext context;

    private Lti13NamesMember[] members;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Lti13NamesContext getContext() {
        return context;
    }

    public void setContext(Lti13NamesContext context) {
        this.context = context;
    }

    /**
     * Returns the stored array itself, so changes to its elements reach this container.
     */
    public Lti13NamesMember[] getMembers() {
        return members;
    }

    public void setMembers(Lti13NamesMember[] members) {
        this.members = members;
    }

    @Override
    public String toString() {
        return "NamesContainer{" +
                "id='" + id + '\'' +
                ", context=" + context +
                ", member=" + Arrays.toString(members) +
                '}';
    }
}
