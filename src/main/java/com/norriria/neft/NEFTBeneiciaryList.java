/*
 * Fetches the user's saved payees from the server's receiverList endpoint, shows them in a list
 * and opens a transfer screen for the tapped row. The stored NEFTKey value, forced to "1" when
 * IsIMPS is set, picks one of two shapes throughout: for "1" or "2" each row carries a benefType
 * that the radio buttons filter on and a tap goes straight to NEFTFundTrnsfrActivity, otherwise
 * each row carries a receiverID and a tap goes to NEFTFundTransferMPINActivity first.
 * GetBeneficiaries posts in the background, parseJsonResponse appends rows to listBeneficry_full
 * and listBeneficry, and setBeneficiaryList rebuilds listBeneficry from the full list.
 */
package com.norriria.neft;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.norriria.adapters.Beneficiaries2;
import com.norriria.helpers.ConnectionDetector;
import com.norriria.helpers.ErrorReporting;
import com.norriria.helpers.HelperFunctions;
import com.norriria.helpers.HelperIMPS;
import com.norriria.registration.Reg_mPinActivity;
import com.norriria.webservices.APIRequests;
import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NEFTBeneiciaryList extends Fragment {

    /**
     * Set in onPostExecute to the list parseJsonResponse returns, which is the listBeneficry
     * object itself, so its size check counts every row parsed so far.
     */
    public ArrayList<HashMap<String, String>> listBeneficry_Sub = null;
    /**
     * Rows handed to the adapter; setBeneficiaryList clears and refills this same object instead
     * of assigning a new list, since the adapter was built with it.
     */
    public ArrayList<HashMap<String, String>> listBeneficry = null;
    /**
     * Every parsed row, never filtered; the source setBeneficiaryList copies from, holding the
     * same HashMap instances as listBeneficry.
     */
    public ArrayList<HashMap<String, String>> listBeneficry_full = null;

    private static String TAG_RecvrList = "receiver_list";
    private String regUser;

    HelperIMPS helperIMPS;
    // Connection detector
    ConnectionDetector cd;
    HelperFunctions helpersfn;

    Beneficiaries2 adapterBeneficry;
    ListView lvwBeneficry2;
    String url, appKey;
    String msg;
    Context context;
    LinearLayout Lay_Beneftype;
    /**
     * Copied from the fragment arguments; when true it overrides the stored key to "1" and is
     * forwarded to the next screen as isIMPS.
     */
    Boolean IsIMPS = false;
    RadioGroup radioGroupBenefType;
    /**
     * Sent both as the mode_type request field and as the mode extra of the next screen.
     */
    String mode = "";

    /**
     * onCreate reads these arguments back with no null check, so the fragment has to be created
     * here or be given the same two arguments.
     */
    public static final NEFTBeneiciaryList newInstance(Boolean IsIMPS, String mode) {
        NEFTBeneiciaryList fragment = new NEFTBeneiciaryList();
        Bundle bundle = new Bundle(2);
        bundle.putBoolean("IsIMPS", IsIMPS);
        bundle.putString("mode", mode);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IsIMPS = getArguments().getBoolean("IsIMPS");
        mode = getArguments().getString("mode");
    }

    /**
     * Replaced in onCreateView by the stored value; "1" and "2" choose the typed path in
     * onCreateView, onItemClick, parseJsonResponse and onPostExecute, any other value the
     * receiverID path.
     */
    private String NEFTKey = "1";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getContext();
        View v = inflater.inflate(R.layout.activity_neftbenef, container, false);
        try {
            // Returns true, marking the touch handled, for every action except a move, whose
            // result is false when helpersfn.LogOut() returns 1.
            v.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        return helpersfn.LogOut() != 1;

                    }
                    return true;
                }
            });

            // Helper classes
            helperIMPS = new HelperIMPS(getActivity().getApplicationContext());
            cd = new ConnectionDetector(getActivity().getApplicationContext());
            helpersfn = new HelperFunctions(getActivity().getApplicationContext());

            listBeneficry_Sub = new ArrayList<HashMap<String, String>>();
            listBeneficry_full = new ArrayList<HashMap<String, String>>();
            listBeneficry = new ArrayList<HashMap<String, String>>();
            adapterBeneficry = new Beneficiaries2(listBeneficry, getActivity().getBaseContext());


            lvwBeneficry2 = (ListView) v.findViewById(R.id.listvwBeneficry2);
            Lay_Beneftype = (LinearLayout) v.findViewById(R.id.layout_beneftype);

            // NEFT KEY
            SharedPreferences pref = context.getSharedPreferences("impskey", Context.MODE_PRIVATE);
            // Defaults to "0" when nothing is stored, which selects the receiverID path unless
            // IsIMPS forces "1" just below.
            NEFTKey = pref.getString("neftkey", "0");
            if (IsIMPS) {
                NEFTKey = "1";
            }

            // The beneficiary type radio layout is made visible only on the typed path; otherwise
            // it keeps the visibility the layout file gives it.
            if (NEFTKey.equals("1") || NEFTKey.equals("2")) {
                Lay_Beneftype.setVisibility(View.VISIBLE);
            }

            String ip = getString(R.string.ip);
            appKey = getString(R.string.appKey);
            url = ip + "/imps/receiverList/";

            // Tracks horizontal drag per gesture: ACTION_DOWN records the start x and later moves,
            // ups and cancels set padding to current minus start, e.g. down at 120 and up at 40
            // gives -80. Returning false leaves each event to the ListView, so scrolling and item
            // clicks still work.
            lvwBeneficry2.setOnTouchListener(new View.OnTouchListener() {
                int padding = 0;
                int initialx = 0;
                int currentx = 0;

                public boolean onTouch(View v, MotionEvent event) {

                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        padding = 0;
                        initialx = (int) event.getX();
                        currentx = (int) event.getX();
                    }

                    if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        currentx = (int) event.getX();
                        padding = currentx - initialx;
                    }

                    if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        currentx = (int) event.getX();
                        padding = currentx - initialx;
                    }

                    return false;
                }
            });

            lvwBeneficry2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intentFundTransfer;
                    // Typed rows go straight to the transfer screen; receiverID rows go to the
                    // MPIN screen, which forwards the same extras plus the entered PIN.
                    if (NEFTKey.equals("1") || NEFTKey.equals("2")) {
                        intentFundTransfer = new Intent(getActivity().getApplicationContext(), NEFTFundTrnsfrActivity.class);
                    } else {


                        intentFundTransfer = new Intent(getActivity().getApplicationContext(), NEFTFundTransferMPINActivity.class);
                    }
                    String AcNo = adapterBeneficry.getReceiverAcNo(position);
                    String Name = adapterBeneficry.getReceiverName(position);

                    intentFundTransfer.putExtra("acNo", AcNo);
                    intentFundTransfer.putExtra("name", Name);
                    intentFundTransfer.putExtra("isIMPS", IsIMPS);

                    // The extras follow the keys parseJsonResponse stored for each path: benefType
                    // and benefID for typed rows, receiverID for the others.
                    if (NEFTKey.equals("1") || NEFTKey.equals("2")) {
                        intentFundTransfer.putExtra("benefType", adapterBeneficry.getReceiverBenefType(position));
                        intentFundTransfer.putExtra("benefID", adapterBeneficry.getReceiverBenefID(position));
                    } else {
                        String recID = adapterBeneficry.getReceiverID(position);
                        intentFundTransfer.putExtra("receiverID", recID);
                    }
                    intentFundTransfer.putExtra("mode", mode);

                    startActivity(intentFundTransfer);
                }
            });

            try {
                // check Internet status.
                if (cd.isConnectingToInternet()) {
                    // Calling async task to get Beneficiary updated list from
                    // Server
                    (getBeneficiaries = new GetBeneficiaries()).execute(new String[]{url, helperIMPS.getMacID(), appKey, mode});
                } else {
                    // No request is made offline, so the list stays empty and getBeneficiaries
                    // stays null.
                    Toast.makeText(getActivity().getApplicationContext(),
                            "Please check your connection and try again ",
                            Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Log.d("err from api call", e.getMessage());
            }

            radioGroupBenefType = (RadioGroup) v.findViewById(R.id.radioBeneftype);
            radioGroupBenefType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // Each button re-filters the full list by benefType: radioInterBenef passes
                    // "1" and radioIntraBenef passes "2".
                    switch (checkedId) {
                        case R.id.radioInterBenef:
                            setBeneficiaryList("1");
                            break;
                        case R.id.radioIntraBenef:
                            setBeneficiaryList("2");
                            break;
                        default:
                            break;
                    }
                }
            });
        }catch (Exception e){
            // A failure while wiring the view is only logged and the partly set up view is still
            // returned.
            e.printStackTrace();
            Log.e("Error details",e.getMessage());
        }
        return v;
    }


    private String TAG_macID = "mac_id";
    private String TAG_AppKey = "appKey";
    private String TAG_Status = "status";
    private String TAG_BenefType = "benefType";
    private String TAG_RcvrID = "receiver_id";
    private String TAG_RcvrName = "receiver_name";
    private String TAG_RcvrAcNo = "receiver_accno";

    GetBeneficiaries getBeneficiaries;

    @Override
    public void onDestroyView() {
        // The progress dialog goes with the screen, so that a reply coming later does not dismiss
        // a dialog whose window is gone.
        if (getBeneficiaries != null) {
            getBeneficiaries.Dialog.dismiss();
        }
        super.onDestroyView();
    }

    public class GetBeneficiaries extends AsyncTask<String, Void, String> {
        /**
         * Built with getActivity() when the task object is created, so the fragment must be
         * attached at that moment.
         */
        private ProgressDialog Dialog = new ProgressDialog(getActivity(),R.style.CustomDialog);

        @Override
        protected void onPreExecute() {
            Dialog.setMessage(getString(R.string.please_wait));
            Dialog.setCancelable(false);
            Dialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // context is the field set at the start of onCreateView.
            APIRequests apiReq = new APIRequests(context);
            // Building Parameters
            List<NameValuePair> listParams = new ArrayList<NameValuePair>(2);
            listParams.add(new BasicNameValuePair(TAG_macID, params[1]));
            listParams.add(new BasicNameValuePair(TAG_AppKey, params[2]));
            // mode_type takes the fragment's mode field, the same value passed as the fourth
            // parameter.
            listParams.add(new BasicNameValuePair("mode_type", mode));

            String responseData = apiReq.postRequest(params[0], listParams);
            return responseData;
        }

        @Override
        protected void onPostExecute(String response) {
            Dialog.dismiss();
            // A reply that arrives after the fragment is detached is dropped once the dialog is
            // gone, because the toasts and getString below need the activity.
            if (getActivity() == null) {
                return;
            }
            Log.e("response neft", response);
            // Only a body starting with { or [ is parsed; anything else goes to respMessage to
            // become the toast text.
            if (response.startsWith("{") || response.startsWith("[")) {
                listBeneficry_Sub = parseJsonResponse(response);
                Log.e("beneficiaries", listBeneficry_Sub.size() + "");
                // Counts all parsed rows before filtering, so the toast shows only when the server
                // returned none; on the typed path the list then starts filtered to type "1".
                if (listBeneficry_Sub.size() > 0) {
                    Log.e("", "listBeneficry_Sub.size() > 0");
                    lvwBeneficry2.setAdapter(adapterBeneficry);
                    if (NEFTKey.equals("1") || NEFTKey.equals("2")) {
                        setBeneficiaryList("1");
                    }
                } else {
                    Toast.makeText(getActivity().getApplicationContext(),
                            getString(R.string.no_beneficiaries), Toast.LENGTH_SHORT)
                            .show();
                }
            } else {
                String errormsg = helpersfn.respMessage(response);
                Toast.makeText(getActivity().getApplicationContext(), errormsg,
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    public ArrayList<HashMap<String, String>> parseJsonResponse(String response) {

        try {
            // Status "true" fills the lists, "403" or "401" opens Reg_mPinActivity and finishes
            // the host activity, and any other status adds nothing. matches compares the whole
            // string, so " true" with a space falls through.
            JSONObject jsonobject = new JSONObject(response);
            String status = jsonobject.getString(TAG_Status);
            if (status.matches("true")) {
                JSONArray jsonArray = jsonobject.getJSONArray(TAG_RecvrList);
                int count = jsonArray.length();
                // Rows are appended without clearing either list first, so a second parse adds to
                // the rows already there.
                for (int i = 0; i < count; i++) {
                    JSONObject jsonObj = jsonArray.getJSONObject(i);
                    // Create Object and store the parsed json data to object
                    // variables
                    HashMap<String, String> hashMap = new HashMap<String, String>();
                // Typed-path replies use capitalised keys; the IFSC value is read with get and
                // String.valueOf, so a number or JSON null is stored as its text, e.g. null
                // becomes "null".
                if (NEFTKey.equals("1") || NEFTKey.equals("2")) {
                    hashMap.put("name", jsonObj.getString("Receiver_name"));
                    hashMap.put("acno", jsonObj.getString("Receiver_accountno"));
                    hashMap.put("benefType",
                            jsonObj.getString("BeneficiaryType"));
                    hashMap.put("benefID", jsonObj.getString("Receiverid"));
                    hashMap.put("Receiver_ifsccode", String.valueOf(jsonObj.get("Receiver_ifsccode")));
                    Log.e("ifsc here",String.valueOf(jsonObj.get("Receiver_ifsccode")));
                } else {
                    hashMap.put("name", jsonObj.getString(TAG_RcvrName));
                    hashMap.put("acno",
                            jsonObj.getString(TAG_RcvrAcNo));
                    hashMap.put("receiverID",
                            jsonObj.getString(TAG_RcvrID));
                }
                    // The same map goes into both lists, so filtering never copies row data.
                    listBeneficry.add(hashMap);
                    listBeneficry_full.add(hashMap);
                }
            } else if (status.matches("403") || status.matches("401")) {
                Toast.makeText(getActivity(), R.string.token_authentication_failed,
                        Toast.LENGTH_SHORT).show();
                Intent intentTomnpin = new Intent(getActivity(), Reg_mPinActivity.class);
                startActivity(intentTomnpin);
                getActivity().finish();
            }
        } catch (JSONException e) {
            msg = e.getMessage();
            ErrorReporting.reportError(e,getClass().getName(),regUser);
            e.printStackTrace();
        }
        return listBeneficry;
    }

    public void setBeneficiaryList(String BenefType) {
        // Rebuilds the shown list from the full list: with stored types "1", "2", "1", passing "1"
        // keeps rows 0 and 2. receiverID-path rows have no benefType, so on that path every row
        // would be dropped.
        listBeneficry.clear();
        Log.e("dfdf", new Gson().toJson(listBeneficry_full));
        for (int i = 0; i < listBeneficry_full.size(); i++) {
            if (BenefType.equals(listBeneficry_full.get(i).get("benefType"))) {
                Log.e("dsfdf", listBeneficry_full.get(i).get("benefType"));
                listBeneficry.add(listBeneficry_full.get(i));
            }
        }
        adapterBeneficry.notifyDataSetChanged();
    }

}
