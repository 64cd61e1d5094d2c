/*
 * Starts LTI dynamic registration of a tool by returning an HTML page whose form submits itself on
 * load and sends the browser by GET to the tool's registration start URL. The form carries this
 * platform's configuration URL for the tool and the tool id as hidden fields, and the page is
 * always answered with status 200.
 */
package de.jalvebex.groupservice.service.dynreg;

import de.jalvebex.lti13.advantage.helper.HtmlTagWriter;

import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.HtmlUtils;

@Component
public class DynamicRegistrationService implements Serializable {

    private static final Logger LOG = LoggerFactory.getLogger(DynamicRegistrationService.class);
    private static final String URL_FORMAT = "%s?openid_configuration=%s&registration_token=%s";
    private static final String URL_FORMAT_OUR_URL_FOR_CONFIG = "%s%s%s?toolId=%s";


    private final String baseUrl;


    public DynamicRegistrationService(@Value("${platform.hosturi}") String baseUrl
   ) {
        this.baseUrl = baseUrl;
    }

    public ResponseEntity<String> initDynRegistration(String dynRegStartUrl, String toolId){
        // The parts are joined without a separator, so baseUrl must end with a slash; for toolId 7
        // the result is baseUrl followed by
        // platformapi/v1/lti13/.well-known/opendid-configuration?toolId=7.
        String ourConfigUrl = String.format(URL_FORMAT_OUR_URL_FOR_CONFIG,baseUrl, "platformapi/v1/lti13/", ".well-known/opendid-configuration",toolId);
        String url = String.format(URL_FORMAT,dynRegStartUrl,ourConfigUrl,toolId);

        RestTemplate restTemplate = new RestTemplate();
        String method = "GET";

        StringBuilder sb = new StringBuilder("<Html>");
        String body = "<body onload=\"document.launchform.submit()\">";
        sb.append("<!DOCTYPE html>").append(body);
        // The start URL comes from the caller, so it is HTML-escaped before it goes into the
        // action attribute; String.valueOf turns null into the text null instead of failing.
        sb.append("<form  action=\""+ HtmlUtils.htmlEscape(String.valueOf(dynRegStartUrl))+"\" method=\""+method.toLowerCase()+"\" name=\"launchform\" id=\"launchform\"> ");
        HtmlTagWriter.appendHiddenField("openid_configuration",ourConfigUrl,sb);
        HtmlTagWriter.appendHiddenField("toolId",toolId,sb);
        HtmlTagWriter.appendHiddenField("registration_token",toolId,sb);
        sb.append("</form>");
        sb.append("<div style=\"align-content: center;background-color=\"light-grey\">Bitte warten Sie, Sie werden zur dynamischen Registrierung weitergeleitet</div>");

        LOG.info("result {}", sb);
        return ResponseEntity.ok(sb.toString());
    }
}
