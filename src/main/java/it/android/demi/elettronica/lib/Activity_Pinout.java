/*
 * Lists connector pinout pages, each backed by an HTML file in the app assets, followed by any
 * installed pinout plugins, and opens the tapped one. Built-in entries are added through
 * addUrlItem with an asset file name and an empty category, while plugin entries come from
 * loadPlugins with their category, class and package. A tapped asset entry is shown by
 * Risorse_view, which reads the full asset URL from an extra keyed by the package name.
 */
package it.android.demi.elettronica.lib;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.util.HashMap;

public class Activity_Pinout extends ListActivityBase
{
	@Override
	public final void setupAnalytics()
	{
		tracker = GoogleAnalyticsTracker.a();
		tracker.a("UA-XXXXXXXX-X", this);
		tracker.a("/Tab_Pinout");
	}
	
	@Override
	public final void buildItems() {
		// Each string is a file name relative to the assets folder; the asset URL prefix is added
		// only when the entry is opened.
		addUrlItem(StringRes.pinout_usb, IconRes.ic_usb, "usb.htm");
		addUrlItem(StringRes.pinout_serial, IconRes.ic_serial, "serial.htm");
		addUrlItem(StringRes.pinout_par, IconRes.ic_par, "par.htm");
		addUrlItem(StringRes.pinout_ethernet, IconRes.ic_ethernet, "ethernet.htm");//Ethernet
		addUrlItem(StringRes.pinout_rj_plug, IconRes.ic_rj_plug, "rj_plug.htm");
		addUrlItem(StringRes.pinout_scart, IconRes.ic_scart, "scart.htm");//SCART
		addUrlItem(StringRes.pinout_dvi, IconRes.ic_dvi, "dvi.htm");//DVI
		addUrlItem(StringRes.pinout_hdmi, IconRes.ic_hdmi, "hdmi.htm");//HDMI
		addUrlItem(StringRes.pinout_displayport, IconRes.ic_displayport, "displayport.htm");//DisplayPort
		addUrlItem(StringRes.pinout_vga, IconRes.ic_vga, "vga.htm");//VGA
		addUrlItem(StringRes.pinout_s_vid, IconRes.ic_s_vid, "s_vid.htm");//S-VIDEO
		addUrlItem(StringRes.pinout_vesa, IconRes.ic_vesa,"vesa.htm");//VESA
		addUrlItem(StringRes.pinout_jack, IconRes.ic_jack, "jack.htm" );
		addUrlItem(StringRes.pinout_firew, IconRes.ic_firew, "firew.htm" );
		addUrlItem(StringRes.pinout_rca, IconRes.ic_rca, "rca.htm" );
		addUrlItem(StringRes.pinout_xlr, IconRes.ic_xlr, "xlr.htm" );
		addUrlItem(StringRes.pinout_atx_24pin, IconRes.ic_atx_24pin, "atx_24pin.htm");
		addUrlItem(StringRes.pinout_atx_molex, IconRes.ic_atx_molex, "atx_molex.htm");
		addUrlItem(StringRes.pinout_ata, IconRes.ic_ata, "ata.htm");//ATA
		addUrlItem(StringRes.pinout_ps2, IconRes.ic_ps2, "ps2.htm");
		addUrlItem(StringRes.pinout_25_pair, IconRes.ic_25_pair, "25_pair.htm");
		addUrlItem(StringRes.pinout_fiber, IconRes.ic_fiber, "fiber.htm");//Fibra Ottica
		addUrlItem(StringRes.pinout_midi, IconRes.ic_midi, "midi.htm"); //Cavo Midi
		addUrlItem(StringRes.pinout_midi_game, IconRes.ic_midi_game, "midi_game.htm"); //Cavo Midi game
		addUrlItem(StringRes.pinout_ipod, IconRes.ic_ipod, "ipod.htm"); //Cavo IPod
		addUrlItem(StringRes.pinout_pdmi, IconRes.ic_pdmi, "pdmi.htm");
		addUrlItem(StringRes.pinout_obd, IconRes.ic_obd, "obd.htm");
		
		// Plugins are appended after the fixed pages, so plugin positions start right after the
		// last asset entry.
		loadPlugins("electrodroid.intent.category.PINOUT_PLUGIN");
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Only plugin entries carry a non-empty category, so asset entries fall to the else
		// branch.
		if (((HashMap<String, Object>) items.get(position)).get("category").toString().contentEquals("electrodroid.intent.category.PINOUT_PLUGIN"))
		{
			String cls = ((HashMap<String, Object>) items.get(position)).get("class").toString();
			String pkg = ((HashMap<String, Object>) items.get(position)).get("pkg").toString();
			
			tracker.a("/Plugin/Pinout/" + cls);
			launchPlugin(this, pkg, cls, "electrodroid.intent.category.CALC_PLUGIN");
		} else {
			String url = ((HashMap<String, Object>) items.get(position)).get("url").toString();
			tracker.a("/Pinout_" + url);
			Intent i = new Intent(this,Risorse_view.class);
			// The extra key is the package name plus ".url_risorsa", the same key Risorse_view
			// builds from getPackageName, so packageName must already have been set by the base
			// onCreate.
			i.putExtra(packageName + ".url_risorsa", "file:///android_asset/" + url);
			startActivity(i);
		}
	}
}
