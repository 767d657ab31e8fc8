/*
 * Inflates a loan-form layout, then limits its amount field and attaches a branch-name dropdown.
 * An input filter on the amount allows only text matching an optional minus sign, up to ten
 * digits, and an optional dot with up to two more digits. Picking an entry from the
 * AutocompleteAdapter list copies it into the branch field. Hosts can receive interaction URIs
 * through OnFragmentInteractionListener.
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
 * Use the {@link Loan_RetiredFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class Loan_RetiredFragment extends Fragment {

    public AutoCompleteTextView autoCompletebranch;
    private OnFragmentInteractionListener mListener;

    public Loan_RetiredFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     * @return A new instance of fragment Loan_RetiredFragment.
     */
    public static Loan_RetiredFragment newInstance() {
        // The fragment is created with no arguments, so it carries only its default state.
        Loan_RetiredFragment fragment = new Loan_RetiredFragment();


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
        View v=inflater.inflate(R.layout.fragment_loan__retired, container, false);
        EditText amount =(EditText)v.findViewById(R.id.amount3);
        amount.setFilters(new InputFilter[] {new InputFilter() {

            // The whole result of the edit is tested, not just the typed characters. Returning ""
            // cancels the insertion; returning null accepts it unchanged.
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

                // Edits that only remove text skip the check. For example, removing the dot from
                // "1234567890.12" is allowed even though the twelve digits left would fail the
                // pattern.
                if (end > start)
                {
                    String destTxt = dest.toString();
                    // Splices the incoming characters between the old text before dstart and the
                    // old text from dend, which covers typing, pasting and replacing a selection.
                    String resultingTxt = destTxt.substring(0, dstart) +
                            source.subSequence(start, end) +
                            destTxt.substring(dend);
                    // For example, "9876543210" plus another digit has eleven whole digits and is
                    // refused, while "9876543210.5" passes.
                    if (!resultingTxt.matches ("^\\-?(\\d{0,10}|\\d{0,10}\\.\\d{0,2})$")) {
                        return "";
                    }
                }
                return null;
            }

        }});

        autoCompletebranch = (AutoCompleteTextView) v.findViewById(R.id.Pref_branch_ln3);
        final AutocompleteAdapter adapter = new AutocompleteAdapter(this.getActivity(),android.R.layout.simple_dropdown_item_1line);


        autoCompletebranch.setAdapter(adapter);  //access the autoCompetetxt

        autoCompletebranch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The selected adapter item is written into the field, and the cursor is placed
                // after its last character.
                String branchName = adapter.getItem(position);
                autoCompletebranch.setText(branchName);
                autoCompletebranch.setSelection(branchName.length());

            }
        });

        return v;
    }


    /**
     * Calls the listener only when one is set; otherwise this does nothing.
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
