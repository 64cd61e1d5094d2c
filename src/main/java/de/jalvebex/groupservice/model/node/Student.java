/*
 * Student node with names, email, three comment slots, login name, password and studentId.
 * Identity rests on studentId alone: equals, hashCode and the NodeIf primary key use it, under the
 * node label Student. The comment accessors turn null into an empty string, and toString hides the
 * password.
 */
package de.jalvebex.groupservice.model.node;

import java.util.Objects;

public class Student implements PersonIF {

    /**
     * These redeclare the PersonIF constants with the same values; changing one side alone makes
     * Student.COL_FIRSTNAME and PersonIF.COL_FIRSTNAME disagree.
     */
    public final static String COL_FIRSTNAME = "firstname";
    public final static String COL_LASTNAME = "lastname";
    public final static String COL_LOGIN_NAME = "loginName";
    public final static String COL_PASSWORD = "password";
    public final static String COL_STUDENT_ID = "studentId";
    public final static String COL_EMAIL = "email";
    public final static String COL_COMMENT1 = "comment1";
    public final static String COL_COMMENT2 = "comment2";
    public final static String COL_COMMENT3 = "comment3";

    private String firstName;

    private String lastName;
    private String comment1;
    private String comment2;
    private String comment3;
    private String email;
    private String loginName;
    private String password;
    private String studentId;

    public Student() {
    }

    public Student( String firstName, String lastName, String email,
                    String comment1, String comment2, String comment3, String loginName, String password ) {
        // Only setStudentId assigns an id, so a newly constructed Student has no primary key.
        this.studentId = null;
        this.password = password;
        this.firstName = firstName;
        this.lastName = lastName;
        // Comments are stored as given, including null, so toString can still print null even
        // though the getters return an empty string.
        this.comment1 = comment1;
        this.comment2 = comment2;
        this.comment3 = comment3;
        this.email = email;
        this.loginName = loginName;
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

    public String getComment1() {
        return comment1 == null ? "" : comment1;
    }

    public void setComment1( String comment1 ) {
        // Null becomes an empty string before it is stored, so after this setter the field is
        // never null.
        if ( comment1 == null ) {
            comment1 = "";
        }
        this.comment1 = comment1;
    }

    public String getComment2() {
        return comment2 == null ? "" : comment2;
    }

    public void setComment2( String comment2 ) {
        if ( comment2 == null ) {
            comment2 = "";
        }
        this.comment2 = comment2;
    }

    public String getComment3() {
        return comment3 == null ? "" : comment3;
    }

    public void setComment3( String comment3 ) {
        if ( comment3 == null ) {
            comment3 = "";
        }
        this.comment3 = comment3;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail( String email ) {
        this.email = email;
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

    public String getStudentId() {
        return studentId;
    }

    public void setStudentId( String studentId ) {
        this.studentId = studentId;
    }


    @Override
    public String toString() {
        // The password shows as *** when set and as null when absent, so its value never reaches
        // this string; all other fields print as stored.
        return "Student{" +
            "firstName='" + firstName + '\'' +
            ", lastName='" + lastName + '\'' +
            ", comment1='" + comment1 + '\'' +
            ", comment2='" + comment2 + '\'' +
            ", comment3='" + comment3 + '\'' +
            ", email='" + email + '\'' +
            ", loginName='" + loginName + '\'' +
            ", password='" + (password == null ? null : "***") + '\'' +
            ", studentId='" + studentId + '\'' +
            '}';
    }

    @Override
    public boolean equals( Object o ) {
        if ( this == o ) return true;
        if ( o == null || getClass() != o.getClass() ) return false;
        Student student = (Student) o;
        // Two students with null studentId compare equal, so before ids are set any two students
        // count as one in a HashSet or as map keys.
        return Objects.equals( studentId, student.studentId );
    }

    @Override
    public int hashCode() {
        return Objects.hash( studentId );
    }

    @Override
    public String getNodeLabel() {
        return "Student";
    }

    @Override
    public Object getPrimaryKey() {
        return studentId;
    }

    @Override
    public String getPrimaryKeyPropertyName() {
        return COL_STUDENT_ID;
    }
}
