// Stand-in for the bank's shop payments: shop look-up and payment by MID, favourite shops, payment
// history per shop, top up / top down of the customer's wallet, and the pay-QR key rows.
package bankstub;

import static bankstub.BankServer.list;
import static bankstub.BankServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

/**
 * Shops live in the seed data's "shops" list (mid, name, acno, mobile, referCaption, balAmt,
 * transactions); a customer's favourites and wallet are kept on the customer, each shop payment on
 * the shop ("payments") and on both accounts ("transactions").
 */
class Payments {

    private final BankServer bank;
    private int nextTrans = 7001;

    Payments(BankServer bank) {
        this.bank = bank;
        bank.route("/imps/GetShopDetails/", true, this::shopDetails);
        bank.route("/imps/payment_to_shop/", true, this::payShop);
        bank.route("/imps/AddBeneficiary/", true, this::addFavourite);
        bank.route("/imps/ListBeneficiary/", true, this::listFavourites);
        bank.route("/imps/remove_beneficiary/", true, this::removeFavourite);
        bank.route("/imps/getTransactionHistory/", true, this::history);
        bank.route("/imps/top_up_down/", true, this::topUpDown);
        bank.route("/passbook/GetEnkey/", true, this::keys);
    }

    /** {id} -> data {ShopName, AcNo, MobNo, ReferCaption}; mid: the asking customer's MIDs [{MID}]. */
    JsonObject shopDetails(Map<String, String> p) {
        BankServer.Device d = bank.devices.get(p.get("mac_id"));
        JsonObject shop = shop(p.get("id"));
        if (d == null || shop == null) {
            return reply(d == null ? "401" : "false", d == null ? "Device not registered" : "Invalid MID");
        }
        JsonObject data = new JsonObject();
        data.addProperty("ShopName", str(shop, "name"));
        data.addProperty("AcNo", str(shop, "acno"));
        data.addProperty("MobNo", str(shop, "mobile"));
        data.addProperty("ReferCaption", str(shop, "referCaption"));
        JsonArray mids = new JsonArray();
        JsonObject mid = new JsonObject();
        mid.addProperty("MID", str(d.customer, "mid"));
        mids.add(mid);
        JsonObject reply = reply("true", data.toString());
        reply.addProperty("mid", mids.toString());
        return reply;
    }

    /** {amount, acno, id, RemitrAcNo, remarks?}: debits the payer's account and credits the shop. */
    JsonObject payShop(Map<String, String> p) {
        BankServer.Device d = bank.devices.get(p.get("mac_id"));
        if (d == null) {
            return reply("401", "Device not registered");
        }
        JsonObject shop = shop(p.get("id"));
        JsonObject from = BankServer.account(d.customer, p.get("RemitrAcNo"));
        BigDecimal amount = amount(p.get("amount"));
        String err = shop == null || !str(shop, "acno").equals(p.get("acno")) ? "Invalid MID"
                : from == null ? "Invalid Account"
                : amount == null ? "Invalid amount"
                : new BigDecimal(str(from, "balAmt")).compareTo(amount) < 0 ? "Insufficient Balance" : "OK";
        JsonObject data = new JsonObject();
        data.addProperty("ErrMsg", err);
        data.addProperty("transID", "");
        if (!err.equals("OK")) {
            JsonObject reply = reply("false", data.toString());
            reply.addProperty("message", err);
            return reply;
        }
        String transId = "SP" + nextTrans++;
        String remarks = p.get("remarks") == null ? "" : " " + p.get("remarks");
        move(from, amount.negate(), "Paid to " + str(shop, "name") + " (" + transId + ")" + remarks);
        move(shop, amount, "From " + str(d.customer, "name") + " (" + transId + ")" + remarks);
        JsonObject pay = new JsonObject();
        pay.addProperty("FromMID", str(d.customer, "mid"));
        pay.addProperty("VendorTransID", transId);
        pay.addProperty("EntryTime", new SimpleDateFormat("HH:mm:ss").format(new Date()));
        pay.addProperty("TransDate", p.get("requestDate"));
        pay.addProperty("TransAmount", amount.setScale(2).toPlainString());
        pay.addProperty("DisplayName", str(shop, "name"));
        pay.addProperty("AcNo", str(from, "acno"));
        list(shop, "payments").add(pay);
        bank.activity(d, "Payment to shop " + str(shop, "mid"));
        data.addProperty("transID", transId);
        JsonObject reply = reply("true", data.toString());
        reply.addProperty("message", "Paid " + amount.setScale(2).toPlainString() + " to " + str(shop, "name"));
        return reply;
    }

