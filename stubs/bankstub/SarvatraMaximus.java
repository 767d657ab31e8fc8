// Stand-in for the bank's second IMPS service (sarvatra, the /imps/new* endpoints) and its Maximus transfers.
package bankstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.Predicate;

/**
 * The IMPS service the bank runs is chosen by the IMPS_key flag it sends at login: "5" is Maximus, any
 * value other than 0, 1, 3, 4 and 5 is sarvatra. Sarvatra has paths of its own; Maximus shares the
 * /imps/ paths of the other services, so for those this part serves only the requests of mode "IMPS"
 * while the flag is "5" and hands every other request to the part that served the path before it.
 * State is kept per registered device (its macID): the sender registration, beneficiaries and pending
 * requests; money moves on the customers' accounts.
 */
class SarvatraMaximus {

    private final BankServer bank;
    private final Random random = new Random();
    private int lastId = 100;
    /** sarvatra: the registered sender, and one awaiting its OTP */
    private final Map<String, JsonObject> senders = new HashMap<>();
    private final Map<String, JsonObject> pendingSenders = new HashMap<>();
    /** beneficiaries (sarvatra and Maximus each a list), and the transfer awaiting its OTP */
    private final Map<String, List<JsonObject>> sarvatraBenefs = new HashMap<>();
    private final Map<String, List<JsonObject>> maximusBenefs = new HashMap<>();
    private final Map<String, JsonObject> pendingPayments = new HashMap<>();

    SarvatraMaximus(BankServer bank) {
        this.bank = bank;
        share("/imps/isRegisteredImps/", this::isRegistered,
                p -> "IMPS".equals(p.get("mode")) && !Set.of("0", "1", "3", "4", "5").contains(impsKey()));
        bank.route("/imps/newsenderRegistration/", true, this::senderRegistration);
        bank.route("/imps/newsenderVerification/", true, this::senderVerification);
        bank.route("/imps/newreSenderVerification/", true, this::senderResend);
        bank.route("/imps/newGetBeneficiary/", true, this::sarvatraList);
        bank.route("/imps/newAddBeneficiary/", true, this::sarvatraAdd);
        bank.route("/imps/newDeleteReceiver/", true, this::sarvatraDelete);
        bank.route("/imps/newpaymentRequest/", true, this::sarvatraPayment);
        bank.route("/imps/newpaymentVerification/", true, this::sarvatraVerify);
        bank.route("/imps/newrePaymentVerification/", true, this::paymentResend);
        Predicate<Map<String, String>> maximus = p -> "5".equals(impsKey()) && "IMPS".equals(p.get("mode_type"));
        share("/imps/receiverList/", this::maximusList, maximus);
        share("/imps/receiverRegistration/", this::maximusAdd, maximus);
        share("/imps/approveReceiver/", this::maximusApprove, maximus);
        share("/imps/resendOtpBeneficiary/", this::maximusResendAdd, maximus);
        share("/imps/deleteReceiver/", this::maximusDelete, maximus);
        share("/imps/paymentRequest/", this::maximusPayment, maximus);
        share("/imps/paymentVerification/", this::maximusVerify, maximus);
        share("/imps/rePaymentVerification/", this::paymentResend, maximus);
    }

    /** Serves the requests of a path that are ours; the others go to the handler that served it before. */
    private void share(String path, BankServer.Handler mine, Predicate<Map<String, String>> ours) {
        BankServer.Handler other = bank.handler(path);
        bank.route(path, true, p -> other == null || ours.test(p) ? mine.handle(p) : other.handle(p));
    }

    private String impsKey() {
        return BankServer.str(bank.flags, "IMPS_key");
    }

    // ---- sarvatra: sender registration ----

    JsonObject isRegistered(Map<String, String> p) {
        BankServer.Device d = bank.devices.get(p.get("mac_id"));
        if (d == null) {
            return reply("401");
        }
        JsonObject r = reply(senders.containsKey(key(d)) ? "true" : "false");
        r.addProperty("mode", "IMPS");
        return r;
    }

