/*
 * Fills a list of about-us entries, each with a title, two address lines, a phone number and a
 * member image, and lets the user call the tapped number after confirming. A single confirmation
 * dialog is built once in the constructor and shared by all rows. Tapping a phone field copies its
 * text into the number field and then shows that dialog. The dialog's Yes button calls makeCall,
 * which dials that stored number.
 */
package com.norriria.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norriria.models.CategoryDetails;
import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;

public class AboutUsAdapter extends BaseAdapter {

    LayoutInflater inflater;
    ArrayList<CategoryDetails> list_aboutus;
    Context ctxt;
    /**
     * Number for the pending call; set by the phone click listener just before the dialog is
     * shown, and read by makeCall.
     */
    String number;
    AlertDialog.Builder builder;
    TypedArray membrImageNames;

    public AboutUsAdapter(ArrayList<CategoryDetails> list_aboutus, Context ctxt) {

        inflater = (LayoutInflater) ctxt
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.list_aboutus = list_aboutus;
        this.ctxt = ctxt;

        // Typed array of member image resources; only index 0 is used, as the fallback image when
        // an entry has no blob.
        membrImageNames = ctxt.getResources().obtainTypedArray(R.array.member_img_names);

        // Built once and reused: each phone tap creates a new dialog from this builder. With
        // setCancelable(false), only Yes or No closes it.
        builder = new AlertDialog.Builder(ctxt);
        builder.setMessage("would you like to call:  ?")
                .setCancelable(false)
                .setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                makeCall();
                            }
                        })
                .setNegativeButton("No",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
    }


    @Override
    public int getCount() {
        return list_aboutus.size();
    }

    @Override
    public Object getItem(int position) {
        return list_aboutus.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Reads the number from the model directly, independent of the number field that makeCall
     * uses.
     */
    public String getPhoneNumber(int pos) {
        return list_aboutus.get(pos).getPhoneNo();
    }

    /**
     * ACTION_CALL dials without further user interaction and needs the CALL_PHONE permission;
     * without it the platform throws SecurityException. It dials whatever the last phone tap
     * stored.
     */
    public void makeCall() {
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:" + number));
        ctxt.startActivity(callIntent);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new view is inflated on every call and convertView is not reused, so hiding the second
        // address line below never carries over to another row.
        View view = inflater.inflate(R.layout.template_aboutus, null);

        TextView txtTitle = (TextView) view.findViewById(R.id.about_title);
        TextView txtAddress1 = (TextView) view.findViewById(R.id.addressLine1);
        TextView txtAddress2 = (TextView) view.findViewById(R.id.addressLine2);
        final TextView txtPhone = (TextView) view.findViewById(R.id.phone_number);

        ImageView imgmember = (ImageView) view.findViewById(R.id.image_member);

        txtTitle.setText(list_aboutus.get(position).getTitle());
        txtAddress1.setText(list_aboutus.get(position).getAddress1());

        String addres2 = list_aboutus.get(position).getAddress2();
        txtAddress2.setText(addres2);

        // The second address line is hidden when it is empty or whitespace only.
        if (txtAddress2.getText().toString().trim().isEmpty()) {
            txtAddress2.setVisibility(View.GONE);
        }

        txtPhone.setText(list_aboutus.get(position).getPhoneNo());

        /*******************************Getting Image name / image blob form here ************************************/
        if (list_aboutus.get(position).getImage() != null) {

            byte[] image = list_aboutus.get(position).getImage();
            // decodeByteArray returns null for bytes it cannot decode; the image view then keeps
            // its layout default rather than the fallback.
            Bitmap bmp = BitmapFactory.decodeByteArray(image, 0, image.length);

            if (bmp != null) {
                imgmember.setImageBitmap(bmp);
            }
        } else {
            // getResourceId returns -1 when index 0 holds no resource.
            imgmember.setImageResource(membrImageNames.getResourceId(0, -1));
        }

        txtPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The trimmed text of the tapped row's phone view becomes the number dialed if the
                // user confirms.
                number = txtPhone.getText().toString().trim();
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        });
        return view;
    }
}
