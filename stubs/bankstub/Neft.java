// Stand-in for the bank's NEFT/RTGS/IMPS transfer service: senders, beneficiaries, transfers with OTP.
package bankstub;

import static bankstub.BankServer.amount;
import static bankstub.BankServer.record;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

/**
 * The transfer part of the bank. A customer's beneficiaries are kept on the customer ("beneficiaries",
 * each approved once its OTP is checked); every OTP goes to the customer's mobile by SMS and is kept
 * with what it confirms (keyed by its otpRefNo) until the right code comes back. Money moves only
 * when a transfer's OTP is confirmed: the sender's account is debited and, for an account of this
 * bank, the receiver's credited, each recording a transaction.
 */
class Neft {

    /** Something waiting for an OTP: a sender, a beneficiary, a transfer or a deletion. */
    private static class Pending {
        final String kind;
        final BankServer.Device device;
        final JsonObject item;
        String code;

        Pending(String kind, BankServer.Device device, JsonObject item) {
            this.kind = kind;
            this.device = device;
            this.item = item;
        }
    }

    private final BankServer bank;
    private final Map<String, Pending> pending = new LinkedHashMap<>();
    private final Random random = new Random();
    private int lastId = 100;

    Neft(BankServer bank) {
        this.bank = bank;
        bank.route("/imps/isRegisteredImps/", true, this::isRegistered);
        bank.route("/imps/senderRegistration/", true, this::senderRegistration);
        bank.route("/imps/senderVerification/", true, p -> confirm(p, "sender"));
        bank.route("/imps/reSenderVerification/", true, p -> resend(p, "sender"));
        bank.route("/imps/receiverList/", true, this::receiverList);
        bank.route("/imps/receiverRegistration/", true, this::receiverRegistration);
        bank.route("/imps/approveReceiver/", true, p -> confirm(p, "beneficiary"));
        bank.route("/imps/resendOtpBeneficiary/", true, p -> resend(p, "beneficiary"));
        bank.route("/imps/holiday-validation/", true, this::holiday);
        bank.route("/imps/paymentRequest/", true, this::paymentRequest);
        bank.route("/imps/paymentVerification/", true, p -> confirm(p, "transfer"));
        bank.route("/imps/rePaymentVerification/", true, p -> resend(p, "transfer"));
        bank.route("/imps/deleteReceiver/", true, this::deleteReceiver);
        bank.route("/imps/confirm-delete-receiver/", true, p -> confirm(p, "delete"));
        bank.route("/imps/get-mpin/", true, this::getMpin);
    }

    // ---- senders ----

    /** {mac_id, mode}: whether the device's customer is a registered sender; mode echoed. */
    JsonObject isRegistered(Map<String, String> p) {
        BankServer.Device d = bank.devices.get(p.get("mac_id"));
        JsonObject reply = reply(d != null && d.customer.has("senderId"), null);
        reply.addProperty("mode", p.get("mode"));
        return reply;
    }

    /** {mac_id, sender_fname, sender_lname, sender_dob, sender_email, sender_mobile, sender_pincode}. */
    JsonObject senderRegistration(Map<String, String> p) {
        BankServer.Device d = bank.devices.get(p.get("mac_id"));
        JsonObject sender = new JsonObject();
        for (String f : new String[]{"sender_fname", "sender_lname", "sender_dob", "sender_email", "sender_pincode"}) {
            sender.addProperty(f, p.get(f));
        }
        sender.addProperty("sender_id", String.valueOf(++lastId));
        boolean ok = d != null && BankServer.str(d.customer, "mobile").equals(p.get("sender_mobile"));
        JsonObject reply = reply(ok, ok ? "OTP sent to your mobile" : "Mobile number is not the one registered with the bank");
        reply.addProperty("sender_id", ok ? BankServer.str(sender, "sender_id") : "");
        reply.addProperty("otpRefNo", ok ? otp("sender", d, sender) : "");
        reply.addProperty("error_code", ok ? "0" : "97");
        return reply;
    }

    // ---- beneficiaries ----

