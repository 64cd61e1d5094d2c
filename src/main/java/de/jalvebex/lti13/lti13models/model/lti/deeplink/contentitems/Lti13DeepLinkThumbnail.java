package de.jalvebex.lti13.lti13models.model.lti.deeplink.contentitems;

/**
 * the thumbnail of a content item in the deep linking response: url, width and height like the icon
 */
public class Lti13DeepLinkThumbnail extends Lti13DeepLinkIcon {
}
