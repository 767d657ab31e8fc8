// Stand-in for the bank's term-deposit, loan-repayment and demand-recovery services.
package bankstub;

import static bankstub.BankServer.amount;
import static bankstub.BankServer.record;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * Term deposits: schemes and their rates, the maturity amount worked out from the rate, the nominee
 * lists, and a deposit opened (and its money taken from the chosen account) only when its OTP comes
 * back right. Loans, chitties and recurring deposits ("dues" on the account) are repaid from an own
 * account with OTP, or set up for the payment gateway. Demands are listed with their process dates
 * counted back from today.
 */
class Deposits {

    /** A request waiting for its OTP: what it is ("deposit" or "repayment") and its fields. */
    private static class Pending {
        final String kind;
        final Map<String, String> request;
        String code;

        Pending(String kind, Map<String, String> request) {
            this.kind = kind;
            this.request = request;
        }
    }

    private final BankServer bank;
    private final Map<BankServer.Device, Pending> pending = new HashMap<>();
    /** payment gateway orders made for each device, by amount, until a repayment uses one */
    private final Map<BankServer.Device, String> orders = new HashMap<>();
    private final Random random = new Random();

    Deposits(BankServer bank) {
        this.bank = bank;
        bank.route("/term-deposit/get-schemes/", true, this::schemes);
        bank.route("/term-deposit/get-maturity-amount/", true, this::maturityAmount);
        bank.route("/term-deposit/get-nominee-relat/", true, p -> list("nomineeRelat", bank.data.getAsJsonArray("nomineeRelations")));
        bank.route("/term-deposit/get-address/", true, this::address);
        bank.route("/term-deposit/term-deposit-request/", true, p -> request(p, "deposit", "fromAccNo", "amount"));
        bank.route("/term-deposit/term-deposit-otp-verify/", true, this::openDeposit);
        bank.route("/term-deposit/term-deposit-resent-otp/", true, this::resend);
        bank.route("/imps/get-other-expenses/", true, this::otherExpenses);
        bank.route("/imps/loan-repayment/", true, this::repayment);
        bank.route("/imps/loan-repayment-otp-verify/", true, this::repay);
        bank.route("/imps/loan-repayment-resent-otp/", true, this::resend);
        bank.route("/payments/initiate-payment/", true, this::initiatePayment);
        bank.route("/payments/get-demandprocessing-list/", true, this::demands);
    }

    // ---- term deposits ----

    /** {reqType FD|RD|CC}: the schemes of that kind. */
    JsonObject schemes(Map<String, String> p) {
        JsonObject kinds = bank.data.getAsJsonObject("termDepositSchemes");
        JsonObject reply = reply(kinds.has(String.valueOf(p.get("reqType"))));
        if (kinds.has(String.valueOf(p.get("reqType")))) {
            reply.add("schemeList", kinds.getAsJsonArray(p.get("reqType")));
        }
        return reply;
    }

    /** {productId, amount, duration, mode Y|M|D}: the maturity amount at the scheme's rate. */
    JsonObject maturityAmount(Map<String, String> p) {
        JsonObject scheme = scheme(p.get("productId"));
        double amount = amount(p.get("amount")), duration = amount(p.get("duration"));
        if (scheme == null || amount <= 0 || duration <= 0) {
            return reply(false);
        }
        JsonObject maturity = new JsonObject();
        maturity.addProperty("MaturityAmtValue", String.format("%.2f", maturity(scheme, amount, duration, p.get("mode"))));
        maturity.addProperty("ROI", BankServer.str(scheme, "ROI"));
        JsonObject reply = reply(true);
        reply.add("maturityAmt", maturity);
        return reply;
    }

    /**
     * Simple interest for a fixed deposit, quarterly compounding for a cumulative one, and for a
     * recurring deposit a monthly instalment of the amount, each earning simple interest until maturity.
     */
    static double maturity(JsonObject scheme, double amount, double duration, String mode) {
        double rate = amount(BankServer.str(scheme, "ROI")) / 100;
        double years = "M".equals(mode) ? duration / 12 : "D".equals(mode) ? duration / 365 : duration;
        switch (BankServer.str(scheme, "kind")) {
            case "RD":
                double months = Math.round(years * 12);
                return amount * months + amount * rate / 12 * months * (months + 1) / 2;
            case "CC":
                return amount * Math.pow(1 + rate / 4, 4 * years);
            default:
                return amount * (1 + rate * years);
        }
    }

