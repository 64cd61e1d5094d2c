/*
 * Starts the Spring Boot and Vaadin application only after it validates the required environment
 * variables: each must be non-empty, the URL ones must match PATTERN_URL, the platform base URI
 * must end with '/', and the file directory must exist or be creatable and must be writable. Any
 * failure is logged and ends the JVM with status 1 before the Spring context is built. The class
 * also enables caching and scheduling, registers a task scheduler bean and supplies a bounded
 * thread pool for asynchronous methods.
 */
package de.jalvebex.groupservice;

import com.vaadin.flow.component.dependency.CssImport;
import com.vaadin.flow.component.page.AppShellConfigurator;
import com.vaadin.flow.component.page.Push;
import com.vaadin.flow.component.page.Viewport;
import com.vaadin.flow.server.PWA;
import com.vaadin.flow.theme.Theme;

import de.jalvebex.groupservice.constants.ConstantsNeoc;
import de.jalvebex.groupservice.service.cache.CacheConfiguration;

import java.io.File;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.cache.annotation.EnableCaching;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Import;
import org.springframework.scheduling.TaskScheduler;
import org.springframework.scheduling.annotation.AsyncConfigurer;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.concurrent.ConcurrentTaskScheduler;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

@SpringBootApplication(scanBasePackages = {"de.jalvebex"})
@EnableCaching
@ComponentScan(basePackages = { "de.jalvebex" })
@EnableScheduling
@Import({ CacheConfiguration.class })
@PWA(name = "lms-neo4j-vaadin", shortName = "lms-neo4j-vaadin")
@Theme("demo")
@Viewport("width=device-width, minimum-scale=1.0, initial-scale=1.0, user-scalable=yes")
@Push
@CssImport("/styles/styles.css")
public class Neo4jWithUIApplication implements AppShellConfigurator, AsyncConfigurer {

	private static final Logger logger = LoggerFactory.getLogger(Neo4jWithUIApplication.class);

	public final static String NEO_4_J_BOLT_URI = "NEO4J_BOLT_URI";
	public final static String NEO_4_J_HTTP_URI = "NEO4J_HTTP_URI";
	public final static String PLATFORM_BASE_URI = "PLATFORM_BASE_URI";
	public final static String VAADINEO_FILE_DIR = "VAADINEO_FILE_DIR";

	public final static  String NEO_4_J_USER = "NEO4J_USER";
	public final static  String NEO_4_J_PASSWORD = "NEO4J_PASSWORD";

	private static final List<String> ENV_NAMES = List.of(NEO_4_J_BOLT_URI, NEO_4_J_HTTP_URI, NEO_4_J_USER, NEO_4_J_PASSWORD, PLATFORM_BASE_URI, VAADINEO_FILE_DIR);

	private static final List URL_ENVS = List.of(NEO_4_J_BOLT_URI, NEO_4_J_HTTP_URI, PLATFORM_BASE_URI);
	public static void main(final String[] args) {
		// Runs before SpringApplication.run, so bad settings stop the process before any bean or
		// connection is created.
		checkEnvironmentVars();
	    SpringApplication.run(Neo4jWithUIApplication.class, args);
    }

    private static void checkEnvironmentVars() {

		boolean hasError = false;

		// An error only sets a flag, so every variable is checked and logged before the single
		// exit below.
		for(String env: ENV_NAMES) {
			logger.trace("check sytem environment variable {}", env);
			String value = System.getenv(env);
			if(StringUtils.isEmpty(value)) {
				logger.error("SystemEnvironment {} has no value ",env);
				hasError = true;
			}else if(PLATFORM_BASE_URI.equals(env) && !value.endsWith("/")) {
				// check for trailing slash
				logger.error("System Environment variable {} value '{}' must have a trailing /",PLATFORM_BASE_URI,value);
				hasError = true;
			}else if(URL_ENVS.contains(env)){
				Pattern pattern = Pattern.compile(ConstantsNeoc.Validator.PATTERN_URL);
				Matcher matcher = pattern.matcher(value);
				if(!matcher.matches()) {
					logger.error("SystemEnvironment Variable {} value '{}' is not a valid URL",env, value);
					hasError = true;
				}
			}
			// This is a separate if, not part of the chain above, so the directory checks run in
			// addition to the non-empty check.
			if(VAADINEO_FILE_DIR.equals(env) && !StringUtils.isEmpty(value)) {
				value = System.getenv(env);
				File fileDir = new File(value);
				// mkdirs also creates missing parent directories; it returns false when the path
				// names an existing regular file.
				if(! fileDir.isDirectory()) {
					logger.error("directory '{}' is not a directory or does not exist", value);
					// let's try to create the directory
					if(! fileDir.mkdirs()) {
						logger.error("cant create directory '{}' ",value);
						hasError = true;
					}
				}
				// Checked even after creation succeeds, because a created directory can still be
				// unwritable.
				if(! fileDir.canWrite()) {
					logger.error("directory '{}' is not writable ", value);
					hasError = true;
				}

			}
		}
		if(hasError) {
			logger.error("please check the system environment variables {}", ENV_NAMES);
			logger.error("Env Vars {} have to be valid URLS  ",URL_ENVS);
			System.exit(1);
		}
	}

    @Bean
	public TaskScheduler taskScheduler() {
    	// The no-argument ConcurrentTaskScheduler runs scheduled tasks on a single-thread
    	// executor.
    	return new ConcurrentTaskScheduler();
    }

	@Override
	public Executor getAsyncExecutor() {
		ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();
		// Tasks go to 5 core threads, then queue up to 10; only a full queue grows the pool toward
		// 20. So the 16th concurrent task starts a sixth thread, and the 31st is rejected.
		executor.setCorePoolSize(5);
		executor.setMaxPoolSize(20);
		executor.setQueueCapacity(10);
		executor.setThreadNamePrefix("AsyncExecutor-");
		// Needed because this executor is built directly rather than as a Spring bean, so nothing
		// else initializes it; each call returns a new pool.
		executor.initialize();
		return executor;
	}

}
