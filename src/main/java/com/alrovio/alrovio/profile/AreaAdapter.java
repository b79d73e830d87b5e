/*
 * Supplies rows of area names to a list or spinner and narrows them by a typed substring. The
 * constructor keeps the caller's list as the shown list and copies it into a master list. getCount
 * and getCustomView read the shown list, while filter rebuilds it from the master list and then
 * calls notifyDataSetChanged so the attached view redraws.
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

public class AreaAdapter extends BaseAdapter {
    // Declare Variables
    private Context mContext;
    private LayoutInflater inflater;
    /**
     * After construction this is the caller's own list, so filter clears and refills that same
     * list.
     */
    private ArrayList<AreaItem> searchItems = new ArrayList<>();
    /**
     * A separate copy taken once at construction, so filtering never loses entries.
     */
    private ArrayList<AreaItem> areaItems = new ArrayList<>();

    public AreaAdapter(Context context, ArrayList<AreaItem> areaList) {
        mContext = context;
        inflater = (LayoutInflater)mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
        this.searchItems = areaList;
        areaItems = new ArrayList<>();
        areaItems.addAll(areaList);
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
        // Only a null convertView inflates a new row; a recycled row is reused as it is.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.row, parent, false);

        holder = new ViewHolder();

        holder.txtName = (TextView) convertView.findViewById(R.id.txtName);
        holder.txtName.setTypeface(CommonUtilities.font_calibri, Typeface.NORMAL);

        // Set the results into TextView
        holder.txtName.setText(searchItems.get(position).getArea());

        return convertView;
    }

    public static class AreaItem {
        private String area;

        public AreaItem(String area) {
            this.area = area;
        }

        public String getArea() {
            return area;
        }
    }

    public void filter(String charText) {
        try {
            // Both sides are lowercased, so matching ignores case; a null query throws here,
            // before the clear, and leaves the shown list untouched.
            charText = charText.toLowerCase(Locale.getDefault());
            searchItems.clear();
            // An empty query restores every area; otherwise any substring match is kept, so "mum"
            // keeps "Mumbai" but drops "Pune".
            if (charText.length() == 0) {
                searchItems.addAll(areaItems);
            } else {
                for (AreaItem items : areaItems) {
                    if (items.getArea().toLowerCase(Locale.getDefault()).contains(charText)) {
                        searchItems.add(items);
                    }
                }
            }
            // This is skipped if a null area throws partway through the loop, which leaves a
            // partial shown list.
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
