/*
 * Binds a list of news items, each a JSON object held as text, to rows of the row layout and shows
 * each item's description. The list is kept by reference, so changes to it appear once the adapter
 * is notified.
 */
package com.alrovio.alrovio.what_new;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alrovio.alrovio.R;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Lists the news items, each given as its JSON text, by their description.
 */
public class WhatNewListAdapter extends RecyclerView.Adapter<WhatNewListAdapter.ViewHolder> {

    private final LayoutInflater inflater;
    private final ArrayList<String> whatNewList;

    public WhatNewListAdapter(Context context, ArrayList<String> whatNewList) {
        this.inflater = LayoutInflater.from(context);
        this.whatNewList = whatNewList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.row, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        try {
            // The text is parsed again on every bind. A missing description shows as an empty
            // string. Text that is not a JSON object is logged, and the recycled row keeps
            // whatever it last showed.
            holder.txtName.setText(new JSONObject(whatNewList.get(position)).optString("description"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return whatNewList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView txtName;

        ViewHolder(View itemView) {
            super(itemView);
            txtName = (TextView) itemView.findViewById(R.id.txtName);
        }
    }
}
