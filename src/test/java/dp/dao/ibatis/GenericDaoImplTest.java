/*
 * Starts an in-process Redis mock and an annotation-configured Spring context holding an in-memory
 * H2 database, the MyBatis factory and template, GenericDaoImpl, a JdbcTemplate, a transaction
 * manager, a Jedis-backed RedisTemplate and RedisServiceImpl. The tests then exercise the DAO's
 * mapped and raw SQL calls, paging, batching, metadata, the two MyBatis caches and the Redis
 * service against them. start must run first, because the Jedis bean reads the mock server's port
 * and t_user is created only after the context exists. clean empties t_user before each test, so
 * each test starts from zero rows, and static fields carry the context, service and DAO across
 * tests.
 */
package dp.dao.ibatis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.github.fppt.jedismock.RedisServer;

import dp.dao.GenericDao;
import dp.dao.JdbcTemplate;
import dp.dao.PagingList;
import dp.service.BaseService;
import dp.service.RedisService;
import dp.service.impl.RedisServiceImpl;
import dp.util.SpringUtil;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.mybatis.spring.SqlSessionFactoryBean;
import org.mybatis.spring.SqlSessionTemplate;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.DependsOn;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.data.redis.connection.RedisStandaloneConfiguration;
import org.springframework.data.redis.connection.jedis.JedisConnectionFactory;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.serializer.StringRedisSerializer;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;

/**
 * GenericDaoImpl, the MyBatis caches and RedisServiceImpl in a Spring context wired as the README tells a caller.
 */
public class GenericDaoImplTest {
    /**
     * Started before the context, so jedisConnectionFactory can read its host and port.
     */
    private static RedisServer redisServer;
    private static AnnotationConfigApplicationContext context;
    private static UserService service;
    private static GenericDao dao;
    private static JdbcTemplate jdbc;

    /**
     * Target of user.selectBean; the test expects userName to be filled from the user_name column.
     */
    public static class User {
        public Integer id;
        public String userName;
    }

    /**
     * BaseService subclass used to check that the inherited dao, jdbcTemplate and txManager fields
     * are injected from the context; getDao hands out the inherited dao, which start copies into
     * the static field.
     */
    public static class UserService extends BaseService {
        public GenericDao getDao() { return dao; }
        public int count() { return jdbcTemplate.queryForObject("select count(*) from t_user", Integer.class); }
        public boolean hasTxManager() { return txManager instanceof DataSourceTransactionManager; }
    }

    @Configuration
    static class Config {
        @Bean
        public SpringUtil springUtil() { return new SpringUtil(); }

        @Bean
        public DataSource dataSource() {
            JdbcDataSource dataSource = new JdbcDataSource();
            // DB_CLOSE_DELAY=-1 keeps the named in-memory database alive while no connection is
            // open, so t_user survives between the separate connections of MyBatis and
            // JdbcTemplate.
            dataSource.setURL("jdbc:h2:mem:dp;DB_CLOSE_DELAY=-1");
            return dataSource;
        }

        @Bean
        @DependsOn("springUtil")
        public SqlSessionFactoryBean sqlSessionFactory(DataSource dataSource) throws Exception {
            SqlSessionFactoryBean factory = new SqlSessionFactoryBean();
            factory.setDataSource(dataSource);
            // Global MyBatis settings come from dp/mybatis-config.xml, while the mapper XML files
            // under dp/test supply the statements the tests call by namespace.
            factory.setConfigLocation(new ClassPathResource("dp/mybatis-config.xml"));
            factory.setMapperLocations(new PathMatchingResourcePatternResolver().getResources("classpath:dp/test/*.xml"));
            return factory;
        }

        /**
         * The parameter is MyBatis's SqlSessionFactory interface, which Spring takes from the
         * SqlSessionFactoryBean above, since that bean is a FactoryBean.
         */
        @Bean
        public SqlSessionTemplate sqlSessionTemplate(org.apache.ibatis.session.SqlSessionFactory factory) {
            return new SqlSessionTemplate(factory);
        }

        @Bean
        public GenericDaoImpl genericDao(SqlSessionTemplate template) {
            GenericDaoImpl genericDao = new GenericDaoImpl();
            genericDao.setSqlSessionTemplate(template);
            return genericDao;
        }

        @Bean
        public JdbcTemplate jdbcTemplate(DataSource dataSource) {
            // Uses the dp.dao subtype, because BaseService is injected by that type.
            JdbcTemplate jdbcTemplate = new JdbcTemplate();
            jdbcTemplate.setDataSource(dataSource);
            return jdbcTemplate;
        }

        @Bean
        public DataSourceTransactionManager txManager(DataSource dataSource) { return new DataSourceTransactionManager(dataSource); }

        @Bean
        public JedisConnectionFactory jedisConnectionFactory() {
            // Reads the mock's port, so the server must already be running when the context is
            // built.
            return new JedisConnectionFactory(new RedisStandaloneConfiguration(redisServer.getHost(), redisServer.getBindPort()));
        }

