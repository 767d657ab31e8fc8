/*
 * Lists bill categories from a list of string maps, showing each entry's CategoryName and, on tap,
 * opening the billers screen with that entry's CategoryId as an extra.
 */
package com.norriria.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norriria.billpayment.BillersActivity;
import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ViewBillerAdapter extends RecyclerView.Adapter<ViewBillerAdapter.MyViewHolder>{

    Context context;
    ArrayList<HashMap<String, String>> biller;

   public class MyViewHolder extends RecyclerView.ViewHolder{

       ImageView imageView;
       TextView billers;
       public MyViewHolder(View itemView) {
           super(itemView);

           // The view_biller_list layout must contain tvbillername, or setText in onBindViewHolder
           // fails.
           billers = (TextView)itemView.findViewById(R.id.tvbillername);
       }
   }
    public ViewBillerAdapter(Context context , ArrayList<HashMap<String, String>> biller)
    {
        this.context = context;
        this.biller = biller;
    }
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_biller_list,parent, false);
      MyViewHolder vh = new MyViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

       final String categoryId;
        // Each map is expected to hold CategoryId and CategoryName keys; a missing key gives null,
        // so the extra is null and the text is cleared.
        categoryId = (biller.get(position).get("CategoryId"));
        holder.billers.setText(biller.get(position).get("CategoryName"));
        // The listener is set on the whole row and replaced on every bind, so a recycled row
        // always carries the id of the category it currently shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent =  new Intent(context,BillersActivity.class);
                intent.putExtra("CategoryId",categoryId);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return biller.size();
    }
}
