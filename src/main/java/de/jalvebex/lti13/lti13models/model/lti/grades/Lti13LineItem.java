/*
 * Carries one line item as plain values: an id, a label, a maximum score and the resource, tag and
 * link ids it belongs to. Instances are built either empty and filled by setters, or in one call
 * by the seven-argument constructor, whose argument order follows the field order. Equality and
 * hashing use all seven fields, so a change to any one makes two items unequal.
 */
package de.jalvebex.lti13.lti13models.model.lti.grades;

import java.util.Objects;

public class Lti13LineItem {

    /**
     * The fields are package-private, so classes in the same package can read and write them
     * directly, bypassing the setters.
     */
    String id;
    String label;
    /**
     * Boxed so an unset maximum stays null; Objects.equals compares it through Float.equals, where
     * NaN equals NaN but 0.0f and -0.0f are unequal.
     */
    Float scoreMaximum;
    String resourceId;
    String tag;
    String resourceLinkId;
    String ltiLinkId;

    public Lti13LineItem() {
    }

    public Lti13LineItem(String id, String label, Float scoreMaximum, String resourceId, String tag, String resourceLinkId, String ltiLinkId) {
        this.id = id;
        this.label = label;
        this.scoreMaximum = scoreMaximum;
        this.resourceId = resourceId;
        this.tag = tag;
        this.resourceLinkId = resourceLinkId;
        this.ltiLinkId = ltiLinkId;
    }

    @Override
    public String toString() {
        return "LineItem{" +
                "id='" + id + '\'' +
                ", label='" + label + '\'' +
                ", scoreMaximum=" + scoreMaximum +
                ", resourceId='" + resourceId + '\'' +
                ", tag='" + tag + '\'' +
                ", resourceLinkId='" + resourceLinkId + '\'' +
                ", ltiLinkId='" + ltiLinkId + '\'' +
                '}';
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public Float getScoreMaximum() {
        return scoreMaximum;
    }

    public void setScoreMaximum(Float scoreMaximum) {
        this.scoreMaximum = scoreMaximum;
    }

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getResourceLinkId() {
        return resourceLinkId;
    }

    public void setResourceLinkId(String resourceLinkId) {
        this.resourceLinkId = resourceLinkId;
    }

    public String getLtiLinkId() {
        return ltiLinkId;
    }

    public void setLtiLinkId(String ltiLinkId) {
        this.ltiLinkId = ltiLinkId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Lti13LineItem)) return false;
        Lti13LineItem lineItem = (Lti13LineItem) o;
        return Objects.equals(getId(), lineItem.getId()) && Objects.equals(getLabel(), lineItem.getLabel()) &&
                Objects.equals(getScoreMaximum(), lineItem.getScoreMaximum()) &&
                Objects.equals(getResourceId(), lineItem.getResourceId()) &&
                Objects.equals(getTag(), lineItem.getTag()) &&
                Objects.equals(getResourceLinkId(), lineItem.getResourceLinkId()) &&
                Objects.equals(getLtiLinkId(), lineItem.getLtiLinkId());
    }

    @Override
    public int hashCode() {
        // Hashes the same seven fields that equals compares; changing any of them after the item
        // is stored in a hash-based collection makes it unfindable there.
        return Objects.hash(getId(), getLabel(), getScoreMaximum(), getResourceId(), getTag(), getResourceLinkId(),
                getLtiLinkId());
    }
}
