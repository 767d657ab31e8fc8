// Stand-in for the bank's request services: account, deposit, loan and NRI opening requests, the PCA
// request, cheque books, the new customer's profile and the branch names.
package bankstub;

import static bankstub.BankServer.list;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * Requests are kept on the device's customer: "accountRequests" (an opening request with its fields
 * and the sizes of its pictures), "chequeBookRequests" and "profile"; a PCA request sets the
 * customer's "pca" status to "1". Each of the paths below takes a POST to make a request and a GET
 * to list this customer's; the complaint list reads the "complaints" that the complaint service keeps.
 * Branch names are the "location" of the bank's "branches" in bank-data.json.
 */
public class Requests {

    /** The pictures an opening request may carry. */
    private static final String[] PICTURES = {"Photo", "IDProof", "PANCardImage", "Passport", "Visa"};

    private final BankServer bank;
    private int requestNo = 7000;
    private int chequeBookNo = 300;

    Requests(BankServer bank) {
        this.bank = bank;
        serve("/accounts/acc-opening-request/", this::openingRequest, this::openingRequests);
        serve("/accounts/cb-request/", this::chequeBookRequest, this::chequeBookRequests);
        serve("/accounts/save-profile/", this::saveProfile, this::profile);
        serve("/feedback/register-complaint/", p -> complaintService().handle(p), this::complaints);
        bank.route("/accounts/pca-request/", true, this::pcaRequest);
        bank.contexts.put("/accounts/get-branches/", this::branches);
    }

    // ---- account opening ----

    /**
     * A1-A5: appKey, macID, ProductType (1 savings/current, 2 loan, 3 term deposit, 4 NRI),
     * ProductScheme, PreferedBranch, and by type Address, IntendedAmount, Duration, the loan's
     * fields, and the pictures (Base64 JPEG). A known branch is needed; a non-customer sends a photo
     * and an ID proof, an NRI request a passport, a visa and an address; a loan or a deposit an amount
     * and a period above zero. Answers {accountOpenID}, or 406.
     */
    JsonObject openingRequest(Map<String, String> p) {
        BankServer.Device d = device(p);
        String type = text(p, "ProductType");
        boolean ok = d != null && type.matches("[1-4]") && branch(text(p, "PreferedBranch")) != null;
        if (ok && d.customer.getAsJsonArray("accounts").isEmpty()) {
            ok = picture(p, "Photo") > 0 && picture(p, "IDProof") > 0;
        }
        if (ok && type.equals("4")) {
            ok = picture(p, "Passport") > 0 && picture(p, "Visa") > 0 && !text(p, "Address").isEmpty();
        }
        if (ok && (type.equals("2") || type.equals("3"))) {
            ok = number(text(p, "IntendedAmount")) > 0 && number(text(p, "Duration")) > 0;
        }
        if (!ok) {
            return refused();
        }
        JsonObject request = new JsonObject();
        request.addProperty("AccountOpenId", String.valueOf(++requestNo));
        for (Map.Entry<String, String> e : p.entrySet()) {
            if (!e.getKey().equals("appKey") && !e.getKey().equals("macID")) {
                request.addProperty(e.getKey(), e.getValue());
            }
        }
        request.addProperty("PreferedBranch", branch(text(p, "PreferedBranch")));
        for (String name : PICTURES) { // kept as their sizes in bytes
            request.remove(name);
            if (picture(p, name) > 0) {
                request.addProperty(name, picture(p, name));
            }
        }
        request.addProperty("Status", "Submitted");
        request.addProperty("createdDate", today());
        list(d.customer, "accountRequests").add(request);
        bank.activity(d, "Account opening request");
        JsonObject reply = new JsonObject();
        reply.addProperty("status", "true");
        reply.addProperty("accountOpenID", BankServer.str(request, "AccountOpenId"));
        return reply;
    }

    /** A8: the customer's opening requests. */
    JsonObject openingRequests(Map<String, String> p) {
        return listing(p, "openingReqList", "accountRequests", "ProductScheme", "Status", "AccountOpenId", "createdDate");
    }

    // ---- PCA and cheque books ----

