/*
 * Lists the courses of the logged-in student and lets the student open one. initLayout builds the
 * view from both the constructor and beforeEnter: a description, a course grid filled by
 * refreshGrid, and a button. Choosing a course, either by selecting a row or by pressing the
 * button, goes through gotoCourse. gotoCourse stores the course id on mainLayoutUI and navigates
 * to StudentCourseTaskView with that id as its URL parameter.
 */
package de.jalvebex.groupservice.ui.layout.views.students;

import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.grid.Grid;
import com.vaadin.flow.component.html.Div;
import com.vaadin.flow.component.html.Span;
import com.vaadin.flow.component.orderedlayout.VerticalLayout;
import com.vaadin.flow.data.provider.ListDataProvider;
import com.vaadin.flow.data.renderer.ComponentRenderer;
import com.vaadin.flow.router.BeforeEnterEvent;
import com.vaadin.flow.router.Route;
import com.vaadin.flow.router.RouteParameters;
import com.vaadin.flow.spring.annotation.UIScope;

import de.jalvebex.groupservice.constants.ConstantsNeoc;
import de.jalvebex.groupservice.model.node.Course;
import de.jalvebex.groupservice.neodb.Neo4JBaseService;
import de.jalvebex.groupservice.service.ui.I18nService;
import de.jalvebex.groupservice.ui.layout.MainAppLayout;
import de.jalvebex.groupservice.ui.layout.baseui.BaseView;
import de.jalvebex.groupservice.ui.layout.utils.CourseUtils;
import de.jalvebex.groupservice.ui.layout.utils.VaadineoServiceHolder;

import java.awt.Dimension;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Route(value = "studentCourses", layout = MainAppLayout.class)
@Component
@UIScope
public class StudentCourseView extends BaseView {

    private final static Logger logger = LoggerFactory.getLogger(StudentCourseView.class);

	private static final String MSG_KEY_VIEWNAME = StudentCourseView.class.getSimpleName() + ".";

	private Grid<Course> courseGrid;

	private final Neo4JBaseService neo4JBaseService;
	/**
	 * I18n
	 */
	private final I18nService i18nService = I18nService.getInstance();

	/**
	 * This view is only acessible in Student role.
	 */
	public StudentCourseView() {


		// Taken from the holder before initLayout runs, because initLayout queries it.
		neo4JBaseService = VaadineoServiceHolder.getINSTANCE().getNeo4JBaseService();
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
	 * Layout
	 */
	private void initLayout() {


		// Removes components from an earlier build, since initLayout runs from both the
		// constructor and beforeEnter.
		removeAll();
		setWidth("100%");
		VerticalLayout verticalLayout1 = new VerticalLayout();

		verticalLayout1.setWidthFull();
		verticalLayout1.add(getLoggedInInfoLayout());

		final Span label = new Span(i18nService.getTranslation(MSG_KEY_VIEWNAME +"label.descriptionView",getLocale()));


		courseGrid = new Grid<>();
		createCoursesGrid(courseGrid);

		refreshGrid();


		final Button gotoCourseButton = new Button(i18nService.getTranslation(MSG_KEY_VIEWNAME + "button.gotoCourse",getLocale()));
		gotoCourseButton.addClickListener(clickEvent -> {
			gotoCourse();
		});

		// Fires on every selection change, so clicking a row navigates at once. Clearing the
		// selection also fires it, which then shows the no-course message.
		courseGrid.addSelectionListener(selectionEvent -> gotoCourse());

		verticalLayout1.add(label, courseGrid, gotoCourseButton);

		Dimension dim = getBrowserDimension();

		// 90% of the browser height; for example, 800 px gives '720px'.
		verticalLayout1.setHeight(Math.round(dim.height * 0.9) + "px");

		add(verticalLayout1);

	}

	private void gotoCourse() {
		// With no selection the student is notified and stays here; otherwise only the first
		// selected item is used.
		if (courseGrid.getSelectedItems() == null || courseGrid.getSelectedItems().size() < 1) {
			showNotificationMiddle(i18nService.getTranslation(MSG_KEY_VIEWNAME + "msg.noCourseSelected", getLocale()),ConstantsNeoc.Durations.DURATION_SHORT);
			return;
		}

		Course selectedCourse = courseGrid.getSelectedItems().iterator().next();
		// Stored for StudentCourseTaskView, which falls back to it when its URL parameter is
		// empty.
		mainLayoutUI.setCourseId(selectedCourse.getCourseId());
		// '___url_parameter' is the route parameter name Vaadin uses for a HasUrlParameter value,
		// so the id arrives in StudentCourseTaskView.setParameter.
		getUI().ifPresent(ui -> ui.navigate(StudentCourseTaskView.class, new RouteParameters("___url_parameter", selectedCourse.getCourseId())));
	}


	private void createCoursesGrid(Grid<Course> grid) {

        // CourseUtils supplies the subject renderer and the tooltip for the inherited schoolId.
        CourseUtils courseUtils = new CourseUtils(neo4JBaseService, schoolId);

		final String gridheaderCourseName = i18nService.getTranslation(MSG_KEY_VIEWNAME + "gridheader.name", getLocale() );
		final String gridheaderCourseSubject = i18nService.getTranslation(MSG_KEY_VIEWNAME + "gridheader.subject", getLocale() );
		final String gridheaderCourseComment = i18nService.getTranslation(MSG_KEY_VIEWNAME + "gridheader.comment", getLocale() );
		final String gridheaderStarted = i18nService.getTranslation(MSG_KEY_VIEWNAME + "gridheader.started", getLocale() );
		final String gridheaderEnds = i18nService.getTranslation(MSG_KEY_VIEWNAME + "gridheader.ends", getLocale() );

		grid.addColumn(Course::getName).setHeader(gridheaderCourseName)
				.setSortable(true).setResizable(true);

		grid.addColumn(new ComponentRenderer<>(Div::new, courseUtils.getCourseSubjectRenderer()))
				.setHeader(gridheaderCourseSubject)
				.setTooltipGenerator(courseUtils.getSubjectToolTipRenderer())
				.setResizable(true);
		grid.addColumn(Course::getComment).setHeader(gridheaderCourseComment)
				.setResizable(true).setSortable(true);
		// Start and end cells use renderers inherited from BaseView, since this class declares
		// neither.
		grid.addColumn(new ComponentRenderer<>(Div::new, startCourseConsumerRenderer)).setHeader(gridheaderStarted);
		grid.addColumn(new ComponentRenderer<>(Div::new, endCourseConsumerRenderer)).setHeader(gridheaderEnds);


	}

	private void refreshGrid() {
		try {

			logger.info("looking for Course per student {} ", mainLayoutUI.getLoggedInStudent().getStudentId());
			List<Course> foundCourses = neo4JBaseService.getCoursesPerStudent(mainLayoutUI.getLoggedInStudent().getStudentId());

			ListDataProvider<Course> dataProvider = new ListDataProvider<>(foundCourses);
			courseGrid.setDataProvider(dataProvider);
		} catch (Exception e) {
			// A failed lookup is logged and shown, with the exception message passed as a
			// translation argument; the new grid then has no rows.
			final String msg = i18nService.getTranslation(MSG_KEY_VIEWNAME + "gridheader.id", getLocale(),e.getMessage());
			logger.error(msg, e);
			showNotificationMiddle(msg, ConstantsNeoc.Durations.DURATION_SHORT);
		}

	}
}
