/*
 * Declares the data-access operations that the rest of the program calls. They cover checks on the
 * database product, a test for whether a table exists, and MyBatis calls by statement id for
 * single rows, lists, pages and batches, plus calls that pass a whole SQL string. Callers name a
 * mapped statement by its id and pass one parameter object; the query methods can also rename the
 * keys of Map rows.
 */
package dp.dao;

import java.util.List;
import java.util.Map;

import org.mybatis.spring.SqlSessionTemplate;

public interface GenericDao  
{
	public String getDatabaseName();
	
	public boolean isOracle();
	
	public boolean isDB2();
	
	public boolean isSQLServer();
	
	public boolean isMySql();
	
	public boolean isPostgreSql();
	
	public SqlSessionTemplate getSqlSessionTemplate();
	
	public boolean hasTable(String tableName) ;
	
	//--------------包装和SqlSessionTemplate一样的操作
	
	public void insert(String statement, Object parameterObject);
	
	public int update(String statement, Object parameterObject);
	
	public int delete(String statement, Object parameterObject);
	
	//--------------扩展的操作
	
	public <T> T queryForObject(String statement, Object parameterObject, Class<T> clazz);
	
	/**
	 * When transformMapFieldname is true and a row comes back as a Map, its keys are converted;
	 * the three-argument form passes true.
	 */
	public <T> T queryForObject(String statement, Object parameterObject, Class<T> clazz, boolean transformMapFieldname);
	
	
	public <T> List<T> queryForList(String statement, Object parameterObject, Class<T> clazz);
	
	public <T> List<T> queryForList(String statement, Object parameterObject, Class<T> clazz, boolean transformMapFieldname);
	
	/**
	 * Returns the rows of one page along with the total row count, page count, page number and
	 * page size.
	 */
	public <T> PagingList<T> queryForPagingList(String statement, Object parameterObject,
												int pageIndex, int limit, Class<T> clazz);
	
	public <T> PagingList<T> queryForPagingList(String statement, Object parameterObject,
			int pageIndex, int limit, Class<T> clazz, boolean transformMapFieldname);
	
	/**
	 * 批量插入 批量大小由batchSize属性控制，默认值为500
	 * @param statement
	 * @param list
	 */
	public void batchInsert(String statement, List<?> list);
	
	/**
	 * 批量删除 批量大小由batchSize属性控制，默认值为500
	 * @param statement
	 * @param list
	 */
	public void batchDelete(String statement, List<?> list);
	
	/**
	 * 批量更新 批量大小由batchSize属性控制，默认值为500
	 * @param statement
	 * @param list
	 */
	public void batchUpdate(String statement, List<?> list);
	
	//--------------通过SQL的操作（SQL在java会里构建）
	
	void inserBySQL(String sql);
	
	/**
	 * These methods pass the SQL string as the parameter of shared mapped statements, so it must
	 * be a complete statement built by the caller.
	 */
	int updateBySQL(String sql);
	
	int deleteBySQL(String sql);
	
	Map queryForObjectBySQL(String sql);
	
	List<Map> queryForListBySQL(String sql);
	
	void batchInsertBySQL(List<String> sql);
	
	void batchUpdateBySQL(List<String> sql);
	
	void batchDeleteBySQL(List<String> sql);
}
