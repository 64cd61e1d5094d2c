/*
 * Provides a single GET endpoint that starts an LTI launch for a task and user by delegating to
 * LaunchService and returning the service's string as the body. The teacher flag is passed along,
 * and the fourth argument is fixed to false. The service is injected through a setter.
 */
package de.jalvebex.groupservice.controller;

import de.jalvebex.groupservice.service.lti13.LaunchService;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class LaunchController {

    private static final Logger logger = LoggerFactory.getLogger(LaunchController.class);
    private LaunchService launchService;
    @GetMapping("platformapi/v1/launch")
    public String createLtiLaunch(@RequestParam String taskId,
                                  @RequestParam String userId,
                                  @RequestParam(required = false) boolean teacher,
                                  HttpServletRequest request,
                                  HttpServletResponse response) {
        logger.info("starting Launch with taskId '{}' and teacher '{}' ", taskId, teacher);
        // Only the request is handed to the service; the response object is not passed on.
        return launchService.launch(taskId, userId, teacher, false, request);
    }

    @Autowired
    public void setLaunchService(LaunchService launchService) {
        this.launchService = launchService;
    }
}
