/*
 * Shows the plugins offered by the server that this device and app version can run. onCreate wires
 * the views, builds a Retrofit client with the Gson converter and calls loadPlugins, which the
 * retry button also calls. loadPlugins empties the shared list and fetches asynchronously; its
 * callback then either fills the list and notifies the adapter or shows the error panel. The
 * adapter holds the same ArrayList instance, so the list is always changed in place and never
 * replaced. When IntentUtil reports the app as unsupported, a dialog whose only choice closes the
 * activity is shown.
 */
package it.android.demi.elettronica.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import it.android.demi.elettronica.R;
import it.android.demi.elettronica.adapter.PluginListAdapter;
import it.android.demi.elettronica.api.ElectroApiInterface;
import it.android.demi.elettronica.api.Plugins;
import it.android.demi.elettronica.utils.Analytics;
import it.android.demi.elettronica.utils.IntentUtil;

import java.io.IOException;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class PluginList extends LocalizedActivity {

    private PluginListAdapter adapter;
    private ElectroApiInterface api;
    private LinearLayout errorLayout;
    private ProgressBar progressBar;
    /**
     * Raw list shared by reference with the adapter; the response callback adds Plugins.PList
     * entries to it.
     */
    private ArrayList plugins;

    /**
     * Reveals the error panel and sets its text; loadPlugins hides the panel again before each new
     * fetch.
     */
    private void showError(String message) {
        errorLayout.setVisibility(View.VISIBLE);
        TextView errorText = (TextView) findViewById(R.id.error_text);
        errorText.setText(message);
    }

    /**
     * Not cancelable, so the only way to dismiss it is OK, which finishes the activity.
     */
    private void showExitDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.unsupported_version)
                .setMessage(R.string.please_update_the_app)
                .setPositiveButton(R.string.ok, (dialog, which) -> finish())
                .setCancelable(false)
                .show();
    }

    /**
     * Resets the screen to the loading state and empties the list before the request, so a retry
     * never appends to old entries. Both callbacks hide the progress bar as their last step.
     */
    public void loadPlugins() {
        errorLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        plugins.clear();
        api.getPlugins().enqueue(new Callback<Plugins>() {
            @Override
            public void onFailure(@NonNull Call<Plugins> call, @NonNull Throwable t) {
                // A canceled call shows no error and logs nothing, but the spinner is still hidden
                // below.
                if (!call.isCanceled()) {
                    // Retrofit reports network problems as IOException, which gets the
                    // no-connection text. Any other throwable, such as a conversion failure, gets
                    // the no-result text.
                    if (t instanceof IOException) {
                        showError(getString(R.string.no_net_connect_default));
                    } else {
                        showError(getString(R.string.no_result_default));
                    }
                    Analytics.logEventWithString(PluginList.this, "plugin_list_fail", "error", t.getMessage());
                }
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onResponse(@NonNull Call<Plugins> call, @NonNull Response<Plugins> response) {
                // Only HTTP 2xx counts as success. Any other code goes to the else branch, so a
                // 404 shows the no-connection text followed by "Code: 404".
                if (response.isSuccessful()) {
                    Plugins plist = response.body();
                    for (Plugins.PList pl : plist.getPList()) {
                        // A plugin is kept only if both its minimum Android API level and its
                        // minimum host-app version code are at or below the current ones. For
                        // example, a plugin with minSdk 21 is dropped on a device running API 19.
                        if (pl.getMinSdk() <= Build.VERSION.SDK_INT &&
                                pl.getMinEdv() <= IntentUtil.getVersionCode(PluginList.this)) {
                            // The installed state is worked out for each plugin at load time so
                            // the adapter can display it.
                            pl.setInstalled(IntentUtil.isPackageInstalled(PluginList.this, pl.getPkg()));
                            plugins.add(pl);
                        }
                    }
                    // The adapter reads the shared list directly, so a notify is enough to refresh
                    // the rows.
                    adapter.notifyDataSetChanged();
                } else {
                    showError(getString(R.string.no_net_connect_default) + "\nCode: " + response.code());
                    Analytics.logEventWithLong(PluginList.this, "plugin_list_error", "error", response.code());
                }
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.list);

        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The check does not stop onCreate; the list still loads behind the dialog.
        if (!IntentUtil.isAppSupported(this)) showExitDialog();

        TextView title = (TextView) findViewById(R.id.list_title);
        title.setText(getString(R.string.select_plugin_title, getString(R.string.app_name)));

        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        errorLayout = (LinearLayout) findViewById(R.id.error_layout);
        Button retryButton = (Button) findViewById(R.id.retry);
        retryButton.setOnClickListener(v -> loadPlugins());
        // This same instance is passed to the adapter on the next line, and loadPlugins changes it
        // in place.
        plugins = new ArrayList();
        adapter = new PluginListAdapter(this, plugins);
        ListView list = (ListView) findViewById(android.R.id.list);
        list.setAdapter(adapter);
        // The base URL comes from IntentUtil.serverUrl with a default, and the API interface built
        // from it serves every loadPlugins call.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(IntentUtil.serverUrl(this, "https://docsite.example/api/"))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        api = retrofit.create(ElectroApiInterface.class);

        // First fetch. It has to come after the views, list, adapter and api are assigned, because
        // loadPlugins and its callbacks use all of them.
        loadPlugins();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            // The action bar's Up arrow behaves like Back.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Analytics.logCurrentScreen(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Analytics.activityStopped(this);
    }
}
