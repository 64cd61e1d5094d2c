/*
 * Builds and holds one Neo4j Driver as a Spring component. Spring injects the URI, user name and
 * password through the @Value setters, then calls afterPropertiesSet, which creates the driver.
 * getDriver repeats that creation when the driver is still null, close shuts the driver down, and
 * setDriver lets a caller put in another Driver instead.
 */
package de.jalvebex.groupservice.neodb;

import java.io.Serializable;
import java.util.concurrent.TimeUnit;

import org.neo4j.driver.AuthTokens;
import org.neo4j.driver.Config;
import org.neo4j.driver.Driver;
import org.neo4j.driver.GraphDatabase;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class DriverManager implements AutoCloseable, Serializable, InitializingBean {

    private static final Logger logger = LoggerFactory.getLogger(DriverManager.class);
    private Driver driver = null;

    private String neo4JUri;
    private String neo4UserName;
    private String neo4Password;

    public DriverManager() {
    }

    /**
     * Lazy fallback: with no driver yet, it builds one from the current settings. If that throws,
     * the error is logged and null is returned, so callers receive null instead of an exception.
     */
    public Driver getDriver() {
        if (this.driver == null) {
            try {
                this.afterPropertiesSet();
            } catch (Exception e) {
                logger.error("Exception while creating driver {} ", e.getMessage(), e);
            }
        }
        return driver;
    }

    @Override
    public void close() {
        this.driver.close();
    }

    public void setDriver(Driver driver) {
        this.driver = driver;
    }

    @Value("${spring.neo4j.uri}")
    public void setNeo4JUri(String neo4JUri) {
        this.neo4JUri = neo4JUri;
    }

    @Value("${spring.neo4j.authentication.username}")
    public void setNeo4UserName(String neo4UserName) {
        this.neo4UserName = neo4UserName;
    }

    @Value("${spring.neo4j.authentication.password}")
    public void setNeo4Password(String neo4Password) {
        this.neo4Password = neo4Password;
    }

    /**
     * Only the URI and user name are traced, never the password. Each pooled connection is
     * recycled after 2 minutes, the pool holds at most 50, and a caller waits up to 20 seconds for
     * a free connection when all 50 are in use.
     */
    @Override
    public void afterPropertiesSet() throws Exception {
        if (logger.isTraceEnabled()) {
            logger.trace("NEO4J Uri is {}", neo4JUri);
            logger.trace("NEO4J userName is {}", neo4UserName);
        }

        driver = GraphDatabase.driver(
                neo4JUri,
                AuthTokens.basic(neo4UserName, neo4Password),
                Config.builder()
                        .withMaxConnectionLifetime(
                                2, TimeUnit.MINUTES)
                        .withMaxConnectionPoolSize(50)
                        .withConnectionAcquisitionTimeout(20, TimeUnit.SECONDS)
                        .build());
    }

}
