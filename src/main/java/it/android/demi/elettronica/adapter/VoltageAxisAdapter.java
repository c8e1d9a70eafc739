package it.android.demi.elettronica.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import it.android.demi.elettronica.lib.ValueField;

/**
 * Axis labels for a voltage chart: volts with no decimals on the vertical axis, seconds with two
 * decimals on the horizontal one.
 */
public class VoltageAxisAdapter extends com.fima.chartview.LabelAdapter {
    private Activity activity;
    private ValueField label;
    private Orientation orientation;

    public enum Orientation {
        HORIZONTAL,
        VERTICAL
    }

    public VoltageAxisAdapter(Activity activity, Orientation orientation) {
        this.activity = activity;
        this.orientation = orientation;
        this.label = new ValueField("", 0.0d, "V", activity);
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
        // END|CENTER_VERTICAL. Vertically, the first label is END|BOTTOM and the last is END|TOP.
        // Horizontally, the first is START aligned, the middle ones are centred, and the last
        // stays END.
        int gravity = 8388629;
        if (this.orientation == Orientation.VERTICAL) {
            if (position == 0) {
                gravity = 8388693;
            } else if (position == getCount() - 1) {
                gravity = 8388661;
            }
            tv.setPadding(0, 0, 4, 0);
            // The unit is set on every call. The decimals from the horizontal branch are never
            // undone here, so one instance serves only one orientation.
            this.label.setUnit("V");
        } else if (this.orientation == Orientation.HORIZONTAL) {
            if (position == 0) {
                gravity = 8388627;
            } else if (position != getCount() - 1) {
                gravity = 17;
            }
            tv.setPadding(2, 0, 2, 0);
            this.label.setUnit("s");
            this.label.setDecimals(2);
        } else {
            gravity = 17;
        }
        tv.setGravity(gravity);
        // The value is set after unit and decimals so the text reflects them.
        this.label.setValue(getItem(position));
        tv.setText(this.label.getValueText());
        return convertView;
    }
}
