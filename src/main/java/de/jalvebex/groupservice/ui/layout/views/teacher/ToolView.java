/*
 * Lists the tools of the school in a sortable grid and offers dynamic registration, info, add,
 * edit and delete actions. initLayout runs from the constructor and from beforeEnter when a user
 * is logged in. It first requires the Lti13 feature; when that is off, it only shows a
 * notification and leaves the current content in place. Deletion takes two steps that share state
 * through fields: deleteToolStart checks for tasks using the tool, stores it in selectedTool and
 * keeps the confirm dialog in confirmDialog. deleteTool, started from that dialog, deletes the
 * tool, reloads the grid and closes the dialog.
 */
package de.jalvebex.groupservice.ui.layout.views.teacher;

import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.dialog.Dialog;
import com.vaadin.flow.component.grid.Grid;
import com.vaadin.flow.component.html.Span;
import com.vaadin.flow.component.orderedlayout.VerticalLayout;
import com.vaadin.flow.router.BeforeEnterEvent;
import com.vaadin.flow.router.Route;
import com.vaadin.flow.spring.annotation.UIScope;

import de.jalvebex.groupservice.constants.ConstantsNeoc;
import de.jalvebex.groupservice.model.node.Task;
import de.jalvebex.groupservice.model.node.Tool;
import de.jalvebex.groupservice.neodb.Neo4JBaseService;
import de.jalvebex.groupservice.service.ui.I18nService;
import de.jalvebex.groupservice.ui.layout.MainAppLayout;
import de.jalvebex.groupservice.ui.layout.baseui.BaseView;
import de.jalvebex.groupservice.ui.layout.dialogs.Lti13DynamicRegistrationDialog;
import de.jalvebex.groupservice.ui.layout.dialogs.ToolDialog;
import de.jalvebex.groupservice.ui.layout.dialogs.ToolInfoDialog;
import de.jalvebex.groupservice.ui.layout.utils.VaadineoServiceHolder;

import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * the tool view shows all tools of the school
 * A tool can be added, modified and deleted.
 */


@Route(value = "allTools", layout = MainAppLayout.class)
@Component
@UIScope
public class ToolView extends BaseView {
    private static final Logger logger = LoggerFactory.getLogger(ToolView.class);
    /**
     * Prefix for every i18n key in this view, e.g. ToolView.button.add.
     */
    private static final String MSG_KEY_VIEWNAME = "ToolView.";

    private Grid<Tool> grid;

    private final I18nService i18nService;
    /**
     * Set by deleteToolStart and closed by deleteTool in its finally block.
     */
    private Dialog confirmDialog;
    /**
     * Written by deleteToolStart and read later by createConfirmDialog and deleteTool, so it must
     * stay unchanged until the user confirms.
     */
    private Tool selectedTool;
    /**
     * Comes from the dynreg.starturl property and is passed unchanged to
     * Lti13DynamicRegistrationDialog.
     */
    private String startRegistrationUrl;
    private Neo4JBaseService neo4JBaseService;


    /**
     * constructor called from spring framework
     * the neo4jBaseService is taken from the VaadineoServiceHolder
     * @param startRegistrationUrl  URL for Dynamic Registration
     */
    public ToolView(@Value("${dynreg.starturl}") String startRegistrationUrl) {
        this.startRegistrationUrl = startRegistrationUrl;
        // Fetched from the static service holder instead of being injected through the
        // constructor.
        neo4JBaseService = VaadineoServiceHolder.getINSTANCE().getNeo4JBaseService();
        // Set before initLayout, which needs it even for the feature-disabled notification.
        i18nService = I18nService.getInstance();
        if (isUserLoggedInOrNavigateToHome()) {
            initLayout();
        }
    }

    /**
     * before entering the view check the logged in state, navigate to Home if no user is logged in.
     *
     * @param event
     */
    @Override
    public void beforeEnter(BeforeEnterEvent event) {
        if(isUserLoggedInOrNavigateToHome()) {
            initLayout();
        }
    }

