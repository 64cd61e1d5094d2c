/*
 * Describes the curriculum standards of one GUID provider: an optional provider id and a required,
 * non-empty list of SetOfGUIDsType entries. The list starts empty and mutable, so entries can be
 * appended at once. Validation on the getter enforces the non-empty rule and cascades into each
 * entry.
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

@ApiModel(description = "This is the container for the special metadata for curriculum standards for a particular domain of GUID provider.")

public class CurriculumStandardsMetadataType   implements Serializable {
  @JsonProperty("providerId")
  private String providerId;

  @JsonProperty("setOfGUIDs")
  @Valid
  private List<SetOfGUIDsType> setOfGUIDs = new ArrayList<>();

  public CurriculumStandardsMetadataType providerId(String providerId) {
    this.providerId = providerId;
    return this;
  }

  /**
   * Model Primitive Datatype = NormalizedString. This is used to denote the originator of the GUID scheme.
   * @return providerId
  **/
  @ApiModelProperty(value = "Model Primitive Datatype = NormalizedString. This is used to denote the originator of the GUID scheme.")


  public String getProviderId() {
    return providerId;
  }

  public void setProviderId(String providerId) {
    this.providerId = providerId;
  }

  /**
   * Keeps the given list reference. A null list makes addSetOfGUIDsItem throw
   * NullPointerException.
   */
  public CurriculumStandardsMetadataType setOfGUIDs(List<SetOfGUIDsType> setOfGUIDs) {
    this.setOfGUIDs = setOfGUIDs;
    return this;
  }

  /**
   * Appends to the current list and returns this for chaining. Duplicates and nulls are accepted.
   */
  public CurriculumStandardsMetadataType addSetOfGUIDsItem(SetOfGUIDsType setOfGUIDsItem) {
    this.setOfGUIDs.add(setOfGUIDsItem);
    return this;
  }

  /**
   * The set of curriculum standards GUIDs that apply to the learning associated resource.
   * @return setOfGUIDs
  **/
  @ApiModelProperty(required = true, value = "The set of curriculum standards GUIDs that apply to the learning associated resource.")
  @NotNull
  @Valid
  @Size(min=1)
  public List<SetOfGUIDsType> getSetOfGUIDs() {
    // Returns the live list. Validation rejects null or empty and checks every element.
    return setOfGUIDs;
  }

  public void setSetOfGUIDs(List<SetOfGUIDsType> setOfGUIDs) {
    this.setOfGUIDs = setOfGUIDs;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    CurriculumStandardsMetadataType curriculumStandardsMetadataType = (CurriculumStandardsMetadataType) o;
    // Compares setOfGUIDs element by element in order, so the same entries in a different order
    // are not equal.
    return Objects.equals(this.providerId, curriculumStandardsMetadataType.providerId) &&
            Objects.equals(this.setOfGUIDs, curriculumStandardsMetadataType.setOfGUIDs);
  }

  @Override
  public int hashCode() {
    return Objects.hash(providerId, setOfGUIDs);
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class CurriculumStandardsMetadataType {\n");
    
    sb.append("    providerId: ").append(toIndentedString(providerId)).append("\n");
    sb.append("    setOfGUIDs: ").append(toIndentedString(setOfGUIDs)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  private String toIndentedString(Object o) {
    if (o == null) {
      return "null";
    }
    // Indents nested line breaks by four spaces. A null value prints as "null".
    return o.toString().replace("\n", "\n    ");
  }
}
