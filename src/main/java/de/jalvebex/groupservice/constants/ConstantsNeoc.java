/*
 * Collects shared string constants in a non-instantiable holder: graph node labels and
 * relationship types, view route paths, session and cookie keys, LTI platform API path parts and
 * media types, validation regular expressions and message-key prefixes. Related values sit in
 * nested classes that, like the outer class, have only private constructors. The regexes are plain
 * strings that callers compile, as the startup environment check does with PATTERN_URL.
 */
package de.jalvebex.groupservice.constants;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ConstantsNeoc {

	private ConstantsNeoc() {
	}

	public static final String NL = "\n";

	/* special keys and values */
	public static final String VALUE_ALL_TEACHER = "allTeacher";

	public static final String LABEL_STUDENT = "Student";
	public static final String LABEL_SCHOOL = "School";
	public static final String LABEL_TEACHER = "Teacher";
	public static final String LABEL_LEARNING_GROUP = "LearningGroup";
	public static final String LABEL_COURSE = "Course";
	public static final String LABEL_TASK = "Task";
	public static final String LABEL_TOOL = "Tool";
	public static final String LABEL_SUBJECT = "Subject";

	public static final String LABEL_DB_MIGRATION_NODE = "DbMigrationNode";

	/**
	 * Fixed-size list from Arrays.asList: elements can be replaced, but adding or removing throws
	 * UnsupportedOperationException. It holds the eight domain labels and leaves out the migration
	 * and test labels.
	 */
	public static final List<String> ALL_LABELS = Arrays.asList(new String[] { LABEL_STUDENT, LABEL_SCHOOL, LABEL_TEACHER,
			LABEL_LEARNING_GROUP, LABEL_COURSE, LABEL_TASK, LABEL_TOOL, LABEL_SUBJECT });

	/**
	 * Relationship type names, as opposed to the node labels above.
	 */
	public static final String LABEL_REL_STUDENT_SCHOOL = "StudentIn";
	public static final String LABEL_REL_TEACHER_SCHOOL = "TeacherIn";

	public static final String LABEL_REL_STUDENT_GROUP = "StudentInGroup";
	public static final String LABEL_REL_LEARNGROUP_COURSE = "LearngroupToCourse";
	public static final String LABEL_REL_TEACHER_GROUP = "TeacherHasGroup";
	public static final String LABEL_REL_COURSE_TASK = "CourseHasTask";

	public static final String LABEL_REL_SCHOOL_TOOL = "SchoolHasTool";
	public static final String LABEL_REL_TASK_STUDENT = "StudentHasTask";
	public static final String LABEL_REL_SCHOOL_SUBJECT = "SchoolHasSubject";

	/* other neo test labels */
	public static final String LABEL_NEO_TEST = "neoTest";
	/**
	 * Labels for test nodes, also absent from ALL_LABELS.
	 */
	public static final String LABEL_NEO_TEST_STUDENT = "neoTestStudent";
	public static final String LABEL_REL_NEO_TEST_STUDENT = "relNeoTestNeoTestStudent";

	public static final String NEOC_TYPE_URL_IMAGES_URL_THUMB_PNG = "/neoc/images/URL_THUMB.png";
	public static final String NEOC_TYPE_URL_IMAGES_HEADLINE_URL_PNG = "/neoc/images/URL_HEADLINE.png";

	/**
	 * Formats with milliseconds and a numeric zone offset such as +0100, with a literal 'T'
	 * between date and time.
	 */
	public static final SimpleDateFormat INTERNET_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
	public static final String STYLE_WIDTH_100_PERCENT = "100%";
	public static final String WIDTH_100_PERCENT = "100%";
	public static final String BASE_PATH = "";
	/**
	 * Route segments for the views; they carry no leading or trailing slash.
	 */
	public static final String PATH_HOME = "home";
	public static final String PATH_EDIT_SCHOOL = "editSchools";

	public static final String PATH_ALL_STUDENTS = "allStudents";
	public static final String PATH_LEARNIG_GROUPS = "learningGroups";
	public static final String PATH_CALENDAR = "calendar";
	public static final String PATH_COURSE = "manageCourses";
	public static final String PATH_GRAPH_LG = "graphViewLG";
	public static final String PATH_GRAPH_TASK = "graphViewTask";
	public static final String PATH_GRAPH_LEARNING_GROUP = "graphViewLearningGroup";

	public static final String PATH_CUSTOM_LAYOUT = "customLayout";
	public static final String PATH_LERNINGROUP_TO_NAMES = "learningGroupName";
	public static final String PATH_TEACHER_GRADES = "teacherGrades";
	public static final String PATH_SPECIAL_FUNCTIONS = "specialFunktions";
	public static final String PATH_MANAGE_TASKS = "manageTasks";
	public static final String PATH_MANAGE_TASKS_AND_GRADES = "manageTasksAndGrades";
	public static final String PATH_ALL_TEACHER = "allTeacher";
	public static final String PATH_ALL_TOOLS = "allTools";
	public static final String PATH_SUBJECTS = "subjects";
	public static final String PATH_STUDENT_COURSE_TASKS = "studentCoursesTasks";
	public static final String PATH_STUDENT_COURSE = "studentCourses";
	public static final String PATH_STUDENT_GRADES = "studentGrades";

	public static final String PATH_CREATE_SCHOOL = "createSchool";
	/**
	 * Date pattern for compact identifiers: eight date digits, a dash and nine time digits down to
	 * milliseconds, 18 characters in all.
	 */
	public static final String DATE_SPEC_KEY_ID = "yyyyMMdd-HHmmssSSS";

	public static final String SESSION_ATTR_LOGINDATA = "loginData";
	public static final String SESSION_ATTR_LOGINURL = "loginUrl";

	public static final String COOKIE_LOGIN_NAME = "vaadineo-LN";
	public static final String COOKIE_URL = "vaadineo-URL";
	public static final String COOKIE_LOGIN_TYPE = "vaadineo-LT";
	public static final String API_VERSION_V1 = "platformapi/v1";
	/**
	 * This ends with '/' and the PREFIX_ values below start without one, so API_VERSION_V1_LTI +
	 * PREFIX_LINEITEMS yields 'platformapi/v1/lti13/lineitems/'.
	 */
	public static final String API_VERSION_V1_LTI = "platformapi/v1/lti13/";
	public static final String PREFIX_LINEITEMS = "lineitems/";
	public static final String PREFIX_LINEITEM = "lineitem/";
	public static final String PREFIX_NAMES_AND_ROLES = "namesandroles/";

	public static final String PREFIX_RETURN = "return/";

	public static final String PREFIX_DEEPLINK_START = "deepLinkingStart/";
	public static final String PREFIX_DEEPLINK_RESPONSE = "deepLinkingResponse/";
	public static final String PREFIX_DYNAMIC_REGISTRATION_CONFIG = ".well-known/opendid-configuration";
	public static final String URL_DYNAMIC_REGISTRATION_START = "registerStart";
	public static final String URL_DYNAMIC_REGISTRATION_TOOL = "registerTool";

	public static final class Durations {
		private Durations() {

		}

		public static final Integer DURATION_SHORT = 2;
		public static final Integer DURATION_MIDDLE = 5;
		public static final Integer DURATION_LONG = 10;
	}

	public static class TaskTypes {
		private TaskTypes() {

		}

		public static final String URL = "url";
		public static final String LTI13 = "LTI-1.3";
		public static final String HEADLINE = "headline";
		public static final String LINE_ITEM = "LineItem";
	}

	public static class LTI13 {
		private LTI13() {

		}

		public static final String TYPE_ACCEPT_LTI_LINK = "ltiResourceLink";

		/**
		 * Collections.singletonList gives an immutable one-element list, so callers cannot add
		 * further accepted types to it.
		 */
		public static final List<String> TYPE_ACCEPT_LIST = Collections.singletonList(TYPE_ACCEPT_LTI_LINK);

		public static final String TYPE_PRESENTATION_WINDOW = "window";

		public static final List<String> TYPE_PRESENTATION_LIST = Collections.singletonList(TYPE_PRESENTATION_WINDOW);

	}

	public static class ContentTypesNamesAndRoles {

		private ContentTypesNamesAndRoles() {

		}

		/**
		 * Media type of a names-and-roles membership container.
		 */
		public static final String CONTENTTYPE_APPLICATION_MEMBERSHIP = "application/vnd.ims.lti-nrps.v2.membershipcontainer+json";
	}

	public static class ContentTypesAssignmentAndGrades {

		private ContentTypesAssignmentAndGrades() {

		}

		/**
		 * Media types for a single line item, a line item container and a result container.
		 */
		public static final String CONTENTTYPE_APPLICATION_LINEITEM = "application/vnd.ims.lis.v2.lineitem+json";
		public static final String CONTENTTYPE_APPLICATION_LINEITEMS = "application/vnd.ims.lis.v2.lineitemcontainer+json";
		public static final String CONTENTTYPE_APPLICATION_RESULT_CONTAINER = "application/vnd.ims.lis.v2.resultcontainer+json";
	}

	public static class Validator {
		private Validator() {

		}

		/**
		 * With Matcher.matches the whole input must be exactly five digits: '12345' passes, while
		 * '1234' and '123456' fail.
		 */
		public static final String PATTERN_ZIP_REGEX = "[\\d]{5}";

		/**
		 * Java's \w covers only ASCII letters, digits and underscore, so the German umlauts are
		 * added explicitly.
		 */
		private static final String ALL_NAME_CHARS = "\\w\\ä\\ö\\ü\\Ä\\Ö\\Ü";
		/**
		 * Needs one name character followed by at least one more name character, whitespace or
		 * dot, so two characters is the minimum: 'ab' and 'ab c.' match, but a single 'a' does
		 * not.
		 */
		public static final String PATTERN_NAME = "[" + ALL_NAME_CHARS + "]{1,}[" + ALL_NAME_CHARS + "\\s.]{1,}";

		private static final String ALL_NAME_CHARS_WITH_SPECIALS = "\\w\\ä\\ö\\ü\\Ä\\Ö\\Ü\\,\\-\\.\\d\\s";
		/**
		 * The first class must repeat at least ten times, so names shorter than ten characters
		 * fail: 'School 123' has exactly ten and passes, while 'School 12' fails.
		 */
		public static final String PATTERN_SCHOOL_NAME_REGEX = "[" + ALL_NAME_CHARS_WITH_SPECIALS
				+ "]{10,}[" + ALL_NAME_CHARS_WITH_SPECIALS
				+ "\\s.]*";

		public static final String PATTERN_EMAIL = "[\\w\\.\\d]{1,}[@]{1}[\\w\\.\\d]{1,}";

		public static final String PATTERN_URL = "(bolt:|http:|https:)\\/\\/?[\\d\\w\\-\\.]{1,}(\\:[\\d]{2,5}|){0,1}(\\/\\S*){0,1}";

		/**
		 * Same structure as PATTERN_URL, but without the bolt scheme.
		 */
		public static final String PATTERN_HTTP_URL = "(http:|https:)\\/\\/?[\\d\\w\\-\\.]{1,}(\\:[\\d]{2,5}|){0,1}(\\/\\S*){0,1}";

		/**
		 * At least two word characters or dots, and nothing else.
		 */
		public static final String PATTERN_LOGIN_NAME = "[\\w\\.\\d]{2,}";
	}

	public static class MessageKeyParts {
		private MessageKeyParts() {

		}

		/**
		 * Each prefix ends in a dot so a key suffix can be appended, e.g. MSG_KEY_PART_BUTTON +
		 * "save" gives "button.save".
		 */
		public static final String MSG_KEY_PART_BUTTON = "button.";
		public static final String MSG_KEY_PART_LABEL = "label.";
		public static final String MSG_KEY_PART_TOOLTIP = "tooltip.";
		public static final String MSG_KEY_PART_MENUE = "menue.";
		public static final String MSG_KEY_PART_GRID_HEADER = "gridheader.";
		public static final String MSG_KEY_PART_TABLE_RESULT_HEADER = "tableresultheader.";
		public static final String MSG_KEY_PART_COMBOBOX_ENTRY = "comboboxentry.";
		public static final String MSG_KEY_PART_COMBOBOX = "combobox.";
		public static final String MSG_KEY_PART_MSG = "msg.";
		public static final String MSG_KEY_PART_VALIDATION = "validation.";
		public static final String MSG_KEY_GLOBAL_VIEWS = "Global.views.";
		/**
		 * Built from the global prefix, giving 'Global.views.teacher' and 'Global.views.student'.
		 */
		public static final String MSG_KEY_GLOBAL_VIEWS_TEACHER = MSG_KEY_GLOBAL_VIEWS + "teacher";
		public static final String MSG_KEY_GLOBAL_VIEWS_STUDENT = MSG_KEY_GLOBAL_VIEWS + "student";
		public static final String MSG_KEY_PART_COLUMN = "column.";
	}

}