    /** A6: macID. A customer offered a PCA account (status not 1, 2 or 3) asks for it: status "1". */
    JsonObject pcaRequest(Map<String, String> p) {
        BankServer.Device d = device(p);
        JsonObject pca = d == null ? null : d.customer.getAsJsonObject("pca");
        boolean ok = pca != null && !BankServer.str(pca, "status").matches("[123]");
        if (ok) {
            pca.addProperty("status", "1");
            pca.addProperty("requestedDate", today());
            bank.activity(d, "PCA request");
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("status", String.valueOf(ok));
        return reply;
    }

    /** A7: macID, accID. One pending request per account that may have cheque books. */
    JsonObject chequeBookRequest(Map<String, String> p) {
        BankServer.Device d = device(p);
        JsonObject account = d == null ? null : BankServer.account(d.customer, p.get("accID"));
        JsonObject reply = new JsonObject();
        if (account == null || !BankServer.str(account, "acno").equals(p.get("accID"))
                || !account.get("IsAllowChequeBook").getAsBoolean()) {
            reply.addProperty("status", "false");
            reply.addProperty("message", "No cheque book can be issued on this account.");
            return reply;
        }
        for (JsonElement e : list(d.customer, "chequeBookRequests")) {
            if (BankServer.str(e.getAsJsonObject(), "AccID").equals(p.get("accID"))
                    && BankServer.str(e.getAsJsonObject(), "status").equals("Pending")) {
                reply.addProperty("status", "false");
                reply.addProperty("message", "Sorry, one of your request is already pending.");
                return reply;
            }
        }
        JsonObject request = new JsonObject();
        request.addProperty("AccID", p.get("accID"));
        request.addProperty("status", "Pending");
        request.addProperty("refId", "CB" + (++chequeBookNo));
        request.addProperty("createdDate", today());
        list(d.customer, "chequeBookRequests").add(request);
        bank.activity(d, "Cheque book request");
        reply.addProperty("status", "true");
        reply.addProperty("message", "Cheque book request " + BankServer.str(request, "refId") + " registered.");
        return reply;
    }

    /** A8: the customer's cheque book requests. */
    JsonObject chequeBookRequests(Map<String, String> p) {
        return listing(p, "requestDetails", "chequeBookRequests", "AccID", "status", "refId", "createdDate");
    }

    /** A8: the customer's complaints as the complaint service keeps them. */
    JsonObject complaints(Map<String, String> p) {
        JsonObject reply = new JsonObject();
        BankServer.Device d = device(p);
        JsonArray rows = new JsonArray();
        if (d != null) {
            for (JsonElement e : list(d.customer, "complaints")) {
                JsonObject c = e.getAsJsonObject();
                JsonObject row = new JsonObject();
                row.addProperty("complaint", BankServer.str(c, "complaint"));
                row.addProperty("status", BankServer.str(c, "status"));
                row.add("complaintId", c.get("complaintNo"));
                row.addProperty("complaintDate", BankServer.str(c, "date"));
                rows.add(row);
            }
        }
        reply.addProperty("status", String.valueOf(d != null));
        reply.add("complaintList", rows);
        return reply;
    }

    private BankServer.Handler complaintService() {
        BankServer.Handler h = bank.handler("/feedback/register-complaint/");
        return h != null ? h : p -> refused();
    }

    // ---- the new customer's profile ----

    /**
     * A9: macID, firstName, lastName, dob (d/M/yyyy, not in the future), profession, monthIncome,
     * city, postCode (6 digits), gender (M, F or T). Answers {status}.
     */
    JsonObject saveProfile(Map<String, String> p) {
        BankServer.Device d = device(p);
        boolean ok = d != null && text(p, "gender").matches("[MFT]") && text(p, "postCode").matches("[0-9]{6}")
                && number(text(p, "monthIncome")) >= 0 && !text(p, "firstName").isEmpty()
                && !text(p, "lastName").isEmpty() && !text(p, "city").isEmpty() && !text(p, "profession").isEmpty();
        try {
            SimpleDateFormat format = new SimpleDateFormat("d/M/yyyy");
            format.setLenient(false);
            ok = ok && !format.parse(text(p, "dob")).after(new Date());
        } catch (ParseException e) {
            ok = false;
        }
        if (ok) {
            JsonObject profile = new JsonObject();
            profile.addProperty("firstName", p.get("firstName"));
            profile.addProperty("lastName", p.get("lastName"));
            profile.addProperty("DOB", p.get("dob"));
            profile.addProperty("profession", p.get("profession"));
            profile.addProperty("monthlyIncome", p.get("monthIncome"));
            profile.addProperty("gender", p.get("gender"));
            profile.addProperty("city", p.get("city"));
            profile.addProperty("postalCode", p.get("postCode"));
            d.customer.add("profile", profile);
            bank.activity(d, "Profile update");
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("status", String.valueOf(ok));
        return reply;
    }

    /** A9: the saved profile, or one with only the names given at sign-up. */
    JsonObject profile(Map<String, String> p) {
        BankServer.Device d = device(p);
        JsonObject reply = new JsonObject();
        reply.addProperty("status", String.valueOf(d != null));
        if (d != null) {
            JsonObject profile = d.customer.getAsJsonObject("profile");
            if (profile == null) {
                profile = new JsonObject();
                profile.addProperty("firstName", d.customer.has("first_name") ? BankServer.str(d.customer, "first_name") : "");
                profile.addProperty("lastName", d.customer.has("last_name") ? BankServer.str(d.customer, "last_name") : "");
                for (String name : new String[] {"DOB", "profession", "monthlyIncome", "gender", "city", "postalCode"}) {
                    profile.addProperty(name, "");
                }
            }
            reply.add("custProfile", profile);
        }
        return reply;
    }

    // ---- branches ----

    /** GET branch_starting: a JSON array of {branch_name} of the branches whose names start with it. */
    void branches(HttpExchange ex) throws IOException {
        String start = text(BankServer.params(ex), "branch_starting").trim().toLowerCase(Locale.ROOT);
        JsonArray reply = new JsonArray();
        synchronized (bank) {
            for (JsonElement e : bank.data.getAsJsonArray("branches")) {
                String name = BankServer.str(e.getAsJsonObject(), "location");
                if (!start.isEmpty() && name.toLowerCase(Locale.ROOT).startsWith(start)) {
                    JsonObject row = new JsonObject();
                    row.addProperty("branch_name", name);
                    reply.add(row);
                }
            }
        }
        write(ex, 200, reply.toString());
    }

    /** The branch of this name (any case), or null. */
    private String branch(String name) {
        for (JsonElement e : bank.data.getAsJsonArray("branches")) {
            if (BankServer.str(e.getAsJsonObject(), "location").equalsIgnoreCase(name.trim())) {
                return BankServer.str(e.getAsJsonObject(), "location");
            }
        }
        return null;
    }

    // ---- helpers ----

    /**
     * Serves a path by method: a POST makes (post), a GET lists (get). Both need the app key; a reply
     * with "code" (a refusal) is sent with that HTTP status, without it.
     */
    private void serve(String path, BankServer.Handler post, BankServer.Handler get) {
        bank.contexts.put(path, ex -> {
            Map<String, String> p = BankServer.params(ex);
            JsonObject reply;
            synchronized (bank) {
                if (!BankServer.APP_KEY.equals(p.get("appKey"))) {
                    reply = new JsonObject();
                    reply.addProperty("status", "403");
                    reply.addProperty("code", 403);
                } else {
                    reply = ("GET".equals(ex.getRequestMethod()) ? get : post).handle(p);
                }
            }
            int code = reply.has("code") ? reply.remove("code").getAsInt() : 200;
            write(ex, code, reply.toString());
        });
    }

    /** A refused request: HTTP 406 (HTTP_NOT_ACCEPTABLE to the app). */
    private static JsonObject refused() {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", "false");
        reply.addProperty("code", 406);
        return reply;
    }

    /** The rows of one of the customer's lists, with only the fields the app reads. */
    private JsonObject listing(Map<String, String> p, String name, String list, String... fields) {
        BankServer.Device d = device(p);
        JsonArray rows = new JsonArray();
        if (d != null) {
            for (JsonElement e : list(d.customer, list)) {
                JsonObject row = new JsonObject();
                for (String f : fields) {
                    row.add(f, e.getAsJsonObject().get(f));
                }
                rows.add(row);
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("status", String.valueOf(d != null));
        reply.add(name, rows);
        return reply;
    }

    /** The registered, active device the request comes from, or null. */
    private BankServer.Device device(Map<String, String> p) {
        BankServer.Device d = bank.devices.get(p.get("macID"));
        return d == null || d.deactivated || d.locked ? null : d;
    }

    /** The size of a Base64 picture, 0 when it is missing, empty or not Base64. */
    private static int picture(Map<String, String> p, String name) {
        try {
            return Base64.getMimeDecoder().decode(text(p, name)).length;
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }

    /** A value, with a missing one, "null" and a JSON null all empty. */
    private static String text(Map<String, String> p, String name) {
        String v = p.get(name);
        return v == null || v.equals("null") ? "" : v;
    }

    private static double number(String text) {
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String today() {
        return new SimpleDateFormat("dd/MM/yyyy").format(new Date());
    }

    private static void write(HttpExchange ex, int code, String body) throws IOException {
        byte[] out = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }
}
