package de.jalvebex.groupservice.service.groupservice;

import com.vaadin.flow.component.combobox.ComboBox;
import com.vaadin.flow.server.VaadinService;

import de.jalvebex.groupservice.model.node.Teacher;
import de.jalvebex.groupservice.model.ui.ComboShort;

import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * Service to store and maintain Teacher information in the session of the current request.
 */
@Service
public class RememberTeacherService implements Serializable {

    /**
     * the attribute name to store the Teacher in the Session.
     */
    private static final String SESSION_TEACHER_ATTR_VALUE = "teacher";

    /**
     * the singleton instance.
     */
    private static RememberTeacherService INSTANCE;

    Logger logger = LoggerFactory.getLogger(RememberTeacherService.class);

    /**
     * private constructor.
     */
    private RememberTeacherService() {
    }

    /**
     * @return the singeltonInstance.
     */
    public static RememberTeacherService getInstance() {

        if (INSTANCE == null) {
            INSTANCE = new RememberTeacherService();
        }

        return INSTANCE;
    }

    /**
     * stores the given teacher in the Session.
     *
     * @param teacher the teacher to store.
     */
    public void storeTeacherInSession(Teacher teacher) {
        // The teacher is kept per user session and shared by all requests of that session. This
        // needs a current Vaadin request; called outside a request thread, getCurrentRequest
        // returns null.
        VaadinService.getCurrentRequest().getWrappedSession().setAttribute(SESSION_TEACHER_ATTR_VALUE, teacher);
    }

    /**
     * @return the teacher in the session or null if unavail.
     */
    public Teacher getTeacher() {
        Object teacher = VaadinService.getCurrentRequest().getWrappedSession().getAttribute(SESSION_TEACHER_ATTR_VALUE);

        logger.info("found Teacher {} ", teacher);

        // Returns null when nothing is stored under "teacher".
        return (Teacher) teacher;
    }

    /**
     * @return the {@link ComboShort} from teacher or null if no teacher is in the session.
     */
    public ComboShort<Teacher> getTeacherComboShort() {

        Teacher teacher = getTeacher();

        if (teacher != null) {
            // The label is "first last", built the same way as in setTeacherInComboBox.
            return new ComboShort<>(teacher, teacher.getFirstName() + " " + teacher.getLastName());
        }

        return null;
    }

    /**
     * set the current teacher in the given combobox if available in the session.
     *
     * @param teacherInComboBox the combobox to set the teacher in
     */
    public void setTeacherInComboBox(ComboBox<ComboShort<Teacher>> teacherInComboBox) {

        Teacher teacher = getTeacher();

        // With no teacher in the session, the combo box value is left as it is, not cleared.
        if (teacher != null) {
            ComboShort<Teacher> cs = new ComboShort<>(teacher, teacher.getFirstName() + " " + teacher.getLastName());
            teacherInComboBox.setValue(cs);
        }
    }

}
