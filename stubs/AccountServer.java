// Stand-in for the game's account (sign-in) server, which is not rebuilt here: plain, in memory, on
// 127.0.0.1:8090 (strings.xml's URLs). Run alone as `java stubs/AccountServer.java`; the tests start it
// in-process. Any other path, such as the network-time request sent here as to a proxy, answers 200;
// every answer carries a Date header.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class AccountServer {
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, String> idCards = new HashMap<>();
    private final Map<String, String> sidAccounts = new HashMap<>();

    public static HttpServer start() throws IOException {
        AccountServer accounts = new AccountServer();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8090), 0);
        server.createContext("/", accounts::handle);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start();
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] nameValue = pair.split("=", 2);
            query.put(nameValue[0], nameValue.length < 2 ? "" : URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8));
        }
        String account = query.getOrDefault("account", "");
        String password = query.getOrDefault("password", "");
        String body = "";
        switch (exchange.getRequestURI().getPath()) {
            case "/resign":
                if (account.isEmpty() || password.isEmpty()) {
                    body = failed("account and password are required");
                } else if (passwords.containsKey(account)) {
                    body = failed("account already exists");
                } else {
                    passwords.put(account, password);
                    body = signedIn(account);
                }
                break;
            case "/login":
                body = password.equals(passwords.get(account)) ? signedIn(account) : failed("wrong account or password");
                break;
            case "/verification":
                String holder = sidAccounts.get(query.get("sid"));
                String name = query.getOrDefault("name", "");
                String idCode = query.getOrDefault("idcode", "");
                if (holder == null) {
                    body = failed("not logged in");
                } else if (name.isEmpty() || idCode.isEmpty()) {
                    body = failed("name and ID number are required");
                } else {
                    idCards.put(holder, idCode);
                    body = "{\"status\":0,\"msg\":\"verified\"}";
                }
                break;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private String signedIn(String account) {
        String sid = UUID.randomUUID().toString();
        sidAccounts.put(sid, account);
        String idCard = idCards.get(account);
        return "{\"status\":0,\"msg\":\"ok\",\"data\":{\"sid\":\"" + sid + "\""
                + (idCard == null ? "" : ",\"idCard\":\"" + idCard + "\"") + "}}";
    }

    private static String failed(String msg) {
        return "{\"status\":1,\"msg\":\"" + msg + "\"}";
    }
}