    private void initLayout() {
        // Checked before removeAll, so with the feature off the view keeps whatever it showed
        // before.
        if (!mainLayoutUI.isFeatureLti13Enabled()){
            showNotificationMiddle(i18nService.getTranslation(MSG_KEY_VIEWNAME + "msg.notAllowed",
                    getLocale()), ConstantsNeoc.Durations.DURATION_MIDDLE );
            return;
        }
        removeAll();
        Span caption = new Span(i18nService.getTranslation(MSG_KEY_VIEWNAME + "label.descriptonView", getLocale()));
        VerticalLayout contentLayout = new VerticalLayout();
        contentLayout.setMargin(true);

        contentLayout.add(getLoggedInInfoLayout());
        contentLayout.add(caption);
        grid = new Grid<>();
        grid.setWidth("100%");
        contentLayout.add(grid);

        String gridheaderToolId = i18nService.getTranslation(MSG_KEY_VIEWNAME + "gridheader.toolId", getLocale());
        String gridheaderToolName = i18nService.getTranslation(MSG_KEY_VIEWNAME + "gridheader.toolName", getLocale());
        String gridheaderToolDescription = i18nService.getTranslation(MSG_KEY_VIEWNAME + "gridheader.toolDescription", getLocale());
        String gridheaderToolClientId = i18nService.getTranslation(MSG_KEY_VIEWNAME + "gridheader.clientId", getLocale());
        String gridheaderDeeplinkUrl = i18nService.getTranslation(MSG_KEY_VIEWNAME + "gridheader.deeplinkUrl", getLocale());

        // Every column can be both sorted and resized by the user.
        grid.addColumn(Tool::getToolId).setHeader(gridheaderToolId).setSortable(true).setResizable(true);
        grid.addColumn(Tool::getToolName).setHeader(gridheaderToolName).setSortable(true).setResizable(true);
        grid.addColumn(Tool::getToolDescription).setHeader(gridheaderToolDescription).setSortable(true).setResizable(true);
        grid.addColumn(Tool::getClientId).setHeader(gridheaderToolClientId).setSortable(true).setResizable(true);
        grid.addColumn(Tool::getDeeplinkUrl).setHeader(gridheaderDeeplinkUrl).setSortable(true).setResizable(true);

        Button addButton = new Button(i18nService.getTranslation(MSG_KEY_VIEWNAME + "button.add", getLocale()));
        addButton.addClickListener(event -> addTool());

        Button editButton = new Button(i18nService.getTranslation(MSG_KEY_VIEWNAME + "button.update", getLocale()));
        editButton.addClickListener(event -> editTool());

        Button deleteButton = new Button(i18nService.getTranslation(MSG_KEY_VIEWNAME + "button.delete", getLocale()));
        deleteButton.addClickListener(event -> deleteToolStart());

        Button infoButton = new Button(i18nService.getTranslation(MSG_KEY_VIEWNAME + "button.Info", getLocale()));
        infoButton.addClickListener(event -> showInfo());

        Button dynamicRegistrationButton = new Button(i18nService.getTranslation(MSG_KEY_VIEWNAME + "button.DynReg", getLocale()));
        dynamicRegistrationButton.addClickListener(event -> startDynReg());


        List<Button> buttonList = Arrays.asList(dynamicRegistrationButton,infoButton, addButton, editButton, deleteButton);
        contentLayout.add(generateButtonLayout(buttonList));
        // Non-admins get all five buttons disabled, including info and registration, so they can
        // only view the grid.
        if (!mainLayoutUI.getLoggedInTeacher().getAdmin()){
            disableButtons(buttonList);
        }

        add(contentLayout);
        setMargin(true);
        setSizeFull();
        fillUpTheGrid();
    }

    private void startDynReg() {
        // This notification uses literal text, not an i18n key.
        showNotificationMiddle("dyn regstart ", ConstantsNeoc.Durations.DURATION_MIDDLE );
        Lti13DynamicRegistrationDialog dialog = new Lti13DynamicRegistrationDialog(mainLayoutUI,
                this, startRegistrationUrl);
        dialog.open();
    }

    private void addTool() {
        // Unlike editTool, no tool is passed, which leaves the dialog without existing data to
        // show.
        ToolDialog addWindow = new ToolDialog( schoolId, null, this, neo4JBaseService);
        addWindow.open();
    }

    private void showInfo(){
        if (!isToolSelected()){
            return;
        }
        Tool selectedTool = grid.getSelectedItems().iterator().next();
        // The host URI from the main layout is handed to the info dialog together with the tool.
        ToolInfoDialog toolInfoDialog = new ToolInfoDialog(selectedTool, mainLayoutUI.getHostUri());
        toolInfoDialog.open();
    }

