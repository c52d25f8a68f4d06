/*
 * Backs a MyBatis second-level cache with an Ehcache region named after the cache id. Every
 * instance shares one process-wide CacheManager, and the constructor creates the region on first
 * use. Get, put and remove all pass through getKey, so entries are stored under prefixed, hashed
 * string keys.
 */
package dp.dao.ibatis.cache;

import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Ehcache;
import net.sf.ehcache.Element;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.ibatis.cache.Cache;

public class EhcacheCache implements Cache {
    private static final String COMMON_CACHE_KEY="IBATIS:";
    /**
     * CacheManager.create() returns the JVM-wide singleton manager, so two instances built with
     * the same id share one region.
     */
    private static final CacheManager cacheManager = CacheManager.create();
    private final ReadWriteLock readWriteLock = new ReentrantReadWriteLock();

    /**
     * Builds "IBATIS:" + id + ":" + the MD5 hex of String.valueOf(key). For example, id
     * "UserMapper" gives "IBATIS:UserMapper:" followed by 32 hex characters, however large the
     * MyBatis key is.
     */
    private String getKey(Object key){
        StringBuilder accum = new StringBuilder();
        accum.append(COMMON_CACHE_KEY);
        accum.append(this.id).append(":");
        accum.append(DigestUtils.md5Hex(String.valueOf(key)));
        return accum.toString();
    }

    private final String id;
    private final Ehcache cache;

    public EhcacheCache(String id) {
        if (id == null) {
            throw new IllegalArgumentException("必须传入ID");
        }
        this.id = id;

        // Creates the region with the manager's default settings only when it is absent, so a
        // region already configured under this id keeps its own settings.
        if(!cacheManager.cacheExists(this.id)){
            cacheManager.addCache(this.id);
        }
        this.cache=cacheManager.getCache(id);
    }

    @Override
    public void clear() {
        this.cache.removeAll();
    }

    @Override
    public String getId() {
        return this.id;
    }

    @Override
    public Object getObject(Object key) {
        String keyStr=getKey(key);
        Element cachedElement=cache.get(keyStr);
        if (cachedElement == null) {
            return null;
        }
        return cachedElement.getObjectValue();
    }

    @Override
    public ReadWriteLock getReadWriteLock() {
        return this.readWriteLock;
    }

    @Override
    public int getSize() {
        return cache.getSize();
    }

    @Override
    public void putObject(Object key, Object value) {
        String keyStr=getKey(key);
        cache.put(new Element(keyStr, value));
    }

    @Override
    public Object removeObject(Object key) {
        String keyStr=getKey(key);
        cache.remove(keyStr);
        return null;
    }
}
