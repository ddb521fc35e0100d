// Stand-in for the login server (see the class comment below).
package com.netease.mpay.oversea.stub;

import com.netease.mpay.oversea.common.RequestException;
import com.netease.mpay.oversea.data.model.ChannelType;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the SDK's login server, on 127.0.0.1 at a free port. It keeps accounts (made with
 * createAccount), issues a new token at each login, refuses a token it did not issue and an account
 * it does not know, and links channels to accounts.
 * POST /login: a "token" field logs in user_id with that token; a provider credential
 * (access_token, auth_code or auth_credential) logs in "uid", if the channel (account_type) is
 * linked to it and that provider issued the credential; else the login names the account by
 * "account" (a guest or a web channel). The answer is the login JSON; channel and login_channel
 * are account_type.
 * POST /link: links "channel" to the account "uid"; answers account, display_name, bound_channels.
 * Errors answer a non-200 status with {"code":N,"message":".."}.
 */
public class LoginServer {
    private static class Account {
        String uid, account, displayName;
        ArrayList<Integer> channels = new ArrayList<Integer>();
    }

    private static class Refusal extends Exception {
        final int status, code;

        Refusal(int status, int code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    private final HttpServer http;
    private final HashMap<String, Account> byUid = new HashMap<String, Account>();
    private final HashMap<String, Account> byName = new HashMap<String, Account>();
    private final HashMap<String, String> tokens = new HashMap<String, String>();
    private final ArrayList<Map<String, String>> requests = new ArrayList<Map<String, String>>();

    private LoginServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
    }

    public static LoginServer start() {
        try {
            LoginServer server = new LoginServer();
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public String address() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** A new account named `account`; returns its uid. */
    public synchronized String createAccount(String account, String displayName) {
        Account created = new Account();
        created.uid = "u" + (byUid.size() + 1);
        created.account = account;
        created.displayName = displayName;
        byUid.put(created.uid, created);
        byName.put(account, created);
        return created.uid;
    }

    /** The forms received so far, each with its "path". */
    public synchronized List<Map<String, String>> requests() {
        return new ArrayList<Map<String, String>>(requests);
    }

    public void stop() {
        http.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        HashMap<String, String> form = new HashMap<String, String>();
        form.put("path", exchange.getRequestURI().getPath());
        for (String pair : bytes.toString("UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        int status = 200;
        String body;
        try {
            body = ("/link".equals(form.get("path")) ? link(form) : login(form)).toString();
        } catch (Refusal refusal) {
            status = refusal.status;
            body = "{\"code\":" + refusal.code + ",\"message\":" + JSONObject.quote(refusal.getMessage()) + "}";
        } catch (Exception e) {
            status = 400;
            body = "{\"code\":1000,\"message\":" + JSONObject.quote("bad request: " + e) + "}";
        }
        byte[] out = body.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, out.length);
        OutputStream os = exchange.getResponseBody();
        os.write(out);
        os.close();
    }

    private synchronized JSONObject login(Map<String, String> form) throws Exception {
        requests.add(form);
        int channel = Integer.parseInt(form.get("account_type"));
        String credential = form.containsKey("access_token") ? form.get("access_token")
                : form.containsKey("auth_code") ? form.get("auth_code") : form.get("auth_credential");
        Account account;
        if (form.containsKey("token")) {
            account = byUid.get(form.get("user_id"));
            if (account == null || !account.uid.equals(tokens.get(form.get("token")))) {
                throw new Refusal(401, RequestException.SESSION_INVALID, "token refused");
            }
        } else if (credential != null) {
            account = known(byUid.get(form.get("uid")));
            if (!account.channels.contains(channel) || SignInProviders.userOf(ChannelType.fromCode(channel), credential) == null) {
                throw new Refusal(403, 1003, "channel credential refused");
            }
        } else {
            account = known(byName.get(form.get("account")));
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, account.uid);
        return describe(account).put("uid", account.uid).put("token", token).put("user_name", account.account)
                .put("channel", channel).put("login_channel", channel);
    }

    private synchronized JSONObject link(Map<String, String> form) throws Exception {
        requests.add(form);
        Account account = known(byUid.get(form.get("uid")));
        int channel = Integer.parseInt(form.get("channel"));
        if (!account.channels.contains(channel)) {
            account.channels.add(channel);
        }
        return describe(account);
    }

    private static Account known(Account account) throws Refusal {
        if (account == null) {
            throw new Refusal(404, 1002, "unknown account");
        }
        return account;
    }

    private static JSONObject describe(Account account) throws Exception {
        return new JSONObject().put("account", account.account).put("display_name", account.displayName)
                .put("bound_channels", new JSONArray(account.channels));
    }
}
