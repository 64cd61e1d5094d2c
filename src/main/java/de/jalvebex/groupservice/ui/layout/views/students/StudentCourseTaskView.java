/*
 * Shows the logged-in student the tasks of one course in a sortable grid. The course id comes from
 * the URL parameter when one is given; otherwise it comes from the course id held on mainLayoutUI,
 * which StudentCourseView sets before navigating here. The constructor, setParameter and
 * beforeEnter each rebuild the whole view through initLayout. initLayout clears the view, adds a
 * course heading and a grid, then loads rows in refreshGrid. The rows are the student's tasks plus
 * the course headlines, minus LineItem entries, ordered by their structure value; plain tasks
 * render as links to the platform launch endpoint.
 */
package de.jalvebex.groupservice.ui.layout.views.students;

import com.vaadin.flow.component.Html;
import com.vaadin.flow.component.UI;
import com.vaadin.flow.component.grid.Grid;
import com.vaadin.flow.component.grid.GridSortOrder;
import com.vaadin.flow.component.html.Anchor;
import com.vaadin.flow.component.html.Div;
import com.vaadin.flow.component.orderedlayout.VerticalLayout;
import com.vaadin.flow.data.provider.ListDataProvider;
import com.vaadin.flow.data.provider.SortDirection;
import com.vaadin.flow.data.renderer.ComponentRenderer;
import com.vaadin.flow.function.SerializableBiConsumer;
import com.vaadin.flow.router.BeforeEnterEvent;
import com.vaadin.flow.router.BeforeEvent;
import com.vaadin.flow.router.HasUrlParameter;
import com.vaadin.flow.router.Route;
import com.vaadin.flow.spring.annotation.UIScope;

import de.jalvebex.groupservice.constants.ConstantsNeoc;
import de.jalvebex.groupservice.model.node.Course;
import de.jalvebex.groupservice.model.node.Task;
import de.jalvebex.groupservice.neodb.Neo4JBaseService;
import de.jalvebex.groupservice.service.groupservice.TaskIconUrlChecker;
import de.jalvebex.groupservice.service.ui.I18nService;
import de.jalvebex.groupservice.ui.layout.MainAppLayout;
import de.jalvebex.groupservice.ui.layout.baseui.BaseView;
import de.jalvebex.groupservice.ui.layout.styling.TaskGridRenderer;
import de.jalvebex.groupservice.ui.layout.styling.TaskGridStyler;
import de.jalvebex.groupservice.ui.layout.utils.VaadineoServiceHolder;
import de.jalvebex.groupservice.ui.layout.views.teacher.HomeView;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.beanutils.BeanComparator;
import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Route(value = "studentCoursesTasks/courseId:", layout = MainAppLayout.class)
@Component
@UIScope
public class StudentCourseTaskView extends BaseView implements HasUrlParameter<String> {

	private static final Logger logger = LoggerFactory.getLogger(StudentCourseTaskView.class);

	/**
	 * Prefix for every translation key of this view, for example
	 * 'StudentCourseTaskView.label.course'.
	 */
	private static final String MSG_KEY_VIEWNAME = StudentCourseTaskView.class.getSimpleName() + ".";

	public static final String STRUCTURE = "Structure";


	private final Neo4JBaseService neo4JBaseService;

	private Grid<Task> taskGrid;

    /**
     * Course id taken from the URL; when it is null or empty, the view falls back to
     * mainLayoutUI.getCourseId().
     */
    private String courseParameter;

	private final I18nService i18nService = I18nService.getInstance();

    private final TaskIconUrlChecker taskIconUrlChecker;

	/**
	 * This view is only acessible in Student role.
	 */
	public StudentCourseTaskView(TaskIconUrlChecker taskIconUrlChecker) {
		neo4JBaseService = VaadineoServiceHolder.getINSTANCE().getNeo4JBaseService();
        this.taskIconUrlChecker = taskIconUrlChecker;
        if (isUserLoggedInOrNavigateToHome()) {
			initLayout();
		}
	}

	/**
	 * During navigation Vaadin calls this before beforeEnter, so the stored parameter is already
	 * available to the layout built here. The login check's result is ignored because initLayout
	 * repeats its own student check.
	 */
	@Override
	public void setParameter(final BeforeEvent event, final String parameter) {
		logger.info("Parameter '{}'", parameter);
		courseParameter = parameter;
        isUserLoggedInOrNavigateToHome();
        initLayout();
	}


    /**
     * Runs on every navigation to this view and rebuilds the layout, so the grid is reloaded each
     * time.
     */
    @Override
    public void beforeEnter(BeforeEnterEvent event) {
        if (isUserLoggedInOrNavigateToHome()) {
            initLayout();
        }
    }

