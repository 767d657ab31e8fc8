/*
 * Lists nearby places with their distance and, when a row is tapped, opens directions in the
 * Google Maps app. The route runs from the start coordinates given to the constructor to that
 * place. If the Maps app cannot handle the request, a toast is shown instead.
 */
package com.norriria.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.norriria.models.ResponseLocation;
import com.talreria.mybank.bankpassbook.R;

import java.util.List;

public class PlaceListAdapter extends RecyclerView.Adapter<PlaceListAdapter.PlaceListViewHolder> {

    /**
     * Start point of every route, kept as strings and inserted into the maps URL unchanged.
     */
    String latitude = "", longitude = "";
    private Context context;
    private List<ResponseLocation.Places> locationList;

    public PlaceListAdapter(Context context, String latitude, String longitude, List<ResponseLocation.Places> locationList) {
        this.context = context;
        this.latitude = latitude;
        this.longitude = longitude;
        this.locationList = locationList;


    }

    @Override
    public PlaceListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.maplist_design, parent, false);
        return new PlaceListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PlaceListViewHolder holder, int position) {
        ResponseLocation.Places mPlaces = locationList.get(position);
        holder.mPlaceNameTextView.setText(mPlaces.getLocation());
        // Distance is shown as returned with " Km " appended, so a value of 2.5 shows as "2.5 Km
        // ".
        holder.mdiatance.setText(mPlaces.getDistance() + " Km ");

    }

    @Override
    public int getItemCount() {
        return locationList.size();
    }

    class PlaceListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView mPlaceNameTextView, mdiatance;
        ImageView goButton;

        public PlaceListViewHolder(View itemView) {
            super(itemView);
            mPlaceNameTextView = (TextView) itemView.findViewById(R.id.placeNameTextView);
            mdiatance = (TextView) itemView.findViewById(R.id.diatance);
            goButton = (ImageView) itemView.findViewById(R.id.goButton);
            // The whole row is the tap target, and the holder itself is the listener.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Reads the current adapter position at tap time, so the tap maps to the place now
            // shown in this row.
            int position = getAdapterPosition();
            ResponseLocation.Places mPlace = locationList.get(position);
            // saddr is the start point and daddr the destination; for example, start 12.9/77.5 and
            // a place at 13.0/77.6 give saddr=12.9, 77.5&daddr=13.0,77.6.
            Uri gmmIntentUri = Uri.parse("http://maps.google.com/maps?saddr=" + latitude + ", " + longitude + "&daddr=" + mPlace.getLat() + "," + mPlace.getLong());

            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            // Limits the intent to the Maps app; resolveActivity returns null when no installed
            // app can take it, which leads to the toast.
            mapIntent.setPackage("com.google.android.apps.maps");
            if (mapIntent.resolveActivity(context.getPackageManager()) != null) {
                // NEW_TASK lets the start succeed even when context is not an Activity.
                mapIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(mapIntent);
            } else
                Toast.makeText(context, "No Google map to show place", Toast.LENGTH_SHORT).show();

        }
    }

}
