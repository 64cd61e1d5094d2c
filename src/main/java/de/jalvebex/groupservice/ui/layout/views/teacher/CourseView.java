/*
 * Lets a teacher view, add, change and delete the courses of one learning group, chosen first by
 * teacher and then by learning group in two combo boxes. initLayout rebuilds the whole UI, then
 * searchForSchool fills the teacher box and calls teacherHasChanged. That method loads the
 * teacher's learning groups, selects the first and hands on to learnGroupHasChangedFillUpCourses,
 * which loads that group's courses. The grid reads one list that is cleared and refilled in place,
 * so every reload ends with refreshAll on the data provider. Adding and changing go through
 * CourseDialog; deleting asks through a ConfirmDialog first.
 */
package de.jalvebex.groupservice.ui.layout.views.teacher;

import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.combobox.ComboBox;
import com.vaadin.flow.component.grid.Grid;
import com.vaadin.flow.component.html.Div;
import com.vaadin.flow.component.html.Span;
import com.vaadin.flow.component.orderedlayout.HorizontalLayout;
import com.vaadin.flow.component.orderedlayout.VerticalLayout;
import com.vaadin.flow.component.textfield.TextField;
import com.vaadin.flow.data.provider.ListDataProvider;
import com.vaadin.flow.data.renderer.ComponentRenderer;
import com.vaadin.flow.router.BeforeEnterEvent;
import com.vaadin.flow.router.Route;
import com.vaadin.flow.spring.annotation.UIScope;

import de.jalvebex.groupservice.constants.ConstantsNeoc;
import de.jalvebex.groupservice.model.node.Course;
import de.jalvebex.groupservice.model.node.LearningGroup;
import de.jalvebex.groupservice.model.node.Subject;
import de.jalvebex.groupservice.model.node.Teacher;
import de.jalvebex.groupservice.model.ui.ComboShort;
import de.jalvebex.groupservice.neodb.Neo4JBaseService;
import de.jalvebex.groupservice.service.groupservice.RememberTeacherService;
import de.jalvebex.groupservice.service.ui.I18nService;
import de.jalvebex.groupservice.ui.layout.MainAppLayout;
import de.jalvebex.groupservice.ui.layout.baseui.BaseView;
import de.jalvebex.groupservice.ui.layout.dialogs.ConfirmDialog;
import de.jalvebex.groupservice.ui.layout.dialogs.CourseDialog;
import de.jalvebex.groupservice.ui.layout.styling.CourseGridStyler;
import de.jalvebex.groupservice.ui.layout.utils.CourseUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.BeanComparator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Route(value = "manageCourses", layout = MainAppLayout.class)
@Component
@UIScope
/**
 * die View dient zum anzeigen bearbeiten, löschen von Courses für die eigenen leargroups die
 * auswählbar sind.
 *
 */
public class CourseView extends BaseView {
    private static final Logger logger = LoggerFactory.getLogger(CourseView.class);
    private static final String MSG_KEY_VIEWNAME = "CourseView.";
    /**
     * Backing list of the grid's ListDataProvider; it is final and only changed in place (clear,
     * then addAll), so the provider built in initLayout always sees the current courses.
     */
    private final List<Course> allCoursesForTeacherAndLearningGroup = new ArrayList<>();
    private Grid<Course> gridAllCourses;
    private ComboBox<ComboShort<LearningGroup>> learningGroupComboBox;
    private ComboBox<ComboShort<Teacher>> teacherComboBox;
    private ListDataProvider<Course> allCoursesDataProvider;
    private StringBuilder comboBoxMessageStringBuilder;
    /**
     * Set false at the start of teacherHasChanged and true by each course reload;
     * teacherHasChanged reads it to tell whether a course reload already ran while it was setting
     * the learning group box.
     */
    private boolean comboLearningGroupChanged = false;
    private final Neo4JBaseService neo4JService;
    private String mySchoolId;
    private final I18nService i18nService;

    private static final String GRID_KEY_NAME = "name";
    private static final String GRID_KEY_COMMENT = "comment";
    private static final String GRID_KEY_SUBJECT = "subject";
    private static final String GRID_KEY_STARTS_AT = "startsAt";
    private static final String GRID_KEY_ENDS_AT = "endAt";
    private static final String GRID_KEY_ID = "id";
    /**
     * Items of the teacher box; its first element is the fallback whenever no teacher is selected.
     */
    private List<ComboShort<Teacher>> csTeacherList;
    /**
     * Subject lookup, rebuilt through CourseUtils on each learning group change.
     */
    private Map<String, Subject> allSubjectsMap = new HashMap<>();

