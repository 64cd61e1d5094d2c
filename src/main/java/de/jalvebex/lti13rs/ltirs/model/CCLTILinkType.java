package de.jalvebex.lti13rs.ltirs.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotNull;

import java.io.Serializable;
import java.net.URI;
import java.util.Objects;

@ApiModel(description = "The extended set of information used to define the presence of an LTI Link resource (this is based upon the definition for including an LTI link inside an IMS Common Cartridge or IMS Thin Common Cartridge).")

public class CCLTILinkType   implements Serializable {
  /**
   * The wire name comes from the annotation, not the field, so renaming a Java field leaves the
   * JSON unchanged. Editing the annotation string changes the JSON contract.
   */
  @JsonProperty("title")
  private String title;

  @JsonProperty("description")
  private String description;

  @JsonProperty("custom")
  private PropertySetType custom;

  @JsonProperty("extensions")
  private PlatformPropertySetType extensions;

  /**
   * Both launch URLs are plain Strings, so Jackson accepts any text here. The icon fields below
   * are URIs, and a malformed value there fails deserialisation instead.
   */
  @JsonProperty("launch_url")
  private String launchUrl;

  @JsonProperty("secure_launch_url")
  private String secureLaunchUrl;

  @JsonProperty("icon")
  private URI icon;

  @JsonProperty("secure_icon")
  private URI secureIcon;

  @JsonProperty("vendor")
  private VendorType vendor;

  /**
   * These three properties and their JSON names match CCLTILinkTypeAllOf exactly; change them in
   * both classes together.
   */
  @JsonProperty("cartridge_bundle")
  private LTILinkResourceRefType cartridgeBundle;

  @JsonProperty("cartridge_icon")
  private LTILinkResourceRefType cartridgeIcon;

  @JsonProperty("metadata")
  private MetadataType metadata;

  /**
   * Fluent setter that returns this for chaining. It stores the value as given, including null.
   */
  public CCLTILinkType title(String title) {
    this.title = title;
    return this;
  }

  /**
   * Model Primitive Datatype = NormalizedString. The human readable title/label for the activity being addressed by the content available through the LTI link.
   * @return title
  **/
  @ApiModelProperty(required = true, value = "Model Primitive Datatype = NormalizedString. The human readable title/label for the activity being addressed by the content available through the LTI link.")
  @NotNull

