#!/usr/bin/env bash
# Stand-in launcher script (not part of vaadineo): builds and runs the real Neo4j Community 5.26
# (neo4j-harness from Maven Central) on localhost, see src/main/java/stubs/neo4j/Neo4jLauncher.java.
#   neo4j.sh start            start it in the background and wait until Bolt answers
#   neo4j.sh stop             stop it
#   neo4j.sh run CMD ARGS...  start it if it is not running, run CMD, stop it again if it was started here
# Settings: NEO4J_BOLT_PORT (7687), NEO4J_HTTP_PORT (7474), NEO4J_USER (neo4j), NEO4J_PASSWORD (vaadineo-secret).
set -euo pipefail
here="$(cd "$(dirname "$0")" && pwd)"
export NEO4J_BOLT_PORT="${NEO4J_BOLT_PORT:-7687}" NEO4J_HTTP_PORT="${NEO4J_HTTP_PORT:-7474}"
export NEO4J_USER="${NEO4J_USER:-neo4j}" NEO4J_PASSWORD="${NEO4J_PASSWORD:-vaadineo-secret}"
pidfile="$here/target/neo4j-$NEO4J_BOLT_PORT.pid"

up() { (exec 3<>"/dev/tcp/localhost/$NEO4J_BOLT_PORT") 2>/dev/null; }

start() {
    if up; then echo "Neo4j already answers on port $NEO4J_BOLT_PORT"; return 1; fi
    if [ ! -f "$here/target/classpath.txt" ] || [ ! -d "$here/target/classes" ]; then
        mvn -B -q -f "$here/pom.xml" package -DskipTests
    fi
    mkdir -p "$here/target"
    java -Xmx2g -cp "$here/target/classes:$(cat "$here/target/classpath.txt")" stubs.neo4j.Neo4jLauncher \
        > "$here/target/neo4j-$NEO4J_BOLT_PORT.log" 2>&1 &
    echo $! > "$pidfile"
    for _ in $(seq 1 120); do
        if up && grep -q "Neo4j ready" "$here/target/neo4j-$NEO4J_BOLT_PORT.log"; then
            echo "Neo4j started: bolt://localhost:$NEO4J_BOLT_PORT http://localhost:$NEO4J_HTTP_PORT"; return 0
        fi
        if ! kill -0 "$(cat "$pidfile")" 2>/dev/null; then cat "$here/target/neo4j-$NEO4J_BOLT_PORT.log"; exit 1; fi
        sleep 1
    done
    echo "Neo4j did not start"; exit 1
}

stop() {
    if [ -f "$pidfile" ]; then kill "$(cat "$pidfile")" 2>/dev/null || true; rm -f "$pidfile"; fi
}

case "${1:-}" in
    start) start ;;
    stop) stop ;;
    run)
        shift
        started=0
        if start; then started=1; fi
        set +e; "$@"; rc=$?; set -e
        if [ "$started" = 1 ]; then stop; fi
        exit $rc ;;
    *) echo "usage: $0 start|stop|run CMD..."; exit 2 ;;
esac
