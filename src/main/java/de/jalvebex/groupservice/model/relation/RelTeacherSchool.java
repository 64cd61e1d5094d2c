/*
 * A relation labelled "TeacherIn", and each getRelationKey call returns a new random UUID string.
 */
package de.jalvebex.groupservice.model.relation;

import java.util.UUID;

public class RelTeacherSchool implements RelationIF {


    public RelTeacherSchool() {

    }

    @Override
    public String getRelationLabel() {
        return "TeacherIn";
    }


    @Override
    public String getRelationKey() {
        return UUID.randomUUID().toString();
    }

}
