/*
 * Backs an autocomplete field with section names fetched from a server as the user types. The
 * filter passes the typed text to a DownloadBranch task, waits for its list, and publishResults
 * swaps that list into mBranch and refreshes the view. The task builds a GET URL from a string
 * resource plus the encoded term and sends the token stored in shared preferences as an
 * "authtoken" header. It then collects each "section_name" from the JSON array reply. mBranch is
 * the only list that getCount, getItem and getView read, so the superclass's own item storage
 * plays no part.
 */
package com.norriria.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.norriria.helpers.ErrorReporting;
import com.norriria.helpers.HelperFunctions;
import com.talreria.mybank.bankpassbook.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;

public class AutocompleteKSEBSectionsAdapter extends ArrayAdapter implements Filterable {
    HelperFunctions helperFunctions;
    Context Ctxt;
    /**
     * Current suggestions; replaced whole in publishResults, never edited in place.
     */
    private ArrayList<String> mBranch;
    /**
     * Customer name attached to every error report raised here.
     */
    private final String regUser;
    /**
     * Both set by the background task on each download, not in the constructor.
     */
    String ip;
    String tok;

    public AutocompleteKSEBSectionsAdapter(Context context, int resource) {
        super(context, resource);
        Ctxt = context;
        mBranch = new ArrayList<String>();
        helperFunctions = new HelperFunctions(Ctxt);
        regUser = helperFunctions.getCustomerName();
    }

    @Override
    public int getCount() {
        // Count follows mBranch because items are never handed to the superclass.
        return mBranch.size();
    }

    @Override
    public String getItem(int position) {
        return mBranch.get(position);
    }

    @Override
    public Filter getFilter() {
        Filter myFilter = new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();

                // A null constraint leaves values null and count 0, so publishResults keeps
                // mBranch and invalidates the list.
                if (constraint != null) {
                    // Starts from the current list so a failed download keeps the old suggestions
                    // rather than clearing them.
                    ArrayList<String> branches = mBranch;
                    try {
                        String term = constraint.toString();
                        // get() blocks the filter's worker thread until doInBackground returns;
                        // the result is never null because doInBackground always returns a list.
                        branches = new DownloadBranch().execute(term).get();
                    } catch (Exception e) {
                        ErrorReporting.reportError(e, getClass().getName(), regUser);
                        Log.d("HUS", "EXCEPTION " + e);
                    }
                    filterResults.values = branches;
                    filterResults.count = branches.size();
                }

                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {

                // An empty reply still replaces mBranch, e.g. no matches gives an empty list with
                // count 0, which then takes the invalidate branch.
                if (results != null && results.values != null) {
                    mBranch = (ArrayList<String>) results.values;
                }
                if (results != null && results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
        return myFilter;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on each call; convertView is not reused.
        View view = LayoutInflater.from(getContext())
                .inflate(R.layout.auto_complete_layout, parent, false);
        String branch = mBranch.get(position);
        TextView branchName = (TextView) view.findViewById(R.id.branchName);
        branchName.setText(branch);
        return view;
    }

    private class DownloadBranch extends AsyncTask<String, ArrayList<String>, ArrayList<String>> {

        @Override
        protected ArrayList<String> doInBackground(String... params) {
            ArrayList<String> branchList = new ArrayList<String>();
            try {
                // Base server address comes from a string resource and is prefixed to the endpoint
                // path.
                ip = Ctxt.getString(R.string.ip);

                String strurl = ip + "/imps/electricBill/sections/?section_starting=";
                try {
                    // The token is reread on every request; if none is stored, tkn is null and
                    // that null becomes the header value.
                    SharedPreferences shrd = Ctxt.getSharedPreferences("token", Context.MODE_PRIVATE);
                    String tkn = shrd.getString("token", null);
                    tok = tkn;
                } catch (Exception e) {
                    ErrorReporting.reportError(e, getClass().getName(), regUser);
                    Log.d("from shrd pref:==>", "error" + e.getMessage());
                }
                // The term is URL-encoded as UTF-8, so typing "Main Rd" sends "Main+Rd".
                String strurl1 = strurl + URLEncoder.encode(params[0], "UTF-8");
                URL url = new URL(strurl1);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestProperty("authtoken", tok);
                connection.setRequestMethod("GET");
                InputStream in = connection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                StringBuilder sb = new StringBuilder();
                String line;
                // Reads the whole body, re-adding a newline after each line before parsing.
                while ((line = reader.readLine()) != null) {
                    sb.append(line).append("\n");
                }
                String jsonString = sb.toString();
                Log.e("", "jsonString : " + jsonString);
                // Expects a top-level array of objects; if one lacks "section_name", getString
                // throws and the names added so far are still returned.
                JSONArray jsonArray = new JSONArray(jsonString);
                for (int i = 0; i < jsonArray.length(); i++) {
                    String branch = jsonArray.getJSONObject(i).getString("section_name");
                    branchList.add(branch);
                }
            } catch (Exception e) {
                // Any failure in the request or parsing is reported and logged, and the partial or
                // empty list is returned instead of an exception.
                ErrorReporting.reportError(e, getClass().getName(), regUser);
                Log.d("HUS", "EXCEPTION " + e);
            }
            return branchList;
        }
    }

}
