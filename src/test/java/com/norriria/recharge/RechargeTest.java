package com.norriria.recharge;

import static com.talreria.mybank.bankpassbook.AppHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Spinner;
import android.widget.TextView;

import java.math.BigDecimal;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.talreria.mybank.bankpassbook.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RechargeTest {

    /** Prepaid: the number selects operator and circle, a browsed plan fills the amount, the recharge debits the account. */
    @Test
    public void prepaidRecharge() throws Exception {
        Activity screen = open(login(), R.id.buttonprepaid);
        fill(screen, R.id.txtRcMobile, "9447012345");
        waitFor(() -> operator(screen).equals("3"));
        assertEquals("Kerala", selected(screen, R.id.spinRccircle));
        pickPlan(screen, 1, "149");
        paid(screen, R.id.btn_recharge, "Successful", "149", "Mobile recharge 9447012345");
    }

    /** The plan browser is still shown, with its tabs, after the phone is turned. */
    @Test
    public void plansKeptOnRotation() throws Exception {
        Activity home = login();
        home.findViewById(R.id.buttonprepaid).performClick();
        ActivityController<RechargeActivity> screen = Robolectric.buildActivity(RechargeActivity.class, next(home)).setup();
        fill(screen.get(), R.id.txtRcMobile, "9447012345");
        waitFor(() -> operator(screen.get()).equals("3"));
        screen.get().findViewById(R.id.txtbrowseplans).performClick();
        waitFor(() -> screen.get().findViewById(R.id.tabLayout) != null);
        int tabs = ((TabLayout) screen.get().findViewById(R.id.tabLayout)).getTabCount();
        screen.recreate();
        idle();
        assertEquals(tabs, ((TabLayout) screen.get().findViewById(R.id.tabLayout)).getTabCount());
    }

    /** Postpaid: the number selects the postpaid operator; landline goes to the same endpoint with mode landline. */
    @Test
    public void postpaidAndLandline() throws Exception {
        Activity home = login();
        Activity post = open(home, R.id.buttonpostpaid);
        fill(post, R.id.txtRcMobile, "9447012345");
        waitFor(() -> operator(post).equals("36"));
        fill(post, R.id.txtRcAmount, "450");
        paid(post, R.id.btn_recharge, "Successful", "450", "Postpaid bill 9447012345");

        Activity land = open(home, R.id.buttonlandline);
        ((Spinner) land.findViewById(R.id.spinRcoprtr)).setSelection(1);
        fill(land, R.id.txtRcMobile, "0481256789");
        fill(land, R.id.txtRcAmount, "600");
        paid(land, R.id.btn_recharge, "Successful", "600", "Landline bill 0481256789");
    }

    /** DTH: a 10-digit id starting with 1 selects its operator (19); DTH and datacard plans fill the amount. */
    @Test
    public void dthAndDatacard() throws Exception {
        Activity home = login();
        Activity dth = open(home, R.id.buttondth);
        fill(dth, R.id.txtRcMobile, "1012345678");
        assertEquals("19", operator(dth));
        pickPlan(dth, 0, "299");
        paid(dth, R.id.btn_recharge, "Successful", "299", "DTH recharge 1012345678");

        Activity card = open(home, R.id.buttondatacard);
        fill(card, R.id.txtRcMobile, "9847099999");
        pickPlan(card, 0, "249");
        paid(card, R.id.btn_recharge, "Successful", "249", "Datacard recharge 9847099999");
    }

    /** State board bill: the section is completed from the bank; the consumer is remembered; a paid bill is not paid twice. */
    @Test
    public void electricityBill() throws Exception {
        Activity home = login();
        Activity bill = open(home, R.id.buttonelectricity);
        AutoCompleteTextView section = bill.findViewById(R.id.Pref_Sec_no);
        section.setText("kott");
        waitFor(() -> section.getAdapter().getCount() == 2);
        assertEquals("Kottayam East", section.getAdapter().getItem(1));
        section.getOnItemClickListener().onItemClick(null, null, 0, 0);
        billForm(bill, "Anita Rao", "9847012345", "1145330012345", "5521", "845");
        paid(bill, R.id.btn_paybill, "Payment successful", "845", "Electricity bill 1145330012345");

        Activity again = open(home, R.id.buttonelectricity);
        AutoCompleteTextView consumer = again.findViewById(R.id.txtConNo);
        assertEquals("1145330012345", consumer.getAdapter().getItem(0).toString().trim());
        consumer.getOnItemClickListener().onItemClick(null, null, 0, 0);
        assertEquals("Anita Rao", text(again, R.id.txtConName));
        assertEquals("9847012345", text(again, R.id.txtMobNo));
        assertEquals("Kottayam Central", text(again, R.id.Pref_Sec_no));
        fill(again, R.id.txtBillNo, "5521");
        fill(again, R.id.txtBillAmt, "845");
        assertEquals("Bill 5521 is already paid", pay(again, R.id.btn_paybill));
    }

    /** The screens nothing opens (other boards, insurance, LPG) work when the host starts them. */
    @Test
    public void otherBillers() throws Exception {
        Activity home = login();
        Activity board = follow(new Intent(home, ElectricityActivity.class));
        fill(board, R.id.txtRcMobile, "4455667788");
        fill(board, R.id.txtRcAmount, "1200");
        paid(board, R.id.btn_recharge, "Successful", "1200", "Electricity bill 4455667788");

        Activity insurance = follow(new Intent(home, InsuranceActivity.class));
        fill(insurance, R.id.txtRcMobile, "POL778");
        fill(insurance, R.id.txtDOB, "5/3/1990");
        fill(insurance, R.id.txtRcAmount, "2500");
        paid(insurance, R.id.btn_recharge, "Successful", "2500", "Insurance premium POL778");

        Activity lpg = follow(new Intent(home, LpgActivity.class));
        fill(lpg, R.id.txtRcMobile, "9847012345");
        fill(lpg, R.id.txtRcAmount, "850");
        paid(lpg, R.id.btn_recharge, "Successful", "850", "LPG refill 9847012345");
    }

    /** What the screens check before sending, and what the bank refuses. */
    @Test
    public void rulesAndRefusals() throws Exception {
        Activity home = login();
        Activity r = open(home, R.id.buttonprepaid);
        assertEquals("Please fill all fields; the circle or operator is missing", pay(r, R.id.btn_recharge));
        TextView amount = r.findViewById(R.id.txtRcAmount);
        amount.requestFocus();
        for (KeyEvent key : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents("55.50".toCharArray())) {
            amount.dispatchKeyEvent(key);
        }
        assertEquals("5550", amount.getText().toString()); // the amount field takes digits only
        fill(r, R.id.txtRcMobile, "94470");
        fill(r, R.id.txtRcAmount, "5");
        assertEquals("Minimum amount should be Rs 10", pay(r, R.id.btn_recharge));
        fill(r, R.id.txtRcAmount, "10000");
        assertEquals("Maximum amount should be Rs 9999", pay(r, R.id.btn_recharge));
        fill(r, R.id.txtRcAmount, "50");
        assertEquals("Please enter a valid mobile number", pay(r, R.id.btn_recharge));
        assertEquals("No plans found for this operator and circle", pay(r, R.id.txtbrowseplans));

        JsonObject account = bankAccount(account(r));
        String balance = account.get("balAmt").getAsString();
        account.addProperty("balAmt", "20.00");
        fill(r, R.id.txtRcMobile, "9847012345");
        assertEquals("Insufficient Balance", pay(r, R.id.btn_recharge));
        account.addProperty("balAmt", balance);
        assertTrue(!r.isFinishing());

        Activity bill = open(home, R.id.buttonelectricity);
        assertEquals("Please enter consumer name", pay(bill, R.id.btn_paybill));
        billForm(bill, "Anita Rao", "9847012345", "1145330012345", "9999", "845");
        fill(bill, R.id.Pref_Sec_no, "Kollam");
        assertEquals("No bill 9999 for consumer 1145330012345", pay(bill, R.id.btn_paybill));
    }

    // ---- helpers ----

    /** Logs in at a bank without BBPS (IsBBPSActive "0"): Home shows the recharge row instead. */
    static Activity login() throws Exception {
        return loginWith("IsBBPSActive", "0");
    }

    /** Clicks a Home button the user sees and follows the screen it opens. */
    static Activity open(Activity home, int button) {
        assertTrue(home.findViewById(button).isShown());
        home.findViewById(button).performClick();
        return follow(next(home));
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The state board bill form: name, mobile, consumer no, bill no, amount. */
    static void billForm(Activity a, String... values) {
        fill(a, R.id.txtConName, values[0], R.id.txtMobNo, values[1], R.id.txtConNo, values[2],
                R.id.txtBillNo, values[3], R.id.txtBillAmt, values[4]);
    }

    /** The code of the operator selected in the spinner (the screen's operatorMap). */
    @SuppressWarnings("unchecked")
    static String operator(Activity a) {
        try {
            return ((java.util.Map<String, String>) a.getClass().getField("operatorMap").get(a)).get(selected(a, R.id.spinRcoprtr).trim());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static String selected(Activity a, int spinner) {
        return ((Spinner) a.findViewById(spinner)).getSelectedItem().toString();
    }

    /** Presses the pay button and returns the toast shown when the reply has come. */
    static String pay(Activity a, int button) {
        ShadowToast.reset();
        a.findViewById(button).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Browses the plans, picks the first plan of a tab, and checks the amount it fills in. */
    static void pickPlan(Activity a, int tab, String amount) {
        a.findViewById(R.id.txtbrowseplans).performClick();
        waitFor(() -> a.findViewById(R.id.pager) != null);
        androidx.viewpager.widget.ViewPager pager = a.findViewById(R.id.pager);
        pager.setCurrentItem(tab);
        layout(a);
        RecyclerView plans = (RecyclerView) pager.getChildAt(tab).findViewById(R.id.plans_recycler);
        plans.getChildAt(0).performClick();
        idle();
        assertEquals(amount, text(a, R.id.txtRcAmount));
    }

    static void layout(Activity a) {
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        idle();
    }

    /** Pays, checks the toast, that the screen closes, and that the bank debited the chosen account and recorded it. */
    static void paid(Activity a, int button, String toast, String amount, String particulars) throws Exception {
        JsonObject account = bankAccount(account(a));
        BigDecimal before = new BigDecimal(account.get("balAmt").getAsString());
        assertEquals(toast, pay(a, button));
        assertTrue(a.isFinishing());
        assertEquals(before.subtract(new BigDecimal(amount)), new BigDecimal(account.get("balAmt").getAsString()));
        JsonArray txns = account.getAsJsonArray("transactions");
        assertTrue(txns.get(txns.size() - 1).getAsJsonObject().get("particulars").getAsString().startsWith(particulars));
    }

    /** The account number chosen in the account spinner ("shortName - accno"). */
    static String account(Activity a) {
        String shown = selected(a, R.id.spinRcAccnt);
        return shown.substring(shown.lastIndexOf(' ') + 1);
    }

    static JsonObject bankAccount(String acno) throws Exception {
        for (com.google.gson.JsonElement e : bank().device(DEVICE).customer.getAsJsonArray("accounts")) {
            if (e.getAsJsonObject().get("acno").getAsString().equals(acno)) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError(acno);
    }
}
