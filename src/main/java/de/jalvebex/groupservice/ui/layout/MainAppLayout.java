/*
 * Builds the application shell of a Vaadin UI whose side drawer and top navbar change with who is
 * logged in: a login menu, a teacher menu of accordion panels, or a short student menu.
 * setLayoutType records the layout type first and then calls one of three builders. Each builder
 * swaps its own VerticalLayout into the drawer and refills the one shared navbar row. That row
 * shows the logged-in name and school next to a profile menu that opens password, profile and
 * version dialogs or logs out. Login state (school, teacher or student, current person) lives in
 * fields of this UI-scoped bean, which also places itself in the session.
 */
package de.jalvebex.groupservice.ui.layout;

import com.vaadin.flow.component.Html;
import com.vaadin.flow.component.UI;
import com.vaadin.flow.component.accordion.Accordion;
import com.vaadin.flow.component.accordion.AccordionPanel;
import com.vaadin.flow.component.applayout.AppLayout;
import com.vaadin.flow.component.applayout.DrawerToggle;
import com.vaadin.flow.component.avatar.Avatar;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.contextmenu.MenuItem;
import com.vaadin.flow.component.contextmenu.SubMenu;
import com.vaadin.flow.component.dependency.CssImport;
import com.vaadin.flow.component.html.Div;
import com.vaadin.flow.component.icon.Icon;
import com.vaadin.flow.component.icon.VaadinIcon;
import com.vaadin.flow.component.menubar.MenuBar;
import com.vaadin.flow.component.menubar.MenuBarVariant;
import com.vaadin.flow.component.orderedlayout.FlexComponent;
import com.vaadin.flow.component.orderedlayout.HorizontalLayout;
import com.vaadin.flow.component.orderedlayout.VerticalLayout;
import com.vaadin.flow.router.Route;
import com.vaadin.flow.router.RouterLink;
import com.vaadin.flow.server.VaadinService;
import com.vaadin.flow.server.VaadinSession;
import com.vaadin.flow.spring.annotation.UIScope;

import de.jalvebex.groupservice.model.node.PersonIF;
import de.jalvebex.groupservice.model.node.School;
import de.jalvebex.groupservice.model.node.Student;
import de.jalvebex.groupservice.model.node.Teacher;
import de.jalvebex.groupservice.service.dynreg.DynamicRegistrationService;
import de.jalvebex.groupservice.service.ui.I18nService;
import de.jalvebex.groupservice.ui.layout.baseui.BaseView;
import de.jalvebex.groupservice.ui.layout.dialogs.ConfirmDialog;
import de.jalvebex.groupservice.ui.layout.dialogs.LoginDialog;
import de.jalvebex.groupservice.ui.layout.dialogs.PasswordChangeDialog;
import de.jalvebex.groupservice.ui.layout.dialogs.StudentDialog;
import de.jalvebex.groupservice.ui.layout.dialogs.TeacherDialog;
import de.jalvebex.groupservice.ui.layout.utils.FindById;
import de.jalvebex.groupservice.ui.layout.views.school.CreateSchoolView;
import de.jalvebex.groupservice.ui.layout.views.school.EditSchoolView;
import de.jalvebex.groupservice.ui.layout.views.students.StudentCourseView;
import de.jalvebex.groupservice.ui.layout.views.students.StudentGradesView;
import de.jalvebex.groupservice.ui.layout.views.teacher.AllStudentView;
import de.jalvebex.groupservice.ui.layout.views.teacher.AssignStudentToLearningGroupView;
import de.jalvebex.groupservice.ui.layout.views.teacher.CourseView;
import de.jalvebex.groupservice.ui.layout.views.teacher.GraphHtmlLearningGroupTemplateControllerView;
import de.jalvebex.groupservice.ui.layout.views.teacher.GraphHtmlTaskTemplateControllerView;
import de.jalvebex.groupservice.ui.layout.views.teacher.HomeView;
import de.jalvebex.groupservice.ui.layout.views.teacher.LearningGroupNamesView;
import de.jalvebex.groupservice.ui.layout.views.teacher.SubjectView;
import de.jalvebex.groupservice.ui.layout.views.teacher.TaskView;
import de.jalvebex.groupservice.ui.layout.views.teacher.TaskViewWithGradeAsSubView;
import de.jalvebex.groupservice.ui.layout.views.teacher.TeacherView;
import de.jalvebex.groupservice.ui.layout.views.teacher.ToolView;

