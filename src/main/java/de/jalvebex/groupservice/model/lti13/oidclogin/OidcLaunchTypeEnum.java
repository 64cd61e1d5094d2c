/*
 * Kinds of launch: a regular LTI launch or a deep linking launch.
 */
package de.jalvebex.groupservice.model.lti13.oidclogin;

public enum OidcLaunchTypeEnum {
    LTI_LAUNCH,
    LTI_DEEP_LINK_LAUNCH
}
