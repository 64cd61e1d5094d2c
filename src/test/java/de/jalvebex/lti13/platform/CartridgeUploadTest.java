package de.jalvebex.lti13.platform;

import static com.github.mvysny.kaributesting.v10.GridKt._selectAll;
import static com.github.mvysny.kaributesting.v10.GridKt._size;
import static com.github.mvysny.kaributesting.v10.LocatorJ._click;
import static com.github.mvysny.kaributesting.v10.LocatorJ._get;
import static com.github.mvysny.kaributesting.v10.UploadKt._upload;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vaadin.flow.component.UI;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.grid.Grid;
import com.vaadin.flow.component.textfield.TextArea;
import com.vaadin.flow.component.upload.Upload;

import de.jalvebex.groupservice.model.node.Course;
import de.jalvebex.groupservice.model.node.Student;
import de.jalvebex.groupservice.model.node.Task;
import de.jalvebex.groupservice.model.node.Tool;
import de.jalvebex.groupservice.ui.layout.dialogs.Lti13TccUploadDialog;
import de.jalvebex.groupservice.ui.layout.views.teacher.TaskView;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Comparator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;

class CartridgeUploadTest extends LtiTestBase {

    @Test
    void cartridgeGivesTheCourseItsHeadlineAndTasksEachOfTheToolWithTheLongestMatchingUrl() throws Exception {
        createSchool();
        Tool general = createTool(TOOL_URL);
        Tool math = createTool(TOOL_URL + "math/");
        Student student = new Student();
        Course course = createCourse(student);
        Lti13TccUploadDialog dialog = openUploadDialog();

        _upload(_get(dialog, Upload.class), "kurs.imscc", "application/zip",
                cartridge(TOOL_URL + "math/bruch", TOOL_URL + "quiz"));
        Grid<?> grid = _get(dialog, Grid.class);
        assertEquals(3, _size(grid));
        _selectAll(grid);
        _click(_get(dialog, Button.class, spec -> spec.withText("Speichern")));

        List<Task> tasks = neo4JBaseService.getTasksForCourse(course.getCourseId()).stream()
                .sorted(Comparator.comparing(Task::getStructure)).toList();
        assertEquals(List.of("Kapitel 1", "Bruchrechnen", "Quiz"), tasks.stream().map(Task::getName).toList());
        assertEquals(List.of("headline", "LTI-1.3", "LTI-1.3"), tasks.stream().map(Task::getType).toList());
        assertEquals(List.of(math.getToolId(), general.getToolId()), List.of(tasks.get(1).getToolId(), tasks.get(2).getToolId()));
        assertEquals("Brüche üben", tasks.get(1).getDescription());
        assertEquals(2, neo4JBaseService.getTasksPerStudentAndCourse(student.getStudentId(), course.getCourseId()).size());
    }

    @Test
    void cartridgeWithALinkNoToolServesIsNotOffered() throws Exception {
        createSchool();
        createTool(TOOL_URL + "math/");
        Course course = createCourse(new Student());
        Lti13TccUploadDialog dialog = openUploadDialog();

        _upload(_get(dialog, Upload.class), "kurs.imscc", "application/zip",
                cartridge(TOOL_URL + "math/bruch", TOOL_URL + "quiz"));

        assertEquals(0, _size(_get(dialog, Grid.class)));
        assertEquals("Fehler beim Import:\nKein Tool für die Aufgabe Quiz gefunden (URL " + TOOL_URL + "quiz).\n",
                _get(dialog, TextArea.class).getValue());
        assertTrue(neo4JBaseService.getTasksForCourse(course.getCourseId()).isEmpty());
    }

    @Test
    void resourceThatNoItemReferencesIsSkipped() throws Exception {
        createSchool();
        createTool(TOOL_URL);
        createCourse(new Student());
        Lti13TccUploadDialog dialog = openUploadDialog();

        _upload(_get(dialog, Upload.class), "kurs.imscc", "application/zip", cartridge(TOOL_URL + "bruch", TOOL_URL + "quiz",
                "<resource identifier=\"r3\" type=\"webcontent\"><file href=\"r3/bild.png\"/></resource>"));

        assertEquals(3, _size(_get(dialog, Grid.class)));
    }

    private Lti13TccUploadDialog openUploadDialog() {
        login(admin.getLoginName(), PASSWORD, "Lehrer");
        UI.getCurrent().navigate(TaskView.class);
        _click(_get(Button.class, spec -> spec.withText("IMSCC-Import")));
        return _get(Lti13TccUploadDialog.class);
    }

    /** an IMS common cartridge: a headline holding two LTI links */
    private static byte[] cartridge(String url1, String url2) throws Exception {
        return cartridge(url1, url2, "");
    }

    /** the cartridge with a further resource */
    private static byte[] cartridge(String url1, String url2, String resource) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            entry(zip, "imsmanifest.xml", """
                    <?xml version="1.0" encoding="UTF-8"?>
                    <manifest identifier="cc1" xmlns="http://www.imsglobal.org/xsd/imsccv1p1/imscp_v1p1">
                      <organizations><organization identifier="org1" structure="rooted-hierarchy">
                        <item identifier="h1"><title>Kapitel 1</title>
                          <item identifier="i1" identifierref="r1"><title>Bruchrechnen</title></item>
                          <item identifier="i2" identifierref="r2"><title>Quiz</title></item>
                        </item>
                      </organization></organizations>
                      <resources>
                        <resource identifier="r1" type="imsbasiclti_xmlv1p0"><file href="r1/link.xml"/></resource>
                        <resource identifier="r2" type="imsbasiclti_xmlv1p0"><file href="r2/link.xml"/></resource>
                        %s
                      </resources>
                    </manifest>""".formatted(resource));
            entry(zip, "r1/link.xml", link("Bruchrechnen", "Brüche üben", url1));
            entry(zip, "r2/link.xml", link("Quiz", "Ein Quiz", url2));
        }
        return bytes.toByteArray();
    }

    private static String link(String title, String description, String url) {
        return """
                <?xml version="1.0" encoding="UTF-8"?>
                <cartridge_basiclti_link xmlns="http://www.imsglobal.org/xsd/imslticc_v1p0"
                    xmlns:blti="http://www.imsglobal.org/xsd/imsbasiclti_v1p0">
                  <blti:title>%s</blti:title>
                  <blti:description>%s</blti:description>
                  <blti:secure_launch_url>%s</blti:secure_launch_url>
                </cartridge_basiclti_link>""".formatted(title, description, url);
    }

    private static void entry(ZipOutputStream zip, String name, String content) throws Exception {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(content.getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
    }
}
