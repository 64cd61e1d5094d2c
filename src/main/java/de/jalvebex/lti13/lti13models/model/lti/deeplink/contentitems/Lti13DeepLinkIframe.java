/*
 * Iframe settings of a deep-linking content item: width, height and src map to their JSON names.
 * No accessors are defined, and equality covers all three fields.
 */
package de.jalvebex.lti13.lti13models.model.lti.deeplink.contentitems;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Objects;

/**
 * how to embed a content item in an iframe (deep linking response)
 */
public class Lti13DeepLinkIframe implements Serializable {

    @SerializedName("width")
    private Integer width;

    @SerializedName("height")
    private Integer height;

    @SerializedName("src")
    private String src;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The pattern instanceof admits subclasses, unlike the getClass check in the icon class;
        // null sizes compare equal to null.
        if (!(o instanceof Lti13DeepLinkIframe that)) return false;
        return Objects.equals(width, that.width) && Objects.equals(height, that.height) && Objects.equals(src, that.src);
    }

    @Override
    public int hashCode() {
        return Objects.hash(width, height, src);
    }

    @Override
    public String toString() {
        return "Lti13DeepLinkIframe{" +
                "width=" + width +
                ", height=" + height +
                ", src='" + src + '\'' +
                '}';
    }
}
