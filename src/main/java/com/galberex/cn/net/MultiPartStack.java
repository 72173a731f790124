/*
 * Volley network stack that sends upload requests itself and passes every other request on to
 * HurlStack. For a MultiPartRequest, performRequest opens a POST connection, streams the body that
 * writeMultipart builds, then wraps status, headers and body stream into an Apache HttpResponse as
 * HurlStack does, so Volley parses upload replies like any other. writeMultipart writes all string
 * parts before all file parts and ends with the closing boundary.
 */
package com.galberex.cn.net;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.HurlStack;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.ProtocolVersion;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;

/**
 * 支持文件上传的 HurlStack：MultiPartRequest 以 multipart/form-data 发送，
 * 每个字符串参数一段，每个文件一段（段名为 Map 的键，文件名为 file.getName()）；
 * 其他请求照常交给 HurlStack。
 */
public class MultiPartStack extends HurlStack {

    /**
     * Multipart framing lines end with CRLF; a bare newline breaks the part boundaries.
     */
    private static final String LINE_END = "\r\n";
    private static final String CHARSET = "UTF-8";

    @Override
    public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError {
        if (!(request instanceof MultiPartRequest)) {
            return super.performRequest(request, additionalHeaders);
        }

        // The request's own headers go in first, so an additional header with the same name
        // overrides it.
        HashMap<String, String> headers = new HashMap<>();
        headers.putAll(request.getHeaders());
        headers.putAll(additionalHeaders);

        // createConnection comes from HurlStack; the request's timeout applies to both connecting
        // and reading.
        HttpURLConnection connection = createConnection(new URL(request.getUrl()));
        int timeoutMs = request.getTimeoutMs();
        connection.setConnectTimeout(timeoutMs);
        connection.setReadTimeout(timeoutMs);
        connection.setUseCaches(false);
        connection.setDoInput(true);
        connection.setDoOutput(true);
        // 上传都是 POST
        connection.setRequestMethod("POST");
        for (Map.Entry<String, String> header : headers.entrySet()) {
            connection.addRequestProperty(header.getKey(), header.getValue());
        }
        // The boundary only has to be unique per body, and the millisecond time supplies that.
        // Setting Content-Type after the loop replaces any Content-Type taken from the headers.
        String boundary = "----DeboFormBoundary" + System.currentTimeMillis();
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

        // The body must be fully written and the stream closed before getResponseCode, which reads
        // the server's reply.
        OutputStream out = connection.getOutputStream();
        try {
            writeMultipart((MultiPartRequest) request, boundary, out);
            out.flush();
        } finally {
            out.close();
        }

        int responseCode = connection.getResponseCode();
        // HttpURLConnection returns -1 when the reply is not valid HTTP.
        if (responseCode == -1) {
            throw new IOException("Could not retrieve response code from HttpUrlConnection.");
        }
        // The status line always says HTTP/1.1, whatever version the server sent.
        BasicStatusLine statusLine = new BasicStatusLine(new ProtocolVersion("HTTP", 1, 1),
                responseCode, connection.getResponseMessage());
        BasicHttpResponse response = new BasicHttpResponse(statusLine);
        response.setEntity(entityFromConnection(connection));
        // Only the first value of each header is kept, and the null-keyed entry that holds the
        // status line is skipped.
        for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
            if (header.getKey() != null && header.getValue() != null && !header.getValue().isEmpty()) {
                response.addHeader(new BasicHeader(header.getKey(), header.getValue().get(0)));
            }
        }
        return response;
    }

    /**
     * Example body for string a=1 and file img=x.png: --B, Content-Disposition name="a",
     * Content-Type text/plain, a blank line, 1; then --B, name="img" filename="x.png",
     * Content-Type image/png, a blank line, the file bytes; then --B--. Each line ends in CRLF.
     */
    private static void writeMultipart(MultiPartRequest request, String boundary, OutputStream out)
            throws IOException {
        Map<String, String> stringUploads = request.getStringUploads();
        if (stringUploads != null) {
            for (Map.Entry<String, String> entry : stringUploads.entrySet()) {
                // A null value is sent as an empty part rather than dropped.
                String value = entry.getValue() == null ? "" : entry.getValue();
                write(out, "--" + boundary + LINE_END);
                write(out, "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END);
                write(out, "Content-Type: text/plain; charset=" + CHARSET + LINE_END);
                write(out, LINE_END);
                write(out, value);
                write(out, LINE_END);
            }
        }

        Map<String, File> fileUploads = request.getFileUploads();
        if (fileUploads != null) {
            for (Map.Entry<String, File> entry : fileUploads.entrySet()) {
                File file = entry.getValue();
                // A null file is skipped entirely, so no part is written for that key.
                if (file == null) {
                    continue;
                }
                String contentType = URLConnection.guessContentTypeFromName(file.getName());
                // Extensions the platform cannot map fall back to the generic binary type.
                if (contentType == null) {
                    contentType = "application/octet-stream";
                }
                write(out, "--" + boundary + LINE_END);
                write(out, "Content-Disposition: form-data; name=\"" + entry.getKey()
                        + "\"; filename=\"" + file.getName() + "\"" + LINE_END);
                write(out, "Content-Type: " + contentType + LINE_END);
                write(out, LINE_END);
                InputStream in = new FileInputStream(file);
                try {
                    // Copies the file in 4096-byte chunks, so a large file is never held in memory
                    // whole.
                    byte[] buffer = new byte[4096];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                } finally {
                    // Closed in finally, so a failed write does not leave the file open.
                    in.close();
                }
                write(out, LINE_END);
            }
        }

        write(out, "--" + boundary + "--" + LINE_END);
    }

    private static void write(OutputStream out, String text) throws IOException {
        // Header lines and values are encoded as UTF-8, matching the charset announced in each
        // text part.
        out.write(text.getBytes(CHARSET));
    }

    /**
     * 和 HurlStack 一样把连接的返回内容包装成 HttpEntity，出错时读错误流。
     */
    private static BasicHttpEntity entityFromConnection(HttpURLConnection connection) {
        BasicHttpEntity entity = new BasicHttpEntity();
        InputStream inputStream;
        try {
            inputStream = connection.getInputStream();
        } catch (IOException ioe) {
            // getInputStream throws for error status codes, and the error stream carries that
            // reply's body instead.
            inputStream = connection.getErrorStream();
        }
        entity.setContent(inputStream);
        // -1 when the server sent no length.
        entity.setContentLength(connection.getContentLength());
        entity.setContentEncoding(connection.getContentEncoding());
        entity.setContentType(connection.getContentType());
        return entity;
    }
}
