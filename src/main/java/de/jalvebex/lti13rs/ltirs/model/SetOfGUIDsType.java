/*
 * A serializable bean that holds a region, a version and a list of labelled GUID entries, mapped
 * to JSON fields by Jackson and described for Swagger. Fluent methods set a field and return this
 * so calls can be chained, while plain setters replace the field. Bean validation on the getter
 * requires the list to be non-null with at least one entry. equals, hashCode and toString all use
 * the same three fields.
 */
package de.jalvebex.lti13rs.ltirs.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotNull;
import jakarta.validation.constraints.Size;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * The  container for the set of GUIDs that annotate a resource for a particular geographical/socio-political/etc. region.
 */
@ApiModel(description = "The  container for the set of GUIDs that annotate a resource for a particular geographical/socio-political/etc. region.")
public class SetOfGUIDsType implements Serializable {

    @JsonProperty("region")
    private String region;

    @JsonProperty("version")
    private String version;

    @JsonProperty("labelledGUID")
    @Valid
    private List<LabelledGUIDType> labelledGUID = new ArrayList<>();

    public SetOfGUIDsType region(String region) {
        this.region = region;
        return this;
    }

    /**
     * Model Primitive Datatype = NormalizedString. The region responsible for the definition. 
     * @return region
     */
    @ApiModelProperty(value = "Model Primitive Datatype = NormalizedString. The region responsible for the definition. ")
    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public SetOfGUIDsType version(String version) {
        this.version = version;
        return this;
    }

    /**
     * Model Primitive Datatype = NormalizedString. This is used to denote any relevant versioning information.
     * @return version
     */
    @ApiModelProperty(value = "Model Primitive Datatype = NormalizedString. This is used to denote any relevant versioning information.")
    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Keeps the given list reference itself; if null is passed, a later addLabelledGUIDItem call
     * throws NullPointerException.
     */
    public SetOfGUIDsType labelledGUID(List<LabelledGUIDType> labelledGUID) {
        this.labelledGUID = labelledGUID;
        return this;
    }

    /**
     * Appends to whatever list is currently held, so a list passed earlier through labelledGUID or
     * setLabelledGUID is changed in place.
     */
    public SetOfGUIDsType addLabelledGUIDItem(LabelledGUIDType labelledGUIDItem) {
        this.labelledGUID.add(labelledGUIDItem);
        return this;
    }

    /**
     * The actual GUID plus the corresponding labelling information.
     * @return labelledGUID
     */
    @ApiModelProperty(required = true, value = "The actual GUID plus the corresponding labelling information.")
    @NotNull

    @Valid
    @Size(min = 1)
    public List<LabelledGUIDType> getLabelledGUID() {
        return labelledGUID;
    }

    public void setLabelledGUID(List<LabelledGUIDType> labelledGUID) {
        this.labelledGUID = labelledGUID;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Comparing getClass rather than using instanceof means an instance of a subclass never
        // equals a plain SetOfGUIDsType.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        SetOfGUIDsType setOfGUIDsType = (SetOfGUIDsType) o;
        // List equality is order-sensitive, so two objects with the same GUID entries in a
        // different order are not equal.
        return Objects.equals(this.region, setOfGUIDsType.region) &&
                Objects.equals(this.version, setOfGUIDsType.version) &&
                Objects.equals(this.labelledGUID, setOfGUIDsType.labelledGUID);
    }

    @Override
    public int hashCode() {
        return Objects.hash(region, version, labelledGUID);
    }

    @Override
    public String toString() {
        // Each value goes through toIndentedString, so a nested multi-line value such as "a\nb"
        // prints as "a\n    b" and stays indented under its label.
        String sb = "class SetOfGUIDsType {\n" +
                "    region: " + toIndentedString(region) + "\n" +
                "    version: " + toIndentedString(version) + "\n" +
                "    labelledGUID: " + toIndentedString(labelledGUID) + "\n" +
                "}";
        return sb;
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(Object o) {
        // A null field prints as the text "null" instead of throwing.
        if (o == null) {
            return "null";
        }
        return o.toString().replace("\n", "\n    ");
    }

}
