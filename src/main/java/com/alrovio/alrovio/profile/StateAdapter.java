/*
 * Supplies rows of state names to a list or spinner and narrows them by a typed substring. The
 * caller's list becomes the live shown list, and a copy keeps the full set of states. getCount and
 * getCustomView read the shown list, while filter refills it from the copy and then calls
 * notifyDataSetChanged.
 */
package com.alrovio.alrovio.profile;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alrovio.alrovio.CommonUtilities;
import com.alrovio.alrovio.R;

import java.util.ArrayList;
import java.util.Locale;

public class StateAdapter extends BaseAdapter {
    // Declare Variables
    private Context mContext;
    private LayoutInflater inflater;
    /**
     * The caller's own list once constructed, so filtering rewrites it in place.
     */
    private ArrayList<StateItem> searchItems = new ArrayList<>();
    /**
     * Full list of states, copied once, from which each filter call starts.
     */
    private ArrayList<StateItem> stateItems = new ArrayList<>();

    public StateAdapter(Context context, ArrayList<StateItem> stateList) {
        mContext = context;
        inflater = (LayoutInflater)mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
        this.searchItems = stateList;
        stateItems = new ArrayList<>();
        stateItems.addAll(stateList);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public int getCount() {
        // Reflects the last filter result, not the full list of states.
        return searchItems.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public class ViewHolder {
        TextView txtName;
    }

    public View getCustomView(final int position,  View convertView,  ViewGroup parent) {
        ViewHolder holder;
        // Reuses a recycled row when one is given and inflates R.layout.row only when it is null.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.row, parent, false);

        holder = new ViewHolder();

        holder.txtName = (TextView) convertView.findViewById(R.id.txtName);
        holder.txtName.setTypeface(CommonUtilities.font_calibri, Typeface.NORMAL);

        // Set the results into TextView
        holder.txtName.setText(searchItems.get(position).getState());

        return convertView;
    }

    public static class StateItem {
        private String state;

        public StateItem(String state) {
            this.state = state;
        }

        public String getState() {
            return state;
        }
    }

    public void filter(String charText) {
        try {
            // The match ignores case; a null query throws here, before any change to the shown
            // list.
            charText = charText.toLowerCase(Locale.getDefault());
            searchItems.clear();
            // An empty query restores all states; otherwise "ra" keeps "Kerala" and "Rajasthan"
            // but drops "Goa".
            if (charText.length() == 0) {
                searchItems.addAll(stateItems);
            } else {
                for (StateItem items : stateItems) {
                    if (items.getState().toLowerCase(Locale.getDefault()).contains(charText)) {
                        searchItems.add(items);
                    }
                }
            }
            // Not reached if a null state name throws mid-loop, which leaves a partial shown list.
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
