/*
 * Accepts LTI login initiation for a platform id both as a form POST and as a GET with query
 * parameters. Both routes pass the parameters into one shared handler. That handler calls
 * TokenService.grantAccessToken with the parameters and the platform id, and turns failures into
 * error responses with the exception message as the body.
 */
package de.jalvebex.lti13.advantage.controller;

import de.jalvebex.lti13.advantage.service.token.TokenService;
import de.jalvebex.lti13.exception.exception.ApiLti13Exception;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.util.MultiValueMap;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@CrossOrigin( origins = "*")
@RequestMapping( path = "platformapi/v1/lti13/" )
public class LoginInitController {

    private static final Logger logger    = LoggerFactory.getLogger(LoginInitController.class);

    private TokenService tokenService;

    /**
     * The form-encoded body becomes the parameter map.
     */
    @RequestMapping( method = RequestMethod.POST , value = "platform/{platformId}/login_init" )
    public ResponseEntity<Object> launchLtiForAllAsPost(@RequestBody MultiValueMap<String, String> formData, @PathVariable String platformId,
            HttpServletRequest request, HttpServletResponse response ) {

        return getAccessToken(formData, platformId,request,response);
    }

    @RequestMapping( method = RequestMethod.GET , value = "platform/{platformId}/login_init" )
    public ResponseEntity<Object> launchLtiForAllAsGet(@RequestParam MultiValueMap<String, String> formData, @PathVariable String platformId,
            HttpServletRequest request, HttpServletResponse response ) {
        return getAccessToken(formData, platformId,request,response);
    }

    /**
     * The request and response objects are passed along but never read. Only the parameter map and
     * platformId reach the token service.
     */
    private ResponseEntity getAccessToken(MultiValueMap<String, String> formData, String platformId,HttpServletRequest request, HttpServletResponse response){
        try {
            logger.info( "FormData {} platformId {} ", formData, platformId );
            tokenService.grantAccessToken(formData,platformId);
            logger.info( "granted Token for platformId {}",platformId);

            return ResponseEntity.status(500).body("not implemented");
        } catch (ApiLti13Exception e) {

            // The status comes from the exception. Any other exception falls through to a fixed
            // 500.
            logger.error( "Exception {} HttpStatus {}", e.getMessage(),e.getHttpStatus().value());
            return ResponseEntity.status(e.getHttpStatus().value()).body(e.getMessage());
        } catch (Exception e) {
            logger.error( "Exception {} HttpStatus {}", e.getMessage(),500);
            return ResponseEntity.status(500).body(e.getMessage());
        }
    }

    @Autowired
    public void setTokenService(TokenService tokenService) {
        this.tokenService = tokenService;
    }
}
