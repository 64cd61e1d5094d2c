/*
 * Holds three optional parts of an LTI link: a cartridge bundle reference, a cartridge icon
 * reference and metadata. Each can be set by a chaining method or by a plain setter. equals,
 * hashCode and toString all use the same three fields.
 */
package de.jalvebex.lti13rs.ltirs.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import jakarta.validation.Valid;

import java.io.Serializable;
import java.util.Objects;

public class CCLTILinkTypeAllOf   implements Serializable {
  /**
   * Jackson reads and writes this field under the snake_case JSON key, not the Java field name.
   */
  @JsonProperty("cartridge_bundle")
  private LTILinkResourceRefType cartridgeBundle;

  @JsonProperty("cartridge_icon")
  private LTILinkResourceRefType cartridgeIcon;

  @JsonProperty("metadata")
  private MetadataType metadata;

  /**
   * Sets the field on this same object and returns it, so calls can be chained.
   */
  public CCLTILinkTypeAllOf cartridgeBundle(LTILinkResourceRefType cartridgeBundle) {
    this.cartridgeBundle = cartridgeBundle;
    return this;
  }

  /**
   * Get cartridgeBundle
   * @return cartridgeBundle
  **/

    @ApiModelProperty(value = "")
  @Valid
  public LTILinkResourceRefType getCartridgeBundle() {
    // The getter has @Valid but no @NotNull, so a null bundle passes validation, and a present one
    // is checked against its own constraints.
    return cartridgeBundle;
  }

  public void setCartridgeBundle(LTILinkResourceRefType cartridgeBundle) {
    this.cartridgeBundle = cartridgeBundle;
  }

  public CCLTILinkTypeAllOf cartridgeIcon(LTILinkResourceRefType cartridgeIcon) {
    this.cartridgeIcon = cartridgeIcon;
    return this;
  }

  /**
   * Get cartridgeIcon
   * @return cartridgeIcon
  **/

    @ApiModelProperty(value = "")
  @Valid
  public LTILinkResourceRefType getCartridgeIcon() {
    return cartridgeIcon;
  }

  public void setCartridgeIcon(LTILinkResourceRefType cartridgeIcon) {
    this.cartridgeIcon = cartridgeIcon;
  }

  public CCLTILinkTypeAllOf metadata(MetadataType metadata) {
    this.metadata = metadata;
    return this;
  }

  /**
   * Get metadata
   * @return metadata
  **/

    @ApiModelProperty(value = "")
  @Valid
  public MetadataType getMetadata() {
    return metadata;
  }

  public void setMetadata(MetadataType metadata) {
    this.metadata = metadata;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    // The getClass comparison means a subclass instance never equals this one, and null gives
    // false.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    CCLTILinkTypeAllOf ccLTILinkTypeAllOf = (CCLTILinkTypeAllOf) o;
    // Objects.equals counts two nulls as equal, so two empty instances are equal.
    return Objects.equals(this.cartridgeBundle, ccLTILinkTypeAllOf.cartridgeBundle) &&
        Objects.equals(this.cartridgeIcon, ccLTILinkTypeAllOf.cartridgeIcon) &&
        Objects.equals(this.metadata, ccLTILinkTypeAllOf.metadata);
  }

  @Override
  public int hashCode() {
    // Hashes the same three fields that equals compares, so equal objects get equal hashes.
    return Objects.hash(cartridgeBundle, cartridgeIcon, metadata);
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class CCLTILinkTypeAllOf {\n");
    
    sb.append("    cartridgeBundle: ").append(toIndentedString(cartridgeBundle)).append("\n");
    sb.append("    cartridgeIcon: ").append(toIndentedString(cartridgeIcon)).append("\n");
    sb.append("    metadata: ").append(toIndentedString(metadata)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  private String toIndentedString(Object o) {
    if (o == null) {
      return "null";
    }
    // Indents each line break by four spaces so nested toString output lines up under its field,
    // and returns the text "null" instead of throwing on a missing value.
    return o.toString().replace("\n", "\n    ");
  }
}
