/*
 * Checks the login path. A school's admin who logs in gets the teacher layout, which holds that
 * same teacher. A student stored without a password who tries to log in with an empty password
 * gets the failure notification and no logged-in student.
 */
package de.jalvebex.groupservice.school;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import de.jalvebex.groupservice.UiTestBase;
import de.jalvebex.groupservice.model.node.Teacher;
import de.jalvebex.groupservice.ui.layout.MainAppLayout;

import java.util.List;

import org.junit.jupiter.api.Test;

class LoginTest extends UiTestBase {

    @Test
    void teacherLogsInAndGetsTheTeacherLayout() throws Exception {
        Teacher admin = createSchoolWithAdmin();

        login(admin.getLoginName(), PASSWORD, "Lehrer");

        assertEquals(MainAppLayout.LayoutType.TEACHER_LAYOUT, mainAppLayout().getLayoutType());
        // The logged-in teacher must equal the one returned at creation.
        assertEquals(admin, mainAppLayout().getLoggedInTeacher());
    }

    @Test
    void anAccountWithoutAStoredPasswordDoesNotLogInWithItsNameAlone() throws Exception {
        Teacher admin = createSchoolWithAdmin();
        String schoolId = neo4JBaseService.getSchoolForTeacherByLoginName(admin.getLoginName()).get(0).getSchoolId();
        // The student is created without a stored password. aStudentEditsTheOwnProfile in
        // ProfileMenuTest has to save one before logging in.
        String loginName = SchoolSteps.createStudent(neo4JBaseService, schoolId, unique("schueler")).getLoginName();

        // An empty password with the role "Schüler" must not be enough to log in.
        login(loginName, "", "Schüler");

        assertEquals(List.of("Anmeldung fehlgeschlagen"), notificationTexts());
        assertNull(mainAppLayout().getLoggedInStudent());
    }
}
