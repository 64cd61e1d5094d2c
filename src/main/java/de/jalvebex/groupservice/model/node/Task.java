/*
 * Holds one task as a plain serializable bean: each property is a private field behind a getter
 * and setter, and the public COL_ constants give the string keys under which those properties are
 * stored or read. Nothing here checks or links the values, so callers may fill and read the object
 * through its accessors in any order. Identity comes from taskId alone in equals and hashCode, so
 * a Task used as a map key or set member is keyed by that id.
 */
package de.jalvebex.groupservice.model.node;

import java.io.Serializable;
import java.util.Objects;

public class Task implements Serializable {
  /**
   * These are property keys, not field names, and several LTI keys differ from their field:
   * COL_LTI_LI_MAX_POINTS is "ltiLiLineItemMaxPoints" while the field is ltiLineItemMaxPoints, so
   * mapping by field name would not match them.
   */
  public static final String COL_ID = "taskId";

  public static final String COL_NAME = "name";

  public static final String COL_DESCRIPTION = "description";

  public static final String COL_URL = "url";

  public static final String COL_TYPE = "type";

  public static final String COL_LTI_LI_MAX_POINTS = "ltiLiLineItemMaxPoints";

  public static final String COL_LTI_LI_TAG = "ltiLiLineItemTag";

  public static final String COL_LTI_LI_RESOURCE_ID = "ltiLiResourceId";

  public static final String COL_LTI_RESOURCE_LINK_ID = "ltiResourceLinkId";

  public static final String COL_LTI_LTI_LINK_ID = "ltiLtiLinkId";

  public static final String COL_LTI_CUSTOM_PARAMS = "ltiCustomParams";

  public static final String COL_LTI_THUMBNAIL_URL = "ltiThumbnailUrl";

  public static final String COL_LTI_ICON_URL = "ltiIconUrl";

  public static final String COL_STRUCTURE = "structure";

  public static final String COL_TOOL_ID = "toolId";

  /**
   * Every String field starts as "" instead of null, so a freshly built Task returns empty strings
   * from its getters, while the setters store whatever they get, null included.
   */
  private String taskId = "";
  private String name = "";
  private String description = "";
  private String url = "";
  /**
   * This is the only non-empty String default: a Task has type "url" until setType changes it.
   */
  private String type = "url";
  private String structure = "";
  private String toolId = "";
  /**
   * The Double is boxed and starts at 0.0, and because setLtiLineItemMaxPoints accepts null, the
   * getter may return null after such a call.
   */
  private Double ltiLineItemMaxPoints = 0.0;
  private String ltiLiLineItemTag = "";
  private String ltiLiResourceId = "";
  private String ltiResourceLinkId = "";
  private String ltiLtiLinkId = "";
  private String ltiCustomParams = "";
  private String ltiThumbnailUrl = "";
  private String ltiIconUrl = "";
  /**
   * identifierRef has no COL_ constant and is left out of toString, equals and hashCode.
   */
  private String identifierRef = "";

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public String getTaskId() {
    return taskId;
  }

  public void setTaskId(String taskId) {
    this.taskId = taskId;
  }

  public String getUrl() {
    return url;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  public Double getLtiLineItemMaxPoints() {
    return ltiLineItemMaxPoints;
  }

  public void setLtiLineItemMaxPoints(Double ltiLineItemMaxPoints) {
    this.ltiLineItemMaxPoints = ltiLineItemMaxPoints;
  }

  public String getStructure() {
    return structure;
  }

  public void setStructure(String structure) {
    this.structure = structure;
  }

  public String getToolId() {
    return toolId;
  }

  public void setToolId(String toolId) {
    this.toolId = toolId;
  }

  public String getLtiLiLineItemTag() {
    return ltiLiLineItemTag;
  }

  public void setLtiLiLineItemTag(String ltiLiLineItemTag) {
    this.ltiLiLineItemTag = ltiLiLineItemTag;
  }

  public String getLtiLiResourceId() {
    return ltiLiResourceId;
  }

  public void setLtiLiResourceId(String ltiLiResourceId) {
    this.ltiLiResourceId = ltiLiResourceId;
  }

  public String getLtiResourceLinkId() {
    return ltiResourceLinkId;
  }

  public void setLtiResourceLinkId(String ltiResourceLinkId) {
    this.ltiResourceLinkId = ltiResourceLinkId;
  }

  public String getLtiLtiLinkId() {
    return ltiLtiLinkId;
  }

  public void setLtiLtiLinkId(String ltiLtiLinkId) {
    this.ltiLtiLinkId = ltiLtiLinkId;
  }

  public String getLtiCustomParams() {
    return ltiCustomParams;
  }

  public void setLtiCustomParams(String ltiCustomParams) {
    this.ltiCustomParams = ltiCustomParams;
  }

  public String getLtiThumbnailUrl() {
    return ltiThumbnailUrl;
  }

  public void setLtiThumbnailUrl(String ltiThumbnailUrl) {
    this.ltiThumbnailUrl = ltiThumbnailUrl;
  }

  public String getLtiIconUrl() {
    return ltiIconUrl;
  }

  public void setLtiIconUrl(String ltiIconUrl) {
    this.ltiIconUrl = ltiIconUrl;
  }

  /**
   * Builds a one-line dump of the fields except identifierRef, and a null field prints as null
   * through string concatenation.
   */
  @Override
  public String toString() {
    return "Task{" + "taskId='" + taskId + "'structure='" + structure + "'" +
        ", name='" + name + '\'' +
        ", description='" + description + '\'' +
        ", url='" + url + '\'' +
        ", type='" + type + '\'' +
        ", ltiLineItemMaxPoints=" + ltiLineItemMaxPoints +
        ", structure='" + structure + '\'' +
        ", toolId='" + toolId + '\'' +
        ", ltiLiLineItemTag='" + ltiLiLineItemTag + '\'' +
        ", ltiLiResourceId='" + ltiLiResourceId + '\'' +
        ", ltiResourceLinkId='" + ltiResourceLinkId + '\'' +
        ", ltiLtiLinkId='" + ltiLtiLinkId + '\'' +
        ", ltiCustomParams='" + ltiCustomParams + '\'' +
        ", ltiThubnailUrl='" + ltiThumbnailUrl + '\'' +
        ", ltiIconUrl='" + ltiIconUrl + '\'' +
        '}';
  }

  /**
   * Two Tasks are equal when their taskIds match, whatever else they hold, so taskId "a" with name
   * "x" equals taskId "a" with name "y". The getClass() comparison keeps a subclass instance from
   * equaling a plain Task.
   */
  @Override
  public boolean equals(final Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    final Task task = (Task) o;
    return Objects.equals(taskId, task.taskId);
  }

  public String getIdentifierRef() {
    return identifierRef;
  }

  public void setIdentifierRef(String identifierRef) {
    this.identifierRef = identifierRef;
  }

  /**
   * Hashes only taskId to match equals, so if taskId changes after the Task enters a HashSet or
   * HashMap, the entry stays under the old hash.
   */
  @Override
  public int hashCode() {
    return Objects.hash(taskId);
  }
}
