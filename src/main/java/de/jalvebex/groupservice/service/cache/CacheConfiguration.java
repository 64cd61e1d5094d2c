/*
 * Registers three named JCache caches when Spring Boot hands over the cache manager, and switches
 * on Spring's caching annotations. All caches get the same settings from one builder and differ
 * only in lifetime: one minute for task URLs and LTI launches, thirty minutes for registrations.
 */
package de.jalvebex.groupservice.service.cache;

import java.util.ArrayList;
import java.util.List;

import javax.cache.CacheManager;
import javax.cache.configuration.FactoryBuilder;
import javax.cache.configuration.MutableCacheEntryListenerConfiguration;
import javax.cache.configuration.MutableConfiguration;
import javax.cache.event.CacheEntryListener;
import javax.cache.expiry.CreatedExpiryPolicy;
import javax.cache.expiry.Duration;

import org.springframework.boot.autoconfigure.cache.JCacheManagerCustomizer;
import org.springframework.cache.annotation.EnableCaching;
import org.springframework.context.annotation.Configuration;

@Configuration
@EnableCaching
public class CacheConfiguration implements JCacheManagerCustomizer {
    public static final String CACHE_NAME_TASK_URL = "taskUrlCache";
    public static final String CACHE_NAME_REGISTRATION = "registrationCache";
    public static final String CACHE_NAME_OIDC_LTI13_LAUNCH = "ltiLauchCache";

    private final List<CacheEntryListener<String, Object>> cacheEntryListeners = new ArrayList<>();

    @Override
    public void customize(CacheManager cacheManager) {
        // JCache raises an exception when a cache name is created twice, so each cache is created
        // only if the manager does not know it yet.
        if (cacheManager.getCache(CACHE_NAME_TASK_URL) == null) {
            cacheManager.createCache(CACHE_NAME_TASK_URL,getMutableConfig(Duration.ONE_MINUTE));
        }
        if (cacheManager.getCache(CACHE_NAME_REGISTRATION) == null) {
            cacheManager.createCache(CACHE_NAME_REGISTRATION,getMutableConfig(Duration.THIRTY_MINUTES));
        }
        if (cacheManager.getCache(CACHE_NAME_OIDC_LTI13_LAUNCH) == null) {
            cacheManager.createCache(CACHE_NAME_OIDC_LTI13_LAUNCH,getMutableConfig(Duration.ONE_MINUTE));
        }
    }

    private  MutableConfiguration<String, Object> getMutableConfig( Duration expiryPolicyDuration) {
        // Expiry counts from creation, so an entry disappears a fixed time after it was put,
        // however often it is read or updated; store-by-value makes the cache hold copies, not the
        // caller's objects.
        MutableConfiguration<String, Object> configuration = new MutableConfiguration<String, Object>()
                .setExpiryPolicyFactory(CreatedExpiryPolicy.factoryOf(expiryPolicyDuration))
                .setStoreByValue(true)
                .setStatisticsEnabled(true)
                .setStatisticsEnabled(true);
        // Every listener in the list is attached to each cache with old values included,
        // synchronous delivery and no filter.
        cacheEntryListeners.forEach(
                listener -> configuration.addCacheEntryListenerConfiguration(
                            new MutableCacheEntryListenerConfiguration(new FactoryBuilder.SingletonFactory(listener), null, true,true)));
        return configuration;
    }
}
