/*
 * Shows a JSON array of plans as a vertical list, or a no-plans message when the array is empty.
 * newInstance stores the array as JSON text and the submit listener as a Parcelable in the
 * fragment arguments. onCreate parses them back into fields. onCreateView runs after onCreate, so
 * it can build PlanSettingAdapter from the parsed array and the listener.
 */
package com.norriria.recharge;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talreria.mybank.bankpassbook.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllPurposeFragment extends Fragment {

    private View view;
    private RecyclerView plans_recycler;
    private PlanSettingAdapter mAdapter;
    private TextView txt_no_plans;

    // Store instance variables
private String resultarray;
    /**
     * Parsed from the "object" argument in onCreate and shared by the adapter, which also receives
     * the listener.
     */
    private JSONArray jsonArray;
    private RecyclerViewSubmitListener mRecyclerViewSubmitListener;
    private JSONObject jsonObject;
    // newInstance constructor for creating fragment with arguments
    public static final AllPurposeFragment newInstance(JSONArray obj, RecyclerViewSubmitListener recyclerViewSubmitListener) {
        AllPurposeFragment fragmentFirst = new AllPurposeFragment();
        Bundle args = new Bundle(2);
        // The array is stored as its JSON string because a Bundle has no slot for a JSONArray;
        // onCreate turns it back into one.
        args.putString("object", obj.toString());
        // The listener has to be Parcelable to go into the arguments.
        args.putParcelable("mRecyclerViewSubmitListener",recyclerViewSubmitListener);
        fragmentFirst.setArguments(args);
        return fragmentFirst;
    }


    // Inflate the view for the fragment based on layout XML
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
            view = inflater.inflate(R.layout.fragment_one, container, false);
            plans_recycler = (RecyclerView)view.findViewById(R.id.plans_recycler);
            txt_no_plans = (TextView) view.findViewById(R.id.txt_no_plans);

        // An empty array shows the message, but an empty adapter is still attached below it.
        if(jsonArray.length() == 0){
            txt_no_plans.setVisibility(View.VISIBLE);

        }
        else {
            txt_no_plans.setVisibility(View.GONE);
        }
            mAdapter = new PlanSettingAdapter(getActivity(), jsonArray,mRecyclerViewSubmitListener);
            plans_recycler.setLayoutManager(new LinearLayoutManager(getActivity()));
            plans_recycler.setAdapter(mAdapter);
            return view;

    }

    // When creating, retrieve the plans array and the submit listener from the arguments
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the same "object" key that newInstance writes, so the two key names must match.
        resultarray = getArguments().getString("object");
        try {
            jsonArray = new JSONArray(resultarray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
       mRecyclerViewSubmitListener = getArguments().getParcelable("mRecyclerViewSubmitListener");
    }

}
