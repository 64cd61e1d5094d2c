/*
 * Exposes two LTI 1.3 deep-linking endpoints under /platformapi/v1/lti13/ and hands both straight
 * to the injected LaunchDeepLinkService. The GET start endpoint turns a locale tag into a Locale
 * and asks the service to launch deep linking for a teacher and course, with an optional tool id.
 * The POST endpoint passes form data from the body, plus the tool and course ids taken from the
 * URL path, to the service for insertion. Both return the service's string unchanged as the
 * response body. The service arrives through a setter, so the field stays null until Spring has
 * called it.
 */
package de.jalvebex.groupservice.controller;

import de.jalvebex.groupservice.service.lti13.LaunchDeepLinkService;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.MultiValueMap;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(path = "/platformapi/v1/lti13/")
public class DeeplinkController {

    private static final Logger logger = LoggerFactory.getLogger(DeeplinkController.class);
    private LaunchDeepLinkService launchDeepLinkService;

    /**
     * start the deeplinking process for the given teacher and course.
     */
    @GetMapping("deepLinkingStart/")
    public String startDeeplink(@RequestParam String teacherId,
                                @RequestParam String courseId,
                                @RequestParam String localeTag,
                                @RequestParam(required = false) String toolId,
                                HttpServletRequest request,
                                HttpServletResponse response) {
        logger.info("starting DeepLinkingStart Controller ");
        // Locale.forLanguageTag does not throw on a bad tag. It drops the first ill-formed subtag
        // and everything after it, so "de-DE" gives German/Germany while a garbled tag can give an
        // empty locale.
        Locale locale = Locale.forLanguageTag(localeTag);
        // toolId is null when the query omits it and reaches the service as is. The response
        // object is passed on so the service can write to it directly.
        return launchDeepLinkService.launchDeeplinking(
                toolId, teacherId, courseId, request, response, locale, true);
    }


    /**
     * The ids come from the path segments, in the order tool then course, and the trailing slash
     * is part of the mapped path.
     */
    @PostMapping("deepLinkingResponse/{toolId}/{courseId}/")
    public String insertDeeplinkResponse(@RequestBody MultiValueMap<String, String> formData,
                                         @PathVariable String toolId,
                                         @PathVariable String courseId,
                                         HttpServletRequest request,
                                         HttpServletResponse response) {
        logger.info("starting return Deeplink Controller toolId {} courseId {}", toolId, courseId);
        return launchDeepLinkService.insertDeepLinkingResponse(formData, toolId, courseId);
    }

    /**
     * Setter injection. Any call made before Spring wires this bean would hit a null service.
     */
    @Autowired
    public void setLaunchDeepLinkService(LaunchDeepLinkService launchDeepLinkService) {
        this.launchDeepLinkService = launchDeepLinkService;
    }
}
