/*
 * Icon of a deep-linking content item: url, width and height map to the JSON names in
 * SerializedName. Only the url has a getter, and equality and hashing cover all three fields, with
 * the sizes as nullable Integer.
 */
package de.jalvebex.lti13.lti13models.model.lti.deeplink.contentitems;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Objects;

/**
 * the icon of a content item in the deep linking response
 */
public class Lti13DeepLinkIcon implements Serializable {

    @SerializedName("url")
    private String url;

    @SerializedName("width")
    private Integer width;

    @SerializedName("height")
    private Integer height;

    public String getUrl() {
        return url;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses a getClass check rather than instanceof, so an instance of a subclass never equals
        // an icon.
        if (o == null || getClass() != o.getClass()) return false;
        Lti13DeepLinkIcon that = (Lti13DeepLinkIcon) o;
        return Objects.equals(url, that.url) && Objects.equals(width, that.width) && Objects.equals(height, that.height);
    }

    @Override
    public int hashCode() {
        return Objects.hash(url, width, height);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" +
                "url='" + url + '\'' +
                ", width=" + width +
                ", height=" + height +
                '}';
    }
}