    /**
     * Konstruktor
     *
     * @param neo4JBaseService
     */
    public CourseView(@Autowired Neo4JBaseService neo4JBaseService) {
        this.neo4JService = neo4JBaseService;
        i18nService = I18nService.getInstance();
        // Builds the UI only for a logged-in user; beforeEnter repeats this on every navigation to
        // the route.
        if (isUserLoggedInOrNavigateToHome()) {
            initLayout();
        }

    }

    @Override
    public void beforeEnter(BeforeEnterEvent event) {
        if (isUserLoggedInOrNavigateToHome()) {
            initLayout();
        }
    }


    /**
     * Einstieg in die Erstellung der UI
     */
    private void initLayout() {

        // School id of the session, used by searchForSchool to list every teacher of the school
        // for an admin.
        mySchoolId = mainLayoutUI.getSchoolId();
        // initLayout runs from both the constructor and beforeEnter on this UI-scoped instance, so
        // the old content is dropped and new combo boxes, grid and buttons are created; listeners
        // on the old components go with them.
        removeAll();
        VerticalLayout verticalLayout = new VerticalLayout();
        verticalLayout.add(getLoggedInInfoLayout());
        verticalLayout.setMargin(true);

        teacherComboBox = new ComboBox<>(i18nService.getTranslation(MSG_KEY_VIEWNAME + "combobox.allTeacher", getLocale()));
        learningGroupComboBox = new ComboBox<>(i18nService.getTranslation(MSG_KEY_VIEWNAME + "combobox.allLearninggroups", getLocale()));
        final HorizontalLayout hlayoutCombos = new HorizontalLayout();
        hlayoutCombos.setSpacing(true);
        hlayoutCombos.add(teacherComboBox, learningGroupComboBox);
        learningGroupComboBox.setWidthFull();
        teacherComboBox.setWidthFull();
        hlayoutCombos.setWidthFull();

        verticalLayout.add(hlayoutCombos);

        // Wraps the shared course list; later loads change that list and call refreshAll rather
        // than building a new provider.
        allCoursesDataProvider = new ListDataProvider<>(allCoursesForTeacherAndLearningGroup);

        HorizontalLayout hLayoutGrids = new HorizontalLayout();
        hLayoutGrids.setSpacing(false);


        gridAllCourses = new Grid<>();

        gridAllCourses.setDataProvider(allCoursesDataProvider);

        createCoursesGrid(gridAllCourses);

        hLayoutGrids.add(gridAllCourses);

        hLayoutGrids.setSizeFull();
        Span label = new Span(i18nService.getTranslation(MSG_KEY_VIEWNAME + "label.allCoursesForLearninggroup", getLocale()));

        verticalLayout.add(label, hLayoutGrids);

        gridAllCourses.setSizeFull();

        // Single selection: modify and delete act on the one selected course.
        gridAllCourses.setSelectionMode(Grid.SelectionMode.SINGLE);


        Button modifyButton = new Button(i18nService.getTranslation(MSG_KEY_VIEWNAME + "button.update", getLocale()));
        modifyButton.addClickListener(clickEvent -> modifyCourse());

        Button addButton = new Button(i18nService.getTranslation(MSG_KEY_VIEWNAME + "button.add", getLocale()));
        addButton.addClickListener(clickEvent -> addCourse());
        Button deleteButton = new Button(i18nService.getTranslation(MSG_KEY_VIEWNAME + "button.delete", getLocale()));
        deleteButton.addClickListener(clickEvent -> doDeleteStart());
        verticalLayout.add(generateButtonLayout(Arrays.asList(addButton, modifyButton, deleteButton)));
        add(verticalLayout);
        setMargin(true);
        setSizeFull();

        modifyButton.setEnabled(true);
        // The combo boxes are filled before their value listeners are attached below, so the
        // setValue calls inside searchForSchool trigger no handlers; searchForSchool calls
        // teacherHasChanged itself instead.
        searchForSchool();

        teacherComboBox.addValueChangeListener(event -> teacherHasChanged());
        learningGroupComboBox.addValueChangeListener(event -> learnGroupHasChangedFillUpCourses());
        // Loads the courses for whatever learning group is selected now, or asks for a selection
        // when none is.
        learnGroupHasChangedFillUpCourses();
    }

