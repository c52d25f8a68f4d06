/*
 * Implements MemcachedService over an injected xmemcached client. Each operation catches the
 * client's timeout, interrupt and memcached exceptions, logs them and carries on, so callers never
 * see a failure. On failure, set and del quietly do nothing, and get returns null, exactly as for
 * a miss.
 */
package dp.service.impl;

import dp.service.MemcachedService;

import java.util.concurrent.TimeoutException;

import net.rubyeye.xmemcached.MemcachedClient;
import net.rubyeye.xmemcached.exception.MemcachedException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class MemcachedServiceImpl implements MemcachedService {
    protected final Logger logger = LoggerFactory.getLogger(MemcachedServiceImpl.class);

    /**
     * Optional injection lets the bean exist without a client; every method then assumes one has
     * been set.
     */
    @Autowired(required = false)
    private MemcachedClient memcachedClient;

    /**
     * 60*60*24 = 86400 seconds, one day; used by the two-argument set.
     */
    public static int defaultExpireTime =60*60*24;

    @Override
    public MemcachedClient getMemcachedClient() {
        return memcachedClient;
    }

    @Override
    public void set(String key,Object obj){
        try {
            memcachedClient.set(key, defaultExpireTime, obj);
        } catch (TimeoutException | InterruptedException | MemcachedException e) {
            logger.error("memcached set error", e);
        }
    }

    @Override
    public void set(String key,Object obj,int expire){
        try {
            // expire is passed straight through as the memcached expiry in seconds.
            memcachedClient.set(key, expire, obj);
        } catch (TimeoutException | InterruptedException | MemcachedException e) {
            logger.error("memcached set error", e);
        }
    }

    @Override
    public Object get(String key){
        Object value=null;
        try {
            value=memcachedClient.get(key);
        } catch (TimeoutException | InterruptedException | MemcachedException e) {
            logger.error("memcached get error", e);
        }
        return value;
    }

    @Override
    public void del(String key){
        try {
            memcachedClient.delete(key);
        } catch (TimeoutException | InterruptedException | MemcachedException e) {
            logger.error("memcached del error", e);
        }
    }
}
