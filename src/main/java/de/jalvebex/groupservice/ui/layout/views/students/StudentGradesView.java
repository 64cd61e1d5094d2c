/*
 * Shows the logged-in student's task results for one course they attend, as a Vaadin route inside
 * the main app layout. The constructor and `beforeEnter` both check the login and then rebuild the
 * whole view through `initLayout`. That method fills the course combo box from the Neo4j service
 * and builds the result grid. It then loads the grid for the selected course, and it reloads the
 * grid each time the user picks another course.
 */
package de.jalvebex.groupservice.ui.layout.views.students;

import com.vaadin.flow.component.combobox.ComboBox;
import com.vaadin.flow.component.grid.Grid;
import com.vaadin.flow.component.html.Span;
import com.vaadin.flow.component.orderedlayout.VerticalLayout;
import com.vaadin.flow.router.BeforeEnterEvent;
import com.vaadin.flow.router.Route;
import com.vaadin.flow.spring.annotation.UIScope;

import de.jalvebex.groupservice.constants.ConstantsNeoc;
import de.jalvebex.groupservice.model.node.Course;
import de.jalvebex.groupservice.model.node.TaskResult;
import de.jalvebex.groupservice.model.ui.ComboShort;
import de.jalvebex.groupservice.neodb.Neo4JBaseService;
import de.jalvebex.groupservice.service.ui.I18nService;
import de.jalvebex.groupservice.ui.layout.MainAppLayout;
import de.jalvebex.groupservice.ui.layout.baseui.BaseView;
import de.jalvebex.groupservice.ui.layout.styling.TaskResultGridStyler;
import de.jalvebex.groupservice.ui.layout.utils.VaadineoServiceHolder;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Route(value = "studentGrades", layout = MainAppLayout.class)
@Component
@UIScope
public class StudentGradesView extends BaseView {

    private static final Logger logger = LoggerFactory.getLogger(StudentGradesView.class);

    /**
     * Prefix for every translation key this view uses, so "label.description" becomes
     * "StudentGradesView.label.description".
     */
    private static final String MSG_KEY_VIEWNAME = "StudentGradesView.";

    /**
     * Taken from the `VaadineoServiceHolder` singleton in the constructor rather than injected,
     * and used by both fill methods.
     */
    private Neo4JBaseService neo4JBaseService;

    /**
     * Each item's id is a course id, and its label reads "course name [subject name]".
     */
    private ComboBox<ComboShort> courseComboBox;

    private Grid<TaskResult> grid;

    private final I18nService i18nService = new I18nService();

    public StudentGradesView() {
        // Set before the login check because `initLayout` queries the service right away.
        neo4JBaseService = VaadineoServiceHolder.getINSTANCE().getNeo4JBaseService();

        if (isUserLoggedInOrNavigateToHome()) {
            initLayout();
        }
    }

    @Override
    public void beforeEnter(BeforeEnterEvent event) {
        // Runs on every navigation to the route, so the courses and results are reloaded each time
        // the view is entered.
        if (isUserLoggedInOrNavigateToHome()) {
            initLayout();
        }
    }

    private void initLayout() {
        // The view may already have been built by the constructor or an earlier visit, so old
        // components are cleared to keep two layouts from stacking.
        removeAll();
        logger.info("init Layout begins");

        final VerticalLayout layout = new VerticalLayout();
        layout.add(getLoggedInInfoLayout());

        Span label = new Span(i18nService.getTranslation(MSG_KEY_VIEWNAME + "label.description", getLocale()));
        courseComboBox = new ComboBox<>(i18nService.getTranslation(MSG_KEY_VIEWNAME + "combobox.selectCourse", getLocale()));
        fillupCourseComboBox();
        // The listener is added only after the combo box is filled. Preselecting the first course
        // therefore does not call `fillUpGrid` while `grid` is still unset, and the explicit call
        // below loads the grid instead.
        courseComboBox.addValueChangeListener(event -> fillUpGrid());

        grid = new Grid<>();

        createTaskResultGrid(grid);

        layout.add(label, courseComboBox, grid);
        add(layout);

        fillUpGrid();
        logger.info("init Layout ends");
    }

