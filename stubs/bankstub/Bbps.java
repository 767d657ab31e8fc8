// Stand-in for the bank's bill payment service (BBPS): billers, bill fetches, payments with OTP, complaints.
package bankstub;

import static bankstub.BankServer.list;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * The bill payment part of the bank. Categories, billers (with the fields each asks for) and
 * complaint types come from the "bbps" key of the seed data. A customer's biller accounts
 * ("bbpsAccounts", registered by a bill fetch), payments ("bbpsPayments") and complaints
 * ("bbpsComplaints") are kept on the customer. A bill is worked out from the biller account: one a
 * month, until it is paid. Handing out a bill makes a pending payment and sends its OTP by SMS; the
 * right OTP debits the customer's first account that allows transactions and records the payment.
 */
class Bbps {

    /** A bill request (its Context): the biller account whose bill is wanted. */
    private record Fetch(BankServer.Device device, JsonObject biller, JsonArray params) {
    }

    /** A bill handed out and waiting for its OTP (keyed by its BillTempId). */
    private static class Pending {
        final BankServer.Device device;
        final JsonObject biller, bill;
        final JsonArray params;
        String code;

        Pending(BankServer.Device device, JsonObject biller, JsonArray params, JsonObject bill) {
            this.device = device;
            this.biller = biller;
            this.params = params;
            this.bill = bill;
        }
    }

    private final BankServer bank;
    private final JsonObject data;
    private final Map<String, Fetch> fetches = new HashMap<>();
    private final Map<String, Pending> pending = new HashMap<>();
    private final Random random = new Random();
    private int lastId = 1000;

    Bbps(BankServer bank) {
        this.bank = bank;
        this.data = bank.data.getAsJsonObject("bbps");
        bank.route("/bbps/get_biller_category/", true, this::categories);
        bank.route("/bbps/get_billers/", true, this::billers);
        bank.route("/bbps/get_biller_fields/", true, this::fields);
        bank.route("/bbps/get_bill_fetch_request/", true, this::fetchRequest);
        bank.route("/bbps/get_biller_context/", true, this::billerContext);
        bank.route("/bbps/get_fetched_bill/", true, this::fetchedBill);
        bank.route("/bbps/verify_payment_otp/", true, this::verifyPayment);
        bank.route("/bbps/resend_payment_otp/", true, this::resendOtp);
        bank.route("/bbps/get_registered_billers/", true, this::registeredBillers);
        bank.route("/bbps/get_biller_accounts/", true, this::billerAccounts);
        bank.route("/bbps/get_transactions/", true, this::transactions);
        bank.route("/bbps/get_complaint_types/", true, this::complaintTypes);
        bank.route("/bbps/raise_complaints/", true, this::raiseComplaint);
        bank.route("/bbps/get_complaints/", true, this::complaints);
        bank.route("/bbps/get_complaint_status/", true, this::complaintStatus);
    }

    // ---- billers ----

    JsonObject categories(Map<String, String> p) {
        JsonObject reply = reply(device(p) != null, device(p) != null ? "Biller categories" : "Device not registered");
        reply.add("categoryList", data.getAsJsonArray("categories"));
        return reply;
    }

