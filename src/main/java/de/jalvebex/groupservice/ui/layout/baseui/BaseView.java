/*
 * Base class for routed views that checks the session login, caches the school and the logged-in
 * user, and supplies shared widgets: course date renderers, button rows, confirm layouts, wait
 * spinners and combo box entries. A subclass normally calls isUserLoggedInOrNavigateToHome from
 * its own beforeEnter before reading schoolId, school or the user fields, because those stay null
 * until that call succeeds. The filter helpers forward to one FilterUiUtils instance, the same
 * logic BaseDialog uses. Date rendering depends on the view's locale through datePattern.
 */
package de.jalvebex.groupservice.ui.layout.baseui;

import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.UI;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.dialog.Dialog;
import com.vaadin.flow.component.html.Div;
import com.vaadin.flow.component.html.Span;
import com.vaadin.flow.component.notification.Notification;
import com.vaadin.flow.component.orderedlayout.HorizontalLayout;
import com.vaadin.flow.component.orderedlayout.VerticalLayout;
import com.vaadin.flow.component.textfield.TextField;
import com.vaadin.flow.data.provider.ListDataProvider;
import com.vaadin.flow.function.SerializableBiConsumer;
import com.vaadin.flow.function.SerializableConsumer;
import com.vaadin.flow.router.BeforeEnterEvent;
import com.vaadin.flow.router.BeforeEnterObserver;

import de.jalvebex.groupservice.model.node.Course;
import de.jalvebex.groupservice.model.node.LearningGroup;
import de.jalvebex.groupservice.model.node.School;
import de.jalvebex.groupservice.model.node.Student;
import de.jalvebex.groupservice.model.node.Teacher;
import de.jalvebex.groupservice.model.ui.ComboShort;
import de.jalvebex.groupservice.service.ui.I18nService;
import de.jalvebex.groupservice.ui.layout.MainAppLayout;
import de.jalvebex.groupservice.ui.layout.utils.CookieUtil;
import de.jalvebex.groupservice.ui.layout.views.teacher.HomeView;

import java.awt.Dimension;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.beanutils.BeanComparator;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.vaadin.spinkit.Spinner;
import org.vaadin.spinkit.SpinnerType;

public abstract class BaseView extends HorizontalLayout implements BeforeEnterObserver

{

    private static final Logger logger = LoggerFactory.getLogger(BaseView.class);

    // MessageKeys UI
    private static final String MSG_KEY_VIEWNAME = "BaseView.";

    /**
     * schoolId, loggedInTeacher, loggedInStudent, school and mainLayoutUI are filled only by a
     * successful isUserLoggedInOrNavigateToHome, copied from the MainAppLayout stored in the
     * session.
     */
    protected String schoolId;
    protected Teacher loggedInTeacher;
    protected Student loggedInStudent;
    protected School school;
    protected MainAppLayout mainLayoutUI; // UI element from MainLayout

    private final I18nService i18nService;

    
    /**
     * This field is not set here. The filter helpers below take their list as a parameter and
     * never read this field.
     */
    protected ArrayList<TextField> filterFields;

    private final FilterUiUtils filterUiUtils ;

    /**
     * The pattern is looked up on every render, so the view's current locale decides the format. A
     * new SimpleDateFormat is built for each cell, so no formatter is shared between calls.
     */
    protected SerializableBiConsumer<Div, Course> startCourseConsumerRenderer = (div, course) -> {
        div.setText(new SimpleDateFormat(datePattern()).format(new Date(course.getStartsAt())));
    };

    protected SerializableBiConsumer<Div, Course> endCourseConsumerRenderer = (div, course) -> {
        div.setText(new SimpleDateFormat(datePattern()).format(new Date(course.getEndsAt())));
    };


    /**
     * Only logs. Subclasses override this to run their own entry checks.
     */
    @Override
    public void beforeEnter(BeforeEnterEvent event)
    {
        // see also implementation in derived class
        logger.info("enter Layout is also implemented in child Classes ");
    }

  
    protected BaseView()
    {
        filterUiUtils = new FilterUiUtils();
        i18nService = I18nService.getInstance();
        this.addClassNames("no-padding", "no-margin");
    }

