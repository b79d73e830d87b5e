/*
 * Stand-in for the app's own backend, which can't be had here. Not the real server: a small
 * working replacement that answers the app's requests from in-memory state, seeded from
 * stubs/backend/data.json. It listens on 127.0.0.1:443 over TLS with the key in backend.p12; the
 * hosts file beside it points the app's four server names here.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.LocalDate;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class Backend {

    private static final String DIR = "stubs/backend/";
    private static final char[] PASSWORD = "standin".toCharArray();
    private static final String[] USER_FIELDS = {"unique_id", "user_name", "mobile_no", "email_id", "address",
            "state", "city", "zipcode", "area"};

    private final JSONObject data;
    private final SecureRandom random = new SecureRandom();

    private Backend(JSONObject data) {
        this.data = data;
    }

    /**
     * Starts the stand-in once per JVM; a system property marks it started, since each Robolectric
     * sandbox loads this class anew.
     */
    public static synchronized void start() throws Exception {
        if (System.getProperty("backend.started") != null) return;
        String json = new String(Files.readAllBytes(Paths.get(DIR + "data.json")), StandardCharsets.UTF_8);
        final Backend backend = new Backend(new JSONObject(json));

        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(DIR + "backend.p12")) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", backend::handle);
        server.start();
        System.setProperty("backend.started", "true");
    }

    private void handle(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        InputStream in = exchange.getRequestBody();
        for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);

        int status = 200;
        byte[] reply;
        try {
            JSONObject answer = answer(exchange.getRequestURI().getPath().substring(1),
                    body.toString("UTF-8"));
            if (answer == null) status = 404;
            reply = answer == null ? new byte[0] : answer.toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            status = 400;
            reply = String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    private synchronized JSONObject answer(String path, String body) throws JSONException {
        if (path.equals("Registration/checkIMEI")) return checkImei(form(body));
        JSONObject in = body.trim().isEmpty() ? new JSONObject() : new JSONObject(body);
        switch (path) {
            case "Registration/login":
                return login(in);
            case "Password/generate_otp":
                return generateOtp(in);
            case "Password/changePassword":
                return changePassword(in);
            case "Registration/StateList":
                return list(in, "state");
            case "Registration/City_List":
                return list(in, "city", "state");
            case "Registration/pinCodList":
                return list(in, "pincode", "state", "city");
            case "Registration/AreaList":
                return list(in, "area", "state", "city", "pincode");
            case "Registration/edit":
                return edit(in);
            case "Credit/advertise_view":
                return advertiseView(in);
            case "Registration/refresh_today_balance":
                return todayBalance(in);
            case "Registration/ApplicationShareMsg":
                return shareMessage(in);
            case "News/select":
                return reply(true, "Success").put("data", data.getJSONArray("news"));
            default:
                return null;
        }
    }

    private JSONObject login(JSONObject in) throws JSONException {
        JSONObject user = user("mobile_no", in.optString("mobile_no"));
        if (user == null || !user.getString("user_password").equals(in.optString("user_password"))) {
            return reply(false, "Invalid mobile number or password");
        }
        JSONObject details = details(user);
        for (String key : new String[]{"banner_ids", "fullscreen_ids", "video_ids"}) {
            details.put(key, data.getJSONArray(key));
        }
        details.put("news", data.getJSONArray("news").getJSONObject(0));
        return reply(true, "Login successful").put("data", details);
    }

    private JSONObject checkImei(JSONObject form) throws JSONException {
        JSONObject user = user("mobile_imei", form.optString("mobile_imei"));
        JSONObject reply = reply(user != null, user != null ? "Device registered" : "Device not registered")
                .put("ad_unit_id", data.getString("ad_unit_id"))
                .put("ad_intrestial_id", data.getString("ad_intrestial_id"));
        if (user == null) return reply;
        JSONObject device = new JSONObject().put("name", user.getString("user_name"))
                .put("otp", user.optString("otp"));
        for (String key : new String[]{"unique_id", "surname", "fathername", "district", "mobile_no", "reg_date",
                "mobile_imei", "email_id", "status"}) {
            device.put(key, user.getString(key));
        }
        return reply.put("data", device);
    }

    private JSONObject generateOtp(JSONObject in) throws JSONException {
        JSONObject user = user("mobile_no", in.optString("mobile_no"));
        if (user == null) return reply(false, "Mobile number is not registered");
        String otp = String.format("%06d", random.nextInt(1000000));
        user.put("reset_otp", otp);
        // Stands in for the SMS that carries the OTP to the user's phone; the tests read it here.
        System.setProperty("backend.sms." + user.getString("mobile_no"), otp);
        return reply(true, "OTP sent").put("data", new JSONObject().put("mobile_no", user.getString("mobile_no")));
    }

    private JSONObject changePassword(JSONObject in) throws JSONException {
        JSONObject user = user("mobile_no", in.optString("mobile_no"));
        if (user == null) return reply(false, "Mobile number is not registered");
        if (user.optString("reset_otp").isEmpty() || !user.getString("reset_otp").equals(in.optString("otp"))) {
            return reply(false, "Wrong OTP");
        }
        user.remove("reset_otp");
        user.put("user_password", in.getString("user_password"));
        return reply(true, "Password changed");
    }

    /**
     * The names one level down the state, city, pincode, area tree, below the selections that
     * the request names in order.
     */
    private JSONObject list(JSONObject in, String name, String... selections) throws JSONException {
        Object level = data.getJSONObject("states");
        for (String key : selections) {
            level = level instanceof JSONObject ? ((JSONObject) level).opt(in.optString(key)) : null;
        }
        JSONArray names = level instanceof JSONObject ? ((JSONObject) level).names() : (JSONArray) level;
        JSONArray list = new JSONArray();
        for (int i = 0; names != null && i < names.length(); i++) {
            list.put(new JSONObject().put(name, names.getString(i)));
        }
        return reply(level != null, level != null ? "Success" : "No " + name + " found").put("data", list);
    }

    private JSONObject edit(JSONObject in) throws JSONException {
        JSONObject user = user("unique_id", in.optString("unique_id"));
        if (user == null) return reply(false, "User not found");
        for (String key : USER_FIELDS) {
            if (!key.equals("unique_id") && !key.equals("mobile_no") && in.has(key)) user.put(key, in.getString(key));
        }
        return reply(true, "Profile updated successfully").put("data", details(user));
    }

    private JSONObject advertiseView(JSONObject in) throws JSONException {
        JSONObject user = today(in.optString("user_unique_id"));
        if (user == null) return reply(false, "User not found").put("code", 0);
        double credit = data.getDouble("credit_per_view");
        user.put("today_count", user.getInt("today_count") + 1)
                .put("today_balance", user.getDouble("today_balance") + credit);
        return reply(true, String.format("You earned %.2f for viewing this ad", credit)).put("code", 1);
    }

    private JSONObject todayBalance(JSONObject in) throws JSONException {
        JSONObject user = today(in.optString("user_unique_id"));
        if (user == null) return reply(false, "User not found");
        return reply(true, "Success")
                .put("today_balance", String.format("%.2f", user.getDouble("today_balance")))
                .put("today_count", String.valueOf(user.getInt("today_count")));
    }

    private JSONObject shareMessage(JSONObject in) throws JSONException {
        String name = in.optString("application_name");
        if (name.isEmpty()) return reply(false, "No application name");
        return reply(true, "Success").put("data",
                new JSONObject().put("message", String.format(data.getString("share_message"), name)));
    }

    /** The user with that id, with the day's count and balance started anew on a new day. */
    private JSONObject today(String uniqueId) throws JSONException {
        JSONObject user = user("unique_id", uniqueId);
        String day = LocalDate.now().toString();
        if (user != null && !day.equals(user.optString("today"))) {
            user.put("today", day).put("today_count", 0).put("today_balance", 0.0);
        }
        return user;
    }

    private JSONObject user(String key, String value) throws JSONException {
        JSONArray users = data.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            if (!value.isEmpty() && users.getJSONObject(i).getString(key).equals(value)) return users.getJSONObject(i);
        }
        return null;
    }

    private static JSONObject details(JSONObject user) throws JSONException {
        JSONObject details = new JSONObject();
        for (String key : USER_FIELDS) details.put(key, user.getString(key));
        return details;
    }

    private static JSONObject reply(boolean flag, String message) throws JSONException {
        return new JSONObject().put("flag", flag).put("message", message);
    }

    private static JSONObject form(String body) throws JSONException {
        JSONObject fields = new JSONObject();
        for (String pair : body.split("&")) {
            String[] keyValue = pair.split("=", 2);
            try {
                if (keyValue.length == 2) {
                    fields.put(URLDecoder.decode(keyValue[0], "UTF-8"), URLDecoder.decode(keyValue[1], "UTF-8"));
                }
            } catch (IOException e) {
                throw new JSONException(e.getMessage());
            }
        }
        return fields;
    }
}
