package de.jalvebex.lti13.advantage.service.jwks;

import com.google.gson.Gson;
import com.nimbusds.jose.jwk.JWKSet;
import com.nimbusds.jose.jwk.KeyUse;
import com.nimbusds.jose.jwk.RSAKey;

import de.jalvebex.groupservice.model.node.Tool;
import de.jalvebex.groupservice.neodb.Neo4JBaseService;
import de.jalvebex.groupservice.service.ui.I18nService;
import de.jalvebex.lti13.advantage.internalmodel.JwksCacheKey;
import de.jalvebex.lti13.advantage.service.RestTemplateFactory;
import de.jalvebex.lti13.exception.exception.ApiLti13Exception;
import de.jalvebex.lti13.lti13models.model.jwks.Lti13JwksModel;

import java.io.Serializable;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.pac4j.jwt.util.JWKHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.EnableCaching;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

/**
 * pubKeyMap.
 * 
 * key: tool id and key id, value: the publicKey in PEM format
 */

@EnableCaching
@Service
public class JwksService implements Serializable {

	private static final Logger logger = LoggerFactory.getLogger(JwksService.class);
	private static final String MSG_KEY = "JwksService.";
	public static final String KEY_TYPE_RSA="RSA";


	private I18nService i18nService;
	private Neo4JBaseService neo4jService;
	private Locale locale;

	/**
	 * Public keys in PEM per toolId and kid. The map is only written in getPemFilePublicKey and
	 * entries are only replaced by a reread; evictJwksForPlatform leaves it untouched.
	 */
	private final Map<JwksCacheKey, String> pubKeyMap = Collections.synchronizedMap(new HashMap<>());
	private RestTemplateFactory restTemplateFactory;

	public JwksService(@Autowired Neo4JBaseService neo4JBaseService,
					   @Autowired RestTemplateFactory restTemplateFactory) {
		this.neo4jService = neo4JBaseService;
		this.i18nService = I18nService.getInstance();
		// Error messages are always translated in English.
		locale = Locale.ENGLISH;
		this.restTemplateFactory = restTemplateFactory;
	}
	
	
	/**
	 * get the jwks from the tool's keyset URL.
	 * 
	 * Cache the jwks for speed up in the pubKeyMap
	 * 
	 * Attention: if you just updated the jwks on the remote side, the old jwks is still in cache
	 * 
	 * @param tool - the tool holding the id and the keyset URL
	 * @param forceReread = true - does not get the cached version 
	 * @param kid - the id for the key
	 * 
	 * @return the pem file for id, if needed requested from remote url
	 */
	public String getPemFilePublicKey ( Tool tool, boolean forceReread, final String kid ) throws ApiLti13Exception {
		String myKid = kid;
		// Null and empty kid share one cache entry. The unchanged kid goes to the fetch, where
		// both mean "first key of the set".
		if (kid == null ) {
			myKid = "";
		}
		String toolId = tool.getToolId();
		
		JwksCacheKey cacheKey = new JwksCacheKey(tool.getToolId(), myKid);
	

		String pemFile = pubKeyMap.get(cacheKey);
		logger.debug("pemfile identifier {} pemfile is {}", cacheKey, pemFile);
		// An empty or missing cached value counts as a miss and triggers a fetch.
		if (forceReread || StringUtils.isEmpty(pemFile)) {
			String keySetUrl = tool.getToolJwksUrl();
			if (!StringUtils.isEmpty(keySetUrl)) {
				logger.info("getting Public Key for platformId {} from jwks URL {}", toolId, keySetUrl);
				logger.debug("found for Platform {} the KeysetURL {}",toolId,keySetUrl);
				pemFile = getJwksStringFromKeySetUrl(toolId, kid, keySetUrl);
				logger.debug("PlatformId {} PEM File is {}",toolId,pemFile);
			}
			else {
				logger.warn("found for tool no keyset url and now we try to use definition of public key from tool definition for tool {} ",toolId );
				logger.debug("alternative PemFile from definition is \n{}", pemFile);
			}
			// In the branch without a keyset URL this stores the value that was already there, so
			// the next call misses again.
			pubKeyMap.put(cacheKey,pemFile);
			
		}
		else {
			logger.info("took cachedFile for PEM file for platform {} \n",toolId);
		}
		return pemFile;
	}
	
	
	/**
	 * gets the jwks for the requested key from the server and converts it to a PEM public key
	 * 
	 * @param toolId
	 * @param kid
	 * @param keySetUrl
	 * @return the public key in PEM format
	 * @throws ApiLti13Exception
	 */
	public String getJwksStringFromKeySetUrl (String toolId, String kid, String keySetUrl) throws ApiLti13Exception {
		String jwksString = "";
		Gson gson = new Gson();

		try  {
			
			RestTemplate restTemplate = restTemplateFactory.getRestTemplate();
			
			logger.info("try to get jwks for toolId {} Kid {} from URL {}",toolId,kid, keySetUrl);
            ResponseEntity<Lti13JwksModel> response = restTemplate.getForEntity(keySetUrl,Lti13JwksModel.class);
            logger.debug("Response from JWKS :\n{}",response.getBody());
            if (response.getBody() == null) {
                String message = "response body from jwks call was empty ";
                logger.error(message);
                throw new ApiLti13Exception(message,"jwksIoException",HttpStatus.BAD_REQUEST);
            }
            
            // jwksString starts empty and stays empty when no key matches the kid; checkJwksString
            // then rejects it.
            jwksString = getJwksString(kid, jwksString, gson, response);
            checkJwksString(kid, jwksString);
            logger.info("Json String :{} ",jwksString);
  
			String pemFile = convertJwksPublicKeyToPemFile(jwksString, toolId);
			logger.debug("converted PEM File is \n{}",pemFile);
			return pemFile;
		} catch (Exception e) {
			logger.error(
					"Exception while getting JWKS from URL platformId {} KeyId {} keysetUrl {}",
					toolId, kid, keySetUrl,e);
			String message=i18nService.getTranslation("JwksService.msg.jwksIoException",
					locale,toolId, kid, keySetUrl,e.getMessage());
			throw new ApiLti13Exception(message,"jwksIoException",HttpStatus.BAD_REQUEST);
		}
	}

