/*
 * Serializable bundle of launch data: the tool, course, teacher, task, user id, a teacher flag,
 * the launch kind and the target link URI. Setters fill the fields one by one and none is
 * required. Any object field may be null, isTeacher is false until set, and the launch type is
 * null until set.
 */
package de.jalvebex.groupservice.model.lti13.oidclogin;

import de.jalvebex.groupservice.model.node.Course;
import de.jalvebex.groupservice.model.node.Task;
import de.jalvebex.groupservice.model.node.Teacher;
import de.jalvebex.groupservice.model.node.Tool;

import java.io.Serializable;

public class OidcLaunchCacheDataDTO implements Serializable {
    private Tool tool;
    private Course course;
    private Teacher teacher;
    private String userId;
    private Task task;
    /**
     * The flag and the teacher field are independent: setTeacher(boolean) writes this flag,
     * setTeacher(Teacher) writes the object, and neither changes the other.
     */
    private boolean isTeacher;
    private OidcLaunchTypeEnum lauchType;

    private String targetLinkUri;

    public Tool getTool() {
        return tool;
    }

    public void setTool( Tool tool ) {
        this.tool = tool;
    }

    public Course getCourse() {
        return course;
    }

    public void setCourse( Course course ) {
        this.course = course;
    }

    public Teacher getTeacher() {
        return teacher;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId( String userId ) {
        this.userId = userId;
    }

    public Task getTask() {
        return task;
    }

    public void setTask( Task task ) {
        this.task = task;
    }

    public boolean isTeacher() {
        return isTeacher;
    }

    public void setTeacher( Teacher teacher ) {
        this.teacher = teacher;
    }

    public void setTeacher( boolean teacher ) {
        isTeacher = teacher;
    }

    public OidcLaunchTypeEnum getLauchType() {
        return lauchType;
    }

    public void setLauchType( OidcLaunchTypeEnum lauchType ) {
        this.lauchType = lauchType;
    }

    public void setTargetLinkUri( String targetLinkUri ) {
        this.targetLinkUri = targetLinkUri;
    }

    public String getTargetLinkUri() {
        return targetLinkUri;
    }

    @Override
    public String toString() {
        // Nested objects print through their own toString, so Tool, Course, Teacher and Task shape
        // this string; the task is wrapped in quotes.
        return "OidcLaunchCacheDataDTO{" +
            "tool=" + tool +
            ", course=" + course +
            ", teacher=" + teacher +
            ", userId='" + userId + '\'' +
            ", task='" + task + '\'' +
            ", isTeacher=" + isTeacher +
            ", lauchType=" + lauchType +
            ", targetLinkUri=" + targetLinkUri +
            '}';
    }

}