    /** {lookUpType 2 (states), 3 (districts of the id-th state), 46 (post offices of a district code)}. */
    JsonObject address(Map<String, String> p) {
        JsonArray states = bank.data.getAsJsonArray("places");
        JsonArray found = new JsonArray();
        int n = 0;
        for (JsonElement s : states) {
            n++;
            JsonObject state = s.getAsJsonObject();
            if ("2".equals(p.get("lookUpType"))) {
                found.add(place(String.valueOf(n), BankServer.str(state, "DisplayName")));
            }
            for (JsonElement d : state.getAsJsonArray("districts")) {
                JsonObject district = d.getAsJsonObject();
                if ("3".equals(p.get("lookUpType")) && String.valueOf(n).equals(p.get("id"))) {
                    found.add(place(BankServer.str(district, "Code"), BankServer.str(district, "DisplayName")));
                }
                if ("46".equals(p.get("lookUpType")) && BankServer.str(district, "Code").equals(p.get("id"))) {
                    found.addAll(district.getAsJsonArray("postOffices"));
                }
            }
        }
        return list("result", found);
    }

    /**
     * A deposit or a repayment asked for: the debit account must be the device's and hold the
     * amount; the request waits for the OTP sent to the customer's mobile.
     */
    JsonObject request(Map<String, String> p, String kind, String accountField, String amountField) {
        BankServer.Device d = bank.devices.get(p.get("mac_id"));
        JsonObject account = d == null ? null : BankServer.account(d.customer, p.get(accountField));
        JsonObject reply;
        if (account == null || amount(p.get(amountField)) <= 0 || kind.equals("deposit") && scheme(p.get("productId")) == null) {
            reply = reply(false);
            reply.addProperty("error_code", "97");
            reply.addProperty("message", account == null ? "Invalid Account" : "Invalid request");
        } else if (amount(p.get(amountField)) > amount(BankServer.str(account, "balAmt"))) {
            reply = reply(false);
            reply.addProperty("error_code", "51");
            reply.addProperty("message", "Insufficient Balance");
        } else {
            Pending w = new Pending(kind, p);
            pending.put(d, w);
            send(d, w);
            reply = reply(true);
            reply.addProperty("error_code", "");
            reply.addProperty("message", "OTP sent successfully");
        }
        reply.addProperty("status_message", BankServer.str(reply, "message"));
        return reply;
    }

    /** {mac_id, fromAccNo, otp}: the right OTP opens the deposit from the waiting request. */
    JsonObject openDeposit(Map<String, String> p) {
        BankServer.Device d = bank.devices.get(p.get("mac_id"));
        Map<String, String> r = confirmed(d, "deposit", p.get("otp"));
        if (r == null) {
            return failure("Invalid OTP");
        }
        JsonObject from = BankServer.account(d.customer, r.get("fromAccNo"));
        double amount = amount(r.get("amount"));
        if (amount > amount(BankServer.str(from, "balAmt"))) {
            return failure("{\"errorCode\":\"51\"}");
        }
        JsonObject scheme = scheme(r.get("productId"));
        JsonObject deposit = new JsonObject();
        String acno = ("RD".equals(BankServer.str(scheme, "kind")) ? "101003" : "101004") + String.format("%09d", random.nextInt(1000000000));
        deposit.addProperty("acno", acno);
        deposit.addProperty("productName", BankServer.str(scheme, "ProductName"));
        deposit.addProperty("ProductShortName", BankServer.str(scheme, "kind"));
        deposit.addProperty("AccType", "RD".equals(BankServer.str(scheme, "kind")) ? "3" : "4");
        deposit.addProperty("balAmt", "0.00");
        for (String f : new String[]{"IsPCA", "IsAllowTransaction", "IsAllowChequeBook", "IsATMActive"}) {
            deposit.addProperty(f, false);
        }
        deposit.addProperty("InstCount", "0");
        deposit.addProperty("AmountOD", "0.00");
        deposit.addProperty("IsCertificateAvailable", 0);
        deposit.addProperty("maturityAmount", String.format("%.2f", maturity(scheme, amount, amount(r.get("tenuireDuration")), r.get("tenureMode"))));
        for (String f : new String[]{"nomineeName", "nomineeRelation", "nomineeIsMinor", "nomineeState", "nomineeDistrict",
                "nomineePost", "maturityOptionCode", "isActiveDemandProcessing", "isStandingInstructionActive"}) {
            deposit.addProperty(f, r.get(f));
        }
        deposit.add("transactions", new JsonArray());
        d.customer.getAsJsonArray("accounts").add(deposit);
        record(from, -amount, "Term deposit " + acno);
        record(deposit, amount, "Opened from " + r.get("fromAccNo"));
        bank.activity(d, "Term deposit");
        JsonObject reply = reply(true);
        reply.addProperty("result", "{\"acNo\":\"" + acno + "\"}");
        return reply;
    }

