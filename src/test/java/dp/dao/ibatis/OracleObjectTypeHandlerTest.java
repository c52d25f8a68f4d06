/*
 * Checks that OracleObjectTypeHandler turns ojdbc's TIMESTAMP and DATE values into
 * java.sql.Timestamp and java.util.Date, passes any other value through and gives null for SQL
 * NULL, with a dynamic-proxy ResultSet standing in for a database.
 */
package dp.dao.ibatis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Proxy;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.Date;

import oracle.sql.DATE;
import oracle.sql.TIMESTAMP;

import org.junit.Test;

public class OracleObjectTypeHandlerTest {

    /** Oracle cannot run here: a ResultSet whose every column holds this value, as ojdbc returns it. */
    private static ResultSet resultSet(Object value) {
        // Every method returns the value except wasNull, which reports whether it is null, so
        // lookups by column name and by index behave alike.
        return (ResultSet) Proxy.newProxyInstance(ResultSet.class.getClassLoader(), new Class<?>[] {ResultSet.class},
                (proxy, method, args) -> "wasNull".equals(method.getName()) ? value == null : value);
    }

    @Test
    public void oracleDatesComeBackAsJavaDates() throws Exception {
        OracleObjectTypeHandler handler = new OracleObjectTypeHandler();
        // Keeps milliseconds, so the check shows that the fraction survives the conversion.
        Timestamp time = Timestamp.valueOf("2024-02-29 08:30:15.123");
        Object timestamp = handler.getResult(resultSet(new TIMESTAMP(time)), "T");
        assertEquals(Timestamp.class, timestamp.getClass());
        assertEquals(time, timestamp);

        // An Oracle DATE holds whole seconds, so the input has no fraction and the result is a
        // plain Date, not a Timestamp.
        Timestamp second = Timestamp.valueOf("2024-02-29 08:30:15");
        Object date = handler.getResult(resultSet(new DATE(second)), 1);
        assertEquals(Date.class, date.getClass());
        assertEquals(second.getTime(), ((Date) date).getTime());

        // A SQL NULL gives null, and an ordinary String comes back unchanged.
        assertNull(handler.getResult(resultSet(null), "T"));
        assertEquals("text", handler.getResult(resultSet("text"), 1));
    }
}
