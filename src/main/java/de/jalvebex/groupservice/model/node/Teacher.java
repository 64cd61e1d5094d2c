/*
 * Represents a teacher as a graph node through PersonIF. It reports the label "Teacher" and uses
 * teacherId as the primary key, under the property name COL_TEACHER_ID. Equality and the hash code
 * use only teacherId.
 */
package de.jalvebex.groupservice.model.node;

import java.util.Objects;

public class Teacher implements PersonIF {

    public final static String COL_TEACHER_ID = "teacherId";
    public final static String COL_IS_ADMIN = "isAdmin";

    private String firstName;
    private String lastName;
    private String loginName;
    /**
     * Holds the password as it was set; toString leaves it out.
     */
    private String password;
    /**
     * The field is a Boolean that setAdmin can set to null. getAdmin maps both null and false to
     * false through Boolean.TRUE.equals, so callers never receive null; for example,
     * setAdmin(null) followed by getAdmin() returns false.
     */
    private Boolean admin = false;
    /**
     * Starts null, so any two teachers whose id has not been set compare equal and share one hash
     * code.
     */
    private String teacherId = null;

    public Teacher() {
    }

    @Override
    public String getFirstName() {
        return firstName;
    }

    @Override
    public void setFirstName( String firstName ) {
        this.firstName = firstName;
    }

    @Override
    public String getLastName() {
        return lastName;
    }

    @Override
    public void setLastName( String lastName ) {
        this.lastName = lastName;
    }

    @Override
    public String getLoginName() {
        return loginName;
    }

    @Override
    public void setLoginName( String loginName ) {
        this.loginName = loginName;
    }

    @Override
    public String getPassword() {
        return password;
    }

    @Override
    public void setPassword( String password ) {
        this.password = password;
    }

    public Boolean getAdmin() {
        return Boolean.TRUE.equals( admin );
    }

    public void setAdmin( Boolean admin ) {
        this.admin = admin;
    }

    public String getTeacherId() {
        return teacherId;
    }

    public void setTeacherId( String teacherId ) {
        this.teacherId = teacherId;
    }

    /**
     * Prints the raw admin field, which can show "null" even though getAdmin returns false. The
     * password is left out.
     */
    @Override
    public String toString() {
        return "Teacher{" +
            "firstName='" + firstName + '\'' +
            ", lastName='" + lastName + '\'' +
            ", loginName='" + loginName + '\'' +
            ", admin=" + admin +
            ", teacherId='" + teacherId + '\'' +
            '}';
    }

    @Override
    public boolean equals( Object o ) {
        if ( this == o ) return true;
        if ( o == null || getClass() != o.getClass() ) return false;
        Teacher teacher = (Teacher) o;
        // The getClass check means a subclass instance never equals a Teacher, even when both have
        // the same teacherId.
        return Objects.equals( teacherId, teacher.teacherId );
    }

    @Override
    public int hashCode() {
        return Objects.hash( teacherId );
    }

    @Override
    public String getNodeLabel() {
        return "Teacher";
    }

    @Override
    public Object getPrimaryKey() {
        return teacherId;
    }

    @Override
    public String getPrimaryKeyPropertyName() {
        return COL_TEACHER_ID;
    }
}
