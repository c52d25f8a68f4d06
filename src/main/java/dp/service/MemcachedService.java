/*
 * Contract for a thin memcached wrapper: store with optional expiry, read, delete, and raw client
 * access.
 */
package dp.service;

import net.rubyeye.xmemcached.MemcachedClient;

public interface MemcachedService {
    MemcachedClient getMemcachedClient();

    void set(String key,Object obj);

    void set(String key,Object obj,int expire);

    Object get(String key);

    void del(String key);
}
