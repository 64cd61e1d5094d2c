/*
 * Searches the direct children of a component's shadow root for elements whose id property equals
 * a given id, and logs what it inspects at trace level.
 */
package de.jalvebex.groupservice.ui.layout.utils;

import com.vaadin.flow.component.Component;
import com.vaadin.flow.dom.Element;
import com.vaadin.flow.dom.ShadowRoot;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FindById {

    private static final Logger logger = LoggerFactory.getLogger(FindById.class);
    private FindById() {
    }
    public static Component findComponentById(Component root, String idToSearch, String spaceAtBegin) {
        return null;
    }

    private static List<Element> lookInShadowRootForElement(String idToSearch, Component child) {
        List<Element> foundElements = new ArrayList<>();
        logger.trace("##--## child Element {} ",  child.getElement());
        logger.trace("##--## child Element childCount {} ", child.getElement().getChildCount());

        // Components without a shadow root return the empty list created above.
        if (child.getElement().getShadowRoot().isPresent()) {
            logger.trace("found shadow root {} ", child.getElement());
            ShadowRoot shadowRoot = child.getElement().getShadowRoot().get();
            // Only direct children of the shadow root are tested, not deeper descendants, and
            // every match is kept in child order.
            foundElements = child.getElement().getShadowRoot().get().getChildren().filter(x -> {
                // Elements without an id property get the default x, so they match only when the
                // searched id is x.
                String propertyId = x.getProperty("id", "x");
                if (idToSearch.equals(propertyId)) {
                    return true;
                }
                return false;
            }).toList();
        }
        if (!foundElements.isEmpty()) {
            logger.trace("foundElements in shadow root {}", foundElements.get(0));
        }
        return foundElements;
    }
}
