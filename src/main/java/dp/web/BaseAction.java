/*
 * Base class for Spring MVC controllers that gives them helpers to write responses and manage
 * cookies, all reaching the current request and response through SpringUtil. JSON output becomes
 * JSONP when a well-formed callback parameter is sent. Files can be served with Last-Modified and
 * If-Modified-Since handling. The init binder turns request strings into Date and Timestamp fields
 * for every subclass.
 */
package dp.web;

import dp.R;
import dp.util.CookieUtil;
import dp.util.JsonUtil;
import dp.util.ServletUtil;
import dp.util.SpringUtil;

import java.beans.PropertyEditorSupport;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.propertyeditors.CustomDateEditor;
import org.springframework.web.bind.WebDataBinder;
import org.springframework.web.bind.annotation.InitBinder;

public abstract class BaseAction{
    /**
     * Built from getClass, so log lines carry the concrete subclass name.
     */
    protected final Logger logger = LoggerFactory.getLogger(getClass());
    protected final static String HEADER_IFMODSINCE = "If-Modified-Since";

    // JSONP回调名只允许标识符字符，防止脚本注入
    private static final Pattern CALLBACK_PATTERN = Pattern.compile("[A-Za-z0-9_$.]+");

    protected final HttpServletRequest getRequest(){
        return SpringUtil.getRequest();
    }

    protected final HttpServletResponse getResponse(){
        return SpringUtil.getResponse();
    }

    /**
     * 初始化数据绑定：将请求中的String转换为Date及Timestamp类型
     * 注：由于全是@ModelAttribute方式设置 (表单提交的model对象，非dto对象), 所以如果有特殊可以在不同的action里写@initbinder方法
     */
    @InitBinder
    public void initBinder(WebDataBinder binder) {
        // yyyy-MM-dd 格式
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
        // Strict parsing rejects a value such as a month of 13 instead of rolling it into the next
        // year.
        sdf1.setLenient(false);
        // With the empty flag set to true, a blank field binds as null instead of failing.
        binder.registerCustomEditor(Date.class, new CustomDateEditor(sdf1, true));

        // 时间格式 参考PropertyEditorSupport
        binder.registerCustomEditor(Timestamp.class, new PropertyEditorSupport() {
            @Override
            public void setAsText(String value) {
                // A blank value leaves the field unset. Other text is read as epoch milliseconds,
                // so "1000" is one second after the epoch, and non-numeric text throws
                // NumberFormatException.
                if (StringUtils.isNotBlank(value)) {
                    setValue(new Timestamp(Long.valueOf(value)));
                }
            }
        });
    }

    protected final void outputData(Object obj){
    	String callback = getRequest().getParameter("callback");
    	String jsonString = JsonUtil.toJSONString(obj);
    	String contentType = "application/json";
    	// A callback such as "cb" wraps the body as cb({...}); and switches the type to
    	// JavaScript. A callback that fails the pattern is ignored and plain JSON goes out.
    	if(StringUtils.isNotBlank(callback) && CALLBACK_PATTERN.matcher(callback).matches()){
    		jsonString = new StringBuilder(callback).append("(").append(jsonString).append(");").toString();
    		contentType = "application/javascript";
        }
        ServletUtil.outputText(getRequest(),getResponse(), jsonString, contentType, "utf-8");
    }
    protected final void output(Object obj){
    	R rs = null;
    	// Anything not already an R, null included, goes through R.success so the client always
    	// receives the same envelope.
    	if(obj instanceof R) rs = (R)obj;
    	else rs = R.success(obj);
    	String callback = getRequest().getParameter("callback");
    	String jsonString = JsonUtil.toJSONString(rs);
    	String contentType = "application/json";
		if (StringUtils.isNotBlank(callback) && CALLBACK_PATTERN.matcher(callback).matches()) {
			jsonString = new StringBuilder(callback).append("(").append(jsonString).append(");").toString();
			contentType = "application/javascript";
		}
		ServletUtil.outputText(getRequest(), getResponse(), jsonString, contentType, "utf-8");
    }


    /**
     * 输出文本文件，该文本文件请根据这里的编码作成该编码文件
     */
    protected final void outputString(String text){
        ServletUtil.outputText(getRequest(),getResponse(), text, "text/html", "utf-8");
    }

    protected final void outputFile(String fileName, File file, boolean inline){
        HttpServletRequest request = SpringUtil.getRequest();
        HttpServletResponse response = SpringUtil.getResponse();
        long fileModifiedTime = file.lastModified();
        if (inline){
            long modifiedSinceTime = -1;
            try {
                modifiedSinceTime = request.getDateHeader(HEADER_IFMODSINCE);
                // HTTP dates carry whole seconds, so the file time is truncated first: a file
                // modified at 12345 ms compares as 12000, and a header of 12000 gets a 304. A
                // missing header reads as -1, and an unparseable one throws and is ignored, so the
                // file is sent.
                if (modifiedSinceTime > -1 && modifiedSinceTime >= (fileModifiedTime / 1000 * 1000)) {
                    response.setStatus(HttpServletResponse.SC_NOT_MODIFIED);
                    return;
                }
            } catch (Exception e) {
            }
        }
        try {
            // Set before the body is written so the client can send it back as If-Modified-Since;
            // only inline requests are checked for that, and attachments are always sent in full.
            response.addDateHeader("Last-Modified", fileModifiedTime);
            // Opening a missing file or a directory throws IOException, which is only logged, so
            // the caller gets no exception.
            ServletUtil.outputFile(SpringUtil.getRequest(), SpringUtil.getResponse(), fileName, FileUtils.openInputStream(file), inline);
        } catch (IOException e) {
            logger.error("outputFile error", e);
        }
    }

    /**
     * 输出文件
     * @param input 文件流
     */
    protected final void outputFile(String fileName, InputStream input, boolean inline){
        try {
            ServletUtil.outputFile(SpringUtil.getRequest(), SpringUtil.getResponse(), fileName, input, inline);
        } catch (IOException e) {
            logger.error("outputFile error", e);
        }
    }

    /**
     * The cookie helpers pass the current request or response to CookieUtil together with the
     * given arguments.
     */
    protected final String getCookie(String name){
        return CookieUtil.getCookie(SpringUtil.getRequest(), name);
    }

    protected final void setCookie(String name, String value, String domain, int maxAge, boolean httpOnly){
        CookieUtil.setCookie(SpringUtil.getResponse(),name,value,domain,maxAge,httpOnly);
    }

    protected final void deleteCookie(String name){
        CookieUtil.deleteCookie(SpringUtil.getResponse(), name);
    }

    protected final void cleanCookie(){
        CookieUtil.cleanCookie(SpringUtil.getRequest(),SpringUtil.getResponse());
    }

}