	/**
	 * Layout
	 */
	private void initLayout() {
		// check if User is student
		if (mainLayoutUI == null || mainLayoutUI.getLoggedInStudent() == null) {
			UI.getCurrent().navigate("home");
			return;
		}

		// initLayout can run several times on one instance (constructor, setParameter,
		// beforeEnter), so earlier content is removed first; otherwise grids would stack up.
		removeAll();

		try {
			setWidth("100%");
			VerticalLayout verticalLayout1 = new VerticalLayout();

			verticalLayout1.add(getLoggedInInfoLayout());

            // With no course id from either source there is nothing to list. The student is
            // notified and sent to HomeView, and the view stays empty because verticalLayout1 has
            // not been added yet.
            if(StringUtils.isEmpty(courseParameter) && (mainLayoutUI==null ||StringUtils.isEmpty(mainLayoutUI.getCourseId()))) {
                showNotificationMiddle(i18nService.getTranslation(MSG_KEY_VIEWNAME + "msg.noCourseSelected", getLocale()), ConstantsNeoc.Durations.DURATION_SHORT);
                getUI().ifPresent(ui -> ui.navigate(HomeView.class));
                return;
            }

			verticalLayout1.setWidth("100%");


			verticalLayout1.setSizeFull();
			taskGrid = new Grid<>();
			// Built before the grid. It is null after a failed lookup, in which case the heading
			// is skipped and the grid still shows.
			Html courseLabel = createCourseLabel();

			createCoursesGrid(taskGrid);

			if (courseLabel != null) {
				verticalLayout1.add(courseLabel);
			}
			verticalLayout1.add(taskGrid);

			add(verticalLayout1);
			Dimension dim = getBrowserDimension();
			// Height is 90% of the browser height, rounded; for example, 1000 px gives '900px'.
			verticalLayout1.setHeight(Math.round(dim.height * 0.9) + "px");

			refreshGrid();
		} catch (Exception e) {
			// On failure only the login check is redone; components added before the exception
			// stay in the view.
			logger.error("Exception in initLayout ",e);
            isUserLoggedInOrNavigateToHome();

		}

	}

	private Html createCourseLabel() {
		try {
			// The heading reads 'label: name [comment] (subject)', for example 'Course:Math 7a
			// [spring] (Mathematics)'.
			String courseLabel = i18nService.getTranslation(MSG_KEY_VIEWNAME + "label.course", getLocale());
			// Same fallback as refreshGrid: the URL parameter wins, otherwise the course id on
			// mainLayoutUI is used.
			Course course = neo4JBaseService.findCourseById(StringUtils.isEmpty(courseParameter) ? mainLayoutUI.getCourseId() : courseParameter);
			// course data is user-entered, so it is escaped before being rendered as HTML
			return new Html("<div>" + "<b>" + courseLabel + ":</b>" + StringEscapeUtils.escapeHtml4(course.getName()) + " ["
					+ StringEscapeUtils.escapeHtml4(course.getComment()) + "] ("
					+ StringEscapeUtils.escapeHtml4(neo4JBaseService.getSubjectById(course.getSubjectId()).getSubjectName()) + ")</div>");
		} catch (Exception e) {
			// Any exception is shown as a notification, with its message passed as a translation
			// argument; returning null tells initLayout to omit the heading.
			final String msg = i18nService.getTranslation(MSG_KEY_VIEWNAME + "msg.exceptionCreateCourseLabel", getLocale(),e.getMessage());
			logger.error(msg, e);
			showNotificationMiddle(msg, ConstantsNeoc.Durations.DURATION_SHORT);
			return null;
		}

	}

