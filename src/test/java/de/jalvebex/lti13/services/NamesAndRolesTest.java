/*
 * Checks the names and roles service from the tool's side. A GET with a granted access token for
 * the fixture's tool and course must return 200, with a context holding the course's id and name.
 * The member list must hold exactly the two students of the course's learning group. Anna's entry
 * must carry her full, given and family name, the Active status and the LIS Learner role first.
 */
package de.jalvebex.lti13.services;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.http.HttpResponse;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;

class NamesAndRolesTest extends Lti13ServiceTestBase {

    @Test
    void theToolGetsTheCoursesMembersWithTheirNamesAndRoles() throws Exception {
        HttpResponse<String> response = get("namesandroles/" + fx.tool.getToolId() + "/" + fx.course.getCourseId() + "/", accessToken());

        // The body is passed as the failure message, so a wrong status shows what the service
        // answered.
        assertEquals(200, response.statusCode(), response.body());
        JsonObject container = json(response.body());
        JsonObject context = container.getAsJsonObject("context");
        assertEquals(fx.course.getCourseId(), context.get("id").getAsString());
        assertEquals(fx.course.getName(), context.get("title").getAsString());

        // Keying members by user_id makes the check independent of the array's order; a repeated
        // user_id would overwrite its entry and leave the key set too small.
        Map<String, JsonObject> members = new TreeMap<>();
        for (JsonElement member : container.getAsJsonArray("members")) {
            members.put(member.getAsJsonObject().get("user_id").getAsString(), member.getAsJsonObject());
        }
        // The outsider student of the same school must not appear, since she is not in the
        // course's group.
        assertEquals(Set.of(fx.anna.getStudentId(), fx.ben.getStudentId()), members.keySet());
        JsonObject anna = members.get(fx.anna.getStudentId());
        assertEquals("Anna Ahrens", anna.get("name").getAsString());
        assertEquals("Anna", anna.get("given_name").getAsString());
        assertEquals("Ahrens", anna.get("family_name").getAsString());
        assertEquals("Active", anna.get("status").getAsString());
        assertEquals("http://purl.imsglobal.org/vocab/lis/v2/membership#Learner", anna.getAsJsonArray("roles").get(0).getAsString());
    }
}
