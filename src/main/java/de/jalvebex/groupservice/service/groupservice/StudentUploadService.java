package de.jalvebex.groupservice.service.groupservice;

import com.vaadin.flow.data.binder.ValidationResult;
import com.vaadin.flow.data.validator.EmailValidator;
import com.vaadin.flow.data.validator.RegexpValidator;

import de.jalvebex.groupservice.model.node.Student;
import de.jalvebex.groupservice.neodb.Neo4JBaseService;
import de.jalvebex.groupservice.service.ui.I18nService;

import java.io.InputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Helper Service to convert and modify the data if necessary.
 */
@Component
public class StudentUploadService implements Serializable {

  public static final String NL = "\n";

  private static final Logger logger = LoggerFactory.getLogger(StudentUploadService.class);

  private static final String MSG_KEY_SERVICENAME = "StudentUploadService.";

  private final Neo4JBaseService neo4JBaseService;

  private final I18nService i18nService;

  public StudentUploadService(@Autowired Neo4JBaseService neo4JBaseService) {
    this.neo4JBaseService = neo4JBaseService;
    i18nService = I18nService.getInstance();
  }

  /**
   * Convert given {@link InputStream} to a list of {@link Student}.
   *
   * @param inputStream the FILE to read the Students from
   * @param errorSb store errors (enhance them)
   * @param locale the locale to translate the message
   * @return the list of students
   * @see #extractAndValidateStudent(int, Locale, String, List, Set, Set, StringBuilder)
   */
  public List<Student> convertUploadFile(InputStream inputStream, StringBuilder errorSb, Locale locale) {

    List<Student> result = new ArrayList<>();

    try {

      // existing students for email and loginName check.
      List<Student> allStudentsInSchool = neo4JBaseService.getAllStudents();

      // Seeded from the database and grown as lines are accepted, so duplicates within the
      // uploaded file are caught too.
      Set<String> existingEmails = new TreeSet<>();
      Set<String> existingLoginNames = new TreeSet<>();

      for (Student student : allStudentsInSchool) {
        existingEmails.add(student.getEmail());
        existingLoginNames.add(student.getLoginName());
      }

      String content = IOUtils.toString(inputStream, StandardCharsets.UTF_8);
      // Removing carriage returns lets files with CRLF line endings split cleanly on "\n" without
      // a trailing "\r" on each field.
      content = content.replace("\r", "");

      String[] lines = content.split(NL);

      // Line numbers in messages are index + 1, counting comment and blank lines, so they match
      // the line numbers of the file.
      for (int index = 0; index < lines.length; index++) {

        // A blank line is not a comment. It reaches extractAndValidateStudent, splits into one
        // element and is reported as an ignored line.
        lines[index] = lines[index].trim();

        if (checkForComment(lines[index])) {
          continue;
        }

        extractAndValidateStudent(index, locale, lines[index], result, existingEmails, existingLoginNames, errorSb);
      }

    } catch (Exception e) {
      logger.error("Exception while reading input file", e);
    }

    return result;
  }

  /**
   * extract the Student from the array line and validate it.
   * <br>
   * Options:
   * <ul>
   * <li>Line must have at minimum 7 elements.</li>
   * <li>Email must be valid for pattern [one or more letter] + '@' + [one or more letter]</li>
   * <li>Email and login name must not be set twice in the list of students</li>
   * <li>Firstname, Lastname and login name must be minimum 2 characters</li>
   * </ul>
   *
   * @param index the index number in the upload list to generate indexes for the error messages.
   * @param line the line to be converted
   * @param result the list of students found in the file to be validated later on
   * @param existingEmails the existing emails in the database (they should be unique, so also check this)
   * @param existingLoginNames the existing login names in the database (they should be unique, so also check this)
   * @param errorSb to add errorMessages
   * @param locale the locale for the messages
   */
  private void extractAndValidateStudent(int index, Locale locale, String line, List<Student> result, Set<String> existingEmails,
      Set<String> existingLoginNames, StringBuilder errorSb) {

    Student student = new Student();

    int lineNumber = index + 1;

    // Column order is first;last;comment1;comment2;comment3;email;login. split drops trailing
    // empty fields, so "a;b;c;d;e;f;" has 6 elements and is rejected.
    String[] studentArray = line.split(";");
    if (logger.isDebugEnabled()) {
      List<String> lineList = Arrays.asList(studentArray);
      logger.debug("working on StudentArray {}", lineList);
    }

    try {

      // Seven fields at minimum; extra columns are ignored.
      if (studentArray.length > 6) {

        String studentId = UUID.randomUUID().toString();
        student.setStudentId(studentId);
        student.setFirstName(studentArray[0].trim());
        student.setLastName(studentArray[1].trim());

        student.setComment1(studentArray[2].trim());
        student.setComment2(studentArray[3].trim());
        student.setComment3(studentArray[4].trim());

        student.setEmail(studentArray[5].trim());
        student.setLoginName(studentArray[6].trim());

        boolean hasError = validateStudent(existingEmails, existingLoginNames, student, errorSb, locale, lineNumber, line);

        if (!hasError) {
          result.add(student);
          existingEmails.add(student.getEmail());
          existingLoginNames.add(student.getLoginName());
        }

      } else {
        logger.warn("Ignore Line '{}'", line);
        String msg = i18nService.getTranslation(MSG_KEY_SERVICENAME + "msg.ignoreLine", locale, line, lineNumber);
        errorSb.append(msg + NL);
      }
    } catch (Exception e) {

      logger.error("Exception while work on '{}' ", line, e);
      String msg = i18nService.getTranslation(MSG_KEY_SERVICENAME + "msg.exceptionWorkOn", locale, lineNumber, line, e.getMessage());
      errorSb.append(msg + NL);
    }
  }

