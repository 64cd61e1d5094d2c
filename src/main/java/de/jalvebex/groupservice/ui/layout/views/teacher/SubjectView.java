/*
 * Shows the subjects of the current school in a single-select grid and lets admin teachers add,
 * edit and delete them. The constructor and every navigation into the route rebuild the layout,
 * but only when a user is logged in. The grid rows come from one list owned by the view.
 * fillUpTheGrid reloads that list from the injected Neo4JBaseService and then tells the data
 * provider to refresh. Add and edit open a SubjectDialog that receives this view, and delete goes
 * through a ConfirmDialog whose button performs the removal and reloads the grid.
 */
package de.jalvebex.groupservice.ui.layout.views.teacher;

import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.grid.Grid;
import com.vaadin.flow.component.html.Div;
import com.vaadin.flow.component.html.Span;
import com.vaadin.flow.component.orderedlayout.HorizontalLayout;
import com.vaadin.flow.component.orderedlayout.VerticalLayout;
import com.vaadin.flow.component.textfield.TextField;
import com.vaadin.flow.data.provider.ListDataProvider;
import com.vaadin.flow.router.BeforeEnterEvent;
import com.vaadin.flow.router.Route;
import com.vaadin.flow.spring.annotation.UIScope;

import de.jalvebex.groupservice.constants.ConstantsNeoc;
import de.jalvebex.groupservice.model.node.Subject;
import de.jalvebex.groupservice.neodb.Neo4JBaseService;
import de.jalvebex.groupservice.service.ui.I18nService;
import de.jalvebex.groupservice.ui.layout.MainAppLayout;
import de.jalvebex.groupservice.ui.layout.baseui.BaseView;
import de.jalvebex.groupservice.ui.layout.dialogs.ConfirmDialog;
import de.jalvebex.groupservice.ui.layout.dialogs.SubjectDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Registered under the "subjects" route inside MainAppLayout and kept as a Spring bean per UI, so
 * one instance and its backing list live for the whole browser UI.
 */
@Route(value = "subjects", layout = MainAppLayout.class)
@Component
@UIScope
public class SubjectView extends BaseView {

    private static final Logger logger = LoggerFactory.getLogger(SubjectView.class);

    private static final String MSG_KEY_VIEWNAME = "SubjectView.";

    /**
     * Final backing list shared with every data provider that initLayout creates; it is only ever
     * cleared and refilled, never replaced, so existing providers keep seeing the current rows.
     */
    private final List<Subject> allSubjectsForSchool = new ArrayList<>();

    private Grid<Subject> gridAllSubjects;
    private ListDataProvider<Subject> allSubjectDataProvider;

    private final Neo4JBaseService neo4JService;
    private final I18nService i18nService;

    private final static String GRID_KEY_DESCRIPTION = "description";
    private final static String GRID_KEY_SUBJECT = "subject";
    private final static String GRID_KEY_ID = "id";


    public SubjectView(@Autowired Neo4JBaseService neo4JBaseService,
                       @Autowired I18nService i18nService) {
        super();
        this.neo4JService = neo4JBaseService;
        this.i18nService = i18nService;
        if (isUserLoggedInOrNavigateToHome()) {
            initLayout();
        }
    }


    /**
     * Runs on each navigation to the route, so the view is rebuilt and reloaded even though the
     * UI-scoped bean was already constructed.
     */
    @Override
    public void beforeEnter(BeforeEnterEvent event) {
        if(isUserLoggedInOrNavigateToHome()) {
           initLayout();
        }
    }

