/*
 * Logs, at info level, the key and the old and new value of each cache event handed to onEvent, to
 * trace cache changes.
 */
package de.jalvebex.groupservice.service.cache;

import org.ehcache.event.CacheEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CacheListener {

  private static final Logger LOG = LoggerFactory.getLogger(CacheListener.class);

  public void onEvent(CacheEvent<Object, Object> cacheEvent) {
    LOG.info("CacheKey {} , old Value {} new Value {}",
      cacheEvent.getKey(),
      cacheEvent.getOldValue(),
      cacheEvent.getNewValue());
  }
}
