/*
 * Each call builds the form, opens its own connection and maps every outcome either to T or to a
 * RequestException; the instance keeps only the game id. Encoding problems become BAD_RESPONSE and
 * I/O problems become NETWORK_ERROR. A non-200 answer takes the int code from its JSON body, or
 * else the HTTP status.
 */
package com.netease.mpay.oversea.common;

import android.content.Context;

import com.netease.mpay.oversea.channel.GlobalConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Posts a request as a form (game_id first) to the login server's address from GlobalConfig and
 * parses the answer. An error answer {"code":N,"message":".."} or a failed connection throws.
 */
public class ApiClient<T> {
    private final String gameId;

    public ApiClient(Context context, String gameId) {
        this.gameId = gameId;
    }

    public T request(ApiRequest<T> req) throws RequestException {
        StringBuilder form = new StringBuilder();
        try {
            // A null game id is sent as an empty value; names are appended raw and only values are
            // encoded, and null values are left out. For example, game id "g 1", uid "a&b" and
            // token null give "game_id=g+1&uid=a%26b".
            form.append("game_id=").append(URLEncoder.encode(gameId == null ? "" : gameId, "UTF-8"));
            for (Map.Entry<String, String> param : req.params.entrySet()) {
                if (param.getValue() != null) {
                    form.append('&').append(param.getKey()).append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
                }
            }
        } catch (IOException e) {
            throw new RequestException(RequestException.BAD_RESPONSE, e.toString());
        }
        int status;
        String body;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(GlobalConfig.getAppConfig().getServerUrl() + req.path).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // setDoOutput makes HttpURLConnection send a POST; the connect and read timeouts are
            // 10 seconds each.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            status = connection.getResponseCode();
            // A non-200 answer carries its body on the error stream, which can be null, and read
            // then gives an empty string.
            body = read(status == 200 ? connection.getInputStream() : connection.getErrorStream());
            connection.disconnect();
        } catch (IOException e) {
            throw new RequestException(RequestException.NETWORK_ERROR, e.toString());
        }
        try {
            if (status != 200) {
                // An empty or non-JSON error body, or one without an int code, throws
                // JSONException and falls through to the last throw with the HTTP status, so a 500
                // HTML page becomes code 500.
                JSONObject error = new JSONObject(body);
                // This is not a JSONException, so it leaves the method at once;
                // {"code":1001,"message":"x"} becomes SESSION_INVALID with message "x".
                throw new RequestException(error.getInt("code"), error.optString("message"));
            }
            T result = req.parse(body);
            if (result != null) {
                return result;
            }
        } catch (JSONException e) {
            // not the expected answer
        }
        // Also reached for a 200 whose parse returned null or threw, which gives BAD_RESPONSE with
        // the raw body as the message.
        throw new RequestException(status == 200 ? RequestException.BAD_RESPONSE : status, body);
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // With a non-empty buffer, read returns -1 only at the end of the stream and never 0, so
        // the loop stops at the end.
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return bytes.toString("UTF-8");
    }
}
