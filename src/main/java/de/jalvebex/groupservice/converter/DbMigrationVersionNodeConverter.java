/*
 * Reads the dbMigrationVersions property from each record's resultName column and wraps it in a
 * DbMigrationVersionNode holding the versions as a string. Every record yields exactly one node,
 * in order. A null list is not handled here, so the loop requires a non-null statementResult.
 */
package de.jalvebex.groupservice.converter;

import de.jalvebex.groupservice.model.node.DbMigrationVersionNode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.neo4j.driver.Record;
import org.neo4j.driver.Value;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class DbMigrationVersionNodeConverter  implements Serializable {

    private static final Logger logger = LoggerFactory.getLogger(DbMigrationVersionNodeConverter.class);

    public DbMigrationVersionNodeConverter() {
    }

    public List<DbMigrationVersionNode> convertToDbMigrationNode(List<Record> statementResult, String resultName) {
        List<DbMigrationVersionNode> result = new ArrayList<>();
        for (Record myRecord : statementResult) {
            DbMigrationVersionNode node = new DbMigrationVersionNode();
            Value value = myRecord.get(resultName);
            // A missing or null property is stored as the string "[]", so later readers always get
            // a list-shaped string and never null.
            if (!value.get("dbMigrationVersions").isNull()) {
                node.setVersionSetAsString(value.get("dbMigrationVersions").asString());
            } else {
                node.setVersionSetAsString("[]");
            }
            result.add(node);
            logger.debug(" add tool {}", node);
        }

        return result;
    }

}