    /** {BillerCategoryId}: the billers of the category. */
    JsonObject billers(Map<String, String> p) {
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("billers")) {
            JsonObject b = e.getAsJsonObject();
            if (BankServer.str(b, "category").equals(p.get("BillerCategoryId"))) {
                JsonObject row = new JsonObject();
                row.addProperty("BillerId", BankServer.str(b, "BillerId"));
                row.addProperty("Name", BankServer.str(b, "Name"));
                list.add(row);
            }
        }
        boolean ok = device(p) != null && list.size() > 0;
        JsonObject reply = reply(ok, ok ? "Billers" : device(p) == null ? "Device not registered" : "No billers in this category");
        reply.add("billersList", list);
        return reply;
    }

    /** {BillerCategoryId, BillerId}: the fields the biller asks for. */
    JsonObject fields(Map<String, String> p) {
        JsonObject b = biller(p.get("BillerId"));
        boolean ok = device(p) != null && b != null && BankServer.str(b, "category").equals(p.get("BillerCategoryId"));
        JsonObject reply = reply(ok, ok ? "Biller fields" : "Biller not found");
        if (ok) {
            reply.add("BillerFieldData", b.getAsJsonArray("fields"));
        }
        return reply;
    }

    /** {BillerCategoryId, BillerId, customerParams, IMEI, OS}: checks the fields, registers the biller account. */
    JsonObject fetchRequest(Map<String, String> p) {
        BankServer.Device d = device(p);
        JsonObject b = biller(p.get("BillerId"));
        JsonArray params = params(p);
        String error = d == null ? "Device not registered" : b == null ? "Biller not found" : check(b, params);
        JsonObject reply = reply(error == null, error == null ? "Bill request submitted" : error);
        reply.addProperty("BillFetchId", "");
        reply.addProperty("TempBillerId", "");
        if (error == null) {
            JsonArray accounts = list(d.customer, "bbpsAccounts");
            if (account(d, BankServer.str(b, "BillerId"), params) == null) {
                JsonObject a = new JsonObject();
                a.addProperty("BillerId", BankServer.str(b, "BillerId"));
                a.addProperty("BillerName", BankServer.str(b, "Name"));
                a.add("params", params);
                accounts.add(a);
            }
            reply.addProperty("BillFetchId", "BF" + ++lastId);
            reply.addProperty("TempBillerId", "TB" + lastId);
            reply.addProperty("Context", newFetch(d, b, params));
        }
        return reply;
    }

    /** {BillerId, customerParams, IMEI, OS, TempBillerId}: a bill request for a registered biller account. */
    JsonObject billerContext(Map<String, String> p) {
        BankServer.Device d = device(p);
        JsonArray params = params(p);
        JsonObject a = d == null || params == null ? null : account(d, p.get("BillerId"), params);
        JsonObject reply = reply(a != null, a != null ? "Bill request submitted" : "Biller account not registered");
        if (a != null) {
            reply.addProperty("Context", newFetch(d, biller(p.get("BillerId")), params));
        }
        return reply;
    }

    /** {Context, customerParams, TempBillerId}: the bill of the request; a pending payment with its OTP. */
    JsonObject fetchedBill(Map<String, String> p) {
        Fetch f = fetches.get(p.get("Context"));
        if (f == null || f.device != device(p)) {
            return reply(false, "Bill request not found");
        }
        JsonObject bill = bill(f.biller, f.params, BankServer.str(f.device.customer, "name"));
        if (payment(f.device, "BillNo", BankServer.str(bill, "BillNumber")) != null) {
            return reply(false, "No bill is due for this account");
        }
        String tempId = "BT" + ++lastId;
        Pending w = new Pending(f.device, f.biller, f.params, bill);
        pending.put(tempId, w);
        sendOtp(w);
        JsonObject reply = reply(true, "Bill fetched");
        JsonArray info = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("categories")) {
            if (BankServer.str(e.getAsJsonObject(), "CategoryCode").equals(BankServer.str(f.biller, "category"))) {
                JsonObject c = new JsonObject();
                c.addProperty("CategoryId", BankServer.str(e.getAsJsonObject(), "CategoryCode"));
                c.addProperty("CategoryName", BankServer.str(e.getAsJsonObject(), "CategoryName"));
                info.add(c);
            }
        }
        reply.add("AdditionalInfo", info);
        for (Map.Entry<String, JsonElement> e : bill.entrySet()) {
            reply.add(e.getKey(), e.getValue());
        }
        reply.addProperty("Context", p.get("Context"));
        reply.addProperty("BillTempId", tempId);
        return reply;
    }

    // ---- payment ----

    /** {VerifyPayment, tempId, OTP}: pays the pending bill from the customer's first transaction account. */
    JsonObject verifyPayment(Map<String, String> p) {
        Pending w = pending.get(p.get("tempId"));
        BankServer.Device d = device(p);
        JsonObject from = null;
        for (JsonElement e : d == null ? new JsonArray() : d.customer.getAsJsonArray("accounts")) {
            if (from == null && e.getAsJsonObject().get("IsAllowTransaction").getAsBoolean()) {
                from = e.getAsJsonObject();
            }
        }
        double amount = w == null ? 0 : Double.parseDouble(BankServer.str(w.bill, "Amount"));
        String error = w == null || w.device != d ? "Payment not found" : !w.code.equals(p.get("OTP")) ? "Invalid OTP"
                : payment(d, "BillNo", BankServer.str(w.bill, "BillNumber")) != null ? "Bill already paid"
                : from == null ? "No account to debit" : amount > Double.parseDouble(BankServer.str(from, "balAmt"))
                ? "Insufficient balance" : null;
        JsonObject reply = reply(error == null, error == null ? "Bill paid" : error);
        JsonObject result = new JsonObject();
        reply.add("ResponseData", result);
        if (error != null) {
            return reply;
        }
        pending.remove(p.get("tempId"));
        String billNo = BankServer.str(w.bill, "BillNumber");
        from.addProperty("balAmt", String.format("%.2f", Double.parseDouble(BankServer.str(from, "balAmt")) - amount));
        JsonObject row = new JsonObject();
        row.addProperty("crordr", "2");
        row.addProperty("trnamount", String.format("%.2f", amount));
        row.addProperty("particulars", "BBPS " + BankServer.str(w.biller, "Name") + " bill " + billNo);
        row.addProperty("trndate", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        from.getAsJsonArray("transactions").add(row);

        Date now = new Date();
        JsonObject t = new JsonObject();
        t.addProperty("TransTime", new SimpleDateFormat("HH:mm:ss").format(now));
        t.addProperty("BillerId", BankServer.str(w.biller, "BillerId"));
        t.addProperty("PaymentStatus", "SUCCESS");
        t.addProperty("Amount", String.format("%.2f", amount));
        t.addProperty("BillerName", BankServer.str(w.biller, "Name"));
        t.addProperty("ComplaintInitiated", "N");
        t.addProperty("TransDate", new SimpleDateFormat("dd-MM-yyyy").format(now));
        t.addProperty("TxnMode", "Mobile");
        t.addProperty("TxnId", "BBPS" + ++lastId);
        t.addProperty("AccHolderName", BankServer.str(w.bill, "CustomerName"));
        t.addProperty("ComplaintRefId", "");
        t.addProperty("AccNo", BankServer.str(from, "acno"));
        t.addProperty("BillNo", billNo);
        t.add("params", w.params);
        list(d.customer, "bbpsPayments").add(t);

        result.addProperty("BbpsTxnId", BankServer.str(t, "TxnId"));
        result.addProperty("SourceRefNum", "SRN" + lastId);
        result.addProperty("Context", BankServer.str(w.bill, "CustomerRefId"));
        result.addProperty("TransAmount", BankServer.str(t, "Amount"));
        return reply;
    }

    /** {tempId, ResendOTP}: a new OTP for the pending payment. */
    JsonObject resendOtp(Map<String, String> p) {
        Pending w = pending.get(p.get("tempId"));
        boolean ok = w != null && w.device == device(p);
        if (ok) {
            sendOtp(w);
        }
        return reply(ok, ok ? "OTP sent to your registered mobile number" : "Payment not found");
    }

    // ---- registered billers and history ----

    JsonObject registeredBillers(Map<String, String> p) {
        BankServer.Device d = device(p);
        JsonArray list = new JsonArray();
        for (JsonElement e : d == null ? new JsonArray() : list(d.customer, "bbpsAccounts")) {
            JsonObject row = new JsonObject();
            row.addProperty("billerId", BankServer.str(e.getAsJsonObject(), "BillerId"));
            row.addProperty("billerName", BankServer.str(e.getAsJsonObject(), "BillerName"));
            if (!list.contains(row)) {
                list.add(row);
            }
        }
        JsonObject reply = reply(d != null, d != null ? "Registered billers" : "Device not registered");
        reply.add("billersList", list);
        return reply;
    }

    /** {BillerId}: the customer's accounts with the biller, each an array of its fields. */
    JsonObject billerAccounts(Map<String, String> p) {
        BankServer.Device d = device(p);
        JsonArray list = new JsonArray();
        for (JsonElement e : d == null ? new JsonArray() : list(d.customer, "bbpsAccounts")) {
            if (BankServer.str(e.getAsJsonObject(), "BillerId").equals(p.get("BillerId"))) {
                list.add(e.getAsJsonObject().get("params"));
            }
        }
        JsonObject reply = reply(list.size() > 0, list.size() > 0 ? "Biller accounts" : "No accounts for this biller");
        reply.add("BillerAccounts", list);
        return reply;
    }

    /** {customerParams}: the payments made for that biller account. */
    JsonObject transactions(Map<String, String> p) {
        BankServer.Device d = device(p);
        JsonArray params = params(p);
        JsonArray list = new JsonArray();
        for (JsonElement e : d == null ? new JsonArray() : list(d.customer, "bbpsPayments")) {
            if (e.getAsJsonObject().get("params").equals(params)) {
                JsonObject t = e.getAsJsonObject().deepCopy();
                t.remove("params");
                list.add(t);
            }
        }
        JsonObject reply = reply(d != null && params != null, "Transactions");
        reply.add("TransactionList", list);
        return reply;
    }

    // ---- complaints ----

    JsonObject complaintTypes(Map<String, String> p) {
        JsonObject reply = reply(device(p) != null, device(p) != null ? "Complaint types" : "Device not registered");
        reply.add("complaintTypeList", data.getAsJsonArray("complaintTypes"));
        return reply;
    }

    /** {TransactionId, TransactionDate, Description, IssueType}: a complaint on one of the customer's payments. */
    JsonObject raiseComplaint(Map<String, String> p) {
        BankServer.Device d = device(p);
        JsonObject t = d == null ? null : payment(d, "TxnId", p.get("TransactionId"));
        String type = null;
        for (JsonElement e : data.getAsJsonArray("complaintTypes")) {
            if (!empty(p.get("IssueType")) && BankServer.str(e.getAsJsonObject(), "ComplaintTypeCode").equals(p.get("IssueType"))) {
                type = BankServer.str(e.getAsJsonObject(), "ComplaintType");
            }
        }
        String error = t == null ? "Transaction not found" : type == null ? "Invalid issue type"
                : !BankServer.str(t, "ComplaintRefId").isEmpty() ? "A complaint is already registered for this transaction" : null;
        JsonObject reply = reply(error == null, error == null ? "Complaint registered" : error);
        reply.addProperty("ReferenceId", t == null ? "" : BankServer.str(t, "ComplaintRefId"));
        if (error == null) {
            JsonObject c = new JsonObject();
            c.addProperty("complaintRefId", "CMP" + ++lastId);
            c.addProperty("transID", BankServer.str(t, "TxnId"));
            c.addProperty("transAmt", BankServer.str(t, "Amount"));
            c.addProperty("transDt", BankServer.str(t, "TransDate"));
            c.addProperty("billNo", BankServer.str(t, "BillNo"));
            c.addProperty("typeCode", p.get("IssueType"));
            c.addProperty("type", type);
            c.addProperty("description", p.get("Description"));
            c.addProperty("assignedTo", BankServer.str(t, "BillerName"));
            list(d.customer, "bbpsComplaints").add(c);
            t.addProperty("ComplaintRefId", BankServer.str(c, "complaintRefId"));
            t.addProperty("ComplaintInitiated", "Y");
            reply.addProperty("ReferenceId", BankServer.str(c, "complaintRefId"));
        }
        return reply;
    }

    /** {ComplaintID, ComplaintType (a type code)}: the customer's complaints, each filter applied when given. */
    JsonObject complaints(Map<String, String> p) {
        BankServer.Device d = device(p);
        JsonArray list = new JsonArray();
        for (JsonElement e : d == null ? new JsonArray() : list(d.customer, "bbpsComplaints")) {
            JsonObject c = e.getAsJsonObject();
            if ((empty(p.get("ComplaintID")) || BankServer.str(c, "complaintRefId").equalsIgnoreCase(p.get("ComplaintID").trim()))
                    && (empty(p.get("ComplaintType")) || BankServer.str(c, "typeCode").equals(p.get("ComplaintType")))) {
                JsonObject row = new JsonObject();
                for (String f : new String[]{"transID", "transAmt", "transDt", "complaintRefId", "billNo"}) {
                    row.add(f, c.get(f));
                }
                list.add(row);
            }
        }
        JsonObject reply = reply(list.size() > 0, list.size() > 0 ? "Complaints" : "No complaints found");
        reply.add("ComplaintList", list);
        return reply;
    }

    /** {referenceId, TransactionDate}: where the complaint stands. */
    JsonObject complaintStatus(Map<String, String> p) {
        BankServer.Device d = device(p);
        JsonObject c = null;
        for (JsonElement e : d == null ? new JsonArray() : list(d.customer, "bbpsComplaints")) {
            if (BankServer.str(e.getAsJsonObject(), "complaintRefId").equals(p.get("referenceId"))) {
                c = e.getAsJsonObject();
            }
        }
        JsonObject reply = reply(c != null, c != null ? "Complaint status" : "Complaint not found");
        if (c != null) {
            JsonObject s = new JsonObject();
            // Every complaint reports ASSIGNED and open here, with response code 000, however long
            // ago it was raised. Under BBPS, a complaint's status moves on as it is handled.
            s.addProperty("Status", "ASSIGNED");
            s.addProperty("NpciMessageId", "MSG" + BankServer.str(c, "complaintRefId"));
            s.addProperty("TransactionResponseCode", "000");
            s.addProperty("SequenceNumber", "1");
            s.addProperty("TransactionResponseReason", BankServer.str(c, "type"));
            s.addProperty("TxnId", BankServer.str(c, "transID"));
            s.addProperty("AssignedTo", BankServer.str(c, "assignedTo"));
            s.addProperty("IsComplaintOpen", "true");
            s.addProperty("NpciRefId", "REF" + BankServer.str(c, "complaintRefId"));
            s.addProperty("ComplaintID", BankServer.str(c, "complaintRefId"));
            reply.add("ComplaintStatus", s);
        }
        return reply;
    }

    // ---- helpers ----

    private BankServer.Device device(Map<String, String> p) {
        BankServer.Device d = bank.devices.get(p.get("macID"));
        return d == null || d.deactivated ? null : d;
    }

    private JsonObject biller(String id) {
        for (JsonElement e : data.getAsJsonArray("billers")) {
            if (BankServer.str(e.getAsJsonObject(), "BillerId").equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The customerParams array, or null if it is missing or not a JSON array. */
    private static JsonArray params(Map<String, String> p) {
        try {
            return JsonParser.parseString(p.get("customerParams")).getAsJsonArray();
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Why the params do not fill the biller's fields (each by its name, matching its pattern), or null. */
    private static String check(JsonObject biller, JsonArray params) {
        JsonArray fields = biller.getAsJsonArray("fields");
        if (params == null || params.size() != fields.size()) {
            return "Enter every field of the biller";
        }
        for (int i = 0; i < fields.size(); i++) {
            JsonObject f = fields.get(i).getAsJsonObject(), v = params.get(i).getAsJsonObject();
            if (!BankServer.str(v, "name").equals(BankServer.str(f, "Name"))
                    || !BankServer.str(v, "value").matches(BankServer.str(f, "Regex"))) {
                return "Invalid " + BankServer.str(f, "Name");
            }
        }
        return null;
    }

    /** The device's customer's account with the biller that has these params, or null. */
    private static JsonObject account(BankServer.Device d, String billerId, JsonArray params) {
        for (JsonElement e : list(d.customer, "bbpsAccounts")) {
            JsonObject a = e.getAsJsonObject();
            if (BankServer.str(a, "BillerId").equals(billerId) && a.get("params").equals(params)) {
                return a;
            }
        }
        return null;
    }

    private static JsonObject payment(BankServer.Device d, String field, String value) {
        for (JsonElement e : list(d.customer, "bbpsPayments")) {
            if (BankServer.str(e.getAsJsonObject(), field).equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private String newFetch(BankServer.Device d, JsonObject biller, JsonArray params) {
        String context = String.format("CTX%012x", random.nextLong() & 0xffffffffffffL);
        fetches.put(context, new Fetch(d, biller, params));
        return context;
    }

    /**
     * This month's bill of the biller account (in the customer's name): its number from the biller,
     * the first field's value and the month; its amount worked out from that value.
     */
    private static JsonObject bill(JsonObject biller, JsonArray params, String customerName) {
        String value = BankServer.str(params.get(0).getAsJsonObject(), "value");
        Calendar month = Calendar.getInstance();
        month.set(Calendar.DAY_OF_MONTH, 1);
        int sum = 0;
        for (char c : value.toCharArray()) {
            sum += Character.isDigit(c) ? c - '0' : 0;
        }
        JsonObject bill = new JsonObject();
        bill.addProperty("BillNumber", BankServer.str(biller, "BillerId").substring(0, 4) + value
                + new SimpleDateFormat("yyMM").format(month.getTime()));
        bill.addProperty("BillDate", new SimpleDateFormat("dd-MM-yyyy").format(month.getTime()));
        bill.addProperty("CustomerName", customerName);
        bill.addProperty("CustomerRefId", value);
        month.add(Calendar.MONTH, -1);
        bill.addProperty("BillPeriod", new SimpleDateFormat("MMM yyyy").format(month.getTime()));
        // The amount is made up from the digits of the first field's value: 150 plus 37.5 per unit
        // of their sum. For example, the value 1203 sums to 6 and gives 150 + 6 × 37.5 = 375.00. A
        // real BBPS bill fetch returns the amount the biller holds.
        bill.addProperty("Amount", String.format("%.2f", 150 + sum * 37.5));
        month.add(Calendar.MONTH, 1);
        month.set(Calendar.DAY_OF_MONTH, 20);
        bill.addProperty("DueDate", new SimpleDateFormat("dd-MM-yyyy").format(month.getTime()));
        return bill;
    }

    private void sendOtp(Pending w) {
        w.code = String.format("%04d", random.nextInt(10000));
        bank.sms(w.device.customer, "OTP " + w.code + " to pay Rs " + BankServer.str(w.bill, "Amount") + " for "
                + BankServer.str(w.biller, "Name") + " bill " + BankServer.str(w.bill, "BillNumber"), w.code);
    }

    private static boolean empty(String value) {
        return value == null || value.isEmpty() || value.equals("null");
    }

    private static JsonObject reply(boolean ok, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", ok ? "true" : "false");
        reply.addProperty("message", message);
        return reply;
    }
}