    /** {mac_id}: a new code for what waits for the device. */
    JsonObject resend(Map<String, String> p) {
        BankServer.Device d = bank.devices.get(p.get("mac_id"));
        Pending w = pending.get(d);
        if (w != null) {
            send(d, w);
        }
        JsonObject reply = reply(w != null);
        reply.addProperty("result", w != null ? "OTP resent to your registered mobile" : "No request is waiting for an OTP");
        return reply;
    }

    // ---- loans, chitties and recurring deposits ----

    /** {acc_no}: the closing amount (what is left), the overdue amount and the least that may be paid. */
    JsonObject otherExpenses(Map<String, String> p) {
        JsonObject account = anyAccount(p.get("acc_no"));
        JsonObject reply = reply(account != null && account.has("minPayableAmt"));
        if (account != null && account.has("minPayableAmt")) {
            JsonObject dues = new JsonObject();
            dues.addProperty("ClosingAmt", BankServer.str(account, "balAmt"));
            dues.addProperty("OverdueAmt", BankServer.str(account, "AmountOD"));
            dues.addProperty("minPayableAmt", BankServer.str(account, "minPayableAmt"));
            reply.addProperty("result", dues.toString());
        } else {
            reply.addProperty("result", "Not a loan account");
        }
        return reply;
    }

    /**
     * {mac_id, txn_amt, sender_acno, receiverAccNo, type, productOperCode, collectionType}: from an
     * own account it waits for an OTP; with no sender (paid through the gateway) it is credited now
     * against the gateway order of that amount.
     */
    JsonObject repayment(Map<String, String> p) {
        BankServer.Device d = bank.devices.get(p.get("mac_id"));
        JsonObject due = d == null ? null : BankServer.account(d.customer, p.get("receiverAccNo"));
        if (due == null || amount(p.get("txn_amt")) <= 0) {
            JsonObject reply = reply(false);
            reply.addProperty("error_code", "97");
            reply.addProperty("message", due == null ? "Invalid Account" : "Invalid amount");
            return reply;
        }
        if (p.get("sender_acno") == null || p.get("sender_acno").isEmpty()) {
            if (amount(p.get("txn_amt")) != amount(orders.remove(d))) {
                JsonObject reply = reply(false);
                reply.addProperty("error_code", "");
                reply.addProperty("message", "No payment was made for this amount");
                return reply;
            }
            settle(due, amount(p.get("txn_amt")), "Paid online");
            JsonObject reply = reply(true);
            reply.addProperty("error_code", "0");
            reply.addProperty("message", "Repayment credited");
            return reply;
        }
        return request(p, "repayment", "sender_acno", "txn_amt");
    }

    /** {mac_id, sender_acno, receiverAccNo, otp}: the right OTP moves the money to the loan or deposit. */
    JsonObject repay(Map<String, String> p) {
        BankServer.Device d = bank.devices.get(p.get("mac_id"));
        Map<String, String> r = confirmed(d, "repayment", p.get("otp"));
        if (r == null) {
            return failure("Invalid OTP");
        }
        JsonObject from = BankServer.account(d.customer, r.get("sender_acno"));
        double amount = amount(r.get("txn_amt"));
        String code = amount > amount(BankServer.str(from, "balAmt")) ? "51" : "0";
        String transId = String.valueOf(700000 + random.nextInt(300000));
        if (code.equals("0")) {
            JsonObject due = BankServer.account(d.customer, r.get("receiverAccNo"));
            record(from, -amount, r.get("type") + " repayment " + r.get("receiverAccNo"));
            settle(due, amount, "Repayment from " + r.get("sender_acno") + " ref " + transId);
        }
        JsonObject result = new JsonObject();
        result.addProperty("errorCode", code);
        result.addProperty("transID", transId);
        result.addProperty("ErrMsg", code.equals("0") ? "" : "Insufficient Balance");
        JsonObject reply = reply(true);
        reply.addProperty("result", result.toString());
        return reply;
    }

