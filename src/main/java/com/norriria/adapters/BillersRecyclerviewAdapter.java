/*
 * Shows one category's billers and narrows them as the user types. The filter always searches a
 * full copy taken at construction. It then clears and refills the displayed list in place. That
 * displayed list is the same object the caller passed in, so filtering changes the caller's list
 * too. A card tap passes the biller's id and name on to the fields screen.
 */
package com.norriria.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.norriria.billpayment.BillerFieldsActivity;
import com.norriria.billpayment.BillersListModel;
import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the billers of one category with a search filter. Tapping a card opens that biller's
 * fields.
 */
public class BillersRecyclerviewAdapter extends RecyclerView.Adapter<BillersRecyclerviewAdapter.MyViewHolder> implements Filterable {

    Context context;
    /**
     * The caller's list itself; publishResults clears and refills it in place.
     */
    private List<BillersListModel> BillersList;
    /**
     * Snapshot taken at construction; filtering always searches this full list.
     */
    private List<BillersListModel> BillersListFull;

    public BillersRecyclerviewAdapter(Context c, List<BillersListModel> BillersList) {
        context = c;
        this.BillersList = BillersList;
        // A copy is needed because clearing BillersList on a filter pass would otherwise empty the
        // source the search reads from.
        BillersListFull = new ArrayList<>(BillersList);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView billerName;
        CardView cardView;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            billerName = (TextView) itemView.findViewById(R.id.tvbillername);
            cardView = (CardView) itemView.findViewById(R.id.cardviewaddbiller);
        }
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Same row as the category list: a card holding one name.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_add_biller_list, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // Final so the click handler sends the biller bound at this moment.
        final BillersListModel biller = BillersList.get(position);
        holder.billerName.setText(biller.getBillerName());
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, BillerFieldsActivity.class);
                // The fields screen receives the biller's id and name, keyed "BillerId" and
                // "billerName".
                intent.putExtra("BillerId", biller.getBillerId());
                intent.putExtra("billerName", biller.getBillerName());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return BillersList.size();
    }

    @Override
    public Filter getFilter() {
        // The same Filter instance is returned every time.
        return billerFilter;
    }

    private Filter billerFilter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            List<BillersListModel> filteredList = new ArrayList<>();
            // An empty query restores every biller; otherwise a case-insensitive substring match on
            // the name.
            if (charSequence == null || charSequence.length() == 0) {
                filteredList.addAll(BillersListFull);
            } else {
                // Only the query is trimmed; a query of spaces only has a nonzero length, becomes
                // "", and matches every name since contains("") is always true.
                String filterPattern = charSequence.toString().toLowerCase().trim();
                for (BillersListModel item : BillersListFull) {
                    // The comparison is case-insensitive on both sides; for example "ele" matches
                    // "Electricity Board".
                    if (item.getBillerName().toLowerCase().contains(filterPattern)) {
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
            BillersList.clear();
            // The cast is raw because FilterResults.values is untyped; it always holds the List
            // built above.
            BillersList.addAll((List) filterResults.values);
            // A full refresh is needed because the filter gives no per-item changes.
            notifyDataSetChanged();
        }
    };
}
