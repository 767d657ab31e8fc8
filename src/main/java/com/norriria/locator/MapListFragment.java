/*
 * Lists the places from a server reply in a vertical RecyclerView. The fragment arguments supply
 * the JSON reply under "args" and the current coordinates under "curLati" and "curLongi"; Gson
 * parses the reply, and its places are handed to PlaceListAdapter with the coordinates.
 */
package com.norriria.locator;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.norriria.adapters.PlaceListAdapter;
import com.norriria.models.ResponseLocation;
import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Class to manage Map Pager Adapter List Fragment
 */

public class MapListFragment extends Fragment {

    private ResponseLocation mResponseLocation;
    private String responseLocaton;
    private String latitude;
    private String longitude;
    RecyclerView mRecyclerView;
    PlaceListAdapter mPlaceListAdapter;
    public List<ResponseLocation.Places> mList;

    /**
     * Member Function to inflate the list fragment
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.maplist_fragment_layout, container, false);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.placeListRecyclerView);

        responseLocaton = getArguments().getString("args");
        latitude = getArguments().getString("curLati");
        longitude = getArguments().getString("curLongi");

        Gson mGson = new Gson();
        // A null or empty response yields no parsed object, so the list is left empty.
        mResponseLocation = mGson.fromJson(responseLocaton, ResponseLocation.class);
        mList = mResponseLocation != null ? mResponseLocation.getPlaces() : new ArrayList<ResponseLocation.Places>();

        // The coordinates reach the adapter as the strings received, without parsing.
        mPlaceListAdapter = new PlaceListAdapter(getActivity(), latitude, longitude, mList);
        mRecyclerView.setAdapter(mPlaceListAdapter);

        // A LinearLayoutManager without arguments lays the rows out as a single vertical column.
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLayoutManager);

        return view;
    }
}
