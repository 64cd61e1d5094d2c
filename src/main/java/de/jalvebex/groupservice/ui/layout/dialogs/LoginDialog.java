/*
 * Shows a login form for a teacher or a student, checks the entered password, and on success
 * routes the user into the matching layout and view. The constructor translates the two type
 * labels first, and the form is built from them and prefilled from the login-name and login-type
 * cookies. A click on the login button runs checkLogin. It looks up the user's schools and stored
 * password through Neo4JBaseService and fills the shared MainAppLayout with the school, the user
 * and the layout type. It then stores that layout in the Vaadin session under "loginData",
 * navigates, writes the cookies and closes the dialog.
 */
package de.jalvebex.groupservice.ui.layout.dialogs;

import com.vaadin.flow.component.UI;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.combobox.ComboBox;
import com.vaadin.flow.component.orderedlayout.VerticalLayout;
import com.vaadin.flow.component.textfield.PasswordField;
import com.vaadin.flow.component.textfield.TextField;
import com.vaadin.flow.i18n.I18NProvider;

import de.jalvebex.groupservice.constants.ConstantsNeoc;
import de.jalvebex.groupservice.model.node.PersonIF;
import de.jalvebex.groupservice.model.node.School;
import de.jalvebex.groupservice.neodb.Neo4JBaseService;
import de.jalvebex.groupservice.service.security.CryptDecryptHelper;
import de.jalvebex.groupservice.ui.layout.MainAppLayout;
import de.jalvebex.groupservice.ui.layout.baseui.BaseDialog;
import de.jalvebex.groupservice.ui.layout.utils.CookieUtil;
import de.jalvebex.groupservice.ui.layout.utils.VaadineoServiceHolder;
import de.jalvebex.groupservice.ui.layout.views.students.StudentCourseView;
import de.jalvebex.groupservice.ui.layout.views.teacher.TeacherView;