    JsonObject senderRegistration(Map<String, String> p) {
        BankServer.Device d = bank.devices.get(p.get("mac_id"));
        if (d == null) {
            return reply("401");
        }
        JsonObject r = reply("false");
        r.addProperty("sender_id", "");
        r.addProperty("RequestID", "");
        r.addProperty("error_code", "97");
        if (BankServer.account(d.customer, p.get("acno")) == null) {
            r.addProperty("message", "Invalid Account");
        } else if (!BankServer.str(d.customer, "mobile").equals(p.get("sender_mobile"))) {
            r.addProperty("message", "The mobile number is not the one registered with the bank");
        } else {
            JsonObject s = new JsonObject();
            for (String k : new String[] {"sender_fname", "sender_lname", "sender_dob", "sender_email",
                    "sender_mobile", "sender_pincode", "acno"}) {
                s.addProperty(k, p.get(k));
            }
            s.addProperty("sender_id", "S" + (++lastId));
            s.addProperty("RequestID", "RQ" + (++lastId));
            s.addProperty("otp", otp(d, "to register as IMPS sender"));
            pendingSenders.put(key(d), s);
            r = reply("true");
            r.addProperty("sender_id", BankServer.str(s, "sender_id"));
            r.addProperty("RequestID", BankServer.str(s, "RequestID"));
            r.addProperty("message", "OTP sent to your registered mobile number");
            r.addProperty("error_code", "00");
        }
        return r;
    }

    JsonObject senderVerification(Map<String, String> p) {
        BankServer.Device d = bank.devices.get(p.get("mac_id"));
        JsonObject s = d == null ? null : pendingSenders.get(key(d));
        if (s == null || !BankServer.str(s, "sender_id").equals(p.get("senderid"))
                || !BankServer.str(s, "RequestID").equals(p.get("requestid"))
                || !BankServer.str(s, "otp").equals(p.get("otp"))) {
            return reply("false");
        }
        pendingSenders.remove(key(d));
        s.remove("otp");
        senders.put(key(d), s);
        bank.activity(d, "IMPS sender registration");
        return reply("true");
    }

    JsonObject senderResend(Map<String, String> p) {
        BankServer.Device d = bank.devices.get(p.get("mac_id"));
        JsonObject s = d == null ? null : pendingSenders.get(key(d));
        if (s == null || !BankServer.str(s, "sender_id").equals(p.get("senderid"))) {
            return reply("false");
        }
        s.addProperty("otp", otp(d, "to register as IMPS sender"));
        return reply("true");
    }

    // ---- sarvatra: beneficiaries and transfers ----

    JsonObject sarvatraList(Map<String, String> p) {
        BankServer.Device d = bank.devices.get(p.get("mac_id"));
        if (d == null) {
            return reply("401");
        }
        JsonArray rows = new JsonArray();
        for (JsonObject b : list(sarvatraBenefs, d)) {
            JsonObject row = new JsonObject();
            row.addProperty("RecName", BankServer.str(b, "name"));
            row.addProperty("RecAcNo", BankServer.str(b, "acno"));
            row.addProperty("ReceiverID", BankServer.str(b, "id"));
            row.addProperty("RecMobileNo", BankServer.str(b, "mobile"));
            row.addProperty("RecIFSCCode", BankServer.str(b, "ifsc"));
            rows.add(row);
        }
        JsonObject r = reply("true");
        r.add("receiver_list", rows);
        return r;
    }

    JsonObject sarvatraAdd(Map<String, String> p) {
        BankServer.Device d = bank.devices.get(p.get("mac_id"));
        if (d == null) {
            return reply("401");
        }
        String acno = p.get("receiver_accountno");
        String problem = !validIfsc(p.get("receiver_IFSC_code")) ? "Invalid IFSC code"
                : find(list(sarvatraBenefs, d), "acno", acno) != null ? "Beneficiary already exists" : null;
        if (problem != null) {
            return message(reply("false"), problem);
        }
        JsonObject b = new JsonObject();
        b.addProperty("id", String.valueOf(++lastId));
        b.addProperty("name", p.get("receiver_name"));
        b.addProperty("acno", acno);
        b.addProperty("mobile", p.get("receiver_mobile"));
        b.addProperty("ifsc", p.get("receiver_IFSC_code"));
        list(sarvatraBenefs, d).add(b);
        return message(reply("true"), "Beneficiary added successfully");
    }

    JsonObject sarvatraDelete(Map<String, String> p) {
        BankServer.Device d = bank.devices.get(p.get("mac_id"));
        return reply(d != null && list(sarvatraBenefs, d).remove(find(list(sarvatraBenefs, d), "id",
                p.get("receiver_id"))) ? "true" : "false");
    }

