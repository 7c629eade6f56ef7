/*
 * Stand-in for the app's JSON backend, which cannot be had here: a small working server on the
 * JDK's HttpServer and org.json. Users, plans and the workout history live in memory; the
 * complexity levels, their weeks and days of exercises and the terms come from seed.json beside
 * this file, and the exercise images from workouts/. Start it with the README's command; the app
 * reaches it through Server_Url's base (this machine, port 8080, by default).
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BackendServer {
    private final HttpServer server;
    private final JSONObject seed;
    private final List<JSONObject> users = new ArrayList<>();
    private final List<JSONObject> history = new ArrayList<>();

    private BackendServer(int port) throws IOException, JSONException {
        seed = new JSONObject(new String(resource("seed.json"), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server on the given port of this machine (0 picks a free one). */
    public static BackendServer start(int port) throws IOException, JSONException {
        return new BackendServer(port);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public static void main(String[] args) throws Exception {
        BackendServer backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend stand-in on http://localhost:" + backend.getPort() + "/");
    }

    private static byte[] resource(String name) throws IOException {
        try (InputStream in = BackendServer.class.getResourceAsStream(name)) {
            return in == null ? null : readAll(in);
        }
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.startsWith("/assets/workouts/")) {
                byte[] image = path.contains("..") ? null : resource("workouts/" + path.substring("/assets/workouts/".length()));
                send(exchange, image == null ? 404 : 200, "image/png", image == null ? new byte[0] : image);
                return;
            }
            byte[] body = readAll(exchange.getRequestBody());
            JSONObject request = body.length == 0 ? new JSONObject() : new JSONObject(new String(body, StandardCharsets.UTF_8));
            JSONObject reply = route(path, request);
            if (reply == null) {
                send(exchange, 404, "application/json", failed("Unknown address").toString().getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (JSONException e) {
            send(exchange, 400, "application/json", ("{\"status\":\"failed\",\"message\":\"Bad request\"}").getBytes(StandardCharsets.UTF_8));
        }
    }

    private JSONObject route(String path, JSONObject request) throws JSONException {
        switch (path) {
            case "/api/login": return login(request);
            case "/api/register": return register(request);
            case "/api/terms": return success().put("data", seed.getString("terms"));
            case "/api/complexity": return complexities();
            case "/api/update": return update(request);
            case "/api/active_plans": return activePlans(request);
            case "/api/update_plan": return updatePlan(request);
            case "/api/workout": return nextDay(request);
            case "/api/save_workout": return saveDay(request);
            case "/api/workout_history": return workoutHistory(request);
            case "/api/rating_feedback": return ratingFeedback(request);
            default: return null;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static JSONObject success() throws JSONException {
        return new JSONObject().put("status", "success");
    }

    private static JSONObject failed(String message) throws JSONException {
        return new JSONObject().put("status", "failed").put("message", message);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private JSONObject user(String id) {
        for (JSONObject user : users) {
            if (user.optString("id").equals(id)) return user;
        }
        return null;
    }

    private JSONObject register(JSONObject request) throws JSONException {
        String email = request.optString("email").trim();
        if (email.isEmpty() || request.optString("password").isEmpty()) {
            return failed("Email and password are required");
        }
        for (JSONObject user : users) {
            if (user.getString("email").equalsIgnoreCase(email)) return failed("Email already registered");
        }
        String id = String.valueOf(users.size() + 1);
        JSONObject user = new JSONObject().put("id", id).put("email", email)
                .put("unique_code_id", "AR" + (1000 + users.size() + 1))
                .put("total_referrals_count", 0).put("referrals_last_added", JSONObject.NULL)
                .put("plan_id", "0").put("transaction_id", "");
        for (String field : new String[]{"first_name", "last_name", "age", "gender", "goals", "phone", "password", "complexity_id", "referral_id"}) {
            user.put(field, request.optString(field));
        }
        for (JSONObject referrer : users) {
            if (!user.getString("referral_id").isEmpty() && referrer.getString("unique_code_id").equalsIgnoreCase(user.getString("referral_id"))) {
                referrer.put("total_referrals_count", referrer.getInt("total_referrals_count") + 1);
                referrer.put("referrals_last_added", now());
            }
        }
        users.add(user);
        return success().put("message", "Registered").put("data", new JSONObject()
                .put("inserted_id", id).put("unique_code_id", user.getString("unique_code_id")));
    }

    private JSONObject login(JSONObject request) throws JSONException {
        for (JSONObject user : users) {
            if (user.getString("email").equalsIgnoreCase(request.optString("username").trim())
                    && user.getString("password").equals(request.optString("password"))) {
                JSONObject data = new JSONObject();
                for (String field : new String[]{"id", "referral_id", "first_name", "last_name", "age", "gender", "goals", "email", "phone", "complexity_id", "unique_code_id", "total_referrals_count", "referrals_last_added"}) {
                    data.put(field, user.get(field));
                }
                data.put("category_id", user.getString("plan_id"));
                // A user counts as valid once a friend has signed up with the user's code.
                data.put("is_valid", user.getInt("total_referrals_count") > 0);
                return success().put("message", "Logged in").put("data", data);
            }
        }
        return failed("Invalid email or password");
    }

    private JSONObject update(JSONObject request) throws JSONException {
        JSONObject user = user(request.optString("id"));
        if (user == null) return failed("User not found");
        for (String field : new String[]{"complexity_id", "first_name", "last_name", "age", "gender"}) {
            if (request.has(field)) user.put(field, request.getString(field));
        }
        return success().put("message", "Updated");
    }

    private JSONObject complexities() throws JSONException {
        JSONArray list = new JSONArray();
        JSONArray levels = seed.getJSONArray("complexity");
        for (int i = 0; i < levels.length(); i++) {
            list.put(new JSONObject().put("id", levels.getJSONObject(i).getString("id")).put("name", levels.getJSONObject(i).getString("name")));
        }
        return success().put("data", list);
    }

    private JSONObject activePlans(JSONObject request) throws JSONException {
        JSONObject user = user(request.optString("user_id"));
        if (user == null) return failed("User not found");
        return success().put("data", new JSONObject().put("plan_id", user.getString("plan_id")).put("transaction_id", user.getString("transaction_id")));
    }

    private JSONObject updatePlan(JSONObject request) throws JSONException {
        JSONObject user = user(request.optString("user_id"));
        if (user == null) return failed("User not found");
        if (request.optString("plan_id").isEmpty()) return failed("Choose a plan");
        user.put("plan_id", request.getString("plan_id")).put("transaction_id", request.optString("transaction_id"));
        return new JSONObject().put("status", "success").put("message", "success");
    }

    private JSONObject complexity(String id) throws JSONException {
        JSONArray levels = seed.getJSONArray("complexity");
        for (int i = 0; i < levels.length(); i++) {
            if (levels.getJSONObject(i).getString("id").equals(id)) return levels.getJSONObject(i);
        }
        return null;
    }

    private static boolean sameDay(JSONObject row, String userId, String complexityId, String weekId, String dayId) {
        return row.optString("user_id").equals(userId) && row.optString("complexity_id").equals(complexityId)
                && row.optString("week_id").equals(weekId) && row.optString("day_id").equals(dayId);
    }

    private boolean dayDone(String userId, String complexityId, String weekId, String dayId) {
        for (JSONObject row : history) {
            if (sameDay(row, userId, complexityId, weekId, dayId)) return true;
        }
        return false;
    }

    /** The first day of the user's complexity that has no saved workouts yet. */
    private JSONObject nextDay(JSONObject request) throws JSONException {
        JSONObject user = user(request.optString("user_id"));
        if (user == null) return failed("User not found");
        String complexityId = request.optString("complexity_id").isEmpty() ? user.getString("complexity_id") : request.getString("complexity_id");
        JSONObject level = complexity(complexityId);
        if (level == null) return failed("Choose a complexity");
        JSONArray weeks = level.getJSONArray("weeks");
        for (int w = 0; w < weeks.length(); w++) {
            JSONArray days = weeks.getJSONObject(w).getJSONArray("days");
            for (int d = 0; d < days.length(); d++) {
                JSONObject day = days.getJSONObject(d);
                String weekId = weeks.getJSONObject(w).getString("id");
                if (dayDone(user.getString("id"), complexityId, weekId, day.getString("id"))) continue;
                JSONObject data = new JSONObject();
                JSONArray workouts = day.getJSONArray("workouts");
                for (int i = 0; i < workouts.length(); i++) {
                    data.put(String.valueOf(i), new JSONObject(workouts.getJSONObject(i).toString())
                            .put("week_id", weekId).put("day_id", day.getString("id")).put("complexity_id", complexityId));
                }
                data.put("image_url", "assets/workouts/");
                return success().put("data", data);
            }
        }
        return failed("No workout left");
    }

    /** Turns a finished day's exercises into history rows, named from the seed. */
    private JSONObject saveDay(JSONObject request) throws JSONException {
        JSONObject user = user(request.optString("user_id"));
        if (user == null) return failed("User not found");
        JSONArray done = request.optJSONArray("workouts");
        if (done == null || done.length() == 0) return failed("No workout to save");
        List<JSONObject> rows = new ArrayList<>();
        for (int i = 0; i < done.length(); i++) {
            JSONObject item = done.getJSONObject(i);
            JSONObject row = historyRow(user.getString("id"), item);
            if (row == null) return failed("Unknown workout " + item.optString("workout_id"));
            rows.add(row);
        }
        history.addAll(rows);
        return success().put("message", "Workout saved");
    }

    private JSONObject historyRow(String userId, JSONObject item) throws JSONException {
        JSONObject level = complexity(item.optString("complexity_id"));
        if (level == null) return null;
        JSONArray weeks = level.getJSONArray("weeks");
        for (int w = 0; w < weeks.length(); w++) {
            JSONObject week = weeks.getJSONObject(w);
            if (!week.getString("id").equals(item.optString("week_id"))) continue;
            JSONArray days = week.getJSONArray("days");
            for (int d = 0; d < days.length(); d++) {
                JSONObject day = days.getJSONObject(d);
                if (!day.getString("id").equals(item.optString("day_id"))) continue;
                JSONArray workouts = day.getJSONArray("workouts");
                for (int i = 0; i < workouts.length(); i++) {
                    JSONObject workout = workouts.getJSONObject(i);
                    if (!workout.getString("id").equals(item.optString("workout_id"))) continue;
                    return new JSONObject().put("id", String.valueOf(history.size() + 1)).put("user_id", userId)
                            .put("complexity_id", level.getString("id")).put("complexity_name", level.getString("name"))
                            .put("week_id", week.getString("id")).put("week name", week.getString("name"))
                            .put("day_id", day.getString("id")).put("day_name", day.getString("name"))
                            .put("workout_id", workout.getString("id")).put("workout_name", workout.getString("name"))
                            .put("workout_attachment", workout.getString("workout_attachment"))
                            .put("workout_time", workout.getString("workout_time"))
                            .put("total_time", item.optString("total_time")).put("rating", "0").put("feedback", "")
                            .put("onupdate", now());
                }
            }
        }
        return null;
    }

    private JSONObject workoutHistory(JSONObject request) throws JSONException {
        if (user(request.optString("user_id")) == null) return failed("User not found");
        JSONArray rows = new JSONArray();
        for (JSONObject row : history) {
            if (row.getString("user_id").equals(request.optString("user_id"))) rows.put(row);
        }
        return success().put("data", rows);
    }

    /** Stores the rating and feedback on each of the user's rows of that day. */
    private JSONObject ratingFeedback(JSONObject request) throws JSONException {
        boolean found = false;
        for (JSONObject row : history) {
            if (sameDay(row, request.optString("user_id"), request.optString("complexity_id"), request.optString("week_id"), request.optString("day_id"))) {
                row.put("rating", request.optString("rating")).put("feedback", request.optString("feedback")).put("onupdate", now());
                found = true;
            }
        }
        return found ? success().put("message", "Thanks for your feedback") : failed("No workout found for that day");
    }
}
