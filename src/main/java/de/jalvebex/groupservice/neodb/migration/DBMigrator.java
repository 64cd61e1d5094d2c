package de.jalvebex.groupservice.neodb.migration;

import de.jalvebex.groupservice.model.node.DbMigrationVersionNode;
import de.jalvebex.groupservice.neodb.Neo4JBaseService;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.core.io.Resource;
import org.springframework.stereotype.Component;

/**
 *
 * this class can be used to migrate neo4j Database
 *     [y] : version number at the beginning of the filename
 *
 * if a Neo4j migration is needed take the last number in filename
 * and add 1. this is the new version number for your new cypher query.
 * so the migration file should look like this  [y+1]-UPGRADE_NEO4J.sql
 * there can by only one cypher query per file and a version
 */

@Component
public class DBMigrator implements InitializingBean {
    /**
     * The whole file name must start with digits and end in ".sql", and the digits are the
     * version: "12-UPGRADE_NEO4J.sql" gives "12". Versions are kept as digit strings, so "012" and
     * "12" count as different versions.
     */
    private static final Pattern VERSION_PATTERN = Pattern.compile("([\\d]+).*?\\.sql");
    private String dbmigrationFolder;

    private static final Logger logger = LoggerFactory.getLogger(DBMigrator.class);

    private Neo4JBaseService neo4JBaseService;

    @Autowired
    ConfigurableApplicationContext appContext;
    private boolean runMigration = false;

    public DBMigrator (@Autowired Neo4JBaseService neo4JBaseService,
                       @Autowired ConfigurableApplicationContext appContext,
                       @Value("${runMigration}")Boolean runMigration) {
        this.neo4JBaseService = neo4JBaseService;
        this.appContext = appContext;
        this.runMigration = runMigration;
    }


    /**
     * Spring calls this after the constructor and the folder setter have run, so dbmigrationFolder
     * is already set here.
     */
    public void afterPropertiesSet() throws Exception {
        logger.info("try to start migration");
        doMigration(new DbMigrationResourceResolver(dbmigrationFolder));
    }


    /**
     * Runs every migration file whose version is not yet stored in the version node, in numeric
     * version order, and stores the versions that succeeded. It does nothing unless runMigration
     * is true.
     */
    void doMigration(DbMigrationResourceResolver dbMigrationFileResolver) throws IOException {
        if(!runMigration){
            logger.warn("running no migrations appicationProperty runMigration={}",runMigration);
            return;
        }
        Resource[] resources = dbMigrationFileResolver.getMigrationResources();

        logger.info("found {} migration resources in path {} ",resources.length,dbmigrationFolder);

        DbMigrationVersionNode node = neo4JBaseService.getDBMigrationVersionNode();
        logger.info("DBMigrationsVersionNode {}",node);
        Set<String> versionSet = node.getSortedVersionSet();
        logger.info("Version Set {}",node.getSortedVersionSet());
        // Holds the versions run in this call. The stored set is only updated after the loop, in
        // the finally block.
        Set<String> newVersionSet = new HashSet<>();

        // a tree map keeps the entries ordered by the key (the resource uri), compared by the version number
        // at the beginning of the file name, so the statements are run in the numeric order of the versions
        TreeMap<String,Resource> orderedMap = new TreeMap<>(Comparator.comparing(DBMigrator::versionNumberOf)
                .thenComparing(Comparator.naturalOrder()));
        // Keys are the resource URIs, so files sharing a version number are both kept, ordered by
        // URI, and both run.
        for(Resource res : resources){
                orderedMap.put(res.getURI().toString(),res);
        }
        try {
            runMigrationStatements(neo4JBaseService, orderedMap, versionSet, newVersionSet);
        } finally {
            if(!newVersionSet.isEmpty()){
                for(String s: newVersionSet){
                    node.addVersion(s);
                }
                neo4JBaseService.saveDBMigrationVersionNode(node);
            }
        }
    }

    /**
     * Sort key for a resource URI is the leading number of its file name, so "10-x.sql" sorts
     * after "9-x.sql" where plain string order would not. BigInteger avoids overflow on long digit
     * runs, and names that don't match sort first as zero.
     */
    private static BigInteger versionNumberOf(String uri) {
        Matcher m = VERSION_PATTERN.matcher(uri.substring(uri.lastIndexOf("/") + 1));
        return m.matches() ? new BigInteger(m.group(1)) : BigInteger.ZERO;
    }