	private void checkJwksString(String kid, String jwksString) throws ApiLti13Exception {
		if (StringUtils.isEmpty(jwksString)) {
			String message = i18nService.getTranslation("JwksService.msg.noJwks",
					locale,kid);
			logger.error(message);
			throw new ApiLti13Exception(message,"noJwks",HttpStatus.BAD_REQUEST);
		}
	}


	/**
	 * Returns the JSON of a single JWK: with a kid, the first key whose "kid" equals it; without
	 * one, the first key. An empty key list throws IndexOutOfBoundsException, which the caller
	 * wraps.
	 */
	private static String getJwksString(String kid, String jwksString,
			Gson gson, ResponseEntity<Lti13JwksModel> response) {
		// if a kid is given in the header we return only this one out of the JWKS
        if (!StringUtils.isEmpty(kid)) {
        	for (Map<String, Object> jwksMap : response.getBody().getKeys()) {
    			if ((kid.equals(jwksMap.get("kid")))) {
    				jwksString = gson.toJson(jwksMap);
    	            if (logger.isDebugEnabled()) {
    	                logger.debug ("got the jwks for kid '{}' is '{}",kid,jwksString);
    	            }
    	            break;
    			}    			
    		}
        }
        else {
        	// no kid given --> just take the first key and go
        	jwksString = gson.toJson(response.getBody().getKeys().get(0));
        	logger.info ("no kid given take first key jwks='{}'",jwksString);
        }
		return jwksString;
	}

	/**
	 * converts the jwks to the matching pem file
	 * 
	 * @param jwksString
	 * @param plattformId
	 * @return the public key in PEM format
	 */
	private String convertJwksPublicKeyToPemFile(String jwksString, String plattformId) {
		Gson gson = new Gson();

		KeyPair myKeyPair = null;
		boolean hasError = false;
		
		// try to ge the jwks as it is
		try {
			myKeyPair = JWKHelper.buildRSAKeyPairFromJwk(jwksString);
		} catch (Exception e) {
			logger.error ("Exception while converting jwk to pem ",e);
			hasError = true;
		}
		// try again with the jwk re-serialized via gson
		if (hasError) {
			Map<String, Object> jwkMap = (Map<String, Object>) gson.fromJson(jwksString,Map.class);
			String modifiedString = "";
			logger.info("jwk with x5c x5t is \n{}",jwksString);
			try {
				modifiedString = gson.toJson(jwkMap);
				logger.info("modefied String :\n{}",modifiedString);
				myKeyPair = JWKHelper.buildRSAKeyPairFromJwk(modifiedString);
				if (logger.isDebugEnabled()) {
					logger.debug("keypair public key as pem \n{} ", RSAUtils.getPEMFromPublicKey(myKeyPair.getPublic()));
				}
				hasError = false;
			} catch (Exception e) {
				logger.error ("Exception while decode modified String ",e);
				hasError = true;
			}
		}
		// try the same but remove x5t and x5c
		String modifiedString = "";
		if (hasError) {
			try {
				Map<String, Object> jwkMap = (Map<String, Object>) gson.fromJson(jwksString,Map.class);

				logger.info ("remove x5c and x5t from JWK and try again to get the public key ");
				jwkMap.remove("x5c");
				jwkMap.remove("x5t");
				modifiedString = gson.toJson(jwkMap);
				logger.info("modified String after removing x5c and x5t :\n{}",modifiedString);
				myKeyPair = JWKHelper.buildRSAKeyPairFromJwk(modifiedString);
			} catch (Exception e) {
				logger.error ("Exception while decode JWK after removing x5c and x5t jwk {} ",modifiedString,e);
				// Propagates to getJwksStringFromKeySetUrl, where it becomes jwksIoException.
				throw e;
			}
		}
		logger.debug ("platformId {}  Key Algorithm {}",plattformId,myKeyPair.getPublic().getAlgorithm());
		return RSAUtils.getPEMFromPublicKey(myKeyPair.getPublic());
	}
	
