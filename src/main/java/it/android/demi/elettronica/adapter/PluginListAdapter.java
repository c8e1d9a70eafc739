/*
 * Fills a list of plugins, each row showing icon, name, author, description and an install button.
 * getView reuses rows through a ViewHolder kept in the view tag and stores the row position on the
 * button. The one shared clickListener reads that position back to find the plugin, log an
 * analytics event and open its download URI.
 */
package it.android.demi.elettronica.adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import it.android.demi.elettronica.R;
import it.android.demi.elettronica.api.Plugins;
import it.android.demi.elettronica.utils.Analytics;

import java.util.ArrayList;

public class PluginListAdapter extends BaseAdapter {
    private Activity activity;
    /**
     * One listener serves every row. The position comes from the button tag set in getView and
     * must still index the current plugins list when the click arrives.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int pos = ((Integer) v.getTag()).intValue();
            String uri = PluginListAdapter.this.plugins.get(pos).getUrld();
            String pkg = PluginListAdapter.this.plugins.get(pos).getPkg();
            Analytics.logEventWithString(PluginListAdapter.this.activity, "plugin_install", "plugin_name", pkg);
            // Opens urld with ACTION_VIEW. If nothing handles it and the URI starts with "market",
            // it retries with the web details page for the package. A second failure is ignored.
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(uri));
            try {
                PluginListAdapter.this.activity.startActivity(intent);
            } catch (ActivityNotFoundException ana) {
                if (uri.startsWith("market")) {
                    Intent marketIntent = new Intent("android.intent.action.VIEW", Uri.parse("https://market.android.com/details?id=" + pkg));
                    try {
                        PluginListAdapter.this.activity.startActivity(marketIntent);
                    } catch (ActivityNotFoundException ignored) {
                    }
                }
            }
        }
    };
    /**
     * The caller's list is stored by reference, not copied.
     */
    private ArrayList<Plugins.PList> plugins;

    private class ViewHolder {
        TextView author;
        TextView description;
        Button installButton;
        ImageView icon;
        TextView name;
    }

    public PluginListAdapter(Activity act, ArrayList<Plugins.PList> plist) {
        this.activity = act;
        this.plugins = plist;
    }

    @Override
    public int getCount() {
        return this.plugins.size();
    }

    @Override
    public Object getItem(int index) {
        return this.plugins.get(index);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so rows cannot be told apart by id.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = this.activity.getLayoutInflater();
        ViewHolder holder;
        // A row is inflated only when no recycled view is offered. Its child views are looked up
        // once and cached in the ViewHolder stored as the tag, which the else branch reads back.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.plugin_item, parent, false);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.author = (TextView) convertView.findViewById(R.id.author);
            holder.description = (TextView) convertView.findViewById(R.id.description);
            holder.installButton = (Button) convertView.findViewById(R.id.plugin_install_button);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Picasso.get().load(this.plugins.get(position).getIcon()).into(holder.icon);
        holder.name.setText(this.plugins.get(position).getName());
        // plugin_author is a format string that takes the author as its one argument.
        holder.author.setText(String.format(this.activity.getString(R.string.plugin_author), this.plugins.get(position).getAuth()));
        holder.description.setText(this.plugins.get(position).getDesc());
        holder.installButton.setTag(Integer.valueOf(position));
        holder.installButton.setOnClickListener(this.clickListener);
        // Both branches set the text and the enabled state, because a recycled row may still carry
        // another plugin's state.
        if (this.plugins.get(position).isInstalled()) {
            holder.installButton.setText(R.string.plugin_installed);
            holder.installButton.setEnabled(false);
        } else {
            holder.installButton.setText(R.string.plugin_install);
            holder.installButton.setEnabled(true);
        }
        return convertView;
    }
}