    /**
     * enable/disable der learngroup combobox
     *
     * @param enabled flag
     */
    private void enableSearchUi(boolean enabled) {
        learningGroupComboBox.setEnabled(enabled);
    }

    @Override
    protected void checkAllFilterFieldsEmpty(String stringFilter, List<TextField> filterFields, ListDataProvider dataprovider) {
        super.checkAllFilterFieldsEmpty(stringFilter, filterFields, dataprovider);
    }

    private void checkThatTeacherHasSet() {
        ComboShort<Teacher> teacher = teacherComboBox.getValue();
        // Falls back to the first teacher; with an empty teacher list, get(0) throws
        // IndexOutOfBoundsException.
        if (teacher == null) {
            teacherComboBox.setValue(csTeacherList.get(0));
        }

    }

    /**
     * ein Lehrer hat sich geändert
     */
    private void teacherHasChanged() {
        // Reloads the learning groups of the selected teacher, sorted by name, selects the first
        // and reloads its courses; when the teacher has none, the group box is emptied and the
        // course grid cleared.
        comboLearningGroupChanged = false;
        checkThatTeacherHasSet();
        String teacherId = teacherComboBox.getValue().getId().getTeacherId();
        // Stores the chosen teacher in the session so searchForSchool preselects it the next time
        // the view is built.
        RememberTeacherService.getInstance().storeTeacherInSession(teacherComboBox.getValue().getId());

        List<LearningGroup> learnGroupList = neo4JService.getLearnGroupPerTeacher(teacherId);
        // BeanComparator reads the learnGroupname property of each group and sorts the list
        // ascending by it.
        BeanComparator<LearningGroup> comparator = new BeanComparator<>("learnGroupname");
        Collections.sort(learnGroupList, comparator);

        enableSearchUi(true);
        if (learnGroupList != null && !learnGroupList.isEmpty()) {

            List<ComboShort<LearningGroup>> csLearnGroupList = createLearnGroupComboShortList(learnGroupList);
            learningGroupComboBox.setItems(csLearnGroupList);
            learningGroupComboBox.setValue(csLearnGroupList.get(0));
            learningGroupComboBox.getDataProvider().refreshAll();
            learningGroupComboBox.setValue(csLearnGroupList.get(0));
            Teacher teacher = teacherComboBox.getValue().getId();
            // The label text takes the teacher's first and last name as arguments.
            learningGroupComboBox.setLabel(i18nService.getTranslation(MSG_KEY_VIEWNAME + "label.learngroupsForTeacher", getLocale(),
                    teacher.getFirstName(), teacher.getLastName()));
            comboBoxMessageStringBuilder = new StringBuilder();
        } else {
            List<ComboShort<LearningGroup>> csLearnGroupList = createLearnGroupComboShortList(learnGroupList);
            learningGroupComboBox.setItems(csLearnGroupList);
            learningGroupComboBox.getDataProvider().refreshAll();
            String msg = i18nService.getTranslation(MSG_KEY_VIEWNAME + "msg.noLearngroupsFound", getLocale());

            learningGroupComboBox.setLabel(msg);
            enableSearchUi(true);

            // Clears the previous teacher's courses so the grid shows none for a teacher without
            // groups.
            allCoursesForTeacherAndLearningGroup.clear();
            gridAllCourses.getDataProvider().refreshAll();
            super.showNotificationMiddle(msg, ConstantsNeoc.Durations.DURATION_SHORT);
        }

        // Once the learning group box has its listener, setValue above may already have run a
        // course reload that set the flag, and then this notice is skipped.
        if (!comboLearningGroupChanged) {
            if (learnGroupList != null && !learnGroupList.isEmpty()) {
                super.showNotificationMiddle(comboBoxMessageStringBuilder.toString(), ConstantsNeoc.Durations.DURATION_SHORT);
            }
        }
        comboLearningGroupChanged = true;

        // Loads the courses of the group now selected; with an empty box this shows the
        // select-a-group message instead.
        learnGroupHasChangedFillUpCourses();
    }

    private void modifyCourse() {
        if (gridAllCourses.getSelectedItems() != null && !gridAllCourses.getSelectedItems().isEmpty()) {
            // The selected course goes to CourseDialog together with the group id and this view;
            // addCourse passes null in its place.
            Course selectedCourse = gridAllCourses.getSelectedItems().iterator().next();

            String learningGroupId = learningGroupComboBox.getValue().getId().getGroupId();
            CourseDialog courseDialog = new CourseDialog(mainLayoutUI, learningGroupId, selectedCourse, this);
            courseDialog.open();
        } else {
            super.showNotificationMiddle(i18nService.getTranslation(MSG_KEY_VIEWNAME + "msg.selectCourse", getLocale()), ConstantsNeoc.Durations.DURATION_SHORT);
        }
    }

