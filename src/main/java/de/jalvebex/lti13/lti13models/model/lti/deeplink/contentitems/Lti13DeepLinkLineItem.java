package de.jalvebex.lti13.lti13models.model.lti.deeplink.contentitems;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Objects;

/**
 * the line item of a content item in the deep linking response
 */
public class Lti13DeepLinkLineItem implements Serializable {

    @SerializedName("label")
    private String label;

    // 0.0 as when no line item is sent: the content item always holds a line item, and the task stores this value
    @SerializedName("scoreMaximum")
    private Double scoreMaximum = 0.0;

    @SerializedName("resourceId")
    private String resourceId;

    @SerializedName("tag")
    private String tag;

    public Double getScoreMaximum() {
        return scoreMaximum;
    }

    public String getResourceId() {
        return resourceId;
    }

    public String getTag() {
        return tag;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Lti13DeepLinkLineItem that)) return false;
        return Objects.equals(label, that.label) && Objects.equals(scoreMaximum, that.scoreMaximum) && Objects.equals(resourceId, that.resourceId) && Objects.equals(tag, that.tag);
    }

    @Override
    public int hashCode() {
        return Objects.hash(label, scoreMaximum, resourceId, tag);
    }

    @Override
    public String toString() {
        return "Lti13DeepLinkLineItem{" +
                "label='" + label + '\'' +
                ", scoreMaximum=" + scoreMaximum +
                ", resourceId='" + resourceId + '\'' +
                ", tag='" + tag + '\'' +
                '}';
    }
}
