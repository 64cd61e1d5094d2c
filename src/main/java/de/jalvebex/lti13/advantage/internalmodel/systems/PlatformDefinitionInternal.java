/*
 * Platform definition model that Jackson reads while ignoring unknown JSON properties; each
 * constructor passes six values to the parent, and equality and hashing defer to the parent once
 * the exact class matches.
 */
package de.jalvebex.lti13.advantage.internalmodel.systems;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import de.jalvebex.lti13.lti13models.model.lti.gateway.Lti13PlatformDefinition;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PlatformDefinitionInternal extends Lti13PlatformDefinition implements Serializable {

	public PlatformDefinitionInternal(){
		// All six parent fields start as null, to be filled later by deserialization or setters.
		super(null,null,null,null,null,null);
	}

	public PlatformDefinitionInternal(String plattformId){
		// Only the platform id comes from the caller; the other five values are fixed
		// placeholders, with "get" as the login method.
		super(plattformId,
				"ClientIdVonMoodle",
				"<yourMoodleUrl>/mod/lti/certs.php",
				"<yourMoodleUrl>/mod/lti/token.php",
				"<yourMoodleUrl>/mod/lti/auth.php",
				"get");
	}


	public PlatformDefinitionInternal(String platformKey, String clientId,String keysetUrl,
									  String oAuth2Url, String oidcAuthUrl,String oidcLoginMethod) {
		super(platformKey,clientId,keysetUrl,oAuth2Url,oidcAuthUrl,oidcLoginMethod);
	}


	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// Compares exact classes instead of using instanceof, so a subclass or plain parent
		// instance never equals this one.
		if (o == null || !o.getClass().equals(PlatformDefinitionInternal.class)) return false;
		PlatformDefinitionInternal that = (PlatformDefinitionInternal) o;
		return super.equals(that);
	}

	@Override
	public int hashCode() {
		return super.hashCode();
	}
}
