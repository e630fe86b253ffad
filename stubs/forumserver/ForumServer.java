/*
 * Stand-in for the forum module's server, which is outside this app: holds one forum's settings and members (read
 * from a JSON file such as forum.json beside this file) and answers on 127.0.0.1, in JSON:
 *   GET /config    the settings;
 *   POST /signin   {name, secret}: the member without its secret, or 403 for an unknown name or a wrong secret;
 *   POST /signout  {name, secret}: {"signedOut": whether that member was signed in}.
 * Run: ForumServer PORT DATA.json; tests use start(port, json) and stop().
 */
package forumserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class ForumServer
{

    /** The names of the members signed in. */
    public final Set<String> signedIn = ConcurrentHashMap.newKeySet();
    private final JsonObject data;
    private final HttpServer server;

    private ForumServer(int port, String json) throws IOException
    {
        data = JsonParser.parseString(json).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/config", exchange -> reply(exchange, data.get("settings")));
        server.createContext("/signin", exchange -> {
            JsonObject member = member(exchange);
            if(member != null)
            {
                signedIn.add(member.get("name").getAsString());
                member = member.deepCopy();
                member.remove("secret");
            }
            reply(exchange, member);
        });
        server.createContext("/signout", exchange -> {
            JsonObject member = member(exchange);
            JsonObject answer = new JsonObject();
            answer.addProperty("signedOut", member != null && signedIn.remove(member.get("name").getAsString()));
            reply(exchange, answer);
        });
        server.start();
    }

    public static ForumServer start(int port, String json) throws IOException
    {
        return new ForumServer(port, json);
    }

    public void stop()
    {
        server.stop(0);
    }

    /** The member whose name and secret the request holds, or null. */
    private JsonObject member(HttpExchange exchange) throws IOException
    {
        JsonObject login = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
        for(JsonElement element : data.getAsJsonArray("members"))
        {
            JsonObject member = element.getAsJsonObject();
            if(member.get("name").equals(login.get("name")) && member.get("secret").equals(login.get("secret")))
                return member;
        }
        return null;
    }

    /** Sends the body with 200, or 403 when there is none. */
    private static void reply(HttpExchange exchange, JsonElement body) throws IOException
    {
        byte[] bytes = body == null ? new byte[0] : body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(body == null ? 403 : 200, body == null ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    public static void main(String[] args) throws IOException
    {
        start(Integer.parseInt(args[0]), new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.UTF_8));
    }
}
