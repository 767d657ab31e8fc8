/*
 * Inflates a loan form and sets up two of its fields. The amount field gets an input filter that
 * accepts only a signed decimal with at most ten whole digits and two decimal places. The branch
 * field gets an AutocompleteAdapter dropdown that writes the chosen name back into the field. The
 * hosting activity may take interaction callbacks through OnFragmentInteractionListener.
 */
package com.norriria.accountopening;

import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.norriria.adapters.AutocompleteAdapter;
import com.talreria.mybank.bankpassbook.R;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link Loan_HomemakerFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class Loan_HomemakerFragment extends Fragment {

    public AutoCompleteTextView autoCompletebranch;
    private OnFragmentInteractionListener mListener;

    public Loan_HomemakerFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     * @return A new instance of fragment Loan_HomemakerFragment.
     */
    public static Loan_HomemakerFragment newInstance() {
        // No arguments bundle is set, so this gives the same result as the public constructor.
        Loan_HomemakerFragment fragment = new Loan_HomemakerFragment();

        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v=inflater.inflate(R.layout.fragment_loan__homemaker, container, false);


        EditText amount =(EditText)v.findViewById(R.id.amount5);
        amount.setFilters(new InputFilter[] {new InputFilter() {

            // Works out the text the field would hold after the edit and rejects the edit if that
            // text does not match. Returning an empty string drops the typed characters; returning
            // null keeps them as typed.
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

                // Pure deletions (end equals start) are never checked. For example, deleting the
                // dot from "1234567890.12" leaves twelve digits, which the pattern would reject.
                if (end > start)
                {
                    String destTxt = dest.toString();
                    // Keeps the old text before dstart, inserts the new characters, and keeps the
                    // old text from dend on, so replacing a selection is checked correctly too.
                    String resultingTxt = destTxt.substring(0, dstart) +
                            source.subSequence(start, end) +
                            destTxt.substring(dend);
                    // For example, "12345.67" followed by typing 8 gives "12345.678" with three
                    // decimals and is refused. A lone "-" or "." passes, since each digit group
                    // may be empty.
                    if (!resultingTxt.matches ("^\\-?(\\d{0,10}|\\d{0,10}\\.\\d{0,2})$")) {
                        return "";
                    }
                }
                return null;
            }

        }});

        autoCompletebranch = (AutoCompleteTextView) v.findViewById(R.id.Pref_branch_ln5);
        final AutocompleteAdapter adapter = new AutocompleteAdapter(this.getActivity(),android.R.layout.simple_dropdown_item_1line);


        autoCompletebranch.setAdapter(adapter);  //access the autoCompetetxt

        autoCompletebranch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Puts the chosen item in the field and moves the cursor to its end, so further
                // typing follows the name.
                String branchName = adapter.getItem(position);
                autoCompletebranch.setText(branchName);
                autoCompletebranch.setSelection(branchName.length());

            }
        });

        return v;
    }

    /**
     * Forwards the URI to mListener and does nothing while no listener is set.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * Callback for passing an interaction in this fragment to the
     * hosting activity.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

}