import jakarta.validation.constraints.NotNull;

import java.net.URL;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.info.BuildProperties;
import org.springframework.stereotype.Component;

/**
 * One instance exists per Vaadin UI because of the UI scope, so the login fields below belong to a
 * single browser tab's UI and not to the whole application.
 */
@Component
@UIScope
@CssImport("./styles/shared-styles.css")
@Route
public class MainAppLayout extends AppLayout {
    private static final Logger LOG = LoggerFactory.getLogger(MainAppLayout.class);
    /**
     * Message-key prefixes that get a suffix appended at each use, e.g. MSG_KEY_VIEWNAME_LOGIN +
     * "label.login" gives "MainAppLayout.login.label.login".
     */
    public static final String MSG_KEY_VIEWNAME = "MainAppLayout.";
    public static final String MSG_KEY_VIEWNAME_TEACHER = "MainAppLayout.teacher.";
    public static final String MSG_KEY_VIEWNAME_STUDENT = "MainAppLayout.student.";
    public static final String MSG_KEY_VIEWNAME_LOGIN = "MainAppLayout.login.";

    /**
     * Shared key suffix: it forms "MainAppLayout.student.label.logout" for the drawer buttons and
     * "MainAppLayout.menue.logout" for the profile menu item.
     */
    public static final String LOGOUT = "logout";

    private School school = null;
    private Teacher loggedInTeacher = null;
    private Student loggedInStudent = null;
    /**
     * Follows whichever of setLoggedInTeacher or setLoggedInStudent ran last, so it may point at a
     * teacher or at a student.
     */
    private PersonIF loggedInPerson;
    /**
     * Stays null after construction, because the constructor calls createLoginLayout directly; it
     * is set only through setLayoutType.
     */
    private LayoutType layoutType;
    /**
     * Guards showLogin so repeated clicks open only one LoginDialog; it stays true until
     * setLoginShown(false) is called.
     */
    private boolean isLoginShown = false;
    private String courseId;
    private boolean featureLti13Enabled = false;

    private final DynamicRegistrationService dynamicRegistrationService;
    private final I18nService i18nService;
    private final String hostUri;

    /**
     * These fields hold the drawer content currently in use, so the next layout switch can remove
     * that exact instance before it adds its own.
     */
    private VerticalLayout loginLayout = new VerticalLayout();
    private VerticalLayout teacherLayout = new VerticalLayout();
    private VerticalLayout studentLayout = new VerticalLayout();
    /**
     * The navbar keeps its components across layout switches, so the DrawerToggle and the
     * navigation row must be added once only; this flag records that.
     */
    private boolean drawerAdded = false;
    /**
     * A single row is reused for every layout; each builder clears it with removeAll and refills
     * it instead of creating a new one.
     */
    private final HorizontalLayout navigationHorizontalLayout = new HorizontalLayout();

    private String softwareVersion;

    /**
     * Must run while a Vaadin UI is current, because it reads UI.getCurrent() to reach the
     * session. hostUri comes from the platform.hosturi property, and the version comes from the
     * build metadata.
     */
    public MainAppLayout(final I18nService i18nService,
                         @Value("${platform.hosturi}") final String hostUri,
                         @Autowired final DynamicRegistrationService dynamicRegistrationService,
                         @Autowired final BuildProperties buildProperties) {
        this.i18nService = i18nService;
        this.hostUri = hostUri;
        // Registers this layout in the session under "loginData"; doLogout sets that attribute
        // back to null.
        UI.getCurrent().getSession().setAttribute("loginData", this);
        this.dynamicRegistrationService = dynamicRegistrationService;
        this.softwareVersion = buildProperties.getVersion();

        // Set the ID on the root element
        setId("mainAppLayout");

        // Starts in the login drawer without going through setLayoutType, which is why layoutType
        // remains null at first.
        createLoginLayout();
    }

