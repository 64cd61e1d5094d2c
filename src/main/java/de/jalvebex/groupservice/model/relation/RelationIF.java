/*
 * Contract for a relation type: a label naming it, plus a key string.
 */
package de.jalvebex.groupservice.model.relation;

public interface RelationIF {
    public String getRelationLabel();

    public String getRelationKey();
}
