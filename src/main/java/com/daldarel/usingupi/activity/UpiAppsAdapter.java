/*
 * Adapts a list of UpiApp entries to a grid. Count, item and id all come straight from the list
 * position, and getView fills either a recycled cell or a newly inflated one with the entry's icon
 * resource and name.
 */
package com.daldarel.usingupi.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldarel.R;

import model.UpiApp;

import java.util.List;

/**
 * Fills the "Using UPI" grid: one cell per UpiApp with its icon and name, in list order.
 */
public class UpiAppsAdapter extends BaseAdapter {
    private final Context context;
    private final List<UpiApp> apps;

    /** The screen passes "" as tag; the grid does not use it. */
    public UpiAppsAdapter(Context context, List<UpiApp> apps, String tag) {
        this.context = context;
        this.apps = apps;
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public UpiApp getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so the second entry has id 1.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused and both of its views are rewritten below, so nothing from its
        // previous entry remains. Inflating with attachToRoot false leaves it to the grid to add
        // the cell.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_upi_app, parent, false);
        UpiApp app = apps.get(position);
        ((ImageView) view.findViewById(R.id.upi_icon)).setImageResource(app.getIcon());
        ((TextView) view.findViewById(R.id.upi_name)).setText(app.getName());
        return view;
    }
}
