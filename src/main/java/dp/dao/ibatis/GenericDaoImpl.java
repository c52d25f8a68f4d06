/*
 * Implements GenericDao on a Spring-injected SqlSessionTemplate, which must be set before any
 * call. Single-row, list and page queries go through the template and by default copy Map rows
 * into new maps whose keys pass through BeanUtil.filedNameToJavaName. Batch methods open their own
 * BATCH-mode session and commit in chunks of batchSize. The database product name is read once
 * from JDBC metadata and cached, and the is* checks compare it against lower-case constants. The
 * BySQL methods route raw SQL through statements in the common namespace.
 */
package dp.dao.ibatis;

import com.github.pagehelper.Page;

import dp.dao.GenericDao;
import dp.dao.PagingList;
import dp.util.BeanUtil;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.session.ExecutorType;
import org.apache.ibatis.session.RowBounds;
import org.apache.ibatis.session.SqlSession;
import org.mybatis.spring.SqlSessionTemplate;
import org.mybatis.spring.SqlSessionUtils;
import org.springframework.jdbc.datasource.DataSourceUtils;

public class GenericDaoImpl implements GenericDao 
{

	/**
	 * These constants are compared against the lower-cased getDatabaseProductName() value, so they
	 * must stay lower case.
	 */
	private static final String ORACLE = "oracle";
	
	private static final String DB2 = "db2";
	
	private static final String SQLSERVER = "microsoft sql server";
	
	private static final String MYSQL = "mysql";
	
	private static final String POSTGRESQL = "postgresql";

	/**
	 * Caches the lower-case product name; it stays null until the first getDatabaseName() call.
	 */
	private String databaseName = null;
	
	/**
	 * Sets how many rows go into each commit in the batch methods; setBatchSize rejects values
	 * below 1, which also keeps the modulo in the batch loops from dividing by zero.
	 */
	private int batchSize = 500;

	protected SqlSessionTemplate sqlSessionTemplate;
	
	public int getBatchSize() {
		return batchSize;
	}

	public void setBatchSize(int batchSize) {
		if(batchSize<1) {
			throw new IllegalArgumentException("batchSize不能小于1");
		}
		this.batchSize = batchSize;
	}

	public SqlSessionTemplate getSqlSessionTemplate() {
		return sqlSessionTemplate;
	}

	public void setSqlSessionTemplate(SqlSessionTemplate sqlSessionTemplate) {
		this.sqlSessionTemplate = sqlSessionTemplate;
	}

	public String getDatabaseName() {
		// Only the first call opens a connection; later calls return the cached string.
		if(databaseName==null){
			Connection conn = null;
			try {
				conn = getConnection();
				DatabaseMetaData databaseMetaData = conn.getMetaData();
				databaseName = databaseMetaData.getDatabaseProductName();
				databaseName = databaseName.toLowerCase();
			} catch (SQLException e) {
				// The placeholder is cached before the exception is thrown, so later calls return
				// it without retrying and every is* check returns false.
				databaseName = "database_unknown";
				throw new RuntimeException(e);
			} finally {
				// Closes a connection opened outside a Spring transaction; one the transaction holds stays open.
				DataSourceUtils.releaseConnection(conn, sqlSessionTemplate.getConfiguration().getEnvironment().getDataSource());
			}
		}
		return databaseName;
	}
	
	public boolean isOracle() {
		return ORACLE.equals(getDatabaseName());
	}
	
	public boolean isDB2() {
		return DB2.equals(getDatabaseName());
	}

	public boolean isSQLServer() {
		return SQLSERVER.equals(getDatabaseName());
	}
	
	public boolean isMySql() {
		return MYSQL.equals(getDatabaseName());
	}
	
	public boolean isPostgreSql() {
		return POSTGRESQL.equals(getDatabaseName());
	}

	public boolean hasTable(String tableName) {
		boolean result = false;
		Connection conn = null;
		try {
			conn = getConnection();
			DatabaseMetaData meta = conn.getMetaData();
			// A null catalog and schema search every schema, and tableName is treated as a
			// pattern, so '_' and '%' act as wildcards; whether letter case matters depends on the
			// driver.
			ResultSet set = meta.getTables(null, null,tableName, null); 
			// One matching row is enough to return true.
			if(set.next()){
				result = true;
			}
			set.close();
		} catch (SQLException e) {
			throw new RuntimeException(e);
		} finally {
			DataSourceUtils.releaseConnection(conn, sqlSessionTemplate.getConfiguration().getEnvironment().getDataSource());
		}
		return result;
	}

