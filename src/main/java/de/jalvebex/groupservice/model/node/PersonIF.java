/*
 * Person node contract adding accessors for first name, last name, login name and password, plus
 * the property names for those four values.
 */
package de.jalvebex.groupservice.model.node;

public interface PersonIF extends NodeIf {
    final static String COL_FIRSTNAME = "firstname";
    final static String COL_LASTNAME = "lastname";
    final static String COL_LOGIN_NAME = "loginName";
    final static String COL_PASSWORD = "password";

    String getFirstName();

    void setFirstName( String firstName );

    String getLastName();

    void setLastName( String lastName );

   String getLoginName();

   void setLoginName( String loginName );

    String getPassword();

   void setPassword( String password );
}
