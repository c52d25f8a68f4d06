/*
 * Runs the JDK's built-in HTTP server on a free loopback port and posts to it through HttpUtil;
 * the handler answers with the X-Test request header, a newline and the request body, so each test
 * sees exactly what was sent.
 */
package dp.util;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class HttpUtilTest {
    private static HttpServer server;
    private static String url;

    /** 回显收到的X-Test头和请求体 */
    @BeforeClass
    public static void start() throws Exception {
        // Port 0 picks a free port, and backlog 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = IOUtils.toString(exchange.getRequestBody(), StandardCharsets.UTF_8);
            // getFirst gives null when the header is missing, which concatenates as the text null.
            byte[] answer = (exchange.getRequestHeaders().getFirst("X-Test") + "\n" + body).getBytes(StandardCharsets.UTF_8);
            // The length is a byte count, not a char count, since each Chinese character takes
            // three UTF-8 bytes.
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        // The context at / matches any path, /echo included.
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/echo";
    }

    @AfterClass
    public static void stop() {
        server.stop(0);
    }

    @Test
    public void postMapSendsHeadersAndFormFields() throws Exception {
        // A LinkedHashMap keeps insertion order, so the expected body order name then age is
        // fixed.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("name", "陈");
        params.put("age", "30");
        String answer = HttpUtil.postMap(url, Collections.singletonMap("X-Test", "h1"), params, "utf-8");
        // The form body arrives URL-encoded; decoding the answer gives name=陈&age=30 in insertion
        // order.
        assertEquals("h1\nname=陈&age=30", URLDecoder.decode(answer, "utf-8"));
    }

    @Test
    public void postStringSendsTheBody() throws Exception {
        // No header is sent, hence the leading null line; the newline inside the body is kept.
        assertEquals("null\n中文内容\n第二行", HttpUtil.postString(url, "中文内容\n第二行"));
    }
}
