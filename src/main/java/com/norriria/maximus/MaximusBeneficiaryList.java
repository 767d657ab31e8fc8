/*
 * Fetches the user's saved beneficiaries from the server and shows them in a list filtered by
 * beneficiary type; tapping a row opens MaximusFundTransferActivity with that row's details.
 * newInstance stores the IMPS flag and mode as arguments, onCreate reads them back, and
 * onCreateView builds the helpers, lists and listeners, then starts GetBeneficiaries when a
 * connection is available. The task posts the MAC id, app key and mode, and onPostExecute hands a
 * JSON reply to parseJsonResponse, which fills both listBeneficry and listBeneficry_full. It then
 * attaches the adapter and shows type "1"; the radio group later calls setBeneficiaryList to
 * rebuild the shown rows from the full list.
 */
package com.norriria.maximus;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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

public class MaximusBeneficiaryList extends Fragment {

    //Declare your variables
    ListView lvwBeneficry2;
    String appKey;
    String url;
    String msg;
    HelperFunctions helpersfn;
    RadioGroup radioGroupBenefType;
    HelperIMPS helperIMPS;
    ConnectionDetector cd;
    Beneficiaries2 adapterBeneficry;
    /**
     * Receives parseJsonResponse's return value, which is listBeneficry itself, so its size is the
     * number of rows in listBeneficry right after parsing.
     */
    public ArrayList<HashMap<String, String>> listBeneficry_Sub = null;
    /**
     * Rows of the selected type. It is the list given to the adapter, and setBeneficiaryList
     * clears and refills it in place.
     */
    public ArrayList<HashMap<String, String>> listBeneficry = null;
    /**
     * Every parsed row of every type, kept so that switching type can rebuild listBeneficry
     * without another request.
     */
    public ArrayList<HashMap<String, String>> listBeneficry_full = null;
    Context context;
    Boolean IsIMPS = false;
    String mode = "";


    LinearLayout Lay_Beneftype;
    private String regUser;
    private String TAG_macID = "mac_id";
    private String TAG_AppKey = "appKey";
    private String TAG_Status = "status";
    private String TAG_BenefType = "benefType";
    private static String TAG_RecvrList = "receiver_list";
    private String TAG_RcvrID = "receiver_id";
    private String TAG_RcvrName = "receiver_name";
    private String TAG_RcvrAcNo = "receiver_accno";

    /**
     * The two values go under the keys "isIMPS" and "mode", which onCreate reads back, so both
     * sides must use the same keys.
     */
    public static final MaximusBeneficiaryList newInstance(Boolean IsIMPS, String mode) {
        MaximusBeneficiaryList fragment = new MaximusBeneficiaryList();
        Bundle bundle = new Bundle(2);
        bundle.putBoolean("isIMPS", IsIMPS);
        bundle.putString("mode", mode);
        fragment.setArguments(bundle);
      Log.e("maximus","maximus confirmed");
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null here, so the fragment has to be created through
        // newInstance.
        IsIMPS = getArguments().getBoolean("isIMPS");
        mode = getArguments().getString("mode");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Get a reference for the Activity of this Fragment
        context = getContext();

        View v = inflater.inflate(R.layout.activity_neftbenef, container, false);
        // On a move, if helpersfn.LogOut() returns 1 the event is not consumed; every other event
        // is consumed. helpersfn is assigned further down, before this view is returned and can be
        // touched.
        v.setOnTouchListener(new View.OnTouchListener() {
               @Override
               public boolean onTouch(View v, MotionEvent event) {
                   int action = event.getAction();
                   if(action == MotionEvent.ACTION_MOVE) {
                       if(helpersfn.LogOut()==1){return false;}
                   }
                   return true;
               }
        });

        helperIMPS = new HelperIMPS(getActivity().getApplicationContext());
        cd = new ConnectionDetector(getActivity().getApplicationContext());
        helpersfn = new HelperFunctions(getActivity().getApplicationContext());
        regUser = helpersfn.getCustomerName();
        listBeneficry_Sub = new ArrayList<>();
        listBeneficry_full = new ArrayList<>();
        listBeneficry = new ArrayList<>();

        // The adapter is built on the still-empty list; it is attached to the ListView only in
        // onPostExecute, and only when at least one row arrives.
        adapterBeneficry = new Beneficiaries2(listBeneficry, getActivity().getBaseContext());

        lvwBeneficry2 = (ListView) v.findViewById(R.id.listvwBeneficry2);
        Lay_Beneftype = (LinearLayout) v.findViewById(R.id.layout_beneftype);
        context.getSharedPreferences("impskey", Context.MODE_PRIVATE);

        Lay_Beneftype.setVisibility(View.VISIBLE);
        String ip = getString(R.string.ip);
        appKey = getString(R.string.appKey);
        // The server address comes from a string resource, and GetBeneficiaries posts to this
        // path.
        url = ip + "/imps/receiverList/";

        // Records where a drag started and how far it has moved horizontally, and always returns
        // false so the ListView still gets each event for scrolling and item clicks.
        lvwBeneficry2.setOnTouchListener(new View.OnTouchListener() {
            private int padding = 0;
            private int initialx;
            private int currentx;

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
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // Passes the tapped row's account number, name, beneficiary id, type and receiver
                // id, plus this fragment's isIMPS flag and mode, as extras; all values are read
                // through the adapter by position.
                Intent intentFundTransfer = new Intent(getActivity(), MaximusFundTransferActivity.class);
                String AcNo = adapterBeneficry.getReceiverAcNo(position);
                String Name = adapterBeneficry.getReceiverName(position);
                String BenefID = adapterBeneficry.getReceiverBenefID(position);
                String beneftype=adapterBeneficry.getReceiverBenefType(position);
                Log.e("dfdfdf",BenefID);
                intentFundTransfer.putExtra("acNo", AcNo);
                intentFundTransfer.putExtra("name", Name);
                intentFundTransfer.putExtra("isIMPS", IsIMPS);
                intentFundTransfer.putExtra("benefID", BenefID);
                intentFundTransfer.putExtra("benefType", beneftype);
                String recID = adapterBeneficry.getReceiverID(position);
                intentFundTransfer.putExtra("receiverID", recID);
                intentFundTransfer.putExtra("mode", mode);
                startActivity(intentFundTransfer);
            }
        });

