/*
 * Checks that HttpGraphApiResultCleaner turns a Neo4j HTTP answer made of graph rows into one
 * object with nodes and relationships. Nodes and relationships repeated across rows appear once,
 * loginName, password and email are removed, and text that cannot be read becomes an empty graph.
 * The comparison goes through JsonNode trees, so key order and whitespace do not matter.
 */
package de.jalvebex.groupservice.graph;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fasterxml.jackson.databind.ObjectMapper;

import de.jalvebex.groupservice.service.neo4j.HttpGraphApiResultCleaner;

import org.junit.jupiter.api.Test;

class HttpGraphApiResultCleanerTest {

    private final HttpGraphApiResultCleaner cleaner = new HttpGraphApiResultCleaner();

    /**
     * Lets the test write JSON with single quotes. Every apostrophe is replaced, so no value may
     * contain one.
     */
    private static String json(String text) {
        return text.replace('\'', '"');
    }

    @Test
    void rowsAreMergedWithoutDuplicatesAndWithoutLoginData() throws Exception {
        String school = "{'id':'1','labels':['School'],'properties':{'name':'S'}}";
        String teacher = "{'id':'2','labels':['Teacher'],'properties':{'firstname':'T','loginName':'t','password':'x','isAdmin':true}}";
        String student = "{'id':'3','labels':['Student'],'properties':{'firstname':'P','loginName':'p','password':'y','email':'p@x'}}";
        String teacherIn = "{'id':'7','type':'TeacherIn','startNode':'2','endNode':'1','properties':{}}";
        // Two data rows share the school, the teacher and the TeacherIn relationship, and only the
        // second row has the student. The merged result must hold nodes 1, 2 and 3 once each and
        // the relationship once.
        String neo4jAnswer = json("{'results':[{'columns':['n','t','s'],'data':["
                + "{'graph':{'nodes':[" + school + "," + teacher + "],'relationships':[" + teacherIn + "]}},"
                + "{'graph':{'nodes':[" + teacher + "," + school + "," + student + "],'relationships':[" + teacherIn + "]}}"
                + "]}],'errors':[]}");

        String cleaned = cleaner.cleanupGraph(neo4jAnswer);

        ObjectMapper mapper = new ObjectMapper();
        // JsonNode arrays compare in order, so the expected node order 1, 2, 3 is also checked.
        // The teacher keeps isAdmin, while the login fields and the student's email are removed.
        assertEquals(mapper.readTree(json("{'nodes':["
                + "{'id':'1','labels':['School'],'properties':{'name':'S'}},"
                + "{'id':'2','labels':['Teacher'],'properties':{'firstname':'T','isAdmin':true}},"
                + "{'id':'3','labels':['Student'],'properties':{'firstname':'P'}}],"
                + "'relationships':[" + teacherIn + "]}")), mapper.readTree(cleaned));
    }

    @Test
    void anUnreadableAnswerGivesAnEmptyGraphAndNotTheRawText() {
        // Compared as an exact string, so even the key order and the spacing of the empty graph
        // are fixed.
        assertEquals("{\"nodes\":[],\"relationships\":[]}", cleaner.cleanupGraph("password: x <html>"));
    }
}
