/*
 * Shows news headings in a list, one freshly inflated row per item. Each row has a forward icon
 * that opens the news content screen. The heading and content strings of the tapped item are
 * passed as intent extras named heading and content.
 */
package com.norriria.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norriria.news.news_contentActivity;
import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;
import java.util.HashMap;

public class Adapter_listvwnews extends BaseAdapter {
    LayoutInflater inflater;
    ArrayList<HashMap<String, String>> list_news;
    Context ctxt;

    /**
     * Keys into each news HashMap; the same strings are used as the extra names sent to the
     * content screen.
     */
    private String TAG_NewsHeading = "heading";
    private String TAG_NewsContent = "content";

    public Adapter_listvwnews(ArrayList<HashMap<String, String>> list_news, Context ctxt) {

        inflater = (LayoutInflater) ctxt.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.list_news = list_news;
        this.ctxt=ctxt;
    }

    @Override
    public int getCount() {
        return list_news.size();
    }

    @Override
    public Object getItem(int position) {
        return list_news.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Reads the "news_id" key, which getView does not display.
     */
    public String getNewsId(int pos) {
        return list_news.get(pos).get("news_id");
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The click listener captures pos, so each icon opens the item of its own row.
        final int pos = position;
        View view = inflater.inflate(R.layout.template_newsheading, null);
        TextView txtheading = (TextView) view.findViewById(R.id.txtvw_newsheading);
        ImageView mImgVwDescrptn = (ImageView) view.findViewById(R.id.imgvw_forward);
        mImgVwDescrptn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // ctxt must be an Activity context here, since no FLAG_ACTIVITY_NEW_TASK is set on
                // this intent.
                Intent intentNewscontent=new Intent(ctxt,news_contentActivity.class);
                intentNewscontent.putExtra("heading",list_news.get(pos).get(TAG_NewsHeading));
                intentNewscontent.putExtra("content",list_news.get(pos).get(TAG_NewsContent));
                ctxt.startActivity(intentNewscontent);
            }
        });

        txtheading.setText(list_news.get(position).get("heading"));
        return view;
    }
}
