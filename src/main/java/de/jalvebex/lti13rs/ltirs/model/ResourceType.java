package de.jalvebex.lti13rs.ltirs.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotNull;
import jakarta.validation.constraints.Size;

import java.io.Serializable;
import java.net.URI;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.springframework.format.annotation.DateTimeFormat;

/**
 * The container for the information about a resource that is supported by a
 * LOR.
 */
@ApiModel(description = "The container for the information about a resource that is supported by a LOR.")
public class ResourceType implements Serializable {
	@JsonProperty("name")
	private String name;

	@JsonProperty("description")
	private String description;

	/**
	 * Optional lists start as null rather than empty, so an absent list and an empty list are
	 * different states: equals treats them as unequal and toString prints null versus [].
	 */
	@JsonProperty("subject")
	@Valid
	private List<String> subject = null;

	@JsonProperty("url")
	private String url;

	@JsonProperty("ltiLink")
	private CCLTILinkType ltiLink = null;

	@JsonProperty("learningResourceType")
	@Valid
	private List<String> learningResourceTypeList = new ArrayList<>();

	@JsonProperty("language")
	@Valid
	private List<String> language = null;

	@JsonProperty("thumbnailUrl")
	private URI thumbnailUrl;

	@JsonProperty("typicalAgeRange")
	private String typicalAgeRange;

	@JsonProperty("textComplexity")
	@Valid
	private List<TextComplexityType> textComplexity = null;

	@JsonProperty("learningObjectives")
	@Valid
	private List<LearningObjectivesType> learningObjectives = null;

	@JsonProperty("author")
	@Valid
	private List<String> author = null;

	@JsonProperty("publisher")
	private String publisher;

	@JsonProperty("useRightsURL")
	private URI useRightsURL;

	@JsonProperty("timeRequired")
	private String timeRequired;

	@JsonProperty("technicalFormat")
	private String technicalFormat;

	@JsonProperty("educationalAudience")
	@Valid
	private List<Object> educationalAudience = null;

	@JsonProperty("accessibilityAPI")
	@Valid
	private List<Object> accessibilityAPI = null;

	@JsonProperty("accessibilityInputMethods")
	@Valid
	private List<Object> accessibilityInputMethods = null;

	@JsonProperty("accessibilityFeatures")
	@Valid
	private List<String> accessibilityFeatures = null;

	@JsonProperty("accessibilityHazards")
	@Valid
	private List<Object> accessibilityHazards = null;

	@JsonProperty("accessMode")
	@Valid
	private List<Object> accessMode = null;

	@JsonProperty("publishDate")
	@DateTimeFormat(iso = DateTimeFormat.ISO.DATE)
	private LocalDate publishDate;

	@JsonProperty("rating")
	private RatingEnum rating;

	/**
	 * A boxed Float, so a missing relevance stays null instead of defaulting to 0.
	 */
	@JsonProperty("relevance")
	private Float relevance;

	public ResourceType name(String name) {
		this.name = name;
		return this;
	}

