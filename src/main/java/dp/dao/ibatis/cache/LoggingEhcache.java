/*
 * Wraps EhcacheCache in MyBatis's LoggingCache, which logs the hit ratio on each lookup.
 */
package dp.dao.ibatis.cache;

import org.apache.ibatis.cache.decorators.LoggingCache;

/**
 * 使用此包装类，可以在控制台输出缓存命中情况
 *
 * @eg <cache type="dp.dao.ibatis.cache.LoggingEhcache"></cache>
 */
public final class LoggingEhcache extends LoggingCache
{
    public LoggingEhcache(String id)
    {
        super(new EhcacheCache(id));
    }
}
