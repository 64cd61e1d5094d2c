/*
 * Mutable holder for the outcome of building an HTML page: the page, an error page, a success
 * flag, an optional redirect URL and an untyped extra object. Each constructor sets only some
 * fields, and the rest keep null or false until set through setters.
 */
package de.jalvebex.lti13.advantage.internalmodel.launch;

import java.io.Serializable;

public class HtmlGenerationResult implements Serializable {


    private StringBuilder html;
    private StringBuilder errorHtml;
    private boolean success;
    private String redirectUrl;
    /**
     * Untyped, so readers must know what was stored and cast it.
     */
    private Object otherObject;

    public HtmlGenerationResult() {

    }

    /**
     * Leaves redirectUrl and otherObject null.
     */
    public HtmlGenerationResult(StringBuilder html, StringBuilder errorHtml, boolean success) {
        this.html = html;
        this.errorHtml = errorHtml;
        this.success = success;
    }


    public HtmlGenerationResult(StringBuilder html, StringBuilder errorHtml, boolean success,  Object otherObject) {
        this.html = html;
        this.errorHtml = errorHtml;
        this.success = success;
        this.otherObject = otherObject;
    }

    /**
     * Returns the stored builder itself, so anything a caller appends changes this result.
     */
    public StringBuilder getHtml() {
        return html;
    }

    public void setHtml(StringBuilder html) {
        this.html = html;
    }

    /**
     * Wraps the text in a new builder; a null string is appended as the text "null" rather than
     * leaving the field null.
     */
    public void setHtml(String html) {
        StringBuilder sb = new StringBuilder();
        sb.append(html);
        this.html = sb;
    }


    public StringBuilder getErrorHtml() {
        return errorHtml;
    }


    public void setErrorHtml(StringBuilder errorHtml) {
        this.errorHtml = errorHtml;
    }

    /**
     * Same wrapping as setHtml(String), applied to the error page.
     */
    public void setErrorHtml(String html) {
        StringBuilder sb = new StringBuilder();
        sb.append(html);
        this.errorHtml = sb;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public void setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }

    public Object getOtherObject() {
        return otherObject;
    }

    public void setOtherObject(Object otherObject) {
        this.otherObject = otherObject;
    }
}