    /**
     * This method fills up the grid with the
     * taskresults for the given student and the given course
     * in the combobox
     */
    private void fillUpGrid() {
        String studentId = mainLayoutUI.getLoggedInStudentNumber();
        ComboShort selectedCourse = courseComboBox.getValue();

        // With no course selected, only a short notification appears and the grid keeps whatever
        // items it already had; a new grid stays empty.
        if (selectedCourse == null) {
            showNotificationMiddle(i18nService.getTranslation(MSG_KEY_VIEWNAME + "msg.selectCourse", getLocale()), ConstantsNeoc.Durations.DURATION_SHORT);
        }

        if (selectedCourse != null) {
            // The cast expects `ComboShort` ids to be the String course ids set in
            // `fillupCourseComboBox`.
            String courseId = (String) selectedCourse.getId();
            List<TaskResult> taskResults = neo4JBaseService.getTaskResultsForCourseForOneStudent(courseId, studentId);
            grid.setItems(taskResults);
        }
    }

    /**
     * This method visits the database and fills up
     * the courseCombobox with all courses the given user visits
     */
    private void fillupCourseComboBox() {
        List<ComboShort> items = new ArrayList<>();
        String studentId = mainLayoutUI.getLoggedInStudentNumber();

        // get those courses from neobase visible for the given student
        List<Course> courses = neo4JBaseService.getCoursesPerStudent(studentId);
        for (Course course : courses) {
            // add to combobox
            ComboShort cs = new ComboShort(course.getCourseId(), course.getName() + " [" + neo4JBaseService.getSubjectById(course.getSubjectId()).getSubjectName() + "]");
            items.add(cs);
        }
        courseComboBox.setWidthFull();
        courseComboBox.setItems(items);

        // When the student has no courses, the value stays null and `fillUpGrid` shows the
        // select-course message.
        if (! items.isEmpty()) {
            courseComboBox.setValue(items.get(0));
        }
    }

    private void createTaskResultGrid(Grid<TaskResult> grid) {
        String gridheaderTaskId = i18nService.getTranslation(MSG_KEY_VIEWNAME + "gridheader.taskId", getLocale());
        String gridheaderTaskName = i18nService.getTranslation(MSG_KEY_VIEWNAME + "gridheader.taskName", getLocale());
        String gridheaderTaskScore = i18nService.getTranslation(MSG_KEY_VIEWNAME + "gridheader.taskScore", getLocale());
        String gridheaderMaxTaskScore = i18nService.getTranslation(MSG_KEY_VIEWNAME + "gridheader.maxTaskScore", getLocale());
        String gridheaderTaskComment = i18nService.getTranslation(MSG_KEY_VIEWNAME + "gridheader.taskComment", getLocale());

        // All five columns are resizable and sortable, and their headers are translated for the
        // current locale.
        grid.addColumn(TaskResult::getTaskId).setHeader(gridheaderTaskId).setResizable(true).setSortable(true);
        grid.addColumn(TaskResult::getTaskName).setHeader(gridheaderTaskName).setSortable(true).setResizable(true);
        grid.addColumn(TaskResult::getScoreGiven).setHeader(gridheaderTaskScore).setResizable(true).setSortable(true);
        grid.addColumn(TaskResult::getMaxScore).setHeader(gridheaderMaxTaskScore).setResizable(true).setSortable(true);
        grid.addColumn(TaskResult::getComment).setHeader(gridheaderTaskComment).setResizable(true).setSortable(true);
        // `TaskResultGridStyler` supplies a CSS class name for each result row.
        grid.setClassNameGenerator(new TaskResultGridStyler());
    }

}
