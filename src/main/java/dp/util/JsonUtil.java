/*
 * Wraps one shared Jackson ObjectMapper, configured once in a static block, with static helpers
 * that turn JSON text, bytes or trees into objects, lists and arrays and back. Every helper
 * rethrows any failure as an unchecked RuntimeException carrying the helper's name, so callers
 * need no checked handling. getObjectMapper hands out the same instance, so any setting changed on
 * it applies to every later call in the process. main walks through the lenient parsing and null
 * handling this configuration gives.
 */
package dp.util;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class JsonUtil {
    private static ObjectMapper mapper = new ObjectMapper();

    static{
        // Dates are written with this pattern instead of epoch milliseconds, using the JVM's
        // default time zone set on the next line. This includes java.sql.Timestamp, since it is a
        // Date subclass.
        mapper.setDateFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
        mapper.setTimeZone(TimeZone.getDefault());
        // Together these drop null bean properties and null map values, so in main the map entry
        // "name" -> null is left out of the output.
        mapper.disable(SerializationFeature.WRITE_NULL_MAP_VALUES);
        mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        // Unknown JSON fields are ignored rather than failing, so "age":30 parses into User even
        // though User has no age property.
        mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        // Accepts field names without quotes, as in the {name:...} samples in main; output still
        // quotes them.
        mapper.enable(JsonParser.Feature.ALLOW_UNQUOTED_FIELD_NAMES);
    }

    private JsonUtil() {
    }

    public static ObjectMapper getObjectMapper(){
        return mapper;
    }

    public static JsonNode toJsonNode(String json) {
        try {
            return mapper.readTree(json);
        } catch (Exception e) {
            throw new RuntimeException("JsonUtil.toJsonNode发生错误",e);
        }
    }

    public static String toJSONString(Object obj){
        try {
            return mapper.writeValueAsString(obj);
        } catch (Exception e) {
            throw new RuntimeException("JsonUtil.toJSONString发生错误",e);
        }
    }

    public static byte[] toJSONBytes(Object obj){
        try {
            return mapper.writeValueAsBytes(obj);
        } catch (Exception e) {
            throw new RuntimeException("JsonUtil.toJSONBytes发生错误",e);
        }
    }

    public static <T> T toObject(String json,Class<T> clazz) {
        try {
            return mapper.readValue(json,clazz);
        } catch (Exception e) {
            throw new RuntimeException("JsonUtil.toObject发生错误",e);
        }
    }

    public static <T> T toObject(byte[] json,Class<T> clazz) {
        try {
            return mapper.readValue(json,clazz);
        } catch (Exception e) {
            throw new RuntimeException("JsonUtil.toObject发生错误",e);
        }
    }

    /**
     * traverse() streams the tree back as parser tokens, so the same readValue path and settings
     * apply as for text.
     */
    public static <T> T toObject(JsonNode jsonNode, Class<T> clazz) {
        try {
            return mapper.readValue(jsonNode.traverse(),clazz );
        } catch (Exception e) {
            throw new RuntimeException("JsonUtil.toObject发生错误",e);
        }
    }

    public static <T> List<T> toObjectList(String json, Class<T> clazz) {
        try {
            // The TypeFactory builds List<clazz> at runtime, since List.class alone would give a
            // list of maps even for bean classes.
            return mapper.readValue(json, mapper.getTypeFactory().constructCollectionType(List.class,clazz));
        } catch (Exception e) {
            throw new RuntimeException("JsonUtil.toObjectList发生错误",e);
        }
    }

    public static <T> List<T> toObjectList(byte[] json, Class<T> clazz) {
        try {
            return mapper.readValue(json, mapper.getTypeFactory().constructCollectionType(List.class,clazz));
        } catch (Exception e) {
            throw new RuntimeException("JsonUtil.toObjectList发生错误",e);
        }
    }

    public static <T> List<T> toObjectList(JsonNode jsonNode, Class<T> clazz) {
        try {
            return mapper.readValue(jsonNode.traverse(), mapper.getTypeFactory().constructCollectionType(List.class,clazz));
        } catch (Exception e) {
            throw new RuntimeException("JsonUtil.toObjectList发生错误",e);
        }
    }

    public static <T> T[] toObjectArray(String json, Class<T> clazz) {
        try {
            // constructArrayType yields clazz[], so the result is a typed array, for example Map[]
            // at the call in main.
            return mapper.readValue(json, mapper.getTypeFactory().constructArrayType(clazz));
        } catch (Exception e) {
            throw new RuntimeException("JsonUtil.toObjectArray发生错误",e);
        }
    }

    public static <T> T[] toObjectArray(byte[] json, Class<T> clazz) {
        try {
            return mapper.readValue(json, mapper.getTypeFactory().constructArrayType(clazz));
        } catch (Exception e) {
            throw new RuntimeException("JsonUtil.toObjectArray发生错误",e);
        }
    }

    public static <T> T[] toObjectArray(JsonNode jsonNode, Class<T> clazz) {
        try {
            return mapper.readValue(jsonNode.traverse(), mapper.getTypeFactory().constructArrayType(clazz));
        } catch (Exception e) {
            throw new RuntimeException("JsonUtil.toObjectArray发生错误",e);
        }
    }

    /**
     * Demonstration run: each block prints the result of one conversion under the settings above.
     */
    public static void main(String[] args) {
        String text = "[{\"name\":\"陈\"}]";
        List<Map> list = JsonUtil.toObjectList(text, Map.class);
        System.out.println(list);
        String str = JsonUtil.toJSONString(list);
        System.out.println(str);

        text = "[{name:\"陈\"}]";
        list = JsonUtil.toObjectList(text, Map.class);
        str = JsonUtil.toJSONString(list);
        System.out.println(str);

        Map t = new HashMap();
        t.put("time", new Date());
        t.put("name", null);
        t.put("xx", new Timestamp(new Date().getTime()));
        System.out.println(JsonUtil.toJSONString(t));


        User user=new User();
        user.setName("绿卡绝对是");
        System.out.println(JsonUtil.toJSONString(user));

        // Both the unquoted names and the unknown age field are accepted here. The User keeps only
        // name, while the Map read next keeps both name and age.
        user=JsonUtil.toObject("{name:\"陈\",age:30}", User.class);
        System.out.println(JsonUtil.toJSONString(user));
        Map userMap=JsonUtil.toObject("{name:\"陈\",age:30}", Map.class);
        System.out.println(userMap);

        List<User> userList=JsonUtil.toObjectList("[{name:\"陈\",age:30}]", User.class);
        System.out.println(userList.get(0).getName());

        JsonNode jsonNode=toJsonNode("[{name:{a1:20,a2:50},age:30}]");
        System.out.println(toObjectArray(jsonNode,Map.class)[0]);

        // valueToTree and convertValue build trees straight from objects without writing JSON
        // text.
        JsonNode userNode=JsonUtil.getObjectMapper().valueToTree(user);
        System.out.println(userNode.getClass());
        JsonNode listNode=JsonUtil.getObjectMapper().convertValue(userList,JsonNode.class);
        System.out.println(listNode);
    }

    /**
     * Static, so Jackson can build it through the implicit no-argument constructor; its fields are
     * bound through the public getters and setters.
     */
    static class User {
        String name;
        String address;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

    }
}
