/*
 * Writes text or a file stream straight to a servlet response, setting the content type before any
 * body is written; text output rethrows I/O errors unchecked, while file output declares
 * IOException and always closes the stream it was given.
 */
package dp.util;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.springframework.http.ContentDisposition;

public class ServletUtil {

    /**
     * 以指定的内容类型和编码输出文本
     */
    public static void outputText(HttpServletRequest request, HttpServletResponse response, String text, String contentType, String charset) {
        // The content type and charset must be set before getWriter is first called, or the writer
        // would not encode with this charset.
        response.setContentType(contentType + ";charset=" + charset);
        try {
            response.getWriter().write(text);
            response.getWriter().flush();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 输出文件流，内容类型取自文件扩展名，inline为false时作为附件下载；输出后关闭流
     */
    public static void outputFile(HttpServletRequest request, HttpServletResponse response, String fileName, InputStream input, boolean inline) throws IOException {
        try {
            // The MIME type comes from the file name's extension through the container's mapping;
            // when no mapping is known, the next line falls back to application/octet-stream.
            String contentType = request.getServletContext().getMimeType(fileName);
            response.setContentType(contentType != null ? contentType : "application/octet-stream");
            // With a UTF-8 charset the builder writes the name as filename*=UTF-8''…,
            // percent-encoded, so non-ASCII names such as 报告.txt survive, as BaseActionTest
            // checks.
            response.setHeader("Content-Disposition", ContentDisposition.builder(inline ? "inline" : "attachment")
                    .filename(fileName, StandardCharsets.UTF_8).build().toString());
            IOUtils.copy(input, response.getOutputStream());
            response.getOutputStream().flush();
        } finally {
            // Runs after success and failure alike, so the caller's stream is closed either way.
            IOUtils.closeQuietly(input);
        }
    }
}
