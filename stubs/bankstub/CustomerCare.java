// Stand-in for the bank's customer-care services: ATM card blocking with OTP, complaints, and the ATM/branch locator.
package bankstub;

import static bankstub.BankServer.list;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * ATM cards are kept on their account ("atmCards": {cardNo, status "Active" or "Blocked"}),
 * complaint categories come from "complaintTypes" ({typeId, typeName, askMobile}) and
 * "complaintSubTypes", and the locator's places from "atms" and "branches" ({location, lat, long})
 * in bank-data.json. Block requests and complaints are kept on the customer ("atmBlockRequests",
 * "complaints").
 */
class CustomerCare {

    private final BankServer bank;
    private final Random random = new Random();
    /** per device: the block request waiting for its OTP, with the OTP sent ("otp") */
    private final Map<BankServer.Device, JsonObject> pendingBlocks = new HashMap<>();
    private int complaintNo = 5000;

    CustomerCare(BankServer bank) {
        this.bank = bank;
        bank.route("/block-atm/get-card-number/", true, this::cardNumbers);
        bank.route("/block-atm/atm-block-request/", true, this::blockRequest);
        bank.route("/block-atm/atm-block-otp-verify/", true, this::blockVerify);
        bank.route("/block-atm/atm-block-resent-otp/", true, this::blockResend);
        bank.route("/block-atm/view-previous-request/", true, this::blockHistory);
        bank.route("/feedback/complaint-categories/", true, this::complaintCategories);
        bank.route("/feedback/register-complaint/", true, this::registerComplaint);
        bank.route("/locator/get-nearby-atm/", true, p -> nearby(p, "atms"));
        bank.route("/locator/get-nearby-branch/", true, p -> nearby(p, "branches"));
    }

    // ---- ATM card blocking ----

    /** J18: appKey, acc_no -> result: the account's active cards, as text [{CardNo}]. */
    JsonObject cardNumbers(Map<String, String> p) {
        if (bank.owner(p.get("acc_no")) == null) {
            return result(false, "Account not found");
        }
        JsonArray cards = new JsonArray();
        for (JsonObject card : cards(p.get("acc_no"))) {
            if (BankServer.str(card, "status").equals("Active")) {
                JsonObject c = new JsonObject();
                c.addProperty("CardNo", BankServer.str(card, "cardNo"));
                cards.add(c);
            }
        }
        return result(true, cards.toString());
    }

