/*
 * Carries a set of deep-linking settings as a plain mutable bean that Gson reads and writes as
 * JSON, with @SerializedName mapping snake_case keys such as accept_types and deep_link_return_url
 * onto camelCase fields. Each property has one getter and one setter with no checks, and toString
 * renders every field for logging.
 */
package de.jalvebex.lti13.lti13models.model.lti.deeplink.claims;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Lti13ClaimDeepLinkingSettings {

    @SerializedName("accept_types")
    private List<String> acceptTypes = new ArrayList<String>();
    @SerializedName("accept_media_types")
    private String acceptMediaTypes;
    @SerializedName("accept_presentation_document_targets")
    private List<String> acceptPresentationDocumentTargets;
    @SerializedName("accept_multiple")
    private boolean acceptMultiple;
    @SerializedName("auto_create")
    private boolean autoCreate;
    /**
     * title, text and data carry no annotation, so Gson uses the field names themselves as JSON
     * keys.
     */
    private String title;
    private String text;
    private String data;
    @SerializedName("deep_link_return_url")
    private String deepLinkReturnUrl;


    public List<String> getAcceptTypes() {
        return acceptTypes;
    }

    public void setAcceptTypes(List<String> acceptTypes) {
        // Stores the given reference as is, so passing null makes getAcceptTypes return null
        // despite the empty-list default.
        this.acceptTypes = acceptTypes;
    }

    public String getAcceptMediaTypes() {
        return acceptMediaTypes;
    }

    public void setAcceptMediaTypes(String acceptMediaTypes) {
        this.acceptMediaTypes = acceptMediaTypes;
    }

    public List<String> getAcceptPresentationDocumentTargets() {
        return acceptPresentationDocumentTargets;
    }

    public void setAcceptPresentationDocumentTargets(List<String> acceptPresentationDocumentTargets) {
        this.acceptPresentationDocumentTargets = acceptPresentationDocumentTargets;
    }

    public boolean isAcceptMultiple() {
        return acceptMultiple;
    }

    public void setAcceptMultiple(boolean acceptMultiple) {
        this.acceptMultiple = acceptMultiple;
    }

    public boolean isAutoCreate() {
        return autoCreate;
    }

    public void setAutoCreate(boolean autoCreate) {
        this.autoCreate = autoCreate;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getDeepLinkReturnUrl() {
        return deepLinkReturnUrl;
    }

    public void setDeepLinkReturnUrl(String deepLinkReturnUrl) {
        this.deepLinkReturnUrl = deepLinkReturnUrl;
    }

    @Override
    public String toString() {
        // String concatenation prints unset fields as the text null rather than throwing, so this
        // works on a partly filled instance.
        return "LTIDeepLinkRequestData{" +
                "acceptTypes=" + acceptTypes +
                ", acceptMediaTypes='" + acceptMediaTypes + '\'' +
                ", acceptPresentationDocumentTargets='" + acceptPresentationDocumentTargets + '\'' +
                ", accepMultiple=" + acceptMultiple +
                ", autoCreate=" + autoCreate +
                ", title='" + title + '\'' +
                ", text='" + text + '\'' +
                ", data='" + data + '\'' +
                ", deepLinkReturnUrl='" + deepLinkReturnUrl + '\'' +
                '}';
    }


}
