/*
 * Sends JSON or form data to absolute URLs through a caller-supplied RestTemplate and turns
 * unaccepted outcomes into ApiLti13Exception. Each send method builds the URI, calls exchange and
 * checks the status against the caller's okCodes. Any exception in that block, including one from
 * checkErrorCodes, goes to handleException. That method rethrows with BAD_REQUEST unless it sees
 * an accepted 404, and in that case the send method returns null.
 */
package de.jalvebex.lti13.tool.service.rest;

import de.jalvebex.lti13.exception.exception.ApiLti13Exception;

import jakarta.validation.constraints.NotNull;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;

@Service
public class RestService {
	
    public static final List<HttpStatus> OK_CODES=new ArrayList<>(Arrays.asList(
            HttpStatus.OK,HttpStatus.CREATED,HttpStatus.ACCEPTED
    ));

    public static final List<HttpStatus> OK_REDIRECT=new ArrayList<>(Arrays.asList(
            HttpStatus.OK,HttpStatus.PERMANENT_REDIRECT,HttpStatus.CREATED,HttpStatus.FOUND,HttpStatus.MOVED_PERMANENTLY,HttpStatus.ACCEPTED
    ));

    /**
     * Pass this where a missing resource is an expected answer: handleException then lets a 404
     * through and the send method returns null.
     */
    public static final List<HttpStatus> OK_CODES_AND_NOT_FOUND=new ArrayList<>(Arrays.asList(
            HttpStatus.OK,HttpStatus.CREATED,HttpStatus.NOT_FOUND
    ));



	static final long serialVersionUID = 1L;
    private static final Logger logger = LoggerFactory.getLogger(RestService.class);

    /**
     * The thrown exception always carries BAD_REQUEST, whatever status the server sent; the
     * message lists the accepted codes and the one received.
     */
    public static void checkErrorCodes(ResponseEntity<? extends Object> response, List<HttpStatus> okCodes) throws ApiLti13Exception {
        // check Result codes
        if (response.getStatusCode() == null || !okCodes.contains(response.getStatusCode())) {
            String message=String.format("ResponseCode != %s ResponseCode %s",okCodes,response.getStatusCode());
            logger.info(message);
            throw new ApiLti13Exception(message,"ERROR", HttpStatus.BAD_REQUEST);
        }
    }

    public static void handleException(Exception e,String txt, List<HttpStatus> okCodes) throws ApiLti13Exception {
        if (e instanceof HttpClientErrorException he) {
            logger.info("Response is "+new String(he.getResponseBodyAsByteArray()));
            // With RestTemplate's default error handler a 4xx reply arrives as
            // HttpClientErrorException rather than as a response, so this is where an accepted 404
            // is recognised.
            if (he.getRawStatusCode()== HttpStatus.NOT_FOUND.value()&& okCodes.contains(HttpStatus.NOT_FOUND) ) {
                logger.debug("returned statuscode 404 which is also valid");
                return;
            }
        }

        String message=String.format("unexpected Exception at %s Exception: %s",txt, e.getMessage());
        logger.warn(message,e);
        throw new ApiLti13Exception(message,"ERROR",HttpStatus.BAD_REQUEST);
    }



    public <T> T putOrPostDataJson(RestTemplate restTemplate,String urlPart, HttpMethod httpMethod, Class<T> type, Object body, List<HttpStatus> okCodes) throws ApiLti13Exception {
        try {
            URI apiUri=createApiUri(urlPart);
            logger.debug("putting Data Clazz {} URL {} ",body.getClass().getName(),apiUri.toURL());
            var headers= new HttpHeaders();
            headers.add(HttpHeaders.CONTENT_TYPE, "application/json;charset=UTF-8");

            HttpEntity<T> entity = new HttpEntity(body,headers);
            ResponseEntity<T> response = restTemplate.exchange(apiUri, httpMethod,entity, type);
            checkErrorCodes(response,okCodes);
            return response.getBody();
        } catch ( Exception e) {
            logger.info("Exception while Put or Post Data ",e);
            // Also reached when checkErrorCodes throws, so that exception is wrapped again with
            // this text; a null body fails at getClass above and lands here too.
            handleException(e,"at put data ",okCodes);
            return null;
        }
    }

    public <T> ResponseEntity<T> putOrPostDataFormData(RestTemplate restTemplate, String urlPart, HttpMethod httpMethod, Class<T> type, @NotNull MultiValueMap map, @NotNull List<HttpStatus> okCodes) throws ApiLti13Exception {

        try {
            URI apiUri=createApiUri(urlPart);
            logger.info("putting FormData {} URL {} ",map,apiUri.toURL());
            var headers=new HttpHeaders();

            // No Content-Type is set, so RestTemplate's form converter chooses it from the map's
            // contents.
            HttpEntity<?> entity = new HttpEntity<>(map,headers);
            ResponseEntity<T> response = restTemplate.exchange(apiUri, httpMethod,entity, type);
            checkErrorCodes(response,okCodes);
            logger.debug("Result {} ",response.getBody());
            // Returns the whole ResponseEntity, unlike the JSON method, so callers also see status
            // and headers.
            return response;
        } catch ( Exception e) {
            logger.info("Exception while Put or Post Data ",e);
            handleException(e,"at put data ",okCodes);
            return null;
        }
    }


    public URI createApiUri(String urltoBeUsed) throws MalformedURLException, URISyntaxException {
        URL apiUrl=new URL(urltoBeUsed);

        return apiUrl.toURI();
    }



}
