/*
 * Shows the catalogue of downloadable plugins, loaded in the background by PluginListLoader, and
 * marks each entry as installed or not. onCreate warns with dialog 9 when offline, then starts the
 * loader and binds a PluginAdapter to the same items list that parsePluginList fills. The fields
 * are package-private, so parsePluginList and helper classes in the package can reach them.
 */
package it.android.demi.elettronica.lib;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.os.Build;
import android.os.Bundle;
import android.widget.ProgressBar;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import it.android.demi.elettronica.util.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PluginList extends ListActivity {
    ArrayList items;
    PluginAdapter adapter;
    ProgressBar pbar;
    GoogleAnalyticsTracker tracker;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.plugin_list);
        
        if(!AppUtils.isOnline(this))
			showDialog(9);
        
        tracker = GoogleAnalyticsTracker.a();
		tracker.a("UA-XXXXXXXX-X", this);
		tracker.a("/Plugin_list");       
        
        pbar = (ProgressBar) findViewById(IdRes.progress_bar);
        
        items = new ArrayList();
        new PluginListLoader(this).execute();
        
        adapter = new PluginAdapter(this, this, items);
        setListAdapter(adapter);
    }
	
	// Adds the listed plugins whose min_sdk this device supports
	static void parsePluginList(PluginList list, JSONObject object) throws JSONException {
		// Each field is read with a throwing getter, so one plugin missing a key stops the parse
		// with JSONException, and plugins added before it stay in the list.
		JSONArray plugins = object.getJSONArray("p_list");
		for (int i = 0; i < plugins.length(); i++) {
			JSONObject plugin = plugins.getJSONObject(i);
			// For example, a plugin with min_sdk 8 is skipped on a device at SDK 7 and kept at SDK
			// 8 or above.
			if (plugin.getInt("min_sdk") <= Build.VERSION.SDK_INT) {
				HashMap<String, Object> item = new HashMap<String, Object>();
				item.put("title", plugin.getString("name"));
				item.put("auth", plugin.getString("auth"));
				item.put("icon", plugin.getString("icon"));
				item.put("desc", plugin.getString("desc"));
				String pkg = plugin.getString("pkg");
				item.put("pkg", pkg);
				// Installation is checked against the packages on this device at parse time.
				if (AppUtils.isPackageInstalled(list, pkg))
					item.put("installed", true);
				else
					item.put("installed", false);
				item.put("urld", plugin.getString("urld"));
				item.put("rate", plugin.getDouble("rate"));
				list.items.add(item);
			}
		}
	}
	
	@Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        switch(id){
        case 9:
        	// The dialog cannot be cancelled, so the user must press OK, which hands control to
        	// PluginInstallDialogListener.
        	dialog = new AlertDialog.Builder(this)
	    		.setTitle(StringRes.no_connection_title)
	    		.setMessage(StringRes.no_connection_msg)
	    		.setPositiveButton(StringRes.ok, new PluginInstallDialogListener(this)).setCancelable(false).create();
        	break;
        }
        return dialog;
    }
	
	@Override 
    protected void onDestroy() {
    	super.onDestroy(); 

    	// Stop the tracker when it is no longer needed.
    	tracker.b();
    	
    	tracker.d();
    }
}
