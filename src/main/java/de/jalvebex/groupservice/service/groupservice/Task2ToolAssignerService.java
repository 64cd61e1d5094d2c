package de.jalvebex.groupservice.service.groupservice;

import de.jalvebex.groupservice.model.node.Task;
import de.jalvebex.groupservice.model.node.Tool;
import de.jalvebex.groupservice.neodb.Neo4JBaseService;
import de.jalvebex.groupservice.service.ui.I18nService;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class Task2ToolAssignerService {

    private final Neo4JBaseService neo4JBaseService;

    Logger logger = LoggerFactory.getLogger(Task2ToolAssignerService.class);

    private static final String MSG_KEY_SERVICENAME = "Task2ToolAssignerService.";

    private final I18nService i18nService;

    public Task2ToolAssignerService(@Autowired Neo4JBaseService neo4JBaseService) {
        this.neo4JBaseService = neo4JBaseService;
        i18nService = I18nService.getInstance();
    }


    /**
     * For the given tasks the string comparison task url vs tool url is started.
     * <br>
     * All tools per school are taken to check for the condition task_url start with tool_url.
     * <br>
     * From all valid tools (with condition = true) the one with the longest tool url is taken as the ToolId.
     * <br>
     * If not found then the error message is printed.
     * <br>
     *
     * @param tasks   the task to be assigned the {@link Tool#getToolId()}
     * @param schoolId the schoolId for the tool iteration
     * @param errorSb for error messages in the map.
     * @param locale the locale for the messages
     */
    public void assignTasksToToolId(List<Task> tasks, String schoolId, StringBuilder errorSb, Locale locale) {

        List<Tool> toolsPerSchoolList = neo4JBaseService.getToolsForSchool(schoolId);

        // Tools sharing the same URL collapse to one entry, and the last tool in the list wins.
        Map<String, String> toolUrlToToolIdMap = new TreeMap<>();

        for (Tool tool : toolsPerSchoolList) {
            toolUrlToToolIdMap.put(tool.getToolUrl(), tool.getToolId());
        }

        // tool url length, ToolId
        Map<Integer, String> assignMap = new TreeMap<>();

        for (Task task : tasks) {

            // get out for heading
            if ("headline".equals(task.getType())) {
                continue;
            }

            String launchUrl = task.getUrl();

            for (Map.Entry<String, String> toolEntry : toolUrlToToolIdMap.entrySet()) {
                String toolUrl = toolEntry.getKey();
                String toolId = toolEntry.getValue();

                if (launchUrl.startsWith(toolUrl)) {
                    assignMap.put(toolEntry.getKey().length(), toolId);
                }
            }

            // An unmatched task keeps its previous toolId; only the message is added.
            if (assignMap.isEmpty()) {
                String message = i18nService.getTranslation(MSG_KEY_SERVICENAME + "msg.toolNotFound", locale, task.getName(), launchUrl)
                        + "\n";
                errorSb.append(message);
            } else {

                String toolId = "";
                for (Map.Entry<Integer, String> entry : assignMap.entrySet()) {
                    toolId = entry.getValue();
                }

                task.setToolId(toolId);

                logger.info("found ToolId {} for Task {} ", toolId, task);
            }

            // Cleared so candidates from this task do not leak into the next one.
            assignMap.clear();

        }
    }


}
