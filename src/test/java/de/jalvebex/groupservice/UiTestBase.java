package de.jalvebex.groupservice;

import static com.github.mvysny.kaributesting.v10.ButtonKt._click;
import static com.github.mvysny.kaributesting.v10.HasValueUtilsKt._setValue;
import static com.github.mvysny.kaributesting.v10.LocatorJ._get;

import com.github.mvysny.kaributesting.v10.MockVaadin;
import com.github.mvysny.kaributesting.v10.NotificationsKt;
import com.github.mvysny.kaributesting.v10.Routes;
import com.github.mvysny.kaributesting.v10.spring.MockSpringServlet;
import com.vaadin.flow.component.UI;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.combobox.ComboBox;
import com.vaadin.flow.component.notification.Notification;
import com.vaadin.flow.component.textfield.PasswordField;
import com.vaadin.flow.component.textfield.TextField;

import de.jalvebex.groupservice.model.node.School;
import de.jalvebex.groupservice.model.node.Teacher;
import de.jalvebex.groupservice.neodb.Neo4JBaseService;
import de.jalvebex.groupservice.service.security.CryptDecryptHelper;
import de.jalvebex.groupservice.ui.layout.MainAppLayout;
import de.jalvebex.groupservice.ui.layout.views.teacher.HomeView;

import java.util.List;
import java.util.UUID;

import kotlin.jvm.functions.Function0;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ApplicationContext;

/**
 * Runs the real views in a mocked Vaadin UI (Karibu) against the Spring context and the Neo4j of stubs/neo4j.
 * Each test makes its own school with names of its own, so tests share the database without clashing.
 */
@SpringBootTest
public abstract class UiTestBase {

    /**
     * Plain text for logging in. Test teachers store it only in the form returned by cryptString.
     */
    protected static final String PASSWORD = "Geheim-123";

    private static Routes routes;

    @Autowired
    protected ApplicationContext ctx;

    @Autowired
    protected Neo4JBaseService neo4JBaseService;

    @BeforeAll
    static void discoverRoutes() {
        // Scans once per test class. The de.jalvebex prefix picks up views in all subpackages.
        routes = new Routes().autoDiscoverViews("de.jalvebex");
    }

    @BeforeEach
    void setupVaadin() {
        // The same factory goes to MockVaadin and to the servlet, so both create the same UI type.
        final Function0<UI> uiFactory = UI::new;
        MockVaadin.setup(uiFactory, new MockSpringServlet(routes, ctx, uiFactory));
    }

    @AfterEach
    void tearDownVaadin() {
        // Drops the mocked UI and session, so the next test does not start with the previous
        // login.
        MockVaadin.tearDown();
    }

    protected static String unique(String prefix) {
        // Appends the first eight hex characters of a random UUID, so unique("admin") gives
        // something like "admin3f2a9c1d".
        return prefix + UUID.randomUUID().toString().substring(0, 8);
    }

    /** A school with its first admin teacher, stored as CreateSchoolView stores them; the teacher's password is PASSWORD. */
    protected Teacher createSchoolWithAdmin() throws Exception {
        School school = new School();
        school.setSchoolId(UUID.randomUUID().toString());
        school.setName(unique("Testschule "));
        school.setZip("12345");
        Teacher teacher = new Teacher();
        teacher.setTeacherId(UUID.randomUUID().toString());
        teacher.setFirstName("Ada");
        teacher.setLastName("Admin");
        teacher.setLoginName(unique("admin"));
        // Stored the same way CreateSchoolView stores the first teacher: admin, with the password
        // run through cryptString.
        teacher.setAdmin(true);
        teacher.setPassword(CryptDecryptHelper.cryptString(PASSWORD));
        neo4JBaseService.createTeacherAndSchool(school, teacher);
        return teacher;
    }

    /** a teacher of the school who is no admin, with the test password */
    protected Teacher createTeacher(String schoolId, String firstName, String lastName) throws Exception {
        Teacher teacher = new Teacher();
        teacher.setTeacherId(UUID.randomUUID().toString());
        teacher.setFirstName(firstName);
        teacher.setLastName(lastName);
        // The random suffix lets tests reuse the same first name without login-name clashes.
        teacher.setLoginName(unique(firstName.toLowerCase()));
        teacher.setPassword(CryptDecryptHelper.cryptString(PASSWORD));
        neo4JBaseService.createPerson(teacher);
        neo4JBaseService.createRelPersonSchool(schoolId, teacher, "Teacher", "TeacherIn");
        return teacher;
    }

    /** Opens the home page, then logs in through the drawer's login button and the LoginDialog; type is "Lehrer" or "Schüler". */
    protected void login(String loginName, String password, String type) {
        UI.getCurrent().navigate(HomeView.class);
        _click(_get(Button.class, spec -> spec.withId("loginLink")));
        _setValue(_get(TextField.class, spec -> spec.withId("tfUserNameId")), loginName);
        _setValue(_get(PasswordField.class, spec -> spec.withId("tfPasswordId")), password);
        // The type must equal the text of an item in the login dialog's combo box.
        _setValue(_get(ComboBox.class, spec -> spec.withId("typeComboId")), type);
        _click(_get(Button.class, spec -> spec.withId("submitLoginId")));
    }

    protected MainAppLayout mainAppLayout() {
        return (MainAppLayout) UI.getCurrent().getSession().getAttribute("loginData");
    }

    /** The texts of the notifications shown so far; clears them. */
    protected static List<String> notificationTexts() {
        // Reads each notification's text property. Clearing afterwards means the next call returns
        // only newer notifications.
        List<String> texts = NotificationsKt.getNotifications().stream()
                .map(Notification::getElement).map(element -> element.getProperty("text")).toList();
        NotificationsKt.clearNotifications();
        return texts;
    }
}
