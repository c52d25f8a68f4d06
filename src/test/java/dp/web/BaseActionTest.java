/*
 * Runs a web context with SpringUtil, ExceptionHandler and a TestAction controller through
 * MockMvc, to check BaseAction's output helpers, JSONP, file output with Last-Modified, cookie
 * helpers, date binding and the mapping of exceptions to JSON. SpringUtil is declared as a bean so
 * its static context is set here. A new MockMvc is built from the injected context before each
 * test. TestAction's endpoints only call inherited helpers, so the expected bodies spell out the
 * answer format: success flag, data or errorCode and errorMessage, with null fields left out and
 * UTF-8 content types.
 */
package dp.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.cookie;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import dp.R;
import dp.exception.AppException;
import dp.exception.ExceptionHandler;
import dp.util.SpringUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Timestamp;
import java.util.Date;

import javax.servlet.http.Cookie;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.dao.DataAccessResourceFailureException;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringRunner;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.context.WebApplicationContext;

@RunWith(SpringRunner.class)
@WebAppConfiguration
@ContextConfiguration(classes = BaseActionTest.Config.class)
public class BaseActionTest {

    @Configuration
    static class Config {
        @Bean
        public SpringUtil springUtil() {
            return new SpringUtil();
        }

        @Bean
        public ExceptionHandler exceptionHandler() {
            return new ExceptionHandler();
        }

        @Bean
        public TestAction testAction() {
            return new TestAction();
        }
    }

    /**
     * Bound from request parameters by property, so it needs getters and setters.
     */
    public static class Form {
        private Date day;
        private Timestamp time;

        public Date getDay() { return day; }
        public void setDay(Date day) { this.day = day; }
        public Timestamp getTime() { return time; }
        public void setTime(Timestamp time) { this.time = time; }
    }

    @RestController
    @RequestMapping("/t")
    static class TestAction extends BaseAction {
        /**
         * Static, so a test can choose the file before calling the endpoint on the bean Spring
         * created.
         */
        static File file;

        @RequestMapping("/output")
        public void out(String kind) {
            // Kind r hands output an R already built, which is written unchanged; anything else is
            // wrapped as data.
            if ("r".equals(kind)) {
                R r = new R();
                r.setErrorMessage("E1", "失败");
                output(r);
            } else {
                output("值");
            }
        }

        @RequestMapping("/data")
        public void data() { outputData(new int[] {1, 2}); }

        @RequestMapping("/string")
        public void string() { outputString("文本"); }

        @RequestMapping("/file")
        public void file(boolean inline) { outputFile("报告.txt", file, inline); }

        /**
         * A null domain sets no domain attribute; output(null) then answers {"success":true}.
         */
        @RequestMapping("/cookie/set")
        public void set() { setCookie("a", "1", null, 60, true); output(null); }

        @RequestMapping("/cookie/get")
        public void read() { output(getCookie("a")); }

        @RequestMapping("/cookie/delete")
        public void delete() { deleteCookie("a"); output(null); }

        @RequestMapping("/cookie/clean")
        public void clean() { cleanCookie(); output(null); }

        @RequestMapping("/bind")
        public void bind(Form form) {
            // Answers null when day is unbound; otherwise day's milliseconds and the Timestamp's
            // toString, joined by /.
            output(form.getDay() == null ? "null" : form.getDay().getTime() + "/" + form.getTime());
        }

        @RequestMapping("/error")
        public void error(String kind) throws Exception {
            // Each kind raises a different exception type, so exceptionsAnsweredAsJson can check
            // how each type is answered.
            if ("arg".equals(kind)) throw new IllegalArgumentException("参数错误");
            if ("app".equals(kind)) throw new AppException("E2", "业务错误");
            if ("db".equals(kind)) throw new DataAccessResourceFailureException("down");
            throw new Exception("any");
        }
    }

    @Autowired
    private WebApplicationContext wac;
    private MockMvc mvc;

    @Before
    public void setUp() {
        // Built from the web context, so the controller mappings and the ExceptionHandler both
        // apply.
        mvc = MockMvcBuilders.webAppContextSetup(wac).build();
    }

    /**
     * Each call is a GET expecting 200 and an exact body; the returned ResultActions lets the
     * caller add checks.
     */
    private ResultActions body(String url, String expected) throws Exception {
        return mvc.perform(get(url)).andExpect(status().isOk()).andExpect(content().string(expected));
    }

    @Test
    public void outputWrapsInROrPassesAnRThrough() throws Exception {
        // errorCode and errorMessage are null here, so they are left out.
        body("/t/output", "{\"success\":true,\"data\":\"值\"}")
                .andExpect(content().contentType("application/json;charset=utf-8"));
        body("/t/output?kind=r", "{\"success\":false,\"errorCode\":\"E1\",\"errorMessage\":\"失败\"}");
        // A callback parameter turns the answer into a JSONP call with a JavaScript content type.
        body("/t/output?callback=cb", "cb({\"success\":true,\"data\":\"值\"});")
                .andExpect(content().contentType("application/javascript;charset=utf-8"));
    }