	private void createCoursesGrid(Grid<Task> grid) {
		// Fills the launch cell according to task type: LineItem gets empty text, headline gets
		// its name as plain text, and every other type gets a link.
		SerializableBiConsumer<Div, Task> launchRenderer = (div, task) -> {

			if(task.getType().equals("LineItem")){
				div.setText("");
			}
			else if("headline".equals(task.getType())){
				final String text = task.getName();
				div.add(text);
			}
			else{
				// For example, task 42 and student 7 give
				// /platformapi/v1/launch?taskId=42&userId=7. The named target '_myWindow' makes
				// repeated launches open in the same browser window.
				final String launchUrl = "/platformapi/v1/launch?taskId=" + task.getTaskId() + "&userId=" + getLoggedInStudent().getStudentId();

				Anchor anchor = new Anchor();
				anchor.setHref(launchUrl);
				anchor.setText(task.getName());
				anchor.setTarget("_myWindow");

				div.add(anchor);
			}



		};

		grid.setWidthFull();


		// Keyed as STRUCTURE so it can be fetched again below to set its translated header and the
		// initial sort.
		grid.addColumn(Task::getStructure).setHeader(STRUCTURE)

				.setSortable(true).setFlexGrow(0)
				.setAutoWidth(true).setKey(STRUCTURE).setId(STRUCTURE);

		// The icon cell comes from TaskGridRenderer's taskIconRenderer, built with the injected
		// TaskIconUrlChecker.
		grid.addColumn(new ComponentRenderer<>(Div::new, new TaskGridRenderer(taskIconUrlChecker).taskIconRenderer))
				.setHeader("icon").setFlexGrow(0).setAutoWidth(true);


		grid.addColumn(new ComponentRenderer<>(Div::new, launchRenderer)).setResizable(true)
                .setHeader("launch").setSortable(true).setFlexGrow(1);

		final String gridheaderDescription = i18nService.getTranslation(MSG_KEY_VIEWNAME + "gridheader.description", getLocale() );
		final String gridheaderMaxPoints = i18nService.getTranslation(MSG_KEY_VIEWNAME + "gridheader.maxPoints", getLocale() );
		final String gridheaderType = i18nService.getTranslation(MSG_KEY_VIEWNAME + "gridheader.type", getLocale() );
		final String gridheaderStructure = i18nService.getTranslation(MSG_KEY_VIEWNAME + "gridheader.structure", getLocale() );

		grid.addColumn(new ComponentRenderer<>(Div::new, TaskGridRenderer.taskTypeDescriptionRenderer))
				.setHeader(gridheaderDescription).setTooltipGenerator(Task::getDescription)
				.setResizable(true).setSortable(true).setFlexGrow(1);

		grid.addColumn(new ComponentRenderer<>(Div::new, TaskGridRenderer.pointRenderer)).setHeader(gridheaderMaxPoints)
				.setSortable(true).setFlexGrow(0).setAutoWidth(true);

		grid.addColumn(new ComponentRenderer<>(Div::new, TaskGridRenderer.taskTypeIdRenderer)).setHeader(gridheaderType)
				.setSortable(true).setFlexGrow(0).setAutoWidth(true);

		Grid.Column<Task> sortCol = grid.getColumnByKey(STRUCTURE);

        // Replaces the literal 'Structure' header with the translation; the column key stays
        // STRUCTURE.
        sortCol.setHeader(gridheaderStructure);
		GridSortOrder<Task> order = new GridSortOrder<Task>(sortCol, SortDirection.ASCENDING);
		// The grid starts sorted ascending by structure.
		grid.sort(Collections.singletonList(order));

		grid.setClassNameGenerator(new TaskGridStyler());

	}

	private void refreshGrid() {
		try {

            String courseId  = courseParameter;

            if(StringUtils.isEmpty(courseParameter)){
                logger.info("looking for tasks in {}  and course {} ", mainLayoutUI.getLoggedInStudent().getStudentId(),mainLayoutUI.getCourseId());
                courseId = mainLayoutUI.getCourseId();
            }


			// The student's tasks in the course come first, then the course headlines are appended
			// to the same list.
			List<Task> foundTasks = neo4JBaseService.getTasksPerStudentAndCourse(mainLayoutUI.getLoggedInStudent().getStudentId(), courseId);
			List<Task> headlines = neo4JBaseService.getHeadlinesByCourse(courseId);
			foundTasks.addAll(headlines);

			// LineItem entries are dropped here, so they never reach the grid.
			List<Task> filteredTasks = foundTasks.stream()
					.filter(v -> !"LineItem".equals(v.getType()))
					.collect(Collectors.toList());


			// Copied into an ArrayList because Collectors.toList() does not guarantee a modifiable
			// list, and Collections.sort needs one.
			foundTasks = new ArrayList<>(filteredTasks);

			// Orders rows by the structure property, read through its getter and compared by the
			// values' natural ordering.
			final BeanComparator<Task> comperator = new BeanComparator("structure");

			Collections.sort(foundTasks,comperator);

			ListDataProvider<Task> dataProvider = new ListDataProvider<>(foundTasks);
			taskGrid.setDataProvider(dataProvider);
		} catch (Exception e) {
			logger.error("Exception while getting Tasks ", e);

			// On failure the newly created grid gets no rows, and the exception message is shown
			// to the student.
			showNotificationMiddle(i18nService.getTranslation(MSG_KEY_VIEWNAME + "msg.exceptionSearchTasks", getLocale(), e.getMessage()), ConstantsNeoc.Durations.DURATION_SHORT);
		}

	}



}
