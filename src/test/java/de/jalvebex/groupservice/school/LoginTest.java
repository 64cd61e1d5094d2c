package de.jalvebex.groupservice.school;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.jalvebex.groupservice.UiTestBase;
import de.jalvebex.groupservice.model.node.Teacher;
import de.jalvebex.groupservice.ui.layout.MainAppLayout;

import org.junit.jupiter.api.Test;

class LoginTest extends UiTestBase {

    @Test
    void teacherLogsInAndGetsTheTeacherLayout() throws Exception {
        Teacher admin = createSchoolWithAdmin();

        login(admin.getLoginName(), PASSWORD, "Lehrer");

        assertEquals(MainAppLayout.LayoutType.TEACHER_LAYOUT, mainAppLayout().getLayoutType());
        assertEquals(admin, mainAppLayout().getLoggedInTeacher());
    }
}