    /** {macID, paymentAmount}: an order for the payment gateway, with the customer's details. */
    JsonObject initiatePayment(Map<String, String> p) {
        BankServer.Device d = bank.devices.get(p.get("macID"));
        JsonObject reply = new JsonObject();
        reply.addProperty("status", d != null && amount(p.get("paymentAmount")) > 0);
        if (d != null) {
            orders.put(d, p.get("paymentAmount"));
        }
        reply.addProperty("txnToken", String.format("%016x", random.nextLong()));
        reply.addProperty("orderId", "ORD" + (100000 + random.nextInt(900000)));
        reply.addProperty("custName", d == null ? "" : BankServer.str(d.customer, "name"));
        reply.addProperty("custEmail", "");
        reply.addProperty("custMobile", d == null ? "" : BankServer.str(d.customer, "mobile"));
        return reply;
    }

    // ---- demand recovery ----

    /** {macID}: each of the customer's demands, its details dated so many months back from today. */
    JsonObject demands(Map<String, String> p) {
        BankServer.Device d = bank.devices.get(p.get("macID"));
        JsonArray list = new JsonArray();
        for (JsonElement e : d == null || !d.customer.has("demands") ? new JsonArray() : d.customer.getAsJsonArray("demands")) {
            JsonObject demand = e.getAsJsonObject().deepCopy();
            for (JsonElement x : demand.getAsJsonArray("lstDnmdDetails")) {
                JsonObject detail = x.getAsJsonObject();
                Calendar month = Calendar.getInstance();
                month.add(Calendar.MONTH, -detail.remove("monthsAgo").getAsInt());
                detail.addProperty("ProcessDate", new SimpleDateFormat("M/15/yyyy").format(month.getTime()));
                detail.addProperty("TotalDue", total(detail, ""));
                detail.addProperty("RcvdTotalDue", total(detail, "Rcvd"));
            }
            list.add(demand);
        }
        JsonObject reply = reply(list.size() > 0);
        reply.add("demandProcessingList", list);
        return reply;
    }

    private static int total(JsonObject detail, String prefix) {
        return detail.get(prefix + "PrnAmt").getAsInt() + detail.get(prefix + "InterestAmt").getAsInt()
                + detail.get(prefix + "FineAmt").getAsInt() + detail.get(prefix + "OtherAmt").getAsInt()
                - detail.get(prefix + "Discount").getAsInt();
    }

    // ---- helpers ----

    private JsonObject scheme(String productId) {
        for (Map.Entry<String, JsonElement> kind : bank.data.getAsJsonObject("termDepositSchemes").entrySet()) {
            for (JsonElement s : kind.getValue().getAsJsonArray()) {
                if (BankServer.str(s.getAsJsonObject(), "ProductID").equals(productId)) {
                    JsonObject scheme = s.getAsJsonObject().deepCopy();
                    scheme.addProperty("kind", kind.getKey());
                    return scheme;
                }
            }
        }
        return null;
    }

    private JsonObject anyAccount(String acno) {
        for (JsonElement c : bank.customers) {
            JsonObject a = BankServer.account(c.getAsJsonObject(), acno);
            if (a != null) {
                return a;
            }
        }
        return null;
    }

    /** The request waiting for the device, if it is of this kind and the code is right; it is then done. */
    private Map<String, String> confirmed(BankServer.Device d, String kind, String code) {
        Pending w = pending.get(d);
        if (w == null || !w.kind.equals(kind) || !w.code.equals(code)) {
            return null;
        }
        pending.remove(d);
        return w.request;
    }

    private void send(BankServer.Device d, Pending w) {
        w.code = String.format("%06d", random.nextInt(1000000));
        bank.sms(d.customer, "your OTP for the " + w.kind + " is " + w.code, w.code);
    }

    /** A payment to a loan lowers what is left and the overdue; to a deposit it adds to the balance. */
    private static void settle(JsonObject due, double amount, String particulars) {
        boolean loan = BankServer.str(due, "AccType").equals("1");
        record(due, loan ? -amount : amount, particulars);
        due.addProperty("AmountOD", String.format("%.2f", Math.max(0, amount(BankServer.str(due, "AmountOD")) - amount)));
    }

    private static JsonObject reply(boolean ok) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", ok ? "true" : "false");
        return reply;
    }

    private static JsonObject failure(String result) {
        JsonObject reply = reply(false);
        reply.addProperty("result", result);
        return reply;
    }

    private static JsonObject list(String name, JsonArray items) {
        JsonObject reply = reply(items.size() > 0);
        reply.add(name, items);
        return reply;
    }

    private static JsonObject place(String code, String name) {
        JsonObject place = new JsonObject();
        place.addProperty("Code", code);
        place.addProperty("DisplayName", name);
        return place;
    }
}
