/*
 * Stand-in for the app's API server (Constant.API_URL), which can't be had here: a small working
 * replacement on the JDK's own HTTP server, on localhost. Plans and users come from api-data.txt
 * beside it (tab-separated); each user's subscription end is kept in memory. See README.
 */
package apistub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApiServer {
    static final Map<String, Period> EXTENSIONS = Map.of(
            "user_profile_update-esht", Period.ofMonths(1),
            "user_profile_update-eshtthree", Period.ofMonths(3),
            "user_profile_update-eshtsix", Period.ofMonths(6),
            "user_profile_update-test", Period.ofDays(1));
    public final List<String[]> plans = new ArrayList<>();
    final List<String[]> users = new ArrayList<>();
    public final Map<String, LocalDate> subscriptionEnds = new HashMap<>();

    public static void main(String[] args) throws IOException {
        start(Integer.getInteger("port", 8080));
    }

    public static ApiServer start(int port) throws IOException {
        ApiServer api = new ApiServer();
        for (String line : Files.readAllLines(Paths.get("stubs/api/apistub/api-data.txt"))) {
            String[] fields = line.split("\t");
            if (fields[0].equals("plan")) {
                api.plans.add(new String[] {fields[1], fields[2]});
            } else if (fields[0].equals("user")) {
                api.users.add(fields);
                api.subscriptionEnds.put(fields[1], LocalDate.parse(fields[5]));
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", api::handle);
        server.start();
        System.out.println("API stand-in on http://localhost:" + port + "/");
        return api;
    }

    void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String data = "";
        for (String pair : body.split("&")) {
            if (pair.startsWith("data=")) {
                data = URLDecoder.decode(pair.substring(5), StandardCharsets.UTF_8);
            }
        }
        JsonObject request = JsonParser.parseString(
                new String(Base64.getDecoder().decode(data), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject answer = new JsonObject();
        answer.add("LIVETV", answer(request));
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    synchronized JsonArray answer(JsonObject request) {
        String method = text(request, "method_name");
        JsonArray rows = new JsonArray();
        if (method.equals("get_paya")) {
            for (String[] plan : plans) {
                JsonObject row = new JsonObject();
                row.addProperty("coding", plan[0]);
                row.addProperty("mblg", plan[1]);
                rows.add(row);
            }
        } else if (method.equals("user_login")) {
            JsonObject row = new JsonObject();
            row.addProperty("success", 0);
            row.addProperty("msg", "ایمیل یا رمز عبور اشتباه است");
            for (String[] user : users) {
                if (user[2].equals(text(request, "email")) && user[3].equals(text(request, "password"))) {
                    row = new JsonObject();
                    row.addProperty("success", 1);
                    row.addProperty("user_id", user[1]);
                    row.addProperty("name", user[4]);
                }
            }
            rows.add(row);
        } else {
            String userId = text(request, "user_id");
            LocalDate end = subscriptionEnds.get(userId);
            Period extension = EXTENSIONS.get(method);
            JsonObject row = new JsonObject();
            if (end == null || extension == null) {
                row.addProperty("msg", "no");
                row.addProperty("success", 0);
            } else {
                LocalDate today = LocalDate.now();
                LocalDate newEnd = (end.isAfter(today) ? end : today).plus(extension);
                subscriptionEnds.put(userId, newEnd);
                System.out.println("user " + userId + ": subscription ends " + newEnd);
                row.addProperty("msg", "yes");
                row.addProperty("success", 1);
            }
            rows.add(row);
        }
        return rows;
    }

    static String text(JsonObject request, String name) {
        JsonElement value = request.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }
}
