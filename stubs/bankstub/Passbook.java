// Stand-in for the bank's passbook, statement and personal credit account (PCA) services.
package bankstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;

/**
 * Transactions between two dates, the mini-statement and term-deposit certificate PDFs, and the PCA
 * monthly statement. Ledgers are the accounts' "transactions" arrays (as the login reply serves
 * them); a customer's PCA is the "pca" object on the customer, with its limit and card transactions.
 */
class Passbook {

    private static final byte[] ERROR = "error".getBytes(StandardCharsets.ISO_8859_1);

    private final BankServer bank;

    Passbook(BankServer bank) {
        this.bank = bank;
        bank.route("/passbook/getTransForDuration/", true, this::transForDuration);
        bank.route("/accounts/get-bill-statement/", true, this::billStatement);
        bank.contexts.put("/passbook/ministatement-pdf/", ex -> file(ex, this::ministatementPdf));
        bank.contexts.put("/term-deposit/certificate-pdf/", ex -> file(ex, this::certificatePdf));
    }

    /** Answers with a file's bytes (a PDF, or the app's plain-text markers "error" and empty); 403 without the app key. */
    private void file(HttpExchange ex, Function<Map<String, String>, byte[]> handler) throws IOException {
        Map<String, String> p = BankServer.params(ex);
        boolean keyed = BankServer.APP_KEY.equals(p.get("appKey"));
        byte[] body;
        synchronized (bank) {
            body = keyed ? handler.apply(p) : "403".getBytes(StandardCharsets.ISO_8859_1);
        }
        boolean pdf = new String(body, StandardCharsets.ISO_8859_1).startsWith("%PDF");
        ex.getResponseHeaders().set("Content-Type", pdf ? "application/pdf" : "text/plain");
        ex.sendResponseHeaders(keyed ? 200 : 403, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /** acNo, fromDate, toDate (yyyy-MM-dd): the account's ledger rows between the dates. */
    JsonObject transForDuration(Map<String, String> p) {
        JsonObject reply = new JsonObject();
        JsonObject account = null;
        for (JsonElement c : bank.customers) {
            JsonObject a = BankServer.account(c.getAsJsonObject(), p.get("acNo"));
            account = a != null && p.get("acNo").length() > 4 ? a : account;
        }
        reply.addProperty("status", account == null ? "false" : "true");
        reply.add("transactions", account == null ? new JsonArray() : between(account, p.get("fromDate"), p.get("toDate")));
        return reply;
    }

    /** GET acNo, fromDate, toDate, macID: a PDF of those rows; "error" for another's account, empty for none. */
    byte[] ministatementPdf(Map<String, String> p) {
        JsonObject account = owned(p.get("macID"), p.get("acNo"));
        if (account == null) {
            return ERROR;
        }
        JsonArray rows = between(account, p.get("fromDate"), p.get("toDate"));
        if (rows.isEmpty()) {
            return new byte[0];
        }
        JsonObject customer = bank.devices.get(p.get("macID")).customer;
        List<String> lines = new ArrayList<>();
        lines.add("Account holder: " + BankServer.str(customer, "name"));
        lines.add("Account number: " + p.get("acNo") + " (" + BankServer.str(account, "productName") + ")");
        lines.add("Period: " + p.get("fromDate") + " to " + p.get("toDate"));
        lines.add("");
        for (JsonElement e : rows) {
            JsonObject t = e.getAsJsonObject();
            lines.add(BankServer.str(t, "trndate") + "  " + BankServer.str(t, "particulars") + "  "
                    + ("2".equals(BankServer.str(t, "crordr")) ? "Dr " : "Cr ") + BankServer.str(t, "trnamount"));
        }
        lines.add("");
        lines.add("Balance today: Rs. " + BankServer.str(account, "balAmt"));
        bank.activity(bank.devices.get(p.get("macID")), "Mini statement");
        return pdf("Mini statement", lines);
    }

    /** mac_id, acc_no: the deposit's certificate PDF; "error" unless the device's customer holds it with a certificate. */
    byte[] certificatePdf(Map<String, String> p) {
        JsonObject account = owned(p.get("mac_id"), p.get("acc_no"));
        if (account == null || account.get("IsCertificateAvailable").getAsInt() != 1) {
            return ERROR;
        }
        JsonObject customer = bank.devices.get(p.get("mac_id")).customer;
        List<String> lines = new ArrayList<>();
        lines.add("This certifies that " + BankServer.str(customer, "name") + " holds a "
                + BankServer.str(account, "productName") + " with the bank.");
        lines.add("");
        lines.add("Deposit number: " + BankServer.str(account, "acno"));
        lines.add("Balance as on " + new SimpleDateFormat("dd-MM-yyyy").format(new Date()) + ": Rs. " + BankServer.str(account, "balAmt"));
        bank.activity(bank.devices.get(p.get("mac_id")), "Deposit certificate");
        return pdf("Term deposit certificate", lines);
    }

    /** macID, year, month (1..12): the PCA's limits and due as at the month's end, and the month's rows. */
    JsonObject billStatement(Map<String, String> p) {
        JsonObject reply = new JsonObject();
        BankServer.Device d = bank.devices.get(p.get("macID"));
        JsonObject pca = d == null ? null : d.customer.getAsJsonObject("pca");
        if (pca == null || !"3".equals(BankServer.str(pca, "status"))) {
            reply.addProperty("status", "false");
            return reply;
        }
        Calendar start = Calendar.getInstance();
        start.clear();
        start.set(Integer.parseInt(p.get("year")), Integer.parseInt(p.get("month")) - 1, 1);
        Calendar end = (Calendar) start.clone();
        end.add(Calendar.MONTH, 1);
        double availed = 0;
        JsonArray month = new JsonArray();
        for (JsonElement e : pca.getAsJsonArray("transactions")) {
            JsonObject t = e.getAsJsonObject();
            Date when = parse("MM/dd/yyyy HH:mm:ss", BankServer.str(t, "TrnDate"));
            if (when.before(end.getTime())) {
                double amount = Double.parseDouble(BankServer.str(t, "Amount"));
                availed += "2".equals(BankServer.str(t, "CrOrDr")) ? amount : -amount;
                if (!when.before(start.getTime())) {
                    month.add(t);
                }
            }
        }
        double limit = Double.parseDouble(BankServer.str(pca, "debitLimit"));
        JsonObject data = new JsonObject();
        data.addProperty("DebitLimit", money(limit));
        data.addProperty("AvailedBalance", money(availed));
        data.addProperty("CurrentBalance", money(limit - availed));
        data.addProperty("DueAmount", money(availed));
        data.add("Transactions", month);
        bank.activity(d, "PCA statement");
        reply.addProperty("status", "true");
        reply.add("data", data);
        return reply;
    }

    // ---- helpers ----

    /** The account numbered acno of the customer whose device this is, or null. */
    private JsonObject owned(String macId, String acno) {
        BankServer.Device d = bank.devices.get(macId);
        return d == null || acno == null || acno.length() <= 4 ? null : BankServer.account(d.customer, acno);
    }

    /** The account's ledger rows dated from..to (yyyy-MM-dd, both included). */
    private static JsonArray between(JsonObject account, String from, String to) {
        JsonArray rows = new JsonArray();
        for (JsonElement e : account.getAsJsonArray("transactions")) {
            String date = BankServer.str(e.getAsJsonObject(), "trndate");
            if (from != null && to != null && date.compareTo(from) >= 0 && date.compareTo(to) <= 0) {
                rows.add(e);
            }
        }
        return rows;
    }

    private static String money(double amount) {
        return String.format(Locale.ROOT, "%.2f", amount);
    }

    private static Date parse(String pattern, String text) {
        try {
            return new SimpleDateFormat(pattern).parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** A one-page PDF (Helvetica) with a title and lines of text; the second line marks it binary. */
    static byte[] pdf(String title, List<String> lines) {
        StringBuilder text = new StringBuilder("BT /F1 16 Tf 50 790 Td (" + escape(title) + ") Tj /F1 11 Tf 16 TL T* T*");
        for (String line : lines) {
            text.append(" (").append(escape(line)).append(") Tj T*");
        }
        text.append(" ET");
        String[] objects = {
            "<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
            "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
        };
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        write(out, "%PDF-1.4\n%\u00e2\u00e3\u00cf\u00d3\n");
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = out.size();
            write(out, (i + 1) + " 0 obj\n" + objects[i] + "\nendobj\n");
        }
        int xref = out.size();
        write(out, "xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        for (int offset : offsets) {
            write(out, String.format("%010d 00000 n \n", offset));
        }
        write(out, "trailer\n<< /Size " + (objects.length + 1) + " /Root 1 0 R >>\nstartxref\n" + xref + "\n%%EOF\n");
        return out.toByteArray();
    }

    private static String escape(String s) {
        return s.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
    }

    private static void write(ByteArrayOutputStream out, String s) {
        out.writeBytes(s.getBytes(StandardCharsets.ISO_8859_1));
    }
}
