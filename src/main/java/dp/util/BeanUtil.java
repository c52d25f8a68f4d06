/*
 * Converts underscore-separated database column names into camelCase Java property names.
 */
package dp.util;

import org.apache.commons.lang3.StringUtils;

public class BeanUtil {

    /**
     * 数据库字段名转为Java属性名：USER_NAME、user_name转为userName，ID转为id
     */
    public static String filedNameToJavaName(String fieldName) {
        // Lowercasing first makes USER_NAME and user_name give the same parts [user, name], hence
        // userName; ID has no underscore and gives just id.
        String[] parts = fieldName.toLowerCase().split("_");
        StringBuilder name = new StringBuilder(parts[0]);
        for (int i = 1; i < parts.length; i++) {
            name.append(StringUtils.capitalize(parts[i]));
        }
        return name.toString();
    }
}
