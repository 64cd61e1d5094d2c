/*
 * Checks two things against the shared test setup. Navigating to the home view shows its iframe
 * and the drawer's login button and links with their texts. Migration version 1 is recorded in
 * Neo4j.
 */
package de.jalvebex.groupservice;

import static com.github.mvysny.kaributesting.v10.LocatorJ._get;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vaadin.flow.component.UI;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.html.IFrame;
import com.vaadin.flow.router.RouterLink;

import de.jalvebex.groupservice.model.node.DbMigrationVersionNode;
import de.jalvebex.groupservice.ui.layout.views.teacher.HomeView;

import org.junit.jupiter.api.Test;

class StartAndHomeViewTest extends UiTestBase {

    @Test
    void homeViewShowsItsFrameAndTheDrawerOffersLoginCreateSchoolAndInfo() {
        UI.getCurrent().navigate(HomeView.class);

        // The frame source is compared as the exact relative path, so any change to the path or
        // its prefix fails here.
        assertEquals("/neoc/html/dbschema.html", _get(IFrame.class).getSrc());
        assertEquals("Anmelden", _get(Button.class, spec -> spec.withId("loginLink")).getText());
        assertEquals("Schule anlegen", _get(RouterLink.class, spec -> spec.withId("schoolLink")).getText());
        assertEquals("Info", _get(RouterLink.class, spec -> spec.withId("homeLink")).getText());
    }

    @Test
    void theMigrationRanAgainstNeo4j() {
        DbMigrationVersionNode node = neo4JBaseService.getDBMigrationVersionNode();
        // The message prints the whole version set, so a failure shows which migrations did run.
        assertTrue(node.getSortedVersionSet().contains("1"), "migration 1 recorded: " + node.getSortedVersionSet());
    }
}
