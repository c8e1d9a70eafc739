/*
 * Base tab screen that provides the shared options menu, the about and welcome dialogs, and a
 * start-up check. checkVersionUpgrade compares the stored version code with the installed one to
 * show the welcome screen once per upgrade, then starts a database update when online. The menu
 * opens the welcome screen, the settings, the plugin list or the about dialog.
 */
package it.android.demi.elettronica.lib;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import it.android.demi.elettronica.util.AppUtils;

public class TabActivityBase extends TabActivity
{
	protected static String appName;
	int currentVersion; 
	
	protected final void checkVersionUpgrade()
	{
    	SharedPreferences settings = getSharedPreferences("App_Setting", Context.MODE_PRIVATE);
        // A first run has no stored value and reads 0, so any positive version code shows the
        // welcome screen.
        int version = settings.getInt("App_Version", 0);
       
        currentVersion = AppUtils.getVersionCode(this);
        if(currentVersion > version)
        {
        	String pkg = getPackageName();
        	Intent i = new Intent(this,WelcomeScreen.class);
        	// The extra key is the package name plus ".welcome_screen", set to true only on this
        	// upgrade path and not when the menu opens the welcome screen.
        	i.putExtra(pkg+".welcome_screen", true);
        	startActivity(i);
    		// We need an Editor object to make preference changes.
    		SharedPreferences.Editor editor = settings.edit();
    		// Saving the current code means the welcome screen appears again only after the next
    		// version code increase.
    		editor.putInt("App_Version", currentVersion);
    		// Commit the edits!
    		editor.commit();
        }
        // The database update runs on every call while online, whether or not the version changed.
        if(AppUtils.isOnline(this))
		{
			DatabaseUpdateTask task = new DatabaseUpdateTask(this);	
			task.execute();
		}
	}
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(MenuRes.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
    	if (item.getItemId() == IdRes.menu_welcome) {
    		startActivity(new Intent(this,WelcomeScreen.class));
    	} else if (item.getItemId() == IdRes.menu_about) {
    		
    		showDialog(5);
    	} else if (item.getItemId() == IdRes.menu_settings) {
    		startActivity(new Intent(this,Activity_Settings.class));
    	} else if (item.getItemId() == IdRes.menu_plugins)
    	{
    		startActivity(new Intent(this,PluginList.class));
    	}
    		
    	// Returns true for every item, including ids not matched above.
    	return true;
    }
	
	@Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        AlertDialog.Builder builder; 
        switch(id){

        // Id 5 is the about box opened from the menu; id 10 is a non-cancelable welcome prompt
        // whose buttons are handled by WelcomeDialogListener and CancelDialogListener.
        case 5:
        	dialog = new AlertDialog.Builder(this)
	    		.setTitle(StringRes.about_title)
	    		.setMessage(getString(StringRes.about_text1)+
	    					getString(StringRes.about_text2))
	    		.setPositiveButton(StringRes.ok, null).create();
        	break;
        case 10:
        	builder = new AlertDialog.Builder(this);
        	builder.setMessage(StringRes.welcome_msg)
            	.setCancelable(false)
            	.setPositiveButton(StringRes.welcome_yes, new WelcomeDialogListener(this));
        	builder.setNegativeButton(StringRes.welcome_no, new CancelDialogListener(this));

            dialog = builder.create();
        	break;
        }
        return dialog;
    }
}
