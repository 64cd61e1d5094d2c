package de.jalvebex.groupservice.service.neo4j;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Turns the answer of the Neo4j HTTP API (POST /db/neo4j/tx/commit with
 * resultDataContents ["graph"], one graph per row) into one graph
 * {"nodes":[...],"relationships":[...]} in Neo4j's own graph JSON shape.
 * Nodes and relationships are merged over all rows and de-duplicated by id;
 * the properties password, loginName and email are removed from every node.
 */
@Component
public class HttpGraphApiResultCleaner {

    private static final Logger logger = LoggerFactory.getLogger(HttpGraphApiResultCleaner.class);

    private static final String KEY_RESULTS = "results";
    private static final String KEY_DATA = "data";
    private static final String KEY_GRAPH = "graph";
    private static final String KEY_NODES = "nodes";
    private static final String KEY_RELATIONSHIPS = "relationships";
    private static final String KEY_PROPERTIES = "properties";
    private static final String KEY_ID = "id";
    private static final String KEY_ELEMENT_ID = "elementId";
    private static final String KEY_ERRORS = "errors";

    private static final List<String> HIDDEN_NODE_PROPERTIES = List.of("password", "loginName", "email");

    private final ObjectMapper objectMapper = new ObjectMapper();

    /**
     * @param neo4jHttpResult the answer of the Neo4j HTTP API with graph result data
     * @return one graph {"nodes":[...],"relationships":[...]} without hidden node properties;
     *         an empty graph if the answer holds no graph or cannot be read (the raw answer
     *         is never passed on, it holds the hidden properties)
     */
    public String cleanupGraph(String neo4jHttpResult) {
        Map<String, ObjectNode> nodes = new LinkedHashMap<>();
        Map<String, ObjectNode> relationships = new LinkedHashMap<>();

        if (neo4jHttpResult != null && !neo4jHttpResult.isBlank()) {
            try {
                JsonNode root = objectMapper.readTree(neo4jHttpResult);
                logErrors(root);
                for (JsonNode result : root.path(KEY_RESULTS)) {
                    for (JsonNode row : result.path(KEY_DATA)) {
                        JsonNode graph = row.path(KEY_GRAPH);
                        collect(graph.path(KEY_NODES), nodes, true);
                        collect(graph.path(KEY_RELATIONSHIPS), relationships, false);
                    }
                }
            } catch (JsonProcessingException e) {
                logger.error("cant read graph result from neo4j {}", e.getMessage(), e);
                nodes.clear();
                relationships.clear();
            }
        }

        ObjectNode cleaned = objectMapper.createObjectNode();
        ArrayNode nodeArray = cleaned.putArray(KEY_NODES);
        nodes.values().forEach(nodeArray::add);
        ArrayNode relationshipArray = cleaned.putArray(KEY_RELATIONSHIPS);
        relationships.values().forEach(relationshipArray::add);
        return cleaned.toString();
    }

    private void collect(JsonNode elements, Map<String, ObjectNode> target, boolean isNode) {
        for (JsonNode element : elements) {
            if (!element.isObject()) {
                continue;
            }
            String key = getKey(element);
            if (key == null || target.containsKey(key)) {
                continue;
            }
            ObjectNode copy = ((ObjectNode) element).deepCopy();
            if (isNode) {
                removeHiddenProperties(copy);
            }
            target.put(key, copy);
        }
    }

    private String getKey(JsonNode element) {
        JsonNode id = element.get(KEY_ID);
        if (id != null && !id.isNull()) {
            return id.asText();
        }
        JsonNode elementId = element.get(KEY_ELEMENT_ID);
        if (elementId != null && !elementId.isNull()) {
            return elementId.asText();
        }
        return null;
    }

    private void removeHiddenProperties(ObjectNode node) {
        JsonNode properties = node.get(KEY_PROPERTIES);
        if (properties instanceof ObjectNode propertyObject) {
            propertyObject.remove(HIDDEN_NODE_PROPERTIES);
        }
    }

    private void logErrors(JsonNode root) {
        JsonNode errors = root.path(KEY_ERRORS);
        if (errors.isArray() && !errors.isEmpty()) {
            logger.error("Neo4j answered with errors {}", errors);
        }
    }
}
