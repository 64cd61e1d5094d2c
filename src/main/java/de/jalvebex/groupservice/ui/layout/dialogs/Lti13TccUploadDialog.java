/*
 * Lets the user upload an IMS Common Cartridge (.imscc) file, turns it into tasks, shows them in a
 * multi-select grid and inserts the selected rows into the course. A successful upload passes the
 * stream to the converter, then to the tool assigner, which writes problems into a shared
 * StringBuilder; any problem stops the grid fill and is shown in the message area. Selecting rows
 * enables save, which inserts the selection through the converter, refreshes the task view's grid
 * and reports the converter's result text. The dialog state lives in fields read by the listeners:
 * the grid, the message area, the button row and the last converted list.
 */
package de.jalvebex.groupservice.ui.layout.dialogs;

import com.vaadin.flow.component.UI;
import com.vaadin.flow.component.Unit;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.grid.Grid;
import com.vaadin.flow.component.grid.GridSortOrder;
import com.vaadin.flow.component.html.Div;
import com.vaadin.flow.component.orderedlayout.HorizontalLayout;
import com.vaadin.flow.component.orderedlayout.VerticalLayout;
import com.vaadin.flow.component.textfield.TextArea;
import com.vaadin.flow.component.upload.Upload;
import com.vaadin.flow.component.upload.UploadI18N;
import com.vaadin.flow.component.upload.receivers.MemoryBuffer;
import com.vaadin.flow.data.provider.SortDirection;