        @Bean
        public RedisTemplate<String, Object> redisTemplate(JedisConnectionFactory factory) {
            RedisTemplate<String, Object> template = new RedisTemplate<>();
            template.setConnectionFactory(factory);
            // String keys stay readable, so pattern lookups such as IBATIS:rediscached:* and k:*
            // match; values keep the template's default JDK serialization, so stored values must
            // be Serializable, as HashMap and Integer are.
            template.setKeySerializer(new StringRedisSerializer());
            return template;
        }

        @Bean
        public RedisServiceImpl redisService() { return new RedisServiceImpl(); }

        @Bean
        public UserService userService() { return new UserService(); }
    }

    @BeforeClass
    public static void start() throws Exception {
        // Port 0 lets the mock pick a free port on the loopback address.
        redisServer = RedisServer.newRedisServer(0, InetAddress.getLoopbackAddress()).start();
        context = new AnnotationConfigApplicationContext(Config.class);
        service = context.getBean(UserService.class);
        dao = service.getDao();
        jdbc = context.getBean(JdbcTemplate.class);
        // Created once for the class; DB_CLOSE_DELAY keeps it for every later test.
        jdbc.execute("create table t_user(id int primary key, user_name varchar(50))");
    }

    @AfterClass
    public static void stop() throws Exception {
        // The context closes first, so its Redis connections are released while the mock is still
        // up.
        context.close();
        redisServer.stop();
    }

    @Before
    public void clean() {
        // Gives each test an empty table, whatever the test before it inserted.
        jdbc.update("delete from t_user");
    }

    /**
     * Builds both the parameter the user statements take and the shape converted rows come back
     * in: keys id and userName.
     */
    private static Map<String, Object> user(int id, String name) {
        Map<String, Object> user = new HashMap<>();
        user.put("id", id);
        user.put("userName", name);
        return user;
    }

    /**
     * Ids run from 1 to count and names are the prefix plus the id, e.g. users(3, "u") gives u1,
     * u2 and u3.
     */
    private static List<Map<String, Object>> users(int count, String name) {
        List<Map<String, Object>> users = new ArrayList<>();
        for (int i = 1; i <= count; i++) {
            users.add(user(i, name + i));
        }
        return users;
    }

    @Test
    public void serviceWritesAndReadsThroughTheDao() {
        // The inherited txManager was injected with the context's DataSourceTransactionManager.
        assertTrue(service.hasTxManager());
        dao.insert("user.insert", user(1, "张三"));
        // count runs on a JdbcTemplate connection and still sees the row, so the DAO's insert is
        // committed when the call returns.
        assertEquals(1, service.count());
        // By default the map's keys are converted to Java names, so the row equals user(1, "张三"),
        // keyed id and userName.
        Map<String, Object> row = dao.queryForObject("user.select", user(1, null), Map.class);
        assertEquals(user(1, "张三"), row);
        // Passing false skips the conversion, leaving H2's upper-case column name USER_NAME as the
        // key.
        Map<String, Object> raw = dao.queryForObject("user.select", user(1, null), Map.class, false);
        assertEquals("张三", raw.get("USER_NAME"));
        assertEquals("张三", dao.queryForObject("user.selectBean", user(1, null), User.class).userName);

        // update and delete return the number of affected rows, 1 here.
        assertEquals(1, dao.update("user.update", user(1, "李四")));
        assertEquals(Arrays.asList(user(1, "李四")), dao.queryForList("user.selectAll", null, Map.class));
        assertTrue(dao.queryForList("user.selectAll", null, Map.class, false).get(0).containsKey("USER_NAME"));
        assertEquals(1, dao.delete("user.delete", user(1, null)));
        // With no matching row, queryForObject gives null instead of throwing.
        assertNull(dao.queryForObject("user.select", user(1, null), Map.class));
    }

    @Test
    public void pageTwoOfTen() {
        for (Map<String, Object> user : users(25, "u")) {
            dao.insert("user.insert", user);
        }
        // Page 2 of size 10 over 25 rows: pageTotal = ceil(25/10) = 3, and pages count from 1, so
        // this page holds ids 11 to 20.
        PagingList<Map> page = dao.queryForPagingList("user.selectAll", null, 2, 10, Map.class);
        assertEquals(25, page.getCount());
        assertEquals(3, page.getPageTotal());
        assertEquals(2, page.getPageIndex());
        assertEquals(10, page.getPageSize());
        assertEquals(10, page.getList().size());
        assertEquals(user(11, "u11"), page.getList().get(0));
        assertEquals(user(20, "u20"), page.getList().get(9));
    }

    @Test
    public void batchesWriteEveryRow() {
        // A separate DAO on the same template, so the batch size can change without touching the
        // context's bean.
        GenericDaoImpl batchDao = new GenericDaoImpl();
        batchDao.setSqlSessionTemplate(dao.getSqlSessionTemplate());
        batchDao.setBatchSize(3);
        // Seven rows at batch size 3 make batches of 3, 3 and 1, so the trailing partial batch
        // must be written as well for the count to reach 7.
        batchDao.batchInsert("user.insert", users(7, "a"));
        assertEquals(7, service.count());
        batchDao.batchUpdate("user.update", users(7, "b"));
        assertEquals(7, (int) jdbc.queryForObject("select count(*) from t_user where user_name like 'b%'", Integer.class));
        batchDao.batchDelete("user.delete", users(7, "b"));
        assertEquals(0, service.count());
        try {
            // Zero is rejected with IllegalArgumentException, and the catch checks that the
            // earlier size 3 is kept.
            batchDao.setBatchSize(0);
            throw new AssertionError("batchSize 0 accepted");
        } catch (IllegalArgumentException expected) {
            assertEquals(3, batchDao.getBatchSize());
        }
    }

