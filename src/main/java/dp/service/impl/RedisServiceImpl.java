package dp.service.impl;

import dp.service.RedisService;

import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;

/**
 * Implements RedisService over an injected RedisTemplate with String keys: each write goes through
 * opsForValue with an expiry in seconds, and get, del and keys map one to one onto template calls.
 */
public class RedisServiceImpl implements RedisService {
    /**
     * Injection is optional, so the bean can be created when no RedisTemplate bean exists.
     */
    @Autowired(required = false)
    private RedisTemplate<String, Object> redisTemplate;

    /**
     * Default expiry in seconds: 60*60*24 = 86400, one day; being a mutable public static, a
     * change applies to every later one-argument set.
     */
    public static long defaultExpireTime =60*60*24;

    @Override
    public RedisTemplate<String, Object> getRedisTemplate() {
        return redisTemplate;
    }

    /**
     * Delegates with the default expiry, so no value stored this way lives forever.
     */
    @Override
    public void set(String key,Object obj){
        set(key, obj, defaultExpireTime);
    }

    @Override
    public void set(String key,Object obj,long expire){
        redisTemplate.opsForValue().set(key, obj, expire, TimeUnit.SECONDS);
    }

    @Override
    public Object get(String key){
        return redisTemplate.opsForValue().get(key);
    }

    @Override
    public void del(String key){
        redisTemplate.delete(key);
    }

    @Override
    public Set<String> keys(String pattern){
        return redisTemplate.keys(pattern);
    }
}
