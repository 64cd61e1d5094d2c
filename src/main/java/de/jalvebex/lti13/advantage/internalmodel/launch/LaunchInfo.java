/*
 * Mutable bean that gathers the data for one LTI launch: user, roles, teacher flag, task, tool,
 * course info, launch, return and target URIs, OIDC state, nonce, aud and locale. In the OIDC
 * login flow, LaunchService.getLaunchInfo fills it and ltiLaunchService consumes it. getKeyId
 * derives its value from the tool, and toString prints only part of the fields.
 */
package de.jalvebex.lti13.advantage.internalmodel.launch;

import de.jalvebex.groupservice.model.node.Task;
import de.jalvebex.groupservice.model.node.Tool;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LaunchInfo {

    /**
     * Starts as an empty list, so getRoles is never null unless setRoles is given null; setRoles
     * stores the caller's list itself.
     */
    private List<String> roles = new ArrayList<>();
    private String userId;
    /**
     * False until setTeacher is called.
     */
    private boolean isTeacher = false;
    private Task task;
    private Tool tool;
    private CourseInfo courseInfo;
    private String launchUri;
    private String returnUrl;

    private String targetLinkUri;

    private String oidcState;


    private Locale locale;

    private String nonce;
    private String aud;


    public List<String> getRoles() {
        return roles;
    }

    public void setRoles(List<String> roles) {
        this.roles = roles;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }


    public CourseInfo getCourseInfo() {
        return courseInfo;
    }

    public void setCourseInfo(CourseInfo courseInfo) {
        this.courseInfo = courseInfo;
    }

    public String getLaunchUri() {
        return launchUri;
    }

    public void setLaunchUri(String launchUri) {
        this.launchUri = launchUri;
    }

    public String getReturnUrl() {
        return returnUrl;
    }

    public void setReturnUrl(String returnUrl) {
        this.returnUrl = returnUrl;
    }

    public boolean isTeacher() {
        return isTeacher;
    }

    public void setTeacher(boolean teacher) {
        isTeacher = teacher;
    }

    /**
     * Gives the tool's key id, or the fixed text "not set" when no tool is set, so callers never
     * get null from a missing tool.
     */
    public String getKeyId() {
        return tool != null ? tool.getKeyId() : "not set";
    }

    public Task getTask() {
        return task;
    }

    public void setTask(Task task) {
        this.task = task;
    }

    public Tool getTool() {
        return tool;
    }

    public Locale getLocale() {
        return locale;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    public void setTool(Tool tool) {
        this.tool = tool;
    }

    public String getTargetLinkUri() {
        return targetLinkUri;
    }

    public void setTargetLinkUri(String targetLinkUri) {
        this.targetLinkUri = targetLinkUri;
    }

    public String getOidcState() {
        return oidcState;
    }

    public void setOidcState(String oidcState) {
        this.oidcState = oidcState;
    }

    public String getNonce() {
        return nonce;
    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    public String getAud() {
        return aud;
    }

    public void setAud(String aud) {
        this.aud = aud;
    }

    @Override
    public String toString() {
        // Leaves out locale, oidcState, nonce, aud and isTeacher, so those values never appear
        // where the object is logged.
        return "LaunchInfo{" +
                ", roles=" + roles +
                ", userId='" + userId + '\'' +
                ", task=" + task +
                ", tool=" + tool +
                ", courseInfo=" + courseInfo +
                ", launchUri='" + launchUri + '\'' +
                ", returnUrl='" + returnUrl + '\'' +
                ", targetLinkUri='" + targetLinkUri + '\'' +
                '}';
    }
}
