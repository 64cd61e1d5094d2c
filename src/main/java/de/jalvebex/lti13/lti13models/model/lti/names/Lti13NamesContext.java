/*
 * Context of a names response: id, label and title map to their JSON names through SerializedName.
 * Each field has a setter, none has a getter, and toString prints them.
 */
package de.jalvebex.lti13.lti13models.model.lti.names;

import com.google.gson.annotations.SerializedName;

public class Lti13NamesContext {

    @SerializedName("id")
    private String id;

    /**
     * Unlike in the launch context claim, label has a setter here.
     */
    @SerializedName("label")
    private String label;

    @SerializedName("title")
    private String title;

    public void setId(String id) {
        this.id = id;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        return "NamesContext{" +
                "id='" + id + '\'' +
                ", label='" + label + '\'' +
                ", title='" + title + '\'' +
                '}';
    }
}