    /**
     * Colors the icon with one fixed blue and places it to the left of the link, so every menu
     * entry has the same icon-plus-link row.
     */
    private HorizontalLayout getRouterLayout(final Icon icon, final RouterLink routerLink) {
        icon.setColor("#245cf9");
        return new HorizontalLayout(icon, routerLink);
    }

    /**
     * Shows the anonymous drawer: a login button that opens the dialog, a link to create a school,
     * and a link to the info page. The navbar row is left empty because nobody is logged in.
     */
    public void createLoginLayout() {
        final Button loginButton = new Button(i18nService.getTranslation(MSG_KEY_VIEWNAME_LOGIN + "label.login", getLocale()));
        loginButton.setId("loginLink");
        loginButton.addClickListener(e -> showLogin());

        loginButton.setWidth("100%");

        final RouterLink schoolCreateLink = new RouterLink(
                i18nService.getTranslation(MSG_KEY_VIEWNAME_LOGIN + "label.createSchool", getLocale()),
                CreateSchoolView.class);
        schoolCreateLink.setId("schoolLink");

        final RouterLink homeLink = new RouterLink(
                i18nService.getTranslation(MSG_KEY_VIEWNAME_LOGIN + "label.info", getLocale()),
                HomeView.class);
        homeLink.setId("homeLink");

        loginLayout = new VerticalLayout(loginButton, schoolCreateLink, homeLink);

        // Removes whatever drawer a logged-in user had, so after logout the login entries do not
        // sit beside the teacher or student menu.
        remove(studentLayout);
        remove(teacherLayout);
        addToDrawer(loginLayout);

        navigationHorizontalLayout.removeAll();
        navigationHorizontalLayout.setWidth("100%");

        // After the first call the toggle already exists, so later calls only clear and widen the
        // navigation row.
        if (!drawerAdded) {
            addToNavbar(new DrawerToggle(), navigationHorizontalLayout);
            drawerAdded = true;
        }

    }

