/*
 * Mutable tally of created and deleted counts, both starting at zero; the add methods accumulate
 * onto the current value while the setters replace it.
 */
package de.jalvebex.groupservice.model;

public class CreateDeleteCounter {
    private int deleted;
    private int created;

    public int getDeleted() {
        return deleted;
    }

    public void setDeleted( int deleted ) {
        this.deleted = deleted;
    }

    public int getCreated() {
        return created;
    }

    public void setCreated( int created ) {
        this.created = created;
    }

    /**
     * A negative number lowers the total, and int overflow wraps around.
     */
    public void addCreated( int number ) {
        created += number;

    }

    public void addDeleted( int number ) {
        deleted += number;
    }

    @Override
    public String toString() {
        return "CreateDeleteCounter{" +
            "deleted=" + deleted +
            ", created=" + created +
            '}';
    }
}