    private void doDeleteStart() {
        if (gridAllCourses.getSelectedItems() != null && !gridAllCourses.getSelectedItems().isEmpty()) {
            // Nothing is deleted yet: the confirm dialog gets an extra delete button, and only its
            // click runs deleteCourse.
            Button deleteButton = new Button(i18nService.getTranslation(MSG_KEY_VIEWNAME + "button.delete", getLocale()));
            deleteButton.addClickListener(clickEvent -> deleteCourse());
            List<Button> additionalButtons = List.of(deleteButton);
            Div message = new Div(new Span(i18nService.getTranslation(MSG_KEY_VIEWNAME + "msg.deleteReally", getLocale())));
            ConfirmDialog infoDialog = new ConfirmDialog(List.of(message), additionalButtons);
            infoDialog.open();
        } else {
            super.showNotificationMiddle(i18nService.getTranslation(MSG_KEY_VIEWNAME + "msg.selectCourse", getLocale()),
                    ConstantsNeoc.Durations.DURATION_MIDDLE);
        }
    }

    private void deleteCourse() {
        // The selection is read again at the moment the confirm button is clicked.
        if (gridAllCourses.getSelectedItems() != null && !gridAllCourses.getSelectedItems().isEmpty()) {
            try {
                Course selectedCourse = gridAllCourses.getSelectedItems().iterator().next();
                String courseId = selectedCourse.getCourseId();

                neo4JService.deleteCourseAndTasks(courseId);

                super.showNotificationMiddle(i18nService.getTranslation(MSG_KEY_VIEWNAME + "msg.deleted", getLocale(), selectedCourse.getName()), ConstantsNeoc.Durations.DURATION_SHORT);

            } catch (Exception e) {
                String msg = i18nService.getTranslation(MSG_KEY_VIEWNAME + "msg.exceptionDeleted", getLocale());
                logger.error(msg, e);
                super.showNotificationMiddle(msg + e.getMessage(), ConstantsNeoc.Durations.DURATION_SHORT);
            } finally {
                // Runs in both outcomes, so the grid is reloaded from the database whether or not
                // the delete succeeded.
                learnGroupHasChangedFillUpCourses();
            }
        } else {
            super.showNotificationMiddle(i18nService.getTranslation(MSG_KEY_VIEWNAME + "msg.selectCourse", getLocale()), ConstantsNeoc.Durations.DURATION_SHORT);

        }
    }

    private void searchForSchool() {

        try {
            long startTime = System.currentTimeMillis();
            allCoursesDataProvider.refreshAll();
            List<Teacher> teacherList = new ArrayList<>();
            // A non-admin sees only themselves in the teacher box; an admin gets every teacher of
            // the school.
            if (!mainLayoutUI.getLoggedInTeacher().getAdmin()) {
                teacherList.clear();
                teacherList.add(mainLayoutUI.getLoggedInTeacher());
            } else {
                teacherList = neo4JService.getTeacherPerSchool(mySchoolId);
            }

            csTeacherList = createTeacherComboShortList(teacherList);
            teacherComboBox.setItems(csTeacherList);
            // A teacher remembered in the session is preselected, otherwise the first one in the
            // list.
            ComboShort<Teacher> selectedTeacher = RememberTeacherService.getInstance().getTeacherComboShort();
            if (selectedTeacher == null) {
                teacherComboBox.setValue(csTeacherList.get(0));
            } else {
                teacherComboBox.setValue(selectedTeacher);
            }

            // Called directly because the value listener is not yet attached when initLayout calls
            // this method.
            teacherHasChanged();


            logger.info("Suche 'Courses in learningGroups {} msec", System.currentTimeMillis() - startTime);

        } catch (Exception e) {
            logger.error("Exception during Search Courses {}", e.getMessage(), e);
        }
    }

