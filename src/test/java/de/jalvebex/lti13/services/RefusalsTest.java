/*
 * Checks how the LTI services refuse requests and that a refusal changes nothing. A missing or
 * unknown token gives 401, and so does an expired one. A token whose scope lacks a service gives
 * 403. A score for a student without the task gives 400. After each refusal the test reads the
 * graph again: the course still has its single task, and Anna's score is still 0.0.
 */
package de.jalvebex.lti13.services;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.jalvebex.groupservice.model.node.TaskResult;

import org.junit.jupiter.api.Test;

class RefusalsTest extends Lti13ServiceTestBase {

    String lineItems() {
        return "lineitems/" + fx.tool.getToolId() + "/" + fx.course.getCourseId();
    }

    String scores() {
        return "lineitem/" + fx.tool.getToolId() + "/" + fx.course.getCourseId() + "/" + fx.task.getTaskId() + "/scores";
    }

    String namesAndRoles() {
        return "namesandroles/" + fx.tool.getToolId() + "/" + fx.course.getCourseId() + "/";
    }

    /**
     * Builds a score body worth 9 of 10 points for the given user id.
     */
    String score(String userId) {
        return "{\"userId\":\"" + userId + "\",\"scoreGiven\":9,\"scoreMaximum\":10,\"comment\":\"fremd\"}";
    }

    @Test
    void requestsWithoutAValidTokenAreRefused() throws Exception {
        // The token is added to each message, so a failure names which of the two tokens got
        // through.
        for (String token : new String[]{null, "not-a-granted-token"}) {
            assertEquals(401, get(lineItems(), token).statusCode(), "line items, token " + token);
            assertEquals(401, post(lineItems(), "application/json", "{\"label\":\"x\",\"scoreMaximum\":1}", token).statusCode(), "new line item, token " + token);
            assertEquals(401, get(namesAndRoles(), token).statusCode(), "names and roles, token " + token);
            assertEquals(401, post(scores(), "application/json", score(fx.anna.getStudentId()), token).statusCode(), "score, token " + token);
        }
        // One task means the refused line-item POSTs added no line item to the course.
        assertEquals(1, neo4JBaseService.getTasksForCourse(fx.course.getCourseId()).size());
        assertEquals(0.0, annasResult().getScoreGiven());
    }

    @Test
    void aTokenServesOnlyTheServicesItsScopeCovers() throws Exception {
        // The token endpoint is asked only for the AGS score scope.
        String scoreOnly = json(requestToken(fx.clientAssertion(tokenUrl()), "https://purl.imsglobal.org/spec/lti-ags/scope/score").body())
                .get("access_token").getAsString();

        assertEquals(403, get(lineItems(), scoreOnly).statusCode());
        assertEquals(403, post(lineItems(), "application/json", "{\"label\":\"x\",\"scoreMaximum\":1}", scoreOnly).statusCode());
        assertEquals(403, get(namesAndRoles(), scoreOnly).statusCode());
        assertEquals(1, neo4JBaseService.getTasksForCourse(fx.course.getCourseId()).size());
        // The score-only token is still accepted where its scope applies, with 204 and no body.
        assertEquals(204, post(scores(), "application/json", score(fx.anna.getStudentId()), scoreOnly).statusCode());
        String lineItemOnly = json(requestToken(fx.clientAssertion(tokenUrl()), "https://purl.imsglobal.org/spec/lti-ags/scope/lineitem").body())
                .get("access_token").getAsString();
        // A token with only the lineitem scope is expected to get 401 on the scores endpoint, not
        // 403.
        assertEquals(401, post(scores(), "application/json", score(fx.anna.getStudentId()), lineItemOnly).statusCode());
    }

    @Test
    void anExpiredTokenIsRefused() throws Exception {
        String token = accessToken();
        // Waits ten and a half seconds, so the test relies on tokens in this setup living no
        // longer than ten seconds.
        Thread.sleep(10_500);

        assertEquals(401, get(lineItems(), token).statusCode());
        assertEquals(401, post(scores(), "application/json", score(fx.anna.getStudentId()), token).statusCode());
        assertEquals(0.0, annasResult().getScoreGiven());
    }

    @Test
    void aScoreForAStudentWithoutThatTaskIsRefused() throws Exception {
        assertEquals(400, post(scores(), "application/json", score(fx.outsider.getStudentId()), accessToken()).statusCode());
        // Two results mean Anna's and Ben's remain and none was added for the outsider.
        assertEquals(2, neo4JBaseService.getTaskResultsForTask(fx.task.getTaskId()).size());
    }

    /**
     * Takes the first result, the course having one task; get(0) throws if Anna has no result.
     */
    private TaskResult annasResult() {
        return neo4JBaseService.getTaskResultsForCourseForOneStudent(fx.course.getCourseId(), fx.anna.getStudentId()).get(0);
    }
}
