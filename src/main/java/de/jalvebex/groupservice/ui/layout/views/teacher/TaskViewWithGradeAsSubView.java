/*
 * Lets a teacher pick a teacher, a learning group and a course in three cascading combo boxes, and
 * lists all task results of the chosen course in a read-only grid. Building the layout fills the
 * teacher box and then runs the chain teacherHasChanged, learningGroupHasChanged, fillUpGrid. Each
 * step loads the items of the next box from Neo4JBaseService, selects the first one and calls the
 * next step. The value-change listeners start the same chain only for changes the user makes,
 * because values set in code already call the next step. An admin can choose any teacher of the
 * school; any other teacher can choose only themselves.
 */
package de.jalvebex.groupservice.ui.layout.views.teacher;

import com.vaadin.flow.component.combobox.ComboBox;
import com.vaadin.flow.component.grid.Grid;
import com.vaadin.flow.component.grid.GridVariant;
import com.vaadin.flow.component.html.Span;
import com.vaadin.flow.component.orderedlayout.HorizontalLayout;
import com.vaadin.flow.component.orderedlayout.VerticalLayout;
import com.vaadin.flow.router.BeforeEnterEvent;
import com.vaadin.flow.router.Route;
import com.vaadin.flow.spring.annotation.UIScope;

import de.jalvebex.groupservice.constants.ConstantsNeoc;
import de.jalvebex.groupservice.model.node.Course;
import de.jalvebex.groupservice.model.node.LearningGroup;
import de.jalvebex.groupservice.model.node.Task;
import de.jalvebex.groupservice.model.node.TaskResult;
import de.jalvebex.groupservice.model.node.Teacher;
import de.jalvebex.groupservice.model.ui.ComboShort;
import de.jalvebex.groupservice.neodb.Neo4JBaseService;
import de.jalvebex.groupservice.service.groupservice.RememberTeacherService;
import de.jalvebex.groupservice.service.ui.I18nService;
import de.jalvebex.groupservice.ui.layout.MainAppLayout;
import de.jalvebex.groupservice.ui.layout.baseui.BaseView;
import de.jalvebex.groupservice.ui.layout.styling.TaskResultGridStyler;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Read-only view for teachers: the results of all students for each task of the selected course.
 */
@Route(value = ConstantsNeoc.PATH_MANAGE_TASKS_AND_GRADES, layout = MainAppLayout.class)
@Component
@UIScope
public class TaskViewWithGradeAsSubView extends BaseView {

    private static final Logger logger = LoggerFactory.getLogger(TaskViewWithGradeAsSubView.class);

    private static final String MSG_KEY_TASK_VIEW = "TaskView.";

    private static final String MSG_KEY_GRADES_VIEW = "StudentGradesView.";

    private final Neo4JBaseService neo4JService;

    /**
     * Fetched from I18nService.getInstance in initLayout rather than injected; it must be set
     * before createTaskResultGrid, which reads the header texts through it.
     */
    private I18nService i18nService;

    /**
     * The three boxes form a cascade: each selection decides the items of the next box.
     */
    private ComboBox<ComboShort<Teacher>> teacherComboBox;
    private ComboBox<ComboShort<LearningGroup>> learningGroupComboBox;
    private ComboBox<ComboShort<Course>> courseComboBox;

    private Grid<TaskResult> gridTaskResults;

    public TaskViewWithGradeAsSubView(@Autowired Neo4JBaseService neo4JBaseService) {
        this.neo4JService = neo4JBaseService;
        // The layout is built only for a logged-in teacher; otherwise the view stays empty.
        if (isUserLoggedInOrNavigateToHome() && getLoggedInTeacher() != null) {
            initLayout();
        }
    }

    @Override
    public void beforeEnter(BeforeEnterEvent event) {
        // Rebuilt on every navigation, so the combo boxes and the grid show fresh data from the
        // database.
        if (isUserLoggedInOrNavigateToHome() && getLoggedInTeacher() != null) {
            initLayout();
        }
    }

