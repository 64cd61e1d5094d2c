/*
 * Stops the running Spring Boot application and then the JVM, using the exit code that Spring
 * works out while closing the context.
 */
package de.jalvebex.lti13.advantage.service.shutdown;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.ExitCodeGenerator;
import org.springframework.boot.SpringApplication;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.stereotype.Service;

@Service
public class ShutdownService {

    private static final Logger logger = LoggerFactory.getLogger(ShutdownService.class);

    private final ConfigurableApplicationContext applicationContext;

    public ShutdownService(ConfigurableApplicationContext applicationContext) {
        this.applicationContext = applicationContext;
    }

    public void shutdown() {
        try {
            logger.info("Try to terminate spring boot application.");
            // Closing the context runs its shutdown callbacks first; since no extra generators are
            // passed, the exit code comes only from ExitCodeGenerator beans in the context.
            int exitCode = SpringApplication.exit(applicationContext, new ExitCodeGenerator[0]);
            logger.info("Spring boot exit code: {}", exitCode);
            // Reached only if exit returned normally; if it throws instead, the error is logged
            // and the JVM keeps running.
            System.exit(exitCode);
        } catch (Exception e) {
            logger.error("Can not terminate spring boot application.", e);
        }
    }

}
