/*
 * Builds the student-loan form view. The amount field has an input filter that only accepts a
 * signed number with at most ten integer digits and two decimals. The branch field is backed by a
 * suggestion adapter, and a picked entry is written back into the field. The branch view is kept
 * in a public field so callers can read it once onCreateView has run.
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
 * Use the {@link Loan_StudentFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class Loan_StudentFragment extends Fragment {
    private OnFragmentInteractionListener mListener;

    /**
     * Set in onCreateView; it stays null until the view has been created.
     */
    public AutoCompleteTextView autoCompletebranch;

    public Loan_StudentFragment() {
        // Required empty public constructor
    }


    public static Loan_StudentFragment newInstance() {
        Loan_StudentFragment fragment = new Loan_StudentFragment();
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

        View v = inflater.inflate(R.layout.fragment_loan__student, container, false);

        EditText amount=(EditText)v.findViewById(R.id.amount4);

        // Builds the text the edit would produce and rejects the whole edit by returning an empty
        // string when that text fails the pattern. For example, "12345.6" plus a typed "7" gives
        // "12345.67", which is kept, while a further "8" gives "12345.678", which is dropped. A
        // deletion (end equal to start) is never checked, and returning null keeps the edit as
        // typed.
        amount.setFilters(new InputFilter[] {
                new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        if(end > start) {

                            String destTxt = dest.toString();
                            String resultingTxt = destTxt.substring(0, dstart) +
                                    source.subSequence(start, end) +
                                    destTxt.substring(dend);
                            if (!resultingTxt.matches ("^\\-?(\\d{0,10}|\\d{0,10}\\.\\d{0,2})$")) {
                                return "";
                            }
                        }
                        return null;
                    }
                }
        });


        autoCompletebranch = (AutoCompleteTextView)v.findViewById(R.id.Pref_branch_ln4);
        //Set adapter to AutoCompleteTextView
        final AutocompleteAdapter adapter = new AutocompleteAdapter(getActivity(), android.R.layout.simple_dropdown_item_1line);
        autoCompletebranch.setAdapter(adapter);

        // Replaces the typed text with the chosen suggestion and places the cursor after its last
        // character.
        autoCompletebranch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //Get the selected item
                String branchName = adapter.getItem(position);
                autoCompletebranch.setText(branchName);
                autoCompletebranch.setSelection(branchName.length());
            }
        });

        return v;

    }


    /**
     * Does nothing unless a listener has been set.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
