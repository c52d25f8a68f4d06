/*
 * Checks JsonUtil's parsing and writing: it accepts unquoted field names, ignores properties the
 * target lacks, reads and writes dates as yyyy-MM-dd HH:mm:ss, and leaves null fields out of its
 * output.
 */
package dp.util;

import static org.junit.Assert.assertEquals;

import com.fasterxml.jackson.databind.JsonNode;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class JsonUtilTest {

    public static class User {
        public String name;
        public Date birthday;
    }

    @Test
    public void objectsListsArraysAndTrees() throws Exception {
        // age has no field in User, yet parsing succeeds.
        User user = JsonUtil.toObject("{name:\"陈\",age:30,birthday:\"2024-02-29 08:30:00\"}", User.class);
        assertEquals("陈", user.name);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2024-02-29 08:30:00"), user.birthday);
        // The date is written back in the same pattern it was read in.
        assertEquals("{\"name\":\"陈\",\"birthday\":\"2024-02-29 08:30:00\"}", JsonUtil.toJSONString(user));

        List<User> list = JsonUtil.toObjectList("[{name:\"a\"},{name:\"b\"}]", User.class);
        assertEquals("b", list.get(1).name);
        assertEquals("[{\"name\":\"a\"},{\"name\":\"b\"}]", JsonUtil.toJSONString(list));

        JsonNode tree = JsonUtil.toJsonNode("[{name:{a1:20},age:30}]");
        // Nested objects become Maps, and the small number 20 comes back as an Integer, so it
        // equals 20.
        Map[] maps = JsonUtil.toObjectArray(tree, Map.class);
        assertEquals(20, ((Map) maps[0].get("name")).get("a1"));
        // Bytes from toJSONBytes read back through the byte-array overload.
        assertEquals("a", JsonUtil.toObjectArray(JsonUtil.toJSONBytes(list), User.class)[0].name);

        Map<String, Object> withNull = new HashMap<>();
        withNull.put("name", null);
        // A map whose only value is null serializes to {}.
        assertEquals("{}", JsonUtil.toJSONString(withNull));
    }
}