    /** {BenefitMID, BenefitName, BenefitRefID?}: keeps the shop among the customer's favourites. */
    JsonObject addFavourite(Map<String, String> p) {
        BankServer.Device d = bank.devices.get(p.get("mac_id"));
        if (d == null) {
            return reply("401", "Device not registered");
        }
        JsonObject shop = shop(p.get("BenefitMID"));
        String refId = p.get("BenefitRefID") == null ? "" : p.get("BenefitRefID");
        if (shop == null) {
            return reply("false", "Invalid MID");
        }
        for (JsonElement e : list(d.customer, "favourites")) {
            if (str(e.getAsJsonObject(), "BenefitMID").equals(str(shop, "mid"))
                    && str(e.getAsJsonObject(), "BenefitRefID").equals(refId)) {
                return reply("false", "Already in your favourites");
            }
        }
        JsonObject fav = new JsonObject();
        fav.addProperty("BenefitName", p.get("BenefitName"));
        fav.addProperty("BenefitMID", str(shop, "mid"));
        fav.addProperty("BenefitRefID", refId);
        list(d.customer, "favourites").add(fav);
        return reply("true", "Favourite added");
    }

    /** data: [{BenefitName, BenefitMID, DisplayName, AcNo, MobileNo, ReferenceCaption, BenefitRefID}]. */
    JsonObject listFavourites(Map<String, String> p) {
        BankServer.Device d = bank.devices.get(p.get("mac_id"));
        if (d == null) {
            return reply("401", "Device not registered");
        }
        JsonArray rows = new JsonArray();
        for (JsonElement e : list(d.customer, "favourites")) {
            JsonObject row = e.getAsJsonObject().deepCopy();
            JsonObject shop = shop(str(row, "BenefitMID"));
            row.addProperty("DisplayName", str(shop, "name"));
            row.addProperty("AcNo", str(shop, "acno"));
            row.addProperty("MobileNo", str(shop, "mobile"));
            row.addProperty("ReferenceCaption", str(shop, "referCaption"));
            rows.add(row);
        }
        return rows.isEmpty() ? reply("false", "No favourites added") : reply("true", rows.toString());
    }

    /** {mid, BenefitRefID?}: drops the favourite (every one of that shop when no reference is sent). */
    JsonObject removeFavourite(Map<String, String> p) {
        BankServer.Device d = bank.devices.get(p.get("mac_id"));
        if (d == null) {
            return reply("401", "Device not registered");
        }
        boolean removed = false;
        for (Iterator<JsonElement> it = list(d.customer, "favourites").iterator(); it.hasNext(); ) {
            JsonObject fav = it.next().getAsJsonObject();
            if (str(fav, "BenefitMID").equals(p.get("mid"))
                    && (p.get("BenefitRefID") == null || str(fav, "BenefitRefID").equals(p.get("BenefitRefID")))) {
                it.remove();
                removed = true;
            }
        }
        return removed ? reply("true", "Favourite removed") : reply("false", "Not in your favourites");
    }

    /** {mid}: the customer's payments to that shop. */
    JsonObject history(Map<String, String> p) {
        BankServer.Device d = bank.devices.get(p.get("mac_id"));
        JsonObject shop = shop(p.get("mid"));
        if (d == null) {
            return reply("401", "Device not registered");
        }
        JsonArray rows = new JsonArray();
        if (shop != null) {
            for (JsonElement e : list(shop, "payments")) {
                if (str(e.getAsJsonObject(), "FromMID").equals(str(d.customer, "mid"))) {
                    rows.add(e);
                }
            }
        }
        if (rows.isEmpty()) {
            return reply("false", "No payments");
        }
        JsonObject reply = reply("true", rows.toString());
        reply.addProperty("mid", p.get("mid"));
        return reply;
    }

