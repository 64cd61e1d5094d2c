package de.jalvebex.lti13.services;

import static com.github.mvysny.kaributesting.v10.ButtonKt._click;
import static com.github.mvysny.kaributesting.v10.GridKt._get;
import static com.github.mvysny.kaributesting.v10.GridKt._size;
import static com.github.mvysny.kaributesting.v10.LocatorJ._get;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.vaadin.flow.component.UI;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.grid.Grid;

import de.jalvebex.groupservice.model.node.Task;
import de.jalvebex.groupservice.model.node.TaskResult;
import de.jalvebex.groupservice.ui.layout.views.students.StudentGradesView;
import de.jalvebex.groupservice.ui.layout.views.teacher.TaskViewWithGradeAsSubView;

import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class AssignmentAndGradeServiceTest extends Lti13ServiceTestBase {

    static final String SCORE_TYPE = "application/vnd.ims.lis.v1.score+json";

    String lineItems() {
        return "lineitems/" + fx.tool.getToolId() + "/" + fx.course.getCourseId();
    }

    String lineItem(String taskId) {
        return "lineitem/" + fx.tool.getToolId() + "/" + fx.course.getCourseId() + "/" + taskId;
    }

    String score(String userId, double scoreGiven, String comment) {
        return "{\"userId\":\"" + userId + "\",\"scoreGiven\":" + scoreGiven + ",\"scoreMaximum\":10,\"comment\":\"" + comment
                + "\",\"timestamp\":\"2024-05-01T10:00:00Z\",\"activityProgress\":\"Completed\",\"gradingProgress\":\"FullyGraded\"}";
    }

    @Test
    void theToolListsAndCreatesLineItemsAndItsScoreReachesResultsAndGradesViews() throws Exception {
        String token = accessToken();

        JsonArray listed = JsonParser.parseString(get(lineItems(), token).body()).getAsJsonArray();
        assertEquals(1, listed.size());
        JsonObject item = listed.get(0).getAsJsonObject();
        assertEquals("http://localhost:8080/platformapi/v1/lti13/" + lineItem(fx.task.getTaskId()), item.get("id").getAsString());
        assertEquals(fx.task.getName(), item.get("label").getAsString());
        assertEquals(10.0, item.get("scoreMaximum").getAsDouble());

        HttpResponse<String> created = post(lineItems(), "application/vnd.ims.lis.v2.lineitem+json",
                "{\"label\":\"Quiz\",\"scoreMaximum\":20,\"resourceId\":\"quiz-1\",\"tag\":\"grade\"}", token);
        assertEquals(200, created.statusCode(), created.body());
        JsonObject createdItem = json(created.body());
        assertEquals("Quiz", createdItem.get("label").getAsString());
        String createdPath = createdItem.get("id").getAsString().replace("http://localhost:8080/" + API, "");
        assertTrue(createdPath.startsWith(lineItem("")), createdPath);
        List<Double> maximums = new ArrayList<>();
        for (JsonElement element : JsonParser.parseString(get(createdPath + "/results", token).body()).getAsJsonArray()) {
            maximums.add(element.getAsJsonObject().get("resultMaximum").getAsDouble());
        }
        assertEquals(List.of(20.0, 20.0), maximums);
        assertEquals(2, JsonParser.parseString(get(lineItems(), token).body()).getAsJsonArray().size());
        List<String> bensTasks = new ArrayList<>();
        for (Task task : neo4JBaseService.getTasksPerStudentAndCourse(fx.ben.getStudentId(), fx.course.getCourseId())) {
            bensTasks.add(task.getName());
        }
        assertTrue(bensTasks.contains("Quiz"), bensTasks.toString());

        HttpResponse<String> stored = post(lineItem(fx.task.getTaskId()) + "/scores", SCORE_TYPE, score(fx.anna.getStudentId(), 7, "gut gemacht"), token);
        assertEquals(204, stored.statusCode(), stored.body());

        JsonObject result = null;
        for (JsonElement element : JsonParser.parseString(get(lineItem(fx.task.getTaskId()) + "/results", token).body()).getAsJsonArray()) {
            if (fx.anna.getStudentId().equals(element.getAsJsonObject().get("userId").getAsString())) {
                result = element.getAsJsonObject();
            }
        }
        assertEquals("7.0", result.get("resultScore").getAsString());
        assertEquals("gut gemacht", result.get("comment").getAsString());

        login(fx.anna.getLoginName(), PASSWORD, "Schüler");
        UI.getCurrent().navigate(StudentGradesView.class);
        assertEquals(List.of("7.0 gut gemacht"), gradeRows(fx.task.getTaskId()));

        _click(_get(Button.class, spec -> spec.withId("logoutId")));
        login(fx.admin.getLoginName(), PASSWORD, "Lehrer");
        UI.getCurrent().navigate(TaskViewWithGradeAsSubView.class);
        assertEquals(List.of("7.0 gut gemacht", "0.0 nicht ausgeführt"), gradeRows(fx.task.getTaskId()));
    }

    /** score and comment of the grid's rows of that task */
    @SuppressWarnings("unchecked")
    private static List<String> gradeRows(String taskId) {
        Grid<TaskResult> grid = _get(Grid.class);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < _size(grid); i++) {
            TaskResult row = _get(grid, i);
            if (taskId.equals(row.getTaskId())) {
                rows.add(row.getScoreGiven() + " " + row.getComment());
            }
        }
        return rows;
    }
}