    /**
     * Methode für das ändern der learn group in der Combo Box
     */
    public void learnGroupHasChangedFillUpCourses() {

        try {
            // With no group selected, for example for a teacher without groups, a prompt is shown
            // instead of loading courses.
            if (learningGroupComboBox.getValue() != null) {
                allSubjectsMap = new CourseUtils(neo4JService, schoolId).refreshSubjectsMap();

                comboLearningGroupChanged = true;
                LearningGroup selectedLearnGroup = learningGroupComboBox.getValue().getId();
                String learnGroupNumber = selectedLearnGroup.getGroupId();
                List<Course> courseList = neo4JService.getCoursesForLearnGroup(learnGroupNumber);
                // Refilled in place so the ListDataProvider bound in initLayout sees the new
                // courses.
                allCoursesForTeacherAndLearningGroup.clear();
                allCoursesForTeacherAndLearningGroup.addAll(courseList);
                gridAllCourses.getDataProvider().refreshAll();

                if (comboBoxMessageStringBuilder == null) {
                    comboBoxMessageStringBuilder = new StringBuilder();
                }
                super.showNotificationMiddle(comboBoxMessageStringBuilder.toString(), 1);
                comboBoxMessageStringBuilder = new StringBuilder();
            } else {
                super.showNotificationMiddle(i18nService.getTranslation(MSG_KEY_VIEWNAME + "msg.selectLearningGroup", getLocale()), 1);
            }
        } finally {
            // The grid is refreshed even when loading the courses throws.
            gridAllCourses.getDataProvider().refreshAll();
        }
    }

    /**
     * grid mit allen Kursen anzeigen
     *
     * @param grid grid mit den Kursen
     */
    private void createCoursesGrid(Grid<Course> grid) {

        // CourseUtils supplies the renderer for the subject cell and its tooltip.
        CourseUtils courseUtils = new CourseUtils(neo4JService, schoolId);

        grid.setWidthFull();

        String headerName = i18nService.getTranslation(MSG_KEY_VIEWNAME + "gridheader.courseName", getLocale());
        String headerSubject = i18nService.getTranslation(MSG_KEY_VIEWNAME + "gridheader.subject", getLocale());
        String headerComment = i18nService.getTranslation(MSG_KEY_VIEWNAME + "gridheader.comment", getLocale());
        String headerStarted = i18nService.getTranslation(MSG_KEY_VIEWNAME + "gridheader.started", getLocale());
        String headerEnds = i18nService.getTranslation(MSG_KEY_VIEWNAME + "gridheader.ends", getLocale());
        String headerId = i18nService.getTranslation(MSG_KEY_VIEWNAME + "gridheader.id", getLocale());

        // Each column gets a key from the GRID_KEY constants so it can be looked up by that key.
        grid.addColumn(Course::getName).setHeader(headerName).setKey(GRID_KEY_NAME);
        grid.addColumn(new ComponentRenderer<>(Div::new, courseUtils.getCourseSubjectRenderer())).setHeader(headerSubject).setTooltipGenerator(courseUtils.getSubjectToolTipRenderer()).setKey(GRID_KEY_SUBJECT);
        grid.addColumn(Course::getComment).setHeader(headerComment).setKey(GRID_KEY_COMMENT);
        // Start and end dates are drawn by renderers inherited from the base class, each into a
        // Div.
        grid.addColumn(new ComponentRenderer<>(Div::new, startCourseConsumerRenderer)).setHeader(headerStarted).setKey(GRID_KEY_STARTS_AT);
        grid.addColumn(new ComponentRenderer<>(Div::new, endCourseConsumerRenderer)).setHeader(headerEnds).setKey(GRID_KEY_ENDS_AT);
        grid.addColumn(Course::getCourseId).setHeader(headerId).setKey(GRID_KEY_ID);

        // CourseGridStyler gives each row its CSS class name.
        grid.setClassNameGenerator(new CourseGridStyler());
    }

    /**
     * Aufruf der Course Dialog Erzeugung
     */
    private void addCourse() {

        // A new course needs a group; without one, only a notification is shown.
        if (learningGroupComboBox.getValue() == null) {
            showNotificationMiddle(I18nService.getInstance().getTranslation(MSG_KEY_VIEWNAME + "msg.selectLearningGroup", getLocale()), ConstantsNeoc.Durations.DURATION_SHORT);
            return;
        } else {
            String learningGroupId = this.learningGroupComboBox.getValue().getId().getGroupId();
            // Opens CourseDialog with no course, unlike modifyCourse, which passes the selected
            // one.
            CourseDialog courseWindow = new CourseDialog(mainLayoutUI, learningGroupId, null, this);
            courseWindow.open();
        }
    }

}