    /**
     * There are three outcomes. With no session login it navigates to HomeView and returns false.
     * With a login but an empty school id it returns false without navigating and leaves the
     * fields untouched. Otherwise it copies the login data into the fields and returns true.
     */
    public boolean isUserLoggedInOrNavigateToHome()
    {
        UI ui = UI.getCurrent();
        // The session attribute "loginData" holds the MainAppLayout of the login. Anything else
        // stored under that key fails this cast.
        MainAppLayout mainUi = (MainAppLayout) ui.getSession().getAttribute("loginData");
        if (mainUi == null)
        {
            logger.info("user not logged in");
            // login data is null -> not logged in -> routing to HomeView
            this.getUI().ifPresent(myUi -> myUi.navigate(HomeView.class));
            return false;
        }

        // StringUtils.isEmpty treats both null and "" as missing.
        if (StringUtils.isEmpty(mainUi.getSchoolId()))
        {
            return false;
        }

        school = mainUi.getSchool();
        schoolId = mainUi.getSchoolId();
        this.loggedInTeacher = mainUi.getLoggedInTeacher();
        this.loggedInStudent = mainUi.getLoggedInStudent();

        this.mainLayoutUI = mainUi;
        return true;
    }

    public static void storeActualUrl(Component component)
    {
        // fetchCurrentURL answers asynchronously, so the URL is saved both in the session
        // attribute "loginUrl" and in the cookie only inside this callback.
        SerializableConsumer<URL> urlConsumer = (loginUrl) -> {
            try
            {
                UI.getCurrent().getSession().setAttribute("loginUrl", loginUrl);
                // the URL arrives only here, after the browser answered
                CookieUtil.setCookie("vaadineo-URL", loginUrl.toString());
            } catch (Exception e)
            {
                logger.error("Exception while getting loginUrl {} ", e.getMessage(), e);
                // If saving fails, the session entry is reset to null so a stale URL is not left
                // behind.
                UI.getCurrent().getSession().setAttribute("loginUrl", null);
            }

        };

        // When the component is not attached, getUI is empty and nothing is requested.
        component.getUI().ifPresent(myUi -> myUi.getPage().fetchCurrentURL(urlConsumer));
    }

    public void showNotificationMiddle(String message, int durationInSec)
    {
        // A null or empty message shows nothing. For a shown message, durationInSec is multiplied
        // by 1000, so 2 gives 2000 ms.
        if (!StringUtils.isEmpty(message))
        {
            Notification.show(message, durationInSec * 1000, Notification.Position.MIDDLE);
        }
    }

    public String getSchoolId()
    {
        return schoolId;
    }

    public void setSchoolId(String schoolId)
    {
        this.schoolId = schoolId;
    }

    public Teacher getLoggedInTeacher()
    {
        return loggedInTeacher;
    }

    public void setLoggedInTeacher(Teacher loggedInTeacher)
    {
        this.loggedInTeacher = loggedInTeacher;
    }

    public Student getLoggedInStudent()
    {
        return loggedInStudent;
    }

    /**
     * Requires a logged-in student. If loggedInStudent is null, this call throws a
     * NullPointerException.
     */
    public String getLoggedInStudentNumber()
    {
        return loggedInStudent.getStudentId();
    }

    
    public void setLoggedInStudent(Student loggedInStudent)
    {
        this.loggedInStudent = loggedInStudent;
    }

    protected String getEditTableText()
    {
        // The key becomes "BaseView.msg.editableText", translated for the view's locale.
        return i18nService.getTranslation(MSG_KEY_VIEWNAME + "msg.editableText", getLocale());
    }

