// Stand-in for the bank's information services: recent activity, news, the about/contact categories
// and their pictures, and the PCA (credit account) block of the login reply.
package bankstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Recent activity (the customer's log, kept by {@link BankServer#activity}), news, the bank's
 * categories (1 contact us, 2 about the bank) with their pictures under /media/, and the PCA account
 * and its bill due added to a successful login.
 */
public class Info {

    private final BankServer bank;

    Info(BankServer bank) {
        this.bank = bank;
        bank.route("/passbook/recent/", true, this::recent);
        bank.route("/passbook/news/", true, this::news);
        bank.route("/passbook/validate/", true, p -> pca(bank.validate(p), p));
        bank.contexts.put("/Home/getCatogeries/", this::categories);
        bank.contexts.put("/media/", this::media);
    }

    /** The news list the bank publishes now (tests may take items off it). */
    public static JsonArray news(BankServer bank) {
        return bank.data.getAsJsonArray("news");
    }

    /** J12: mac_id. The device's customer's actions, newest first, each with the device it came from. */
    JsonObject recent(Map<String, String> p) {
        JsonObject reply = new JsonObject();
        JsonArray list = new JsonArray();
        BankServer.Device d = bank.devices.get(p.get("mac_id"));
        if (d != null && d.customer.has("recent")) {
            JsonArray log = d.customer.getAsJsonArray("recent");
            for (int i = log.size() - 1; i >= 0; i--) {
                list.add(log.get(i));
            }
        }
        reply.addProperty("status", String.valueOf(d != null));
        reply.add("recentList", list);
        return reply;
    }

    /** J13: macID. The news published now; a registered device's reading is logged. */
    JsonObject news(Map<String, String> p) {
        BankServer.Device d = bank.devices.get(p.get("macID"));
        if (d != null) {
            bank.activity(d, "News");
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("status", "true");
        reply.add("newsList", news(bank));
        return reply;
    }

    /** J14/J15: appKey, mac_id. Every category row, as a JSON array of {pk, fields}. */
    void categories(HttpExchange ex) throws IOException {
        Map<String, String> p = BankServer.params(ex);
        if (!BankServer.APP_KEY.equals(p.get("appKey"))) {
            write(ex, 403, "application/json", "{\"status\":\"403\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        JsonArray reply = new JsonArray();
        synchronized (bank) {
            for (JsonElement c : bank.data.getAsJsonArray("categories")) {
                JsonObject row = new JsonObject();
                row.addProperty("pk", reply.size() + 1);
                row.add("fields", c.deepCopy());
                reply.add(row);
            }
        }
        write(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** GET /media/docfile: a category's picture, drawn as a plain PNG in a colour of its own. */
    void media(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/media/".length());
        boolean known = false;
        synchronized (bank) {
            for (JsonElement c : bank.data.getAsJsonArray("categories")) {
                known |= BankServer.str(c.getAsJsonObject(), "docfile").equals(name) && !name.isEmpty();
            }
        }
        if (!known) {
            write(ex, 404, "text/plain", "404".getBytes(StandardCharsets.UTF_8));
            return;
        }
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        Color colour = new Color(name.hashCode() & 0xffffff);
        for (int x = 0; x < 48; x++) {
            for (int y = 0; y < 48; y++) {
                image.setRGB(x, y, colour.getRGB());
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        // Sent as plain bytes: the app casts URL.getContent() to a stream, which a JVM host (unlike a
        // phone) gives only for a type it has no image handler for.
        write(ex, 200, "application/octet-stream", png.toByteArray());
    }

    /**
     * J4/J16/J17: a customer with a PCA account gets IsPCAActive "1", its names and status; an active
     * one (status "3") also its number and the bill due on the account's due day of this month.
     */
    JsonObject pca(JsonObject reply, Map<String, String> p) {
        BankServer.Device d = bank.devices.get(p.get("macID"));
        if (!"true".equals(BankServer.str(reply, "status")) || d == null || !d.customer.has("pca")) {
            return reply;
        }
        JsonObject pca = d.customer.getAsJsonObject("pca");
        reply.addProperty("IsPCAActive", "1");
        reply.addProperty("PCAProductName", BankServer.str(pca, "productName"));
        reply.addProperty("PCAProductNameRegional", BankServer.str(pca, "productNameRegional"));
        reply.addProperty("PCAStatus", BankServer.str(pca, "status"));
        if ("3".equals(BankServer.str(pca, "status"))) {
            reply.addProperty("PCAAcNo", BankServer.str(pca, "acno"));
            JsonObject bill = new JsonObject();
            bill.addProperty("DueAmount", BankServer.str(pca, "dueAmount"));
            bill.addProperty("title", BankServer.str(pca, "productName") + " bill due");
            bill.addProperty("BillDueDate", LocalDate.now().withDayOfMonth(pca.get("dueDay").getAsInt()) + "T00:00:00");
            JsonObject billDetails = new JsonObject();
            billDetails.addProperty("status", "true");
            billDetails.addProperty("BillDetails", bill.toString());
            reply.add("billDetails", billDetails);
        }
        return reply;
    }

    private static void write(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
