package com.norriria.recharge;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.talreria.mybank.bankpassbook.R;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Full-screen plan browser laid over the recharge form: one tab per key of the reply's "data"
 * object, each listing that key's plans. Picking a plan goes to the listener, which fills the
 * amount and pops this fragment.
 */
public class RechargePlanFragment extends Fragment {

    /** The one Android uses to recreate the fragment, which keeps its arguments. */
    public RechargePlanFragment() {
    }

    /**
     * result is the whole getRechargePlans reply; the context is the host, which the fragment
     * reaches through getActivity() once attached. The reply and the listener travel in the
     * arguments, as in AllPurposeFragment, so that a recreated fragment has them too.
     */
    public RechargePlanFragment(Context context, String result, RecyclerViewSubmitListener recyclerViewSubmitListener) {
        Bundle args = new Bundle(2);
        args.putString("result", result);
        args.putParcelable("mRecyclerViewSubmitListener", recyclerViewSubmitListener);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String result = getArguments().getString("result");
        RecyclerViewSubmitListener recyclerViewSubmitListener = getArguments().getParcelable("mRecyclerViewSubmitListener");
        View view = inflater.inflate(R.layout.recharge_plan_fragment_layout, container, false);
        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tabLayout);
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.pager);
        try {
            // Tabs follow the keys' iteration order, the same order RechargePlansAdapter pages in.
            Iterator<String> keys = new JSONObject(result).getJSONObject("data").keys();
            while (keys.hasNext()) {
                tabLayout.addTab(tabLayout.newTab().setText(keys.next()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        viewPager.setAdapter(new RechargePlansAdapter(getChildFragmentManager(), tabLayout.getTabCount(),
                result, recyclerViewSubmitListener));
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
        return view;
    }
}