  public String getTitle() {
    // Null until set or deserialised, even though the getter is marked @NotNull.
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public CCLTILinkType description(String description) {
    this.description = description;
    return this;
  }

  /**
   * Model Primitive Datatype = String. A human readable description of the activity addressed by the content supplied via the LTI link.
   * @return description
  **/
  @ApiModelProperty(value = "Model Primitive Datatype = String. A human readable description of the activity addressed by the content supplied via the LTI link.")


  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public CCLTILinkType custom(PropertySetType custom) {
    this.custom = custom;
    return this;
  }

  /**
   * Get custom
   * @return custom
  **/
  @ApiModelProperty(value = "")

  @Valid

  public PropertySetType getCustom() {
    return custom;
  }

  public void setCustom(PropertySetType custom) {
    this.custom = custom;
  }

  public CCLTILinkType extensions(PlatformPropertySetType extensions) {
    this.extensions = extensions;
    return this;
  }

  /**
   * Get extensions
   * @return extensions
  **/
  @ApiModelProperty(value = "")

  @Valid

  public PlatformPropertySetType getExtensions() {
    return extensions;
  }

  public void setExtensions(PlatformPropertySetType extensions) {
    this.extensions = extensions;
  }

  public CCLTILinkType launchUrl(String launchUrl) {
    this.launchUrl = launchUrl;
    return this;
  }

  /**
   * Model Primitive Datatype = AnyURI. The URL for the LTI launch. One of either the launch_url or the secure_launch_url must be specified. It is acceptable to specify both and if both are specified, the Tool Consumer (TC) decides which to use.  Typically, the TC will use a secure_launch_url when embedding the Tool in a secure page and the launch_url when embedding the tool in a non-secure page.  So, it is important that the Tool Provider (TP) provides the same functionality whether the launch_url or secure_launch_url is used.
   * @return launchUrl
  **/
  @ApiModelProperty(value = "Model Primitive Datatype = AnyURI. The URL for the LTI launch. One of either the launch_url or the secure_launch_url must be specified. It is acceptable to specify both and if both are specified, the Tool Consumer (TC) decides which to use. Typically, the TC will use a secure_launch_url when embedding the Tool in a secure page and the launch_url when embedding the tool in a non-secure page. So, it is important that the Tool Provider (TP) provides the same functionality whether the launch_url or secure_launch_url is used.")

  @Valid

  public String getLaunchUrl() {
    return launchUrl;
  }

  public void setLaunchUrl(String launchUrl) {
    this.launchUrl = launchUrl;
  }

  public CCLTILinkType secureLaunchUrl(String secureLaunchUrl) {
    this.secureLaunchUrl = secureLaunchUrl;
    return this;
  }

  /**
   * Model Primitive Datatype = AnyURI. A secure URL for the LTI launch. One of either the launch_url or the secure_launch_url must be specified. It is acceptable to specify both and if both are specified, the Tool Consumer (TC) decides which to use.  Typically, the TC will use a secure_launch_url when embedding the Tool in a secure page and the launch_url when embedding the tool in a non-secure page.  So, it is important that the Tool Provider (TP) provides the same functionality whether the launch_url or secure_launch_url is used.
   * @return secureLaunchUrl
  **/
  @ApiModelProperty(value = "Model Primitive Datatype = AnyURI. A secure URL for the LTI launch. One of either the launch_url or the secure_launch_url must be specified. It is acceptable to specify both and if both are specified, the Tool Consumer (TC) decides which to use. Typically, the TC will use a secure_launch_url when embedding the Tool in a secure page and the launch_url when embedding the tool in a non-secure page. So, it is important that the Tool Provider (TP) provides the same functionality whether the launch_url or secure_launch_url is used.")

  @Valid

  public String getSecureLaunchUrl() {
    return secureLaunchUrl;
  }

  public void setSecureLaunchUrl(String secureLaunchUrl) {
    this.secureLaunchUrl = secureLaunchUrl;
  }

  public CCLTILinkType icon(URI icon) {
    this.icon = icon;
    return this;
  }

  /**
   * Model Primitive Datatype = AnyURI. A URL to an icon for this tool.
   * @return icon
  **/
  @ApiModelProperty(value = "Model Primitive Datatype = AnyURI. A URL to an icon for this tool.")

  @Valid

  public URI getIcon() {
    return icon;
  }

  public void setIcon(URI icon) {
    this.icon = icon;
  }

  public CCLTILinkType secureIcon(URI secureIcon) {
    this.secureIcon = secureIcon;
    return this;
  }

  /**
   * Model Primitive Datatype = AnyURI. A secure URL to an icon for this tool.
   * @return secureIcon
  **/
  @ApiModelProperty(value = "Model Primitive Datatype = AnyURI. A secure URL to an icon for this tool.")

  @Valid

  public URI getSecureIcon() {
    return secureIcon;
  }

  public void setSecureIcon(URI secureIcon) {
    this.secureIcon = secureIcon;
  }

  public CCLTILinkType vendor(VendorType vendor) {
    this.vendor = vendor;
    return this;
  }

  /**
   * Get vendor
   * @return vendor
  **/
  @ApiModelProperty(required = true, value = "")
  @NotNull

  @Valid

  public VendorType getVendor() {
    // Required and validated in cascade, so a vendor with invalid contents fails validation of the
    // whole link.
    return vendor;
  }

  public void setVendor(VendorType vendor) {
    this.vendor = vendor;
  }

  public CCLTILinkType cartridgeBundle(LTILinkResourceRefType cartridgeBundle) {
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
    return cartridgeBundle;
  }

  public void setCartridgeBundle(LTILinkResourceRefType cartridgeBundle) {
    this.cartridgeBundle = cartridgeBundle;
  }

  public CCLTILinkType cartridgeIcon(LTILinkResourceRefType cartridgeIcon) {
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

  public CCLTILinkType metadata(MetadataType metadata) {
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

  /**
   * Because getClass() is compared, a subclass instance is never equal to a CCLTILinkType. All
   * twelve fields take part, and two null fields count as equal.
   */
  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    CCLTILinkType ccLTILinkType = (CCLTILinkType) o;
    return Objects.equals(this.title, ccLTILinkType.title) &&
            Objects.equals(this.description, ccLTILinkType.description) &&
            Objects.equals(this.custom, ccLTILinkType.custom) &&
            Objects.equals(this.extensions, ccLTILinkType.extensions) &&
            Objects.equals(this.launchUrl, ccLTILinkType.launchUrl) &&
            Objects.equals(this.secureLaunchUrl, ccLTILinkType.secureLaunchUrl) &&
            Objects.equals(this.icon, ccLTILinkType.icon) &&
            Objects.equals(this.secureIcon, ccLTILinkType.secureIcon) &&
            Objects.equals(this.vendor, ccLTILinkType.vendor) &&
            Objects.equals(this.cartridgeBundle, ccLTILinkType.cartridgeBundle) &&
            Objects.equals(this.cartridgeIcon, ccLTILinkType.cartridgeIcon) &&
            Objects.equals(this.metadata, ccLTILinkType.metadata);
  }

  @Override
  public int hashCode() {
    // Uses the same twelve fields as equals; keep both lists identical. The fields are mutable, so
    // changing one after the object is placed in a HashSet or used as a HashMap key leaves it
    // unreachable there.
    return Objects.hash(title, description, custom, extensions, launchUrl, secureLaunchUrl, icon, secureIcon, vendor, cartridgeBundle, cartridgeIcon, metadata);
  }


  /**
   * Multi-line debug output with one field per line. Nested models are indented by
   * toIndentedString.
   */
  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class CCLTILinkType {\n");
    
    sb.append("    title: ").append(toIndentedString(title)).append("\n");
    sb.append("    description: ").append(toIndentedString(description)).append("\n");
    sb.append("    custom: ").append(toIndentedString(custom)).append("\n");
    sb.append("    extensions: ").append(toIndentedString(extensions)).append("\n");
    sb.append("    launchUrl: ").append(toIndentedString(launchUrl)).append("\n");
    sb.append("    secureLaunchUrl: ").append(toIndentedString(secureLaunchUrl)).append("\n");
    sb.append("    icon: ").append(toIndentedString(icon)).append("\n");
    sb.append("    secureIcon: ").append(toIndentedString(secureIcon)).append("\n");
    sb.append("    vendor: ").append(toIndentedString(vendor)).append("\n");
    sb.append("    cartridgeBundle: ").append(toIndentedString(cartridgeBundle)).append("\n");
    sb.append("    cartridgeIcon: ").append(toIndentedString(cartridgeIcon)).append("\n");
    sb.append("    metadata: ").append(toIndentedString(metadata)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Returns "null" for a null field so absent values stay visible in the output.
   */
  private String toIndentedString(Object o) {
    if (o == null) {
      return "null";
    }
    // Pushes every line after the first of a nested toString four spaces right. For example,
    // "class V {\n    a: 1\n}" becomes "class V {\n        a: 1\n    }", which lines it up under
    // its parent field.
    return o.toString().replace("\n", "\n    ");
  }
}
