/*
 * Lists the calculator and converter screens in the list built by ListActivityBase, then appends
 * any installed calculator plugins, and opens whichever entry is tapped. The base class calls
 * setupAnalytics and then buildItems during onCreate, after packageName has been set, so both can
 * read it along with the static licensed flag. Built-in entries carry a Class under "class" and an
 * empty "category", while plugin entries carry their category and their class and package names as
 * strings. onListItemClick picks its branch by comparing that category.
 */
package it.android.demi.elettronica.lib;

import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.ListView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import it.android.demi.elettronica.util.AdFreeUtils;
import it.android.demi.elettronica.util.AppUtils;
import it.android.demi.elettronica.calc.Calc_Rratio;
import it.android.demi.elettronica.calc.Calc_ampl;
import it.android.demi.elettronica.calc.Calc_charge;
import it.android.demi.elettronica.calc.Calc_consumo;
import it.android.demi.elettronica.calc.Calc_dissipaz;
import it.android.demi.elettronica.calc.Calc_filtri;
import it.android.demi.elettronica.calc.Calc_ind;
import it.android.demi.elettronica.calc.Calc_ind_design;
import it.android.demi.elettronica.calc.Calc_led;
import it.android.demi.elettronica.calc.Calc_lm317;
import it.android.demi.elettronica.calc.Calc_ne555;
import it.android.demi.elettronica.calc.Calc_ohm;
import it.android.demi.elettronica.calc.Calc_partitore;
import it.android.demi.elettronica.calc.Calc_pcb_trace;
import it.android.demi.elettronica.calc.Calc_reattanza;
import it.android.demi.elettronica.calc.Calc_res;
import it.android.demi.elettronica.calc.Calc_res_inv;
import it.android.demi.elettronica.calc.Calc_res_smd;
import it.android.demi.elettronica.calc.Calc_ser_par;
import it.android.demi.elettronica.calc.Calc_volt_drop;
import it.android.demi.elettronica.conv.Conv_adc;
import it.android.demi.elettronica.conv.Conv_db;
import it.android.demi.elettronica.conv.Conv_freq;

import java.util.HashMap;

public class Activity_Calcolatori extends ListActivityBase
{	
	@Override
	public final void setupAnalytics()
	{
		tracker = GoogleAnalyticsTracker.a();
		tracker.a("UA-XXXXXXXX-X", this);
		tracker.a("/Tab_Calcolatori");
		
		// The edition label comes from two checks: a package name containing ".pro" with licensed
		// true gives "Pro", ".pro" without licensed gives "Pro - No Licenza", and any other
		// package name gives "Free".
		if (packageName.contains(".pro")) {
			if(licensed)
				tracker.setCustomVar(1, "Versione", "Pro", 1);
			else
				tracker.setCustomVar(1, "Versione", "Pro - No Licenza", 1);
		} else
			tracker.setCustomVar(1, "Versione", "Free", 1);
		// Slots 2 to 5 record app version, Android release, connectivity and ad-free state; the
		// last argument is 1 for the first three slots and 2 for the two state values, which
		// toString turns into "true" or "false".
		tracker.setCustomVar(2, "Versione App Num", AppUtils.getVersionName(this), 1);
		tracker.setCustomVar(3, "Versione Android", Build.VERSION.RELEASE, 1);
		tracker.setCustomVar(4, "Internet Connection", AppUtils.isOnline(this).toString(), 2);
		tracker.setCustomVar(5, "AdFree Active", AdFreeUtils.isAdFreeActive(this).toString(), 2);
	}
	
	
	@Override
	public final void buildItems() {
		// Entries appear in the order they are added, and the position passed to onListItemClick
		// indexes this same order.
		addClassItem(StringRes.calc_res, IconRes.ic_res, Calc_res.class);
		
		// The inverse resistor calculator is added only in a licensed pro build, so in any other
		// build every later entry sits one position earlier.
		if(packageName.contains(".pro") && licensed)
		{
			addClassItem(StringRes.calc_res_inv, IconRes.ic_res, Calc_res_inv.class);
		}
		
		addClassItem(StringRes.calc_res_smd, IconRes.ic_res_smd, Calc_res_smd.class);
		addClassItem(StringRes.calc_ind, IconRes.ic_ind, Calc_ind.class);
		addClassItem(StringRes.calc_ohm, IconRes.ic_ohm, Calc_ohm.class);
		addClassItem(StringRes.calc_reattanza, IconRes.ic_reattanza, Calc_reattanza.class);
		addClassItem(StringRes.calc_filtri, IconRes.ic_filtri, Calc_filtri.class);
		addClassItem(StringRes.calc_partitore, IconRes.ic_partitore, Calc_partitore.class);
		addClassItem(StringRes.calc_rratio, IconRes.ic_rratio, Calc_Rratio.class);
		addClassItem(StringRes.calc_ser_par, IconRes.ic_ser_par, Calc_ser_par.class);
		addClassItem(StringRes.calc_charge, IconRes.ic_capacitor, Calc_charge.class);
		addClassItem(StringRes.calc_ampl, IconRes.ic_ampl, Calc_ampl.class);
		addClassItem(StringRes.calc_led, IconRes.ic_led, Calc_led.class);
		addClassItem(StringRes.calc_lm317, IconRes.ic_lm317, Calc_lm317.class);
		addClassItem(StringRes.calc_ne555, IconRes.ic_ne555, Calc_ne555.class);
		addClassItem(StringRes.calc_dissipaz, IconRes.ic_dissipaz, Calc_dissipaz.class);
		addClassItem(StringRes.calc_consumo, IconRes.ic_consumo, Calc_consumo.class);
		addClassItem(StringRes.calc_ind_design, IconRes.ic_ind_design, Calc_ind_design.class);
		addClassItem(StringRes.calc_volt_drop, IconRes.ic_wire, Calc_volt_drop.class);
		addClassItem(StringRes.calc_pcb_trace, IconRes.ic_pcb_trace, Calc_pcb_trace.class);
		addClassItem(StringRes.conv_db, IconRes.ic_db, Conv_db.class );  //dB
		addClassItem(StringRes.conv_freq, IconRes.ic_freq, Conv_freq.class );//Hertz
		addClassItem(StringRes.conv_adc, IconRes.ic_adc, Conv_adc.class);
		
		// Plugins are added after all built-in entries, so they fill the tail of the list.
		loadPlugins("electrodroid.intent.category.CALC_PLUGIN");
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// addClassItem stores an empty category, so only plugin entries match here and take the
		// string-based branch.
		if (((HashMap<String, Object>) items.get(position)).get("category").toString().contentEquals("electrodroid.intent.category.CALC_PLUGIN"))
		{
			String cls = ((HashMap<String, Object>) items.get(position)).get("class").toString();
			String pkg = ((HashMap<String, Object>) items.get(position)).get("pkg").toString();
			
			tracker.a("/Plugin/Calc/" + cls);
			launchPlugin(this, pkg, cls, "electrodroid.intent.category.CALC_PLUGIN");
		} else {
			// For built-in entries "class" holds a Class object, and the tracked name is its
			// simple name: "it.android.demi.elettronica.calc.Calc_ohm" yields "/Calc_ohm" because
			// the substring starts just after the last dot.
			Class cls = (Class<Object>) ((HashMap<String, Object>) items.get(position)).get("class");
			String clsName = cls.getName();
			tracker.a("/" + clsName.substring(clsName.lastIndexOf('.') + 1));
			startActivity(new Intent(this, cls));
		}
	}
}
