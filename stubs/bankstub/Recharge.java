// Stand-in for the bank's recharge and bill-payment service (mobile, DTH, datacard, landline, electricity, insurance, LPG).
package bankstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Recharges and bills: each payment is debited from the sender's own account and recorded in its
 * transactions and in the device's recent recharges. Number series, plans, electricity sections and
 * bills come from the "recharge" part of the seed data.
 */
class Recharge {

    private final BankServer bank;
    private final JsonObject seed;
    /** recent payments per device (macID), served by favRecharge */
    private final Map<String, JsonArray> recent = new HashMap<>();
    private int refNo;

    Recharge(BankServer bank) {
        this.bank = bank;
        this.seed = bank.data.getAsJsonObject("recharge");
        bank.route("/imps/get-mobile-operator/", true, this::operator);
        bank.contexts.put("/imps/favRecharge/", ex -> write(ex, favourites(BankServer.params(ex))));
        bank.route("/imps/getRechargePlans/", false, this::plans);
        bank.contexts.put("/imps/electricBill/sections/", ex -> write(ex, sections(BankServer.params(ex))));
        bank.route("/imps/mobileRecharge/", true, p -> pay(p, "Mobile recharge"));
        bank.route("/imps/postpaidRecharge/", true, p -> pay(p, "landline".equals(p.get("mode")) ? "Landline bill" : "Postpaid bill"));
        bank.route("/imps/dthRecharge/", true, p -> pay(p, "DTH recharge"));
        bank.route("/imps/datacardRecharge/", true, p -> pay(p, "Datacard recharge"));
        bank.route("/imps/electricBill/", true, p -> pay(p, "Electricity bill"));
        bank.route("/imps/insurance/", true, p -> pay(p, "Insurance premium"));
        bank.route("/imps/lpgRefill/", true, p -> pay(p, "LPG refill"));
    }

    /** Operator and circle of a mobile number by its series, in the app's codes for the type asked. */
    JsonObject operator(Map<String, String> p) {
        JsonObject reply = new JsonObject();
        BankServer.Device d = bank.devices.get(p.get("macID"));
        if (d == null || d.deactivated) {
            reply.addProperty("status", "401");
            return reply;
        }
        JsonObject result = new JsonObject();
        result.addProperty("status", "false");
        String number = p.get("mobile_number") == null ? "" : p.get("mobile_number");
        for (JsonElement e : seed.getAsJsonArray("numberSeries")) {
            JsonObject s = e.getAsJsonObject();
            if (number.startsWith(BankServer.str(s, "prefix"))) {
                JsonObject found = new JsonObject();
                found.addProperty("operator", BankServer.str(s, "operator"));
                found.addProperty("operator_id", BankServer.str(s, "postpaid".equals(p.get("type")) ? "postpaid" : "prepaid"));
                found.addProperty("circle", BankServer.str(s, "circle"));
                found.addProperty("circle_id", BankServer.str(s, "circle_id"));
                result.addProperty("status", "true");
                result.addProperty("response", found.toString());
            }
        }
        if (!result.has("response")) {
            result.addProperty("message", "Unknown number series");
        }
        reply.addProperty("status", "true");
        reply.addProperty("result", result.toString());
        return reply;
    }

    /** The device's recent recharges (a bare array; the app only checks that it is one). */
    JsonArray favourites(Map<String, String> p) {
        synchronized (bank) {
            return recent.getOrDefault(p.get("mac_id"), new JsonArray()).deepCopy();
        }
    }

    /** Plans of an operator in a circle for a type (1 mobile/datacard, 2 DTH), one list per tab. */
    JsonObject plans(Map<String, String> p) {
        JsonObject reply = new JsonObject();
        for (JsonElement e : seed.getAsJsonArray("plans")) {
            JsonObject plan = e.getAsJsonObject();
            if (BankServer.str(plan, "type").equals(p.get("type")) && BankServer.str(plan, "operator").equals(p.get("operator"))
                    && BankServer.str(plan, "circle").equals(p.get("circle"))) {
                reply.addProperty("status", "success");
                reply.add("data", plan.get("data"));
                return reply;
            }
        }
        reply.addProperty("status", "failure");
        reply.addProperty("message", "No plans found for this operator and circle");
        return reply;
    }