    /** {mac_id, mode_type}: the approved beneficiaries added in this mode, in every key set the screens read. */
    JsonObject receiverList(Map<String, String> p) {
        BankServer.Device d = bank.devices.get(p.get("mac_id"));
        JsonArray rows = new JsonArray();
        for (JsonElement e : d == null ? new JsonArray() : beneficiaries(d)) {
            JsonObject b = e.getAsJsonObject();
            if (approved(b) && String.valueOf(p.get("mode_type")).equals(BankServer.str(b, "mode"))) {
                JsonObject row = new JsonObject();
                row.add("receiver_name", b.get("name"));
                row.add("receiver_accno", b.get("acno"));
                row.add("receiver_id", b.get("id"));
                row.add("receiver_bank", b.get("ifsc"));
                row.add("Receiver_name", b.get("name"));
                row.add("Receiver_accountno", b.get("acno"));
                row.add("BeneficiaryType", b.get("type"));
                row.add("Receiverid", b.get("id"));
                row.addProperty("BeneficiaryID", b.get("id").getAsInt());
                row.add("Receiver_ifsccode", b.get("ifsc"));
                row.add("BenfiBank", b.get("ifsc"));
                rows.add(row);
            }
        }
        JsonObject reply = reply(d != null, null);
        reply.add("receiver_list", rows);
        return reply;
    }

    /**
     * {mode_type, mac_id, receiver_name, receiver_mobile, receiver_IFSC_code, receiver_accountno,
     * [TransferLimit, BeneficiaryType "1" inter | "2" intra, Address1-3], benef_type}: keeps the
     * beneficiary unapproved and sends the OTP that approves it. Within the bank, the account must exist.
     */
    JsonObject receiverRegistration(Map<String, String> p) {
        BankServer.Device d = bank.devices.get(p.get("mac_id"));
        String acno = p.getOrDefault("receiver_accountno", p.get("beneficiary_acno"));
        boolean intra = "intra".equals(p.get("benef_type"));
        String problem = d == null ? "Device not registered"
                : intra && bank.owner(acno) == null ? "No such account in this bank"
                : !intra && (p.get("receiver_IFSC_code") == null || !p.get("receiver_IFSC_code").matches("[A-Z]{4}0[A-Z0-9]{6}")) ? "Invalid IFSC"
                : approved(find(d, "acno", acno, String.valueOf(p.get("mode_type")))) ? "Beneficiary already added" : null;
        JsonObject reply = reply(problem == null, problem == null ? "OTP sent to your mobile" : problem);
        if (problem != null) {
            for (String key : new String[]{"sender_id", "otpRefNo", "receiverID"}) {
                reply.addProperty(key, "");
            }
            return reply;
        }
        JsonObject b = new JsonObject();
        b.addProperty("id", String.valueOf(++lastId));
        b.addProperty("name", p.get("receiver_name"));
        b.addProperty("acno", acno);
        b.addProperty("mobile", p.get("receiver_mobile"));
        b.add("ifsc", intra ? JsonNull.INSTANCE : new JsonPrimitive(p.get("receiver_IFSC_code")));
        b.addProperty("type", intra ? "2" : "1");
        b.addProperty("limit", p.get("TransferLimit"));
        b.addProperty("mode", String.valueOf(p.get("mode_type")));
        b.addProperty("approved", false);
        beneficiaries(d).add(b);
        reply.addProperty("receiverID", BankServer.str(b, "id"));
        reply.addProperty("sender_id", d.customer.has("senderId") ? BankServer.str(d.customer, "senderId") : "");
        reply.addProperty("otpRefNo", otp("beneficiary", d, b));
        return reply;
    }

    /** Typed {benefID} removes at once; {receiver_id} sends an OTP first (again, for one already waiting). */
    JsonObject deleteReceiver(Map<String, String> p) {
        BankServer.Device d = bank.devices.get(p.get("mac_id"));
        boolean typed = p.containsKey("benefID");
        JsonObject b = d == null ? null : find(d, "id", typed ? p.get("benefID") : p.get("receiver_id"), null);
        JsonObject reply = reply(b != null, null);
        if (b != null && typed) {
            beneficiaries(d).remove(b);
        } else if (b != null) {
            String ref = null;
            for (Map.Entry<String, Pending> e : pending.entrySet()) {
                ref = e.getValue().item == b && e.getValue().kind.equals("delete") ? e.getKey() : ref;
            }
            if (ref != null) {
                send(pending.get(ref));
            }
            reply.addProperty("otpRefNo", ref != null ? ref : otp("delete", d, b));
        }
        return reply;
    }

