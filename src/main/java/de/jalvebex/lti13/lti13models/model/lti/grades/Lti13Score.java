/*
 * Holds one score for a user: given and maximum score, a comment, activity and grading progress, a
 * timestamp, the user id and the line item URL. Jackson can bind it from JSON through the
 * no-argument constructor and setters. The seven-argument constructor fills every field except
 * lineItemUrl, which must be set afterwards through its setter. Equality and hashing cover the
 * seven constructor values only.
 */
package de.jalvebex.lti13.lti13models.model.lti.grades;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Objects;

/**
 * Unknown JSON properties are dropped instead of failing the whole read, so extra fields in an
 * incoming score do not break parsing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Lti13Score {

    /**
     * Kept as text; nothing here parses or checks its format, so equality is plain string equality
     * and two spellings of the same instant are unequal.
     */
    private String timestamp;
    /**
     * Boxed so a missing score stays null rather than 0; nothing ties scoreGiven to scoreMaximum,
     * so 12.0 given against a 10.0 maximum is accepted.
     */
    private Float scoreGiven;
    private Float scoreMaximum;
    private String comment;
    private String activityProgress;
    private String gradingProgress;
    private String userId;
    private String lineItemUrl;

    public Lti13Score() {
    }

    public Lti13Score(String timestamp,
                      Float scoreGiven,
                      Float scoreMaximum,
                      String comment,
                      String activityProgress,
                      String gradingProcess,
                      String userId) {
        this.timestamp = timestamp;
        this.scoreGiven = scoreGiven;
        this.scoreMaximum = scoreMaximum;
        this.comment = comment;
        this.activityProgress = activityProgress;
        // The sixth constructor argument is stored as gradingProgress, so callers must pass the
        // grading progress in that position.
        this.gradingProgress = gradingProcess;
        this.userId = userId;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public Float getScoreGiven() {
        return scoreGiven;
    }

    public void setScoreGiven(Float scoreGiven) {
        this.scoreGiven = scoreGiven;
    }

    public Float getScoreMaximum() {
        return scoreMaximum;
    }

    public void setScoreMaximum(Float scoreMaximum) {
        this.scoreMaximum = scoreMaximum;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getActivityProgress() {
        return activityProgress;
    }

    public void setActivityProgress(String activityProgress) {
        this.activityProgress = activityProgress;
    }

    public String getGradingProgress() {
        return gradingProgress;
    }

    public void setGradingProgress(String gradingProgress) {
        this.gradingProgress = gradingProgress;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getLineItemUrl() {
        return lineItemUrl;
    }

    public void setLineItemUrl(String lineItemUrl) {
        this.lineItemUrl = lineItemUrl;
    }

    @Override
    public String toString() {
        return "LtiScore{" +
                "timestamp='" + timestamp + '\'' +
                ", scoreGiven=" + scoreGiven +
                ", scoreMaximum=" + scoreMaximum +
                ", comment='" + comment + '\'' +
                ", activityProgress='" + activityProgress + '\'' +
                ", gradingProgress='" + gradingProgress + '\'' +
                ", userId='" + userId + '\'' +
                ", lineItemUrl='" + lineItemUrl + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Lti13Score)) return false;
        Lti13Score ltiScore = (Lti13Score) o;
        // lineItemUrl is not compared, so two scores that differ only there are equal; the same
        // user's result aimed at two line item URLs collapses to one element in a HashSet.
        return Objects.equals(getTimestamp(), ltiScore.getTimestamp()) &&
                Objects.equals(getScoreGiven(), ltiScore.getScoreGiven()) &&
                Objects.equals(getScoreMaximum(), ltiScore.getScoreMaximum()) &&
                Objects.equals(getComment(), ltiScore.getComment()) &&
                Objects.equals(getActivityProgress(), ltiScore.getActivityProgress()) &&
                Objects.equals(getGradingProgress(), ltiScore.getGradingProgress()) &&
                Objects.equals(getUserId(), ltiScore.getUserId());
    }

    @Override
    public int hashCode() {
        // Hashes the same seven values equals compares, leaving lineItemUrl out so equal scores
        // always share a hash.
        return Objects.hash(getTimestamp(), getScoreGiven(), getScoreMaximum(), getComment(), getActivityProgress(),
                getGradingProgress(), getUserId());
    }
}
