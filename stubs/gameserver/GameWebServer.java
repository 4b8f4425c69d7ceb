// Stand-in for the game's web server, which is not part of this app: it runs on loopback on a free port.
// Both calls check ClientSign = MD5("Timestamp=" + Timestamp + key). /login reads the UC account from the
// sid and answers the game account; /order takes a known accountId and answers the pay sign and notify URL.
package gameserver;

import com.happyPlay.sdk.tools.Rsa;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class GameWebServer {

    private interface Handler {
        JSONObject handle(JSONObject request) throws JSONException;
    }

    private final String md5Key;
    private final HttpServer server;
    //UC账号 -> 游戏账号密码
    private final Map<String, String> passwords = new HashMap<>();

    public GameWebServer(String md5Key) throws IOException {
        this.md5Key = md5Key;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/login", exchange -> answer(exchange, this::login));
        server.createContext("/order", exchange -> answer(exchange, this::order));
        server.start();
    }

    public String url(String path) {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + path;
    }

    public void stop() {
        server.stop(0);
    }

    private JSONObject login(JSONObject request) throws JSONException {
        String sid = request.getString("sid");
        int dot = sid.indexOf('.');
        if (dot <= 0) {
            return refuse("invalid sid");
        }
        String accountId = sid.substring(0, dot);
        boolean isReg = !passwords.containsKey(accountId);
        if (isReg) {
            passwords.put(accountId, UUID.randomUUID().toString().substring(0, 8));
        }
        return new JSONObject().put("code", 1).put("account", "zz_" + accountId).put("pwd", passwords.get(accountId))
                .put("isReg", isReg).put("accountId", accountId);
    }

    private JSONObject order(JSONObject request) throws JSONException {
        if (!passwords.containsKey(request.getString("accountId"))) {
            return refuse("unknown account");
        }
        String sign = Rsa.getMD5(request.getString("cpOrderId") + request.getString("amount") + md5Key);
        return new JSONObject().put("code", 1).put("sign", sign).put("notifyUrl", url("/notify"));
    }

    private JSONObject refuse(String msg) throws JSONException {
        return new JSONObject().put("code", 0).put("msg", msg);
    }

    private void answer(HttpExchange exchange, Handler handler) throws IOException {
        String reply;
        try {
            JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String sign = Rsa.getMD5("Timestamp=" + request.getString("Timestamp") + md5Key);
            reply = (sign.equals(request.optString("ClientSign")) ? handler.handle(request) : refuse("sign error")).toString();
        } catch (JSONException e) {
            reply = "{\"code\":0,\"msg\":\"bad request\"}";
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
