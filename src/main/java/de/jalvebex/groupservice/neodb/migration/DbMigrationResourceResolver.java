/*
 * Locates the migration scripts for the database migrator by resolving every .sql resource
 * directly inside one configured location through Spring's path-matching resolver.
 */
package de.jalvebex.groupservice.neodb.migration;

import java.io.IOException;

import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;

public class DbMigrationResourceResolver {
    private final String dbMigrationDirectory ;

    public DbMigrationResourceResolver(String dbMigrationDirectory) {
       this.dbMigrationDirectory = dbMigrationDirectory;
    }

    Resource[] getMigrationResources() throws IOException {
        PathMatchingResourcePatternResolver pathMatchingResourcePatternResolver = new PathMatchingResourcePatternResolver();
       // The single asterisk matches one directory level only, so scripts in subfolders are not
       // returned.
       return pathMatchingResourcePatternResolver.getResources(dbMigrationDirectory+"/*.sql");
    }
}
