/*
 * Shows one account's recent transactions on the passbook screen. onViewCreated does all the work.
 * It picks an account row from DatabaseHelper: the one named by the "args" argument, or the
 * default one when that is absent. It then loads and sorts that account's transactions, writes the
 * first entry's date into the last-update label, and appends date divider rows plus two rows per
 * transaction into lay_transaction for at most three distinct dates. Finally the account number
 * received as argument is saved to the "acno" shared preferences, and the statement button opens
 * the from/to transaction screen.
 */
package com.norriria.accountopening;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.norriria.DB.DatabaseHelper;
import com.norriria.helpers.ErrorReporting;
import com.norriria.helpers.HelperFunctions;
import com.norriria.passbook.Pasbk_trnscnFromToActivity;
import com.talreria.mybank.bankpassbook.R;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class TransactionDetailsFragment extends Fragment {

    DatabaseHelper dbhelper;
    HelperFunctions helperFn;
    private String regUser;
    Button viewStatment;

    String acno = null;
    String acNo = null;
    String productName = null;
    String balAmt = null;
    /**
     * Map keys used to read each transaction HashMap returned by readTransactions.
     */
    private String TAG_TRNDATE = "trndate";
    private String TAG_PARTICULARS = "particulars";
    private String TAG_CRORDR = "crordr";
    private String TAG_AMOUNT = "trnamount";

    /**
     * Parses the stored yyyy-MM-dd transaction dates; dateFormat2 is the dd-MMM-yyyy display form
     * used by the label and the divider rows.
     */
    SimpleDateFormat dateFormat;
    ArrayList<HashMap<String, String>> list_trnscn;
    TextView txtvwLastupdate;
    LinearLayout lay_transaction;
    String macID;

    SimpleDateFormat dateFormat2;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.transaction_details_fragment_layout, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        dbhelper = new DatabaseHelper(getActivity());
        helperFn = new HelperFunctions(getActivity());

        regUser = helperFn.getCustomerName();

        dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd");

        dateFormat2 = new SimpleDateFormat(
                "dd-MMM-yyyy");

        lay_transaction = view.findViewById(R.id.lay_transaction_outline);
        txtvwLastupdate = view.findViewById(R.id.txtviewLastupdate);

        viewStatment = view.findViewById(R.id.btn_view_statement);
        viewStatment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent pcareq = new Intent(getActivity(), Pasbk_trnscnFromToActivity.class);
                startActivity(pcareq);
            }
        });

        // getArguments() must be non-null here or this throws; a missing "args" key gives null,
        // which selects readAccountDetails below.
        acno = getArguments().getString("args");

        Log.d("in passbook app main", "" + acno);

        HashMap<String, String> result;
        if (acno == null) {
            result = dbhelper.readAccountDetails();
        } else {
            result = dbhelper.readAccountDetail(acno);
        }
        // A null account result skips the whole transaction display and only shows the
        // no-more-transactions toast.
        if (result != null) {
            acNo = result.get("acno");
            productName = result.get("productName");
            balAmt = result.get("balAmt");

            /*****************************transaction code***************************************/
            try {
                // On an encoding failure the error is reported and list_trnscn keeps whatever it
                // held before, null on first creation, and that value is still passed to the sort
                // below.
                list_trnscn = dbhelper.readTransactions(acNo);
            } catch (UnsupportedEncodingException e) {
                ErrorReporting.reportError(e, getClass().getName(), regUser);

                e.printStackTrace();
            }

            list_trnscn = helperFn.sortHmaptrnscn(list_trnscn);

            // Index 0 of the sorted list supplies the last-update date, converted from the stored
            // pattern to the display pattern. An empty or null list, a missing date or a parse
            // failure lands in the catch, which reports the error and leaves the label as
            // inflated.
            try {
                txtvwLastupdate.setText("Last updated on:   "
                        + dateFormat2.format(dateFormat.parse(list_trnscn.get(0).get(TAG_TRNDATE))));
            } catch (Exception e) {
                ErrorReporting.reportError(e, getClass().getName(), regUser);
                e.printStackTrace();
            }

            // Show the transactions of the three most recent dates, each date under its own divider row
            Date tempdate = null;
            // tempdate holds the date of the group currently being drawn. If this parse fails it
            // stays null, and d1.equals(null) is false, so the first transaction still opens a
            // group.
            try {
                tempdate = dateFormat.parse("0000-00-00");
            } catch (ParseException e) {
                ErrorReporting.reportError(e, getClass().getName(), regUser);

                Log.d("tempdate==>", "error in dateformat passbook line 91");
            }
            // t counts the divider rows drawn so far. Example: dates A, A, B, C, D give dividers
            // for A, B and C; on reaching D, t is 3 and the inner check breaks before drawing D's
            // divider or its rows.
            int t = 0;
            for (int i = 0; i < list_trnscn.size(); i++) {

                if (t <= 3) {

                    HashMap<String, String> transaction = list_trnscn.get(i);
                    Date d1 = null;
                    try {
                        d1 = dateFormat.parse(transaction.get(TAG_TRNDATE));
                    } catch (ParseException e) {
                        ErrorReporting.reportError(e, getClass().getName(), regUser);

                        Log.d("line 139 passbook==>", "error in compare two date section");
                        e.printStackTrace();
                    }

                    try {
                        // When d1 is null after a parse failure, equals throws and the catch
                        // reports it. The transaction is still drawn below, under the previous
                        // divider.
                        if (!d1.equals(tempdate)) {
                            if (t == 3) {
                                break;
                            }

                            lay_transaction.addView(helperFn.createdeviderRow1(
                                    dateFormat2.format(d1)));
                            tempdate = d1;

                            t++;
                        }
                    } catch (Exception e) {
                        ErrorReporting.reportError(e, getClass().getName(), regUser);

                        Log.d("line 106 passbook==>", "error while comparing two date section");
                    }


                    // Each transaction adds a particulars/amount row and then a second row with an
                    // empty label, both given the crordr value as an int. A non-numeric crordr
                    // throws NumberFormatException, which nothing here catches.
                    lay_transaction.addView(helperFn.createRowforTrnscn(
                            transaction.get(TAG_PARTICULARS),
                            transaction.get(TAG_AMOUNT),
                            Integer.parseInt(transaction.get(TAG_CRORDR))));
                    lay_transaction.addView(helperFn.createRowforTrnscn1(
                            "", Integer.parseInt(transaction.get(TAG_CRORDR))));
                } else {
                    break;
                }
            }
        } else {
            Toast.makeText(getActivity(),
                    R.string.sorry_no_more_transaction, Toast.LENGTH_LONG).show();
        }

        macID = helperFn.getUUID();

        // Saves the argument value acno, which is null when no "args" was passed, not the acNo
        // read from the database row.
        shrdPrefAcno(acno);
    }

    /**
     * Writes the given account number under key "acno" in the private "acno" preferences file.
     * apply() updates the in-memory preferences at once and writes to disk asynchronously.
     */
    public void shrdPrefAcno(String acno) {
        SharedPreferences spreferenceAcno = getActivity().getSharedPreferences("acno",
                Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = spreferenceAcno.edit();
        editor.putString("acno", acno);
        editor.apply();
    }
}
