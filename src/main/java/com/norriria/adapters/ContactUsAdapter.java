/*
 * Fills contact rows for a list view with the title, addresses, phone number and a mail link from
 * CategoryDetails objects. Tapping a phone number stores its text in the shared number field and
 * shows a confirmation dialog. Its Yes button calls makeCall, which dials the number stored last.
 * Tapping the mail link passes that entry's address to an ACTION_SEND intent.
 */
package com.norriria.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norriria.models.CategoryDetails;
import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;

public class ContactUsAdapter extends BaseAdapter {
	ArrayList<CategoryDetails> list_contactus;
	LayoutInflater inflater;
	Context ctxt;
	/**
	 * Written by a phone tap just before the dialog shows and read by makeCall, so it holds the
	 * most recently tapped number.
	 */
	String number;
    AlertDialog.Builder builder;
	
	public ContactUsAdapter(ArrayList<CategoryDetails> list_contactus,
			Context ctxt) {
		this.inflater = (LayoutInflater) ctxt
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.list_contactus = list_contactus;
		this.ctxt = ctxt;
        // One Builder serves every row, and create() is called on each tap. Back presses don't
        // dismiss the dialog because it is not cancelable, so the user must pick Yes or No.
        builder = new AlertDialog.Builder(ctxt);
        builder.setMessage("would you like to call ?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        makeCall();


                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        //  Action for 'NO' Button
                        dialog.cancel();
                    }
                });
	}

	@Override
	public int getCount() {
		return list_contactus.size();
	}

	@Override
	public Object getItem(int position) {
		return list_contactus.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

/**
 * ACTION_CALL places the call directly, without the dialer step, and Android requires the
 * CALL_PHONE permission for it to start.
 */
public void makeCall()
{
	 Intent callIntent = new Intent(Intent.ACTION_CALL);
	    callIntent.setData(Uri.parse("tel:" + number));
	    ctxt.startActivity(callIntent);
}
	public void sendEmail(String e_mail) {
        
        String to2= e_mail;
		Intent emaiIntent = new Intent(Intent.ACTION_SEND);
		emaiIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { to2 });
		// The message/rfc822 type matches activities that handle email, and only the recipient is
		// prefilled.
		emaiIntent.setType("message/rfc822");

		ctxt.startActivity(emaiIntent);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {


		// A new row is inflated on every call, so hiding the address or mail view here never
		// carries over to another position.
		View view = inflater.inflate(R.layout.template_contactus, null);
		TextView txtTitle = (TextView) view.findViewById(R.id.contactus_title);
		TextView txtAddress1 = (TextView) view
				.findViewById(R.id.contactus_address1);
		
		TextView txtAddress2 = (TextView) view
				.findViewById(R.id.contactus_address2);
		final TextView txtPhone =(TextView) view.findViewById(R.id.branch_number);
        final TextView txtemail =(TextView) view.findViewById(R.id.branch_mail);

		final String addres2 = (list_contactus.get(position).getAddress2());

        final String mail = (list_contactus.get(position).getMail());


		txtTitle.setText((list_contactus.get(position).getTitle()));

		txtAddress1.setText((list_contactus.get(position).getAddress1()));
		// A second address that is blank or only whitespace hides its line instead of leaving an
		// empty gap.
		if (addres2.trim().isEmpty()) {
			txtAddress2.setVisibility(View.GONE);
		} else {

			txtAddress2.setText((addres2));
		}
		txtPhone.setText(list_contactus.get(position).getPhoneNo());
		txtPhone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // The number is read back from the TextView at tap time, so it is whatever text
                // this row shows.
                number=txtPhone.getText().toString();

                AlertDialog alertDialog = builder.create();
                alertDialog.show();


			}
		});


        if(mail.trim().isEmpty()){
            txtemail.setVisibility(View.GONE);
        }
        else
        {
            // The link shows a fixed label from resources, not the address. The address is kept in
            // the final mail variable for the click handler.
            txtemail.setText(R.string.mail_us);
        }
        txtemail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendEmail(mail);
            }
        });




		return view;
	}


}
