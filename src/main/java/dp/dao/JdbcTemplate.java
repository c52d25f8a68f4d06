package dp.dao;

/**
 * Spring的JdbcTemplate，BaseService按此类型注入
 */
public class JdbcTemplate extends org.springframework.jdbc.core.JdbcTemplate {
}
