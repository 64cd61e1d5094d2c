package de.jalvebex.groupservice.service.neo4j;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** The Runnable that {@link de.jalvebex.groupservice.controller.MigrateController} starts as thread "migration". */
public class CursorTest implements Runnable {

    private static final Logger logger = LoggerFactory.getLogger(CursorTest.class);

    @Override
    public void run() {
        // Only logs the name of the thread it runs in and then ends.
        logger.info("thread {} started", Thread.currentThread().getName());
    }
}