    /**
     * Called by setLayoutType after layoutType has been set to TEACHER_LAYOUT.
     * getLoggedInInfoLayout relies on that value to pick the teacher branch, and it reads
     * loggedInTeacher and school, so both must be set first. The accordion panels are, in order,
     * user management, courses and tasks, grades, visual graphs, tools and school.
     */
    public void createTeacherLayout() {
        final Button logOutButton = new Button(i18nService.getTranslation(MSG_KEY_VIEWNAME_STUDENT + "label." + LOGOUT, getLocale()));
        logOutButton.addClickListener(e -> doLogout());
        logOutButton.setWidth("100%");
        logOutButton.setId("logoutId");

        final Accordion accordion = new Accordion();

        final AccordionPanel userMgmtPanel = new AccordionPanel(
                i18nService.getTranslation(MSG_KEY_VIEWNAME_TEACHER + "label.usermenue", getLocale()));
        userMgmtPanel.setId("userMgmtId");

        final RouterLink allUserLink = new RouterLink(
                i18nService.getTranslation(MSG_KEY_VIEWNAME_TEACHER + "label.alluser", getLocale()),
                AllStudentView.class);
        allUserLink.setId("linkUserMgmt");

        final RouterLink allTeacherLink = new RouterLink(
                i18nService.getTranslation(MSG_KEY_VIEWNAME_TEACHER + "label.allteacher", getLocale()),
                TeacherView.class);
        allTeacherLink.setId("linkTeacherMgmt");

        final RouterLink allLearningGroupLink = new RouterLink(
                i18nService.getTranslation(MSG_KEY_VIEWNAME_TEACHER + "label.learninggroups", getLocale()),
                LearningGroupNamesView.class);
        allLearningGroupLink.setId("linkLearnGroupMgmt");

        final RouterLink studentLearnGroupLink = new RouterLink(
                i18nService.getTranslation(MSG_KEY_VIEWNAME_TEACHER + "label.student2learninggroup", getLocale()),
                AssignStudentToLearningGroupView.class);
        studentLearnGroupLink.setId("linkLearnGroupAssignMgmt");

        // Each panel row pairs an icon with its link through getRouterLayout; the element ids set
        // on the links and panels identify the entries on the page.
        userMgmtPanel.add(getRouterLayout(VaadinIcon.USER_CARD.create(), allUserLink),
                getRouterLayout(VaadinIcon.SPECIALIST.create(), allTeacherLink),
                getRouterLayout(VaadinIcon.GROUP.create(), allLearningGroupLink),
                getRouterLayout(VaadinIcon.SPLIT.create(), studentLearnGroupLink));

        accordion.add(userMgmtPanel);

        // Kurse und Aufgaben
        final AccordionPanel taskAndCoursePanel = new AccordionPanel(
                i18nService.getTranslation(MSG_KEY_VIEWNAME_TEACHER + "label.taskmenue", getLocale()));
        taskAndCoursePanel.setId("courseMgmtId");

        final RouterLink courseMgmtLink = new RouterLink(
                i18nService.getTranslation(MSG_KEY_VIEWNAME_TEACHER + "label.managecourses", getLocale()),
                CourseView.class);
        courseMgmtLink.setId("linkCourseMgmt");

        final RouterLink taskMgmtLink = new RouterLink(
                i18nService.getTranslation(MSG_KEY_VIEWNAME_TEACHER + "label.managetasks", getLocale()),
                TaskView.class);
        taskMgmtLink.setId("linkTaskMgmt");

        taskAndCoursePanel.add(getRouterLayout(VaadinIcon.SPLIT_H.create(), courseMgmtLink),
                getRouterLayout(VaadinIcon.LIST.create(), taskMgmtLink));

        accordion.add(taskAndCoursePanel);

        // Noten
        final AccordionPanel gradesPanel = new AccordionPanel(
                i18nService.getTranslation(MSG_KEY_VIEWNAME_TEACHER + "label.gradesmenue", getLocale()));
        gradesPanel.setId("resultMgmtId");

        final RouterLink gradesLink = new RouterLink(
                i18nService.getTranslation(MSG_KEY_VIEWNAME_TEACHER + "label.gradesSub", getLocale()),
                TaskViewWithGradeAsSubView.class);
        gradesLink.setId("linkGradesMgmt");
        gradesPanel.add(getRouterLayout(VaadinIcon.USER_CHECK.create(), gradesLink));

        accordion.add(gradesPanel);

        // Visuelle Darstellungen
        final AccordionPanel visualGraphPanel = new AccordionPanel(
                i18nService.getTranslation(MSG_KEY_VIEWNAME_TEACHER + "label.visualmenue", getLocale()));
        visualGraphPanel.setId("graphId");

        final RouterLink lgGraphLink = new RouterLink(
                i18nService.getTranslation(MSG_KEY_VIEWNAME_TEACHER + "label.visuallearninggroups", getLocale()),
                GraphHtmlLearningGroupTemplateControllerView.class);

        final RouterLink taskGraphLink = new RouterLink(
                i18nService.getTranslation(MSG_KEY_VIEWNAME_TEACHER + "label.visualtasks", getLocale()),
                GraphHtmlTaskTemplateControllerView.class);

        visualGraphPanel.add(getRouterLayout(VaadinIcon.PAPERCLIP.create(), lgGraphLink));
        visualGraphPanel.add(getRouterLayout(VaadinIcon.ABACUS.create(), taskGraphLink));

        accordion.add(visualGraphPanel);

        // Tools

        final AccordionPanel toolPanel = new AccordionPanel(
                i18nService.getTranslation(MSG_KEY_VIEWNAME_TEACHER + "label.toolsmenue", getLocale()));
        toolPanel.setId("toolId");

        final RouterLink toolLink = new RouterLink(
                i18nService.getTranslation(MSG_KEY_VIEWNAME_TEACHER + "label.tools", getLocale()),
                ToolView.class);
        toolLink.setId("linkToolMgmt");

        toolPanel.add(getRouterLayout(VaadinIcon.SCREWDRIVER.create(), toolLink));

        // The tool and school panels are added to the accordion after it has been placed in this
        // layout; because it is the same Accordion object, they still show up in the drawer.
        teacherLayout = new VerticalLayout(logOutButton, accordion);

        accordion.add(toolPanel);

        // Schule: Schule bearbeiten, Fächer
        final AccordionPanel schoolPanel = new AccordionPanel(
                i18nService.getTranslation(MSG_KEY_VIEWNAME_TEACHER + "label.schoolMgmt", getLocale()));
        schoolPanel.setId("schoolMgmtId");

        final RouterLink editSchoolLink = new RouterLink(
                i18nService.getTranslation(MSG_KEY_VIEWNAME_TEACHER + "label.schoolEdit", getLocale()),
                EditSchoolView.class);
        editSchoolLink.setId("linkSchoolMgmt");
        schoolPanel.add(getRouterLayout(VaadinIcon.BELL.create(), editSchoolLink));

        final RouterLink editSubjectLink = new RouterLink(
                i18nService.getTranslation(MSG_KEY_VIEWNAME_TEACHER + "label.subjectEdit", getLocale()),
                SubjectView.class);
        editSubjectLink.setId("linkSchoolSubjectMgmt");
        schoolPanel.add(getRouterLayout(VaadinIcon.ARCHIVES.create(), editSubjectLink));

        accordion.add(schoolPanel);

        navigationHorizontalLayout.removeAll();
        // Fills the navbar with the teacher name, the school and the profile menu; an empty
        // message adds nothing before the closing span.
        navigationHorizontalLayout.add(getLoggedInInfoLayout(""));

        remove(loginLayout);
        addToDrawer(teacherLayout);

        navigationHorizontalLayout.setMargin(false);
        navigationHorizontalLayout.setPadding(false);

        // Check redirection url
        final Object o = UI.getCurrent().getSession().getAttribute("loginUrl");
        if (o != null) {
            final URL url = (URL) o;
            // the stored address is absolute and used once; the router takes the route path behind the context path
            UI.getCurrent().getSession().setAttribute("loginUrl", null);
            // The context path's length is cut from the front of the path, e.g. "/ctx/courses"
            // with context path "/ctx" becomes "/courses"; with an empty context path the whole
            // path is kept.
            UI.getCurrent().navigate(url.getPath().substring(VaadinService.getCurrentRequest().getContextPath().length()));
        } else {
            // With no stored address, a teacher lands on the student list after login.
            getUI().ifPresent(ui -> ui.navigate(AllStudentView.class));
        }

        // Only the teacher builder stores this session attribute; the student builder does not set
        // it.
        VaadinSession.getCurrent().setAttribute("MAIN_APP_LAYOUT", this);
        LOG.info("stored Main AppLayout to the Session ");

        // Runs last so that the navbar row is already attached when setBackgroundImage searches
        // the layout for "navbarTop".
        setBackgroundImage(navigationHorizontalLayout);
    }