    private void initLayout() {
        // Clears all previous children first; without this, each visit would append a second grid
        // and button row beneath the old ones.
        removeAll();
        VerticalLayout verticalLayout = new VerticalLayout();

        verticalLayout.add(getLoggedInInfoLayout());

        verticalLayout.setMargin(true);
        // add grid for all subjects

        allSubjectDataProvider = new ListDataProvider<>(allSubjectsForSchool);
        HorizontalLayout hLayoutGrids = new HorizontalLayout();
        hLayoutGrids.setSpacing(false);
        // A new grid and provider are built on every rebuild, and the field is reassigned so later
        // handlers act on the grid currently shown.
        gridAllSubjects = new Grid();
        gridAllSubjects.setDataProvider(allSubjectDataProvider);
        createSubjectGrid(gridAllSubjects);

        hLayoutGrids.add(gridAllSubjects);
        hLayoutGrids.setSizeFull();

        Span label = new Span(i18nService.getTranslation(MSG_KEY_VIEWNAME + "label.allSubjectsForSchool", getLocale()));
        verticalLayout.add(label,hLayoutGrids);

        gridAllSubjects.setSizeFull();

        gridAllSubjects.setSelectionMode(Grid.SelectionMode.SINGLE);

        Button modifyButton = new Button(i18nService.getTranslation(MSG_KEY_VIEWNAME + "button.update", getLocale()));
        modifyButton.addClickListener(clickEvent -> modifySubject());
        Button addButton = new Button(i18nService.getTranslation(MSG_KEY_VIEWNAME + "button.add", getLocale()));
        addButton.addClickListener(clickEvent -> addSubject());

        Button deleteButton = new Button(i18nService.getTranslation(MSG_KEY_VIEWNAME + "button.delete", getLocale()));
        deleteButton.addClickListener(clickEvent -> doDeleteStart());

        List<Button> mainButtonListLeft = Arrays.asList(addButton,modifyButton,deleteButton);
        verticalLayout.add(generateButtonLayout(mainButtonListLeft));

        add(verticalLayout);
        setMargin(true);
        setSizeFull();

        // Re-enabled here and disabled again below for non-admins, so the final state depends only
        // on the admin flag of the inherited logged-in teacher.
        modifyButton.setEnabled(true);
        // Loads data before the admin check, so non-admins still see the subject list, read-only.
        fillUpTheGrid();

        if(!loggedInTeacher.getAdmin()) {
            addButton.setEnabled(false);
            modifyButton.setEnabled(false);
            deleteButton.setEnabled(false);
            showNotificationMiddle(I18nService.getInstance().getTranslation(MSG_KEY_VIEWNAME + "msg.editOnlyAsAdmin", getLocale()),ConstantsNeoc.Durations.DURATION_MIDDLE);
        }
    }


    /**
     * Only delegates to the BaseView implementation; this view builds no filter fields of its own.
     */
    @Override
    protected void checkAllFilterFieldsEmpty(String eventValue, List<TextField> filterFields, ListDataProvider dataprovider) {
        super.checkAllFilterFieldsEmpty(eventValue, filterFields, dataprovider);
    }

    private void modifySubject() {

        if(gridAllSubjects.getSelectedItems() != null && !gridAllSubjects.getSelectedItems().isEmpty()) {
            // With SINGLE selection mode, the set holds at most one item, so taking the first
            // element yields the selected subject.
            Subject selectedSubject = gridAllSubjects.getSelectedItems().iterator().next();

            SubjectDialog subjectDialog = new SubjectDialog(neo4JService, schoolId, selectedSubject, this);
            subjectDialog.open();
        } else {
            showNotificationMiddle(i18nService.getTranslation(MSG_KEY_VIEWNAME + "msg.selectSubject", getLocale()),ConstantsNeoc.Durations.DURATION_SHORT);
        }
    }


    /**
     * Asks for confirmation before deleting. The extra delete button in the dialog calls
     * deleteSubject, which reads the grid selection again when clicked.
     */
    private void doDeleteStart() {
        if(gridAllSubjects.getSelectedItems() != null && !gridAllSubjects.getSelectedItems().isEmpty()) {
            Button deleteButton = new Button(i18nService.getTranslation(MSG_KEY_VIEWNAME + "button.delete", getLocale()));
            deleteButton.addClickListener(clickEvent -> deleteSubject());

            List<Button> additionalButtons = List.of(deleteButton);
            Div message = new Div(new Span(i18nService.getTranslation(MSG_KEY_VIEWNAME + "msg.deleteReally", getLocale())));

            ConfirmDialog infoDialog = new ConfirmDialog(List.of(message), additionalButtons);
            infoDialog.open();
        } else {
            showNotificationMiddle(i18nService.getTranslation(MSG_KEY_VIEWNAME + "msg.selectSubject", getLocale()),ConstantsNeoc.Durations.DURATION_MIDDLE);
        }
    }

