/*
 * Static helpers that read one named cookie from a request and add, expire or mass-expire cookies
 * on a response; every cookie they write has path /, and deleting means sending an empty-valued
 * cookie with max age 0.
 */
package dp.util;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;

public class CookieUtil {

    public static String getCookie(HttpServletRequest request, String name) {
        Cookie[] cookies = request.getCookies();
        if (cookies != null) {
            for (Cookie cookie : cookies) {
                // The first cookie with that name wins; a request with no cookies, or none with
                // that name, gives null.
                if (cookie.getName().equals(name)) {
                    return cookie.getValue();
                }
            }
        }
        return null;
    }

    /**
     * 设置cookie，路径为/，domain为空时不设置
     */
    public static void setCookie(HttpServletResponse response, String name, String value, String domain, int maxAge, boolean httpOnly) {
        Cookie cookie = new Cookie(name, value);
        cookie.setPath("/");
        // A null, empty or whitespace domain leaves the domain attribute unset, so the browser
        // ties the cookie to the host that set it.
        if (StringUtils.isNotBlank(domain)) {
            cookie.setDomain(domain);
        }
        cookie.setMaxAge(maxAge);
        cookie.setHttpOnly(httpOnly);
        response.addCookie(cookie);
    }

    public static void deleteCookie(HttpServletResponse response, String name) {
        // Max age 0 tells the browser to drop the cookie at once; the path / matches the one
        // setCookie always uses.
        setCookie(response, name, "", null, 0, false);
    }

    /**
     * 删除请求带来的所有cookie
     */
    public static void cleanCookie(HttpServletRequest request, HttpServletResponse response) {
        Cookie[] cookies = request.getCookies();
        if (cookies != null) {
            for (Cookie cookie : cookies) {
                // Each cookie the request carried gets its own expiring cookie in the response; a
                // request with none adds nothing.
                deleteCookie(response, cookie.getName());
            }
        }
    }
}
