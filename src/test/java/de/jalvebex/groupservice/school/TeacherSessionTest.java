package de.jalvebex.groupservice.school;

import static com.github.mvysny.kaributesting.v10.ButtonKt._click;
import static com.github.mvysny.kaributesting.v10.HasValueUtilsKt._setValue;
import static com.github.mvysny.kaributesting.v10.LocatorJ._get;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.mvysny.kaributesting.v10.MockVaadin;
import com.github.mvysny.kaributesting.v10.TestingLifecycleHookKt;
import com.vaadin.flow.component.UI;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.textfield.PasswordField;

import de.jalvebex.groupservice.UiTestBase;
import de.jalvebex.groupservice.model.node.Teacher;
import de.jalvebex.groupservice.ui.layout.MainAppLayout;
import de.jalvebex.groupservice.ui.layout.utils.CookieUtil;
import de.jalvebex.groupservice.ui.layout.views.school.EditSchoolView;

import java.util.List;

import org.junit.jupiter.api.Test;

class TeacherSessionTest extends UiTestBase {

    @Test
    void aWrongPasswordIsRefusedTheRightOneShowsNameAndSchoolInTheHeader() throws Exception {
        Teacher admin = createSchoolWithAdmin();
        String schoolName = neo4JBaseService.getSchoolForTeacherByLoginName(admin.getLoginName()).get(0).getName();

        login(admin.getLoginName(), PASSWORD + "x", "Lehrer");

        assertEquals(List.of("Anmeldung fehlgeschlagen"), notificationTexts());
        assertNull(mainAppLayout().getLayoutType());

        _setValue(_get(PasswordField.class, spec -> spec.withId("tfPasswordId")), PASSWORD);
        _click(_get(Button.class, spec -> spec.withId("submitLoginId")));

        assertEquals(MainAppLayout.LayoutType.TEACHER_LAYOUT, mainAppLayout().getLayoutType());
        assertTrue(SchoolSteps.header().contains("Ada Admin<b> Schule: </b>" + schoolName), SchoolSteps.header());
    }

    @Test
    void loggingOutAndInAgainInTheSameSessionLandsOnThePageLeft() throws Exception {
        Teacher admin = createSchoolWithAdmin();
        var handlers = SchoolSteps.browserIsAt("http://localhost:8080/editSchools");
        try {
            login(admin.getLoginName(), PASSWORD, "Lehrer");
            SchoolSteps.browserSendsBackCookies();
            SchoolSteps.clickDrawerLink("linkSchoolMgmt");
            SchoolSteps.logout();
            assertNull(mainAppLayout());
            MockVaadin.clientRoundtrip();
        } finally {
            TestingLifecycleHookKt.setPendingJavascriptInvocationHandlers(handlers);
        }
        SchoolSteps.browserSendsBackCookies();
        assertEquals("http://localhost:8080/editSchools", CookieUtil.getCookie("vaadineo-URL").getValue());

        // from here on no client-side navigation is followed: the server routes the login to the page, once
        login(admin.getLoginName(), PASSWORD, "Lehrer");

        assertEquals(MainAppLayout.LayoutType.TEACHER_LAYOUT, mainAppLayout().getLayoutType());
        _get(EditSchoolView.class);
        assertNull(UI.getCurrent().getSession().getAttribute("loginUrl"));
    }
}
