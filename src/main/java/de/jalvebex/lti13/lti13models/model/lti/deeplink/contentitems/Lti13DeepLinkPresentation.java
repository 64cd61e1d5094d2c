/*
 * Presentation settings of a deep-linking content item: document target, width and height map to
 * their JSON names through SerializedName. The class has no accessors, and equals, hashCode and
 * toString cover all three values.
 */
package de.jalvebex.lti13.lti13models.model.lti.deeplink.contentitems;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Objects;

/**
 * the presentation of a content item (deep linking response)
 */
public class Lti13DeepLinkPresentation implements Serializable {

    @SerializedName("documentTarget")
    private String documentTarget;

    @SerializedName("width")
    private Integer width;

    @SerializedName("height")
    private Integer height;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Lti13DeepLinkPresentation that)) return false;
        // Objects.equals treats two nulls as equal, so two presentations with no values set are
        // equal and hash alike.
        return Objects.equals(documentTarget, that.documentTarget) && Objects.equals(width, that.width) && Objects.equals(height, that.height);
    }

    @Override
    public int hashCode() {
        return Objects.hash(documentTarget, width, height);
    }

    @Override
    public String toString() {
        return "Lti13DeepLinkPresentation{" +
                "documentTarget='" + documentTarget + '\'' +
                ", width=" + width +
                ", height=" + height +
                '}';
    }
}
