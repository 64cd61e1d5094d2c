/*
 * Window settings of a deep-linking content item: target name, width, height and window features
 * map to their JSON names through SerializedName. No accessors are defined, and equals, hashCode
 * and toString use all four fields.
 */
package de.jalvebex.lti13.lti13models.model.lti.deeplink.contentitems;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Objects;

/**
 * how to open a content item in a new window (deep linking response)
 */
public class Lti13DeepLinkWindow implements Serializable {

    @SerializedName("targetName")
    private String targetName;

    @SerializedName("width")
    private Integer width;

    @SerializedName("height")
    private Integer height;

    @SerializedName("windowFeatures")
    private String windowFeatures;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Lti13DeepLinkWindow that)) return false;
        // All four fields count, so two windows that differ only in their feature string are
        // unequal; null sizes match null.
        return Objects.equals(targetName, that.targetName) && Objects.equals(width, that.width) && Objects.equals(height, that.height) && Objects.equals(windowFeatures, that.windowFeatures);
    }

    @Override
    public int hashCode() {
        return Objects.hash(targetName, width, height, windowFeatures);
    }

    @Override
    public String toString() {
        return "Lti13DeepLinkWindow{" +
                "targetName='" + targetName + '\'' +
                ", width=" + width +
                ", height=" + height +
                ", windowFeatures='" + windowFeatures + '\'' +
                '}';
    }
}