    JsonObject sarvatraPayment(Map<String, String> p) {
        BankServer.Device d = bank.devices.get(p.get("mac_id"));
        JsonObject b = d == null ? null : find(list(sarvatraBenefs, d), "id", p.get("receiver_id"));
        JsonObject r = payment(d, b, p.get("SenderAcNo"), p.get("txn_amt"), "IMPS");
        JsonObject data = new JsonObject();
        if (r.get("status").getAsString().equals("true")) {
            data.addProperty("RequestID", BankServer.str(r, "transactionid"));
        }
        r.add("data", data);
        return r;
    }

    JsonObject sarvatraVerify(Map<String, String> p) {
        BankServer.Device d = bank.devices.get(p.get("mac_id"));
        JsonObject t = d == null ? null : pendingPayments.get(key(d));
        if (t != null && !BankServer.str(t, "id").equals(p.get("RequestID"))) {
            t = null;
        }
        return verify(d, t, p.get("otp"));
    }

    // ---- Maximus ----

    JsonObject maximusList(Map<String, String> p) {
        BankServer.Device d = bank.devices.get(p.get("mac_id"));
        if (d == null) {
            return reply("401");
        }
        JsonArray rows = new JsonArray();
        for (JsonObject b : list(maximusBenefs, d)) {
            if (!b.has("otp")) {
                JsonObject row = new JsonObject();
                row.addProperty("Receiver_name", BankServer.str(b, "name"));
                row.addProperty("Receiver_accountno", BankServer.str(b, "acno"));
                row.addProperty("BeneficiaryType", BankServer.str(b, "type"));
                row.addProperty("Receiverid", BankServer.str(b, "receiverId"));
                row.addProperty("BeneficiaryID", b.get("id").getAsInt());
                row.addProperty("BenfiBank", BankServer.str(b, "bank"));
                row.add("Receiver_ifsccode", b.get("ifsc"));
                rows.add(row);
            }
        }
        JsonObject r = reply("true");
        r.add("receiver_list", rows);
        return r;
    }

    /** Type "2" is a beneficiary in this bank (its account must exist here), "1" one in another bank. */
    JsonObject maximusAdd(Map<String, String> p) {
        BankServer.Device d = bank.devices.get(p.get("mac_id"));
        if (d == null) {
            return reply("401");
        }
        String acno = p.get("beneficiary_acno");
        boolean intra = "2".equals(p.get("BeneficiaryType"));
        JsonObject same = find(list(maximusBenefs, d), "acno", acno);
        String problem = intra && holder(acno) == null ? "Invalid account number"
                : !intra && !validIfsc(p.get("receiver_IFSC_code")) ? "Invalid IFSC code"
                : !String.valueOf(p.get("TransferLimit")).matches("\\d+(\\.\\d+)?") ? "Invalid transfer limit"
                : same != null && !same.has("otp") ? "Beneficiary already exists" : null;
        if (problem != null) {
            return message(reply("false"), problem);
        }
        list(maximusBenefs, d).remove(same);
        int id = ++lastId;
        JsonObject b = new JsonObject();
        b.addProperty("id", id);
        b.addProperty("receiverId", "R" + id);
        b.addProperty("type", intra ? "2" : "1");
        b.addProperty("name", p.get("receiver_name"));
        b.addProperty("acno", acno);
        b.addProperty("mobile", p.get("receiver_mobile"));
        b.addProperty("limit", Double.parseDouble(p.get("TransferLimit")));
        b.addProperty("bank", intra ? "This bank" : p.get("receiver_IFSC_code").substring(0, 4));
        if (intra) {
            b.add("ifsc", null);
        } else {
            b.addProperty("ifsc", p.get("receiver_IFSC_code"));
        }
        b.addProperty("otpRefNo", String.valueOf(++lastId));
        b.addProperty("otp", otp(d, "to add beneficiary " + acno));
        list(maximusBenefs, d).add(b);
        JsonObject r = message(reply("true"), "OTP sent to your registered mobile number");
        r.addProperty("otpRefNo", BankServer.str(b, "otpRefNo"));
        r.addProperty("receiverID", BankServer.str(b, "receiverId"));
        return r;
    }

    JsonObject maximusApprove(Map<String, String> p) {
        BankServer.Device d = bank.devices.get(p.get("mac_id"));
        JsonObject b = d == null ? null : find(list(maximusBenefs, d), "acno", p.get("beneficiary_acno"));
        if (b == null || !b.has("otp")) {
            return message(reply("false"), "No beneficiary awaits approval");
        }
        if (!BankServer.str(b, "otp").equals(p.get("otp"))) {
            return message(reply("false"), "Invalid OTP");
        }
        b.remove("otp");
        bank.activity(d, "Beneficiary added");
        return message(reply("true"), "Beneficiary added successfully");
    }

