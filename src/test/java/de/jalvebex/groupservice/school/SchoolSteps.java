package de.jalvebex.groupservice.school;

import static com.github.mvysny.kaributesting.v10.ButtonKt._click;
import static com.github.mvysny.kaributesting.v10.LocatorJ._find;
import static com.github.mvysny.kaributesting.v10.LocatorJ._get;

import com.github.mvysny.fakeservlet.FakeRequest;
import com.github.mvysny.fakeservlet.FakeResponse;
import com.github.mvysny.kaributesting.v10.ContextMenuKt;
import com.github.mvysny.kaributesting.v10.RouterLinkKt;
import com.github.mvysny.kaributesting.v10.TestingLifecycleHookKt;
import com.vaadin.flow.component.Html;
import com.vaadin.flow.component.UI;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.internal.PendingJavaScriptInvocation;
import com.vaadin.flow.component.menubar.MenuBar;
import com.vaadin.flow.router.RouterLink;
import com.vaadin.flow.server.VaadinServletRequest;
import com.vaadin.flow.server.VaadinServletResponse;

import de.jalvebex.groupservice.model.node.Student;
import de.jalvebex.groupservice.neodb.Neo4JBaseService;

import elemental.json.Json;
import jakarta.servlet.ServletRequestWrapper;
import jakarta.servlet.ServletResponseWrapper;
import jakarta.servlet.http.Cookie;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** Steps through the drawer, the header and the avatar menu, and what a browser does that Karibu leaves out. */
final class SchoolSteps {

    private SchoolSteps() {
    }

    static void clickDrawerLink(String id) {
        RouterLinkKt._click(_get(RouterLink.class, spec -> spec.withId(id)));
    }

    static void clickAvatarItem(String caption) {
        // The avatar menu must be the only MenuBar on screen, since _get fails on none or on
        // several.
        ContextMenuKt._clickItemWithCaption(_get(MenuBar.class), caption);
    }

    static void logout() {
        _click(_get(Button.class, spec -> spec.withId("logoutId")));
    }

    /** The header's text with the logged-in name and school. */
    static String header() {
        // Returns "" when no header is shown, so a contains check fails instead of throwing.
        return _find(Html.class).stream().map(Html::getInnerHtml).filter(html -> html.contains("Schule: "))
                .findFirst().orElse("");
    }

    /** A student of the school, stored as StudentDialog stores a new one (no password yet). */
    static Student createStudent(Neo4JBaseService service, String schoolId, String loginName) {
        Student student = new Student();
        // A random id keeps students of different tests apart.
        student.setStudentId(UUID.randomUUID().toString());
        student.setFirstName("Sina");
        student.setLastName("Schueler");
        student.setEmail(loginName + "@schule.de");
        student.setLoginName(loginName);
        service.createStudent(student);
        // The node alone is not enough; the StudentIn relationship ties the student to the school.
        service.createRelPersonSchool(schoolId, student, "Student", "StudentIn");
        return student;
    }

    /**
     * Like the browser at the given address: answers "window.location.href" with it, and lets the client router
     * follow a navigation the server hands to the client; until the returned handlers are restored.
     */
    static List<Function1<PendingJavaScriptInvocation, Unit>> browserIsAt(String href) {
        // The handlers in place now are returned, so the caller can put them back once the test is
        // done.
        List<Function1<PendingJavaScriptInvocation, Unit>> before = TestingLifecycleHookKt.getPendingJavascriptInvocationHandlers();
        // Works on a copy, so the returned list stays as it was.
        List<Function1<PendingJavaScriptInvocation, Unit>> handlers = new ArrayList<>(before);
        handlers.add(invocation -> {
            String js = invocation.getInvocation().getExpression();
            if (js.contains("window.location.href")) {
                // Answers the script with the given address as a JSON string.
                invocation.complete(Json.create(href));
            } else if (js.contains("vaadin-router-go")) {
                UI.getCurrent().navigate(URI.create((String) invocation.getInvocation().getParameters().get(0)).getPath());
            }
            // Any other script is left unanswered by this handler.
            return Unit.INSTANCE;
        });
        TestingLifecycleHookKt.setPendingJavascriptInvocationHandlers(handlers);
        return before;
    }

    /** Like the browser: sends the cookies set so far with the next requests. */
    static void browserSendsBackCookies() {
        // Vaadin wraps the servlet objects, so they are unwrapped to reach Karibu's fake request
        // and response.
        FakeRequest request = (FakeRequest) unwrap(VaadinServletRequest.getCurrent());
        FakeResponse response = (FakeResponse) unwrap(VaadinServletResponse.getCurrent());
        // Replaces the request's cookies with all the cookies the response has set so far.
        request.setCookiesInt(response.getCookies().toArray(new Cookie[0]));
    }

    private static Object unwrap(Object wrapper) {
        // Request wrappers are peeled first and response wrappers second; each loop does nothing
        // to an object of the other kind.
        while (wrapper instanceof ServletRequestWrapper request) {
            wrapper = request.getRequest();
        }
        while (wrapper instanceof ServletResponseWrapper response) {
            wrapper = response.getResponse();
        }
        return wrapper;
    }
}
