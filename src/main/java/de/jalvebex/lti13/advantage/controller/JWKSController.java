/*
 * Serves JSON Web Key Sets at two routes, one by platform id and one by tool id. Both routes hand
 * their path id to the same JwksService method. The platform route generates the JWKS on every
 * request. The tool route keeps the first successful result per toolId in a concurrent map and
 * serves it from there afterwards. A null result becomes 404, and an exception becomes 400 with
 * the message appended to a German error text.
 */
package de.jalvebex.lti13.advantage.controller;

import de.jalvebex.lti13.advantage.service.jwks.JwksService;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@CrossOrigin( origins = "*")
@RequestMapping( path = "/platformapi/v1/lti13/" )
public class JWKSController {

    private static final Logger logger    = LoggerFactory.getLogger(JWKSController.class);

    /**
     * Holds JWKS strings keyed by toolId and is shared by all requests. Nothing in this class
     * removes an entry once it is stored.
     */
    private final Map<String,String> cacheToolKeys = new ConcurrentHashMap<>();


    private JwksService jwksService;


    @RequestMapping( method = RequestMethod.GET ,produces = "application/json", value="platform/{platformId}/jwks")
    public ResponseEntity<String> getJwksJsonForPlatform(@PathVariable String platformId) {
        String errorMessage ="";
        String cachedJwks = "";
        try {
            // A null from the service means no keys for that id and gives 404.
            cachedJwks = jwksService.generateMyJwksAsPlatformFromPrivateKeyForTool(platformId);
            if (cachedJwks == null) {
                return ResponseEntity.notFound().build();
            }
            return ResponseEntity.ok(cachedJwks);
        } catch (Exception e) {
            errorMessage = e.getMessage();
            // With SLF4J, a throwable in the last position of the argument array is logged as the
            // stack trace and is not used to fill a placeholder.
            logger.error("Exception during genereation of jwks for platformid {} message:{} ",new Object[]{platformId, errorMessage, e});
            return ResponseEntity.badRequest().body("Fehler bei der JWKS Generierung " + errorMessage);
        }
    }

    @RequestMapping(  method = RequestMethod.GET,  produces = "application/json",  value="tool/{toolId}/jwks")
    public ResponseEntity<String> getJwksJsonForTool(@PathVariable String toolId) {

        String errorMessage ="";
        String cachedJwks = "";
        try {

             // Only a non-null result is stored, so a 404 is looked up again on the next request.
             if (! cacheToolKeys.containsKey(toolId)) {
                 cachedJwks = jwksService.generateMyJwksAsPlatformFromPrivateKeyForTool(toolId);
                 if (cachedJwks == null) {
                     return ResponseEntity.notFound().build();
                 }
                 // Any later request for this toolId skips the service and is answered from this
                 // map.
                 cacheToolKeys.put(toolId,cachedJwks);
             }
             else{
                cachedJwks = cacheToolKeys.get(toolId);
                logger.debug("use cached jwks for toolid {} key: {} ",toolId,cachedJwks);
            }

            return ResponseEntity.ok(cachedJwks);
        } catch (Exception e) {
            errorMessage = e.getMessage();
            logger.error("Exception during genereation of jwks {} {} ", new Object[]{toolId, errorMessage, e});
            return ResponseEntity.badRequest().body("Fehler bei der JWKS Generierung " + errorMessage);
        }
    }


    @Autowired
    public void setJwksService(JwksService jwksService) {
        this.jwksService = jwksService;
    }
}
