/*
 * A unit of work for the Neo4j driver's transaction functions: it carries a Cypher string and its
 * named parameters, runs them in the transaction the driver hands to execute, and returns the
 * first result record as text.
 */
package de.jalvebex.groupservice.neodb;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.neo4j.driver.Record;
import org.neo4j.driver.Transaction;
import org.neo4j.driver.TransactionWork;
import org.neo4j.driver.Values;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MyTransActionWork implements TransactionWork {

  private static final Logger logger = LoggerFactory.getLogger(Neo4JBaseService.class);
  private final String cypherToExecute;
  private final Map<String, Object> parameter;
  private final Object parameterArray;

  public MyTransActionWork(final String ccypherToExecute, final Map<String, Object> parameter) {
    this.cypherToExecute = ccypherToExecute;
    this.parameter = parameter;
    final ArrayList<Object> list = new ArrayList<>();
    for (final Map.Entry<String, Object> entry : parameter.entrySet()) {
      list.add(entry.getKey());
      list.add(entry.getValue());
    }
    parameterArray = list.toArray(new Object[list.size()]);
  }

  @Override
  public Object execute(Transaction tx) {
    final List<Record> result = tx.run(cypherToExecute, Values.value(parameter)).list();
    if (result != null && result instanceof List && !result.isEmpty()) {
      logger.info("result " + result.get(0).toString());
      return result.get(0).toString();
    }
    return "";
  }

}