    private void initLayout() {
        // Drops the components of an earlier build before new ones are added.
        removeAll();
        i18nService = I18nService.getInstance();

        VerticalLayout verticalLayout = new VerticalLayout();
        verticalLayout.add(getLoggedInInfoLayout());
        verticalLayout.setMargin(false);

        teacherComboBox = new ComboBox<>(i18nService.getTranslation(MSG_KEY_TASK_VIEW + "combobox.allTeacherInSchool", getLocale()));
        learningGroupComboBox = new ComboBox<>(i18nService.getTranslation(MSG_KEY_TASK_VIEW + "combobox.allLearningGroupsAssigned", getLocale()));
        courseComboBox = new ComboBox<>(i18nService.getTranslation(MSG_KEY_TASK_VIEW + "combobox.allCoursesForLearningGroup", getLocale()));
        teacherComboBox.setSizeFull();
        learningGroupComboBox.setSizeFull();
        courseComboBox.setSizeFull();

        HorizontalLayout hlayoutCombos = new HorizontalLayout(teacherComboBox, learningGroupComboBox, courseComboBox);
        hlayoutCombos.setSpacing(true);
        hlayoutCombos.setMargin(false);
        hlayoutCombos.setWidthFull();

        gridTaskResults = new Grid<>();
        createTaskResultGrid(gridTaskResults);

        Span label = new Span(i18nService.getTranslation(MSG_KEY_TASK_VIEW + "label.tasksForCourse", getLocale()));
        verticalLayout.add(hlayoutCombos, label, gridTaskResults);
        verticalLayout.setSizeFull();

        add(verticalLayout);
        setMargin(true);
        setSizeFull();

        // Runs before the listeners are added, so its setValue on the teacher box triggers
        // nothing.
        searchForSchool();

        // values set by code are followed by an explicit call of the next step, so react here only to the user
        teacherComboBox.addValueChangeListener(event -> {
            if (event.isFromClient()) {
                teacherHasChanged();
            }
        });
        learningGroupComboBox.addValueChangeListener(event -> {
            if (event.isFromClient()) {
                learningGroupHasChanged();
            }
        });
        // Choosing a course by hand reloads only the grid; the teacher and group selections stay.
        courseComboBox.addValueChangeListener(event -> {
            if (event.isFromClient()) {
                fillUpGrid();
            }
        });

        // Runs after the listeners are attached and before teacherHasChanged, so whichever teacher
        // is selected at that point is the one the chain below starts from.
        RememberTeacherService.getInstance().setTeacherInComboBox(teacherComboBox);
        teacherHasChanged();
    }

    private void searchForSchool() {
        List<Teacher> teacherList = new ArrayList<>();
        // Admins get every teacher of their school and others only themselves, so a non-admin sees
        // only their own groups.
        if (mainLayoutUI.getLoggedInTeacher().getAdmin()) {
            teacherList = neo4JService.getTeacherPerSchool(getSchoolId());
        } else {
            // teacher logged in and not an admin
            teacherList.add(mainLayoutUI.getLoggedInTeacher());
        }

        List<ComboShort<Teacher>> csTeacherList = createTeacherComboShortList(teacherList);
        teacherComboBox.setItems(csTeacherList);
        if (!csTeacherList.isEmpty()) {
            // Preselects the first teacher; the chain itself is started later in initLayout.
            teacherComboBox.setValue(csTeacherList.get(0));
        } else {
            showNotificationMiddle(i18nService.getTranslation(MSG_KEY_TASK_VIEW + "msg.noTeacherFound", getLocale()), ConstantsNeoc.Durations.DURATION_SHORT);
        }
    }

    private void teacherHasChanged() {
        // With no teacher selected the group list is emptied, and learningGroupHasChanged still
        // runs to update the courses and the grid.
        if (teacherComboBox.getValue() == null) {
            learningGroupComboBox.setItems(new ArrayList<>());
            learningGroupHasChanged();
            return;
        }
        Teacher teacher = teacherComboBox.getValue().getId();
        // Stored through RememberTeacherService on every change, including changes made in code.
        RememberTeacherService.getInstance().storeTeacherInSession(teacher);

        List<ComboShort<LearningGroup>> csLearnGroupList = createLearnGroupComboShortList(
                neo4JService.getLearnGroupPerTeacher(teacher.getTeacherId()));
        learningGroupComboBox.setItems(csLearnGroupList);
        if (!csLearnGroupList.isEmpty()) {
            learningGroupComboBox.setValue(csLearnGroupList.get(0));
        } else {
            // With no groups, nothing stays selected, so the next step finds no group and clears
            // the courses and the grid.
            learningGroupComboBox.setValue(null);
            showNotificationMiddle(i18nService.getTranslation(MSG_KEY_TASK_VIEW + "msg.noLearninggroupFound", getLocale()), ConstantsNeoc.Durations.DURATION_SHORT);
        }
        learningGroupHasChanged();
    }

