/*
 * Supplies rows of pin codes to a list or spinner and narrows them as the user types. The
 * constructor aliases the caller's list as the shown list and copies it into a master list. filter
 * rebuilds the shown list from that master list on each call and then tells the view to redraw,
 * and getCount and getCustomView always read the current shown list.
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

public class PinCodeAdapter extends BaseAdapter {
    // Declare Variables
    private Context mContext;
    private LayoutInflater inflater;
    /**
     * The caller's list itself after construction; filter clears and refills it in place.
     */
    private ArrayList<PinCodeItem> searchItems = new ArrayList<>();
    /**
     * Unchanging copy of all pin codes, so repeated filtering can widen the results again.
     */
    private ArrayList<PinCodeItem> pincodeItems = new ArrayList<>();

    public PinCodeAdapter(Context context, ArrayList<PinCodeItem> pincodeList) {
        mContext = context;
        inflater = (LayoutInflater)mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
        this.searchItems = pincodeList;
        pincodeItems = new ArrayList<>();
        pincodeItems.addAll(pincodeList);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The selected value and the open drop-down share one row layout built by getCustomView.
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
        // A new row is inflated only when there is no recycled row to reuse.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.row, parent, false);

        holder = new ViewHolder();

        holder.txtName = (TextView) convertView.findViewById(R.id.txtName);
        holder.txtName.setTypeface(CommonUtilities.font_calibri, Typeface.NORMAL);

        // Set the results into TextView
        holder.txtName.setText(searchItems.get(position).getPinCode());

        return convertView;
    }

    public static class PinCodeItem {
        private String pin_code;

        public PinCodeItem(String pin_code) {
            this.pin_code = pin_code;
        }

        public String getPinCode() {
            return pin_code;
        }
    }

    public void filter(String charText) {
        try {
            // Lowercasing has no effect on plain digits but keeps matching the same as in the
            // other adapters; a null query throws before the clear.
            charText = charText.toLowerCase(Locale.getDefault());
            searchItems.clear();
            // An empty query restores every code; otherwise it is a substring test, so "560" keeps
            // "560001" but drops "400001".
            if (charText.length() == 0) {
                searchItems.addAll(pincodeItems);
            } else {
                for (PinCodeItem items : pincodeItems) {
                    if (items.getPinCode().toLowerCase(Locale.getDefault()).contains(charText)) {
                        searchItems.add(items);
                    }
                }
            }
            // Skipped when a null pin code throws after the clear, which leaves the shown list
            // only partly rebuilt.
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