  /**
   * @param line check if the given line is a comment line which should be ignored.
   * @return true if comment otherwise false.
   */
  private boolean checkForComment(String line) {

    line = line.trim();

    if (line.startsWith("#")) {
      if (logger.isDebugEnabled()) {
        logger.debug("ignore comment {}", line);
      }

      return true;
    }

    return false;
  }

  /**
   * Returns true if any check fails. The duplicate checks come first and both can report. The
   * format checks run only while no error has been found yet.
   */
  private boolean validateStudent(Set<String> existingEmails, Set<String> existingLoginNames, Student student, StringBuilder errorSb,
      Locale locale, int lineNumber, String line) {

    boolean hasError = false;

    // first existing emails
    if (existingEmails.contains(student.getEmail())) {
      String msg = i18nService.getTranslation(MSG_KEY_SERVICENAME + "msg.emailExists", locale, student.getEmail(), lineNumber);
      errorSb.append(msg + NL);
      hasError = true;
    } else {
      existingEmails.add(student.getEmail());
    }

    // then logins
    if (existingLoginNames.contains(student.getLoginName())) {
      String msg = i18nService.getTranslation(MSG_KEY_SERVICENAME + "msg.loginNameExists", locale, student.getLoginName(), lineNumber);
      errorSb.append(msg + NL);
      hasError = true;
    } else {
      existingLoginNames.add(student.getLoginName());
    }

    // validate email
    if (!hasError) {
      // An address must pass Vaadin's email check and then the regexp below.
      EmailValidator emailValidator = new EmailValidator(
          i18nService.getTranslation(MSG_KEY_SERVICENAME + "msg.mustBeAEmail", locale, student.getEmail(), lineNumber, line));

      ValidationResult vResult = emailValidator.apply(student.getEmail(), null);

      if (vResult.isError()) {
        errorSb.append(vResult.getErrorMessage() + NL);
        hasError = true;
      }
    }

    if (!hasError) {
      RegexpValidator regexpValidator = new RegexpValidator(
          i18nService.getTranslation(MSG_KEY_SERVICENAME + "msg.mustBeAEmail", locale, student.getEmail(), lineNumber, line),
          "[\\w\\.\\d]{1,}[@]{1}[\\w\\.\\d]{1,}");

      ValidationResult vResult = regexpValidator.apply(student.getEmail(), null);

      if (vResult.isError()) {
        errorSb.append(vResult.getErrorMessage() + NL);
        hasError = true;
      }
    }

    // weak name validation

    hasError = hasError || validateField2Chars(student.getFirstName(), errorSb, locale, lineNumber, line, hasError);

    hasError = hasError || validateField2Chars(student.getLastName(), errorSb, locale, lineNumber, line, hasError);

    hasError = hasError || validateField2Chars(student.getLoginName(), errorSb, locale, lineNumber, line, hasError);

    return hasError;
  }

  /**
   * Needs at least two characters: the first is a word character or umlaut, the rest may also be
   * whitespace or '.'. "Jo" and "Ann Marie" pass; "J" and "Anne-Marie" fail.
   */
  private boolean validateField2Chars(String valueToCheck, StringBuilder errorSb, Locale locale, int lineNumber, String line,
      boolean hasError) {

    RegexpValidator regexpValidator = new RegexpValidator(
        i18nService.getTranslation(MSG_KEY_SERVICENAME + "msg.min2Chars", locale, valueToCheck, lineNumber, line),
        "[\\w\\ä\\ö\\ü\\Ä\\Ö\\Ü]{1,}[\\w\\ä\\ö\\ü\\Ä\\Ö\\Ü\\s.]{1,}");

    ValidationResult vResult = regexpValidator.apply(valueToCheck, null);

    if (vResult.isError()) {
      errorSb.append(vResult.getErrorMessage() + NL);
      hasError = true;
    }

    return hasError;
  }

  public void saveTheStudentsFromUploadAndCreateConnection(List<Student> studentsToSave, String schoolId) {
    neo4JBaseService.saveStudentsFromUploadAndCreateConnection(studentsToSave, schoolId);
  }

}
