/*
 * Contract for a Redis key-value wrapper; keys(pattern) lets callers such as RedisCache find and
 * clear groups of keys.
 */
package dp.service;

import java.util.Set;

import org.springframework.data.redis.core.RedisTemplate;

public interface RedisService {
    RedisTemplate<String, Object> getRedisTemplate();

    void set(String key,Object obj);

    void set(String key,Object obj,long expire);

    Object get(String key);

    void del(String key);

    Set<String> keys(String pattern);
}
