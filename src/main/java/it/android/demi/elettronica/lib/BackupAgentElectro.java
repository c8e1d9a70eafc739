/*
 * Registers one backup helper, under a single key, covering the default preferences file plus the
 * "Calc_Setting" and "App_Setting" preference files.
 */
package it.android.demi.elettronica.lib;

import android.app.backup.BackupAgentHelper;
import android.app.backup.SharedPreferencesBackupHelper;

public class BackupAgentElectro extends BackupAgentHelper
{

   @Override
   public void onCreate() {
	   SharedPreferencesBackupHelper helper = new SharedPreferencesBackupHelper(this,
		   getPackageName() + "_preferences", "Calc_Setting", "App_Setting");
       addHelper("electrodroid_prefs", helper);
   }
}
