/*
 * A relation labelled "StudentIn", and each getRelationKey call returns a new random UUID string.
 */
package de.jalvebex.groupservice.model.relation;

import java.util.UUID;

public class RelStudentSchool implements RelationIF {


    public RelStudentSchool() {

    }

    @Override
    public String getRelationLabel() {
        return "StudentIn";
    }


    @Override
    public String getRelationKey() {
        return UUID.randomUUID().toString();
    }

}
