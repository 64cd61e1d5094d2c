/*
 * Collects the fixed strings that search requests and custom parameters are checked against:
 * comparison operators, search field names, sort orders and custom parameter keys. Each nested
 * class pairs its constants with a list built by Arrays.asList. A contains check on such a list
 * matches by String.equals, so case and punctuation must agree exactly. These lists are fixed in
 * size: add or remove throws UnsupportedOperationException, though set still replaces an element.
 */
package de.jalvebex.lti13rs.ltirs.constants;

import java.util.Arrays;
import java.util.List;

public class LtiResourceSearchConstants {
    /**
     * Operator symbols kept as text; ALL_PREDICATES holds all seven, so an operator outside these,
     * such as "==", is not in the list.
     */
    public static class Predicate {
        /**
         * "=" is also the second character of "!=", ">=" and "<="; list membership compares whole
         * strings, so these stay distinct.
         */
        public static final String EQUAL = "=";
        public static final String NOT_EQUAL = "!=";
        public static final String GREATER_THAN = ">";
        public static final String GREATER_THAN_OR_EQUAL = ">=";
        public static final String LESSER_THAN = "<";
        public static final String LESSER_THAN_OR_EQUAL = "<=";
        public static final String CONTAINS = "~";
        /**
         * Lists the seven symbols in declaration order; a symbol written with spaces, such as ">
         * =", matches no entry.
         */
        public static final List<String> ALL_PREDICATES = Arrays.asList(EQUAL, NOT_EQUAL, GREATER_THAN, GREATER_THAN_OR_EQUAL, LESSER_THAN, LESSER_THAN_OR_EQUAL, CONTAINS);
    }

    /**
     * Field names a search may name; ALLOWED_SEARCH_FIELDS lists all 27 constants declared here.
     */
    public static final class SearchFields {
        /**
         * SEARCH shares the list with the field names, so "search" passes the same membership
         * check as "name".
         */
        public static final String SEARCH = "search";
        public static final String NAME = "name";
        public static final String DESCRIPTION = "description";
        public static final String SUBJECT = "subject";
        public static final String LEARNINGRESOURCETYPE = "learningResourceType";
        public static final String LANGUAGE = "language";
        public static final String TYPICALAGERANGE = "typicalAgeRange";
        /**
         * A dotted name is one whole entry: "textComplexity" alone is not in the list, and
         * "textComplexity.name" is distinct from the plain NAME entry.
         */
        public static final String TEXTCOMPLEXITY_NAME = "textComplexity.name";
        public static final String TEXTCOMPLEXITY_VALUE = "textComplexity.value";
        public static final String LEARNINGOBJECTIVES_ALIGNMENTTYPE = "learningObjectives.alignmentType";
        public static final String LEARNINGOBJECTIVES_EDUCATIONALFRAMEWORK = "learningObjectives.educationalFramework";
        public static final String LEARNINGOBJECTIVES_TARGETDESCRIPTION = "learningObjectives.targetDescription";
        public static final String LEARNINGOBJECTIVES_TARGETNAME = "learningObjectives.targetName";
        public static final String LEARNINGOBJECTIVES_TARGETURL = "learningObjectives.targetURL";
        public static final String LEARNINGOBJECTIVES_CASEITEMURI = "learningObjectives.caseItemURI";
        public static final String LEARNINGOBJECTIVES_CASEITEMGUID = "learningObjectives.caseItemGUID";
        public static final String AUTHOR = "author";
        public static final String PUBLISHER = "publisher";
        public static final String TIMEREQUIRED = "timeRequired";
        public static final String TECHNICALFORMAT = "technicalFormat";
        public static final String EDUCATIONALAUDIENCE = "educationalAudience";
        public static final String ACCESSIBILITYAPI = "accessibilityAPI";
        public static final String ACCESSIBILITYINPUTMETHODS = "accessibilityInputMethods";
        public static final String ACCESSMODE = "accessMode";
        public static final String PUBLISHDATE = "publishDate";
        public static final String RATING = "rating";
        /**
         * Unlike the camelCase fields, this one is written with an underscore, and only
         * "launch_url" matches; "launchUrl" does not.
         */
        public static final String LAUNCH_URL = "launch_url";

