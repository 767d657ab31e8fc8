// Stand-in for the bank's backend that the app talks to (R.string.ip): a small HTTP server with its state in memory.
package bankstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * The bank stand-in. Customers, accounts and flags come from /bankstub/bank-data.json on the class path;
 * registered devices, PINs, SMS and recent activity are kept in memory. Each endpoint is one handler
 * method, registered by its path with {@link #route}; each part of the bank (passbook, IMPS, NEFT...) is
 * a class of its own in this package that registers its endpoints when it is made.
 */
public class BankServer {

    public static final String APP_KEY = "passbook-app-key";
    static final int MAX_FAILURES = 3;

    /** One registered device (the app's ANDROID_ID, sent as macID). */
    public static class Device {
        public final String macId;
        /** the customer, or for an outside user a record of its own with no accounts */
        public JsonObject customer;
        /** per-device secret key handed out at registration */
        public final String key;
        public String pin;
        /** whether the PIN sent by SMS has been changed by the user */
        public boolean pinChanged;
        public int failures;
        public boolean locked;
        /** dropped by a later registration of the same customer */
        public boolean deactivated;
        /** accounts whose key rows the device already holds */
        final Set<String> keyed = new HashSet<>();

        Device(String macId, JsonObject customer, String key) {
            this.macId = macId;
            this.customer = customer;
            this.key = key;
        }
    }

    interface Handler {
        JsonObject handle(Map<String, String> p);
    }

    /** A served path: its handler, and whether the request must carry the app key. */
    record Route(boolean keyed, Handler handler) {
    }

    private final Map<String, Route> routes = new HashMap<>();
    /** Paths a part answers itself, when the reply is not a JSON object (a JSON array, a picture). */
    final Map<String, com.sun.net.httpserver.HttpHandler> contexts = new HashMap<>();
    /** the whole seed data file, for the parts that keep their own lists in it */
    final JsonObject data;
    final JsonObject flags;
    final JsonArray customers;
    final Map<String, Device> devices = new HashMap<>();
    private final Map<String, String> smsText = new HashMap<>();
    private final Map<String, String> smsCode = new HashMap<>();
    private final Random random = new Random();
    private HttpServer http;

    public BankServer() {
        data = JsonParser.parseReader(new InputStreamReader(
                BankServer.class.getResourceAsStream("/bankstub/bank-data.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        flags = data.getAsJsonObject("flags");
        customers = data.getAsJsonArray("customers");
        route("/passbook/register/", true, this::register);
        route("/passbook/validate/", true, this::validate);
        route("/passbook/upgrade/", true, this::upgrade);
        route("/passbook/registerOutsideUser/", true, this::registerOutsideUser);
        route("/passbook/changePin/", true, this::changePin);
        route("/passbook/forgotPin/", true, this::forgotPin);
        route("/passbook/deactivatePreviousRegistration/", true, this::deactivatePrevious);
        new Deposits(this);
        new Neft(this);
        new SarvatraMaximus(this);
        new Info(this);
        new Payments(this);
        new Bbps(this);
        new CustomerCare(this);
        new Requests(this);
        new Recharge(this);
        new Passbook(this);
    }

    /** Serves a path; a keyed path answers 403 unless the request carries the app key. */
    void route(String path, boolean keyed, Handler handler) {
        routes.put(path, new Route(keyed, handler));
    }

    /** The handler serving a path, or null: a part that shares a path hands it what is not its own. */
    Handler handler(String path) {
        return routes.containsKey(path) ? routes.get(path).handler() : null;
    }

    /** Starts a server on 127.0.0.1 at the given port (tests run it in-process). */
    public static BankServer start(int port) throws IOException {
        BankServer server = new BankServer();
        server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.http.createContext("/", server::dispatch);
        server.contexts.forEach(server.http::createContext);
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("bank.port", 8765);
        start(port);
        System.out.println("Bank stand-in listening on http://127.0.0.1:" + port);
    }

    // ---- test accessors ----

    /** The last SMS text sent to a mobile number (without country code), or null. */
    public synchronized String lastSms(String mobile) {
        return smsText.get(mobile);
    }

    /** The code (mPIN or OTP) carried by the last SMS sent to a mobile number, or null. */
    public synchronized String lastCode(String mobile) {
        return smsCode.get(mobile);
    }

    /** The flags every login reply carries (tests turn one on for a while). */
    public JsonObject flags() {
        return flags;
    }

    /** The bank's dates that close NEFT and RTGS, as "dd-MM" (tests add today for a while). */
    public JsonArray holidays() {
        return data.getAsJsonArray("bankHolidays");
    }

    /** The device registered under a macID, or null. */
    public synchronized Device device(String macId) {
        return devices.get(macId);
    }

    // ---- endpoints ----

    /** J1 (accountno + dob + mobile) or J2 (mobile + last 4 digits of an account, acPart). */
    JsonObject register(Map<String, String> p) {
        JsonObject reply = new JsonObject();
        JsonObject customer = null;
        for (JsonElement e : customers) {
            JsonObject c = e.getAsJsonObject();
            boolean match = str(c, "mobile").equals(p.get("mobileno"))
                    && str(c, "countryCode").equals(p.get("countryCode"));
            if (p.containsKey("acPart")) {
                match = match && account(c, p.get("acPart")) != null;
            } else {
                match = match && str(c, "dob").equals(p.get("dob")) && account(c, p.get("accountno")) != null;
            }
            if (match) {
                customer = c;
            }
        }
        if (customer == null) {
            reply.addProperty("status", "false");
            return reply;
        }
        return registered(newDevice(p.get("macID"), customer));
    }

    /** A new device of the customer, with a first mPIN sent by SMS. */
    Device newDevice(String macId, JsonObject customer) {
        Device d = new Device(macId, customer, String.format("%016x", random.nextLong()));
        devices.put(d.macId, d);
        d.pin = String.format("%04d", random.nextInt(10000));
        sms(customer, "your mPIN is " + d.pin, d.pin);
        return d;
    }

    /** The registration reply: the device's key and a row for each of the customer's accounts. */
    JsonObject registered(Device d) {
        JsonObject reply = new JsonObject();
        JsonObject customer = d.customer;
        JsonArray rows = new JsonArray();
        for (JsonElement a : customer.getAsJsonArray("accounts")) {
            JsonObject row = new JsonObject();
            row.addProperty("AcNo", str(a.getAsJsonObject(), "acno"));
            row.addProperty("ProductName", str(a.getAsJsonObject(), "productName"));
            rows.add(row);
            d.keyed.add(str(a.getAsJsonObject(), "acno"));
        }
        reply.addProperty("status", "true");
        reply.addProperty("Key", d.key);
        reply.addProperty("MID", str(customer, "mid"));
        reply.addProperty("mobno", str(customer, "mobile"));
        reply.addProperty("name", str(customer, "name"));
        reply.addProperty("isportal", str(flags, "isportal"));
        reply.addProperty("data", rows.toString());
        return reply;
    }

    /** J4: mPin (Base64 of the PIN, newline-ended), macID. */
    JsonObject validate(Map<String, String> p) {
        JsonObject reply = new JsonObject();
        Device d = devices.get(p.get("macID"));
        String pin = decode(p.get("mPin"));
        if (d != null && !d.locked && !d.pin.equals(pin)) {
            d.failures++;
            d.locked = d.failures >= MAX_FAILURES;
        }
        if (d == null || d.locked || d.deactivated || !d.pin.equals(pin)) {
            reply.addProperty("status", "false");
            reply.addProperty("is_locked", d != null && d.deactivated ? "4" : d != null && d.locked ? "1" : "0");
            return reply;
        }
        d.failures = 0;
        activity(d, "PIN validation");

        reply.addProperty("status", "true");
        reply.addProperty("is_customer", !d.customer.has("first_name"));
        if (d.customer.has("first_name")) {
            reply.addProperty("first_name", str(d.customer, "first_name"));
            reply.addProperty("last_name", str(d.customer, "last_name"));
        }
        reply.addProperty("isPinchanged", d.pinChanged);
        reply.addProperty("isPinChanged", d.pinChanged);
        for (Map.Entry<String, JsonElement> f : flags.entrySet()) {
            reply.add(f.getKey(), f.getValue());
        }
        reply.addProperty("IsPCAActive", "0");

        JsonArray accounts = new JsonArray();
        JsonArray keys = new JsonArray();
        for (JsonElement e : d.customer.getAsJsonArray("accounts")) {
            JsonObject a = e.getAsJsonObject().deepCopy();
            a.addProperty("AccountDetails", "Account Number:" + str(a, "acno") + "^Account Holder:" + str(d.customer, "name")
                    + "^Product:" + str(a, "productName") + "^Balance:" + str(a, "balAmt"));
            accounts.add(a);
            if (d.keyed.add(str(a, "acno"))) {
                JsonObject k = new JsonObject();
                k.addProperty("uuid", d.macId);
                k.addProperty("seckey", d.key);
                k.addProperty("mid", str(d.customer, "mid"));
                k.addProperty("MobNo", str(d.customer, "mobile"));
                k.addProperty("Name", str(d.customer, "name"));
                k.addProperty("isportal", str(flags, "isportal"));
                k.addProperty("AcNo", str(a, "acno"));
                k.addProperty("ProductName", str(a, "productName"));
                keys.add(k);
            }
        }
        reply.add("accounts", accounts);
        reply.add("insertkey_details", keys);
        return reply;
    }

    /** J3: an outside user's device becomes the customer's whose account number and date of birth it gives. */
    JsonObject upgrade(Map<String, String> p) {
        Device d = devices.get(p.get("macID"));
        for (JsonElement e : customers) {
            JsonObject c = e.getAsJsonObject();
            if (d != null && d.customer.has("first_name") && !c.has("first_name") && str(c, "dob").equals(p.get("dob")) && account(c, p.get("accountno")) != null) {
                d.customer = c;
                return registered(d);
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("status", "false");
        return reply;
    }

    /** A non-customer signs up with a name and a mobile number: a device with no accounts. */
    JsonObject registerOutsideUser(Map<String, String> p) {
        JsonObject c = new JsonObject();
        c.addProperty("mid", String.valueOf(9000 + customers.size()));
        c.addProperty("first_name", p.get("firstName"));
        c.addProperty("last_name", p.get("lastName"));
        c.addProperty("name", p.get("firstName") + " " + p.get("lastName"));
        c.addProperty("mobile", p.get("mobileno"));
        c.addProperty("countryCode", p.get("countryCode"));
        c.add("accounts", new JsonArray());
        customers.add(c);
        return registered(newDevice(p.get("macID"), c));
    }

    /** J5: oldPin and newPin (Base64, as validate takes them) for the device. */
    JsonObject changePin(Map<String, String> p) {
        JsonObject reply = new JsonObject();
        Device d = devices.get(p.get("macID"));
        boolean ok = d != null && !d.locked && !d.deactivated && d.pin.equals(decode(p.get("oldPin")));
        if (ok) {
            d.pin = decode(p.get("newPin"));
            d.pinChanged = true;
            activity(d, "Change PIN");
        }
        reply.addProperty("status", String.valueOf(ok));
        return reply;
    }

    /** J6: a new mPIN by SMS for the registered device whose customer has this mobile number. */
    JsonObject forgotPin(Map<String, String> p) {
        JsonObject reply = new JsonObject();
        Device d = devices.get(p.get("macID"));
        boolean ok = d != null && !d.deactivated && str(d.customer, "mobile").equals(p.get("mobileno"));
        if (ok) {
            d.pin = String.format("%04d", random.nextInt(10000));
            d.pinChanged = false;
            d.failures = 0;
            d.locked = false;
            sms(d.customer, "your new mPIN is " + d.pin, d.pin);
            activity(d, "Forgot PIN");
        }
        reply.addProperty("status", String.valueOf(ok));
        return reply;
    }

    /** J8: the customer's other registered devices stop working. */
    JsonObject deactivatePrevious(Map<String, String> p) {
        JsonObject reply = new JsonObject();
        Device d = devices.get(p.get("macID"));
        int n = 0;
        for (Device other : devices.values()) {
            if (d != null && other != d && !other.deactivated && other.customer == d.customer) {
                other.deactivated = true;
                n++;
            }
        }
        reply.addProperty("status", String.valueOf(d != null));
        reply.addProperty("data", d == null ? "Device not registered" : n + " other registration(s) deactivated");
        return reply;
    }

    // ---- helpers ----

    /** The array of that name on a record (a customer, a shop...), made empty the first time. */
    static JsonArray list(JsonObject owner, String name) {
        if (!owner.has(name)) {
            owner.add(name, new JsonArray());
        }
        return owner.getAsJsonArray(name);
    }

    /** The customer holding an account of this bank numbered acno, or null. */
    JsonObject owner(String acno) {
        for (JsonElement c : customers) {
            if (acno != null && acno.length() > 4 && account(c.getAsJsonObject(), acno) != null) {
                return c.getAsJsonObject();
            }
        }
        return null;
    }

    /** A number the app sent as text; -1 when it is none. */
    static double amount(String text) {
        try {
            return Double.parseDouble(text);
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /** Money in (positive) or out of an account: its balance and a transaction row dated today. */
    static void record(JsonObject account, double amount, String particulars) {
        account.addProperty("balAmt", String.format("%.2f", amount(str(account, "balAmt")) + amount));
        JsonObject row = new JsonObject();
        row.addProperty("crordr", amount > 0 ? "1" : "2");
        row.addProperty("trnamount", String.format("%.2f", Math.abs(amount)));
        row.addProperty("particulars", particulars);
        row.addProperty("trndate", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        account.getAsJsonArray("transactions").add(row);
    }

    /** A PIN as the app sends it: Base64 of its digits, newline-ended. */
    static String decode(String base64) {
        return base64 == null ? "" : new String(Base64.getDecoder().decode(base64.trim()), StandardCharsets.UTF_8);
    }

    static String str(JsonObject o, String name) {
        return o.get(name).getAsString();
    }

    /** The customer's account whose number is acno, or (4 characters) ends with it; null if none. */
    static JsonObject account(JsonObject customer, String acno) {
        for (JsonElement e : customer.getAsJsonArray("accounts")) {
            String n = str(e.getAsJsonObject(), "acno");
            if (acno != null && (n.equals(acno) || acno.length() == 4 && n.endsWith(acno))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** Sends an SMS the way the bank would: printed on the console and kept for checking. */
    void sms(JsonObject customer, String text, String code) {
        // No SMS leaves this stub. The text is only printed, and it and its code are kept for
        // lastSms and lastCode, whereas the bank delivers the message to the customer's phone.
        System.out.println("SMS to " + str(customer, "countryCode") + str(customer, "mobile") + ": " + text);
        smsText.put(str(customer, "mobile"), text);
        smsCode.put(str(customer, "mobile"), code);
    }

    /** Records a recent activity {ActivityName, macID, ReqDateTime} on the device's customer. */
    void activity(Device d, String name) {
        if (!d.customer.has("recent")) {
            d.customer.add("recent", new JsonArray());
        }
        JsonObject a = new JsonObject();
        a.addProperty("ActivityName", name);
        a.addProperty("macID", d.macId);
        a.addProperty("ReqDateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        d.customer.getAsJsonArray("recent").add(a);
    }

    /** Form fields of the query string and the body (form or JSON); a field without "=" is null. */
    static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        if (body.startsWith("{")) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(body).getAsJsonObject().entrySet()) {
                JsonElement v = e.getValue();
                p.put(e.getKey(), v.isJsonNull() ? null : v.isJsonPrimitive() ? v.getAsString() : v.toString());
            }
            body = "";
        }
        String query = ex.getRequestURI().getRawQuery();
        for (String pair : ((query == null ? "" : query) + "&" + body).split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            p.put(name, eq < 0 ? null : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return p;
    }

    /** Finds the route, checks the app key, runs the handler and writes its JSON reply. */
    synchronized void dispatch(HttpExchange ex) throws IOException {
        Route route = routes.get(ex.getRequestURI().getPath());
        int code = 200;
        JsonObject reply;
        if (route == null) {
            code = 404;
            reply = new JsonObject();
            reply.addProperty("status", "404");
        } else {
            Map<String, String> p = params(ex);
            if (route.keyed() && !APP_KEY.equals(p.get("appKey"))) {
                code = 403;
                reply = new JsonObject();
                reply.addProperty("status", "403");
                reply.addProperty("result", "Invalid app key");
            } else {
                try {
                    reply = route.handler().handle(p);
                } catch (RuntimeException e) { // a request the part cannot read
                    code = 500;
                    reply = new JsonObject();
                    reply.addProperty("status", "500");
                }
            }
        }
        byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }
}