    /** J18: appKey, acc_no, mac_id, Reason, remarks, card_no -> an OTP by SMS for the request. */
    JsonObject blockRequest(Map<String, String> p) {
        BankServer.Device d = bank.devices.get(p.get("mac_id"));
        if (d == null || BankServer.account(d.customer, p.get("acc_no")) == null) {
            return result(false, "Device not registered for this account");
        }
        JsonObject card = null;
        for (JsonObject c : cards(p.get("acc_no"))) {
            if (BankServer.str(c, "cardNo").equals(p.get("card_no"))) {
                card = c;
            }
        }
        if (card == null || !BankServer.str(card, "status").equals("Active")) {
            return result(false, "Card not found or already blocked");
        }
        JsonObject request = new JsonObject();
        request.addProperty("custAccNo", p.get("acc_no"));
        request.addProperty("reason", p.get("Reason"));
        request.addProperty("cardNo", p.get("card_no"));
        request.addProperty("remark", p.get("remarks"));
        request.addProperty("date", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        request.addProperty("status", "OTP pending");
        list(d.customer, "atmBlockRequests").add(request);
        pendingBlocks.put(d, request);
        sendOtp(d, request);
        return result(true, "OTP sent to your registered mobile number");
    }

    /** J18: mac_id, acc_no, otp, appKey -> the card is blocked on the right OTP. */
    JsonObject blockVerify(Map<String, String> p) {
        BankServer.Device d = bank.devices.get(p.get("mac_id"));
        JsonObject request = d == null ? null : pendingBlocks.get(d);
        if (request == null || !BankServer.str(request, "custAccNo").equals(p.get("acc_no"))) {
            return result(false, "No block request pending");
        }
        if (!BankServer.str(request, "otp").equals(p.get("otp"))) {
            return result(false, "Invalid OTP");
        }
        pendingBlocks.remove(d);
        request.remove("otp");
        request.addProperty("status", "Blocked");
        for (JsonObject c : cards(p.get("acc_no"))) {
            if (BankServer.str(c, "cardNo").equals(BankServer.str(request, "cardNo"))) {
                c.addProperty("status", "Blocked");
            }
        }
        bank.activity(d, "ATM card blocking");
        return result(true, "Your ATM card has been blocked");
    }

    /** J18: mac_id, acc_no, appKey -> a new OTP for the pending request. */
    JsonObject blockResend(Map<String, String> p) {
        BankServer.Device d = bank.devices.get(p.get("mac_id"));
        JsonObject request = d == null ? null : pendingBlocks.get(d);
        if (request == null || !BankServer.str(request, "custAccNo").equals(p.get("acc_no"))) {
            return result(false, "No block request pending");
        }
        sendOtp(d, request);
        return result(true, "OTP resent to your registered mobile number");
    }

    /** J19: appKey, mac_id -> blockatmList of the customer's requests. */
    JsonObject blockHistory(Map<String, String> p) {
        BankServer.Device d = bank.devices.get(p.get("mac_id"));
        JsonObject reply = new JsonObject();
        JsonArray rows = new JsonArray();
        if (d != null) {
            for (JsonElement e : list(d.customer, "atmBlockRequests")) {
                JsonObject row = e.getAsJsonObject().deepCopy();
                row.remove("otp");
                rows.add(row);
            }
        }
        reply.addProperty("status", d != null);
        reply.add("blockatmList", rows);
        return reply;
    }

    private void sendOtp(BankServer.Device d, JsonObject request) {
        String otp = String.format("%06d", random.nextInt(1000000));
        request.addProperty("otp", otp);
        bank.sms(d.customer, otp + " is your OTP to block ATM card " + BankServer.str(request, "cardNo"), otp);
    }

    /** The ATM cards of the account numbered acno (none if no such account). */
    private List<JsonObject> cards(String acno) {
        List<JsonObject> cards = new ArrayList<>();
        JsonObject customer = bank.owner(acno);
        JsonObject account = customer == null ? null : BankServer.account(customer, acno);
        if (account != null && account.has("atmCards")) {
            for (JsonElement e : account.getAsJsonArray("atmCards")) {
                cards.add(e.getAsJsonObject());
            }
        }
        return cards;
    }

    // ---- complaints ----

    /** J20: macID, appKey -> complaintTypeList and complaintSubTypeList. */
    JsonObject complaintCategories(Map<String, String> p) {
        JsonObject reply = new JsonObject();
        if (bank.devices.get(p.get("macID")) == null) {
            reply.addProperty("status", false);
            return reply;
        }
        JsonArray types = new JsonArray();
        for (JsonElement e : bank.data.getAsJsonArray("complaintTypes")) {
            JsonObject t = new JsonObject();
            t.add("typeId", e.getAsJsonObject().get("typeId"));
            t.add("typeName", e.getAsJsonObject().get("typeName"));
            types.add(t);
        }
        reply.addProperty("status", true);
        reply.add("complaintTypeList", types);
        reply.add("complaintSubTypeList", bank.data.getAsJsonArray("complaintSubTypes"));
        return reply;
    }

    /**
     * J20: macID, appKey, complaintSubType, version, [mobileNo], [complaintDoc, fileName];
     * J21: complaint (title) and complaintDetails instead of complaintSubType.
     */
    JsonObject registerComplaint(Map<String, String> p) {
        BankServer.Device d = bank.devices.get(p.get("macID"));
        if (d == null) {
            return message(false, "Device not registered.");
        }
        JsonObject complaint = new JsonObject();
        if (p.containsKey("complaintSubType")) {
            JsonObject sub = null;
            for (JsonElement e : bank.data.getAsJsonArray("complaintSubTypes")) {
                if (BankServer.str(e.getAsJsonObject(), "complaintId").equals(p.get("complaintSubType"))) {
                    sub = e.getAsJsonObject();
                }
            }
            if (sub == null) {
                return message(false, "Unknown complaint type.");
            }
            for (JsonElement e : bank.data.getAsJsonArray("complaintTypes")) {
                JsonObject t = e.getAsJsonObject();
                if (t.get("typeId").equals(sub.get("complaintTypeId")) && t.get("askMobile").getAsBoolean()) {
                    String mobile = p.get("mobileNo");
                    if (mobile == null || !mobile.matches("[6-9][0-9]{9}")) {
                        return message(false, "Invalid mobile number.");
                    }
                    complaint.addProperty("mobileNo", mobile);
                }
            }
            complaint.addProperty("complaint", BankServer.str(sub, "complaint"));
        } else {
            if (isBlank(p.get("complaint")) || isBlank(p.get("complaintDetails"))) {
                return message(false, "Title and details are required.");
            }
            complaint.addProperty("complaint", p.get("complaint"));
            complaint.addProperty("complaintDetails", p.get("complaintDetails"));
        }
        if (!isBlank(p.get("complaintDoc"))) {
            byte[] doc = Base64.getMimeDecoder().decode(p.get("complaintDoc").getBytes(StandardCharsets.US_ASCII));
            complaint.addProperty("fileName", p.get("fileName"));
            complaint.addProperty("docBytes", doc.length);
        }
        complaint.addProperty("complaintNo", ++complaintNo);
        complaint.addProperty("version", p.get("version"));
        complaint.addProperty("date", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        complaint.addProperty("status", "Open");
        list(d.customer, "complaints").add(complaint);
        bank.activity(d, "Complaint registration");
        return message(true, "Complaint " + complaintNo + " registered.");
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    // ---- locator ----

    /**
     * J22: appKey, Lat, Long, Location -> places (those whose name holds Location, when given),
     * nearest first, with their distance in km from the device's fix (without a fix, from the first
     * place that matched the text).
     */
    JsonObject nearby(Map<String, String> p, String table) {
        String text = p.get("Location") == null ? "" : p.get("Location").trim().toLowerCase(Locale.ROOT);
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : bank.data.getAsJsonArray(table)) {
            if (BankServer.str(e.getAsJsonObject(), "location").toLowerCase(Locale.ROOT).contains(text)) {
                found.add(e.getAsJsonObject());
            }
        }
        JsonObject reply = new JsonObject();
        double lat, lng;
        try {
            lat = Double.parseDouble(p.get("Lat"));
            lng = Double.parseDouble(p.get("Long"));
        } catch (NullPointerException | NumberFormatException e) {
            if (text.isEmpty() || found.isEmpty()) {
                reply.addProperty("status", false);
                reply.add("places", new JsonArray());
                return reply;
            }
            lat = Double.parseDouble(BankServer.str(found.get(0), "lat"));
            lng = Double.parseDouble(BankServer.str(found.get(0), "long"));
        }
        final double fromLat = lat, fromLng = lng;
        found.sort((a, b) -> Double.compare(km(fromLat, fromLng, a), km(fromLat, fromLng, b)));
        JsonArray places = new JsonArray();
        for (JsonObject place : found) {
            JsonObject row = place.deepCopy();
            row.addProperty("distance", String.format(Locale.ROOT, "%.2f", km(fromLat, fromLng, place)));
            places.add(row);
        }
        reply.addProperty("status", true);
        reply.add("places", places);
        return reply;
    }

    /** Great-circle distance in km from (lat, lng) to the place. */
    private static double km(double lat, double lng, JsonObject place) {
        double pLat = Math.toRadians(Double.parseDouble(BankServer.str(place, "lat")));
        double pLng = Math.toRadians(Double.parseDouble(BankServer.str(place, "long")));
        double a = Math.pow(Math.sin((pLat - Math.toRadians(lat)) / 2), 2) + Math.cos(Math.toRadians(lat))
                * Math.cos(pLat) * Math.pow(Math.sin((pLng - Math.toRadians(lng)) / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(a));
    }

    // ---- helpers ----

    private static JsonObject result(boolean ok, String result) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", String.valueOf(ok));
        reply.addProperty("result", result);
        return reply;
    }

    private static JsonObject message(boolean ok, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", ok);
        reply.addProperty("message", message);
        return reply;
    }
}
