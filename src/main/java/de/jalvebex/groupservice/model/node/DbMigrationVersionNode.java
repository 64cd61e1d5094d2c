/*
 * Tracks migration versions as a sorted string set mirrored into a JSON array string held in
 * versionJson. addVersion adds to the set and rewrites the JSON from the whole set.
 * setVersionSetAsString replaces the JSON and merges its entries into the set. The id is always
 * "1".
 */
package de.jalvebex.groupservice.model.node;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DbMigrationVersionNode {

    public static final String COL_DB_MIGRATION_VERSIONS = "dbMigrationVersions";
    public static final String COL_ID = "pkey";
    private static final Logger logger = LoggerFactory.getLogger( DbMigrationVersionNode.class );
    private final String id = "1";
    ObjectMapper objectMapper = new ObjectMapper();
    private final Set<String> versionSet = new TreeSet<String>();
    private String versionJson = "[]";

    public String getId() {
        return "1";
    }

    public String getVersionJson() {
        return this.versionJson;
    }

    public void addVersion( String version ) {
        this.versionSet.add( version );
        try {
            this.versionJson =  objectMapper.writeValueAsString( versionSet );
        } catch ( Exception e ) {
            logger.error( "cant set version set as json ", e );
        }
    }

    public void setVersionSetAsString( String versionJson ) {
        this.versionJson = versionJson;
        // This merges rather than replaces, so versions already in the set remain; if the JSON is
        // invalid, an error is logged and nothing is added.
        this.versionSet.addAll( getSortedVersionSet() );
    }

    public TreeSet<String> getSortedVersionSet() {
        TreeSet<String> result;
        Set<String> myVersionSet = new HashSet<String>();
        try {
            myVersionSet =  objectMapper.readValue( this.versionJson.getBytes(), Set.class );
        } catch ( Exception e ) {
            logger.error( "DBMigration cant get Versions ", e );
        }
        // Order is string order, so "10" sorts before "9".
        result = new TreeSet<String>(myVersionSet);
        return result;
    }

}