    /**
     * Called by setLayoutType with STUDENT_LAYOUT. It needs loggedInStudent and school to be set,
     * because the navbar info reads both. The drawer holds only logout, courses and grades, and
     * the user is sent to the course view.
     */
    public void createStudentLayout() {
        studentLayout = new VerticalLayout();

        final Button logOutButton = new Button(i18nService.getTranslation(MSG_KEY_VIEWNAME_STUDENT + "label." + LOGOUT, getLocale()));
        logOutButton.addClickListener(e -> doLogout());

        logOutButton.setWidth("100%");
        logOutButton.setId("logoutId");

        final RouterLink courseLink = new RouterLink(
                i18nService.getTranslation(MSG_KEY_VIEWNAME_STUDENT + "label.courses", getLocale()),
                StudentCourseView.class);
        courseLink.setId("linkCourseId");

        final RouterLink gradesLink = new RouterLink(
                i18nService.getTranslation(MSG_KEY_VIEWNAME_STUDENT + "label.grades", getLocale()),
                StudentGradesView.class);
        gradesLink.setId("linkTaskId");

        studentLayout = new VerticalLayout(logOutButton, courseLink, gradesLink);

        remove(loginLayout);
        addToDrawer(studentLayout);

        navigationHorizontalLayout.removeAll();
        navigationHorizontalLayout.add(getLoggedInInfoLayout(""));

        navigationHorizontalLayout.setId("NAVI");

        getUI().ifPresent(ui -> ui.navigate(StudentCourseView.class));

        setBackgroundImage(navigationHorizontalLayout);
    }