    private void runMigrationStatements(Neo4JBaseService neo4JBaseService, TreeMap<String, Resource> orderedMap, Set<String> versionSet, Set<String> newVersionSet) throws IOException {
        for (Map.Entry<String,Resource> entry: orderedMap.entrySet()) {
            Resource resource = entry.getValue();
            logger.debug("resource.getUri() {}",resource.getURI());
            String path = resource.getURI().toString();
            if(path==null){
                continue;
            }
            logger.debug("found Resource {}", path);
            int pos = path.lastIndexOf("/");
            String fileName = path.substring(pos + 1);
            logger.debug("fileName of migration file {}",fileName);
            Matcher m = VERSION_PATTERN.matcher(fileName);
            // Files not matching the pattern are only logged and skipped; they don't stop the
            // migration.
            if(m.matches()){
                String versionOfFile = m.group(1);
            if(versionSet.contains(versionOfFile)){
                logger.info("DB MIGRATION file '{} ' already migrated ", fileName);
                continue;
            }
            //Version not yet migrated
                try {
                    String content = IOUtils.toString(resource.getInputStream(), StandardCharsets.UTF_8);
                    logger.info("Content ----- \n{}\n-----", content);
                    createAndRunStatements(content,neo4JBaseService);
                    newVersionSet.add(versionOfFile);
                }catch (Exception e) {
                    logger.warn("Exception during migration ", e);
                    throw new RuntimeException(e.getMessage());
                }
        }else{
            logger.error("resource '{}' does not match pattern {}",resource.getURI(),VERSION_PATTERN.pattern());
        }
    }
    }

    /**
     * there can by only one cypher query per file and a version
     * Logic : the content is split at each semicolon, every part is a separate statement.
     *         if more then 1 statement is found an Exception is thrown.
     *
     * @param fileContent content of the migration file
     * @param neo4JBaseService service which runs the statement
     * @throws Exception
     */
    void createAndRunStatements(String fileContent, Neo4JBaseService neo4JBaseService) throws Exception {
        // Every semicolon ends a statement, even one inside a quoted string. "MATCH (n)\nSET
        // n.a=1;" gives the single statement "MATCH (n)\nSET n.a=1". Trailing empty lines are
        // dropped by split, but a line of spaces after the semicolon becomes a second statement.
        String[] lines = fileContent.split("\n");
        StringBuilder sb = new StringBuilder();
        ArrayList<String> statements = new ArrayList<>();

        for(String line:lines) {
            int pos = line.indexOf(";");
            //there is no ; in the line
            if (pos==-1) {
                sb.append(line).append("\n");
            }
            while (pos > -1) {
                if (pos > -1) {
                    //append part of the line before the semicolon
                    sb.append(line, 0, pos);
                    statements.add(sb.toString());
                    sb = new StringBuilder();
                    //continue with the String after the Semicolon
                    line = line.substring(pos + 1);
                } else {
                    sb.append(line);
                }
                pos = line.indexOf(";");
            }
        }
        // Lines after the last semicolon, or a whole file without any semicolon, form one more
        // statement.
        if(!sb.isEmpty()){
            statements.add(sb.toString());
        }
        logger.info("Statements for migration {}",statements);
        // Exactly one statement is allowed; "a;b;" gives two and aborts the migration.
        if( 1 != statements.size()){
            //more then statement per migration file is not supported by logic in createAndRunStatements-Method
            logger.error("More then 1 neo4j statement in migration file found , abort migration");
            throw  new IllegalArgumentException("You should have only one Statement per migration file");
        }
        for(String statement: statements) {
            runStatementInNeo4J(statement,neo4JBaseService);
        }
    }

    private void runStatementInNeo4J(String statement, Neo4JBaseService neo4JBaseService) throws Exception {
        neo4JBaseService.runStatement(statement);
    }

    @Value("${neo4j-migration-folder}")
    public void setDbmigrationFolder(String value ){
        this.dbmigrationFolder = value;
    }

}
