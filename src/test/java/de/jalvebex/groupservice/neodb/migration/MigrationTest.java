/*
 * Tests the database migration in two ways. Through MockMvc it checks that GET /migrate reaches
 * MigrateController with status 200. Directly it runs DBMigrator over numbered .sql files written
 * to a temporary folder, against a mocked Neo4JBaseService whose stored history already holds
 * version 1. migrate() writes the files and runs the migration, and savedHistory() reads back the
 * version set passed to saveDBMigrationVersionNode. Together they show that statements run in
 * version order and that the history gains the versions that ran.
 */
package de.jalvebex.groupservice.neodb.migration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.mockito.Mockito.doThrow;
import static org.mockito.Mockito.inOrder;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.handler;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import de.jalvebex.groupservice.UiTestBase;
import de.jalvebex.groupservice.controller.MigrateController;
import de.jalvebex.groupservice.model.node.DbMigrationVersionNode;
import de.jalvebex.groupservice.neodb.Neo4JBaseService;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mockito.ArgumentCaptor;
import org.mockito.InOrder;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.test.web.servlet.MockMvc;

/** The migration: GET /migrate and DBMigrator running the migration files against a mocked Neo4JBaseService. */
@AutoConfigureMockMvc
class MigrationTest extends UiTestBase {

    @Autowired
    private MockMvc mockMvc;

    /**
     * JUnit gives each test a new empty folder, so files from one test never reach another.
     */
    @TempDir
    Path folder;

    /**
     * A plain Mockito mock, not a Spring bean. Unstubbed runStatement calls do nothing, and
     * getDBMigrationVersionNode is stubbed in migrate().
     */
    private final Neo4JBaseService service = mock(Neo4JBaseService.class);

    /** runs the files on a stored history that holds version 1 */
    private void migrate(String... nameAndContent) throws Exception {
        // The arguments come in pairs of file name and content. An odd count reads past the array
        // end and throws.
        for (int i = 0; i < nameAndContent.length; i += 2) {
            Files.writeString(folder.resolve(nameAndContent[i]), nameAndContent[i + 1]);
        }
        DbMigrationVersionNode stored = new DbMigrationVersionNode();
        // The stored history is a JSON array of version strings; here it holds only "1".
        stored.setVersionSetAsString("[\"1\"]");
        when(service.getDBMigrationVersionNode()).thenReturn(stored);
        // The resolver gets the temporary folder as a "file:" location, so the migrator reads
        // exactly the files written above.
        new DBMigrator(service, null, true).doMigration(new DbMigrationResourceResolver("file:" + folder));
    }

    /**
     * verify(service) without a count requires exactly one save call. The captured node's sorted
     * version set is returned.
     */
    private Set<String> savedHistory() {
        ArgumentCaptor<DbMigrationVersionNode> saved = ArgumentCaptor.forClass(DbMigrationVersionNode.class);
        verify(service).saveDBMigrationVersionNode(saved.capture());
        return saved.getValue().getSortedVersionSet();
    }

    @Test
    void getMigrateReachesTheMigrateController() throws Exception {
        mockMvc.perform(get("/migrate")).andExpect(status().isOk()).andExpect(handler().handlerType(MigrateController.class));
    }

    @Test
    void filesRunInTheOrderOfTheirVersionNumbersAndJoinTheHistory() throws Exception {
        // The files are given with 10 before 2. The expected order runs 2 then 10, that is by
        // number and not as text, where "10" would come before "2".
        migrate("10-last.sql", "RETURN 10;\n", "2-first.sql", "MATCH (n)\nRETURN n;\n");

        InOrder order = inOrder(service);
        // The trailing semicolon and newline are stripped from each statement, but the newline
        // inside it stays.
        order.verify(service).runStatement("MATCH (n)\nRETURN n");
        order.verify(service).runStatement("RETURN 10");
        // The saved history is the stored version 1 plus the two versions just run.
        assertEquals(Set.of("1", "2", "10"), savedHistory());
    }

    @Test
    void theVersionsRunBeforeAFailingFileAreSaved() throws Exception {
        // Only the statement of file 3 throws, so file 2 runs normally first.
        doThrow(new IllegalStateException("syntax")).when(service).runStatement("RETURN 3");

        assertThrows(RuntimeException.class, () -> migrate("2-a.sql", "RETURN 2;", "3-b.sql", "RETURN 3;"));
        // Even though the migration fails, the history is saved once, with version 2 but not 3.
        assertEquals(Set.of("1", "2"), savedHistory());
    }
}