    // ---- transfers ----

    /** {transferType "2" NEFT | "3" RTGS}: result "1" when today is a bank holiday (Sunday or a listed date). */
    JsonObject holiday(Map<String, String> p) {
        Calendar today = Calendar.getInstance();
        boolean closed = today.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY;
        for (JsonElement e : bank.data.getAsJsonArray("bankHolidays")) {
            closed |= e.getAsString().equals(new SimpleDateFormat("dd-MM").format(today.getTime()));
        }
        JsonObject reply = reply(true, null);
        reply.addProperty("result", closed ? "1" : "0");
        return reply;
    }

    /**
     * Typed {benefID, TransferType, Remark, benefType, reciever_acno, md} or untyped {receiver_id, mpin, md}
     * with {mac_id, sender_acno, txn_amt}: checks the account, the beneficiary, the mPIN, the limit and
     * the balance, then sends the OTP that confirms the transfer.
     */
    JsonObject paymentRequest(Map<String, String> p) {
        BankServer.Device d = bank.devices.get(p.get("mac_id"));
        boolean typed = p.containsKey("benefID");
        JsonObject from = d == null ? null : BankServer.account(d.customer, p.get("sender_acno"));
        JsonObject b = d == null ? null : find(d, "id", typed ? p.get("benefID") : p.get("receiver_id"), null);
        double amount = amount(p.get("txn_amt"));
        String problem = from == null ? "Invalid account" : !approved(b) ? "Invalid beneficiary"
                : !typed && !d.pin.equals(p.get("mpin")) ? "Invalid mPIN"
                : amount <= 0 ? "Invalid amount"
                : b.has("limit") && !b.get("limit").isJsonNull() && amount > amount(BankServer.str(b, "limit")) ? "Amount exceeds the beneficiary's transfer limit"
                : amount > amount(BankServer.str(from, "balAmt")) ? "Insufficient Balance" : null;
        JsonObject reply = reply(problem == null, problem == null ? "OTP sent to your mobile" : problem);
        reply.addProperty("error_code", problem == null ? "0" : problem.startsWith("Insufficient") ? "51" : "97");
        reply.add("data", new JsonObject());
        if (problem != null) {
            return reply;
        }
        JsonObject t = new JsonObject();
        t.addProperty("transactionid", String.valueOf(++lastId));
        t.addProperty("amount", String.format("%.2f", amount));
        t.addProperty("charge", "0.00");
        t.addProperty("from", BankServer.str(from, "acno"));
        t.addProperty("md", p.getOrDefault("md", p.get("mode_type")));
        t.add("benef", b);
        String ref = otp("transfer", d, t);
        t.addProperty("otpRefNo", ref);
        reply.addProperty("otpRefNo", ref);
        for (String f : new String[]{"transactionid", "amount", "charge", "otpRefNo"}) {
            reply.getAsJsonObject("data").add(f, t.get(f));
        }
        return reply;
    }

    // ---- OTPs ----

    /** {mac_id, otp, otpRefNo (or, typed, the device's latest)}: does what the OTP confirms. */
    JsonObject confirm(Map<String, String> p, String kind) {
        Pending w = waiting(p, kind);
        if (w == null || !w.code.equals(p.get("otp"))) {
            JsonObject reply = reply(false, "Invalid OTP");
            reply.addProperty("error_code", "");
            return reply;
        }
        pending.values().remove(w);
        JsonObject reply = reply(true, "Done");
        reply.addProperty("error_code", "0");
        if (w.kind.equals("sender")) {
            w.device.customer.add("senderId", w.item.get("sender_id"));
            w.device.customer.add("sender", w.item);
        } else if (w.kind.equals("beneficiary")) {
            w.item.addProperty("approved", true);
        } else if (w.kind.equals("delete")) {
            beneficiaries(w.device).remove(w.item);
        } else if (!move(w.device, w.item)) {
            reply = reply(false, "Insufficient Balance");
            reply.addProperty("error_code", "51");
        }
        return reply;
    }

