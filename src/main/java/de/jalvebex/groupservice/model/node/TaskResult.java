/*
 * Flat holder of one student's result for one task. It carries the ids of both ends along with
 * display names for the student and the task. equals and hashCode are not overridden, so two
 * results compare by identity even when they hold the same ids.
 */
package de.jalvebex.groupservice.model.node;

import java.io.Serializable;

/** The result of a student for a task: the StudentHasTask relationship. */
public class TaskResult implements Serializable {

    /**
     * The score is a double and the maximum a float. An expression such as scoreGiven / maxScore
     * widens maxScore to double; for example, 7.5 / 10.0f gives 0.75.
     */
    private double scoreGiven;
    private float maxScore;
    private String comment;
    /**
     * created is a String while modified is a long. The two timestamps have different types, so
     * comparing them needs a conversion first.
     */
    private String created;
    private long modified;
    private String userId;
    private String taskId;
    private String type;
    /**
     * studentName is kept separately from the first and last names, and nothing here keeps the
     * three consistent.
     */
    private String studentName;
    private String studentFirstName;
    private String studentLastName;
    private String taskName;

    public TaskResult() {
    }

    public double getScoreGiven() {
        return scoreGiven;
    }

    public void setScoreGiven( double scoreGiven ) {
        this.scoreGiven = scoreGiven;
    }

    public float getMaxScore() {
        return maxScore;
    }

    public void setMaxScore( float maxScore ) {
        this.maxScore = maxScore;
    }

    public String getComment() {
        return comment;
    }

    public void setComment( String comment ) {
        this.comment = comment;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated( String created ) {
        this.created = created;
    }

    public long getModified() {
        return modified;
    }

    public void setModified( long modified ) {
        this.modified = modified;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId( String userId ) {
        this.userId = userId;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId( String taskId ) {
        this.taskId = taskId;
    }

    public String getType() {
        return type;
    }

    public void setType( String type ) {
        this.type = type;
    }

    public String getStudentName() {
        return studentName;
    }

    public void setStudentName( String studentName ) {
        this.studentName = studentName;
    }

    public String getStudentFirstName() {
        return studentFirstName;
    }

    public void setStudentFirstName( String studentFirstName ) {
        this.studentFirstName = studentFirstName;
    }

    public String getStudentLastName() {
        return studentLastName;
    }

    public void setStudentLastName( String studentLastName ) {
        this.studentLastName = studentLastName;
    }

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName( String taskName ) {
        this.taskName = taskName;
    }

    /**
     * Prints only the ids, the scores, the comment and the type, leaving out the names and
     * timestamps.
     */
    @Override
    public String toString() {
        return "TaskResult{" +
            "taskId='" + taskId + '\'' +
            ", userId='" + userId + '\'' +
            ", scoreGiven=" + scoreGiven +
            ", maxScore=" + maxScore +
            ", comment='" + comment + '\'' +
            ", type='" + type + '\'' +
            '}';
    }
}
