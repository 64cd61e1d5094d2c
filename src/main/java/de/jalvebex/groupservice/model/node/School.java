/*
 * Represents a school as a graph node. Through NodeIf it reports the label "School", returns its
 * schoolId as the primary key and gives COL_SCHOOL_ID as that key's property name. Equality and
 * the hash code rest on schoolId alone: two instances with the same id but different names are
 * equal, and two instances with null ids are also equal.
 */
package de.jalvebex.groupservice.model.node;

import java.util.Objects;

public class School implements NodeIf {

    /**
     * getPrimaryKeyPropertyName returns this name while getPrimaryKey returns the schoolId value,
     * so the constant has to match the stored property that holds the id.
     */
    public final static String COL_SCHOOL_ID = "schoolId";

    private String schoolId;
    private String name;
    private String zip;
    private String location;
    private String street;
    private String streetNumber;
    private String country;
    private String backgroundImage;
    /**
     * These two timestamps are primitive longs, so they read 0 until they are set rather than
     * null.
     */
    private long createdAt;
    private long modifiedAt;

    public School() {
    }

    public String getSchoolId() {
        return schoolId;
    }

    public void setSchoolId( String schoolId ) {
        this.schoolId = schoolId;
    }

    public String getName() {
        return name;
    }

    public void setName( String name ) {
        this.name = name;
    }

    public String getZip() {
        return zip;
    }

    public void setZip( String zip ) {
        this.zip = zip;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation( String location ) {
        this.location = location;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet( String street ) {
        this.street = street;
    }

    public String getStreetNumber() {
        return streetNumber;
    }

    public void setStreetNumber( String streetNumber ) {
        this.streetNumber = streetNumber;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry( String country ) {
        this.country = country;
    }

    public String getBackgroundImage() {
        return backgroundImage;
    }

    public void setBackgroundImage( String backgroundImage ) {
        this.backgroundImage = backgroundImage;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt( long createdAt ) {
        this.createdAt = createdAt;
    }

    public long getModifiedAt() {
        return modifiedAt;
    }

    public void setModifiedAt( long modifiedAt ) {
        this.modifiedAt = modifiedAt;
    }

    /**
     * Leaves out backgroundImage, createdAt and modifiedAt.
     */
    @Override
    public String toString() {
        return "School{" +
            "schoolId='" + schoolId + '\'' +
            ", name='" + name + '\'' +
            ", zip='" + zip + '\'' +
            ", location='" + location + '\'' +
            ", street='" + street + '\'' +
            ", streetNumber='" + streetNumber + '\'' +
            ", country='" + country + '\'' +
            '}';
    }

    @Override
    public boolean equals( Object o ) {
        if ( this == o ) return true;
        // The getClass comparison makes a subclass instance unequal to a School even when both
        // have the same schoolId.
        if ( o == null || getClass() != o.getClass() ) return false;
        School school = (School) o;
        return Objects.equals( schoolId, school.schoolId );
    }

    /**
     * Hashes only schoolId, which keeps it consistent with equals. A School whose id changes after
     * it is put into a HashSet or used as a HashMap key can no longer be found there.
     */
    @Override
    public int hashCode() {
        return Objects.hash( schoolId );
    }

    @Override
    public String getNodeLabel() {
        return "School";
    }

    @Override
    public Object getPrimaryKey() {
        return schoolId;
    }

    /**
     * Returns COL_SCHOOL_ID ("schoolId"), the name that pairs with the value returned by
     * getPrimaryKey.
     */
    @Override
    public String getPrimaryKeyPropertyName() {
        return COL_SCHOOL_ID;
    }
}
