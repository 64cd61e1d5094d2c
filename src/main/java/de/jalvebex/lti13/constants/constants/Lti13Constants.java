/*
 * Groups fixed string names for LTI 1.3 work into nested holder classes. These cover request and
 * form parameter names, OpenID Connect login parameters, JWT claim and scope URIs, role URIs,
 * message types, progress values, dynamic registration parameters and one session attribute key.
 * Nothing here runs: every member is a String constant, and each nested class has a private
 * constructor, so no holder can be created from outside. Some values appear under more than one
 * name, so reading either name yields the same string.
 */
package de.jalvebex.lti13.constants.constants;

@SuppressWarnings({"squid:S1192"})
public class Lti13Constants {
    // These top-level names sit outside the nested groups and are read directly, for example as
    // Lti13Constants.PARAMETER_SCHOOL_ID.
    public static final String PARAMETER_LOGGED_IN_USER_ID = "loggedInUserId";
    public static final String PARAMETER_SCHOOL_ID = "schoolId";
    public static final String PARAMETER_LOCALE = "localeString";

    // These are the field names of the form that carries the launch. PARAMETER_STATE_OIDC holds
    // the same "state" as OidcHtmlParameter.PARAMETER_OIDC_STATE, so both constants name one
    // field.
    public static class HtmlLaunchFormParameter {
        public static final String PARAMETER_ID_TOKEN = "id_token";
        public static final String PARAMETER_STATE_OIDC = "state";

        private HtmlLaunchFormParameter() {
            // Unused
        }
    }

    // Each progress token is the literal value itself, with spelling and case included, such as
    // "InProgress" with no space. Editing one changes what is written or compared.
    public static class LTI13ActivityProgress {
        public static final String INITIALIZED = "Initialized";
        public static final String STARTED = "Started";
        public static final String IN_PROGRESS = "InProgress";
        public static final String SUBMITTED = "Submitted";
        public static final String COMPLETED = "Completed";

        private LTI13ActivityProgress() {
            // Unused
        }
    }

    // Grading tokens follow the same camel-case pattern as the activity tokens, as in
    // "FullyGraded" and "NotReady".
    public static class LTI13GradingProgress {
        public static final String FULLY_GRADED = "FullyGraded";
        public static final String PENDING = "Pending";
        public static final String FAILED = "Failed";
        public static final String NOT_READY = "NotReady";

        private LTI13GradingProgress() {
            // Unused
        }
    }

    // These are the standard OpenID Connect and LTI login parameter names, lower-case and
    // underscore-separated, for example "redirect_uri", "login_hint" and "lti_message_hint".
    public static class OidcHtmlParameter {
        public static final String PARAMETER_ISS = "iss";
        public static final String PARAMETER_OIDC_RESPONSE_TYPE = "response_type";
        public static final String PARAMETER_OIDC_REDIRECT_URI = "redirect_uri";
        public static final String PARAMETER_OIDC_RESPONSE_MODE = "response_mode";
        public static final String PARAMETER_OIDC_CLIENT_ID = "client_id";
        public static final String PARAMETER_OIDC_SCOPE = "scope";
        public static final String PARAMETER_OIDC_STATE = "state";
        public static final String PARAMETER_OIDC_PROMPT = "prompt";
        public static final String PARAMETER_OIDC_NONCE = "nonce";
        public static final String PARAMETER_OIDC_LOGIN_HINT = "login_hint";
        public static final String PARAMETER_OIDC_LTI_MESSAGE_HINT = "lti_message_hint";
        public static final String PARAMETER_OIDC_TARGET_LINK_URI = "target_link_uri";

        private OidcHtmlParameter() {
            // Unused
        }
    }

