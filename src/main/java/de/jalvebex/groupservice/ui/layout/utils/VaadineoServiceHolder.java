/*
 * Spring component that receives four Neo4J services through its constructor and exposes them
 * through getters. The constructor also stores the new bean in a static field, so code that cannot
 * get injection can reach the same services through getINSTANCE.
 */
package de.jalvebex.groupservice.ui.layout.utils;

import de.jalvebex.groupservice.neodb.Neo4JBaseService;
import de.jalvebex.groupservice.service.neo4j.Neo4JStudentToLearningGroupService;
import de.jalvebex.groupservice.service.neo4j.Neo4JStudentToTaskService;
import de.jalvebex.groupservice.service.neo4j.Neo4JTeacherToLearningGroupService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class VaadineoServiceHolder {

    private Neo4JBaseService neo4JBaseService;
    private Neo4JTeacherToLearningGroupService neo4JTeacherToLearningGroupService;
    private Neo4JStudentToTaskService neo4JStudentToTaskService;
    private Neo4JStudentToLearningGroupService neo4JStudentToLearningGroupService;

    /**
     * Written only by the constructor. It stays null until Spring has created this bean, and each
     * later construction replaces it.
     */
    private static VaadineoServiceHolder INSTANCE;

    public VaadineoServiceHolder(@Autowired Neo4JBaseService neo4JBaseService,
                                 @Autowired Neo4JStudentToTaskService neo4JStudentToTaskService,
                                 @Autowired Neo4JTeacherToLearningGroupService neo4JTeacherToLearningGroupService,
                                 @Autowired Neo4JStudentToLearningGroupService neo4JStudentToLearningGroupService) {
        this.neo4JBaseService = neo4JBaseService;
        this.neo4JStudentToTaskService = neo4JStudentToTaskService;
        this.neo4JTeacherToLearningGroupService = neo4JTeacherToLearningGroupService;
        this.neo4JStudentToLearningGroupService = neo4JStudentToLearningGroupService;

        // Assigned after all four fields are set, so the stored instance already holds its
        // services.
        INSTANCE = this;
    }

    public Neo4JBaseService getNeo4JBaseService() {
        return this.neo4JBaseService;
    }

    /**
     * Returns null if called before the bean has been constructed, so static callers depend on the
     * Spring context having started.
     */
    public static VaadineoServiceHolder getINSTANCE() {
        return INSTANCE;
    }

    public Neo4JTeacherToLearningGroupService getNeo4JTeacherToLearningGroupService() {
        return neo4JTeacherToLearningGroupService;
    }

    public Neo4JStudentToTaskService getNeo4JStudentToTaskService() {
        return neo4JStudentToTaskService;
    }

    public Neo4JStudentToLearningGroupService getNeo4JStudentToLearningGroupService() {
        return neo4JStudentToLearningGroupService;
    }
}
