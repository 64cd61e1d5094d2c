/*
 * Learning group identified by groupId: equality, hash code, string form and the NodeIf primary
 * key all use it, with the node labelled LearningGroup. The group name is plain data and plays no
 * part in identity.
 */
package de.jalvebex.groupservice.model.node;

import java.io.Serializable;
import java.util.Objects;

public class LearningGroup implements NodeIf, Serializable {
    /**
     * Property names for the node; this class itself uses only COLL_GROUP_ID.
     */
    public final static String COLL_LERANGROUPNAME = "learngroupName";
    public final static String COLL_GROUP_ID = "groupId";
    public final static String COLL_MODIFIED = "modified";
    private String learnGroupname;
    private String groupId;

    public LearningGroup() {
    }

    public LearningGroup( String learnGroupname, String groupId ) {
        this.learnGroupname = learnGroupname;
        this.groupId = groupId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId( String groupId ) {
        this.groupId = groupId;
    }

    public String getLearnGroupname() {
        return learnGroupname;
    }

    public void setLearnGroupname( String learnGroupname ) {
        this.learnGroupname = learnGroupname;
    }

    @Override
    public boolean equals( Object o ) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        LearningGroup that = (LearningGroup) o;
        // Two groups with null groupId compare equal, so groups without an id collapse into one
        // entry in a HashSet.
        return Objects.equals( groupId, that.groupId );
    }

    @Override
    public int hashCode() {
        return Objects.hash( groupId );
    }

    @Override
    public String toString() {
        return "GroupId(" + groupId + ")";
    }

    @Override
    public String getNodeLabel() {
        return "LearningGroup";
    }

    @Override
    public Object getPrimaryKey() {
        return groupId;
    }

    @Override
    public String getPrimaryKeyPropertyName() {
        return COLL_GROUP_ID;
    }
}
