/*
 * Collects the customer's address abroad and passes the request on to the passport step. The
 * request travels between screens as JSON text in the Acopenobj extra. Each click of Next parses
 * that text, or builds a fresh NRI request when there is none, and adds the address. It then hands
 * the updated text forward and closes this screen.
 */
package com.norriria.accountopening;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.ErrorReporting;
import com.norriria.helpers.HelperFunctions;
import com.norriria.helpers.HelperIMPS;
import com.talreria.mybank.bankpassbook.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * NRI address step of account opening: the address abroad is added to the request as "Address",
 * and the request goes on to the passport step. From Home the request comes in the Acopenobj extra;
 * from the profile screen there is none, so an NRI request (ProductType 4) is started here.
 */
public class Ac_openNRIAddressActivity extends BaseActivity {

    EditText txtAddress;
    HelperFunctions helperFn;
    /**
     * Used only to tag error reports with the customer's name.
     */
    private String regUser;
    /**
     * JSON text of the request so far; null or empty when the screen was opened without one.
     */
    String StrAcopenobj;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ac_open_nri_address);
        helperFn = new HelperFunctions(this);
        regUser = helperFn.getCustomerName();
        StrAcopenobj = getIntent().getStringExtra("Acopenobj");
        txtAddress = findViewById(R.id.txt_nri_address);

        Button btnnext = findViewById(R.id.btnnext);
        btnnext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Validate()) {
                    try {
                        JSONObject Acopenobj;
                        // Both null and empty count as no request, so either case starts a new
                        // one.
                        if (StrAcopenobj != null && !StrAcopenobj.isEmpty()) {
                            Acopenobj = new JSONObject(StrAcopenobj);
                        } else {
                            Acopenobj = new JSONObject();
                            // A new request gets the app key, product type 4, scheme "NRI" and the
                            // device's MAC id before the address is added.
                            Acopenobj.put("appKey", getString(R.string.appKey));
                            Acopenobj.put("ProductType", 4);
                            Acopenobj.put("ProductScheme", "NRI");
                            Acopenobj.put("macID", new HelperIMPS(Ac_openNRIAddressActivity.this).getMacID());
                        }
                        // JSONObject.put replaces an existing "Address", so coming back and
                        // submitting again keeps one address.
                        Acopenobj.put("Address", txtAddress.getText().toString());

                        Intent toPassport = new Intent(Ac_openNRIAddressActivity.this, Ac_openPassportActivity.class);
                        toPassport.putExtra("Acopenobj", Acopenobj.toString());
                        startActivity(toPassport);
                        // Finishing removes this step from the back stack, so Back from the
                        // passport step skips it.
                        finish();
                    } catch (JSONException e) {
                        // On a JSON failure the error is reported and the user stays on this
                        // screen with nothing sent on.
                        ErrorReporting.reportError(e, getClass().getName(), regUser);
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    public boolean Validate() {
        // The check is made on trimmed text, so an address of only spaces is rejected and focus
        // moves to the field.
        if (txtAddress.getText().toString().trim().length() == 0) {
            txtAddress.requestFocus();
            Toast.makeText(this, R.string.enter_your_address, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While LogOut() returns 1, touches are consumed without being handed on to the views.
        if (helperFn.LogOut() == 1) {
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }
}