    /**
     * retrieveExtendedClientDetails hands the inner window size to the callback, which writes it
     * into the given Dimension.
     */
    private static void getBrowserDimension(Dimension dimension)
    {
        UI.getCurrent().getPage().retrieveExtendedClientDetails((evt) -> {
            int height = evt.getWindowInnerHeight();
            int width = evt.getWindowInnerWidth();
            if (logger.isDebugEnabled())
            {
                logger.debug("Inside retriever: Height: {}  Width: {}", height, width);
            }
            dimension.height = height;
            dimension.width = width;
        });
    }

    /**
     * The second request is made only while height is still below 1. After the requests, a height
     * of exactly 0 is replaced by 600, so a view without an answer from the browser gets 600 high
     * and 0 wide.
     */
    protected Dimension getBrowserDimension()
    {
        Dimension dimension = new Dimension();
        // call for loading browsersettings
        getBrowserDimension(dimension);
        // only a small height indicates that loading values take more time, invoke receiver again
        if (dimension.height < 1)
        {
            getBrowserDimension(dimension);
        }
        logger.info("Inside getBrowserDimension height: {} Width: {}", dimension.getHeight(), dimension.getWidth());
        if (dimension.height == 0)
        {
            dimension.height = 600;
        }
        return dimension;
    }

    /**
     * An empty row with zero height and no margin or padding, so it takes no visible space.
     */
    public HorizontalLayout getLoggedInInfoLayout()
    {
        HorizontalLayout hlayout = new HorizontalLayout();
        hlayout.setHeight("0px");
        hlayout.setMargin(false);
        hlayout.setPadding(false);
        return hlayout;
    }

    /**
     * Components appear in list order, pushed to the right end, vertically centred, and the row
     * spans the full width.
     */
    public static HorizontalLayout generateButtonLayout(List<? extends Component> buttonList)
    {
        HorizontalLayout hLayoutButton = new HorizontalLayout();
        for (Component button : buttonList)
        {
            hLayoutButton.add(button);
        }
        hLayoutButton
                .setJustifyContentMode(com.vaadin.flow.component.orderedlayout.FlexComponent.JustifyContentMode.END);
        hLayoutButton.setAlignItems(com.vaadin.flow.component.orderedlayout.FlexComponent.Alignment.CENTER);
        hLayoutButton.setWidthFull();
        return hLayoutButton;
    }

    /**
     * The question is placed above a right-aligned row of the given buttons. The dialog that shows
     * this layout attaches the buttons' actions.
     */
    public VerticalLayout createConfirmDialogLayout(String question, List<Button> dialogButtons)
    {
        VerticalLayout dialogLayout = new VerticalLayout();
        // info label
        Span infoLabel = new Span(question);
        // add buttonlayout
        HorizontalLayout hLayoutButtons = generateButtonLayout(dialogButtons);
        dialogLayout.add(infoLabel, hLayoutButtons);
        return dialogLayout;
    }

    /**
     * Each label is first name, a space, then last name, so Anna and Berg give "Anna Berg".
     */
    public List<ComboShort<Teacher>> createTeacherComboShortList(List<Teacher> list)
    {
        List<ComboShort<Teacher>> teacherList = new ArrayList<ComboShort<Teacher>>();
        for (Teacher teacher : list)
        {
            teacherList.add(new ComboShort<Teacher>(teacher, teacher.getFirstName() + " " + teacher.getLastName()));
        }

        return teacherList;
    }

    public List<ComboShort<LearningGroup>> createLearnGroupComboShortList(List<LearningGroup> list)
    {
        List<ComboShort<LearningGroup>> learningGroupList = new ArrayList<ComboShort<LearningGroup>>();

        // sort with apache BeanComparator, Property LearnGroupName must exists in
        // LearningGroup
        BeanComparator<LearningGroup> bc = new BeanComparator<>("learnGroupname");
        // The caller's list is sorted in place by the learnGroupname bean property, which
        // BeanComparator reads through getLearnGroupname. The combo entries then follow that
        // order.
        Collections.sort(list, bc);

        for (LearningGroup learningGroup : list)
        {
            learningGroupList.add(new ComboShort<LearningGroup>(learningGroup, learningGroup.getLearnGroupname()));
        }

        return learningGroupList;
    }

