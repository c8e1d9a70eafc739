// Stand-in for the open-source licences screen: a plain scrolling list of the libraries the app uses, built in code.
package com.google.android.gms.oss.licenses;

import android.app.Activity;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class OssLicensesMenuActivity extends Activity {
    private static final String APACHE_2 = "Apache License 2.0";

    /** Library name and licence, in the order shown. */
    private static final String[][] LIBRARIES = {
            {"AndroidX (AppCompat, Core, Fragment, Multidex, RecyclerView, ViewPager2, ConstraintLayout, "
                    + "CardView, CoordinatorLayout, Transition)", APACHE_2},
            {"Material Components for Android", APACHE_2},
            {"Retrofit", APACHE_2},
            {"OkHttp", APACHE_2},
            {"Okio", APACHE_2},
            {"Gson", APACHE_2},
            {"Picasso", APACHE_2},
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra("title");
        setTitle(title != null ? title : "Open source licenses");

        int pad = dp(16);
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setPadding(pad, pad / 2, pad, pad / 2);
        if (getActionBar() == null) {
            // No action bar in this theme: the title heads the list instead.
            list.addView(row(getTitle(), 20, pad / 2));
        }
        // Unlike the Play services licences screen, which lists the libraries its Gradle plugin
        // found and opens a licence's text when its row is tapped, this list is fixed in code,
        // shows only each licence's name and does nothing when a row is tapped.
        for (String[] library : LIBRARIES) {
            list.addView(row(library[0], 16, pad / 2));
            list.addView(row(library[1], 13, 0));
        }

        ScrollView scroll = new ScrollView(this);
        scroll.addView(list);
        setContentView(scroll);
    }

    private TextView row(CharSequence text, int sizeSp, int topPadding) {
        TextView view = new TextView(this);
        view.setText(text);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        view.setPadding(0, topPadding, 0, 0);
        return view;
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