    /** A new code for what waits (by otpRefNo, receiver id, or the device's latest). */
    JsonObject resend(Map<String, String> p, String kind) {
        Pending w = waiting(p, kind);
        if (w != null) {
            send(w);
        }
        JsonObject reply = reply(w != null, w != null ? "OTP sent" : "Nothing waits for an OTP");
        reply.addProperty("error_code", w != null ? "0" : "");
        return reply;
    }

    /** {mac_id}: sends the device's mPIN to the customer's mobile. */
    JsonObject getMpin(Map<String, String> p) {
        BankServer.Device d = bank.devices.get(p.get("mac_id"));
        if (d != null) {
            bank.sms(d.customer, "your mPIN is " + d.pin, d.pin);
        }
        return reply(d != null, d != null ? "mPIN sent to your registered mobile" : "Device not registered");
    }

    // ---- helpers ----

    private static JsonObject reply(boolean ok, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", ok ? "true" : "false");
        if (message != null) {
            reply.addProperty("message", message);
        }
        return reply;
    }

    private static JsonArray beneficiaries(BankServer.Device d) {
        return BankServer.list(d.customer, "beneficiaries");
    }

    /** The device's beneficiary whose field equals value (and, if given, added in that mode). */
    private static JsonObject find(BankServer.Device d, String field, String value, String mode) {
        for (JsonElement e : beneficiaries(d)) {
            JsonObject b = e.getAsJsonObject();
            if (BankServer.str(b, field).equals(value) && (mode == null || BankServer.str(b, "mode").equals(mode))) {
                return b;
            }
        }
        return null;
    }

    private static boolean approved(JsonObject b) {
        return b != null && b.get("approved").getAsBoolean();
    }

    /** Keeps the item waiting under a new otpRefNo and sends its code; returns the otpRefNo. */
    private String otp(String kind, BankServer.Device d, JsonObject item) {
        String ref = String.valueOf(100000 + random.nextInt(900000));
        Pending w = new Pending(kind, d, item);
        pending.put(ref, w);
        send(w);
        return ref;
    }

    private void send(Pending w) {
        w.code = String.format("%06d", random.nextInt(1000000));
        bank.sms(w.device.customer, "your OTP for the " + w.kind + " is " + w.code, w.code);
    }

    /** What of this kind waits for the device: by otpRefNo, else by receiver id, else the latest. */
    private Pending waiting(Map<String, String> p, String kind) {
        BankServer.Device d = bank.devices.get(p.get("mac_id"));
        Pending found = null;
        for (Map.Entry<String, Pending> e : pending.entrySet()) {
            Pending w = e.getValue();
            String id = w.item.has("id") ? BankServer.str(w.item, "id") : null;
            if (w.device == d && w.kind.equals(kind) && (p.get("otpRefNo") != null ? e.getKey().equals(p.get("otpRefNo"))
                    : p.get("receiverid") == null || p.get("receiverid").equals(id))) {
                found = w;
            }
        }
        return found;
    }

    /** Debits the sender, credits an account of this bank (intra, or by this bank's IFSC), records both; false when the balance is short. */
    private boolean move(BankServer.Device d, JsonObject t) {
        JsonObject from = BankServer.account(d.customer, BankServer.str(t, "from"));
        JsonObject b = t.getAsJsonObject("benef");
        double amount = amount(BankServer.str(t, "amount"));
        if (amount > amount(BankServer.str(from, "balAmt"))) {
            return false;
        }
        String md = t.has("md") && !t.get("md").isJsonNull() ? BankServer.str(t, "md") : "NEFT";
        record(from, -amount, md + " to " + BankServer.str(b, "name") + " " + BankServer.str(b, "acno"));
        JsonObject to = bank.owner(BankServer.str(b, "acno"));
        if (to != null && (b.get("ifsc").isJsonNull() || BankServer.str(b, "ifsc").startsWith(BankServer.str(bank.data, "bankIfsc").substring(0, 4)))) {
            record(BankServer.account(to, BankServer.str(b, "acno")), amount,
                    md + " from " + BankServer.str(d.customer, "name") + " " + BankServer.str(from, "acno"));
        }
        return true;
    }
}