    private void deleteSubject() {
        // Re-checked because the selection can change between opening the confirmation and
        // clicking its button.
        if (gridAllSubjects.getSelectedItems() != null && !gridAllSubjects.getSelectedItems().isEmpty()) {
            try {
                Subject selectedSubject = gridAllSubjects.getSelectedItems().iterator().next();

                final String subjectId = selectedSubject.getSubjectId();
                // Deletes by the subject's id, then reports success using the subject name that is
                // still held in memory.
                neo4JService.deleteSubjectById(subjectId);
                showNotificationMiddle(i18nService.getTranslation(MSG_KEY_VIEWNAME + "msg.deleted", getLocale(), selectedSubject.getSubjectName()), ConstantsNeoc.Durations.DURATION_SHORT);

                // Reloads from the service rather than removing the row locally, so the grid
                // mirrors what the store now contains.
                fillUpTheGrid();
            } catch (Exception exception) {
                final String msg = i18nService.getTranslation(MSG_KEY_VIEWNAME + "msg.deletedWithException", getLocale(), exception.getMessage());
                logger.error(msg, exception);
                showNotificationMiddle(msg + exception.getMessage(),ConstantsNeoc.Durations.DURATION_MIDDLE);
            }
        } else {
            showNotificationMiddle(i18nService.getTranslation(MSG_KEY_VIEWNAME + "msg.selectCourse", getLocale()),ConstantsNeoc.Durations.DURATION_SHORT);
        }
    }

    /**
     * Public, so it can be called from outside the view.
     */
    public void fillUpTheGrid() {

        try {
            // Fetched before the list is cleared; if the lookup throws, the catch block runs and
            // the grid keeps its previous rows instead of turning empty.
            List<Subject> subjectList = neo4JService.findSubjectsBySchoolId(getSchoolId());

            allSubjectsForSchool.clear();
            allSubjectsForSchool.addAll(subjectList);
            // refreshAll is required because the provider wraps the list itself and is not
            // notified when its contents change.
            gridAllSubjects.getDataProvider().refreshAll();
        } catch (Exception ex) {
            logger.error("Exception during Search Courses {}", ex.getMessage(), ex);
        }

    }

    /**
     * Adds three columns: name, description and id. Each column gets a key constant so it can be
     * looked up later through the grid.
     */
    private void createSubjectGrid(Grid<Subject> gridAllSubjects) {
        gridAllSubjects.setWidthFull();

        String headerSubject = i18nService.getTranslation(MSG_KEY_VIEWNAME + "gridheader.subject",getLocale());
        String headerComment = i18nService.getTranslation(MSG_KEY_VIEWNAME + "gridheader.description",getLocale());
        String headerId = i18nService.getTranslation(MSG_KEY_VIEWNAME + "gridheader.id",getLocale());


        gridAllSubjects.addColumn(Subject::getSubjectName).setHeader(headerSubject).setKey(GRID_KEY_SUBJECT);
        gridAllSubjects.addColumn(Subject::getDescription).setHeader(headerComment).setKey(GRID_KEY_DESCRIPTION);
        gridAllSubjects.addColumn(Subject::getSubjectId).setHeader(headerId).setKey(GRID_KEY_ID);
    }



    private void addSubject() {
        showNotificationMiddle("add Subject ",ConstantsNeoc.Durations.DURATION_SHORT);

        // A null subject is passed to the same dialog used for editing, which here signals the
        // creation of a new subject.
        SubjectDialog subjectDialog = new SubjectDialog(neo4JService, schoolId, null, this);
        subjectDialog.open();
    }

}