    @Test
    public void outputDataGivesJsonpOnlyForAGoodCallback() throws Exception {
        // jQuery_1.cb, with a dot and an underscore, is accepted as a callback.
        body("/t/data?callback=jQuery_1.cb", "jQuery_1.cb([1,2]);")
                .andExpect(content().contentType("application/javascript;charset=utf-8"));
        // alert(1) contains parentheses and is refused, so plain JSON comes back instead.
        body("/t/data?callback=alert(1)", "[1,2]").andExpect(content().contentType("application/json;charset=utf-8"));
        // outputString writes the text as it is, with no JSON quoting.
        body("/t/string", "文本");
    }

    @Test
    public void outputFileInlineWithNotModifiedAndAsAttachment() throws Exception {
        File file = File.createTempFile("dp-file", ".txt");
        file.deleteOnExit();
        Files.write(file.toPath(), "内容".getBytes(StandardCharsets.UTF_8));
        TestAction.file = file;
        // The Last-Modified header is read back, to be replayed as If-Modified-Since.
        long lastModified = mvc.perform(get("/t/file?inline=true"))
                .andExpect(status().isOk())
                .andExpect(content().bytes("内容".getBytes(StandardCharsets.UTF_8)))
                .andExpect(content().contentType("text/plain"))
                .andExpect(header().string("Content-Disposition", "inline; filename*=UTF-8''%E6%8A%A5%E5%91%8A.txt"))
                .andReturn().getResponse().getDateHeader("Last-Modified");
        // HTTP dates hold whole seconds, so the file time is truncated: e.g. 1700000000123 ms
        // becomes 1700000000000.
        assertEquals(file.lastModified() / 1000 * 1000, lastModified);
        // The same date gives 304 with an empty body.
        mvc.perform(get("/t/file?inline=true").header("If-Modified-Since", lastModified))
                .andExpect(status().isNotModified()).andExpect(content().string(""));
        // The attachment request also sends If-Modified-Since, yet gets 200 with an attachment
        // disposition.
        mvc.perform(get("/t/file?inline=false").header("If-Modified-Since", lastModified))
                .andExpect(status().isOk())
                .andExpect(header().string("Content-Disposition", "attachment; filename*=UTF-8''%E6%8A%A5%E5%91%8A.txt"));
    }

    @Test
    public void cookiesSetReadDeletedAndCleared() throws Exception {
        // The set cookie carries value 1, max age 60, path / and HttpOnly.
        mvc.perform(get("/t/cookie/set"))
                .andExpect(cookie().value("a", "1")).andExpect(cookie().maxAge("a", 60))
                .andExpect(cookie().path("a", "/")).andExpect(cookie().httpOnly("a", true));
        mvc.perform(get("/t/cookie/get").cookie(new Cookie("a", "1")))
                .andExpect(content().string("{\"success\":true,\"data\":\"1\"}"));
        // Without the cookie, getCookie gives null and the data field is left out.
        body("/t/cookie/get", "{\"success\":true}");
        // Deleting answers a cookie with max age 0.
        mvc.perform(get("/t/cookie/delete")).andExpect(cookie().maxAge("a", 0));
        // Clean expires every cookie the request carried, a and b alike.
        mvc.perform(get("/t/cookie/clean").cookie(new Cookie("a", "1"), new Cookie("b", "2")))
                .andExpect(cookie().maxAge("a", 0)).andExpect(cookie().maxAge("b", 0));
    }

    @Test
    public void datesBindStrictlyAndTimestampsFromMillis() throws Exception {
        // The expected day is midnight, computed with SimpleDateFormat in the JVM's default time
        // zone.
        long day = new java.text.SimpleDateFormat("yyyy-MM-dd").parse("2024-02-29").getTime();
        // time binds from epoch milliseconds, and the expected text uses Timestamp.toString.
        body("/t/bind?day=2024-02-29&time=1700000000123",
                "{\"success\":true,\"data\":\"" + day + "/" + new Timestamp(1700000000123L) + "\"}");
        // Empty day and time values bind as null.
        body("/t/bind?day=&time=", "{\"success\":true,\"data\":\"null\"}");
        // 29 February exists in 2024 but the 30th does not, so the strict binding refuses it and
        // the error is answered as failure JSON instead of a rolled-over date.
        String refused = mvc.perform(get("/t/bind?day=2024-02-30")).andReturn().getResponse().getContentAsString();
        assertTrue(refused, refused.startsWith("{\"success\":false"));
    }

    @Test
    public void exceptionsAnsweredAsJson() throws Exception {
        // IllegalArgumentException is answered with its own message and no code.
        body("/t/error?kind=arg", "{\"success\":false,\"errorMessage\":\"参数错误\"}")
                .andExpect(content().contentType("application/json;charset=utf-8"));
        // AppException adds its error code.
        body("/t/error?kind=app", "{\"success\":false,\"errorCode\":\"E2\",\"errorMessage\":\"业务错误\"}");
        // A data access failure gets a fixed database message, and any other exception a fixed
        // generic one, instead of the exception's own text.
        body("/t/error?kind=db", "{\"success\":false,\"errorMessage\":\"数据库连接错误，请联系管理员。\"}");
        body("/t/error", "{\"success\":false,\"errorMessage\":\"程序异常，请联系管理员。\"}");
    }
}
