/*
 * Turns Neo4j query records into Tool objects, one per record and in record order. For each record
 * it reads the map value stored under the given result name and copies fifteen properties onto a
 * new Tool. A missing or null property falls back to an empty string, or to true for the two
 * boolean flags.
 */
package de.jalvebex.groupservice.converter;

import de.jalvebex.groupservice.model.node.Tool;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.neo4j.driver.Record;
import org.neo4j.driver.Value;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class ToolConverter implements Serializable {
    final private static Logger logger = LoggerFactory.getLogger( ToolConverter.class );

    /**
     * An empty record list yields an empty list, and the result is a new ArrayList that the caller
     * may modify.
     */
    public List<Tool> convertToTool( List<Record> statementResult, String resultName ) {
        List<Tool> result = new ArrayList<Tool>();
        for (Record record : statementResult) {
            Tool tool = new Tool();
            Value value = record.get( resultName );
            tool.setToolId( value.get( "toolId", "" ) );
            tool.setToolName( value.get( "toolName", "" ) );
            tool.setClientId( value.get( "clientId", "" ) );
            tool.setToolDescription( value.get( "toolDescription", "" ) );
            tool.setDeeplinkUrl( value.get( "deeplinkUrl", "" ) );
            tool.setLoginInitUrl( value.get( "loginInitUrl", "" ) );
            tool.setRedirectUrls( value.get( "redirectUrls", "" ) );
            tool.setDeploymentId( value.get( "deploymentId", "" ) );
            tool.setKeyId( value.get( "keyId", "" ) );
            // The stored names privateKeyPem and publicKeyPem differ from the setter names, so
            // renaming either side quietly leaves the empty default.
            tool.setPrivateKeyAsPem( value.get( "privateKeyPem", "" ) );
            tool.setPublicKeyAsPem( value.get( "publicKeyPem", "" ) );
            tool.setToolJwksUrl( value.get( "toolJwksUrl", "" ) );
            // A node lacking useAgs or useNamesAndRoles yields a Tool with that flag set to true.
            tool.setUseAgs( value.get( "useAgs", true ) );
            tool.setUseNamesAndRoles( value.get( "useNamesAndRoles", true ) );
            tool.setToolUrl( value.get( "toolUrl", "" ) );
            result.add( tool );
            logger.debug( " add tool {}", tool );
        }
        return result;
    }

}