    JsonObject maximusResendAdd(Map<String, String> p) {
        BankServer.Device d = bank.devices.get(p.get("mac_id"));
        JsonObject b = d == null ? null : find(list(maximusBenefs, d), "receiverId", p.get("receiverid"));
        if (b == null || !b.has("otp")) {
            return message(reply("false"), "No beneficiary awaits approval");
        }
        b.addProperty("otp", otp(d, "to add beneficiary " + BankServer.str(b, "acno")));
        return message(reply("true"), "OTP sent to your registered mobile number");
    }

    /** Type "1" beneficiaries are named by BeneficiaryID, type "2" by Receiverid. */
    private JsonObject maximusBenef(BankServer.Device d, String type, String benefID) {
        JsonObject b = find(list(maximusBenefs, d), "1".equals(type) ? "id" : "receiverId", benefID);
        return b == null || b.has("otp") || !BankServer.str(b, "type").equals(type) ? null : b;
    }

    JsonObject maximusDelete(Map<String, String> p) {
        BankServer.Device d = bank.devices.get(p.get("mac_id"));
        JsonObject b = d == null ? null : maximusBenef(d, p.get("benef_type"), p.get("benefID"));
        return reply(b != null && list(maximusBenefs, d).remove(b) ? "true" : "false");
    }

    JsonObject maximusPayment(Map<String, String> p) {
        BankServer.Device d = bank.devices.get(p.get("mac_id"));
        JsonObject b = d == null ? null : maximusBenef(d, p.get("benefType"), p.get("benefID"));
        String amount = p.get("txn_amt");
        if (b != null && amount.matches("\\d+(\\.\\d+)?") && Double.parseDouble(amount) > b.get("limit").getAsDouble()) {
            JsonObject r = message(reply("false"), "The amount is above the beneficiary's transfer limit");
            r.addProperty("error_code", "99");
            r.addProperty("otpRefNo", 0);
            return r;
        }
        JsonObject r = payment(d, b, p.get("sender_acno"), amount, p.get("md"));
        r.addProperty("otpRefNo", r.get("status").getAsString().equals("true")
                ? Integer.parseInt(BankServer.str(pendingPayments.get(key(d)), "otpRefNo")) : 0);
        return r;
    }

    JsonObject maximusVerify(Map<String, String> p) {
        BankServer.Device d = bank.devices.get(p.get("mac_id"));
        JsonObject t = d == null ? null : pendingPayments.get(key(d));
        if (t != null && p.get("otpRefNo") != null && !BankServer.str(t, "otpRefNo").equals(p.get("otpRefNo"))) {
            t = null;
        }
        return verify(d, t, p.get("otp"));
    }

    // ---- transfers of both services ----

    /** Checks a transfer request and keeps it pending under an OTP; error codes as the app maps them. */
    private JsonObject payment(BankServer.Device d, JsonObject benef, String acno, String amount, String md) {
        JsonObject r;
        JsonObject from = d == null ? null : BankServer.account(d.customer, acno);
        String code = d == null ? "401" : benef == null || from == null ? "97"
                : amount == null || !amount.matches("\\d+(\\.\\d+)?") || Double.parseDouble(amount) <= 0 ? "400"
                : Double.parseDouble(amount) > from.get("balAmt").getAsDouble() ? "51" : null;
        if (code != null) {
            r = message(reply("false"), "");
            r.addProperty("error_code", code);
            return r;
        }
        JsonObject t = new JsonObject();
        t.addProperty("id", "TX" + (++lastId));
        t.addProperty("otpRefNo", String.valueOf(++lastId));
        t.addProperty("from", BankServer.str(from, "acno"));
        t.addProperty("to", BankServer.str(benef, "acno"));
        t.add("ifsc", benef.get("ifsc"));
        t.addProperty("name", BankServer.str(benef, "name"));
        t.addProperty("amount", Double.parseDouble(amount));
        t.addProperty("md", md == null ? "IMPS" : md);
        t.addProperty("otp", otp(d, "to transfer Rs." + amount + " to " + BankServer.str(benef, "acno")));
        pendingPayments.put(key(d), t);
        r = message(reply("true"), "OTP sent to your registered mobile number");
        r.addProperty("error_code", "00");
        r.addProperty("transactionid", BankServer.str(t, "id"));
        return r;
    }

