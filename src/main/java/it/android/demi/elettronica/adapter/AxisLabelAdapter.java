/*
 * Supplies the tick labels for a com.fima.chartview axis. Each value is formatted through one
 * shared ValueField, and each label is aligned according to the axis orientation and whether it is
 * the first or last tick.
 */
package it.android.demi.elettronica.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import it.android.demi.elettronica.lib.ValueField;

public class AxisLabelAdapter extends com.fima.chartview.LabelAdapter {
    private Activity activity;
    private ValueField label;
    private Orientation orientation;

    public enum Orientation {
        HORIZONTAL,
        VERTICAL
    }

    public AxisLabelAdapter(Activity activity, Orientation orientation) {
        this.activity = activity;
        this.orientation = orientation;
        // One ValueField serves every label: empty name and unit, no decimals, compact and
        // read-only. getView overwrites its value on each call.
        this.label = new ValueField("", 0.0d, "", activity);
        this.label.setDecimals(0);
        this.label.setCompact(true);
        this.label.setShowName(false);
        this.label.setEditable(false);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = new TextView(this.activity);
        }
        TextView tv = (TextView) convertView;
        this.label.setValue(getItem(position));
        // The default gravity is END|CENTER_VERTICAL. On a vertical axis, the first tick is
        // END|BOTTOM and the last END|TOP. On a horizontal axis, the first is
        // START|CENTER_VERTICAL, the middle ones CENTER, and the last keeps the default. With 5
        // horizontal ticks, index 0 hugs the left, 1–3 are centred and 4 hugs the right.
        int alignment = 8388629;
        if (this.orientation == Orientation.VERTICAL) {
            if (position == 0) {
                alignment = 8388693;
            } else if (position == getCount() - 1) {
                alignment = 8388661;
            }
            tv.setPadding(0, 0, 4, 0);
            tv.setText(this.label.getValueText());
        } else if (this.orientation == Orientation.HORIZONTAL) {
            if (position == 0) {
                alignment = 8388627;
            } else if (position != getCount() - 1) {
                alignment = 17;
            }
            tv.setPadding(2, 0, 2, 0);
            tv.setText(this.label.getCompactText());
        } else {
            alignment = 17;
        }
        tv.setGravity(alignment);
        return convertView;
    }
}