	/**
	 * SqlSessionUtils returns the session bound to the current Spring transaction when there is
	 * one, so the connection may belong to that transaction; callers hand it back with
	 * DataSourceUtils.releaseConnection rather than closing it.
	 */
	public Connection getConnection() throws SQLException{
		return SqlSessionUtils.getSqlSession(sqlSessionTemplate.getSqlSessionFactory(),
				sqlSessionTemplate.getExecutorType(), 
				sqlSessionTemplate.getPersistenceExceptionTranslator()).getConnection();
	}

	public void insert(String statement, Object parameterObject) {
		sqlSessionTemplate.insert(statement, parameterObject);
	}

	public int update(String statement, Object parameterObject) {
		return sqlSessionTemplate.update(statement, parameterObject);
	}
	
	public int delete(String statement, Object parameterObject) {
		return sqlSessionTemplate.delete(statement, parameterObject);
	} 
	
	@SuppressWarnings("unchecked")
	public <T>T queryForObject(String statement, Object parameterObject, Class<T> clazz){
		return queryForObject(statement, parameterObject,clazz, true);
	}
	

	public <T> T queryForObject(String statement, Object parameterObject, Class<T> clazz, boolean transformMapFieldname) {
		
		// selectOne returns null when there are no rows; null is not a Map, so it is returned
		// unchanged.
		Object obj =  sqlSessionTemplate.selectOne(statement, parameterObject);
		
		if(transformMapFieldname && (obj instanceof Map)){
			Map<String, Object> oldMap = (Map)obj;
			// Returns a copy with renamed keys; the values are the same objects.
			return (T)mapUnderscoreToCamelCase(oldMap);
		}else{
			return (T) obj;
		}
	}

	public <T> List<T> queryForList(String statement, Object parameterObject, Class<T> clazz) {
		return queryForList(statement, parameterObject, clazz, true);
	}

