/*
 * Binds a list of AppInfo entries to card rows in a RecyclerView and reports taps to a single
 * listener. Each holder registers itself as its row's click handler and forwards the row's layout
 * position to the listener last stored by setClickListener; taps before one is set are ignored.
 */
package com.telmeza.adapters;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telmeza.model.AppInfo;
import com.dravitor.corrupting.R;

import java.util.Collections;
import java.util.List;

public class AdapterAppList extends RecyclerView.Adapter<AdapterAppList.MyViewHolder> {

    /**
     * Starts as an empty list, but the constructor replaces it with the caller's list reference.
     */
    private List<AppInfo> data = Collections.emptyList();
    private OnRecyclerViewAppClickListener recyclerClickListener;
    private LayoutInflater inflater;


    public AdapterAppList(Context context, List<AppInfo> data) {
        inflater = LayoutInflater.from(context);
        this.data = data;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }


    @Override
    public void onBindViewHolder(MyViewHolder myViewHold, int position) {
        AppInfo currentData = data.get(position);
        myViewHold.appTitle.setText(currentData.getTitle());

        // getItemId is used as a drawable resource id, so it must name an existing drawable.
        myViewHold.appImage.setImageResource(currentData.getItemId());
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.custom_row_app_card, parent, false);
        return new MyViewHolder(view);

    }


    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        CardView cardView;
        TextView appTitle;
        ImageView appImage;

        public MyViewHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.gameCard);
            appTitle = itemView.findViewById(R.id.appTitle);
            appImage = itemView.findViewById(R.id.appImage);
            // The whole row view takes the click, not just the card inside it.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (recyclerClickListener != null) {
                // getLayoutPosition gives the row's place in the current layout, which the
                // listener uses to index its own copy of the list.
                recyclerClickListener.itemAppClicked(view, getLayoutPosition());
            }
        }
    }

    public void setClickListener(OnRecyclerViewAppClickListener clickListener) {
        recyclerClickListener = clickListener;

    }

    public interface OnRecyclerViewAppClickListener {
        void itemAppClicked(View view, int position);
    }
}
