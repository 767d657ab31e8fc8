// Stand-in for the bank's IMPS service (the imps screens, login flag impskey "1"): senders, beneficiaries, transfers.
package bankstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * IMPS endpoints. A customer's sender registration ("impsSender") and beneficiaries ("impsReceivers", each
 * kept under the mode_type it was added with) live on the customer; every step that needs the user's
 * consent (sender registration, adding or deleting a beneficiary, a transfer) waits under an OTP reference
 * until the OTP sent by SMS comes back.
 */
class Imps {

    /** A step waiting for its OTP. */
    static class Pending {
        final String kind;
        final JsonObject customer;
        final JsonObject item;
        String code;
        String ref;

        Pending(String kind, JsonObject customer, JsonObject item) {
            this.kind = kind;
            this.customer = customer;
            this.item = item;
        }
    }

    private final BankServer bank;
    private final Map<String, Pending> pending = new HashMap<>();
    private final Random random = new Random();
    private int serial;

    Imps(BankServer bank) {
        this.bank = bank;
        JsonObject seed = bank.data.getAsJsonObject("impsBank").getAsJsonObject("customers");
        for (JsonElement c : bank.customers) {
            if (seed.has(BankServer.str(c.getAsJsonObject(), "mid"))) {
                for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject(BankServer.str(c.getAsJsonObject(), "mid")).entrySet()) {
                    c.getAsJsonObject().add(e.getKey(), e.getValue().deepCopy());
                }
            }
        }
        bank.route("/imps/isRegisteredImps/", true, this::isRegistered);
        bank.route("/imps/senderRegistration/", true, this::senderRegistration);
        bank.route("/imps/senderVerification/", true, this::senderVerification);
        bank.route("/imps/reSenderVerification/", true, this::senderResend);
        bank.route("/imps/receiverList/", true, this::receiverList);
        bank.route("/imps/receiverRegistration/", true, this::receiverRegistration);
        bank.route("/imps/approveReceiver/", true, this::approveReceiver);
        bank.route("/imps/resendOtpBeneficiary/", true, this::receiverResend);
        bank.route("/imps/paymentRequest/", true, this::paymentRequest);
        bank.route("/imps/paymentVerification/", true, this::paymentVerification);
        bank.route("/imps/rePaymentVerification/", true, this::paymentResend);
        bank.route("/imps/deleteReceiver/", true, this::deleteReceiver);
        bank.route("/imps/confirm-delete-receiver/", true, this::confirmDelete);
        bank.route("/imps/get-mpin/", true, this::getMpin);
    }

    // ---- sender ----

    /** {mac_id, mode}: whether the device's customer is a registered (OTP-verified) sender. */
    JsonObject isRegistered(Map<String, String> p) {
        BankServer.Device d = device(p);
        if (d == null) {
            return status("401");
        }
        JsonObject reply = status(String.valueOf(sender(d.customer) != null));
        reply.addProperty("mode", p.get("mode") == null ? "IMPS" : p.get("mode"));
        return reply;
    }

    /** {mac_id, sender_fname, sender_lname, sender_dob, sender_email, sender_mobile, sender_pincode}. */
    JsonObject senderRegistration(Map<String, String> p) {
        BankServer.Device d = device(p);
        JsonObject reply = status(d == null ? "401" : "false");
        reply.addProperty("sender_id", "");
        reply.addProperty("otpRefNo", "");
        reply.addProperty("error_code", "");
        String[] fields = {"sender_fname", "sender_lname", "sender_dob", "sender_email", "sender_mobile", "sender_pincode"};
        for (String f : fields) {
            if (blank(p.get(f))) {
                reply.addProperty("message", "All the sender's details are required");
                return reply;
            }
        }
        if (d == null) {
            reply.addProperty("message", "Device not registered");
        } else if (!BankServer.str(d.customer, "mobile").equals(p.get("sender_mobile"))) {
            reply.addProperty("message", "The mobile number is not the one registered with the bank");
        } else if (sender(d.customer) != null) {
            reply.addProperty("message", "Sender already registered");
        } else {
            pending.values().removeIf(w -> w.customer == d.customer && "sender".equals(w.kind));
            JsonObject sender = new JsonObject();
            for (String f : fields) {
                sender.addProperty(f, p.get(f));
            }
            sender.addProperty("sender_id", "S" + BankServer.str(d.customer, "mid"));
            sender.addProperty("verified", false);
            d.customer.add("impsSender", sender);
            reply = status("true");
            reply.addProperty("sender_id", BankServer.str(sender, "sender_id"));
            reply.addProperty("otpRefNo", otp("sender", d.customer, sender, "IMPS sender registration"));
            reply.addProperty("message", "OTP sent to your registered mobile");
            reply.addProperty("error_code", "0");
        }
        return reply;
    }

    /** {mac_id, otp, senderid, otpRefNo, number, acno}. */
    JsonObject senderVerification(Map<String, String> p) {
        Pending w = check(p, "sender", "sender_id", "senderid");
        if (w == null) {
            return failed("Invalid OTP");
        }
        w.item.addProperty("verified", true);
        return status("true");
    }

    /** {mac_id, senderid, number, acno}: a new OTP for the sender registration waiting on it. */
    JsonObject senderResend(Map<String, String> p) {
        return resend(p, "sender", "sender_id", "senderid");
    }

    // ---- beneficiaries ----

    /** {mac_id, mode_type}: the approved beneficiaries added under this mode. */
    JsonObject receiverList(Map<String, String> p) {
        BankServer.Device d = device(p);
        if (d == null) {
            return status("401");
        }
        JsonArray list = new JsonArray();
        for (JsonElement e : receivers(d.customer)) {
            JsonObject r = e.getAsJsonObject();
            if (r.get("approved").getAsBoolean() && BankServer.str(r, "mode").equals(p.get("mode_type"))) {
                JsonObject row = new JsonObject();
                for (String f : new String[] {"receiver_name", "receiver_accno", "receiver_id", "receiver_bank"}) {
                    row.add(f, r.get(f));
                }
                list.add(row);
            }
        }
        JsonObject reply = status("true");
        reply.add("receiver_list", list);
        return reply;
    }

    /** {mac_id, receiver_name, receiver_mobile, receiver_IFSC_code, receiver_accountno, mode_type}. */
    JsonObject receiverRegistration(Map<String, String> p) {
        BankServer.Device d = device(p);
        JsonObject reply = status(d == null ? "401" : "false");
        reply.addProperty("sender_id", "");
        reply.addProperty("otpRefNo", "");
        reply.addProperty("receiverID", "");
        String ifsc = p.get("receiver_IFSC_code");
        String acno = p.get("receiver_accountno");
        if (d == null) {
            reply.addProperty("message", "Device not registered");
        } else if (blank(p.get("receiver_name")) || blank(p.get("receiver_mobile")) || blank(acno) || blank(p.get("mode_type"))) {
            reply.addProperty("message", "All the beneficiary's details are required");
        } else if (ifsc == null || !ifsc.matches("[A-Z]{4}0[A-Z0-9]{6}")) {
            reply.addProperty("message", "Invalid IFSC code");
        } else if (sender(d.customer) == null) {
            reply.addProperty("message", "Sender not registered");
        } else if (receiver(d.customer, null, acno, p.get("mode_type")) != null) {
            reply.addProperty("message", "Beneficiary already added");
        } else {
            JsonObject r = new JsonObject();
            r.addProperty("receiver_id", "R" + (++serial));
            r.addProperty("receiver_name", p.get("receiver_name"));
            r.addProperty("receiver_accno", acno);
            r.addProperty("receiver_mobile", p.get("receiver_mobile"));
            r.addProperty("receiver_IFSC_code", ifsc);
            JsonObject own = bank.data.getAsJsonObject("impsBank");
            r.addProperty("receiver_bank", ifsc.startsWith(BankServer.str(own, "ifsc").substring(0, 4))
                    ? BankServer.str(own, "name") : ifsc.substring(0, 4));
            r.addProperty("mode", p.get("mode_type"));
            r.addProperty("approved", false);
            receivers(d.customer).add(r);
            reply = status("true");
            reply.addProperty("message", "OTP sent to your registered mobile");
            reply.addProperty("sender_id", BankServer.str(sender(d.customer), "sender_id"));
            reply.addProperty("otpRefNo", otp("receiver", d.customer, r, "adding beneficiary " + p.get("receiver_name")));
            reply.addProperty("receiverID", BankServer.str(r, "receiver_id"));
        }
        return reply;
    }

    /** {mac_id, otp, senderid, receiverid, otpRefNo, mode_type}. */
    JsonObject approveReceiver(Map<String, String> p) {
        Pending w = check(p, "receiver", "receiver_id", "receiverid");
        if (w == null) {
            return failed("Invalid OTP");
        }
        w.item.addProperty("approved", true);
        JsonObject reply = status("true");
        reply.addProperty("message", "Beneficiary added");
        return reply;
    }

    /** {mac_id, senderid, receiverid, mode_type}. */
    JsonObject receiverResend(Map<String, String> p) {
        return resend(p, "receiver", "receiver_id", "receiverid");
    }

    /** {mac_id, receiver_id, mode_type}: deleting needs an OTP; asking again sends a new one under the same reference. */
    JsonObject deleteReceiver(Map<String, String> p) {
        BankServer.Device d = device(p);
        if (d == null) {
            return status("401");
        }
        JsonObject r = receiver(d.customer, p.get("receiver_id"), null, p.get("mode_type"));
        if (r == null) {
            return failed("No such beneficiary");
        }
        JsonObject reply = status("true");
        Pending w = waiting(d.customer, "delete", "receiver_id", p.get("receiver_id"));
        if (w != null) {
            w.code = code();
            bank.sms(d.customer, "OTP for deleting beneficiary " + BankServer.str(r, "receiver_name") + " is " + w.code, w.code);
            reply.addProperty("otpRefNo", w.ref);
        } else {
            reply.addProperty("otpRefNo", otp("delete", d.customer, r, "deleting beneficiary " + BankServer.str(r, "receiver_name")));
        }
        return reply;
    }

    /** {mac_id, otpRefNo, otp, receiver_id, mode_type}. */
    JsonObject confirmDelete(Map<String, String> p) {
        Pending w = pending.get(p.get("otpRefNo"));
        if (w == null || !"delete".equals(w.kind) || !BankServer.str(w.item, "mode").equals(p.get("mode_type"))
                || check(p, "delete", "receiver_id", "receiver_id") == null) {
            return failed("Invalid OTP");
        }
        receivers(w.customer).remove(w.item);
        return status("true");
    }

    // ---- transfers ----

    /** {mac_id, receiver_id, receiver_name, txn_amt, sender_acno, mpin, mode_type, custName}: checks, then waits for the OTP. */
    JsonObject paymentRequest(Map<String, String> p) {
        BankServer.Device d = device(p);
        JsonObject reply = failed(null);
        reply.add("data", new JsonObject());
        if (d == null) {
            reply.addProperty("status", "401");
            return reply;
        }
        JsonObject r = receiver(d.customer, p.get("receiver_id"), null, p.get("mode_type"));
        JsonObject from = own(d.customer, p.get("sender_acno"));
        BigDecimal amount = amount(p.get("txn_amt"));
        if (d.locked || !d.pin.equals(p.get("mpin"))) {
            reply.addProperty("message", "Invalid MPIN");
        } else if (r == null) {
            reply.addProperty("message", "No such beneficiary");
        } else if (from == null) {
            reply.addProperty("message", "Invalid Account");
        } else if (amount == null) {
            reply.addProperty("message", "Invalid amount");
        } else if (amount.compareTo(new BigDecimal(BankServer.str(from, "balAmt"))) > 0) {
            reply.addProperty("message", "Insufficient Balance");
        } else {
            JsonObject t = new JsonObject();
            t.addProperty("transactionid", String.format("IMPS%08d", ++serial));
            t.addProperty("amount", amount.toPlainString());
            t.addProperty("charge", "0.00");
            t.addProperty("sender_acno", BankServer.str(from, "acno"));
            t.add("receiver", r);
            t.addProperty("otpRefNo", otp("payment", d.customer, t, "IMPS transfer of Rs " + amount.toPlainString()
                    + " to " + BankServer.str(r, "receiver_name")));
            reply = status("true");
            reply.addProperty("message", "OTP sent to your registered mobile");
            JsonObject data = t.deepCopy();
            data.remove("receiver");
            data.remove("sender_acno");
            reply.add("data", data);
        }
        return reply;
    }

    /** {mac_id, receiver_id, sender_acno, txn_id, otp, fees, txn_amt, otpRefNo, mode_type}: moves the money on the right OTP. */
    JsonObject paymentVerification(Map<String, String> p) {
        Pending w = pending.get(p.get("otpRefNo"));
        if (w == null || !"payment".equals(w.kind) || !BankServer.str(w.item, "transactionid").equals(p.get("txn_id"))
                || !owner(w, p) || !w.code.equals(p.get("otp"))) {
            JsonObject reply = failed("Invalid OTP");
            reply.addProperty("error_code", "OTP");
            return reply;
        }
        JsonObject t = w.item;
        JsonObject from = own(w.customer, BankServer.str(t, "sender_acno"));
        BigDecimal amount = new BigDecimal(BankServer.str(t, "amount"));
        BigDecimal balance = new BigDecimal(BankServer.str(from, "balAmt"));
        if (amount.compareTo(balance) > 0) {
            JsonObject reply = failed("Insufficient Balance");
            reply.addProperty("error_code", "51");
            return reply;
        }
        pending.remove(p.get("otpRefNo"));
        JsonObject r = t.getAsJsonObject("receiver");
        String id = BankServer.str(t, "transactionid");
        post(from, balance.subtract(amount), "2", amount, "IMPS to " + BankServer.str(r, "receiver_name") + " "
                + BankServer.str(r, "receiver_accno") + " ref " + id);
        JsonObject payee = inBank(r);
        if (payee != null) {
            JsonObject to = own(payee, BankServer.str(r, "receiver_accno"));
            post(to, new BigDecimal(BankServer.str(to, "balAmt")).add(amount), "1", amount, "IMPS from "
                    + BankServer.str(w.customer, "name") + " " + BankServer.str(from, "acno") + " ref " + id);
            bank.sms(payee, "A/c " + BankServer.str(to, "acno") + " credited with Rs " + amount.toPlainString() + " by IMPS ref "
                    + id + ". Balance Rs " + BankServer.str(to, "balAmt"), null);
        }
        JsonObject reply = status("true");
        reply.addProperty("error_code", "0");
        reply.addProperty("message", "Transfer completed, ref " + id);
        return reply;
    }

    /** {mac_id, receiver_id, user_txn_id, txn_id, otpRefNo, mode_type}. */
    JsonObject paymentResend(Map<String, String> p) {
        Pending w = pending.get(p.get("otpRefNo"));
        if (w == null || !"payment".equals(w.kind) || !BankServer.str(w.item, "transactionid").equals(p.get("txn_id")) || !owner(w, p)) {
            return failed("No transfer waiting for an OTP");
        }
        w.code = code();
        bank.sms(w.customer, "OTP for IMPS transfer " + p.get("txn_id") + " is " + w.code, w.code);
        return status("true");
    }

    /** {mac_id}: sends the device's mPIN to the customer's mobile. */
    JsonObject getMpin(Map<String, String> p) {
        BankServer.Device d = device(p);
        if (d == null || d.locked) {
            return failed(d == null ? "Device not registered" : "Your mPIN is locked, please contact your branch");
        }
        bank.sms(d.customer, "your mPIN is " + d.pin, d.pin);
        JsonObject reply = status("true");
        reply.addProperty("message", "mPIN sent to your registered mobile");
        return reply;
    }

    // ---- helpers ----

    /** The request's registered device (mac_id), or null when unknown or deactivated. */
    private BankServer.Device device(Map<String, String> p) {
        BankServer.Device d = bank.devices.get(p.get("mac_id"));
        return d == null || d.deactivated ? null : d;
    }

    private static JsonObject status(String status) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", status);
        return reply;
    }

    private static JsonObject failed(String message) {
        JsonObject reply = status("false");
        reply.addProperty("message", message == null ? "" : message);
        return reply;
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** The customer's verified sender registration, or null. */
    private static JsonObject sender(JsonObject customer) {
        JsonObject s = customer.getAsJsonObject("impsSender");
        return s != null && s.get("verified").getAsBoolean() ? s : null;
    }

    private static JsonArray receivers(JsonObject customer) {
        if (!customer.has("impsReceivers")) {
            customer.add("impsReceivers", new JsonArray());
        }
        return customer.getAsJsonArray("impsReceivers");
    }

    /** An approved beneficiary of this mode, found by id, or (id null) by account number. */
    private static JsonObject receiver(JsonObject customer, String id, String acno, String mode) {
        for (JsonElement e : receivers(customer)) {
            JsonObject r = e.getAsJsonObject();
            boolean match = id != null ? BankServer.str(r, "receiver_id").equals(id) : BankServer.str(r, "receiver_accno").equals(acno);
            if (match && r.get("approved").getAsBoolean() && BankServer.str(r, "mode").equals(mode)) {
                return r;
            }
        }
        return null;
    }

    /** The customer's own account with exactly this number, or null. */
    private static JsonObject own(JsonObject customer, String acno) {
        for (JsonElement e : customer.getAsJsonArray("accounts")) {
            if (BankServer.str(e.getAsJsonObject(), "acno").equals(acno)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The customer of this bank whose account a beneficiary points at (same IFSC bank code), or null. */
    private JsonObject inBank(JsonObject r) {
        String code = BankServer.str(bank.data.getAsJsonObject("impsBank"), "ifsc").substring(0, 4);
        if (!BankServer.str(r, "receiver_IFSC_code").startsWith(code)) {
            return null;
        }
        for (JsonElement c : bank.customers) {
            if (own(c.getAsJsonObject(), BankServer.str(r, "receiver_accno")) != null) {
                return c.getAsJsonObject();
            }
        }
        return null;
    }

    private static BigDecimal amount(String s) {
        try {
            BigDecimal a = new BigDecimal(s.trim()).setScale(2);
            return a.signum() > 0 ? a : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Sets the balance and records the transaction on the account, as the passbook shows it. */
    private static void post(JsonObject account, BigDecimal balance, String crordr, BigDecimal amount, String particulars) {
        account.addProperty("balAmt", balance.setScale(2).toPlainString());
        JsonObject t = new JsonObject();
        t.addProperty("crordr", crordr);
        t.addProperty("trnamount", amount.toPlainString());
        t.addProperty("particulars", particulars);
        t.addProperty("trndate", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        account.getAsJsonArray("transactions").add(t);
    }

    private String code() {
        return String.format("%06d", random.nextInt(1000000));
    }

    /** Sends an OTP for the step and keeps it waiting; returns its reference. */
    private String otp(String kind, JsonObject customer, JsonObject item, String what) {
        Pending w = new Pending(kind, customer, item);
        w.code = code();
        String ref;
        do {
            ref = String.valueOf(100000 + random.nextInt(900000));
        } while (pending.containsKey(ref));
        w.ref = ref;
        pending.put(ref, w);
        bank.sms(customer, "OTP for " + what + " is " + w.code, w.code);
        return ref;
    }

    /** Whether the request comes from a device of the customer whose step it is. */
    private boolean owner(Pending w, Map<String, String> p) {
        BankServer.Device d = device(p);
        return d != null && d.customer == w.customer;
    }

    /** The step waiting under otpRefNo, of this kind and for this item, when the OTP is right (it is then done); else null. */
    private Pending check(Map<String, String> p, String kind, String field, String param) {
        Pending w = pending.get(p.get("otpRefNo"));
        if (w == null || !kind.equals(w.kind) || !BankServer.str(w.item, field).equals(p.get(param)) || !owner(w, p)
                || !w.code.equals(p.get("otp"))) {
            return null;
        }
        pending.remove(p.get("otpRefNo"));
        return w;
    }

    /** The device's customer's step of this kind waiting for the item whose field is value, or null. */
    private Pending waiting(JsonObject customer, String kind, String field, String value) {
        for (Pending w : pending.values()) {
            if (w.customer == customer && kind.equals(w.kind) && BankServer.str(w.item, field).equals(value)) {
                return w;
            }
        }
        return null;
    }

    /** A new OTP for the waiting step of this kind whose item's field is the request's param. */
    private JsonObject resend(Map<String, String> p, String kind, String field, String param) {
        BankServer.Device d = device(p);
        Pending w = d == null ? null : waiting(d.customer, kind, field, p.get(param));
        if (w == null) {
            return failed("Nothing waiting for an OTP");
        }
        w.code = code();
        bank.sms(d.customer, "OTP for your request is " + w.code, w.code);
        JsonObject reply = status("true");
        reply.addProperty("message", "OTP sent again");
        return reply;
    }
}
