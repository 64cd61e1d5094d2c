/*
 * A Spring component that runs Cypher strings against Neo4j in sessions taken from
 * Neo4JBaseService.getSessionSave. The ...WithException methods let driver errors reach the
 * caller, and their wrappers log the error and return null instead. The ...WithTx forms run inside
 * a transaction the caller passes in and never commit it, while
 * runCyperStatementPreparedWithException and runCypherWrite begin and commit their own transaction
 * in a session they close.
 */
package de.jalvebex.groupservice.neodb;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.neo4j.driver.Record;
import org.neo4j.driver.Session;
import org.neo4j.driver.Transaction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class StatementRunner implements Serializable {

    private static final Logger logger = LoggerFactory.getLogger(StatementRunner.class);

    private Neo4JBaseService neo4JBaseService;


    public StatementRunner(@Autowired final Neo4JBaseService neo4JBaseService) {
        this.neo4JBaseService = neo4JBaseService;
    }


    /**
     * @param cyperStatement cypher to execute
     * @return list of records
     */
    private List<Record> runCyperStatement(String cyperStatement) {

        // list() reads all records while the session is open, because try-with-resources closes it
        // right after the return value is computed.
        try (Session session = neo4JBaseService.getSessionSave()) {
            return session.beginTransaction().run(cyperStatement).list();
        }
    }


    /**
     * @param cypherStatement cypher to execute
     * @param parameter       list of parameter (each Entry is a parameter)
     * @return list of records
     */
    public List<Record> runCyperStatementPreparedWithException(String cypherStatement, Map<String, Object> parameter)
            throws Exception {
        List<Record> result = null;

        logger.debug("cypher '{}' parameter '{}' ", cypherStatement, parameter);


        // The records are read with list() before commit, and the session closes when the block
        // exits, whether the call succeeds or throws.
        try (Session session = neo4JBaseService.getSessionSave()) {
            final Transaction tx = session.beginTransaction();
            result = tx.run(cypherStatement, parameter).list();
            tx.commit();

        }

        return result;
    }


    /**
     * Runs on the given transaction and neither commits nor closes it, so the caller decides when
     * tx ends and owns its outcome.
     */
    public List<Record> runCyperStatementPreparedWithExceptionWithTx(
            String cypherStatement,
            Map<String, Object> parameter,
            Transaction tx) throws Exception {
        List<Record> result = null;

        logger.debug("cypher '{}' parameter '{}' ", cypherStatement, parameter);


        result = tx.run(cypherStatement, parameter).list();


        return result;
    }


    /**
     * A null result means the statement failed and was logged, so callers must check for null
     * before iterating.
     */
    public List<Record> runCyperStatementPrepared(String cypherStatement, Map<String, Object> parameter) {
        try (Session session = neo4JBaseService.getSessionSave()) {
            return runCyperStatementPreparedWithException(cypherStatement, parameter);
        } catch (Exception e) {
            logger.error("Exception while execute {} with Parameter {} ", cypherStatement, parameter, e);
        }
        return null;
    }

    /**
     * Like runCyperStatementPrepared but inside the caller's tx: it returns null on failure, and
     * the tx stays open for the caller to commit or roll back.
     */
    public List<Record> runCyperStatementPreparedWithTx(String cypherStatement, Map<String, Object> parameter,
                                                        Transaction tx) {
        try (Session session = neo4JBaseService.getSessionSave()) {
            return runCyperStatementPreparedWithExceptionWithTx(cypherStatement, parameter, tx);
        } catch (Exception e) {
            logger.error("Exception while execute {} with Parameter {} ", cypherStatement, parameter, e);
        }
        return null;
    }


    /**
     * tx is declared before the try so the catch block can reach it. On any exception the error is
     * logged and, if a transaction was begun, rolled back, and nothing is rethrown.
     */
    public void runCypherWrite(String cypher) {
        Transaction tx = null;
        try (Session session = neo4JBaseService.getSessionSave()) {
            tx = session.beginTransaction();
            tx.run(cypher).list();
            tx.commit();
        } catch (Exception e) {
            logger.error("Exception while writing cypher {} to neo4J", cypher, e);
            if (tx != null) {
                tx.rollback();
            }
        }
    }


}