    // This class is a non-static inner class, yet its members are usable as
    // Lti13Constants.LTI13.NAME without any instance. A static final String initialised with a
    // literal is a compile-time constant, which Java allows in inner classes. The same holds for
    // the other non-static holders below.
    @SuppressWarnings({"unused", "InnerClassMayBeStatic"})
    public class LTI13 {
        // Claim names are full URIs used as JSON Web Token claim keys. Paths under spec/lti hold
        // core claims, lti-ags holds grade services, lti-dl holds deep linking, lti-nrps holds
        // names and roles, and lti-ces holds Caliper.
        public static final String LTI13_CLAIM_LTI_VERSION = "https://purl.imsglobal.org/spec/lti/claim/version";
        public static final String LTI13_CLAIM_LAUNCH_PRESENTATION = "https://purl.imsglobal.org/spec/lti/claim/launch_presentation";
        public static final String LTI13_CLAIM_DEPLOYMENT_ID = "https://purl.imsglobal.org/spec/lti/claim/deployment_id";
        public static final String LTI13_CLAIM_CONTEXT = "https://purl.imsglobal.org/spec/lti/claim/context";
        public static final String LTI13_CLAIM_RESOURCE_LINK = "https://purl.imsglobal.org/spec/lti/claim/resource_link";
        public static final String LTI13_CLAIM_TOOL_PLATFORM = "https://purl.imsglobal.org/spec/lti/claim/tool_platform";
        public static final String LTI13_CLAIM_END_POINT = "https://purl.imsglobal.org/spec/lti-ags/claim/endpoint";
        // Scope values are OAuth scope strings, not claim keys.
        public static final String LTI13_SCOPE_AGS_LINE_ITEM = "https://purl.imsglobal.org/spec/lti-ags/scope/lineitem";
        public static final String LTI13_SCOPE_AGS_LINE_ITEM_READONLY = "https://purl.imsglobal.org/spec/lti-ags/scope/lineitem.readonly";
        public static final String LTI13_SCOPE_AGS_RESULT_READONLY = "https://purl.imsglobal.org/spec/lti-ags/scope/result.readonly";
        public static final String LTI13_SCOPE_AGS_SCORE = "https://purl.imsglobal.org/spec/lti-ags/scope/score";
        public static final String LTI13_CLAIM_MESSAGE_TYPE = "https://purl.imsglobal.org/spec/lti/claim/message_type";
        public static final String LTI13_CLAIM_CUSTOM = "https://purl.imsglobal.org/spec/lti/claim/custom";
        public static final String LTI13_CLAIM_EXT = "https://purl.imsglobal.org/spec/lti/claim/ext";
        public static final String LTI13_CLAIM_TARGET_LINK_URI = "https://purl.imsglobal.org/spec/lti/claim/target_link_uri";
        public static final String LTI13_CLAIM_ROLES = "https://purl.imsglobal.org/spec/lti/claim/roles";
        // This holds exactly the same URI as LTI13_CLAIM_TARGET_LINK_URI, so either name reads the
        // same claim.
        public static final String LTI13_CLAIM_TAGET_LINK_URI = "https://purl.imsglobal.org/spec/lti/claim/target_link_uri";
        public static final String LTI13_CLAIM_BASIC_OUTCOME = "https://purl.imsglobal.org/spec/lti-bos/claim/basicoutcomesservice";
        public static final String LTI13_SCOPE_STUDENT = "http://purl.imsglobal.org/vocab/lis/v2/institution/person#Student";
        public static final String LTI13_SCOPE_INSTRUCTOR = "http://purl.imsglobal.org/vocab/lis/v2/institution/person#Instructor";
        public static final String LTI13_SCOPE_ADMINISTRATOR = "http://purl.imsglobal.org/vocab/lis/v2/institution/person#Administrator";
        public static final String LTI13_SCOPE_LEARNER = "http://purl.imsglobal.org/vocab/lis/v2/membership#Learner";
        public static final String LTI13_SCOPE_MENTOR = "http://purl.imsglobal.org/vocab/lis/v2/membership#Mentor";
        public static final String LTI13_CLAIM_MENTOR = "https://purl.imsglobal.org/spec/lti/claim/role_scope_mentor";
        public static final String LTI13_SCOPE_MENTOR_ROLE = "a62c52c02ba262003f5e";
        // Each short role name equals the text after '#' in its URI: LTI13_SCOPE_INSTRUCTOR ends
        // in "#Instructor", and LTI13_ROLE_INSTRUCTOR is "Instructor".
        public static final String LTI13_ROLE_INSTRUCTOR = "Instructor";
        public static final String LTI13_ROLE_ADMINISTRATOR = "Administrator";
        public static final String LTI13_CLAIM_LIS = "https://purl.imsglobal.org/spec/lti/claim/lis";

