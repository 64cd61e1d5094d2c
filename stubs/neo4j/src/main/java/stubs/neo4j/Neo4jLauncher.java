package stubs.neo4j;

// Stand-in launcher (not part of vaadineo): starts the real Neo4j Community 5.26 in this JVM through
// neo4j-harness, with Bolt and HTTP on localhost and a user with a password, and runs until it is stopped.
// Settings (environment): NEO4J_BOLT_PORT (7687), NEO4J_HTTP_PORT (7474), NEO4J_USER (neo4j),
// NEO4J_PASSWORD (vaadineo-secret), NEO4J_DATA_DIR (target/neo4j-data).

import java.net.InetSocketAddress;
import java.nio.file.Path;

import org.neo4j.configuration.GraphDatabaseSettings;
import org.neo4j.configuration.connectors.BoltConnector;
import org.neo4j.configuration.connectors.HttpConnector;
import org.neo4j.configuration.helpers.SocketAddress;
import org.neo4j.harness.Neo4j;
import org.neo4j.harness.Neo4jBuilders;

public class Neo4jLauncher {

    public static void main(String[] args) throws Exception {
        int boltPort = Integer.parseInt(env("NEO4J_BOLT_PORT", "7687"));
        int httpPort = Integer.parseInt(env("NEO4J_HTTP_PORT", "7474"));
        String user = env("NEO4J_USER", "neo4j");
        String password = env("NEO4J_PASSWORD", "vaadineo-secret");
        Path dataDir = Path.of(env("NEO4J_DATA_DIR", "target/neo4j-data")).toAbsolutePath();

        Neo4j neo4j = Neo4jBuilders.newInProcessBuilder(dataDir)
                .withConfig(BoltConnector.enabled, true)
                .withConfig(BoltConnector.listen_address, new SocketAddress("localhost", boltPort))
                .withConfig(HttpConnector.enabled, true)
                .withConfig(HttpConnector.listen_address, new SocketAddress("localhost", httpPort))
                .withConfig(GraphDatabaseSettings.auth_enabled, true)
                .build();
        // The built-in neo4j user always gets the configured password, even when NEO4J_USER names
        // another user.
        neo4j.databaseManagementService().database("system").executeTransactionally(
                "ALTER USER neo4j SET PASSWORD $password CHANGE NOT REQUIRED",
                java.util.Map.of("password", password));
        if (!"neo4j".equals(user)) {
            neo4j.databaseManagementService().database("system").executeTransactionally(
                    "CREATE USER $user IF NOT EXISTS SET PASSWORD $password CHANGE NOT REQUIRED",
                    java.util.Map.of("user", user, "password", password));
        }
        Runtime.getRuntime().addShutdownHook(new Thread(neo4j::close));
        System.out.println("Neo4j ready: bolt " + neo4j.boltURI() + " http " + neo4j.httpURI() + " user " + user);
        // Joining the current thread blocks main forever; the shutdown hook closes the database.
        Thread.currentThread().join();
    }

    private static String env(String name, String fallback) {
        String value = System.getenv(name);
        return value == null || value.isEmpty() ? fallback : value;
    }
}
