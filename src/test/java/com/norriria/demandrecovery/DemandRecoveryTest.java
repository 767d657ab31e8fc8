/*
 * Drives the demand screen from home after a login. It picks each month in the date spinner and
 * checks that month's total and row count, then opens the first row's details and steps forward to
 * its history. The rows helper gives the list a fixed size and lays it out, because child views
 * exist only after layout, while the adapter count does not need one.
 */
package com.norriria.demandrecovery;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norriria.directaccopening.OpenFixedDepositTest;
import com.talreria.mybank.bankpassbook.AppHost;
import com.talreria.mybank.bankpassbook.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DemandRecoveryTest {

    /** Demands by month with the month's total, the month's details of a row, and its history. */
    @Test
    public void demandsByMonthDetailsAndHistory() throws Exception {
        Activity home = AppHost.login(OpenFixedDepositTest.SB, OpenFixedDepositTest.MOBILE, "21/11/1982");
        home.findViewById(R.id.button_Dnmdprocs).performClick();
        Activity demands = AppHost.follow(AppHost.next(home));
        TextView total = demands.findViewById(R.id.totalDemand);
        // The month spinner is picked only once the total has first been filled, so the screen's
        // own loading has finished before the selection changes it.
        AppHost.waitFor(() -> total.getText().length() > 0);
        OpenFixedDepositTest.select(demands, R.id.spinnerDate, 0);
        assertEquals("2500.00", total.getText().toString());
        assertEquals(1, rows(demands).getAdapter().getItemCount());

        OpenFixedDepositTest.select(demands, R.id.spinnerDate, 1);
        assertEquals("3560.00", total.getText().toString());
        // getChildAt relies on the layout done in rows; without that layout there would be no
        // child at position 0.
        View loan = rows(demands).getChildAt(0);
        assertEquals("2550.00", ((TextView) loan.findViewById(R.id.tvtotaldemand)).getText().toString());
        loan.findViewById(R.id.cardview).performClick();
        Activity details = AppHost.follow(AppHost.next(demands));
        assertEquals("2550.00", ((TextView) details.findViewById(R.id.tvTotal)).getText().toString());
        Activity history = OpenFixedDepositTest.forward(details, R.id.btnforward);
        assertEquals(2, rows(history).getAdapter().getItemCount());
    }

    private static RecyclerView rows(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.rvdemandprocessing);
        // The exact 1000 by 2000 pixel size is there only to make the list lay out and create its
        // visible rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        return list;
    }
}
