/*
 * Lets the user browse LEDs from ElectronicsDatabase and add, edit or delete custom ones. The list
 * and an edit panel share the screen: opening the panel hides the list, and saving or the back key
 * brings the list back. The save button's tag holds -1 for a new LED or the id of the LED being
 * edited, and saving inserts or updates to match before the list is reloaded. The voltage and
 * current fields open SetValueDialog for input and receive the value in onActivityResult, and each
 * change of the show-all checkbox is returned to the caller as the result.
 */
package it.android.demi.elettronica.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;

import it.android.demi.elettronica.R;
import it.android.demi.elettronica.activity.LocalizedActivity;
import it.android.demi.elettronica.utils.Analytics;

import java.util.ArrayList;

public class EditLEDList extends LocalizedActivity implements View.OnClickListener, Analytics.ScreenNamed {

    /**
     * Carries the show-all choice back to the starting activity; it is set as the result on every
     * checkbox change.
     */
    private Intent resultIntent;

    private RelativeLayout editPanel;
	private ValueField vfInput;
	private ValueField ifInput;
	private TextView nameView;
	private TextView noteView;
    private CheckBox showAllCheckBox;
	private ListView listView;
    private Button saveButton;
    private String packageName;

    /**
     * Default Vf and If from the launching intent, used to prefill the panel for a new LED.
     */
    private double vfValue, ifValue;

    /**
     * Opens a fresh database connection, fills a list with every LED or only the custom ones
     * depending on the checkbox, and closes the connection before returning.
     */
    private ArrayList loadLeds(){
        ArrayList leds = new ArrayList();
        ElectronicsDatabase db = new ElectronicsDatabase(this);

        db.open();

        if(showAllCheckBox.isChecked())
            db.loadLeds(leds, false);
        else
            db.loadCustomLeds(leds, false);

        db.close();
        return leds;
    }

    @Override
    public String getScreenName() {
        return "Calc/Calc_led/EditLEDList";
    }

    /**
     * Shows one row per LED, with edit and delete buttons only for custom entries; those buttons
     * carry the LED id in their tag for the two shared click listeners.
     */
    public class LedListAdapter extends BaseAdapter{
        private class LedViewHolder{
            TextView descriptionView;
            Button deleteButton;
            Button editButton;
        }
        public ArrayList items;
        Activity activity;
        
