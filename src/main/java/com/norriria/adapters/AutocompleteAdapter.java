/*
 * Turns typed text into branch-name suggestions fetched from the bank server. The filter's worker
 * thread downloads the matching names. publishResults then swaps them into mBranch on the UI
 * thread and notifies the view. getCount and getItem read only mBranch, so the list is owned by
 * the filter and not by ArrayAdapter's own storage.
 */
package com.norriria.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import com.norriria.helpers.ErrorReporting;
import com.norriria.helpers.HelperFunctions;
import com.talreria.mybank.bankpassbook.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Suggests the bank's branch names for a preferred-branch field. Each filter pass asks the server
 * for the branches starting with the typed text and replaces the list; rows use the layout given
 * to the constructor.
 */
public class AutocompleteAdapter extends ArrayAdapter<String> {
    /**
     * Source of the session token preferences and of the server address string.
     */
    private final Context Ctxt;
    private final String regUser;
    /**
     * getCount and getItem read this list instead of ArrayAdapter's storage, so items added
     * through add() would never show.
     */
    private ArrayList<String> mBranch = new ArrayList<String>();

    public AutocompleteAdapter(Context context, int resource) {
        super(context, resource);
        Ctxt = context;
        regUser = new HelperFunctions(context).getCustomerName();
    }

    @Override
    public int getCount() {
        return mBranch.size();
    }

    @Override
    public String getItem(int position) {
        return mBranch.get(position);
    }

    @Override
    public Filter getFilter() {
        // A new Filter is made on every call, and each one writes into the same mBranch.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Runs on the filter's worker thread, so the lookup may block here.
                ArrayList<String> branches = constraint == null ? new ArrayList<String>()
                        : downloadBranches(constraint.toString());
                FilterResults filterResults = new FilterResults();
                filterResults.values = branches;
                // The count decides whether publishResults refreshes or invalidates the list.
                filterResults.count = branches.size();
                return filterResults;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The list is replaced even when empty, so stale suggestions never show.
                mBranch = (ArrayList<String>) results.values;
                if (results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
    }

    /**
     * GETs /accounts/get-branches/?branch_starting=<text> with the session token, which answers a
     * JSON array of {"branch_name"}. Any failure gives the names read so far.
     */
    private ArrayList<String> downloadBranches(String term) {
        ArrayList<String> branchList = new ArrayList<String>();
        try {
            // The token is read afresh on each lookup, so a token renewed during the session is
            // picked up.
            String tok = Ctxt.getSharedPreferences("token", Context.MODE_PRIVATE).getString("token", null);
            URL url = new URL(Ctxt.getString(R.string.ip) + "/accounts/get-branches/?branch_starting="
                    + URLEncoder.encode(term, "UTF-8"));
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestProperty("authtoken", tok);
            connection.setRequestMethod("GET");
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // A newline is added after each line, and the JSON parser skips it as whitespace.
                sb.append(line).append("\n");
            }
            reader.close();
            JSONArray jsonArray = new JSONArray(sb.toString());
            for (int i = 0; i < jsonArray.length(); i++) {
                branchList.add(jsonArray.getJSONObject(i).getString("branch_name"));
            }
        } catch (Exception e) {
            // Errors are reported with the customer's name and not rethrown, so the filter still
            // publishes whatever list was built.
            ErrorReporting.reportError(e, getClass().getName(), regUser);
        }
        return branchList;
    }
}
