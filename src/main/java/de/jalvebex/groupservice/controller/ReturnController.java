/*
 * Exposes GET platformapi/v1/lti13/return/ and returns whatever HTML string
 * LaunchService.returnHtml produces. The service is injected through a setter and is null until
 * Spring calls it.
 */
package de.jalvebex.groupservice.controller;

import de.jalvebex.groupservice.service.lti13.LaunchService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class ReturnController {
    private static final Logger logger = LoggerFactory.getLogger(ReturnController.class);
    private LaunchService launchService;

    @GetMapping(value = {"platformapi/v1/lti13/return/"})
    public String getReturnHtml() {
        logger.info("starting return Controller ");
        return launchService.returnHtml();
    }

    @Autowired
    public void setLaunchService(LaunchService launchService) {
        this.launchService = launchService;
    }
}
