/*
 * Lets the user upload a CSV of students, review the parsed rows in a multi-select grid, and save
 * only the selected rows to the school. The upload handler reads the in-memory file and has
 * StudentUploadService convert it, showing any collected error text below the grid. save passes
 * the selected students to the same service, swapping the button row for a spinner while it runs
 * and restoring it if saving fails. allButtonList groups the info, save and cancel buttons so they
 * are disabled and re-enabled together.
 */
package de.jalvebex.groupservice.ui.layout.dialogs;

import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.UI;
import com.vaadin.flow.component.Unit;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.dialog.Dialog;
import com.vaadin.flow.component.grid.Grid;
import com.vaadin.flow.component.html.Div;
import com.vaadin.flow.component.orderedlayout.HorizontalLayout;
import com.vaadin.flow.component.orderedlayout.VerticalLayout;
import com.vaadin.flow.component.textfield.TextArea;
import com.vaadin.flow.component.upload.Upload;
import com.vaadin.flow.component.upload.UploadI18N;
import com.vaadin.flow.component.upload.receivers.MemoryBuffer;

import de.jalvebex.groupservice.constants.ConstantsNeoc;
import de.jalvebex.groupservice.model.node.Student;
import de.jalvebex.groupservice.neodb.Neo4JBaseService;
import de.jalvebex.groupservice.service.groupservice.StudentUploadService;
import de.jalvebex.groupservice.service.ui.I18nService;
import de.jalvebex.groupservice.ui.layout.MainAppLayout;
import de.jalvebex.groupservice.ui.layout.baseui.BaseDialog;
import de.jalvebex.groupservice.ui.layout.baseui.BaseView;
import de.jalvebex.groupservice.ui.layout.utils.VaadineoServiceHolder;
import de.jalvebex.groupservice.ui.layout.views.teacher.AllStudentView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StudentUploadDialog extends BaseDialog {
    private final static Logger logger = LoggerFactory.getLogger(StudentUploadDialog.class);
    private static final String MSG_KEY_DIALOGNAME = "StudentUploadDialog.";
    private final MainAppLayout mainLayoutUI;
    private final String schoolNumber;
    private final AllStudentView allStudentView;
    private final Neo4JBaseService neo4JService;
    private final StudentUploadService studentUploadService;
    private Grid<Student> grid;
    private Button saveButton;
    private Button cancelButton;
    private Button infoButton;
    private TextArea errorTextArea;
    private final I18nService i18nService;
    /**
     * Raw list of the info, save and cancel buttons; the upload component is not in it, so it is
     * not disabled or re-enabled with them.
     */
    private List allButtonList = new ArrayList<>();
    private HorizontalLayout buttonLayout;

    public StudentUploadDialog(MainAppLayout mainLayoutUI, String schoolNumber, StudentUploadService studentUploadService,
                               AllStudentView allStudentView) {

        this.mainLayoutUI = mainLayoutUI;
        this.schoolNumber = schoolNumber;
        this.allStudentView = allStudentView;
        this.neo4JService = VaadineoServiceHolder.getINSTANCE().getNeo4JBaseService();
        this.studentUploadService = studentUploadService;
        this.i18nService = I18nService.getInstance();
        initLayout();
    }

    private void initLayout() {

        setCloseOnOutsideClick(false);
        VerticalLayout vLayout = new VerticalLayout();
        setWidth(100, Unit.PERCENTAGE);
        grid = new Grid();
        grid.setWidth("100%");
        vLayout.add(grid);

        String gridheaderGivenName = i18nService.getTranslation(MSG_KEY_DIALOGNAME + "gridheader.givenName", getLocale());
        String gridheaderLastName = i18nService.getTranslation(MSG_KEY_DIALOGNAME + "gridheader.lastName", getLocale());
        String gridheaderEmail = i18nService.getTranslation(MSG_KEY_DIALOGNAME + "gridheader.email", getLocale());
        String gridheaderComment1 = i18nService.getTranslation(MSG_KEY_DIALOGNAME + "gridheader.comment1", getLocale());
        String gridheaderComment2 = i18nService.getTranslation(MSG_KEY_DIALOGNAME + "gridheader.comment2", getLocale());
        String gridheaderComment3 = i18nService.getTranslation(MSG_KEY_DIALOGNAME + "gridheader.comment3", getLocale());
        String gridheaderLoginName = i18nService.getTranslation(MSG_KEY_DIALOGNAME + "gridheader.loginName", getLocale());

        grid.addColumn(Student::getFirstName).setHeader(gridheaderGivenName).setSortable(true).setResizable(true);
        grid.addColumn(Student::getLastName).setHeader(gridheaderLastName).setSortable(true).setResizable(true);
        grid.addColumn(Student::getLoginName).setHeader(gridheaderLoginName).setSortable(true).setResizable(true);
        grid.addColumn(Student::getEmail).setHeader(gridheaderEmail).setSortable(true).setResizable(true);
        grid.addColumn(Student::getComment1).setHeader(gridheaderComment1).setSortable(true).setResizable(true);
        grid.addColumn(Student::getComment2).setHeader(gridheaderComment2).setSortable(true).setResizable(true);
        grid.addColumn(Student::getComment3).setHeader(gridheaderComment3).setSortable(true).setResizable(true);
        grid.setSelectionMode(Grid.SelectionMode.MULTI);
        // Only selected rows are saved, so the save button starts disabled and is enabled only
        // while at least one row is selected.
        grid.addSelectionListener(selectionEvent -> saveButton.setEnabled(grid.getSelectedItems().size() > 0));

        errorTextArea = new TextArea();
        errorTextArea.setPlaceholder(i18nService.getTranslation(MSG_KEY_DIALOGNAME + "label.errorMessages", getLocale()));
        errorTextArea.setWidthFull();
        errorTextArea.setHeight("20%");
        // Stays hidden until a conversion reports errors.
        errorTextArea.setVisible(false);

        saveButton = new Button(i18nService.getTranslation(MSG_KEY_DIALOGNAME + "button.save", getLocale()));
        saveButton.addClickListener(event -> save());
        saveButton.setEnabled(false);
        allButtonList.add(saveButton);

        cancelButton = new Button(i18nService.getTranslation(MSG_KEY_DIALOGNAME + "button.cancel", getLocale()));
        cancelButton.addClickListener(event -> cancel());
        allButtonList.add(cancelButton);

        infoButton = new Button(i18nService.getTranslation(MSG_KEY_DIALOGNAME + "button.info", getLocale()));
        infoButton.addClickListener(click -> showInfo());
        allButtonList.add(infoButton);

        // MemoryBuffer keeps the uploaded file in server memory, and the succeeded listener reads
        // the file it last received.
        MemoryBuffer receiver = new MemoryBuffer();
        Upload upload = new Upload(receiver);
        upload.setWidth("10em");
        upload.setVisible(true);
        // Either the CSV MIME type or a .csv extension is accepted; rejected files show the
        // translated error set below.
        upload.setAcceptedFileTypes("application/csv", ".csv");

        UploadI18N i18n = new UploadI18N();
        // The nested label objects are created and attached before the getters below fill them.
        UploadI18N.AddFiles addFiles = new UploadI18N.AddFiles();
        UploadI18N.DropFiles dropFiles = new UploadI18N.DropFiles();
        UploadI18N.Error error = new UploadI18N.Error();
        i18n.setAddFiles(addFiles);
        i18n.setDropFiles(dropFiles);
        i18n.setError(error);

        // The add and drop labels are fixed English text; only the file type error is translated.
        i18n.getAddFiles().setOne("Upload csv...");
        i18n.getDropFiles().setOne("Drop csv");
        i18n.getError().setIncorrectFileType(i18nService.getTranslation(MSG_KEY_DIALOGNAME + "msg.onlyCsvAllowed", getLocale()));
        upload.setI18n(i18n);
        upload.setAutoUpload(true);
        upload.setDropAllowed(false);

        // Each successful upload converts the buffered stream and replaces all grid rows; rows
        // that converted are shown even when errors were collected.
        upload.addSucceededListener(event -> {
            event.getFileName();
            InputStream inputStream = receiver.getInputStream();
            StringBuilder errorSb = new StringBuilder();
            List<Student> result = convertInputStream(inputStream, errorSb);
            grid.setItems(result);
        });

        // The upload sits in the same row as the buttons, so save hides it behind the spinner too.
        buttonLayout = BaseView.generateButtonLayout(Arrays.asList(infoButton, saveButton, cancelButton, upload));

        vLayout.add(errorTextArea, buttonLayout);
        add(vLayout);
    }

    /**
     * The service appends problems to errorSb; a non-empty buffer shows them in the text area,
     * while an empty one hides and clears it so errors from an earlier file do not linger.
     */
    private List<Student> convertInputStream(InputStream inputStream, StringBuilder errorSb) {

        List<Student> result = studentUploadService.convertUploadFile(inputStream, errorSb, getLocale());
        if (errorSb.length() > 0) {
            errorTextArea.setVisible(true);
            errorTextArea.setValue(errorSb.toString());
        } else {
            errorTextArea.setVisible(false);
            errorTextArea.clear();
        }
        return result;
    }

    /**
     * Opens a separate plain dialog with the translated CSV format help and a close button.
     */
    private void showInfo() {
        Dialog dialog = new Dialog();
        TextArea TA = new TextArea();
        TA.setValue(i18nService.getTranslation(MSG_KEY_DIALOGNAME + "msg.infoCsv", getLocale()));
        Button closeButton = new Button(i18nService.getTranslation(MSG_KEY_DIALOGNAME + "button.close", getLocale()));
        closeButton.addClickListener(click -> dialog.close());
        VerticalLayout vLayout = new VerticalLayout();
        vLayout.add(TA, closeButton);
        TA.setWidthFull();
        vLayout.setWidthFull();
        dialog.setWidth("70%");
        dialog.add(vLayout);
        dialog.open();
    }

    private void save() {

        // Disables the buttons and replaces the row with a spinner, keeping the old children so
        // they can be restored; push sends these changes to the browser before the blocking save
        // starts.
        UI.getCurrent().access(() -> BaseView.disableButtons(new ArrayList<>(allButtonList)));
        Div spinnerDiv = BaseView.createSpinnerDiv(getLocale());
        List<Component> buttons = buttonLayout.getChildren().toList();
        buttonLayout.removeAll();
        UI.getCurrent().access(() -> buttonLayout.add(spinnerDiv));
        UI.getCurrent().push();

        try {
            // The selection is read again afterwards for the count in the success message.
            studentUploadService.saveTheStudentsFromUploadAndCreateConnection(new ArrayList<>(grid.getSelectedItems()), schoolNumber);
            allStudentView.fillUpTheGrid();
            String message = i18nService.getTranslation(MSG_KEY_DIALOGNAME + "msg.studentsSaved", getLocale(), grid.getSelectedItems().size());
            showNotificationMiddle(message, ConstantsNeoc.Durations.DURATION_SHORT);
            allStudentView.fillUpTheGrid();
            this.close();
        } catch (Exception e) {
            logger.error("Exception while saving Students from Upload ", e);
            buttonLayout.removeAll();
            buttonLayout.add(buttons);
            allButtonList.forEach(button -> ((Button) button).setEnabled(true));
            String message = i18nService.getTranslation(MSG_KEY_DIALOGNAME + "msg.execptionStudentsSave", getLocale(), e.getMessage());
            showNotificationMiddle(message, ConstantsNeoc.Durations.DURATION_SHORT);
        }
    }

    private void cancel() {
        this.close();
    }

}
