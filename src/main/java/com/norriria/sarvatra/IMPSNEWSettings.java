/*
 * Settings fragment that inflates its layout and hides the update-sender-ID button; the click
 * handler has no cases, so a click does nothing.
 */
package com.norriria.sarvatra;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.talreria.mybank.bankpassbook.R;

public class IMPSNEWSettings extends Fragment implements View.OnClickListener {
    View v;
    Button btnGetSndrID;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.activity_impssettings, container, false);
        btnGetSndrID = v.findViewById(R.id.btn_updtSndrID);
        // Hidden on every inflate, so the button is never shown.
        btnGetSndrID.setVisibility(View.GONE);
        return v;
    }

    public void onClick(View v) {
        switch (v.getId()) {
        }
    }
}
