/*
 * A serializable type with no fields or methods; its instances carry no data.
 */
package de.jalvebex.lti13rs.ltirs.model;

import java.io.Serializable;

public class LTILinkResourceRefType implements Serializable {
}