    @Test
    public void rawSql() {
        dao.inserBySQL("insert into t_user(id, user_name) values(1, 'a')");
        assertEquals(1, dao.updateBySQL("update t_user set user_name = 'b' where id = 1"));
        // Single rows from raw SQL are converted as well, so user_name is read back as userName.
        assertEquals("b", dao.queryForObjectBySQL("select user_name from t_user where id = 1").get("userName"));
        dao.batchInsertBySQL(Arrays.asList("insert into t_user values(2, 'c')", "insert into t_user values(3, 'd')"));
        dao.batchUpdateBySQL(Arrays.asList("update t_user set user_name = 'e' where id = 2"));
        dao.batchDeleteBySQL(Arrays.asList("delete from t_user where id = 3"));
        List<Map> rows = dao.queryForListBySQL("select id, user_name from t_user order by id");
        // List rows from raw SQL get converted keys too, and the int id column compares equal to
        // the Integer ids in user(...).
        assertEquals(Arrays.asList(user(1, "b"), user(2, "e")), rows);
        assertEquals(2, dao.deleteBySQL("delete from t_user"));
        assertEquals(0, service.count());
    }

    @Test
    public void databaseNameAndTablesOutsideATransactionLeaveNoConnectionOpen() {
        // Counts open H2 sessions before and after, so any connection left open by the metadata
        // calls would show as a higher count.
        String sessions = "select count(*) from information_schema.sessions";
        int open = jdbc.queryForObject(sessions, Integer.class);
        GenericDaoImpl fresh = new GenericDaoImpl();
        fresh.setSqlSessionTemplate(dao.getSqlSessionTemplate());
        // The name is reported in lower case as h2, so none of the vendor checks match.
        assertEquals("h2", fresh.getDatabaseName());
        assertFalse(fresh.isOracle() || fresh.isDB2() || fresh.isSQLServer() || fresh.isMySql() || fresh.isPostgreSql());
        // H2 stores unquoted identifiers in upper case, so the lookup uses T_USER.
        assertTrue(fresh.hasTable("T_USER"));
        assertFalse(fresh.hasTable("T_NONE"));
        assertEquals(open, (int) jdbc.queryForObject(sessions, Integer.class));
    }

    /** A cached select ignores a change made beside MyBatis; an update through the namespace empties the cache. */
    private void checkCache(String namespace) {
        // This insert goes around MyBatis, so no cache is touched; the first select then fills the
        // cache with a.
        jdbc.update("insert into t_user values(1, 'a')");
        assertEquals("a", dao.queryForObject(namespace + ".select", user(1, null), Map.class).get("userName"));
        jdbc.update("update t_user set user_name = 'b'");
        // The row now holds b, but the cached a is returned.
        assertEquals("a", dao.queryForObject(namespace + ".select", user(1, null), Map.class).get("userName"));
        // An update in the same namespace empties that namespace's cache, so the next select reads
        // c from the database.
        dao.update(namespace + ".update", user(1, "c"));
        assertEquals("c", dao.queryForObject(namespace + ".select", user(1, null), Map.class).get("userName"));
    }

    @Test
    public void ehcacheServesRepeatedSelects() {
        checkCache("ehcached");
    }

    @Test
    public void redisCacheServesRepeatedSelectsFromItsKeys() {
        RedisService redis = context.getBean(RedisService.class);
        checkCache("rediscached");
        // After the last select of checkCache, exactly one cached entry sits under the
        // IBATIS:rediscached: prefix.
        assertEquals(1, redis.keys("IBATIS:rediscached:*").size());
        dao.update("rediscached.update", user(1, "d"));
        // The update removes every entry of the namespace from Redis.
        assertTrue(redis.keys("IBATIS:rediscached:*").isEmpty());
    }

    @Test
    public void redisServiceSetGetDelKeysAndExpire() throws Exception {
        RedisService redis = context.getBean(RedisService.class);
        redis.set("k:1", user(1, "值"));
        assertEquals(user(1, "值"), redis.get("k:1"));
        // An explicit expiry of 1 second; k:1 above used the default of 86400.
        redis.set("k:2", 2, 1);
        assertEquals(new HashSet<>(Arrays.asList("k:1", "k:2")), redis.keys("k:*"));
        // The remaining time is just under 86400 seconds, so the bound 86000 leaves room for the
        // time spent since the set.
        assertTrue(redis.getRedisTemplate().getExpire("k:1") > 86000);
        redis.del("k:1");
        assertNull(redis.get("k:1"));
        // Sleeping 1.1 s outlasts the 1 s expiry of k:2.
        Thread.sleep(1100);
        assertNull(redis.get("k:2"));
    }
}