	/**
	 * Model Primitive Datatype = NormalizedString. The name/title of resource.
	 *
	 * @return name
	  */
	@ApiModelProperty(required = true, value = "Model Primitive Datatype = NormalizedString. The name/title of resource.")
	@NotNull
	public String getName() {
		// Starts out null, so validating a fresh instance reports this property until a name is
		// set; an empty string passes @NotNull.
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ResourceType description(String description) {
		this.description = description;
		return this;
	}

	/**
	 * Model Primitive Datatype = NormalizedString. A human readable description of
	 * the contents of the resource.
	 *
	 * @return description
	  */
	@ApiModelProperty(value = "Model Primitive Datatype = NormalizedString. A human readable description of the contents of the resource.")
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Stores the given list itself, not a copy, so a later addSubjectItem appends to the caller's
	 * list, and an unmodifiable list such as one from List.of makes that add throw
	 * UnsupportedOperationException. The other list-valued fluent methods and setters behave the
	 * same way.
	 */
	public ResourceType subject(List<String> subject) {
		this.subject = subject;
		return this;
	}

	public ResourceType addSubjectItem(String subjectItem) {
		// Creates the list on first use, so adding works whether the list was null from the start
		// or was set to null later.
		if (this.subject == null) {
			this.subject = new ArrayList<>();
		}
		this.subject.add(subjectItem);
		return this;
	}

	/**
	 * Model Primitive Datatype = NormalizedString. The subject(s) of the resource.
	 * May have multiple subjects tagged.
	 *
	 * @return subject
	  */
	@ApiModelProperty(value = "Model Primitive Datatype = NormalizedString. The subject(s) of the resource. May have multiple subjects tagged.")
	@Size(min = 0)
	public List<String> getSubject() {
		// @Size(min = 0) accepts any size, and Bean Validation treats a null collection as valid
		// for @Size, so this list may be absent or empty.
		return subject;
	}

	public void setSubject(List<String> subject) {
		this.subject = subject;
	}

	public ResourceType url(String url) {
		this.url = url;
		return this;
	}

	/**
	 * Model Primitive Datatype = AnyURI. How to access resource over Internet e.g.
	 * HTTP, FTP, etc. A resource must have either a URL or or a LTI Link.
	 *
	 * @return url
	  */
	@ApiModelProperty(value = "Model Primitive Datatype = AnyURI. How to access resource over Internet e.g. HTTP, FTP, etc. A resource must have either a URL or or a LTI Link.")
	@Valid
	public String getUrl() {
		// Kept as a String, unlike thumbnailUrl and useRightsURL, so Jackson accepts any text
		// here, while those URI fields fail to deserialize on a string that java.net.URI cannot
		// parse.
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public ResourceType ltiLink(CCLTILinkType ltiLink) {
		this.ltiLink = ltiLink;
		return this;
	}

	/**
	 * Get ltiLink
	 *
	 * @return ltiLink
	  */
	@ApiModelProperty(value = "")
	@Valid
	public CCLTILinkType getLtiLink() {
		return ltiLink;
	}

	public void setLtiLink(CCLTILinkType ltiLink) {
		this.ltiLink = ltiLink;
	}

	public ResourceType learningResourceType(List<String> learningResourceType) {
		this.learningResourceTypeList = learningResourceType;
		return this;
	}

	public ResourceType addLearningResourceTypeItem(String learningResourceTypeItem) {
		// Relies on the list being non-null. It is non-null from construction, but passing null to
		// learningResourceType or setLearningResourceTypeList makes this call throw
		// NullPointerException.
		this.learningResourceTypeList.add(learningResourceTypeItem);
		return this;
	}

	/**
	 * The type of the resource. There may be multiple types.
	 *
	 * @return learningResourceType
	  */
	@ApiModelProperty(required = true, value = "The type of the resource. There may be multiple types.")
	@NotNull
	@Size(min = 1)
	public List<String> getLearningResourceTypeList() {
		return learningResourceTypeList;
	}

	public void setLearningResourceTypeList(List<String> learningResourceType) {
		this.learningResourceTypeList = learningResourceType;
	}

	public ResourceType language(List<String> language) {
		this.language = language;
		return this;
	}

	public ResourceType addLanguageItem(String languageItem) {
		if (this.language == null) {
			this.language = new ArrayList<>();
		}
		this.language.add(languageItem);
		return this;
	}

	/**
	 * Model Primitive Datatype = Language. The languages used in the resource.
	 * International two digit code for language e.g. 'en' for English. Use the [RFC
	 * 3066] annotation.
	 *
	 * @return language
	  */
	@ApiModelProperty(value = "Model Primitive Datatype = Language. The languages used in the resource. International two digit code for language e.g. 'en' for English. Use the [RFC 3066] annotation.")
	@Size(min = 0)
	public List<String> getLanguage() {
		return language;
	}

	public void setLanguage(List<String> language) {
		this.language = language;
	}

	public ResourceType thumbnailUrl(URI thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
		return this;
	}

	/**
	 * Model Primitive Datatype = AnyURI. Link to a thumbnail representing resource.
	 *
	 * @return thumbnailUrl
	  */
	@ApiModelProperty(value = "Model Primitive Datatype = AnyURI. Link to a thumbnail representing resource.")
	@Valid
	public URI getThumbnailUrl() {
		return thumbnailUrl;
	}

	public void setThumbnailUrl(URI thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}

	public ResourceType typicalAgeRange(String typicalAgeRange) {
		this.typicalAgeRange = typicalAgeRange;
		return this;
	}

	/**
	 * Model Primitive Datatype = NormalizedString. Age of the typical intended
	 * user. This is described as EITHER the minimum-maximum age range (the format
	 * is '11-12', '5-7', etc. with ONLY integers permitted) OR the age as a single
	 * integer e.g. '9'.
	 *
	 * @return typicalAgeRange
	  */
	@ApiModelProperty(value = "Model Primitive Datatype = NormalizedString. Age of the typical intended user. This is described as EITHER the minimum-maximum age range (the format is '11-12', '5-7', etc. with ONLY integers permitted) OR the age as a single integer e.g. '9'.")
	public String getTypicalAgeRange() {
		return typicalAgeRange;
	}

	public void setTypicalAgeRange(String typicalAgeRange) {
		this.typicalAgeRange = typicalAgeRange;
	}

	public ResourceType textComplexity(List<TextComplexityType> textComplexity) {
		this.textComplexity = textComplexity;
		return this;
	}

	public ResourceType addTextComplexityItem(TextComplexityType textComplexityItem) {
		if (this.textComplexity == null) {
			this.textComplexity = new ArrayList<>();
		}
		this.textComplexity.add(textComplexityItem);
		return this;
	}

	/**
	 * A number indicating text complexity based on number of established measures.
	 *
	 * @return textComplexity
	  */
	@ApiModelProperty(value = "A number indicating text complexity based on number of established measures.")
	@Valid
	@Size(min = 0)
	public List<TextComplexityType> getTextComplexity() {
		return textComplexity;
	}

	public void setTextComplexity(List<TextComplexityType> textComplexity) {
		this.textComplexity = textComplexity;
	}

	public ResourceType learningObjectives(List<LearningObjectivesType> learningObjectives) {
		this.learningObjectives = learningObjectives;
		return this;
	}

	public ResourceType addLearningObjectivesItem(LearningObjectivesType learningObjectivesItem) {
		if (this.learningObjectives == null) {
			this.learningObjectives = new ArrayList<>();
		}
		this.learningObjectives.add(learningObjectivesItem);
		return this;
	}

	/**
	 * The set of learning objectives addressed by the resource.
	 *
	 * @return learningObjectives
	  */
	@ApiModelProperty(value = "The set of learning objectives addressed by the resource.")
	@Valid
	@Size(min = 0)
	public List<LearningObjectivesType> getLearningObjectives() {
		return learningObjectives;
	}

	public void setLearningObjectives(List<LearningObjectivesType> learningObjectives) {
		this.learningObjectives = learningObjectives;
	}

	public ResourceType author(List<String> author) {
		this.author = author;
		return this;
	}

	public ResourceType addAuthorItem(String authorItem) {
		if (this.author == null) {
			this.author = new ArrayList<>();
		}
		this.author.add(authorItem);
		return this;
	}

	/**
	 * Model Primitive Datatype = NormalizedString. Author or creator of the
	 * resource.
	 *
	 * @return author
	  */
	@ApiModelProperty(value = "Model Primitive Datatype = NormalizedString. Author or creator of the resource.")
	@Size(min = 0)
	public List<String> getAuthor() {
		return author;
	}

	public void setAuthor(List<String> author) {
		this.author = author;
	}

	public ResourceType publisher(String publisher) {
		this.publisher = publisher;
		return this;
	}

	/**
	 * Model Primitive Datatype = NormalizedString. Owner of the rights to the
	 * resource or who made it available (company or person).
	 *
	 * @return publisher
	  */
	@ApiModelProperty(required = true, value = "Model Primitive Datatype = NormalizedString. Owner of the rights to the resource or who made it available (company or person).")
	@NotNull
	public String getPublisher() {
		// Required like name: null fails validation, an empty string does not.
		return publisher;
	}

	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}

	public ResourceType useRightsURL(URI useRightsUrl) {
		this.useRightsURL = useRightsUrl;
		return this;
	}

	/**
	 * Model Primitive Datatype = AnyURI. URL describing how resource can be
	 * licensed. Could be Creative Commons license link or link to other specific
	 * open or proprietary license.
	 *
	 * @return useRightsURL
	  */
	@ApiModelProperty(value = "Model Primitive Datatype = AnyURI. URL describing how resource can be licensed. Could be Creative Commons license link or link to other specific open or proprietary license.")
	@Valid
	public URI getUseRightsURL() {
		return useRightsURL;
	}

	public void setUseRightsURL(URI useRightsURL) {
		this.useRightsURL = useRightsURL;
	}

	public ResourceType timeRequired(String timeRequired) {
		this.timeRequired = timeRequired;
		return this;
	}

	/**
	 * Model Primitive Datatype = Duration. Time that the resource takes to consume.
	 * Use the [ISO 8601] format for a duration.
	 *
	 * @return timeRequired
	  */
	@ApiModelProperty(value = "Model Primitive Datatype = Duration. Time that the resource takes to consume. Use the [ISO 8601] format for a duration.")
	public String getTimeRequired() {
		return timeRequired;
	}

	public void setTimeRequired(String timeRequired) {
		this.timeRequired = timeRequired;
	}

	public ResourceType technicalFormat(String technicalFormat) {
		this.technicalFormat = technicalFormat;
		return this;
	}

	/**
	 * Model Primitive Datatype = NormalizedString. A valid MIME type format for the
	 * resource e.g. text, HTML, PDF, MPEG, MP3, etc. See
	 * https://www.iana.org/assignments/media-types/media-types.xhtml.
	 *
	 * @return technicalFormat
	  */
	@ApiModelProperty(value = "Model Primitive Datatype = NormalizedString. A valid MIME type format for the resource e.g. text, HTML, PDF, MPEG, MP3, etc. See https://www.iana.org/assignments/media-types/media-types.xhtml.")
	public String getTechnicalFormat() {
		return technicalFormat;
	}

	public void setTechnicalFormat(String technicalFormat) {
		this.technicalFormat = technicalFormat;
	}

	public ResourceType educationalAudience(List<Object> educationalAudience) {
		this.educationalAudience = educationalAudience;
		return this;
	}

	public ResourceType addEducationalAudienceItem(Object educationalAudienceItem) {
		if (this.educationalAudience == null) {
			this.educationalAudience = new ArrayList<>();
		}
		this.educationalAudience.add(educationalAudienceItem);
		return this;
	}

	/**
	 * For whom the resource is intended.
	 *
	 * @return educationalAudience
	  */
	@ApiModelProperty(value = "For whom the resource is intended.")
	@Size(min = 0)
	public List<Object> getEducationalAudience() {
		return educationalAudience;
	}

	public void setEducationalAudience(List<Object> educationalAudience) {
		this.educationalAudience = educationalAudience;
	}

	public ResourceType accessibilityAPI(List<Object> accessibilityAPI) {
		this.accessibilityAPI = accessibilityAPI;
		return this;
	}

	public ResourceType addAccessibilityAPIItem(Object accessibilityAPIItem) {
		if (this.accessibilityAPI == null) {
			this.accessibilityAPI = new ArrayList<>();
		}
		this.accessibilityAPI.add(accessibilityAPIItem);
		return this;
	}

	/**
	 * Which (if any) accessibility API is supported by the resource.
	 *
	 * @return accessibilityAPI
	  */
	@ApiModelProperty(value = "Which (if any) accessibility API is supported by the resource.")
	@Size(min = 0)
	public List<Object> getAccessibilityAPI() {
		return accessibilityAPI;
	}

	public void setAccessibilityAPI(List<Object> accessibilityAPI) {
		this.accessibilityAPI = accessibilityAPI;
	}

	public ResourceType accessibilityInputMethods(List<Object> accessibilityInputMethods) {
		this.accessibilityInputMethods = accessibilityInputMethods;
		return this;
	}

	public ResourceType addAccessibilityInputMethodsItem(Object accessibilityInputMethodsItem) {
		if (this.accessibilityInputMethods == null) {
			this.accessibilityInputMethods = new ArrayList<>();
		}
		this.accessibilityInputMethods.add(accessibilityInputMethodsItem);
		return this;
	}

	/**
	 * How the resource can be controlled by the user, which includes full keyboard
	 * controllability, mouse controllability, and voice controllability.
	 *
	 * @return accessibilityInputMethods
	  */
	@ApiModelProperty(value = "How the resource can be controlled by the user, which includes full keyboard controllability, mouse controllability, and voice controllability.")
	@Size(min = 0)
	public List<Object> getAccessibilityInputMethods() {
		return accessibilityInputMethods;
	}

	public void setAccessibilityInputMethods(List<Object> accessibilityInputMethods) {
		this.accessibilityInputMethods = accessibilityInputMethods;
	}

	public ResourceType accessibilityFeatures(List<String> accessibilityFeatures) {
		this.accessibilityFeatures = accessibilityFeatures;
		return this;
	}

	public ResourceType addAccessibilityFeaturesItem(String accessibilityFeaturesItem) {
		if (this.accessibilityFeatures == null) {
			this.accessibilityFeatures = new ArrayList<>();
		}
		this.accessibilityFeatures.add(accessibilityFeaturesItem);
		return this;
	}

	/**
	 * Model Primitive Datatype = NormalizedString. These include alternatives and
	 * listed enhancements for the resource. These can be transformation features,
	 * navigation features, control features or augmentation features.
	 *
	 * @return accessibilityFeatures
	  */
	@ApiModelProperty(value = "Model Primitive Datatype = NormalizedString. These include alternatives and listed enhancements for the resource. These can be transformation features, navigation features, control features or augmentation features.")
	@Size(min = 0)
	public List<String> getAccessibilityFeatures() {
		return accessibilityFeatures;
	}

	public void setAccessibilityFeatures(List<String> accessibilityFeatures) {
		this.accessibilityFeatures = accessibilityFeatures;
	}

	public ResourceType accessibilityHazards(List<Object> accessibilityHazards) {
		this.accessibilityHazards = accessibilityHazards;
		return this;
	}

	public ResourceType addAccessibilityHazardsItem(Object accessibilityHazardsItem) {
		if (this.accessibilityHazards == null) {
			this.accessibilityHazards = new ArrayList<>();
		}
		this.accessibilityHazards.add(accessibilityHazardsItem);
		return this;
	}

	/**
	 * The set of accessibility hazards which are encountered when using this
	 * resource.
	 *
	 * @return accessibilityHazards
	  */
	@ApiModelProperty(value = "The set of accessibility hazards which are encountered when using this resource.")
	@Size(min = 0)
	public List<Object> getAccessibilityHazards() {
		return accessibilityHazards;
	}

	public void setAccessibilityHazards(List<Object> accessibilityHazards) {
		this.accessibilityHazards = accessibilityHazards;
	}

	public ResourceType accessMode(List<Object> accessMode) {
		this.accessMode = accessMode;
		return this;
	}

	public ResourceType addAccessModeItem(Object accessModeItem) {
		if (this.accessMode == null) {
			this.accessMode = new ArrayList<>();
		}
		this.accessMode.add(accessModeItem);
		return this;
	}

	/**
	 * The human sensory perceptual system or cognitive faculty through which a
	 * person may process or perceive information.
	 *
	 * @return accessMode
	  */
	@ApiModelProperty(value = "The human sensory perceptual system or cognitive faculty through which a person may process or perceive information.")
	@Size(min = 0)
	public List<Object> getAccessMode() {
		return accessMode;
	}

	public void setAccessMode(List<Object> accessMode) {
		this.accessMode = accessMode;
	}

	public ResourceType publishDate(LocalDate publishDate) {
		this.publishDate = publishDate;
		return this;
	}

	/**
	 * Model Primitive Datatype = Date. Date the resource was published by the
	 * publisher. The 'date' using the [ISO 8601] format.
	 *
	 * @return publishDate
	  */
	@ApiModelProperty(value = "Model Primitive Datatype = Date. Date the resource was published by the publisher. The 'date' using the [ISO 8601] format.")
	@Valid
	public LocalDate getPublishDate() {
		return publishDate;
	}

	public void setPublishDate(LocalDate publishDate) {
		this.publishDate = publishDate;
	}

	public ResourceType rating(RatingEnum rating) {
		this.rating = rating;
		return this;
	}

	/**
	 * A rating of the quality of the resource determined by the Search Provider.
	 * Often derived from crowdsource ratings.
	 *
	 * @return rating
	  */
	@ApiModelProperty(value = "A rating of the quality of the resource determined by the Search Provider. Often derived from crowdsource ratings.")
	public RatingEnum getRating() {
		return rating;
	}

	public void setRating(RatingEnum rating) {
		this.rating = rating;
	}

	public ResourceType relevance(Float relevance) {
		this.relevance = relevance;
		return this;
	}

	/**
	 * Model Primitive Datatype = Float. This is a floating point value based on
	 * relevance to the specific search. Higher relevance has a higher number.
	 *
	 * @return relevance
	  */
	@ApiModelProperty(value = "Model Primitive Datatype = Float. This is a floating point value based on relevance to the specific search. Higher relevance has a higher number.")
	public Float getRelevance() {
		return relevance;
	}

	public void setRelevance(Float relevance) {
		this.relevance = relevance;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		// Uses getClass rather than instanceof, so an instance of a subclass never equals a plain
		// ResourceType.
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		ResourceType resourceType = (ResourceType) o;
		// Compares every field. Lists compare element by element in order, so the same subjects in
		// another order make the objects unequal. relevance goes through Float.equals, under which
		// NaN equals NaN while 0.0f and -0.0f differ.
		return Objects.equals(this.name, resourceType.name)
				&& Objects.equals(this.description, resourceType.description)
				&& Objects.equals(this.subject, resourceType.subject) && Objects.equals(this.url, resourceType.url)
				&& Objects.equals(this.ltiLink, resourceType.ltiLink)
				&& Objects.equals(this.learningResourceTypeList, resourceType.learningResourceTypeList)
				&& Objects.equals(this.language, resourceType.language)
				&& Objects.equals(this.thumbnailUrl, resourceType.thumbnailUrl)
				&& Objects.equals(this.typicalAgeRange, resourceType.typicalAgeRange)
				&& Objects.equals(this.textComplexity, resourceType.textComplexity)
				&& Objects.equals(this.learningObjectives, resourceType.learningObjectives)
				&& Objects.equals(this.author, resourceType.author)
				&& Objects.equals(this.publisher, resourceType.publisher)
				&& Objects.equals(this.useRightsURL, resourceType.useRightsURL)
				&& Objects.equals(this.timeRequired, resourceType.timeRequired)
				&& Objects.equals(this.technicalFormat, resourceType.technicalFormat)
				&& Objects.equals(this.educationalAudience, resourceType.educationalAudience)
				&& Objects.equals(this.accessibilityAPI, resourceType.accessibilityAPI)
				&& Objects.equals(this.accessibilityInputMethods, resourceType.accessibilityInputMethods)
				&& Objects.equals(this.accessibilityFeatures, resourceType.accessibilityFeatures)
				&& Objects.equals(this.accessibilityHazards, resourceType.accessibilityHazards)
				&& Objects.equals(this.accessMode, resourceType.accessMode)
				&& Objects.equals(this.publishDate, resourceType.publishDate)
				&& Objects.equals(this.rating, resourceType.rating)
				&& Objects.equals(this.relevance, resourceType.relevance);
	}

	@Override
	public int hashCode() {
		// Must hash exactly the fields that equals compares, or equal objects could land in
		// different hash buckets; a field added to one needs adding to the other and to toString.
		return Objects.hash(name, description, subject, url, ltiLink, learningResourceTypeList, language, thumbnailUrl,
				typicalAgeRange, textComplexity, learningObjectives, author, publisher, useRightsURL, timeRequired,
				technicalFormat, educationalAudience, accessibilityAPI, accessibilityInputMethods, accessibilityFeatures,
				accessibilityHazards, accessMode, publishDate, rating, relevance);
	}

	@Override
	public String toString() {
		// Prints everything on one line without indenting nested values. String fields are wrapped
		// in single quotes, so a null name shows as 'null'.
		return "ResourceType{" +
				"name='" + name + '\'' +
				", description='" + description + '\'' +
				", subject=" + subject +
				", url='" + url + '\'' +
				", ltiLink=" + ltiLink +
				", learningResourceTypeList=" + learningResourceTypeList +
				", language=" + language +
				", thumbnailUrl=" + thumbnailUrl +
				", typicalAgeRange='" + typicalAgeRange + '\'' +
				", textComplexity=" + textComplexity +
				", learningObjectives=" + learningObjectives +
				", author=" + author +
				", publisher='" + publisher + '\'' +
				", useRightsURL=" + useRightsURL +
				", timeRequired='" + timeRequired + '\'' +
				", technicalFormat='" + technicalFormat + '\'' +
				", educationalAudience=" + educationalAudience +
				", accessibilityAPI=" + accessibilityAPI +
				", accessibilityInputMethods=" + accessibilityInputMethods +
				", accessibilityFeatures=" + accessibilityFeatures +
				", accessibilityHazards=" + accessibilityHazards +
				", accessMode=" + accessMode +
				", publishDate=" + publishDate +
				", rating=" + rating +
				", relevance=" + relevance +
				'}';
	}

	/**
	 * Convert the given object to string with each line indented by 4 spaces
	 * (except the first line).
	 */
	private String toIndentedString(Object o) {
		if (o == null) {
			return "null";
		}
		return o.toString().replace("\n", "\n    ");
	}

	/**
	 * A rating of the quality of the resource determined by the Search Provider.
	 * Often derived from crowdsource ratings.
	 */
	public enum RatingEnum {
		/**
		 * Constant names carry a leading underscore because Java identifiers cannot start with a
		 * digit; the value on the wire is the string in parentheses.
		 */
		_1("1"),

		_2("2"),

		_3("3"),

		_4("4"),

		_5("5");

		private final String value;

		RatingEnum(String value) {
			this.value = value;
		}

		@JsonCreator
		public static RatingEnum fromValue(String value) {
			for (RatingEnum b : RatingEnum.values()) {
				if (b.value.equals(value)) {
					return b;
				}
			}
			throw new IllegalArgumentException("Unexpected value '" + value + "'");
		}

		@JsonValue
		public String getValue() {
			return value;
		}

		@Override
		public String toString() {
			return String.valueOf(value);
		}
	}
}
