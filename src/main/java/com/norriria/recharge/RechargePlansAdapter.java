/*
 * Turns a JSON reply into pager tabs, one per key of its data object. The constructor records the
 * keys in iteration order. getItem takes the array under the key at that position and passes it,
 * with the submit listener, to AllPurposeFragment.newInstance. The tab count comes from the
 * constructor argument, not from the number of keys.
 */
package com.norriria.recharge;

import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RechargePlansAdapter extends FragmentStatePagerAdapter {

    private final int mNumOfTabs;
    private JSONObject data = null;
    private String result;
    RecyclerViewSubmitListener mRecyclerViewSubmitListener;
    Iterator<String> JsonKeys;
    List<String> tabNameList;

    public RechargePlansAdapter(FragmentManager fm, int NumOfTabs, String result, RecyclerViewSubmitListener mRecyclerViewSubmitListener) {
        super(fm);
        this.mNumOfTabs = NumOfTabs;
        this.result = result;
        this.mRecyclerViewSubmitListener = mRecyclerViewSubmitListener;
        try {
            JSONObject jsonObject = new JSONObject(result);
            this.data = jsonObject.getJSONObject("data");
            Log.e("here keys", String.valueOf(data.keys()));
            JsonKeys = data.keys();
            tabNameList = new ArrayList<>();

            while (JsonKeys.hasNext()){
                tabNameList.add(JsonKeys.next());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public Fragment getItem(int position) {
        try {
            // position indexes tabNameList, so NumOfTabs must not exceed the number of keys. A
            // JSON error here returns null.
            JSONArray dataToSend = data.getJSONArray(tabNameList.get(position));
            return AllPurposeFragment.newInstance(dataToSend,mRecyclerViewSubmitListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }
}
