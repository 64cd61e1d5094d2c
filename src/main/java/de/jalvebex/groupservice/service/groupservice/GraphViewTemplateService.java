/*
 * Produces the HTML for the task and learning-group graph views by loading a classpath template
 * and filling in a teacher select list, its translated label and the school id. The logged-in user
 * must be one of the school's teachers; admins get every teacher plus an all-teachers entry,
 * others only themselves.
 */
package de.jalvebex.groupservice.service.groupservice;

import de.jalvebex.groupservice.model.node.Teacher;
import de.jalvebex.groupservice.neodb.Neo4JBaseService;
import de.jalvebex.groupservice.service.ui.I18nService;

import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Locale;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.util.HtmlUtils;

@Service
public class GraphViewTemplateService {
    private final static Logger logger = LoggerFactory.getLogger(GraphViewTemplateService.class);
    private static final String MSG_KEY_VIEWNAME = "GraphViewTemplateService.";

    private Neo4JBaseService neo4JBaseService;

    /**
     * Spring can call this private constructor through reflection, so the service is still created
     * as a bean.
     */
    private GraphViewTemplateService(@Autowired Neo4JBaseService neo4JBaseService){
       this.neo4JBaseService = neo4JBaseService;
    }

    public String getTaskViewTemplate(String schoolId,String teacherId, Locale locale){
         return getGraphTemplateAndAddTeacherList(schoolId,"/static/neoc/html/graphViewTaskTemplate.html",teacherId,locale);
    }
    public String getGroupViewTemplate(String schoolId,String teacherId, Locale locale){
        return getGraphTemplateAndAddTeacherList(schoolId,"/static/neoc/html/graphViewLearningGroupTemplate.html",teacherId,locale);

    }

    private String getGraphTemplateAndAddTeacherList(String schoolId, String templateName, String userId, Locale locale){
       I18nService i18nService = I18nService.getInstance();

       List<Teacher> teacherList = neo4JBaseService.getTeacherPerSchool(schoolId);
       logger.info("found Teacher {}",teacherList);
       Teacher loggedInTeacher = null;
       // If a teacher id occurs twice, the last match wins; userId must not be null because equals
       // is called on it.
       for(Teacher teacher: teacherList) {
           if(userId.equals(teacher.getTeacherId())){
               loggedInTeacher = teacher;
           }
       }
       // A user who is not a teacher of this school gets an empty page rather than an error.
       if(loggedInTeacher==null){
           return "";
       }
       // From here on any failure, including one while reading the template, is returned as page
       // text beginning with Exception while getting template instead of being thrown.
       try (InputStream is = getClass().getResourceAsStream(templateName)) {
           String template = IOUtils.toString(is, Charset.defaultCharset());
           StringBuilder sb = new StringBuilder();
           boolean isAdmin = loggedInTeacher.getAdmin();
           for(Teacher teacher: teacherList) {
               if(!isAdmin){
                   if(teacher.getTeacherId().equals(loggedInTeacher.getTeacherId())){
                       generateTeacherOption(sb, teacher);
                   }
               }else{
                   generateTeacherOption(sb, teacher);
               }
           }
           // The all-teachers entry follows the real teachers and carries the value allTeacher,
           // which the graph query service treats as a filter by school.
           if(isAdmin){
               generateAllTeacherOption(locale, i18nService, sb);
           }
           template = template.replace("###teacherLabel###",i18nService.getTranslation(MSG_KEY_VIEWNAME+"label.selectTeacher", locale));
           template = template.replace("###teacherList###",sb.toString());
           template = template.replace("###schoolId###",schoolId);
           return template;
       } catch (Exception e) {
           return "Exception while getting template "+e.getMessage();


       }

   }

    private void generateAllTeacherOption(Locale locale, I18nService i18nService, StringBuilder sb) {
        Teacher allTeacherOption = new Teacher();
        allTeacherOption.setTeacherId("allTeacher");
        allTeacherOption.setFirstName(i18nService.getTranslation(MSG_KEY_VIEWNAME+"label.allTeacher", locale));
        allTeacherOption.setLastName("");
            generateTeacherOption(sb, allTeacherOption);
    }

    /**
     * Id and names are HTML-escaped and a null prints as the text null. Example: id e1 with names
     * A and B gives an option with value e1 and text A B; the all-teachers entry ends in a space
     * because its last name is empty.
     */
    private void generateTeacherOption(StringBuilder sb, Teacher teacher) {
        sb.append(  "<option value=\""+HtmlUtils.htmlEscape(String.valueOf(teacher.getTeacherId()))+"\">"+HtmlUtils.htmlEscape(String.valueOf(teacher.getFirstName()))+" "+HtmlUtils.htmlEscape(String.valueOf(teacher.getLastName()))+         "</option>\n");
    }
}
