/*
 * Lists reference pages and databases, adds installed resource plugins, and opens the tapped
 * entry. buildItems adds a PIC database entry only when some installed activity answers the PIC
 * show-all action, and marks that entry and the chip database with the pseudo file names "*pic"
 * and "*chip". onListItemClick handles those two names itself: it starts the external PIC
 * activity, or the chip database page when online. Every other name goes to Risorse_view as an
 * asset URL.
 */
package it.android.demi.elettronica.lib;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.ListView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import it.android.demi.elettronica.util.AppUtils;

import java.util.HashMap;
import java.util.List;

public class Activity_Risorse extends ListActivityBase
{
	@Override
	public final void setupAnalytics()
	{
		tracker = GoogleAnalyticsTracker.a();
		tracker.a("UA-XXXXXXXX-X", this);
		tracker.a("/Tab_Risorse");
	}
	
	@Override
	public final void buildItems()
	{
		boolean hasPicDb;
		// MATCH_DEFAULT_ONLY limits the query to activities that accept the default category,
		// which an implicit startActivity like the one in onListItemClick needs. An empty result
		// therefore leaves the entry out.
		final Intent i = new Intent("it.android.demi.elettronica.db.pic.showall");
		PackageManager pm = getPackageManager();
		List<ResolveInfo> picDbHandlers = pm.queryIntentActivities(i, PackageManager.MATCH_DEFAULT_ONLY);

		hasPicDb = picDbHandlers.size() > 0;
		
		if(hasPicDb) {
			// The leading '*' marks a name that is not an asset file; onListItemClick checks for
			// it before building any asset URL.
			addUrlItem(StringRes.res_pic_db, IconRes.ic_pic, "*pic" ); //PIC
		}
		
		addUrlItem(StringRes.res_icsp, IconRes.ic_pic, "icsp.htm"); //ICSP
		addUrlItem(StringRes.res_chip_db, IconRes.ic_chip, "*chip" ); //ChipDb
		addUrlItem(StringRes.res_resistivity, IconRes.ic_resistivity, "resistivity.htm" ); //Resistivita
		addUrlItem(StringRes.res_awg, IconRes.ic_wire, "awg.htm"); //AWG Wire
		addUrlItem(StringRes.res_ampacity, IconRes.ic_ampacity, "ampacity.htm" ); //Ampacity
		addUrlItem(StringRes.res_res_serie, IconRes.ic_res, "res_serie.htm"); //Res. in Serie
		addUrlItem(StringRes.res_cond_std, IconRes.ic_capacitor, "cond_std.htm");
		addUrlItem(StringRes.res_cond_mark, IconRes.ic_cond_mark, "cond_mark.htm");
		addUrlItem(StringRes.res_circuit_symbols, IconRes.ic_circuit_symbols, "circuit_symbols.htm" ); //Simboli elettronici
		addUrlItem(StringRes.res_package_smd, IconRes.ic_package_smd, "package_smd.htm" ) ;  //Package
		addUrlItem(StringRes.res_abbrev, IconRes.ic_abbrev, "abbrev.htm"); //Abbreviazioni
		addUrlItem(StringRes.res_si_prefix, IconRes.ic_si_prefix, "si_prefix.htm"); //Prefissi SI
		addUrlItem(StringRes.res_ascii, IconRes.ic_ascii, "ascii.htm"); //Ascii
		addUrlItem(StringRes.res_porte_logiche, IconRes.ic_logic, "porte_logiche.htm"); //Porte logiche
		addUrlItem(StringRes.res_7400, IconRes.ic_logic, "7400.htm" ); // 74Xxx
		addUrlItem(StringRes.res_switch, IconRes.ic_switch, "switch.htm" ); // Interruttori
		addUrlItem(StringRes.res_ic_78xx, IconRes.ic_78xx, "ic_78xx.htm" ); // LM78xx
		addUrlItem(StringRes.res_batterie, IconRes.ic_batterie, "batterie.html"); //Batterie
		addUrlItem(StringRes.res_db, IconRes.ic_db, "db.htm"); //db
		
		// Plugins go after the fixed entries, so their positions follow the last asset item.
		loadPlugins("electrodroid.intent.category.RESOURCE_PLUGIN");
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		if (((HashMap<String, Object>) items.get(position)).get("category").toString().contentEquals("electrodroid.intent.category.RESOURCE_PLUGIN"))
		{
			String cls = ((HashMap<String, Object>) items.get(position)).get("class").toString();
			String pkg = ((HashMap<String, Object>) items.get(position)).get("pkg").toString();
			
			tracker.a("/Plugin/Risorse/" + cls);
			launchPlugin(this, pkg, cls, "electrodroid.intent.category.CALC_PLUGIN");
		} else
		{
			String url = ((HashMap<String, Object>) items.get(position)).get("url").toString();
		
			// The pseudo names are checked first, and the returns matter: without them these names
			// would fall through and be loaded as asset URLs.
			if (url.contentEquals("*pic"))
			{
				tracker.a("/PIC_database");
				final Intent i = new Intent("it.android.demi.elettronica.db.pic.showall");
				startActivity(i);
		    	return;
	    	}
			
			if(url.contentEquals("*chip"))
			{
				// Without a connection, dialog 6 from ListActivityBase is shown and no page opens.
				if(!AppUtils.isOnline(this))
				{
					showDialog(6);
					return;
				}
				
				tracker.a("/ChipDB");
				final Intent i = new Intent(this,Risorse_view.class);
				// The chip database page is itself the asset ic_chipdb.htm, loaded only after the
				// online check passes.
				i.putExtra(packageName + ".url_risorsa", "file:///android_asset/" + "ic_chipdb.htm");
				startActivity(i);
				return;
			}
			
			tracker.a("/Risorse_" + url);
			final Intent i = new Intent(this,Risorse_view.class);
			i.putExtra(packageName + ".url_risorsa", "file:///android_asset/" + url);
			startActivity(i);
		}
	}
}
