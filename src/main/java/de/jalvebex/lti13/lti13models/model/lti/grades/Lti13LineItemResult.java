/*
 * One result of a line item as Jackson reads it; ignoreUnknown lets extra JSON properties pass
 * without error. Every field is a string with a getter and setter, and equals, hashCode and
 * toString cover all seven.
 */
package de.jalvebex.lti13.lti13models.model.lti.grades;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Objects;

/**
 * one result of a line item (AGS result service)
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Lti13LineItemResult {

    private String id;
    private String scoreOf;
    private String userId;
    /**
     * Score and maximum stay text as received, so a value such as "7.5" is not parsed here and
     * equality compares the strings.
     */
    private String resultScore;
    private String resultMaximum;
    private String comment;
    /**
     * The timestamp is kept as a raw string and is not parsed or checked.
     */
    private String timestamp;

    /**
     * A no-argument constructor so that Jackson can create the object before the setters fill it.
     */
    public Lti13LineItemResult() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getScoreOf() {
        return scoreOf;
    }

    public void setScoreOf(String scoreOf) {
        this.scoreOf = scoreOf;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getResultScore() {
        return resultScore;
    }

    public void setResultScore(String resultScore) {
        this.resultScore = resultScore;
    }

    public String getResultMaximum() {
        return resultMaximum;
    }

    public void setResultMaximum(String resultMaximum) {
        this.resultMaximum = resultMaximum;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        return "LineItemResult{" +
                "id='" + id + '\'' +
                ", scoreOf='" + scoreOf + '\'' +
                ", userId='" + userId + '\'' +
                ", resultScore='" + resultScore + '\'' +
                ", resultMaximum='" + resultMaximum + '\'' +
                ", comment='" + comment + '\'' +
                ", timestamp='" + timestamp + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // instanceof admits subclasses. Fields are read through the getters, so a subclass that
        // overrides a getter changes the comparison.
        if (!(o instanceof Lti13LineItemResult)) return false;
        Lti13LineItemResult that = (Lti13LineItemResult) o;
        return Objects.equals(getId(), that.getId()) &&
                Objects.equals(getScoreOf(), that.getScoreOf()) &&
                Objects.equals(getUserId(), that.getUserId()) &&
                Objects.equals(getResultScore(), that.getResultScore()) &&
                Objects.equals(getResultMaximum(), that.getResultMaximum()) &&
                Objects.equals(getComment(), that.getComment()) &&
                Objects.equals(getTimestamp(), that.getTimestamp());
    }

    @Override
    public int hashCode() {
        // Hashes the same seven values that equals compares, so equal results always have equal
        // hashes.
        return Objects.hash(getId(), getScoreOf(), getUserId(), getResultScore(), getResultMaximum(), getComment(),
                getTimestamp());
    }
}
