/*
 * Sends one HTTP request per call and parses the whole response body as a single JSON object. The
 * URL first passes through escapeUrl, and the params decide between a form POST and a GET. Error
 * responses are read too, so a JSON error body parses like a normal answer. Every failure is
 * logged and turned into null, and the connection is closed on every path.
 */
package com.normevik.fractalsandroii.grocery.support;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONObject;

/**
 * Fetches one URL and returns its answer as a JSONObject. The "key=value" params go as a
 * form-encoded POST body when there are any, otherwise the request is a GET. Returns null when the
 * request or the parse fails.
 */
public class JSONParser {
    Context context;

    public JSONParser(Context context) {
        this.context = context;
    }

    public JSONObject getJSONObject(String url, List<String> params) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(escapeUrl(url)).openConnection();
            // Connecting and reading each time out after 15 seconds, which surfaces as an
            // exception and a null return.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            if (params != null && params.size() > 0) {
                StringBuilder body = new StringBuilder();
                for (String param : params) {
                    // Splits at the first '=': "tag=menu" sends tag=menu, "a=b=c" sends a=b%3Dc,
                    // and "flag" with no '=' sends flag= with an empty value.
                    int eq = param.indexOf('=');
                    String key = eq < 0 ? param : param.substring(0, eq);
                    String value = eq < 0 ? "" : param.substring(eq + 1);
                    if (body.length() > 0) {
                        body.append('&');
                    }
                    body.append(URLEncoder.encode(key, "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
                }
                byte[] bytes = body.toString().getBytes("UTF-8");
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = conn.getOutputStream();
                out.write(bytes);
                out.close();
            }
            // Codes of 400 and above are read from the error stream. If that stream is null, the
            // reader throws and null is returned.
            InputStream in = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            StringBuilder answer = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                answer.append(line).append('\n');
            }
            reader.close();
            return new JSONObject(answer.toString());
        } catch (Exception e) {
            Log.e("JSONParser", url + ": " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Percent-escapes what callers leave raw in a URL (spaces, non-ASCII, other characters a URL
     * may not hold); characters legal in a URL and existing %XX escapes stay as they are.
     */
    static String escapeUrl(String url) throws java.io.UnsupportedEncodingException {
        byte[] bytes = url.getBytes("UTF-8");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            // Masking turns the bytes of non-ASCII characters into 128 to 255, so they fail every
            // keep test and are escaped: é gives %C3%A9.
            int b = bytes[i] & 0xFF;
            // A '%' is kept only when two hex digits follow: "%2F" stays, "%zz" becomes "%25zz",
            // and a trailing "%4" becomes "%254".
            boolean keep = (b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9')
                    || "-._~:/?#[]@!$&'()*+,;=".indexOf(b) >= 0
                    || (b == '%' && i + 2 < bytes.length && isHex(bytes[i + 1]) && isHex(bytes[i + 2]));
            if (keep) {
                sb.append((char) b);
            } else {
                // Writes two upper-case hex digits, so a space becomes %20.
                sb.append('%').append(String.format("%02X", b));
            }
        }
        return sb.toString();
    }

    private static boolean isHex(byte c) {
        return (c >= '0' && c <= '9') || (c >= 'a' && c <= 'f') || (c >= 'A' && c <= 'F');
    }
}
