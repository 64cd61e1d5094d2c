/*
 * Returns two view templates built by GraphViewTemplateService, one for tasks and one for learning
 * groups. Each is built for a school and a logged-in user in a requested locale. Both endpoints
 * parse the locale string with Commons Lang before delegating and send the service's string back
 * as the body. The service is supplied through the constructor, so it is set once the bean exists.
 */
package de.jalvebex.groupservice.controller;

import de.jalvebex.groupservice.service.groupservice.GraphViewTemplateService;

import java.util.Locale;

import org.apache.commons.lang3.LocaleUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class GraphTaskController {

    private GraphViewTemplateService graphViewTemplateService;

    public GraphTaskController(@Autowired GraphViewTemplateService graphViewTemplateService) {
        this.graphViewTemplateService = graphViewTemplateService;
    }

    @GetMapping(value = {"/platformapi/v1/template/task"})
    public String getTemplateForTask(
            @RequestParam String schoolId,
            @RequestParam String loggedInUserId,
            @RequestParam String localeString) {
        // LocaleUtils.toLocale reads forms such as "de_DE" as German/Germany. It throws
        // IllegalArgumentException on a string it cannot parse, so the request fails before the
        // service is called.
        Locale locale = LocaleUtils.toLocale(localeString);
        return graphViewTemplateService.getTaskViewTemplate(schoolId, loggedInUserId, locale);
    }

    @GetMapping(value = {"/platformapi/v1/template/learningGroup"})
    public String getTemplateForLearningGroup(
            @RequestParam String schoolId,
            @RequestParam String loggedInUserId,
            @RequestParam String localeString) {
        // Uses the same locale parsing, and the same failure on a malformed string, as the task
        // endpoint.
        Locale locale = LocaleUtils.toLocale(localeString);
        return graphViewTemplateService.getGroupViewTemplate(schoolId, loggedInUserId, locale);
    }
}
