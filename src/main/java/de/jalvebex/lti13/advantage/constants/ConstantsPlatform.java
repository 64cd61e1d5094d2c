/*
 * Collects the names shared by the LTI 1.3 platform code. These include request parameter keys for
 * launch data, path segments for the launch, login, token, score, result and key-set endpoints,
 * and the IMS claim and scope identifiers the platform handles. The private token entries describe
 * an OAuth 2 client-credentials request authenticated by a signed JWT client assertion.
 */
package de.jalvebex.lti13.advantage.constants;

import java.util.List;

public class ConstantsPlatform {
    public static final String LTI13_API_PREFIX ="/lti13/";

    public static final String PARAMETER_LAUNCH_INFO = "launchInfo";
    public static final String PARAMETER_USERID = "userId";
    public static final String PARAMETER_ROLES = "roles";

    public static final String PARAMETER_COURSEID ="courseId";
    public static final String PARAMETER_COURSE_LONGNAME = "courseLongName";
    public static final String PARAMETER_COURSE_LAUNCH_URL ="launchUrl";
    public static final String PARAMETER_COURSE_RETURN_URL = "returnUrl";
    public static final String PARAMETER_COURSE_CALLER_ID = "callerId";

    public static final String PARAMETER_TOKEN_CLIENT_ASSERTATION = "client_assertion";

    public static final String PATH_LTILAUNCH = "ltilaunch";

    public static final String PATH_LTI_FORM = "form";
    public static final String PATH_LTI_TOKEN = "token";
    public static final String PATH_LTI_LOGIN_INIT = "login_init";
    public static final String PATH_LTI_SCORE = "scores";
    public static final String PATH_LTI_RESULT = "result";

    public static final String PATH_LTI_JWKS = "jwks";

    /**
     * These segments contain a {platformId} or {toolId} placeholder, which a path template fills
     * from the URL.
     */
    public static final String PATH_LTI_PLATFORM = "platform/{platformId}/";
    public static final String PATH_LTI_TOOL = "platform/{toolId}/";
    public static final String PATH_LOGIN = "auth";

    public static final List<String> ALLOWED_VARIABLES = List.of("first_name",
            "last_name",
            "email");
    public static final List SUPPORTED_CLAIMS = List.of("https://purl.imsglobal.org/spec/lti/claim/version");

    public static final List<String> SUPPORTED_SCOPES = List.of(
        "https://purl.imsglobal.org/spec/lti-ags/scope/lineitem",
        "https://purl.imsglobal.org/spec/lti-ags/scope/result.readonly",
        "https://purl.imsglobal.org/spec/lti-ags/scope/score",
        "https://purl.imsglobal.org/spec/lti-reg/scope/registration");

    private static final String TOKEN_PARAM_CLIENT_ASSERTATION = "client_assertion";
    private static final String TOKEN_PARAM_CLIENT_ASSERTATION_TYPE = "client_assertion_type";
    private static final String TOKEN_PARAM_GRANT_TYPE = "grant_type";
    private static final String TOKEN_PARAM_SCOPE = "scope";
    private static final String TOKEN_PARAM_NONCE = "nonce";

    /**
     * The assertion type is the standard URN for a JWT bearer client assertion. client_credentials
     * is the grant type for a token requested by a service rather than by a user.
     */
    private static final String TOKEN_VALUE_CLIENT_ASSERTTATION_TYPE = "urn:ietf:params:oauth:client-assertion-type:jwt-bearer";
    private static final String TOKEN_VALUE_GRANT_TYPE = "client_credentials";
    /**
     * Scopes are joined by single spaces, as the OAuth scope parameter expects. The string
     * requests five scopes, including read-only line items and the names-and-roles membership
     * scope, neither of which is in SUPPORTED_SCOPES.
     */
    private static final String TOKEN_SCOPES_REQUESTED = "https://purl.imsglobal.org/spec/lti-ags/scope/lineitem https://purl.imsglobal.org/spec/lti-ags/scope/lineitem.readonly https://purl.imsglobal.org/spec/lti-ags/scope/result.readonly https://purl.imsglobal.org/spec/lti-ags/scope/score https://purl.imsglobal.org/spec/lti-nrps/scope/contextmembership.readonly";

}
