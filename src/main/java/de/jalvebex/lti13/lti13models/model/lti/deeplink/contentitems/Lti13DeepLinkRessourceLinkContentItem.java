/*
 * Models one resource-link content item as a mutable bean for Jackson: type is fixed to
 * ltiResourceLink, and every other member starts with a non-null default, so a fresh instance can
 * be filled through setters and serialized without null checks. Unknown JSON properties are
 * skipped on reading because of @JsonIgnoreProperties. equals, hashCode and toString cover all ten
 * properties, which lets items act as map keys or set members as long as they are not changed
 * while stored.
 */
package de.jalvebex.lti13.lti13models.model.lti.deeplink.contentitems;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Lti13DeepLinkRessourceLinkContentItem implements Serializable {

    /**
     * Final and without a setter, so code can never change it; toString writes the same literal
     * rather than reading this field.
     */
    private final String type = "ltiResourceLink";
    private String title = "Here comes the lti lauch title";
    private String url = "";
    private Lti13DeepLinkPresentation presentation = new Lti13DeepLinkPresentation();
    private Lti13DeepLinkIcon icon = new Lti13DeepLinkIcon();
    private Lti13DeepLinkThumbnail thumbnail = new Lti13DeepLinkThumbnail();
    private Lti13DeepLinkLineItem lineItem = new Lti13DeepLinkLineItem();
    /**
     * Values are typed Object, so a string, number or nested object can be stored under a key; the
     * default is an empty map, not null.
     */
    private Map<String, Object> custom = new HashMap<>();
    private Lti13DeepLinkWindow window = new Lti13DeepLinkWindow();
    private Lti13DeepLinkIframe iframe = new Lti13DeepLinkIframe();

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Lti13DeepLinkPresentation getPresentation() {
        return presentation;
    }

    public void setPresentation(Lti13DeepLinkPresentation presentation) {
        this.presentation = presentation;
    }

    public Lti13DeepLinkIcon getIcon() {
        return icon;
    }

    public void setIcon(Lti13DeepLinkIcon icon) {
        this.icon = icon;
    }

    public Lti13DeepLinkThumbnail getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(Lti13DeepLinkThumbnail thumbnail) {
        this.thumbnail = thumbnail;
    }

    public Lti13DeepLinkLineItem getLineItem() {
        return lineItem;
    }

    public void setLineItem(Lti13DeepLinkLineItem lineItem) {
        this.lineItem = lineItem;
    }

    public Map<String, Object> getCustom() {
        return custom;
    }

    public void setCustom(Map<String, Object> custom) {
        this.custom = custom;
    }

    public Lti13DeepLinkWindow getWindow() {
        return window;
    }

    public void setWindow(Lti13DeepLinkWindow window) {
        this.window = window;
    }

    public Lti13DeepLinkIframe getIframe() {
        return iframe;
    }

    public void setIframe(Lti13DeepLinkIframe iframe) {
        this.iframe = iframe;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Lti13DeepLinkRessourceLinkContentItem that)) return false;
        // Compares through the getters, including the constant type, and instanceof admits
        // subclasses; nested members such as presentation and icon count as equal only if their
        // own equals says so.
        return Objects.equals(getType(), that.getType()) && Objects.equals(getTitle(), that.getTitle()) && Objects.equals(getUrl(), that.getUrl()) && Objects.equals(getPresentation(), that.getPresentation()) && Objects.equals(getIcon(), that.getIcon()) && Objects.equals(getThumbnail(), that.getThumbnail()) && Objects.equals(getLineItem(), that.getLineItem()) && Objects.equals(getCustom(), that.getCustom()) && Objects.equals(getWindow(), that.getWindow()) && Objects.equals(getIframe(), that.getIframe());
    }

    @Override
    public int hashCode() {
        // Hashes the same ten values that equals compares, keeping the two consistent; since every
        // value except type is mutable, changing one through a setter after adding the item to a
        // HashSet or HashMap leaves it in the wrong bucket.
        return Objects.hash(getType(), getTitle(), getUrl(), getPresentation(), getIcon(), getThumbnail(), getLineItem(), getCustom(), getWindow(), getIframe());
    }

    @Override
    public String toString() {
        return "LTIDeepLinkRessourceLinkContentItem{" +
                "type='ltiResourceLink'" +
                ", title='" + title + '\'' +
                ", url='" + url + '\'' +
                ", presentation=" + presentation +
                ", icon=" + icon +
                ", thumbnail=" + thumbnail +
                ", lineItem=" + lineItem +
                ", custom=" + custom +
                ", window=" + window +
                ", iframe=" + iframe +
                '}';
    }
}