        /**
         * The list passed in becomes the items, and getView casts each element to LedItem.
         */
        public LedListAdapter(Activity inActivity, ArrayList<ElectronicsDatabase.LedItem> theItems){
            this.activity = inActivity;
            this.items = theItems;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            LedViewHolder viewHolder;
            LayoutInflater li = activity.getLayoutInflater();
            // A row is inflated only when no recycled view is supplied, and its child views are
            // cached in a holder stored as the row's tag.
            if(view == null){
                view = li.inflate(R.layout.list_led_row, viewGroup, false);
                viewHolder = new LedViewHolder();
                viewHolder.descriptionView = view.findViewById(R.id.ledDescription);
                viewHolder.editButton = view.findViewById(R.id.editLedButton);
                viewHolder.deleteButton = view.findViewById(R.id.deleteLedButton);
                view.setTag(viewHolder);
            }
            else
                viewHolder = (LedViewHolder)view.getTag();

            ElectronicsDatabase.LedItem item = (ElectronicsDatabase.LedItem)items.get(position);
            viewHolder.descriptionView.setText(item.toString());
            // Rows are recycled, so visibility is set in both branches; otherwise a row reused
            // from a custom LED would keep its buttons.
            if(item.isCustom()) {
                viewHolder.deleteButton.setVisibility(View.VISIBLE);
                viewHolder.editButton.setVisibility(View.VISIBLE);
                viewHolder.deleteButton.setTag(item.getId());
                viewHolder.deleteButton.setOnClickListener(deleteClickListener);
                viewHolder.editButton.setTag(item.getId());
                viewHolder.editButton.setOnClickListener(editClickListener);
            } else {
                viewHolder.deleteButton.setVisibility(View.GONE);
                viewHolder.editButton.setVisibility(View.GONE);
            }

            return view;
        }
        private View.OnClickListener editClickListener = new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // Only this path hides the list; editLed itself leaves the list's visibility
                // unchanged.
                editLed((Integer)view.getTag());
                listView.setVisibility(View.INVISIBLE);
            }
        };

        private View.OnClickListener deleteClickListener = view -> deleteLed((Integer)view.getTag());
    }

	/**
	 * Writes the panel fields to the LED with this id, then closes the panel and reloads the list.
	 */
	void updateLed(int ledId){
        ElectronicsDatabase db = new ElectronicsDatabase(this);
        db.open();
        db.updateCustomLed(ledId, nameView.getText().toString(), noteView.getText().toString(), vfInput.getValue(), ifInput.getValue());
        db.close();
        editPanel.setVisibility(View.GONE);
        this.listView.setVisibility(View.VISIBLE);
        refreshList();
    }

    void refreshList() {
        // A new adapter over freshly loaded rows replaces the old one instead of changing the old
        // adapter's items.
        LedListAdapter adapter = new LedListAdapter(this, loadLeds());
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

	void startNewLed(){
        editPanel.setVisibility(View.VISIBLE);
        nameView.setText("");
        noteView.setText("");
        vfInput.setValue(vfValue);
        ifInput.setValue(ifValue);
        // -1 tells the save handler to insert a new LED.
        saveButton.setTag(-1);
        listView.setVisibility(View.INVISIBLE);
    }

	void insertLed(){
        ElectronicsDatabase db = new ElectronicsDatabase(this);
        db.open();
        db.insertCustomLed(nameView.getText().toString(), noteView.getText().toString(), vfInput.getValue(), ifInput.getValue());
        db.close();
        editPanel.setVisibility(View.GONE);
        this.listView.setVisibility(View.VISIBLE);
        refreshList();
    }

    void editLed(int ledId) {
        ElectronicsDatabase db = new ElectronicsDatabase(this);
        db.open();
        ElectronicsDatabase.LedItem led = db.getLed(ledId);
        db.close();
        editPanel.setVisibility(View.VISIBLE);
        nameView.setText(led.getColor());
        noteView.setText(led.getType());
        vfInput.setValue(led.getForwardVoltage());
        ifInput.setValue(led.getForwardCurrent());
        // The id in the tag makes the next save update this LED.
        saveButton.setTag(ledId);
    }

    void deleteLed(int ledId) {
        ElectronicsDatabase db = new ElectronicsDatabase(this);
        db.open();
        boolean success = db.deleteCustomLed(ledId);
        // The confirmation appears only when the database reports a deletion; the list is reloaded
        // either way.
        if(success){
            Snackbar.make(findViewById(android.R.id.content), getString(R.string.message_led_deleted), Snackbar.LENGTH_SHORT).show();
        }
        db.close();
        refreshList();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            // A missing extra yields 0.0.
            double newValue = data.getDoubleExtra(packageName + ".comp_value", 0.0);
            // the request code holds only the low 16 bits of the clicked view id
            switch(requestCode + 0x7F090000) {
                case R.id.vf:
                    vfInput.setValue(newValue);
                    break;
                case R.id.iff:
                    ifInput.setValue(newValue);
                    break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(this, SetValueDialog.class);

        switch(view.getId()) {
            case R.id.vf:
                vfInput.fillIntent(intent, packageName);
                break;
            case R.id.iff:
                ifInput.fillIntent(intent, packageName);
        }

        // FragmentActivity rejects request codes wider than 16 bits, so only the low half of the
        // view id is sent.
        startActivityForResult(intent, view.getId() & 0x0000FFFF);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_editledlist);

        this.packageName = getPackageName();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.title_activity_led_editor);

        vfInput = new ValueField("Vf", "V", "\n", false, this,(TextView) findViewById(R.id.vf), this);
        ifInput = new ValueField("If", "A","\n", false, this,(TextView) findViewById(R.id.iff), this);
        nameView = findViewById(R.id.name);
        noteView = findViewById(R.id.note);
        showAllCheckBox = findViewById(R.id.show_all_chk);
        editPanel = findViewById(R.id.editLedLayout);
        editPanel.setVisibility(View.GONE);
        listView = findViewById(android.R.id.list);

        this.resultIntent = new Intent();

        Bundle b = getIntent().getExtras();
        // Missing extras default to showing all LEDs, a Vf of 2 and an If of 0.01.
        showAllCheckBox.setChecked(b.getBoolean(packageName + ".showall", true));
        this.vfValue = b.getDouble(packageName + ".vf", 2);
        this.ifValue = b.getDouble(packageName + ".if", 0.01);

        // The first list follows the show-all value that was just set from the intent.
        LedListAdapter adapter = new LedListAdapter(this, loadLeds());
        listView.setAdapter(adapter);

        // Each toggle updates the result and reloads the list with the new filter.
        showAllCheckBox.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            resultIntent.putExtra(packageName + ".showall", isChecked);
            setResult(RESULT_OK, resultIntent);
            refreshList();
        });

        Button newLedBtn = findViewById(R.id.newLedButton);
        newLedBtn.setOnClickListener(view -> startNewLed());

        saveButton = findViewById(R.id.btSaveLed);
        saveButton.setOnClickListener(view -> {
            // An empty name keeps the panel open and shows a message instead of saving.
            if(nameView.getText().toString().equals("")){
                Snackbar.make(findViewById(android.R.id.content), getString(R.string.message_led_empty_name), Snackbar.LENGTH_SHORT).show();
                return;
            }
            int ledId = (Integer) saveButton.getTag();
            if(ledId == -1)
                insertLed();
            else
                updateLed(ledId);
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes an open edit panel without saving and returns to the list; otherwise normal
        // back handling applies.
        if(keyCode == KeyEvent.KEYCODE_BACK && editPanel.getVisibility() == View.VISIBLE){
            editPanel.setVisibility(View.GONE);
            this.listView.setVisibility(View.VISIBLE);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		  // Only the home button is handled here; it logs and closes the screen, and any other
		  // item returns false.
		  switch (item.getItemId()) {
		  case android.R.id.home:
              Analytics.logEventWithString(this, "home_click", "source", "EditLEDList");
              finish();

			  return true;
		  }

		  return false;
	}

    @Override
    protected void onStart() {
        super.onStart();

        // Screen tracking starts here and is stopped in onStop.
        Analytics.logCurrentScreen(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        Analytics.activityStopped(this);
    }
}
