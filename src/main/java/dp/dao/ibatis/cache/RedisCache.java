/*
 * Stores MyBatis cached query results in Redis through the RedisService bean, under keys shaped
 * "IBATIS:<id>:<md5 of key>". Single entries go through getKey. getSize and clear instead match
 * the whole "IBATIS:<id>:*" pattern and act on every key it returns.
 */
package dp.dao.ibatis.cache;

import dp.service.RedisService;
import dp.util.SpringUtil;

import java.io.Serializable;
import java.util.Set;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.ibatis.cache.Cache;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RedisCache implements Cache {
	protected final Logger logger = LoggerFactory.getLogger(RedisCache.class);
	private final ReadWriteLock readWriteLock = new ReentrantReadWriteLock();
	private final String COMMON_CACHE_KEY="IBATIS:";
	private String id;

	RedisService redis;

	public RedisCache(String id) {
		if (id == null) {
			throw new IllegalArgumentException("必须传入ID");
		}
		this.id = id;
		// Looked up from Spring at construction, so the application context must be ready before
		// MyBatis builds this cache.
		redis=SpringUtil.getBean(RedisService.class);
	}

	private String getKey(Object key){
		StringBuilder accum = new StringBuilder();
		accum.append(COMMON_CACHE_KEY);
		accum.append(this.id).append(":");
		accum.append(DigestUtils.md5Hex(String.valueOf(key)));
		return accum.toString();
	}

	/**
	 * Glob pattern covering every entry of this cache id, for example "IBATIS:UserMapper:*".
	 */
	private String getKeys(){
		return new StringBuilder(COMMON_CACHE_KEY).append(this.id).append(":").append("*").toString();
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public int getSize() {
		Set<String> keys =redis.keys(getKeys());
		return keys.size();
	}

	@Override
	public void putObject(Object key, Object value) {
		// A value that does not implement Serializable fails here with ClassCastException.
		redis.set(getKey(key), (Serializable) value);
	}

	@Override
	public Object getObject(Object key) {
		return redis.get(getKey(key));
	}

	@Override
	public Object removeObject(Object key) {
		redis.del(getKey(key));
		return null;
	}

	@Override
	public void clear() {
		Set<String> keys =redis.keys(getKeys());
		for(String key:keys){
			redis.del(key);
		}
	}

	@Override
	public ReadWriteLock getReadWriteLock() {
		return this.readWriteLock;
	}
}
