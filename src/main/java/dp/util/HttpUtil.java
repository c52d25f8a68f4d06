/*
 * Sends blocking HTTP POST requests with Apache HttpClient and returns the response body as one
 * string. The short overloads fill in a null header map and UTF-8. The four-argument postMap sends
 * parameters as a URL-encoded form, while postString sends a raw body. Each call builds its own
 * client, adds the headers, executes, reads the body line by line and closes the client in a
 * finally block, so no connection outlives the call.
 */
package dp.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;

public class HttpUtil {

    public static String postMap(String url,Map<String,String> paramMap) throws ClientProtocolException, IOException{
        // Defaults to UTF-8 both for the form encoding and for decoding the reply.
        return postMap(url,null,paramMap,"utf-8");
    }

    public static String postMap(String url,Map<String,String> paramMap,String charset) throws ClientProtocolException, IOException{
        return postMap(url,null,paramMap,charset);
    }

    public static String postMap(String url,Map<String,String> headerMap,Map<String,String> paramMap,String charset) throws ClientProtocolException, IOException{
        String html="";
        CloseableHttpClient http= HttpClients.createDefault();
        HttpPost post=new HttpPost(url);
        // A null map adds no headers; otherwise every entry becomes one request header.
        if(headerMap!=null){
            Iterator<Map.Entry<String,String>> iterator = headerMap.entrySet().iterator();
            while(iterator.hasNext()){
                Map.Entry<String,String> entry = iterator.next();
                post.addHeader(entry.getKey(),entry.getValue());
            }
        }
        // With a null map no entity is set, and the POST goes out with an empty body.
        if(paramMap!=null) {
            List<NameValuePair> params = new ArrayList<>();
            Iterator<Map.Entry<String,String>> iterator = paramMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String,String> entry = iterator.next();
                params.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
            }
            // charset encodes the form; for example, {q: "a b"} becomes q=a+b.
            post.setEntity(new UrlEncodedFormEntity(params, charset));
        }
        try {
            // Any status is accepted, and the body of an error response is returned just like a
            // success.
            HttpResponse response = http.execute(post);
            InputStream in = response.getEntity().getContent();
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, charset));
            String line = null;
            int lineIndex = 0;
            // readLine drops every line terminator and the lines are rejoined with "\n". A body
            // "a\r\nb\n" therefore comes back as "a\nb": CRLF becomes LF and the trailing newline
            // is lost.
            while ((line = reader.readLine()) != null) {
                if (lineIndex > 0) {
                    html += "\n";
                }
                html += line;
                lineIndex++;
            }
            return html;
        }finally {
            http.close();
        }
    }

    public static String postString(String url,String bodyString) throws ClientProtocolException, IOException{
        return postString(url,null,bodyString,"utf-8");
    }

    public static String postString(String url,String bodyString,String charset) throws ClientProtocolException, IOException{
        return postString(url,null,bodyString,charset);
    }

    public static String postString(String url,Map<String,String> headerMap,String bodyString,String charset) throws ClientProtocolException, IOException{
        String html="";
        CloseableHttpClient http= HttpClients.createDefault();
        HttpPost post=new HttpPost(url);
        if(headerMap!=null){
            Iterator<Map.Entry<String,String>> iterator = headerMap.entrySet().iterator();
            while(iterator.hasNext()){
                Map.Entry<String,String> entry = iterator.next();
                post.addHeader(entry.getKey(),entry.getValue());
            }
        }
        if(bodyString!=null) {
            // A null body sends no entity. Otherwise the string is encoded with charset and sent
            // as text/plain with that charset, unless headerMap already supplies a Content-Type
            // header.
            post.setEntity(new StringEntity(bodyString,charset));
        }
        try {
            HttpResponse response = http.execute(post);
            InputStream in = response.getEntity().getContent();
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, charset));
            String line = null;
            int lineIndex = 0;
            while ((line = reader.readLine()) != null) {
                if (lineIndex > 0) {
                    html += "\n";
                }
                html += line;
                lineIndex++;
            }
            return html;
        }finally {
            http.close();
        }
    }
}