	/**
	 * generates the JWKS entry from the private key as PEM
	 * 
	 * @param privateKeyAsPem
	 * @param platformId
	 * @param type
	 * @param keyId
	 * @return the JWKS as JSON, or null on missing key or error
	 */
	private String generateJWKSFromPrivateKeyWithPem(String privateKeyAsPem, String platformId, String type,String keyId) {
		Gson gson = new Gson();
		try {

			if (privateKeyAsPem == null) {
				logger.warn("{} :'{}' pemfile for private key is null  retuning null",type, platformId);
				return null;
			}
			
			PrivateKey privateKey = RSAUtils.getPrivateKeyFromPEM(privateKeyAsPem);

			
			RSAPrivateKey rsaprivateKey = (RSAPrivateKey) privateKey;
			logger.info("{} {} {} RSAPrivate Key Alg: {}",type, platformId,rsaprivateKey.getClass(),
					rsaprivateKey.getAlgorithm());
			// Only the CRT form carries the public exponent needed for the public key.
			RSAPrivateCrtKey privk = (RSAPrivateCrtKey)rsaprivateKey;
			RSAPublicKeySpec publicKeySpec = new RSAPublicKeySpec(privk.getModulus(), privk.getPublicExponent());
	
			KeyFactory keyFactory = KeyFactory.getInstance(KEY_TYPE_RSA);
				
			PublicKey publicKey = keyFactory.generatePublic(publicKeySpec);
			RSAPublicKey rsaPublicKey = (RSAPublicKey) publicKey;
			// Nimbus way to get to JWKS from the derived public key
			RSAKey key = new RSAKey.Builder(rsaPublicKey)
				    .keyUse(KeyUse.SIGNATURE)
				    .keyID(keyId)
				    .build();
			JWKSet jwkSet = new JWKSet(key);
			String jwks = gson.toJson(jwkSet.toJSONObject());

			logger.info("jwks calculated is JWKS:'{}'", jwks);
			return jwks;
		} catch (Exception e) {
			logger.error("Exception during JWKS generation ", e );
			return null;
		}
	}

	/**
	 * logs an eviction request for the platform jwks; the cache is not changed
	 *
	 * @param platformId
	 */
	public void evictJwksForPlatform(String platformId) {
		logger.info("evict JWKS for Platform {} " , platformId );

	}

	
	
	/**
	 * generates the own JWKS as platform for the given tool,
	 * calculated from the private key stored with the tool
	 *
	 * @return the JWKS as JSON, or null if no tool is found or generation fails
	 */
	public String generateMyJwksAsPlatformFromPrivateKeyForTool(String toolId) {
		try {
			logger.info("generate jwks for platformid '{}' ",toolId);
			List<Tool> toolList = neo4jService.getToolsById(toolId);
			if (toolList.isEmpty()) {
				logger.info ("nothing found for tool with id {} " , toolId);
				return null;
			}
			// If several tools share the id, only the first is used.
			Tool tool = toolList.get(0);
			if (logger.isDebugEnabled()) {
				logger.debug("platformId {} platformDefiniton  is {}",tool.getToolId() , tool);
			}
			String jwks = generateJWKSFromPrivateKeyWithPem(tool.getPrivateKeyAsPem(), toolId, "platform",tool.getKeyId());
			if (logger.isDebugEnabled()) {
				logger.debug ("platformid '{}' generated jwks is {}",toolId,jwks);
			}
			return jwks;
		}
		catch (Exception e) {
			logger.error ("Exception during JWKS generation for platform '{}' returning null" , toolId,e);
			return null;
		}
	}
}