import java.net.URL;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoginDialog extends BaseDialog {

	public final static String MSG_KEY_VIEWNAME = "LoginDialog.";
	private static final Logger logger = LoggerFactory.getLogger(LoginDialog.class);
	private final MainAppLayout mainLayoutUI;

	private TextField userNameTF;
	private PasswordField passwordTF;
	private ComboBox<String> typeComboBox;

	/**
	 * Placeholder values only. The constructor replaces both with translations, and these exact
	 * strings are the combo items, the value checked by checkLogin and the text saved in the
	 * "vaadineo-LT" cookie.
	 */
	private String teacherLabel = "Lehrer";
	private String studentLabel = "Schüler";

	private final I18NProvider i18nService;
	/**
	 * Stays "" unless a "vaadineo-LT" cookie existed when the dialog opened. With "" it can never
	 * equal a chosen label, so navigation falls back to the default view for the chosen type.
	 */
	private String typeFromCookie = "";

	private Neo4JBaseService neo4JBaseService;

	/**
	 * The labels must be translated before initLayout runs, because initLayout builds the combo
	 * items from them.
	 */
	public LoginDialog(MainAppLayout mainLayoutUI) {
		this.mainLayoutUI = mainLayoutUI;
		i18nService = mainLayoutUI.getI18nService();

		this.teacherLabel = this.i18nService.getTranslation("Global.views.teacher", this.getLocale());
		this.studentLabel = this.i18nService.getTranslation("Global.views.student", this.getLocale());
		this.neo4JBaseService = VaadineoServiceHolder.getINSTANCE().getNeo4JBaseService();

		this.initLayout();
	}

	private void initLayout() {
		var vlayout = new VerticalLayout();

		this.userNameTF = new TextField(
				this.i18nService.getTranslation("LoginDialog.label.username", this.getLocale()));
		this.userNameTF.setId("tfUserNameId");

		this.passwordTF = new PasswordField(
				this.i18nService.getTranslation("LoginDialog.label.password", this.getLocale()));
		this.passwordTF.setId("tfPasswordId");

		this.typeComboBox = new ComboBox<>(
				this.i18nService.getTranslation("LoginDialog.label.logintype", this.getLocale()));

		// The list order sets the display order: student first, then teacher.
		List<String> typeList = Arrays.asList(this.studentLabel, this.teacherLabel);

		this.typeComboBox.setId("typeComboId");
		this.typeComboBox.setItems(typeList);
		this.typeComboBox.setValue(this.studentLabel);
		// The second setValue replaces the first, so teacher is preselected unless the type cookie
		// read below overrides it.
		this.typeComboBox.setValue(this.teacherLabel);

		this.typeComboBox.setRequired(true);

		var save = new Button(this.i18nService.getTranslation("LoginDialog.button.login", this.getLocale()));
		save.addClickListener(event -> this.checkLogin());
		save.setId("submitLoginId");

		vlayout.add(this.userNameTF, this.passwordTF, this.typeComboBox, save);

		this.add(vlayout);

		// The cookies are read only after the fields exist. A type cookie whose label is not among
		// the current items does not match a translated label later.
		var userCookie = CookieUtil.getCookie("vaadineo-LN");
		if (userCookie != null) {
			this.userNameTF.setValue(userCookie.getValue());
		}
		var userType = CookieUtil.getCookie("vaadineo-LT");
		if (userType != null) {
			this.typeComboBox.setValue(userType.getValue());
			this.typeFromCookie = userType.getValue();
		}

	}

	/**
	 * Walks from type to school to user to password. Any failing step shows the failed-login
	 * notice and leaves the dialog open.
	 */
	private void checkLogin() {
		if (this.typeComboBox.isEmpty()) {
			this.showLoginFailed();
			return;
		}
		var loginName = this.userNameTF.getValue();
		// Only an exact match with the student label counts as a student; every other value takes
		// the teacher path.
		var isStudent = this.typeComboBox.getValue().equals(this.studentLabel);
		List<School> schoolList;
		if (isStudent) {
			schoolList = this.neo4JBaseService.getSchoolForStudentByLoginName(loginName);
		} else {
			schoolList = this.neo4JBaseService.getSchoolForTeacherByLoginName(loginName);
		}
		// A null or empty school list ends the login before any user lookup.
		if (schoolList != null && (!schoolList.isEmpty())) {
			// Only the first school is used when a login name belongs to several.
			var school = schoolList.get(0);
			logger.info("found School {} school", school);
			this.mainLayoutUI.setSchool(school);
			if (isStudent) {
				var student = this.neo4JBaseService.findStudentByLoginName(loginName);
				if (!this.checkPassword(student)) {
					return;
				}
				this.mainLayoutUI.setLoggedInStudent(student);
				this.mainLayoutUI.setLayoutType(MainAppLayout.LayoutType.STUDENT_LAYOUT);
			} else {
				var teacher = this.neo4JBaseService.findTeacherByLoginName(loginName);
				if (!this.checkPassword(teacher)) {
					return;
				}
				this.showNotificationMiddle(this.i18nService.getTranslation("LoginDialog.msg.loginsuccess",
						this.getLocale(), school.getName(), teacher.getFirstName() + teacher.getLastName()),
						ConstantsNeoc.Durations.DURATION_SHORT);
				this.mainLayoutUI.setLoggedInTeacher(teacher);
				this.mainLayoutUI.setLayoutType(MainAppLayout.LayoutType.TEACHER_LAYOUT);
			}
			// put the login data to the vaadin session
			var ui = UI.getCurrent();
			// The whole MainAppLayout is stored, so the session carries the school, the logged-in
			// user and the layout type set above.
			ui.getSession().setAttribute("loginData", this.mainLayoutUI);
			// Navigation compares against typeFromCookie, the value captured when the dialog
			// opened, not the cookies written on the next line.
			this.lookForThePathtoNavigateTo();

			this.setLoginCookies(loginName);
			this.mainLayoutUI.setLoginShown(false);
			this.close();

		} else {
			this.showLoginFailed();
		}
	}

	/**
	 * Saves the name and the displayed type label, so the next dialog opens with these values
	 * preselected.
	 */
	private void setLoginCookies(String loginName) {
		CookieUtil.setCookie("vaadineo-LN", loginName);
		CookieUtil.setCookie("vaadineo-LT", this.typeComboBox.getValue());
	}

	/**
	 * Picks the target after a successful login. Example: the cookie type is "Lehrer" and the
	 * teacher label is chosen. The session "loginUrl" is then used, else the "vaadineo-URL"
	 * cookie, else no navigation. Choosing a different type goes to TeacherView or
	 * StudentCourseView instead.
	 */
	private void lookForThePathtoNavigateTo() {
		var ui = UI.getCurrent();
		var o = ui.getSession().getAttribute("loginUrl");
		if (this.typeFromCookie.equals(this.typeComboBox.getValue())) {
			if (o != null) {
				// The cast assumes the session attribute was stored as a java.net.URL.
				var url = (URL) o;
				ui.navigate(url.toString());
				logger.info("take url from session");
			} else {
				var urlCookie = CookieUtil.getCookie("vaadineo-URL");
				if (urlCookie != null) {
					ui.navigate(urlCookie.getValue());
				}
				logger.info("taking url from cookie ");
			}
		} else {
			if (this.teacherLabel.equals(this.typeComboBox.getValue())) {
				UI.getCurrent().navigate(TeacherView.class);
            } else {
				UI.getCurrent().navigate(StudentCourseView.class);
			}
		}

	}

	/**
	 * Shows the notice and then blocks the handling thread, so the response reaches the browser
	 * only after the sleep ends.
	 */
	private void showLoginFailed() {
		this.showNotificationMiddle(this.i18nService.getTranslation("LoginDialog.msg.loginfailed", this.getLocale()),
				ConstantsNeoc.Durations.DURATION_SHORT);
		try {
			// wait 4 secs
			Thread.sleep(4000);
		} catch (InterruptedException e) {
			logger.error("Exception ", e);
		}
	}

	/**
	 * Decrypts the stored password and compares it with the field value, case-sensitively. An
	 * empty or null stored password fails without decrypting. Any exception, including one from a
	 * null person, shows its message and returns false.
	 */
	private boolean checkPassword(PersonIF person) {
		try {
			if (StringUtils.isEmpty(person.getPassword())) {
				this.showLoginFailed();
				return false;
			}
			var userPassword = CryptDecryptHelper.decrypt(person.getPassword());
			var password = this.passwordTF.getValue();
			if (userPassword.equals(password)) {
				return true;
			}
			this.showLoginFailed();
		} catch (Exception e) {
			this.showNotificationMiddle("Exception " + e.getMessage(), ConstantsNeoc.Durations.DURATION_MIDDLE);
		}
		return false;
	}

}
