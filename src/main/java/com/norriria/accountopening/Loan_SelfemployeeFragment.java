/*
 * Inflates a loan-form layout, restricts what can be typed in its amount field, and attaches a
 * branch-name dropdown. Every insertion into the amount is tested against a pattern allowing an
 * optional leading minus, up to ten whole digits, and an optional dot with up to two decimals.
 * Choosing a branch suggestion from the AutocompleteAdapter writes it into the field with the
 * cursor at the end. Host activities can take interaction URIs through
 * OnFragmentInteractionListener.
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
 * Use the {@link Loan_SelfemployeeFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class Loan_SelfemployeeFragment extends Fragment {

    public AutoCompleteTextView autoCompletebranch;
    private OnFragmentInteractionListener mListener;

    public Loan_SelfemployeeFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment Loan_SelfemployeeFragment.
     */
    public static Loan_SelfemployeeFragment newInstance() {
        // Built without an arguments bundle, so it holds only default state.
        Loan_SelfemployeeFragment fragment = new Loan_SelfemployeeFragment();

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
        View v=inflater.inflate(R.layout.fragment_loan__selfemployee, container, false);
        EditText amount =(EditText)v.findViewById(R.id.amount2);
        amount.setFilters(new InputFilter[] {new InputFilter() {

            // Rebuilds the text the edit would produce and tests it against the pattern. Returning
            // "" discards the new input, and returning null leaves the source characters as they
            // are.
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

                // Only edits that add characters are tested. For example, removing the dot from
                // "1234567890.12" leaves twelve digits, which would fail the pattern but is still
                // allowed.
                if (end > start)
                {
                    String destTxt = dest.toString();
                    // Combines the old text before dstart, the inserted characters, and the old
                    // text from dend, so pastes and replaced selections are judged on the final
                    // value.
                    String resultingTxt = destTxt.substring(0, dstart) +
                            source.subSequence(start, end) +
                            destTxt.substring(dend);
                    // For example, "-500" passes; typing "." then "255" fails at the third
                    // decimal, leaving "-500.25".
                    if (!resultingTxt.matches ("^\\-?(\\d{0,10}|\\d{0,10}\\.\\d{0,2})$")) {
                        return "";
                    }
                }
                return null;
            }

        }});

        autoCompletebranch = (AutoCompleteTextView) v.findViewById(R.id.Pref_branch_ln2);
        final AutocompleteAdapter adapter = new AutocompleteAdapter(this.getActivity(),android.R.layout.simple_dropdown_item_1line);


        autoCompletebranch.setAdapter(adapter);  //access the autoCompetetxt

        autoCompletebranch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The picked item becomes the field text, and the selection moves to its end so
                // the user can keep typing after it.
                String branchName = adapter.getItem(position);
                autoCompletebranch.setText(branchName);
                autoCompletebranch.setSelection(branchName.length());

            }
        });

        return v;
    }

    /**
     * Passes the URI to the host listener if one is set; otherwise nothing happens.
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
