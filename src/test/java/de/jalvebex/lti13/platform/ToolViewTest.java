package de.jalvebex.lti13.platform;

import static com.github.mvysny.kaributesting.v10.GridKt._size;
import static com.github.mvysny.kaributesting.v10.GridKt._selectRow;
import static com.github.mvysny.kaributesting.v10.LocatorJ._click;
import static com.github.mvysny.kaributesting.v10.LocatorJ._find;
import static com.github.mvysny.kaributesting.v10.LocatorJ._get;
import static com.github.mvysny.kaributesting.v10.LocatorJ._setValue;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vaadin.flow.component.UI;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.dialog.Dialog;
import com.vaadin.flow.component.grid.Grid;
import com.vaadin.flow.component.html.Pre;
import com.vaadin.flow.component.textfield.TextArea;
import com.vaadin.flow.component.textfield.TextField;

import de.jalvebex.groupservice.model.node.Student;
import de.jalvebex.groupservice.model.node.Task;
import de.jalvebex.groupservice.model.node.Tool;
import de.jalvebex.groupservice.ui.layout.dialogs.ToolDialog;
import de.jalvebex.groupservice.ui.layout.dialogs.ToolInfoDialog;
import de.jalvebex.groupservice.ui.layout.views.teacher.ToolView;

import io.fusionauth.jwt.domain.JWT;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ToolViewTest extends LtiTestBase {

    @BeforeEach
    void school() throws Exception {
        createSchool();
    }

    private void openToolView() {
        login(admin.getLoginName(), PASSWORD, "Lehrer");
        UI.getCurrent().navigate(ToolView.class);
    }

    @Test
    void adminAddsToolWithGeneratedKeyPairAndEditsIt() {
        openToolView();
        _click(_get(Button.class, spec -> spec.withText("Hinzufügen")));
        ToolDialog dialog = _get(ToolDialog.class);
        String toolId = unique("tool").replace("-", "");
        field(dialog, "Tool-ID", toolId);
        field(dialog, "Deployment-ID", "1");
        field(dialog, "URL des Tools", "https://tool.example.org/");
        field(dialog, "Name des Tools", "Mathe-Tool");
        field(dialog, "Beschreibung", "Brüche");
        field(dialog, "Client-ID", "client-1");
        field(dialog, "Deep-Linking-URL", "https://tool.example.org/deeplink");
        field(dialog, "Login-Init-URL", "https://tool.example.org/login");
        field(dialog, "JWKS-URL des Tools", "https://tool.example.org/jwks");
        _setValue(_get(dialog, TextArea.class, spec -> spec.withLabel("Redirect-URLs")),
                "https://tool.example.org/launch\nhttps://tool.example.org/launch2");
        _click(_get(dialog, Button.class, spec -> spec.withText("Speichern")));

        Tool saved = neo4JBaseService.getToolsById(toolId).get(0);
        assertEquals(List.of("Mathe-Tool", "client-1", "https://tool.example.org/login",
                        "https://tool.example.org/launch\nhttps://tool.example.org/launch2"),
                List.of(saved.getToolName(), saved.getClientId(), saved.getLoginInitUrl(), saved.getRedirectUrls()));
        assertKeyPairSignsAndVerifies(saved);
        assertFalse(saved.toString().contains(saved.getPrivateKeyAsPem()), "the private key stays out of logs");
        Grid<?> grid = _get(Grid.class);
        assertEquals(1, _size(grid));

        _selectRow(grid, 0);
        _click(_get(Button.class, spec -> spec.withText("Ändern")));
        dialog = _get(ToolDialog.class);
        _click(_get(dialog, Button.class, spec -> spec.withText("Neues Schlüsselpaar")));
        field(dialog, "Name des Tools", "Bruch-Tool");
        _click(_get(dialog, Button.class, spec -> spec.withText("Speichern")));

        Tool edited = neo4JBaseService.getToolsById(toolId).get(0);
        assertEquals("Bruch-Tool", edited.getToolName());
        assertNotEquals(saved.getKeyId(), edited.getKeyId());
        assertKeyPairSignsAndVerifies(edited);
    }

    @Test
    void aNewKeyPairKeepsTheUnsavedEditsAndCancelLeavesTheToolAsItWas() throws Exception {
        Tool tool = createTool(TOOL_URL);
        openToolView();
        Grid<?> grid = _get(Grid.class);
        _selectRow(grid, 0);
        _click(_get(Button.class, spec -> spec.withText("Ändern")));
        ToolDialog dialog = _get(ToolDialog.class);

        field(dialog, "Name des Tools", "Bruch-Tool");
        _click(_get(dialog, Button.class, spec -> spec.withText("Neues Schlüsselpaar")));
        assertEquals("Bruch-Tool", _get(dialog, TextField.class, spec -> spec.withLabel("Name des Tools")).getValue());
        _click(_get(dialog, Button.class, spec -> spec.withText("Abbrechen")));

        Tool shown = (Tool) grid.getSelectedItems().iterator().next();
        assertEquals(List.of(tool.getToolName(), tool.getKeyId()), List.of(shown.getToolName(), shown.getKeyId()));
    }

    @Test
    void toolIdOfAnotherToolOrTooShortIsRefused() throws Exception {
        Tool existing = createTool(TOOL_URL);
        openToolView();
        _click(_get(Button.class, spec -> spec.withText("Hinzufügen")));
        TextField toolId = _get(_get(ToolDialog.class), TextField.class, spec -> spec.withLabel("Tool-ID"));

        _setValue(toolId, existing.getToolId());
        assertEquals("Diese Tool-ID gibt es schon.", toolId.getErrorMessage());
        _setValue(toolId, "ab1");
        assertEquals("Die Tool-ID muss mindestens 4 Zeichen haben (nur Buchstaben a-z, A-Z und Ziffern).", toolId.getErrorMessage());
        assertTrue(toolId.isInvalid());
        _setValue(toolId, existing.getToolId());
        assertEquals("Diese Tool-ID gibt es schon.", toolId.getErrorMessage());
    }

    @Test
    void infoDialogNamesThePlatformEndpointsForTheTool() throws Exception {
        Tool tool = createTool(TOOL_URL);
        openToolView();
        _selectRow(_get(Grid.class), 0);
        _click(_get(Button.class, spec -> spec.withText("Info")));

        List<String> lines = new ArrayList<>(_find(_get(ToolInfoDialog.class), Pre.class).stream().map(Pre::getText).toList());
        assertTrue(lines.remove(2).matches("OIDC-Login-URL: http://localhost:8080/platformapi/v1/lti13/platform/.+/auth"), lines.toString());
        assertEquals(List.of("Client-ID: " + tool.getClientId(),
                "Deployment-ID: 1",
                "Access-Token-URL: http://localhost:8080/platformapi/v1/lti13/platform/" + tool.getToolId() + "/token",
                "JWKS-URL: http://localhost:8080/platformapi/v1/lti13/platform/" + tool.getToolId() + "/jwks",
                "Issuer: http://localhost:8080/"), lines);
    }

    @Test
    void deleteIsRefusedWhileTasksUseTheToolAndDoneAfterConfirmation() throws Exception {
        Tool tool = createTool(TOOL_URL);
        Student student = new Student();
        Task task = createLtiTask(createCourse(student), tool, student);
        openToolView();
        _selectRow(_get(Grid.class), 0);
        notificationTexts();

        _click(_get(Button.class, spec -> spec.withText("Löschen")));
        assertEquals(List.of("Das Tool " + tool.getToolName() + " wird noch von 1 Aufgaben benutzt und kann nicht gelöscht werden."),
                notificationTexts());
        assertEquals(1, neo4JBaseService.getToolsById(tool.getToolId()).size());

        neo4JBaseService.deleteTasks(task.getTaskId());
        _click(_get(Button.class, spec -> spec.withText("Löschen")));
        _click(_get(_get(Dialog.class), Button.class, spec -> spec.withText("Löschen")));
        assertEquals(List.of("Tool " + tool.getToolName() + " gelöscht."), notificationTexts());
        assertTrue(neo4JBaseService.getToolsById(tool.getToolId()).isEmpty());
        assertEquals(0, _size(_get(Grid.class)));
    }

    private static void field(Dialog dialog, String label, String value) {
        _setValue(_get(dialog, TextField.class, spec -> spec.withLabel(label)), value);
    }

    private static void assertKeyPairSignsAndVerifies(Tool tool) {
        assertTrue(tool.getPrivateKeyAsPem().startsWith("-----BEGIN PRIVATE KEY-----"), tool.getPrivateKeyAsPem());
        assertTrue(tool.getPublicKeyAsPem().startsWith("-----BEGIN PUBLIC KEY-----"), tool.getPublicKeyAsPem());
        String jwt = sign(new JWT().setSubject("probe"), tool.getPrivateKeyAsPem(), tool.getKeyId());
        assertEquals("probe", verifiedClaims(jwt, tool).get("sub"));
    }
}
