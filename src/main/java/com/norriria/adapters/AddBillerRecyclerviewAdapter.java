/*
 * Lists biller categories in a RecyclerView and filters them by name. The constructor keeps the
 * caller's list as the displayed list and copies it into CategoryListFull. The filter searches
 * that copy and publishes matches by clearing and refilling the displayed list in place, which is
 * the caller's own list object. Tapping a card opens BillersActivity with the category code.
 */
package com.norriria.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.norriria.billpayment.BillerCategoryModel;
import com.norriria.billpayment.BillersActivity;
import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;
import java.util.List;

public class AddBillerRecyclerviewAdapter extends RecyclerView.Adapter<AddBillerRecyclerviewAdapter.MyViewHolder> implements Filterable {

    Context context;

    /**
     * The displayed list, shared by reference with the caller and rewritten by each filter result.
     */
    private List<BillerCategoryModel> CategoryList;
    /**
     * A snapshot taken at construction. Later changes to the caller's list do not reach it, so
     * filtering only ever shows items present at that time.
     */
    private List<BillerCategoryModel> CategoryListFull;

    public AddBillerRecyclerviewAdapter(Context c, List<BillerCategoryModel> CategoryList){

        context=c;

        this.CategoryList=CategoryList;

        CategoryListFull = new ArrayList<>(CategoryList);

    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;
        TextView billers;
        CardView cardView;
        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            billers=(TextView) itemView.findViewById(R.id.tvbillername);
            cardView=(CardView) itemView.findViewById(R.id.cardviewaddbiller);


        }
    }

    @NonNull
    @Override
    public AddBillerRecyclerviewAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View v= LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_add_biller_list,parent,false);
        AddBillerRecyclerviewAdapter.MyViewHolder vh=new AddBillerRecyclerviewAdapter.MyViewHolder(v);

        return vh;  }

    @Override
    public void onBindViewHolder(@NonNull AddBillerRecyclerviewAdapter.MyViewHolder holder, int position) {

        final BillerCategoryModel billerCategoryModel = CategoryList.get(position);

        final String  categoryId = billerCategoryModel.getCategoryCode();
        String categoryName = billerCategoryModel.getCategoryName();

        holder.billers.setText(categoryName);

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(context,BillersActivity.class);
                // NEW_TASK lets startActivity work when context is not an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("CategoryCode",categoryId);
                context.startActivity(intent);


            }
        });

    }

    @Override
    public int getItemCount() {

        return CategoryList.size();

    }

    @Override
    public Filter getFilter() {

        return getFilter;
    }

    /**
     * performFiltering runs on a worker thread and publishResults on the UI thread, so only
     * publishResults touches the displayed list.
     */
    private Filter getFilter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {

            List<BillerCategoryModel> filteredList = new ArrayList<>();

            // A null or empty query restores the full snapshot.
            if(charSequence == null || charSequence.length() == 0){
                filteredList.addAll(CategoryListFull);
            }else {
                // Matching is a case-insensitive substring test on the trimmed query. Example: "
                // Elec " becomes "elec" and matches "Electricity"; a query of only spaces trims to
                // "" and matches every item.
                String filterPattern = charSequence.toString().toLowerCase().trim();
                for (BillerCategoryModel item : CategoryListFull){
                    if (item.getCategoryName().toLowerCase().contains(filterPattern)){
                        filteredList.add(item);
                    }
                }
            }
            FilterResults results = new FilterResults();
            results.values = filteredList;
            return results;

        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {

            // Clearing and refilling in place keeps the same list object; notifyDataSetChanged
            // then redraws every row.
            CategoryList.clear();
            CategoryList.addAll((List) filterResults.values);
            notifyDataSetChanged();

        }
    };
}
