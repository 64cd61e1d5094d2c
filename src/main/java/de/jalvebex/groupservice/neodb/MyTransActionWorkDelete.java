/*
 * The same kind of driver transaction function as MyTransActionWork, holding a Cypher string and
 * named parameters. Its execute returns the whole record list as text instead of only the first
 * record.
 */
package de.jalvebex.groupservice.neodb;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.neo4j.driver.Record;
import org.neo4j.driver.Transaction;
import org.neo4j.driver.TransactionWork;
import org.neo4j.driver.Values;

public class MyTransActionWorkDelete implements TransactionWork {

    private final String cypherToExecute;
    private final Map<String, Object> parameter;
    private final Object parameterArray;

    public MyTransActionWorkDelete(final String ccypherToExecute, final Map<String, Object> parameter) {
        this.cypherToExecute = ccypherToExecute;
        this.parameter = parameter;
        final ArrayList<Object> list = new ArrayList<>();
        for (final Map.Entry<String, Object> entry : parameter.entrySet()) {
            list.add(entry.getKey());
            list.add(entry.getValue());
        }
        this.parameterArray = list.toArray(new Object[list.size()]);
    }

    @Override
    public Object execute(Transaction tx) {
        final List<Record> result = tx.run(cypherToExecute, Values.value(parameter)).list();
        return result.toString();
    }

}