        public static final String LTI13_CLAIM_DEEP_LINK_SETTINGS = "https://purl.imsglobal.org/spec/lti-dl/claim/deep_linking_settings";
        public static final String LTI13_CLAIM_DEEP_LINKING_DATA = "https://purl.imsglobal.org/spec/lti-dl/claim/data";
        public static final String LTI13_CLAIM_DEEP_LINKING_TOOL_MSG = "https://purl.imsglobal.org/spec/lti-dl/claim/msg";
        public static final String LTI13_CLAIM_DEEP_LINKING_TOOL_LOG = "https://purl.imsglobal.org/spec/lti-dl/claim/log";
        public static final String LTI13_CLAIM_CONTENT_ITEM = "https://purl.imsglobal.org/spec/lti-dl/claim/content_items";

        public static final String LTI13_CLAIM_NAMES_AND_ROLES = "https://purl.imsglobal.org/spec/lti-nrps/claim/namesroleservice";
        // This is the names-and-roles service version "2.0", separate from LTI_VERSION below.
        public static final String LTI13_VERSION_NAMES_AND_ROLES_SERVICE = "2.0";
        public static final String LTI13_SCOPE_NAMES_AND_ROLES = "https://purl.imsglobal.org/spec/lti-nrps/scope/contextmembership.readonly";

        public static final String LTI13_CLAIM_CALIPER = "https://purl.imsglobal.org/spec/lti-ces/claim/caliper-endpoint-service";
        public static final String LTI13_SCOPE_CALIPER = "https://purl.imsglobal.org/spec/lti-ces/v1p0/scope/send";
        public static final String LTI13_CONTEXT_TOOL_LAUNCH_CALIPER = "http://purl.imsglobal.org/ctx/caliper/v1p1/ToolLaunchProfile-extension";
        public static final String LTI13_CONTEXT_TOOL_USE_CALIPER = "http://purl.imsglobal.org/ctx/caliper/v1p1";

        // These are plain registered JWT claim names, unlike the URI claims above.
        public static final String LTI13_CLAIM_NONCE = "nonce";
        public static final String LTI13_CLAIM_AUD = "aud";

        // This is the same "1.3.0" that Lti13DeepLinkResponse writes as its default version claim.
        public static final String LTI_VERSION = "1.3.0";

        private LTI13() {
            // Unused
        }
    }

    @SuppressWarnings({"InnerClassMayBeStatic", "unused"})
    public class MessageTypesLti13Advantage {
        // These are values of the message_type claim. LTI13_DEEP_LINK_RESPONSE equals the default
        // claimMessageType in Lti13DeepLinkResponse.
        public static final String LTI13_LAUNCH_REQUEST = "LtiResourceLinkRequest";
        public static final String LTI13_DEEP_LINK_REQUEST = "LtiDeepLinkingRequest";
        public static final String LTI13_DEEP_LINK_RESPONSE = "LtiDeepLinkingResponse";

        private MessageTypesLti13Advantage() {
            // Unused
        }
    }

    @SuppressWarnings({"InnerClassMayBeStatic", "unused"})
    public class HtmlEntities {

        private HtmlEntities() {
        }
    }

    // PARAMETER_REG_START_TOOL_ID and PARAMETER_TOOL_START_PLATFORM_TOOL_ID are both "toolId", so
    // the two names read one parameter.
    public class DynamicRegistrationParameter {
        public static final String PARAMETER_REG_START_URL_REGISTRATION_TOOL = "toolRegistrationUrl";
        public static final String PARAMETER_REG_START_TOOL_ID = "toolId";
        /**
         * "openid_configuration" and "registration_token" are the query parameter names of an LTI
         * dynamic registration start request.
         */
        public static final String PARAMETER_TOOL_START_OPEN_ID_CONFIG = "openid_configuration";
        public static final String PARAMETER_TOOL_START_PLATFORM_REGISTRATION_TOKEN = "registration_token";
        public static final String PARAMETER_TOOL_START_PLATFORM_TOOL_ID = "toolId";

        private DynamicRegistrationParameter() {
        }
    }

    // This key stores the layout as a session attribute; the writer and the reader both need this
    // one constant for the lookup to match.
    public class LTISessionAttributes {
        public static final String ATTRIBUTE_MAIN_APP_LAYOUT = "MAIN_APP_LAYOUT";

        private LTISessionAttributes() {
            // Unused
        }
    }
}