    /**
     * Rebuilds only the navbar info row, e.g. after a name change, and leaves the drawer
     * untouched; layoutType and the logged-in person must still be set.
     */
    public void refreshLoggedInInfo() {
        navigationHorizontalLayout.removeAll();
        navigationHorizontalLayout.add(getLoggedInInfoLayout(""));
    }

    /**
     * Expects school to be set, since it reads the school's background image. The style changes
     * only when the image value is non-empty, and the value is wrapped in CSS, e.g. "bg.png"
     * becomes url("bg.png"). The navbarTop element is used when found; otherwise the passed
     * component receives the style.
     */
    private void setBackgroundImage(final com.vaadin.flow.component.Component component) {
        // Set custom style for div "navbarTop", falling back to the given component
        com.vaadin.flow.component.Component target = component;
        final com.vaadin.flow.component.Component targetNew = FindById.findComponentById(this, "navbarTop", ">");

        if (!StringUtils.isEmpty(getSchool().getBackgroundImage())) {
            if (targetNew != null) {
                target = targetNew;
            }
            target.getStyle().set("background-image", "url(\"" + getSchool().getBackgroundImage() + "\")");
        }
    }

    /**
     * Stores the current address before the layout changes, then clears the session's "loginData",
     * rebuilds the login drawer through setLayoutType and opens the home view. Any exception is
     * logged as a warning and not rethrown, so the caller never sees a logout failure.
     */
    public void doLogout() {
        try {
            BaseView.storeActualUrl(this);

            UI.getCurrent().getSession().setAttribute("loginData", null);
            setLayoutType(LayoutType.LOGIN_LAYOUT);
            LOG.info("user logged out");

            getUI().ifPresent(ui -> ui.navigate(HomeView.class));

        } catch (final Exception e) {
            LOG.warn("Exception while logout ", e);
        }
    }

    /**
     * Navigates to the home view first and then opens the dialog over it.
     */
    public void showLogin() {
        if (!isLoginShown) {
            isLoginShown = true;
            final LoginDialog loginWindow = new LoginDialog(this);
            getUI().ifPresent(ui -> ui.navigate(HomeView.class));
            loginWindow.open();
        }
    }

    /**
     * Any layout type other than TEACHER_LAYOUT takes the student branch, so this must not be
     * called before a teacher or student is logged in. Names and the school name are escaped with
     * escapeHtml4 because the string is rendered as markup by Html. The text after them and the
     * message are closed by one span, which keeps the Html content to a single root element.
     */
    public HorizontalLayout getLoggedInInfoLayout(final String message) {
        final HorizontalLayout hlayout = new HorizontalLayout();
        final StringBuilder sb = new StringBuilder();
        final com.vaadin.flow.component.Component menuBar;

        if (getLayoutType().equals(LayoutType.TEACHER_LAYOUT)) {
            sb.append("<span class=\"background-header\" style=\"padding:10px;\" ><b>Name: </b>")
                    .append(StringEscapeUtils.escapeHtml4(loggedInTeacher.getFirstName())).append(" ")
                    .append(StringEscapeUtils.escapeHtml4(loggedInTeacher.getLastName()))
                    .append("<b> Schule: </b>")
                    .append(StringEscapeUtils.escapeHtml4(school.getName()));
            menuBar = createProfileMenubar(loggedInTeacher.getFirstName(), loggedInTeacher.getLastName());

        } else {
            sb.append("<span class=\"background-header\"><b>Schüler: </b>")
                    .append(StringEscapeUtils.escapeHtml4(loggedInStudent.getFirstName())).append(" ")
                    .append(StringEscapeUtils.escapeHtml4(loggedInStudent.getLastName()))
                    .append("<b> Schule: </b>")
                    .append(StringEscapeUtils.escapeHtml4(school.getName()));
            menuBar = createProfileMenubar(loggedInStudent.getFirstName(), loggedInStudent.getLastName());
        }
        sb.append(message).append("</span>");

        // The returned value is hLayoutAll, which holds a full-width row with the name text and
        // the profile menu aligned to the end.
        final HorizontalLayout hLayoutAll = new HorizontalLayout();
        final HorizontalLayout hLayoutMbar = new HorizontalLayout();

        final Html html = new Html(sb.toString());
        hLayoutMbar.add(html, menuBar);

        hLayoutMbar.setJustifyContentMode(FlexComponent.JustifyContentMode.END);
        hLayoutMbar.setWidth("100%");
        hLayoutAll.add(hLayoutMbar);

        hlayout.setWidthFull();
        hLayoutAll.setWidthFull();
        hLayoutMbar.setWidthFull();
        menuBar.setVisible(true);
        hLayoutAll.setSpacing(false);
        hLayoutAll.setAlignSelf(FlexComponent.Alignment.END);

        return hLayoutAll;
    }

