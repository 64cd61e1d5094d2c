/*
 * Starts a CursorTest on a new thread named "migration" and returns at once. The HTTP caller
 * therefore gets an empty response and sees neither the result nor any error of the run.
 */
package de.jalvebex.groupservice.controller;

import de.jalvebex.groupservice.service.neo4j.CursorTest;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * just a Controller for starting the migration  when called....
 */
@RestController
public class MigrateController {
    @GetMapping(value = {"/migrate"})
    public void startMigration(){
        CursorTest cursorTest = new CursorTest();
        // Each request creates another thread, and nothing here stops a second run from starting
        // while one is still going.
        Thread t = new Thread(cursorTest);
        t.setName("migration");
        t.start();
    }
}
