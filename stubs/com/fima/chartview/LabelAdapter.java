// Stand-in for the chart library's axis label adapter: the chart hands it the axis values, subclasses make the views.
package com.fima.chartview;

import android.widget.BaseAdapter;

public abstract class LabelAdapter extends BaseAdapter {
    private double[] values = new double[0];

    /** The axis values, lowest first (bottom of the left axis, left end of the bottom axis). */
    public void setValues(double[] values) {
        this.values = values.clone();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return values.length;
    }

    @Override
    public Double getItem(int position) {
        return values[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