    /** Electricity sections whose name starts with section_starting (a bare array). */
    JsonArray sections(Map<String, String> p) {
        String start = p.get("section_starting") == null ? "" : p.get("section_starting").toLowerCase();
        JsonArray found = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("sections")) {
            if (e.getAsString().toLowerCase().startsWith(start)) {
                JsonObject s = new JsonObject();
                s.addProperty("section_name", e.getAsString());
                found.add(s);
            }
        }
        return found;
    }

    /**
     * A recharge or bill payment: {status, error_code, message}. The state electricity board's bill
     * (consumerno) must be an unpaid bill of that amount; every payment is debited from sender_acno.
     */
    JsonObject pay(Map<String, String> p, String service) {
        BankServer.Device d = bank.devices.get(p.get("mac_id"));
        if (d == null || d.deactivated) {
            JsonObject reply = new JsonObject();
            reply.addProperty("status", "401");
            return reply;
        }
        JsonObject account = p.get("sender_acno") == null ? null : BankServer.account(d.customer, p.get("sender_acno"));
        if (account == null || p.get("sender_acno").length() != BankServer.str(account, "acno").length()) {
            return reply("false", "97", "Invalid account");
        }
        if (!account.get("IsAllowTransaction").getAsBoolean()) {
            return reply("false", "39", "Account not allowed transactions");
        }
        double amount = BankServer.amount(p.get("txn_amt"));
        if (amount < 0) {
            return reply("false", "0", "Invalid amount");
        }
        if (amount < 10) {
            return reply("false", "122", "Minimum amount is 10");
        }
        JsonObject bill = null;
        String receiver = p.get("receiver_id");
        if (p.containsKey("consumerno")) {
            receiver = p.get("consumerno");
            for (JsonElement e : seed.getAsJsonArray("electricityBills")) {
                JsonObject b = e.getAsJsonObject();
                if (BankServer.str(b, "consumerno").equals(receiver) && BankServer.str(b, "billno").equals(p.get("billno"))) {
                    bill = b;
                }
            }
            if (bill == null || bill.has("paidRef")) {
                return reply("false", "0", bill == null ? "No bill " + p.get("billno") + " for consumer " + receiver
                        : "Bill " + p.get("billno") + " is already paid");
            }
            if (BankServer.amount(BankServer.str(bill, "amount")) != amount) {
                return reply("false", "0", "The bill amount is " + BankServer.str(bill, "amount"));
            }
        }
        if (BankServer.amount(BankServer.str(account, "balAmt")) < amount) {
            return reply("false", "51", "Insufficient balance");
        }
        String ref = String.format("RC%06d", ++refNo);
        BankServer.record(account, -amount, service + " " + receiver + " " + ref);
        if (bill != null) {
            bill.addProperty("paidRef", ref);
        }
        JsonObject done = new JsonObject();
        for (String f : new String[]{"receiver_id", "consumerno", "operator", "circle", "txn_amt", "sender_acno"}) {
            if (p.get(f) != null) {
                done.addProperty(f, p.get(f));
            }
        }
        done.addProperty("service", service);
        done.addProperty("ref", ref);
        recent.computeIfAbsent(d.macId, k -> new JsonArray()).add(done);
        bank.activity(d, service);
        return reply("true", "00", service + " of " + String.format("%.2f", amount) + " for " + receiver + " done, ref " + ref);
    }

    /** Writes a bare JSON array (the paths served outside the bank's JSON-object dispatch). */
    private static void write(HttpExchange ex, JsonArray rows) throws IOException {
        byte[] out = rows.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static JsonObject reply(String status, String code, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", status);
        reply.addProperty("error_code", code);
        reply.addProperty("message", message);
        return reply;
    }
}
