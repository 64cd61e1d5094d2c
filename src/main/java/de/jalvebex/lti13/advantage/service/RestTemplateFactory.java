/*
 * Spring service that builds a fresh RestTemplate on every call, without caching or sharing one.
 */
package de.jalvebex.lti13.advantage.service;

import java.io.Serializable;

import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

@Service
public class RestTemplateFactory  implements Serializable {

	public RestTemplate getRestTemplate(){
		return new RestTemplate();
	}
}