    /** Completes the pending transfer when the OTP is right: debits, credits an account of this bank, records both. */
    private JsonObject verify(BankServer.Device d, JsonObject t, String otp) {
        if (t == null || !BankServer.str(t, "otp").equals(otp)) {
            JsonObject r = message(reply("false"), t == null ? "No transfer awaits an OTP" : "Invalid OTP");
            r.addProperty("error_code", t == null ? "404" : "401");
            return r;
        }
        pendingPayments.remove(key(d));
        double amount = t.get("amount").getAsDouble();
        JsonObject from = BankServer.account(d.customer, BankServer.str(t, "from"));
        if (amount > from.get("balAmt").getAsDouble()) {
            JsonObject r = message(reply("false"), "Insufficient Balance");
            r.addProperty("error_code", "51");
            return r;
        }
        String md = BankServer.str(t, "md");
        move(from, -amount,
                md + " to " + BankServer.str(t, "name") + " " + BankServer.str(t, "to") + " " + BankServer.str(t, "id"));
        JsonObject to = holder(BankServer.str(t, "to"));
        if (to != null && (t.get("ifsc") == null || t.get("ifsc").isJsonNull()
                || BankServer.str(t, "ifsc").startsWith(BankServer.str(bank.data, "bankIfsc").substring(0, 4)))) {
            move(to, amount, md + " from " + BankServer.str(d.customer, "name") + " " + BankServer.str(t, "id"));
        }
        bank.activity(d, "Fund transfer");
        JsonObject r = message(reply("true"), "Fund transferred successfully, transaction id " + BankServer.str(t, "id"));
        r.addProperty("error_code", "00");
        return r;
    }

    JsonObject paymentResend(Map<String, String> p) {
        BankServer.Device d = bank.devices.get(p.get("mac_id"));
        JsonObject t = d == null ? null : pendingPayments.get(key(d));
        if (t == null) {
            JsonObject r = message(reply("false"), "No transfer awaits an OTP");
            r.addProperty("error_code", "404");
            return r;
        }
        t.addProperty("otp", otp(d, "to transfer Rs." + t.get("amount").getAsString() + " to " + BankServer.str(t, "to")));
        JsonObject r = message(reply("true"), "OTP sent to your registered mobile number");
        r.addProperty("error_code", "00");
        return r;
    }

    private static void move(JsonObject account, double amount, String particulars) {
        account.addProperty("balAmt", String.format("%.2f", account.get("balAmt").getAsDouble() + amount));
        JsonObject row = new JsonObject();
        row.addProperty("crordr", amount < 0 ? "2" : "1");
        row.addProperty("trnamount", String.format("%.2f", Math.abs(amount)));
        row.addProperty("particulars", particulars);
        row.addProperty("trndate", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        account.getAsJsonArray("transactions").add(row);
    }

    // ---- helpers ----

    /** The account of any customer of this bank with that exact number, or null. */
    private JsonObject holder(String acno) {
        for (JsonElement c : bank.customers) {
            JsonObject a = BankServer.account(c.getAsJsonObject(), acno);
            if (a != null && BankServer.str(a, "acno").equals(acno)) {
                return a;
            }
        }
        return null;
    }

    private static boolean validIfsc(String ifsc) {
        return ifsc != null && ifsc.matches("[A-Z]{4}0[A-Z0-9]{6}");
    }

    /** State is kept per device, as the app asks whether this device's sender is registered. */
    private static String key(BankServer.Device d) {
        return d.macId;
    }

    private static List<JsonObject> list(Map<String, List<JsonObject>> lists, BankServer.Device d) {
        return lists.computeIfAbsent(key(d), k -> new ArrayList<>());
    }

    private static JsonObject find(List<JsonObject> list, String key, String value) {
        for (Iterator<JsonObject> it = list.iterator(); it.hasNext(); ) {
            JsonObject o = it.next();
            if (o.get(key).getAsString().equals(value)) {
                return o;
            }
        }
        return null;
    }

    private String otp(BankServer.Device d, String purpose) {
        String code = String.format("%06d", random.nextInt(1000000));
        bank.sms(d.customer, code + " is your OTP " + purpose, code);
        return code;
    }

    private static JsonObject reply(String status) {
        JsonObject r = new JsonObject();
        r.addProperty("status", status);
        return r;
    }

    private static JsonObject message(JsonObject r, String message) {
        r.addProperty("message", message);
        return r;
    }
}
