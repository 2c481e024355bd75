/*
 * Sends every request as an HTTP POST through a new DefaultHttpClient for each call, and returns
 * the response body as a UTF-8 string. makeServiceCall first rewrites the URL with serverUrl. It
 * then builds either a multipart body of text parts and file parts or a URL-encoded form. Whether
 * the call succeeds or fails, it shuts the client's connection manager down at the end.
 */
package com.bradario.ifmservice.libraries;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Posts form parameters (and, for MULTIPART, files) to the web service and returns the body,
 * or null when the call fails. The setting "ifm.server" (a base such as http://127.0.0.1:8089)
 * replaces the scheme and host of every URL; without it the URL stays as written.
 */
public class ServiceHandler {

    /**
     * Any method value other than MULTIPART, POST included, takes the URL-encoded branch.
     */
    public static final int POST = 2;
    public static final int MULTIPART = 3;
    public static final String SERVER_SETTING = "ifm.server";

    public ServiceHandler() {
    }

    public String makeServiceCall(String url, int method, List<NameValuePair> params) {
        return makeServiceCall(url, method, params, null);
    }

    public String makeServiceCall(String url, int method, List<NameValuePair> params, List<NameValuePair> files) {
        DefaultHttpClient client = new DefaultHttpClient();
        try {
            HttpPost post = new HttpPost(serverUrl(url));
            if (method == MULTIPART) {
                MultipartEntityBuilder builder = MultipartEntityBuilder.create();
                for (NameValuePair param : params) {
                    // String.valueOf turns a null value into the text "null" instead of failing,
                    // and each part goes as UTF-8 plain text.
                    builder.addTextBody(param.getName(), String.valueOf(param.getValue()), ContentType.TEXT_PLAIN.withCharset("UTF-8"));
                }
                if (files != null) {
                    for (NameValuePair file : files) {
                        builder.addBinaryBody(file.getName(), new File(file.getValue()));
                    }
                }
                post.setEntity(builder.build());
            } else {
                post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            }
            HttpEntity entity = client.execute(post).getEntity();
            return entity == null ? null : EntityUtils.toString(entity, "UTF-8");
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return null;
        } finally {
            // The body has already been read into a string above, so shutting the connection
            // manager down here loses nothing.
            client.getConnectionManager().shutdown();
        }
    }

    static String serverUrl(String url) {
        String base = System.getProperty(SERVER_SETTING);
        if (base == null || base.isEmpty()) {
            return url;
        }
        int host = url.indexOf("://");
        int path = host < 0 ? -1 : url.indexOf('/', host + 3);
        return base.replaceAll("/+$", "") + (path < 0 ? "/" : url.substring(path));
    }
}