import de.jalvebex.groupservice.constants.ConstantsNeoc;
import de.jalvebex.groupservice.model.node.Course;
import de.jalvebex.groupservice.model.node.Task;
import de.jalvebex.groupservice.neodb.Neo4JBaseService;
import de.jalvebex.groupservice.service.groupservice.Task2ToolAssignerService;
import de.jalvebex.groupservice.service.lti13.TccConverterService;
import de.jalvebex.groupservice.service.ui.I18nService;
import de.jalvebex.groupservice.ui.layout.MainAppLayout;
import de.jalvebex.groupservice.ui.layout.baseui.BaseDialog;
import de.jalvebex.groupservice.ui.layout.baseui.BaseView;
import de.jalvebex.groupservice.ui.layout.views.teacher.TaskView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Lti13TccUploadDialog extends BaseDialog {

	

	public static final String NL = "\n";
	public static final String DESCRIPTION = "Description";

	

	/**
	 * Prefix for every translation key this dialog looks up, so all keys read
	 * "Lti13TccUploadDialog.<suffix>".
	 */
	private static final String MSG_KEY_DIALOGNAME = "Lti13TccUploadDialog.";
	
	public static final String NAME = "Name";
	public static final String URL = "Url";

	

	private static final Logger logger = LoggerFactory.getLogger(Lti13TccUploadDialog.class);
	/**
	 * Key of the structure column; the upload listener finds that column by this key to sort the
	 * imported rows ascending.
	 */
	public static final String STRUCTURE = "Structure";
	public static final String MAX_POINTS = "max. Points";

	
	private final MainAppLayout mainLayoutUI;
	private final TaskView taskView;
	private final Course course;
	private final TccConverterService tccConverter;
	private Grid<Task> grid;
	private Button saveButton;
	private Button cancelButton;
	private TextArea messageTextArea;
	/**
	 * Tasks from the latest upload; replaced on every successful conversion, even when assignment
	 * errors keep it out of the grid.
	 */
	private List<Task> convertedTasks;
	private final Task2ToolAssignerService task2ToolAssigner;
	private final I18nService i18nService;
	/**
	 * Created once here; save swaps its contents for a spinner and then for the cancel button
	 * alone, so the upload and save controls are gone after a save.
	 */
	private final HorizontalLayout buttonLayout = new HorizontalLayout();
	
	/**
	 * The fields must be assigned before initLayout runs, because it reads i18nService directly
	 * and its listeners call the converter and the assigner.
	 */
	public Lti13TccUploadDialog(MainAppLayout mainLayoutUI, TaskView taskView, TccConverterService tccConverter,
			Course course, Task2ToolAssignerService task2ToolAssigner, Neo4JBaseService neo4JBaseService) {
		i18nService = I18nService.getInstance();
		this.mainLayoutUI = mainLayoutUI;
		this.taskView = taskView;
		this.tccConverter = tccConverter;
		this.course = course;
		this.task2ToolAssigner= task2ToolAssigner;
		initLayout();
	}
	private void initLayout() {

		// Keeps the dialog open on an outside click so the uploaded list is not lost by accident.
		setCloseOnOutsideClick(false);

		VerticalLayout vLayout = new VerticalLayout();

		setWidth(100, Unit.PERCENTAGE);
		grid = new Grid<>();

		grid.setWidth("100%");
		vLayout.add(grid);

		String gridheaderStructure = i18nService.getTranslation(MSG_KEY_DIALOGNAME + "gridheader.structure", getLocale());
		String gridheaderName = i18nService.getTranslation(MSG_KEY_DIALOGNAME + "gridheader.name", getLocale());
		String gridheaderDescription = i18nService.getTranslation(MSG_KEY_DIALOGNAME + "gridheader.description", getLocale());
		String gridheaderUrl = i18nService.getTranslation(MSG_KEY_DIALOGNAME + "gridheader.url", getLocale());
		String gridheadermaxPoints = i18nService.getTranslation(MSG_KEY_DIALOGNAME + "gridheader.maxPoints", getLocale());

		// Only this column gets a key, because the upload listener needs to look it up for
		// sorting.
		grid.addColumn(Task::getStructure).setHeader(gridheaderStructure).setKey(STRUCTURE).setSortable(true).setResizable(true);
		grid.addColumn(Task::getName).setHeader(gridheaderName).setSortable(true).setResizable(true);
		grid.addColumn(Task::getDescription).setHeader(gridheaderDescription).setSortable(true).setResizable(true);
		grid.addColumn(Task::getUrl).setHeader(gridheaderUrl).setSortable(true).setResizable(true);
		grid.addColumn(Task::getLtiLineItemMaxPoints).setHeader(gridheadermaxPoints).setSortable(true).setResizable(true);

		grid.setSelectionMode(Grid.SelectionMode.MULTI);

		saveButton = new Button(i18nService.getTranslation(MSG_KEY_DIALOGNAME + "button.save", getLocale()));
		saveButton.addClickListener(
				event -> save());
		// Starts disabled; the selection listener enables it only while at least one row is
		// selected.
		saveButton.setEnabled(false);

		cancelButton = new Button(i18nService.getTranslation(MSG_KEY_DIALOGNAME + "button.cancel", getLocale()));
		cancelButton.addClickListener(
				event -> cancel());

		grid.addSelectionListener(x -> saveButton.setEnabled(!grid.getSelectedItems().isEmpty()));


		HorizontalLayout buttonLayoutIntern = new HorizontalLayout();
		buttonLayoutIntern.add(saveButton, cancelButton);


		// Holds the uploaded file in memory; the success listener reads it from here.
		MemoryBuffer receiver = new MemoryBuffer();
		Upload upload = new Upload(receiver);

		upload.setWidth("10em");
		upload.setVisible(true);

		// Accepts either the gzip MIME type or the .imscc extension; other files get the
		// translated error text set below.
		upload.setAcceptedFileTypes("application/gzip", ".imscc");

		final UploadI18N i18n = new UploadI18N();
		UploadI18N.AddFiles addFiles = new UploadI18N.AddFiles();
		UploadI18N.DropFiles dropFiles = new UploadI18N.DropFiles();
		UploadI18N.Error error = new UploadI18N.Error();
		i18n.setAddFiles(addFiles);
		i18n.setDropFiles(dropFiles);
		i18n.setError(error);
		i18n.getAddFiles().setOne("Upload imscc...");
		i18n.getDropFiles().setOne("Drop imscc");
		i18n.getError().setIncorrectFileType(i18nService.getTranslation(MSG_KEY_DIALOGNAME + "msg.onlyImsccAllowed", getLocale()));
		upload.setI18n(i18n);

		// The upload starts as soon as a file is picked, and drag-and-drop is turned off.
		upload.setAutoUpload(true);
		upload.setDropAllowed(false);
		upload.addSucceededListener(event -> {
			InputStream inputStream = receiver.getInputStream();
			try {
				StringBuilder errorSB = new StringBuilder();
				// The message area is created further down, but the listener reads the field only
				// when an upload finishes, and by then it is set.
				convertedTasks = tccConverter.readTccAndExtractTask(inputStream);
				setToolIdByToolUrl(convertedTasks, errorSB);

				// With any assignment error the grid keeps its previous items and only the
				// messages are shown.
				if( !errorSB.isEmpty()) {
					messageTextArea.setValue(i18nService.getTranslation(MSG_KEY_DIALOGNAME + "msg.errorsDuringImport", getLocale(), errorSB) );
					return;
				}
				
				grid.setItems(convertedTasks);
			
				final Grid.Column<Task> sortCol = grid.getColumnByKey(STRUCTURE);
				GridSortOrder<Task> order = new GridSortOrder<>(sortCol, SortDirection.ASCENDING);

				grid.sort(Collections.singletonList(order));
			}
			catch (Exception e) {
				logger.error("Exception while Importing TCC ", e);
				showNotificationMiddle(e.getMessage(), 3000);
			}
		});

		buttonLayout.removeAll();
		buttonLayout.add(saveButton, cancelButton, upload);

		messageTextArea = new TextArea(i18nService.getTranslation(MSG_KEY_DIALOGNAME + "label.messages", getLocale()));
		messageTextArea.setHeight("10em");
		messageTextArea.setWidthFull();
		vLayout.add(messageTextArea, buttonLayout);

		add(vLayout);

	}
	/**
	 * Passes the school of the main layout and the locale; each task that cannot be matched adds
	 * text to errorSb.
	 */
	private void setToolIdByToolUrl(List<Task> convertedTasks, StringBuilder errorSb) {
		task2ToolAssigner.assignTasksToToolId(convertedTasks, mainLayoutUI.getSchoolId(), errorSb, getLocale());
	}

	/**
	 * push() sends the spinner to the browser right away, so it shows while the insert blocks this
	 * request.
	 */
	private void save() {
		try {
			Div spinnerDiv = BaseView.createSpinnerDiv(getLocale());
			buttonLayout.removeAll();
			UI.getCurrent().access(() -> {
				buttonLayout.add(spinnerDiv);
			});
			UI.getCurrent().push();

			// Inserts a copy of the current selection as a list; the returned text becomes the
			// message shown to the user.
			String result = tccConverter.insertTaskListIntoTheCourse(new ArrayList<>(grid.getSelectedItems()), course, getLocale());
			taskView.fillUpGridWithTasksForSelectedCourse();
			buttonLayout.removeAll();
			buttonLayout.add(cancelButton);
			UI.getCurrent().push();
			messageTextArea.setValue(result);
			saveButton.setEnabled(false);

		}
		catch (Exception e) {
			logger.error("Exception while saving tasks from tcc to Course {} ", course.getName(), e);
			buttonLayout.removeAll();
			buttonLayout.add(cancelButton);
			showNotificationMiddle(i18nService.getTranslation(MSG_KEY_DIALOGNAME + "msg.errorsDuringImport", getLocale(), e.getMessage()), ConstantsNeoc.Durations.DURATION_SHORT);
		}
	}

	/**
	 * Closes without saving, and the converted tasks are discarded with the dialog.
	 */
	private void cancel() {
		close();
	}
}
