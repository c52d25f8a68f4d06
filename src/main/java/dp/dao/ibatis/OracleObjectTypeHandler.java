/*
 * Acts as a MyBatis type handler for values read as Object. Each getResult reads the raw value,
 * returns null when the driver reports SQL NULL, and otherwise passes the value through fix, which
 * turns Oracle's own date and timestamp classes into standard Java ones. Parameters are bound with
 * setObject, and the JDBC type is ignored.
 */
package dp.dao.ibatis;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

import oracle.sql.DATE;
import oracle.sql.TIMESTAMP;
import oracle.sql.TIMESTAMPLTZ;
import oracle.sql.TIMESTAMPTZ;

import org.apache.ibatis.type.JdbcType;
import org.apache.ibatis.type.TypeHandler;

/**
 * 读取结果时先调用getObject()，再用wasNull()判断是否为空值，空值返回null；
 * 非空值中的Oracle日期时间类型转换为Java的日期时间对象。
 */
public class OracleObjectTypeHandler implements TypeHandler<Object> {

	public Object getResult(ResultSet rs, String columnName) throws SQLException {
		Object object = rs.getObject(columnName);
		if (rs.wasNull())//rs.wasNull()要在getObject()后调用
			return null;
		else
			return fix(object);
	}

	public Object getResult(ResultSet rs, int columnIndex) throws SQLException {
		Object object = rs.getObject(columnIndex);
		if (rs.wasNull())//rs.wasNull()要在getObject()后调用
			return null;
		else
			return fix(object);
	}

	public Object getResult(CallableStatement cs, int columnIndex) throws SQLException {
		Object object = cs.getObject(columnIndex);
		if (cs.wasNull())//cs.wasNull()要在getObject()后调用
			return null;
		else
			return fix(object);
	}

	public void setParameter(PreparedStatement ps, int i, Object parameter, JdbcType jdbcType) throws SQLException {
		ps.setObject(i, parameter);
	}

	protected Object fix(Object obj) {
		try {
			// TIMESTAMP becomes java.sql.Timestamp; DATE and the two time-zone timestamp kinds
			// become java.util.Date built from their milliseconds; any other type is returned
			// unchanged.
			if (obj instanceof TIMESTAMP)
				return ((TIMESTAMP) obj).timestampValue();
			else if (obj instanceof DATE)
				return new Date(((DATE) obj).dateValue().getTime());
			else if (obj instanceof TIMESTAMPLTZ)
				return new Date(((TIMESTAMPLTZ) obj).dateValue().getTime());
			else if (obj instanceof TIMESTAMPTZ)
				return new Date(((TIMESTAMPTZ) obj).dateValue().getTime());
		} catch (Exception e) {
			// If a conversion fails, the raw driver object is returned instead of failing the row.
			return obj;
		}
		return obj;
	}

}