        try {
            if (cd.isConnectingToInternet()) {
                (getBeneficiaries = new GetBeneficiaries()).execute(url, helperIMPS.getMacID(), appKey, mode);
            } else {
                Toast.makeText(getActivity().getApplicationContext(), getString(R.string.please_check_your_connection_and_try_again), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {
            // Any exception from the connection check or from starting the task is reported with
            // the customer name instead of ending the fragment.
            ErrorReporting.reportError(ex, getClass().getName(), regUser);
        }

        radioGroupBenefType = (RadioGroup) v.findViewById(R.id.radioBeneftype);
        radioGroupBenefType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                /* Filter the list by the selected beneficiary type */
                switch (checkedId) {
                    // The server sends "1" or "2" as BeneficiaryType, and these strings are
                    // compared against it in setBeneficiaryList.
                    case R.id.radioInterBenef:
                        setBeneficiaryList("1");
                        break;
                    case R.id.radioIntraBenef:
                        setBeneficiaryList("2");
                        break;
                }
            }
        });
        return v;
    }

    /* Parsing the json response and populate the beneficiary list */
    public ArrayList<HashMap<String, String>> parseJsonResponse(String response) {
        // When status is "true", each entry of receiver_list becomes a map with seven string keys.
        // BeneficiaryID is read as an int and turned into text. BenfiBank and Receiver_ifsccode go
        // through String.valueOf, so a JSON null becomes "null". String.matches with these literal
        // patterns acts as a whole-string equality test.
        JSONObject jsonobject = null;
        try {
            jsonobject = new JSONObject(response);
            String status = jsonobject.getString(TAG_Status);
            if (status.matches("true")) {
                JSONArray jsonArray = jsonobject.getJSONArray(TAG_RecvrList);
                int count = jsonArray.length();
                for (int i = 0; i < count; i++) {
                    JSONObject jsonObj = jsonArray.getJSONObject(i);
                    HashMap<String, String> hashMap = new HashMap<String, String>();
                    hashMap.put("name", jsonObj.getString("Receiver_name"));
                    hashMap.put("acno", jsonObj.getString("Receiver_accountno"));
                    hashMap.put("benefType", jsonObj.getString("BeneficiaryType"));
                    hashMap.put("receiverID", jsonObj.getString("Receiverid"));
                    hashMap.put("benefID", String.valueOf(jsonObj.getInt("BeneficiaryID")));
                    hashMap.put("BenfiBank", String.valueOf(jsonObj.get("BenfiBank")));
                    hashMap.put("Receiver_ifsccode", String.valueOf(jsonObj.get("Receiver_ifsccode")));
                    Log.e("ifsc here", String.valueOf(jsonObj.get("Receiver_ifsccode")));

                    // The same map goes into both lists. Neither list is cleared here, so each
                    // call appends to what is already there.
                    listBeneficry.add(hashMap);
                    listBeneficry_full.add(hashMap);
                }

            } else if (status.matches("403") || status.matches("401")) {
                Toast.makeText(getActivity(), getString(R.string.token_authentication_failed), Toast.LENGTH_SHORT).show();
                Intent intentTomnpin = new Intent(getActivity(), Reg_mPinActivity.class);
                startActivity(intentTomnpin);
                getActivity().finish();
            }

        } catch (JSONException e) {
            // Rows parsed before the failing entry stay in both lists, and the current
            // listBeneficry is still returned.
            msg = e.getMessage();
            ErrorReporting.reportError(e, getClass().getName(), regUser);
            e.printStackTrace();
        }
        return listBeneficry;
    }

    public void setBeneficiaryList(String BenefType) {
        // Rebuilds the visible rows from the full list in place. Example: full types 1, 2, 1 with
        // "2" selected leave one row. A row whose benefType is null never matches, because equals
        // is called on the argument.
        listBeneficry.clear();
        for (int i = 0; i < listBeneficry_full.size(); i++) {
            if (BenefType.equals(listBeneficry_full.get(i).get("benefType"))) {
                listBeneficry.add(listBeneficry_full.get(i));
            }
        }
        adapterBeneficry.notifyDataSetChanged();
    }

    GetBeneficiaries getBeneficiaries;

    @Override
    public void onDestroyView() {
        // The progress dialog goes with the screen, so that a reply coming later does not dismiss
        // a dialog whose window is gone.
        if (getBeneficiaries != null) {
            // Dialog is a private field of the inner task class, which the outer fragment can
            // still read. Only the most recently started task is dismissed here.
            getBeneficiaries.Dialog.dismiss();
        }
        super.onDestroyView();
    }

    /* Async method to get beneficiaries list */
    public class GetBeneficiaries extends AsyncTask<String, Void, String> {

        /**
         * The dialog is built when the task is constructed and uses getActivity(), so the task
         * must be created while the fragment is attached.
         */
        private ProgressDialog Dialog = new ProgressDialog(getActivity(), R.style.CustomDialog);

        protected void onPreExecute() {
            Dialog.setMessage(getString(R.string.please_wait));
            Dialog.setCancelable(false);
            Dialog.show();
            super.onPreExecute();
        }

        protected String doInBackground(String... params) {
            APIRequests apiReq = new APIRequests(context);
            List<NameValuePair> listParams = new ArrayList<NameValuePair>(2);
            listParams.add(new BasicNameValuePair(TAG_macID, params[1]));
            listParams.add(new BasicNameValuePair(TAG_AppKey, params[2]));
            listParams.add(new BasicNameValuePair("mode_type", mode));
            String responseData = apiReq.postRequest(params[0], listParams);
            return responseData;
        }

        protected void onPostExecute(String response) {
            Dialog.dismiss();
            // The dialog is dismissed first. The method then stops if the fragment is detached,
            // because parsing, Toasts and activity launches below all need getActivity().
            if (getActivity() == null) {
                return;
            }
            Log.e("Beneficiary List", response);
            // A reply starting with a brace or bracket is treated as JSON; anything else goes to
            // respMessage to get a message for the user.
            if (response.startsWith("{") || response.startsWith("[")) {
                listBeneficry_Sub = parseJsonResponse(response);
                // Zero rows means the adapter is never attached, and only the no-beneficiaries
                // Toast shows. Otherwise the list starts on type "1".
                if (listBeneficry_Sub.size() > 0) {
                    lvwBeneficry2.setAdapter(adapterBeneficry);
                    setBeneficiaryList("1");
                } else
                    Toast.makeText(getActivity(), getString(R.string.no_beneficiaries), Toast.LENGTH_LONG).show();
            } else {
                String errormsg = helpersfn.respMessage(response);
                Toast.makeText(getActivity(), errormsg, Toast.LENGTH_LONG).show();
            }
        }
    }
}
