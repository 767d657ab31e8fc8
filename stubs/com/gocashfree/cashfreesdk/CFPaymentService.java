// Stand-in for the Cashfree payment gateway SDK: no payment can be made here, so every payment comes back unpaid.
package com.gocashfree.cashfreesdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import java.lang.reflect.Method;
import java.util.Map;

public class CFPaymentService {

    /** The request code the payment result comes back under in the activity's onActivityResult. */
    public static final int REQ_CODE = 9919;

    private static final CFPaymentService instance = new CFPaymentService();
    private static String txStatus = "CANCELLED";

    public static CFPaymentService getCFPaymentServiceInstance() {
        return instance;
    }

    /** For tests only: the txStatus later payments answer with (e.g. "SUCCESS"); "CANCELLED" otherwise. */
    public static void setTxStatus(String status) {
        txStatus = status;
    }

    /** There is no payment screen here to turn. */
    public void setOrientation(Context context, int orientation) {
    }

    /** There is no payment screen here to leave. */
    public void setConfirmOnExit(Context context, boolean confirm) {
    }

    /**
     * Answers on the activity's main thread once the caller's current work is done, as the gateway's
     * screen would on closing: onActivityResult(REQ_CODE, RESULT_OK, data) with the order's id and
     * amount and the txStatus. onActivityResult is protected and no screen is started, so it is
     * called by reflection.
     */
    public void doPayment(final Activity activity, Map<String, String> params, String token,
                          String stage) {
        // token and stage are ignored here, unlike the Cashfree SDK, which authenticates the order
        // with the token and picks its test or production server by stage.
        final Intent data = new Intent();
        data.putExtra("orderId", params.get("orderId"));
        data.putExtra("orderAmount", params.get("orderAmount"));
        // Only orderId, orderAmount and txStatus are set, whereas the Cashfree SDK's result also
        // carries fields such as the reference id, payment mode and signature.
        data.putExtra("txStatus", txStatus);
        new Handler(activity.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult",
                            int.class, int.class, Intent.class);
                    onActivityResult.setAccessible(true);
                    onActivityResult.invoke(activity, REQ_CODE, Activity.RESULT_OK, data);
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }
}