    /** {amount, tpupordown 1 up / 2 down}: moves money between the first account and the wallet. */
    JsonObject topUpDown(Map<String, String> p) {
        BankServer.Device d = bank.devices.get(p.get("mac_id"));
        if (d == null) {
            return reply("401", "Device not registered");
        }
        BigDecimal amount = amount(p.get("amount"));
        boolean up = "1".equals(p.get("tpupordown"));
        if (amount == null || !up && !"2".equals(p.get("tpupordown"))) {
            return reply("false", "Invalid request");
        }
        JsonObject account = d.customer.getAsJsonArray("accounts").get(0).getAsJsonObject();
        BigDecimal wallet = new BigDecimal(d.customer.has("wallet") ? str(d.customer, "wallet") : "0");
        BigDecimal source = up ? new BigDecimal(str(account, "balAmt")) : wallet;
        if (source.compareTo(amount) < 0) {
            return reply("false", up ? "Insufficient Balance" : "Insufficient wallet balance");
        }
        move(account, up ? amount.negate() : amount, up ? "Wallet top up" : "Wallet top down");
        d.customer.addProperty("wallet", (up ? wallet.add(amount) : wallet.subtract(amount)).setScale(2).toPlainString());
        bank.activity(d, up ? "Wallet top up" : "Wallet top down");
        return reply("true", "Request Initiated Successfully");
    }

    /** {appKey, macID}: the device's key rows, one per account (key_data [{fields:{...}}]). */
    JsonObject keys(Map<String, String> p) {
        BankServer.Device d = bank.devices.get(p.get("macID"));
        if (d == null) {
            return reply("false", "{}");
        }
        JsonArray rows = new JsonArray();
        for (JsonElement e : d.customer.getAsJsonArray("accounts")) {
            JsonObject fields = new JsonObject();
            fields.addProperty("acno", str(e.getAsJsonObject(), "acno"));
            fields.addProperty("isportal", str(bank.flags, "isportal"));
            fields.addProperty("mid", str(d.customer, "mid"));
            fields.addProperty("seckey", d.key);
            fields.addProperty("ProductName", str(e.getAsJsonObject(), "productName"));
            JsonObject row = new JsonObject();
            row.add("fields", fields);
            rows.add(row);
        }
        JsonObject data = new JsonObject();
        data.addProperty("count", rows.size());
        JsonObject reply = reply("true", data.toString());
        reply.addProperty("mobno", str(d.customer, "mobile"));
        reply.addProperty("name", str(d.customer, "name"));
        reply.addProperty("isportal", str(bank.flags, "isportal"));
        reply.addProperty("key_data", rows.toString());
        return reply;
    }

    // ---- helpers ----

    private JsonObject shop(String mid) {
        for (JsonElement e : bank.data.getAsJsonArray("shops")) {
            if (str(e.getAsJsonObject(), "mid").equals(mid)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** A positive amount, or null. */
    private static BigDecimal amount(String text) {
        try {
            BigDecimal a = new BigDecimal(text);
            return a.signum() > 0 ? a : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Changes an account's balance and records the transaction on it. */
    private static void move(JsonObject account, BigDecimal amount, String particulars) {
        account.addProperty("balAmt", new BigDecimal(str(account, "balAmt")).add(amount).setScale(2).toPlainString());
        JsonObject t = new JsonObject();
        t.addProperty("crordr", amount.signum() < 0 ? "2" : "1");
        t.addProperty("trnamount", amount.abs().setScale(2).toPlainString());
        t.addProperty("particulars", particulars);
        t.addProperty("trndate", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        list(account, "transactions").add(t);
    }

    private static JsonObject reply(String status, String data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", status);
        reply.addProperty("data", data);
        return reply;
    }
}