    /**
     * Builds one avatar item whose submenu offers the user name, password change, profile change,
     * version info and logout. The password and profile items check layoutType when clicked, so
     * they act on the person who is logged in at that moment.
     */
    private com.vaadin.flow.component.Component createProfileMenubar(final String firstName, final String lastName) {
        final MenuBar menuBar = new MenuBar();
        menuBar.addThemeVariants(MenuBarVariant.LUMO_LARGE);
        menuBar.addThemeVariants(MenuBarVariant.LUMO_TERTIARY);

        final Avatar avatar = new Avatar();
        avatar.setName(firstName + " " + lastName);
        // Math.random() * 5 rounded gives a whole number from 0 to 5; it is turned into a string
        // and parsed back to an int for the color index.
        avatar.setColorIndex(Integer.parseInt("" + Math.round(Math.random() * 5)));

        final MenuItem profile = menuBar.addItem(avatar);
        final SubMenu profileSubMenu = profile.getSubMenu();
        // Displays the translated name with first and last name as arguments; its click listener
        // does nothing, so the item only shows the name.
        profileSubMenu.addItem(
                i18nService.getTranslation(MSG_KEY_VIEWNAME + "menue.username", getLocale(), firstName, lastName),
                e -> {
                });

        profileSubMenu.addItem(
                i18nService.getTranslation(MSG_KEY_VIEWNAME + "menue.changepassword", getLocale()),
                e -> {
                    if (getLayoutType().equals(LayoutType.TEACHER_LAYOUT)) {
                        showPasswordDialog(loggedInTeacher);
                    }
                    if (getLayoutType().equals(LayoutType.STUDENT_LAYOUT)) {
                        showPasswordDialog(loggedInStudent);
                    }
                });

        profileSubMenu.addItem(
                i18nService.getTranslation(MSG_KEY_VIEWNAME + "menue.changeprofile", getLocale()),
                e -> {
                    if (getLayoutType().equals(LayoutType.TEACHER_LAYOUT)) {
                        showProfileDialog(loggedInTeacher);
                    }
                    if (getLayoutType().equals(LayoutType.STUDENT_LAYOUT)) {
                        showProfileDialog(loggedInStudent);
                    }
                });

        profileSubMenu.addItem(
                i18nService.getTranslation(MSG_KEY_VIEWNAME + "menue.version", getLocale()),
                e -> {
                    // Create a list of components
                    final Div infoDiv = new Div();
                    // Shows the translated label, then " : ", then the build version read in the
                    // constructor, e.g. "Version : 1.2.0" when the label is "Version" and the
                    // version is 1.2.0.
                    infoDiv.setText(i18nService.getTranslation(MSG_KEY_VIEWNAME + "menue.version", getLocale()).
                            concat(" : ").concat(softwareVersion));
                    final List<com.vaadin.flow.component.Component> comps = List.of(infoDiv);
                    // The dialog gets the info text as its only component and an empty second
                    // list.
                    ConfirmDialog confirmDialog = new ConfirmDialog(comps, List.of());
                    confirmDialog.open();
                });

        profileSubMenu.addItem(
                i18nService.getTranslation(MSG_KEY_VIEWNAME + "menue." + LOGOUT, getLocale()),
                e -> doLogout());

        return menuBar;
    }