	@SuppressWarnings("unchecked")
	public <T> List<T> queryForList(String statement, Object parameterObject, Class<T> clazz,
			boolean transformMapFieldname) {
		
		List list =  sqlSessionTemplate.selectList(statement, parameterObject);
		
		// Only the first element is tested, so a list whose first row is a Map is treated as all
		// maps; if the first element is null or a bean, the list is left unconverted.
		if(transformMapFieldname && list.size()>0 && list.get(0) instanceof Map){
			List<T> t = new ArrayList<T>(list.size());
			Map<String, Object> oldMap =null;
			int size = list.size();
			for (int i = 0; i < size; i++) {
				oldMap = (Map)list.get(i);
				// Null rows are dropped, so the returned list can be shorter than the query
				// result.
				if(oldMap!=null){
					t.add((T)mapUnderscoreToCamelCase(oldMap));
				}
			}
			return t;
		}else{
			return (List<T>) list;
		}
		
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> PagingList<T> queryForPagingList(String statement, Object parameterObject, int pageIndex, int limit,
			Class<T> clazz) {
		return queryForPagingList(statement, parameterObject, pageIndex, limit, clazz, true);
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> PagingList<T> queryForPagingList(String statement, Object parameterObject, int pageIndex, int limit,
			Class<T> clazz, boolean transformMapFieldname) {
		
		// The cast below needs the PageHelper interceptor to turn this RowBounds query into a
		// Page; the total and page fields read later come from that Page.
		List list =  sqlSessionTemplate.selectList(statement, parameterObject, new RowBounds(pageIndex, limit));
		
		Page<T> page = (Page) list;
		if(transformMapFieldname && list.size()>0 && list.get(0) instanceof Map){
			List<T> t = new ArrayList<T>(list.size());
			Map<String, Object> oldMap =null;
			int size = list.size();
			for (int i = 0; i < size; i++) {
				oldMap = (Map)list.get(i);
				if(oldMap!=null){
					t.add((T)mapUnderscoreToCamelCase(oldMap));
				}
			}
			
			// The page metadata comes from the Page, but the row list is the converted copy, which
			// has dropped any null rows.
			return new PagingList<T>(page.getTotal(), t, page.getPages(), page.getPageNum(), page.getPageSize());
			
		}else{
			// The Page itself serves as the row list.
			return new PagingList<T>(page.getTotal(), page, page.getPages(), page.getPageNum(), page.getPageSize());
		}
	}

	@Override
	public void batchInsert(String statement, List<?> list) {
		// Opens a session separate from the template's, without auto-commit, so statements queue
		// until commit; it is closed in finally.
		SqlSession session = sqlSessionTemplate.getSqlSessionFactory().openSession(ExecutorType.BATCH, false);  
        try{  
        	int size = list.size();
        	for (int i = 0; i < size; i ++) {  
        		session.insert(statement,  list.get(i));  
        		// Commits after every batchSize items and after the last one; with 500 that is
        		// after items 500, 1000, 1500. A failure rolls back only the uncommitted part.
        		if ( (i + 1) % batchSize == 0 || i == size - 1) {//满足batchSize条或者到了最后一条  
        			session.commit();  
        			// Clears the session's local cache after each commit so that it does not grow
        			// across chunks.
        			session.clearCache();  
        		}  
        	}
        } catch(Exception e) {  
        	// After rollback, any failure is wrapped in a RuntimeException, including one from a
        	// null list; an empty list never enters the loop and so issues no statement and no
        	// commit.
        	session.rollback();
        	throw new RuntimeException(e);
        } finally {  
        	session.close();  
        }  
	}
	
	@Override
	public void batchDelete(String statement, List<?> list) {
		SqlSession session = sqlSessionTemplate.getSqlSessionFactory().openSession(ExecutorType.BATCH, false);  
        try{  
        	int size = list.size();
        	for (int i = 0; i < size; i ++) {  
        		session.delete(statement,  list.get(i));  
        		// Chunked the same way as batchInsert: a commit after every batchSize rows and
        		// after the last row.
        		if ( (i + 1) % batchSize == 0 || i == size - 1) {//满足batchSize条或者到了最后一条  
        			session.commit();  
        			session.clearCache();  
        		}  
        	}
        } catch(Exception e) {  
        	session.rollback();
        	throw new RuntimeException(e);
        } finally {  
        	session.close();  
        }  
	}

	@Override
	public void batchUpdate(String statement, List<?> list) {
		SqlSession session = sqlSessionTemplate.getSqlSessionFactory().openSession(ExecutorType.BATCH, false);  
        try{  
        	int size = list.size();
        	for (int i = 0; i < size; i ++) {  
        		session.update(statement, list.get(i));  
        		// Chunked the same way as batchInsert, so a failure leaves the chunks already
        		// committed in place.
        		if ( (i + 1) % batchSize == 0 || i == size - 1) {//满足batchSize条或者到了最后一条  
        			session.commit();  
        			session.clearCache();  
        		}  
        	}
        } catch(Exception e) {
        	session.rollback();
        	throw new RuntimeException(e);
        } finally {  
        	session.close();  
        }
	}
	
	@Override
	public void inserBySQL(String sql) {
		// The whole SQL string is the parameter of a statement in the common namespace, which the
		// mapper files must define.
		insert("common.insertBySQL",sql);
	}

	@Override
	public int updateBySQL(String sql) {
		return update("common.updateBySQL", sql);
	}

	@Override
	public int deleteBySQL(String sql) {
		return delete("common.deleteBySQL", sql);
	}

	@Override
	public Map queryForObjectBySQL(String sql) {
		// Goes through queryForObject with key conversion on, so column keys come back renamed.
		return queryForObject("common.selectBySQL", sql, Map.class);
	}

	@Override
	public List<Map> queryForListBySQL(String sql) {
		return queryForList("common.selectBySQL", sql, Map.class);
	}
	
	@Override
	public void batchInsertBySQL(List<String> sql) {
		// Each string is one statement in the batch and is committed in batchSize chunks.
		batchInsert("common.insertBySQL",sql);
	}

	@Override
	public void batchUpdateBySQL(List<String> sql) {
		// Runs the update statement through batchInsert's loop, with the same chunked commits.
		batchInsert("common.updateBySQL",sql);
	}

	@Override
	public void batchDeleteBySQL(List<String> sql) {
		batchInsert("common.deleteBySQL",sql);
	}

	/**
	 * 将map键（下划线字段）转为驼峰式
	 * @param oldMap
	 * @return
	 */
	private Map<String, Object> mapUnderscoreToCamelCase(Map<String, Object> oldMap) {
		// Stays null and is returned as is when the input map is null.
		Map<String, Object> newMap = null;
		if(oldMap !=null) {
			newMap = new HashMap<String,Object>(oldMap.size());
			for (Iterator<Map.Entry<String, Object>> iterator = oldMap.entrySet().iterator(); iterator.hasNext();) {
				Map.Entry<String, Object> entry = iterator.next();
				// Keys that convert to the same name collide, and the entry iterated last wins.
				newMap.put(BeanUtil.filedNameToJavaName(entry.getKey().toString()), entry.getValue());
			}
			return newMap;
		} else {
			return newMap;
		}
	}
}
