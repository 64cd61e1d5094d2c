/*
 * Pairs a value of any type with its display text for a combo box. toString returns only the text,
 * so anything that renders an entry through toString shows that text. Both fields are final, and
 * equality and the hash code use only the id.
 */
package de.jalvebex.groupservice.model.ui;

import java.io.Serializable;
import java.util.Objects;

/** An entry of a combo box: the object it stands for and the text it shows. */
public class ComboShort<T> implements Serializable {

    private final T id;
    private final String description;

    public ComboShort( T id, String description ) {
        this.id = id;
        this.description = description;
    }

    public T getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return description;
    }

    /**
     * Compares ids only. For example, new ComboShort<>(5, "a") equals new ComboShort<>(5, "b"), so
     * a list can hold two entries with different text that count as the same item.
     */
    @Override
    public boolean equals( Object o ) {
        if ( this == o ) return true;
        if ( o == null || getClass() != o.getClass() ) return false;
        return Objects.equals( id, ( (ComboShort<?>) o ).id );
    }

    @Override
    public int hashCode() {
        return Objects.hash( id );
    }
}
