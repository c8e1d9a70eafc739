/*
 * Base list screen shared by the tab activities. onCreate sets the static package name, calls the
 * subclass's setupAnalytics and buildItems, and hands the resulting item list to an ItemAdapter.
 * Items are string-keyed maps built by addClassItem, addUrlItem and loadPlugins, and subclasses
 * read them back by position in their click handlers. Back requests a settings backup when that
 * service is available and then may ask before exiting; the class also supplies the exit and
 * no-connection dialogs.
 */
package it.android.demi.elettronica.lib;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class ListActivityBase extends ListActivity
{
	private ItemAdapter adapter;
	protected GoogleAnalyticsTracker tracker;
	protected ArrayList items;
	/**
	 * Static and overwritten on every onCreate, so it holds the package name for all subclasses,
	 * including for extra keys built at click time.
	 */
	protected static String packageName;
	/**
	 * Public, static and false unless set from outside this class; subclasses read it to choose
	 * the edition label and extra entries.
	 */
	public static boolean licensed = false;
	/**
	 * Tri-state cache: null until the first Back press checks the backup service, then fixed to
	 * true or false for the rest of the process.
	 */
	private static Boolean backupAvailable = null;

	abstract public void setupAnalytics();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(LayoutRes.list_activity);
		packageName = getPackageName();
		
		// setupAnalytics runs after packageName is set, so subclasses can read it there; items
		// must exist before buildItems because the add methods append to it.
		setupAnalytics();
		
		items = new ArrayList();
		buildItems();
	
		// The adapter is built only after buildItems has filled the list.
		adapter = new ItemAdapter(this, this, items);
		setListAdapter(adapter);
	}
	
	abstract public void buildItems();
	
	protected final void addClassItem(int itemTitle, int itemIcon, Class targetActivity)
	{
		final HashMap<String, Object> item = new HashMap<String, Object>();
		item.put("label", getResources().getString(itemTitle));
		item.put("icon", getResources().getDrawable(itemIcon));
		// An empty category marks a built-in entry; the subclass click handlers compare it with
		// the plugin category to pick a branch.
		item.put("category", "");
		item.put("class", targetActivity);
		
		items.add(item);
	}
	
	protected final void addUrlItem(int itemTitle, int itemIcon, String targetUrl)
	{
		final HashMap<String, Object> item = new HashMap<String, Object>();
		item.put("label", getResources().getString(itemTitle));
		item.put("icon", getResources().getDrawable(itemIcon));
		item.put("category", "");
		item.put("url", targetUrl);
		
		items.add(item);
	}
	
	protected final boolean loadPlugins(String category)
	{
		final PackageManager pm = getPackageManager();
		final Intent plugins = new Intent("electrodroid.intent.action.PLUGIN");
		plugins.addCategory(category);
		// GET_RESOLVED_FILTER makes each result carry its matched filter, which the loop reads for
		// the category name.
		List<ResolveInfo> launchables = pm.queryIntentActivities(plugins, PackageManager.GET_RESOLVED_FILTER);
		ActivityInfo ai;
		String className, pkgName, catName, actName;
		Drawable actIcon;
		
		for (ResolveInfo ri : launchables)
		{
		      ai = ri.activityInfo;
		      if(ai != null)
		      {
		    	  className = ai.name;
		    	  pkgName = ai.packageName;
		    	  // The stored category is the first one declared in the matched filter.
		    	  catName = ri.filter.getCategory(0);
		    	  actName = ai.loadLabel(pm).toString();
		    	  actIcon = ai.loadIcon(pm);
		    	  
		    	  final HashMap<String, Object> item = new HashMap<String, Object>();
		  		  item.put("label", actName);
				  item.put("icon", actIcon);
				  item.put("category", catName);
				  item.put("class", className);
				  item.put("pkg", pkgName);
				  
				  items.add(item);
		      }
		}
		
		// True if the query matched anything, even when every match was skipped for a null
		// activityInfo; the callers shown ignore the result.
		return launchables.size() > 0;
	}
	
	public final void launchPlugin(Context ctx, String pkg, String cls, String category)
	{
		// Any Throwable from starting the explicit plugin activity, for example when the plugin
		// has been removed, ends in a short error toast instead of a crash.
		try {
			final Intent i = new Intent("electrodroid.intent.action.PLUGIN");
			i.addCategory(category);
			i.setClassName(pkg, cls);
			startActivity(i);
        } catch (Throwable t)
        {
        	Toast.makeText(ctx, 
        	StringRes.plugin_launch_error, 
        	Toast.LENGTH_SHORT).show();
        }
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
	        	// The availability check runs once per process, and any Throwable it throws counts
	        	// as unavailable.
	        	if(backupAvailable == null) {
		        	try {
		        		BackupManagerHelper.checkAvailable();
		        		backupAvailable = true;
		        	} catch(Throwable t)
		        	{
		        		backupAvailable = false;
		        	}
	        	}
	        	if(backupAvailable)
	        	{
	        		Log.d("ElectroDroid", "Backup Manager available, using it now");
	            	BackupManagerHelper bh = new BackupManagerHelper(this);
	            	bh.requestBackup();
	        	} else
	        		Log.d("ElectroDroid", "Backup Manager not available");
	        	
	        	// Exit_Confirm defaults to true, so without a stored setting Back opens dialog 0
	        	// and is consumed; when it is false, Back gets the default handling.
	        	SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
	        	if(settings.getBoolean("Exit_Confirm", true))
	        		showDialog(0);
	        	else
	        		return super.onKeyDown(keyCode, event);
	        } else {
	        	return super.onKeyDown(keyCode, event);
	        }
	        return true;
	}
	
	@Override 
    protected void onDestroy() {
    	super.onDestroy(); // Don't forget to call the super method!

    	// Stop the tracker when it is no longer needed.
    	tracker.b();
    	
    	tracker.d();
    }
	
	@Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        // Id 0 is the exit confirmation used by onKeyDown, and id 6 is the no-connection notice
        // used by Activity_Risorse; any other id returns null.
        switch(id) {
        case 0:
        	dialog = new AlertDialog.Builder(this)
    		.setMessage(StringRes.exit_confirm)
    		.setCancelable(false).setPositiveButton(StringRes.yes, new ExitDialogListener(this))
    		.setNegativeButton(StringRes.no, null).create();
            break;
        case 6:
        	dialog = new AlertDialog.Builder(this)
	    		.setTitle(StringRes.no_connection_title)
	    		.setMessage(StringRes.no_connection_msg)
	    		.setPositiveButton(StringRes.ok, null).create();
	        break;
        default:
        	dialog = null;
        	break;
        }
        return dialog;
    }
}
