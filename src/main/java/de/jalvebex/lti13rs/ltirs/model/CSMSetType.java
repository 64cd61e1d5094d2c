/*
 * Groups curriculum standards metadata for one resource or resource part. It holds an optional
 * label, an optional part id and a list of CurriculumStandardsMetadataType entries. Validation
 * requires that list to be present and non-empty. The list starts as an empty ArrayList, so items
 * can be appended right after construction. equals, hashCode and toString cover all three fields.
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

@ApiModel(description = "This is the is the container for the set of curriculum standards metadata. Each member of the set contains the curriculum standards metadata for a specific source of the GUIDs.")

public class CSMSetType   implements Serializable {
  @JsonProperty("resourceLabel")
  private String resourceLabel;

  @JsonProperty("resourcePartId")
  private String resourcePartId;

  @JsonProperty("curriculumStandardsMetadata")
  @Valid
  private List<CurriculumStandardsMetadataType> curriculumStandardsMetadata = new ArrayList<>();

  public CSMSetType resourceLabel(String resourceLabel) {
    this.resourceLabel = resourceLabel;
    return this;
  }

  /**
   * Model Primitive Datatype = NormalizedString. This is a human readable label used to identify the type of resource, or part of resource, to which the enclosed metadata refers.
   * @return resourceLabel
  **/
  @ApiModelProperty(value = "Model Primitive Datatype = NormalizedString. This is a human readable label used to identify the type of resource, or part of resource, to which the enclosed metadata refers.")


  public String getResourceLabel() {
    return resourceLabel;
  }

  public void setResourceLabel(String resourceLabel) {
    this.resourceLabel = resourceLabel;
  }

  public CSMSetType resourcePartId(String resourcePartId) {
    this.resourcePartId = resourcePartId;
    return this;
  }

  /**
   * Model Primitive Datatype = NormalizedString. This is used to contain the appropriate identifier that is used to identify the resource part.
   * @return resourcePartId
  **/
  @ApiModelProperty(value = "Model Primitive Datatype = NormalizedString. This is used to contain the appropriate identifier that is used to identify the resource part.")


  public String getResourcePartId() {
    return resourcePartId;
  }

  public void setResourcePartId(String resourcePartId) {
    this.resourcePartId = resourcePartId;
  }

  /**
   * Stores the caller's list reference itself. Later changes the caller makes show up here.
   * Passing null makes addCurriculumStandardsMetadataItem throw NullPointerException, and passing
   * an immutable list makes it throw UnsupportedOperationException.
   */
  public CSMSetType curriculumStandardsMetadata(List<CurriculumStandardsMetadataType> curriculumStandardsMetadata) {
    this.curriculumStandardsMetadata = curriculumStandardsMetadata;
    return this;
  }

  /**
   * Appends to whatever list is current. ArrayList accepts duplicates and null items, so neither
   * is rejected here.
   */
  public CSMSetType addCurriculumStandardsMetadataItem(CurriculumStandardsMetadataType curriculumStandardsMetadataItem) {
    this.curriculumStandardsMetadata.add(curriculumStandardsMetadataItem);
    return this;
  }

  /**
   * The curriculum standards associated from a single source of the curriculum standards definition.
   * @return curriculumStandardsMetadata
  **/
  @ApiModelProperty(required = true, value = "The curriculum standards associated from a single source of the curriculum standards definition.")
  @NotNull
  @Valid
  @Size(min=1)
  public List<CurriculumStandardsMetadataType> getCurriculumStandardsMetadata() {
    // Returns the live list, so changing the result changes this object. @NotNull and @Size(min=1)
    // reject a null or empty list, and @Valid cascades validation into each element.
    return curriculumStandardsMetadata;
  }

  /**
   * Does the same as the chaining method but returns nothing.
   */
  public void setCurriculumStandardsMetadata(List<CurriculumStandardsMetadataType> curriculumStandardsMetadata) {
    this.curriculumStandardsMetadata = curriculumStandardsMetadata;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    CSMSetType csMSetType = (CSMSetType) o;
    // List equality compares elements in order, so a set holding [a, b] does not equal one holding
    // [b, a].
    return Objects.equals(this.resourceLabel, csMSetType.resourceLabel) &&
            Objects.equals(this.resourcePartId, csMSetType.resourcePartId) &&
            Objects.equals(this.curriculumStandardsMetadata, csMSetType.curriculumStandardsMetadata);
  }

  @Override
  public int hashCode() {
    // Uses the same fields as equals; the list's hash also depends on element order.
    return Objects.hash(resourceLabel, resourcePartId, curriculumStandardsMetadata);
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class CSMSetType {\n");
    
    sb.append("    resourceLabel: ").append(toIndentedString(resourceLabel)).append("\n");
    sb.append("    resourcePartId: ").append(toIndentedString(resourcePartId)).append("\n");
    sb.append("    curriculumStandardsMetadata: ").append(toIndentedString(curriculumStandardsMetadata)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  private String toIndentedString(Object o) {
    if (o == null) {
      return "null";
    }
    // A list prints as "[...]" built from its elements' toString output. Any line breaks inside it
    // are indented by four spaces so the nested text stays under its field name.
    return o.toString().replace("\n", "\n    ");
  }
}
