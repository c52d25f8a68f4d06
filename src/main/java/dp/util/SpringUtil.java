/*
 * Gives static access to the Spring context and to the current servlet request and response. The
 * context is stored when Spring calls setApplicationContext on the declared bean, so getBean works
 * only after that bean exists, while request and response come from the thread-bound
 * RequestContextHolder.
 */
package dp.util;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 在Spring配置中声明为bean，保存ApplicationContext；当前请求和响应取自DispatcherServlet绑定的请求属性
 */
public class SpringUtil implements ApplicationContextAware {
    /**
     * Static, so every caller shares the context of whichever SpringUtil bean Spring configured
     * last.
     */
    private static ApplicationContext applicationContext;

    @Override
    public void setApplicationContext(ApplicationContext context) {
        applicationContext = context;
    }

    public static <T> T getBean(Class<T> clazz) {
        return applicationContext.getBean(clazz);
    }

    public static HttpServletRequest getRequest() {
        return getRequestAttributes().getRequest();
    }

    public static HttpServletResponse getResponse() {
        return getRequestAttributes().getResponse();
    }

    private static ServletRequestAttributes getRequestAttributes() {
        // currentRequestAttributes throws IllegalStateException when no request is bound to the
        // current thread, for example outside request handling.
        return (ServletRequestAttributes) RequestContextHolder.currentRequestAttributes();
    }
}
