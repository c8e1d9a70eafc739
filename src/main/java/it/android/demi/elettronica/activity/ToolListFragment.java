/*
 * List tab that loads tool entries for its tab name from ListProvider through a loader and opens
 * the one clicked. A click reads the entry's class string, type bits and title id. Entries with a
 * lock bit must pass a stored-key check, and entries with a requirement bit show a message when
 * the requirement is unmet. The class string then picks an in-app activity, an HTML resource page
 * or an external plugin. Plugin-tab rows are read from the plugin table instead. The sort order
 * picked when the loader is created is checked again in onResume, which restarts the load if the
 * preference changed.
 */
package it.android.demi.elettronica.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.BaseColumns;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import it.android.demi.elettronica.R;
import it.android.demi.elettronica.adapter.ItemCursorAdapter;
import it.android.demi.elettronica.dialog.MessageDialogFragment;
import it.android.demi.elettronica.dialog.PluginInstallDialogFragment;
import it.android.demi.elettronica.provider.ListProvider;
import it.android.demi.elettronica.utils.Analytics;
import it.android.demi.elettronica.utils.FeatureFlags;
import it.android.demi.elettronica.utils.IntentUtil;
import it.android.demi.elettronica.utils.SignatureCheck;

public class ToolListFragment extends ListFragment implements
		LoaderManager.LoaderCallbacks {
	/**
	 * Created in onActivityCreated; the loader callbacks swap its cursor.
	 */
	private ItemCursorAdapter adapter;
	private SharedPreferences prefs;

	private String tabName;
	/**
	 * Order used by the last loader. It stays null until onCreateLoader runs, which keeps onResume
	 * from restarting before the first load.
	 */
	private String sortOrder;

	@Override
	public void onLoaderReset(Loader loader) {
		// Drops the adapter's cursor when the loader resets.
		adapter.swapCursor(null);
	}

	@Override
	public void onResume() {
		super.onResume();
		if(sortOrder != null && !sortOrder.equals(prefs.getString("List_Order", "pos_user")))
			getLoaderManager().restartLoader(0, null, this);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		if(getActivity() == null)
			return;

		// Footer item: open the upgrade screen
		if(id == -1) {
			Analytics.logEventWithString(getActivity(), "get_more_click", "source", tabName);

			Intent infoActivity = new Intent(getActivity(), InfoScreen.class);
			infoActivity.putExtra(getActivity().getPackageName() + ".tab", "get_pro");
			startActivity(infoActivity);
			return;
		}

		Intent item = null;
		Cursor c = null;

		// The plugin tab skips the tool lookup and leaves c null, so the plugin branch below runs.
		if(!tabName.equals("plug"))
			c = getActivity().getContentResolver().query(Uri.withAppendedPath(ListProvider.listUri, String.valueOf(id)),
					new String[]{"class", "tipo","nome"}, null, null, null);

		// An id with no tool row also falls through to the plugin branch.
		if(c != null && c.moveToFirst()) {
			// Starts locked; only a matching stored value below can clear it.
			boolean bloccato = true;
			String clazz = c.getString(0);
			int tipo = c.getInt(1);
			int idTitolo = c.getInt(2);
			c.close();

			// Datetime check
			c = getActivity().getContentResolver().query(Uri.withAppendedPath(ListProvider.posPersUri,
					String.valueOf(id)), new String[] {"u"}, null, null, null);

			// If no stored row is found, the entry stays locked.
			if(c != null && c.moveToFirst()) {
				long fookey = c.getLong(c.getColumnIndex("u"));
				c.close();
				// The low 20 bits must equal a value derived from the id. The bits above, after an
				// id-based transform, give a time in seconds that must be no earlier than now and
				// at most 315569260 seconds later.
				bloccato = (fookey & 0xfffff) != (((id + 1) * 451 ) ^ 0x3e2d1);
				if(!bloccato) {
					long elapsed = System.currentTimeMillis() / 1000 - (((((fookey >> 20) & 0xffffffffL) ^ ((id + 1) * 3494237L)) - 2111093474L));
					bloccato = !(elapsed <= 0 && elapsed >= -315569260L);
				}
			}

			// Opens the unlock screen only when the entry is still locked, its type has bit 2 but
			// not bit 1, and feature flag bit 1 is on; otherwise the entry opens as usual.
			if(bloccato && (tipo & 2) > 0 && (tipo & 1) == 0 &&
					(FeatureFlags.getInstance().getFlags() & 1) > 0) {
				Analytics.logEventWithString(getActivity(), "locked_feature_click", "class", clazz);

				Intent unlockDialog = new Intent(getActivity(), UFeature.class);
				unlockDialog.putExtra(getActivity().getPackageName() + ".selected_id", id);
				startActivity(unlockDialog);
				return;
			}

			// Type bit 0x100 marks entries that need IntentUtil's requirement; message 5 is shown
			// when it is unmet.
			if((tipo & 0x100) > 0 && !IntentUtil.isRequirementMet(getActivity()))
			{
				MessageDialogFragment.show(getActivity(), 5);
				return;
			}

			// A leading dot names a class under this app's base package; for example, .calc.Foo
			// becomes it.android.demi.elettronica.calc.Foo.
			if(clazz.startsWith(".")) {
				item = new Intent();
				item.setClassName(getActivity(), "it.android.demi.elettronica" +
						clazz);
			} else if(clazz.endsWith(".htm") || (clazz.endsWith(".html"))) {
				item = new Intent(getActivity(), Risorse_view.class);
				item.putExtra(getActivity().getPackageName() + ".url_risorsa", clazz);
				item.putExtra(getActivity().getPackageName() + ".tipo_risorsa", tabName);
				item.putExtra(getActivity().getPackageName() + ".id_titolo", idTitolo);
			} else if(clazz.endsWith(".db.pic")) {
				// If no activity handles the plugin action, item stays null and an install dialog
				// is shown instead.
				if(IntentUtil.hasActivityFor(getActivity(), "it.android.demi.elettronica.db.pic.showall")) {
					Analytics.logEventWithString(getActivity(), "plugin_launch", "plugin_name", "it.android.demi.elettronica.db.pic");
					item = new Intent("it.android.demi.elettronica.db.pic.showall");
					item.putExtra("it.android.demi.elettronica.db.pic.launched_from",
							getActivity().getPackageName().endsWith(".pro") ? "electrodroid pro" : "electrodroid");
				} else {
					PluginInstallDialogFragment dialog =  PluginInstallDialogFragment.newInstance(R.string.electrodroid_pic_error, "Pic_DB", "it.android.demi.elettronica.db.pic");
					dialog.show(getFragmentManager(), "Pic_DB");
				}
			} else if(clazz.startsWith("com.everycircuit")) {
				String caller = getActivity().getPackageName().contains(".pro") ? "electrodroid paid" : "electrodroid free";

				Bundle extra = new Bundle();
				extra.putString("caller", caller);

				// Launch Everycircuit, check install status
				if(IntentUtil.isPackageInstalled(getActivity(), "com.everycircuit")) {
					// The package checked first is used when both packages are installed.
					item = IntentUtil.findIntentActivity(getActivity(), "com.everycircuit", "electrodroid.intent.action.PLUGIN",
							"electrodroid.intent.category.CALC_PLUGIN", extra);
					Analytics.logEventWithString(getActivity(), "plugin_launch", "plugin_name", "com.everycircuit");
				} else if(IntentUtil.isPackageInstalled(getActivity(), "com.everycircuit.free")) {
					item = IntentUtil.findIntentActivity(getActivity(), "com.everycircuit.free", "electrodroid.intent.action.PLUGIN",
							"electrodroid.intent.category.CALC_PLUGIN", extra);
					Analytics.logEventWithString(getActivity(), "plugin_launch", "plugin_name", "com.everycircuit.free");
				} else {
					PluginInstallDialogFragment dialog =  PluginInstallDialogFragment.newInstance(R.string.tool_everycircuit, "Everycircuit", "com.everycircuit.free");
					dialog.show(getFragmentManager(), "Everycircuit");
				}
			}
		} else {
			// Closes a tool cursor that had no row before c is reused.
			if(c != null)
				c.close();
			// Plugin rows use ids offset by 1000; for example, list id 1003 queries plugin row 3.
			c = getActivity().getContentResolver().query(Uri.withAppendedPath(ListProvider.pluginUri,
					String.valueOf(id - 1000)), new String[] {"class", "pkg", "cat"}, null, null, null);

			if(c != null) {
				if(c.moveToFirst()) {
					String clazz = c.getString(0);
					String pkg = c.getString(1);
					String category = c.getString(2);
					c.close();

					if(pkg.endsWith(".db.pic")) {
						Analytics.logEventWithString(getActivity(), "plugin_launch", "plugin_name", "it.android.demi.elettronica.db.pic");
						item = new Intent("it.android.demi.elettronica.db.pic.showall");
						item.putExtra("it.android.demi.elettronica.db.pic.launched_from",
								getActivity().getPackageName().endsWith(".pro") ? "electrodroid pro" : "electrodroid");
					} else {
						item = IntentUtil.createPluginIntent(getActivity(), pkg, clazz, category);
						item.putExtra("it.android.demi.elettronica.launched_from",
								getActivity().getPackageName().contains(".pro") ? "electrodroid pro" : "electrodroid free");

						if(clazz.startsWith("com.everycircuit")) {
							String caller = getActivity().getPackageName().contains(".pro") ? "electrodroid paid" : "electrodroid free";
							item.putExtra("caller", caller);
						}

						Analytics.logEventWithString(getActivity(), "plugin_launch", "plugin_name", pkg);
					}
				} else
					c.close();
			}
		}

		// Closes any cursor that one of the paths above left open.
		if (c != null && !c.isClosed())
			c.close();

		if(item != null) {
			try {
				// The update runs before the launch. If the update throws, nothing opens; if the
				// launch throws, the update has already been applied. Either exception is dropped.
				Uri uri = Uri.withAppendedPath(ListProvider.posPersIncUri, String.valueOf(id));
				getActivity().getContentResolver().update(uri, null, null, null);

				startActivity(item);
			} catch (Exception ignore) {}
		}
	}

	/**
	 * Shows the list once data arrives, with animation only if the fragment is resumed.
	 */
	public void onCursorLoaded(Loader loader,
                               Cursor c) {
		adapter.swapCursor(c);
		if(isResumed())
			setListShown(true);
		else
			setListShownNoAnimation(true);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);

		// The plugin tab gets a footer button to browse more plugins. Other tabs get an ad footer
		// unless a licensed pro package has flag bit 2 set. Footers are added before
		// setListAdapter below.
		if(tabName.equals("plug")) {
			LinearLayout footer = new LinearLayout(getActivity());
			footer.setGravity(Gravity.CENTER);

			int padding = IntentUtil.dpToPx(getActivity(), 5);
			footer.setPadding(padding, padding * 2, padding, padding);

			Button getMore = new Button(getActivity());
			getMore.setText(R.string.plug_cat_more);
			getMore.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(getActivity(), PluginList.class));
				}
			});

			footer.addView(getMore);

			getListView().addFooterView(footer);
		} else if(!getActivity().getPackageName().endsWith(".pro") || !MainActivity.proLicensed ||
				(FeatureFlags.getInstance().getFlags() & 2) == 0) {

			View view = getActivity().getLayoutInflater().inflate(R.layout.ads, getListView(), false);
			getListView().addFooterView(view);
		}

		// Only the resource tab runs the signature check, and result 1 is logged.
		if(tabName.equals("ris"))
			if(SignatureCheck.showInvalidDialog(getActivity(), false) == 1)
				Analytics.logEventWithString(getActivity(), "certificare_error_plugin", "source", "resource_tab_load");

		adapter = new ItemCursorAdapter(getActivity(),
				R.layout.list_item, null, 0);

		setListAdapter(adapter);
		// Hidden until onCursorLoaded shows it.
		setListShown(false);
		getListView().setFastScrollEnabled(true);

		// Loader id 0 is the one onResume restarts.
		getLoaderManager().initLoader(0, null, this);
	}

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		onCursorLoaded(loader, (Cursor) data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());

		// Determine tab name
		Bundle args = getArguments();
		// When arguments lack tab_name, the value falls back to calc; the assignment happens
		// inside the condition.
		if ((args != null) &&
				((this.tabName = args.getString("tab_name")) == null)) {
			this.tabName = "calc";
		}

	}

	@Override
	public Loader onCreateLoader(int id, Bundle args) {
		Uri uri = Uri.withAppendedPath(ListProvider.tabUri, tabName);

		String[] projection = {BaseColumns._ID, "nome", "img", "tipo", "u"};

		// With flag bit 2, the user's List_Order preference applies (default pos_user); otherwise
		// the fixed pos order is used.
		if((FeatureFlags.getInstance().getFlags() & 2) > 0)
			sortOrder = prefs.getString("List_Order", "pos_user");
		else
			sortOrder = "pos";

		// count sorts in descending order, for example "count DESC"; other values are used as the
		// column name as they are.
		String order = sortOrder.equals("count") ? sortOrder + " DESC" : sortOrder;

		return new CursorLoader(getActivity(), uri, projection, null, null, order);
	}

	@Override
	public void onCreateOptionsMenu(android.view.Menu menu,
			MenuInflater inflater) {
		// The plugin tab has no order action.
		if(tabName.equals("plug"))
			menu.removeItem(R.id.action_order);
		else {
			MenuItem orderItem = menu.findItem(R.id.action_order);

			if(orderItem != null) {
				// Disabled when an order other than pos_user is active and flag bit 2 is on.
				if(!prefs.getString("List_Order", "pos_user").equals("pos_user")
						&& (FeatureFlags.getInstance().getFlags() & 2) > 0) {
					orderItem.setEnabled(false);
				} else
					orderItem.setEnabled(true);
			}
		}
	}
}