    private void learningGroupHasChanged() {
        List<ComboShort<Course>> csCourseList = new ArrayList<>();
        // Without a group the course list stays empty; the notification appears only when a
        // selected group has no courses.
        if (learningGroupComboBox.getValue() != null) {
            String learningGroupId = learningGroupComboBox.getValue().getId().getGroupId();
            csCourseList = createCourseComboShortList(neo4JService.getCoursesForLearnGroup(learningGroupId));
            if (csCourseList.isEmpty()) {
                showNotificationMiddle(i18nService.getTranslation(MSG_KEY_TASK_VIEW + "msg.noCourseFound", getLocale()), ConstantsNeoc.Durations.DURATION_SHORT);
            }
        }
        courseComboBox.setItems(csCourseList);
        // Selects the first course or null, and fillUpGrid then shows that course's results or an
        // empty grid.
        courseComboBox.setValue(csCourseList.isEmpty() ? null : csCourseList.get(0));
        fillUpGrid();
    }

    /**
     * fills the grid with the results of all students of the selected course, ordered like the tasks of the course
     */
    private void fillUpGrid() {
        if (courseComboBox.getValue() == null) {
            gridTaskResults.setItems(new ArrayList<>());
            return;
        }
        String courseId = courseComboBox.getValue().getId().getCourseId();

        // position of each task in the course (tasks come ordered by structure)
        Map<String, Integer> taskOrder = new HashMap<>();
        for (Task task : neo4JService.getTasksForCourse(courseId)) {
            // putIfAbsent keeps the first position of a task id, and taskOrder.size() gives the
            // next index; for example, tasks t1, t2, t1 map to t1=0 and t2=1.
            taskOrder.putIfAbsent(task.getTaskId(), taskOrder.size());
        }

        List<TaskResult> taskResults = new ArrayList<>(neo4JService.getTaskResultsForCourseForAllStudents(courseId));
        // Results are sorted by task position, then last name, then first name, case-insensitive
        // with null names last. A result whose task is not in the course list sorts after all
        // others through Integer.MAX_VALUE. For example, (t2, Bauer), (t1, Zeller), (t1, adam)
        // become (t1, adam), (t1, Zeller), (t2, Bauer).
        taskResults.sort(Comparator.comparing((TaskResult r) -> taskOrder.getOrDefault(r.getTaskId(), Integer.MAX_VALUE))
                .thenComparing(TaskResult::getStudentLastName, Comparator.nullsLast(String.CASE_INSENSITIVE_ORDER))
                .thenComparing(TaskResult::getStudentFirstName, Comparator.nullsLast(String.CASE_INSENSITIVE_ORDER)));
        gridTaskResults.setItems(taskResults);
        logger.debug("{} task results for course {}", taskResults.size(), courseId);
    }

    private void createTaskResultGrid(Grid<TaskResult> grid) {
        String gridheaderTaskId = i18nService.getTranslation(MSG_KEY_GRADES_VIEW + "gridheader.taskId", getLocale());
        String gridheaderTaskName = i18nService.getTranslation(MSG_KEY_GRADES_VIEW + "gridheader.taskName", getLocale());
        String gridheaderStudent = i18nService.getTranslation("Global.views.student", getLocale());
        String gridheaderTaskScore = i18nService.getTranslation(MSG_KEY_GRADES_VIEW + "gridheader.taskScore", getLocale());
        String gridheaderMaxTaskScore = i18nService.getTranslation(MSG_KEY_GRADES_VIEW + "gridheader.maxTaskScore", getLocale());
        String gridheaderTaskComment = i18nService.getTranslation(MSG_KEY_GRADES_VIEW + "gridheader.taskComment", getLocale());

        grid.addColumn(TaskResult::getTaskId).setHeader(gridheaderTaskId).setResizable(true).setSortable(true);
        grid.addColumn(TaskResult::getTaskName).setHeader(gridheaderTaskName).setSortable(true).setResizable(true);
        // The student column sorts by last name and then first name, not by the displayed full
        // name.
        grid.addColumn(TaskResult::getStudentName).setHeader(gridheaderStudent).setResizable(true)
                .setComparator(Comparator.comparing(TaskResult::getStudentLastName, Comparator.nullsLast(String.CASE_INSENSITIVE_ORDER))
                        .thenComparing(TaskResult::getStudentFirstName, Comparator.nullsLast(String.CASE_INSENSITIVE_ORDER)));
        grid.addColumn(TaskResult::getScoreGiven).setHeader(gridheaderTaskScore).setResizable(true).setSortable(true);
        grid.addColumn(TaskResult::getMaxScore).setHeader(gridheaderMaxTaskScore).setResizable(true).setSortable(true);
        grid.addColumn(TaskResult::getComment).setHeader(gridheaderTaskComment).setResizable(true).setSortable(true);

        // No rows can be selected; the view only displays results.
        grid.setSelectionMode(Grid.SelectionMode.NONE);
        grid.addThemeVariants(GridVariant.LUMO_COMPACT);
        grid.setSizeFull();
        // Row class names come from TaskResultGridStyler.
        grid.setClassNameGenerator(new TaskResultGridStyler());
    }
}