    public List<ComboShort<Course>> createCourseComboShortList(List<Course> list)
    {
        List<ComboShort<Course>> courseList = new ArrayList<ComboShort<Course>>();

        for (Course course : list)
        {
            courseList.add(new ComboShort<Course>(course, course.getName()));
        }

        return courseList;
    }

    /**
     * Only a locale equal to Locale.GERMAN (language de, no country) gets dd.MM.yyyy.
     * Locale.GERMANY (de_DE) is not equal to it and gets yyyy/MM/dd.
     */
    protected String datePattern()
    {
        if (getLocale().equals(Locale.GERMAN))
        {
            return "dd.MM.yyyy";
        }
        else
        {
            return "yyyy/MM/dd";
        }
    }

    /**
     * The dialog is opened before it is returned, and Esc and outside clicks cannot close it, so
     * the caller must call close when the work is done.
     */
    public static final Dialog createSpinnerDialog(Locale locale)

    {
        final HorizontalLayout hLayout = getHorizontalLayoutForSpinner(locale);
        Dialog dialog = new Dialog(hLayout);
        dialog.setCloseOnEsc(false);
        dialog.setCloseOnOutsideClick(false);
        dialog.open();
        return dialog;
    }

    /**
     * Builds a small spinner followed by the translated "BaseView.msg.wait" text, with no margin
     * or padding. Both createSpinnerDialog and createSpinnerDiv use it.
     */
    private static HorizontalLayout getHorizontalLayoutForSpinner(Locale locale)
    {
        I18nService i18nServiceInternal = I18nService.getInstance();
        Spinner spinner = new Spinner(SpinnerType.SWING).small().withDisplayBlock();
        spinner.setColor("#0699fc");
        HorizontalLayout hLayout = new HorizontalLayout(spinner);
        String msg = i18nServiceInternal.getTranslation(MSG_KEY_VIEWNAME + "msg.wait", locale);
        Div msgDiv = new Div(msg);
        hLayout.add(msgDiv);
        hLayout.setMargin(false);
        hLayout.setPadding(false);
        return hLayout;
    }

    /**
     * Same spinner row as the dialog, wrapped in a Div so it can be placed inline instead of
     * opened.
     */
    public static final Div createSpinnerDiv(Locale locale)

    {

        HorizontalLayout horizontalLayout = getHorizontalLayoutForSpinner(locale);
        Div div = new Div();
        div.add(horizontalLayout);
        return div;
    }

    /**
     * Each filter method from here on forwards unchanged to the shared FilterUiUtils.
     */
    protected TextField getColumnFilterField()
    {
       return filterUiUtils.getColumnFilterField();
    }

    protected void clearFilterFields(TextField source, String eventValue,
            List<TextField> filterFields, ListDataProvider dataprovider)
    {
        filterUiUtils.clearFilterFields(source, eventValue, filterFields, dataprovider);
    }

    protected void checkAllFilterFieldsEmpty(String eventValue, List<TextField> filterFields,
            ListDataProvider dataprovider)
    {
        filterUiUtils.checkAllFilterFieldsEmpty(eventValue, filterFields, dataprovider);
    }

    protected boolean compareGridValues(String filterValue, String gridValue)
    {
        return filterUiUtils.compareGridValues(filterValue, gridValue);
    }

    protected void clearOtherFilterFields(TextField source, List<TextField> filterFields)
    {
        filterUiUtils.clearOtherFilterFields(source, filterFields);
    }

    protected void clearDataProviderFiltersIfNeeded(String eventValue, List<TextField> filterFields,
            ListDataProvider dataprovider)
    {
        filterUiUtils.clearDataProviderFiltersIfNeeded(eventValue, filterFields, dataprovider);
    }

    protected void reuseExistingFilter(List<TextField> filterFields)
    {
        filterUiUtils.reuseExistingFilter(filterFields);
    }

    /**
     * Only disables the buttons. Nothing here enables them again.
     */
    public static final void disableButtons(List<Button> buttons)
    {
        for (Button button : buttons)
        {
            button.setEnabled(false);
        }
    }

}