    /**
     * Opens the teacher editor for a Teacher or the student editor for a Student; other PersonIF
     * types open nothing. The student path wraps the logged-in student with Set.of, which throws
     * on null, so a student must be logged in.
     */
    private void showProfileDialog(final PersonIF person) {
        if (person instanceof Teacher) {
            final TeacherDialog teacherDialog = new TeacherDialog(this, school.getSchoolId(), getLoggedInTeacher(), null, loggedInTeacher);
            teacherDialog.open();
        }
        if (person instanceof Student) {
            final Set<Student> studentSet = Set.of(getLoggedInStudent());
            final StudentDialog studentDialog =
                    new StudentDialog(this, school.getSchoolId(), studentSet, null, false);
            studentDialog.open();
        }
    }

    /**
     * Hands the person to the dialog along with this layout.
     */
    private void showPasswordDialog(final PersonIF person) {
        final PasswordChangeDialog passwordChangeDialog = new PasswordChangeDialog(this, person);
        passwordChangeDialog.open();
    }

    //-----------------------------Getter and Setter -------------------------------------------------
    public void setLoginShown(final boolean loginShown) {
        isLoginShown = loginShown;
    }

    /**
     * Null-safe: returns null while no school is set, whereas getSchool lets callers handle the
     * null themselves.
     */
    public String getSchoolId() {
        return school != null ? school.getSchoolId() : null;
    }

    public School getSchool() {
        return school;
    }

    public void setSchool(final School school) {
        this.school = school;
    }

    public Teacher getLoggedInTeacher() {
        return loggedInTeacher;
    }

    /**
     * Also makes this teacher the current person, replacing a student set before.
     */
    public void setLoggedInTeacher(@NotNull final Teacher loggedInTeacher) {
        this.loggedInTeacher = loggedInTeacher;
        this.loggedInPerson = loggedInTeacher;

    }

    public PersonIF getLoggedInPerson() {
        return loggedInPerson;
    }

    public Student getLoggedInStudent() {
        return loggedInStudent;
    }

    /**
     * Also makes this student the current person, replacing a teacher set before.
     */
    public void setLoggedInStudent(final Student loggedInStudent) {
        this.loggedInStudent = loggedInStudent;
        this.loggedInPerson = loggedInStudent;
    }

    /**
     * Needs a logged-in student; it dereferences loggedInStudent without a null check.
     */
    public String getLoggedInStudentNumber() {
        return this.loggedInStudent.getStudentId();
    }

    public LayoutType getLayoutType() {
        return layoutType;
    }

    /**
     * The field is assigned before the builder runs because builders read getLayoutType, e.g.
     * TEACHER_LAYOUT leads to createTeacherLayout, whose navbar info then takes the teacher
     * branch. Setting the same type again rebuilds the drawer and navbar and navigates once more.
     */
    public void setLayoutType(final LayoutType layoutType) {
        this.layoutType = layoutType;
        switch (layoutType) {
            case TEACHER_LAYOUT:
                createTeacherLayout();
                break;
            case STUDENT_LAYOUT:
                createStudentLayout();
                break;
            case LOGIN_LAYOUT:
                createLoginLayout();
                break;
            default:
                createLoginLayout();
        }
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(final String courseId) {
        this.courseId = courseId;
    }

    public boolean isFeatureLti13Enabled() {
        return featureLti13Enabled;
    }

    /**
     * Setter injection from feature.lti13.enabled; when the property is absent the value is false.
     */
    @Value("${feature.lti13.enabled:false}")
    public void setFeatureLti13Enabled(final boolean featureLti13Enabled) {
        this.featureLti13Enabled = featureLti13Enabled;
    }

    public I18nService getI18nService() {
        return i18nService;
    }

    public String getHostUri() {
        return hostUri;
    }

    public DynamicRegistrationService getDynamicRegistrationService() {
        return dynamicRegistrationService;
    }

    public enum LayoutType {
        TEACHER_LAYOUT,
        STUDENT_LAYOUT,
        LOGIN_LAYOUT
    }
}