        /**
         * Order follows the declarations above; a lookup for "Name" fails because only "name" is
         * present.
         */
        public static final List<String> ALLOWED_SEARCH_FIELDS = Arrays.asList(
                SEARCH, NAME, DESCRIPTION, SUBJECT, LEARNINGRESOURCETYPE, LANGUAGE, TYPICALAGERANGE, TEXTCOMPLEXITY_NAME, TEXTCOMPLEXITY_VALUE, LEARNINGOBJECTIVES_ALIGNMENTTYPE, LEARNINGOBJECTIVES_EDUCATIONALFRAMEWORK, LEARNINGOBJECTIVES_TARGETDESCRIPTION, LEARNINGOBJECTIVES_TARGETNAME, LEARNINGOBJECTIVES_TARGETURL, LEARNINGOBJECTIVES_CASEITEMURI, LEARNINGOBJECTIVES_CASEITEMGUID, AUTHOR, PUBLISHER, TIMEREQUIRED, TECHNICALFORMAT, EDUCATIONALAUDIENCE, ACCESSIBILITYAPI, ACCESSIBILITYINPUTMETHODS, ACCESSMODE, PUBLISHDATE, RATING, LAUNCH_URL
        );


    }
    /**
     * Only the lowercase words pass a contains check on ALLOWED_SORT_ORDERS: "desc" matches,
     * "DESC" does not.
     */
    public static final class SORTORDER{
        public static final String SORT_ORDER_ASC="asc";
        public static final String SORT_ORDER_DESC="desc";