    private void editTool() {
        if (!isToolSelected()){
            return;
        }
        Tool tool = grid.getSelectedItems().iterator().next();
        ToolDialog addWindow = new ToolDialog( schoolId, tool, this, neo4JBaseService);
        addWindow.open();
    }

    private void deleteToolStart() {
        if (!isToolSelected()){
            return;
        }
        try {
            // check if any tasks using the tool exist
            selectedTool = grid.getSelectedItems().iterator().next();
            // Any task that references the tool blocks deletion; the message gets the tool name
            // and the task count, for example 3 when three tasks use it.
            List<Task> result = neo4JBaseService.getTaskByToolId(selectedTool.getToolId());
            if (result.size() > 0) {
                showNotificationMiddle(i18nService.getTranslation(MSG_KEY_VIEWNAME + "msg.tasksExisting", getLocale(),
                        selectedTool.getToolName(), result.size()), ConstantsNeoc.Durations.DURATION_MIDDLE );
                return;
            }
            // safety question
            confirmDialog = createConfirmDialog();
        } catch (Exception e) {
            // Covers the task lookup and building the dialog; the error is both logged and shown
            // to the user.
            logger.error("exception during save {}", e.getMessage(), e);
            showNotificationMiddle(i18nService.getTranslation(MSG_KEY_VIEWNAME + "msg.exceptionDelete", getLocale(),
                    e.getMessage()), ConstantsNeoc.Durations.DURATION_MIDDLE );
        }
    }

    /**
     * Returns false after a notification when nothing is selected; callers return at once on
     * false.
     */
    private boolean isToolSelected() {
        if (grid.getSelectedItems().isEmpty()){
            showNotificationMiddle(i18nService.getTranslation(MSG_KEY_VIEWNAME + "msg.selectTool", getLocale()),
                    ConstantsNeoc.Durations.DURATION_MIDDLE );
            return false;
        }
        return true;
    }

    /**
     * Depends on selectedTool and confirmDialog from deleteToolStart; the finally block closes the
     * dialog whether the delete succeeded or threw.
     */
    private void deleteTool() {
        try {
            neo4JBaseService.deleteTool(selectedTool.getToolId());
            showNotificationMiddle(i18nService.getTranslation(MSG_KEY_VIEWNAME + "msg.deleted", getLocale(),
                    selectedTool.getToolName()), ConstantsNeoc.Durations.DURATION_MIDDLE );
            fillUpTheGrid();
        } catch (Exception e) {
            // The exception message reaches the user here, and this catch does not log it.
            showNotificationMiddle(i18nService.getTranslation(MSG_KEY_VIEWNAME + "msg.exceptionDelete",
                    getLocale(), e.getMessage()), ConstantsNeoc.Durations.DURATION_MIDDLE );
        } finally {
            confirmDialog.close();
        }
    }

    /**
     * Builds and opens the dialog in one go, and the caller only stores the result. Cancel just
     * closes it, leaving selectedTool as it was.
     */
    private Dialog createConfirmDialog() {
        Dialog dialog = new Dialog();
        // The argument joins id and name with one space, e.g. id 7 and name Quiz become 7 Quiz.
        String question = i18nService.getTranslation(MSG_KEY_VIEWNAME + "msg.reallyDeleteTool",
                getLocale(), selectedTool.getToolId() + " " + selectedTool.getToolName());
        Button deleteButton = new Button( i18nService.getTranslation(MSG_KEY_VIEWNAME + "button.Delete", getLocale()));
        deleteButton.addClickListener(event -> deleteTool());
        Button cancelButton =new Button(i18nService.getTranslation(MSG_KEY_VIEWNAME + "button.Cancel", getLocale()));
        cancelButton.addClickListener(event -> dialog.close());
        dialog.add(createConfirmDialogLayout(question, List.of(deleteButton,cancelButton) ));
        dialog.open();
        return dialog;
    }

    public void fillUpTheGrid() {
        try {
            // Asks getSchoolId on every reload instead of reading the schoolId field.
            String schoolId = getSchoolId();
            long startTime = System.currentTimeMillis();
            List<Tool> toolList = neo4JBaseService.getToolsForSchool(schoolId);
            grid.setItems(toolList);
             // Logs the milliseconds taken by the query plus setItems.
             logger.info("suche benötigte {} msec ", (System.currentTimeMillis() - startTime));
        } catch (Exception e) {
           // Failures are only logged, and the grid keeps the items it had before.
           logger.error("Exception during Search of Tools {}", e.getMessage(), e);
        }
    }
}
