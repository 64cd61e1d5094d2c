/*
 * Returns a task icon URL unchanged when it is a local path or answers a HEAD request, and a local
 * fallback image path otherwise; results are cached by URL.
 */
package de.jalvebex.groupservice.service.groupservice;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;

@Component
public class TaskIconUrlChecker {

  private final Logger LOG = LoggerFactory.getLogger(TaskIconUrlChecker.class);

  @Cacheable(value = "taskUrlCache", key = "#url")
  public String getTaskUrl(String url) {

    RestTemplate restTemplate = new RestTemplate();

    // local paths are returned without checking
    if (url.startsWith("/neoc/")) {
      return url;
    }

    try {
      // Any failure here, including an error status, leads to the fallback image.
      restTemplate.headForHeaders(url);

      return url;

    } catch (Exception e) {

      LOG.info("Check TaskUrl Exception {}", e.getMessage());

      return "/neoc/images/URL_LTI.png";
    }
  }


}