        /**
         * A value with surrounding spaces, such as " asc", matches neither entry.
         */
        public static final List<String> ALLOWED_SORT_ORDERS= Arrays.asList(SORT_ORDER_ASC,SORT_ORDER_DESC);
    }
    /**
     * Keys for custom parameters; ALL_KEYS_LIST holds 41 of the 43 constants, leaving out
     * KEY_CREATED and KEY_MODIFIEDBY.
     */
    public static final class CUSTOM_PARAMETER_KEYS {
        public static final String KEY_ID = "id";
        public static final String KEY_USAGE_PRODUCTID = "usageProductId";
        public static final String KEY_IAU_USAGE_PRODUCTID = "iauUsageProductId";
        public static final String KEY_TITLE = "title";
        public static final String KEY_COPYRIGHT = "copyright";
        public static final String KEY_ASSIGNABILITY = "assignability";
        /**
         * Excluded from ALL_KEYS_LIST; its value "created" is among ALL_KEYS_TO_IGNORE instead.
         */
        public static final String KEY_CREATED = "created";
        public static final String KEY_MODIFIED = "modified";
        /**
         * Like KEY_CREATED, absent from ALL_KEYS_LIST and present by value in ALL_KEYS_TO_IGNORE.
         */
        public static final String KEY_MODIFIEDBY = "modifiedBy";
        public static final String KEY_LO_ORIGIN_EXERCISEID = "loOriginExerciseId";
        /**
         * Same text as SearchFields.SUBJECT, so a contains check on either list accepts "subject".
         */
        public static final String KEY_SUBJECT = "subject";
        public static final String KEY_DIFFICULTY = "difficulty";
        public static final String KEY_DIFFICULTY_ID = "difficultyId";
        public static final String KEY_TARGETGROUP = "targetGroup";
        public static final String KEY_ACTIVITY = "activity";
        public static final String KEY_TEXTBOOKSERIES = "textbookSeries";
        public static final String KEY_VOLUME = "volume";
        public static final String KEY_UNIT = "unit";
        public static final String KEY_TITLE_UNIT = "titleUnit";
        public static final String KEY_SUB_UNIT_NUMBER = "subUnitNumber";
        public static final String KEY_TITLE_SUBUNIT = "titleSubUnit";
        public static final String KEY_LO_NAME = "loName";
        public static final String KEY_MAX_NUMBER_OF_POINTS = "maxNumberOfPoints";
        public static final String KEY_ISBN_PAPERBACK = "isbnPaperback";
        public static final String KEY_FEDERAL_STATE = "federalState";
        public static final String KEY_GRADE_LEVEL = "gradeLevel";
        public static final String KEY_COVER_URL = "coverUrl";
        public static final String KEY_COUNT_ACTIVITIES = "countActivities";
        public static final String KEY_PAGE_FROM = "pageFrom";
        public static final String KEY_PAGE_TO = "pageTo";
        public static final String KEY_COMPETENCY_ID = "competencyId";
        public static final String KEY_SHORT_DESCRIPTION_COMPETENCY = "shortDescriptionCompetency";
        public static final String KEY_PREFERRED_LABEL_COMPETENCE = "preferredLabelCompetence";
        public static final String KEY_STUDENT_DESCRIPTION_COMPETENCE = "studentDescriptionCompetence";
        public static final String KEY_SUBJECT_SYSTEMATICS_ID = "subjectSystematicsId";
        public static final String KEY_SUBJECT_SYSTEMATICS = "subjectSystematics";
        public static final String KEY_SUBJECT_SYSTEMATICS_FOREIGN_LANGUAGE = "subjectSystematicsForeignLanguage";
        public static final String KEY_LONG_LONAME = "longLoName";
        public static final String KEY_USED_IN_REAL_WORLD = "usedInRealWorld";
        public static final String KEY_USED__IN_REAL_WORLD_ID = "usedInRealWorldId";
        public static final String KEY_TYPE_MEDIA = "typeMedia";
        /**
         * Stored as lowercase "isbnnum", unlike the camelCase keys around it, so "isbnNum" would
         * not match.
         */
        public static final String KEY_ISBN_NUM = "isbnnum";
        public static final String KEY_LTI_DEEPLINK_RESSOURCE_LINK_CONTENT_ITEM = "ltiDeepLinkRessourceLinkContentItem";
        /**
         * Declared as a raw List, so its elements are typed Object; contains with a String still
         * compares by equals. KEY_ISBN_NUM is placed last, after
         * KEY_LTI_DEEPLINK_RESSOURCE_LINK_CONTENT_ITEM, though declared before it.
         */
        public static final List ALL_KEYS_LIST = Arrays.asList(
                KEY_ID, KEY_USAGE_PRODUCTID, KEY_IAU_USAGE_PRODUCTID, KEY_TITLE, KEY_COPYRIGHT, KEY_ASSIGNABILITY, KEY_MODIFIED,
                KEY_LO_ORIGIN_EXERCISEID, KEY_SUBJECT, KEY_DIFFICULTY, KEY_DIFFICULTY_ID, KEY_TARGETGROUP, KEY_ACTIVITY, KEY_TEXTBOOKSERIES,
                KEY_VOLUME, KEY_UNIT, KEY_TITLE_UNIT, KEY_SUB_UNIT_NUMBER, KEY_TITLE_SUBUNIT, KEY_LO_NAME,
                KEY_MAX_NUMBER_OF_POINTS, KEY_ISBN_PAPERBACK, KEY_FEDERAL_STATE, KEY_GRADE_LEVEL, KEY_COVER_URL, KEY_COUNT_ACTIVITIES,
                KEY_PAGE_FROM, KEY_PAGE_TO, KEY_COMPETENCY_ID, KEY_SHORT_DESCRIPTION_COMPETENCY, KEY_PREFERRED_LABEL_COMPETENCE,
                KEY_STUDENT_DESCRIPTION_COMPETENCE, KEY_SUBJECT_SYSTEMATICS_ID, KEY_SUBJECT_SYSTEMATICS, KEY_SUBJECT_SYSTEMATICS_FOREIGN_LANGUAGE,
                KEY_LONG_LONAME, KEY_USED_IN_REAL_WORLD, KEY_USED__IN_REAL_WORLD_ID, KEY_TYPE_MEDIA, KEY_LTI_DEEPLINK_RESSOURCE_LINK_CONTENT_ITEM, KEY_ISBN_NUM);

        /**
         * "customMetaData" has no constant of its own here; the other two entries match the values
         * of KEY_CREATED and KEY_MODIFIEDBY.
         */
        public static final List ALL_KEYS_TO_IGNORE = Arrays.asList("customMetaData", "created", "modifiedBy");

    }
}
