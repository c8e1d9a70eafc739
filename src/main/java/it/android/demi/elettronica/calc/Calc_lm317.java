package it.android.demi.elettronica.calc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import it.android.demi.elettronica.R;
import it.android.demi.elettronica.activity.CalcActivity;
import it.android.demi.elettronica.lib.AppConstants;
import it.android.demi.elettronica.lib.ESeries;
import it.android.demi.elettronica.lib.ElectronicsDatabase;
import it.android.demi.elettronica.lib.SetValueDialog;
import it.android.demi.elettronica.lib.ValueField;
import it.android.demi.elettronica.utils.FeatureFlags;
import it.android.demi.elettronica.utils.IntHolder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

@SuppressWarnings ("unchecked")
@SuppressLint ("DefaultLocale")
public class Calc_lm317 extends CalcActivity implements View.OnClickListener
{
  private ValueField r1, r2, ri;
  private ValueField vin, iout, vout;
  private ValueField powerIc, powerR;

  private CheckBox lockR1CheckBox;
  private Spinner serieSpinner, typeSpinner, presetSpinner;
  private ImageView schemeImage;
  private Calc_lm317.CalcTask calcTask;

  private IntHolder serieIndex = new IntHolder (0);
  private int presetIndex = 0;
  private boolean ignoreSerieEvent, ignorePresetEvent;

  private FrameLayout progressLayout;
  private Bundle savedState;


  private ArrayList<ElectronicsDatabase.VoltageRegulator> presets;
  private ArrayAdapter presetAdapter;

  // regulator parameters
  private ValueField vref, iadj;
  private ESeries solver;


  // ------------------------------------------------------------------------
  // Computation routines
  // ------------------------------------------------------------------------

  // Vout is recalculated whenever one of the involved resistor/voltages changes
  private void updateVout ()
  {
    // Vout = Vref * (1 + R2/R1) + Iadj * R2. With the defaults of 1.25 V, 240 Ω, 720 Ω and 50 µA:
    // 1.25 * 4 + 0.000050 * 720 = 5.036 V.
    vout.setValue (vref.getValue () * (1 + r2.getValue () / r1.getValue ()) + iadj.getValue () * r2.getValue ());
    checkVinAndPower ();
  }

  // check Vin - must be greater than Vout
  // and update power dissipation
  private void checkVinAndPower ()
  {
    if (vin.getValue () < vout.getValue ())
    {
      // A Vin below Vout is raised to Vout + 2 V. For Vout = 5.036 this gives Vin = 7.036 V, and
      // the user is told.
      vin.setValue (vout.getValue () + 2);
      showSnackbar (getString (2131886797, vin.getName (), vin.getValueText ()));
    }
    // Regulator dissipation = (Vin - Vout) * Iout. With 12 V, 5.036 V and 1 A that is 6.964 W.
    powerIc.setValue ((vin.getValue () - vout.getValue ()) * iout.getValue ());
  }

  // update Power on R
  private void updatePowerR ()
  {
    // Only Iout - Iadj flows through the resistor, with Vref across it. At 1 A: 0.99995 * 1.25 ≈
    // 1.25 W.
    powerR.setValue ((iout.getValue () - iadj.getValue ()) * vref.getValue ());      // power dissipated on resistors
  }

  private void showChoiceDialog (final int id)
  {
    final ArrayList<CharSequence> list = new ArrayList<> ();
    list.add (vout.getName ());
    // The resistor just edited is left out, so the dialog only offers recomputing Vout or the
    // other resistor.
    if (id != R.id.r1) list.add (r1.getName ());
    if (id != R.id.r2) list.add (r2.getName ());

    final CharSequence items[] = list.toArray (new CharSequence [0]);

    // show dialog to choice the value to calculate
    new androidx.appcompat.app.AlertDialog.Builder (this)
        .setTitle (2131886226)
        .setCancelable (false)
        .setItems (items, (dialog, which) ->
        {
          if (items[which].equals (vout.getName ()))
          {
            updateVout ();
          }
          else if (items[which].equals (r2.getName ()))
          {
            // Keeps R1 and solves R2.
            startCalc (true, false);
          }
          else if (items[which].equals (r1.getName ()))
          {
            // Keeps R2 and solves R1.
            startCalc (false, true);
          }
        })
        .show ();
  }

  private void updateModeUi ()
  {
    switch (typeSpinner.getSelectedItemPosition ())
    {
      case 0:   // voltage mode
        schemeImage.setImageResource (2131230878);
        r1.setVisible (true);
        r2.setVisible (true);
        ri.setVisible (false);
        vout.setVisible (true);
        vin.setVisible (true);
        lockR1CheckBox.setVisibility (View.VISIBLE);
        updateVout ();
        break;

      case 1:   // current mode
        schemeImage.setImageResource (2131230879);
        r1.setVisible (false);
        r2.setVisible (false);
        ri.setVisible (true);
        vout.setVisible (false);
        vin.setVisible (false);
        lockR1CheckBox.setVisibility (View.GONE);
        updateResistors ();
        break;
    }
  }

  private void updateIout ()
  {
    // Current-source output: Iout = Iadj + Vref / Ri. For Ri = 10 Ω: 0.125 + 0.00005 = 0.12505 A.
    iout.setValue (iadj.getValue () + vref.getValue () / ri.getValue ());
    updatePowerR ();
  }

  // calculate resistor values according to current output voltage.
  // The calculation runs asynchronously. The result is 1 for a new R2,
  // 2 for a new R1, 3 for a new R1/R2 pair, or 0 if no solution exists
  @SuppressLint ("StaticFieldLeak")
  private class CalcTask extends AsyncTask<Boolean, Void, Integer>
  {
    private WeakReference activityRef;   // use weak referencing to avoid memory leaks

    CalcTask (Activity act)
    { setActivity (act); }

    void setActivity (Activity act)
    { this.activityRef = new WeakReference (act); }

    // calculate resistors for requested value.
    // this will run in a background thread
    @Override
    protected Integer doInBackground (Boolean... bool)
    {
      // Result codes read by applyResult: 0 means no solution, 1 a new R2, 2 a new R1, 3 a new
      // pair.
      Integer id = 0;

      // bool[0] is the r1Changed flag: R1 is kept and R2 = R1 * (Vout - Vref) / (Vref + Iadj *
      // R1). For R1 = 240 and Vout = 5: 900 / 1.262 ≈ 713.2 Ω before rounding to the series.
      if (bool[0])
      {
        // compute new R2
        double r2 = r1.getValue () * (vout.getValue () - vref.getValue ()) / (vref.getValue () + iadj.getValue () * r1.getValue ());
        solver.findNearest (r2);
        id = 1;
      }
      else if (bool[1])
      {
        // compute new R1. No solution if the denominator is zero
        if (vout.getValue () - vref.getValue () - iadj.getValue () * r2.getValue () == 0)
          return 0;
        // Solves the same equation for R1 with R2 kept. For R2 = 720 and Vout = 5: 900 / (5 - 1.25
        // - 0.036) ≈ 242.3 Ω.
        double r1 = vref.getValue () * r2.getValue () / (vout.getValue () - vref.getValue () - iadj.getValue () * r2.getValue ());
        solver.findNearest (r1);
        id = 2;
      }
      else
      {
        // compute both resistors from their ratio
        if (vout.getValue () - vref.getValue () == 0)
          return 0;
        // When neither resistor is locked, Iadj is ignored and only the ratio Vref / (Vout - Vref)
        // is passed on. For Vout = 5 the ratio is 1.25 / 3.75 ≈ 0.333. The solver's ratioFirst
        // goes to R1 and ratioSecond to R2.
        double ratio = vref.getValue () / (vout.getValue () - vref.getValue ());
        solver.findRatio (ratio);
        id = 3;
      }
      return id;
    }

    // interaction with activity is done in UI thread
    @Override
    protected void onPreExecute ()
    { progressLayout.setVisibility (View.VISIBLE); }

    @Override
    protected void onPostExecute (Integer r)
    { applyResult (r); }

    private void applyResult (Integer r)
    {
      // onDestroy cancels the task, and a cancelled result must not change any field.
      if (isCancelled ()) return;
      if (activityRef != null)
      {
        Calc_lm317 activity = (Calc_lm317) activityRef.get ();
        if (activity == null) return;
        if (r == 1) activity.r2.setValue (solver.nearest);
        else if (r == 2)
          activity.r1.setValue (solver.nearest);
        else if (r == 3)
        {
          activity.r1.setValue (solver.ratioFirst);
          activity.r2.setValue (solver.ratioSecond);
        }
        else showSnackbar (getString (2131886255));

        // Vout is recomputed from the resistors actually applied, so it shows what the rounded
        // series values give. When no solution was found (result 0) the resistors are unchanged,
        // and this puts Vout back to the value they produce.
        updateVout ();
        progressLayout.setVisibility (View.GONE);
      }
    }
  }

  private void updateResistors ()
  {
    // Inverse of updateIout. For 1 A: 1.25 / 0.99995 ≈ 1.25006 Ω, rounded below to the nearest
    // series value. Iout is then recomputed from that rounded Ri.
    double resistance = vref.getValue () / (iout.getValue () - iadj.getValue ());     // Compute Ri resistor
    solver.findNearest (resistance);
    ri.setValue (solver.nearest);

    updateIout ();
    updatePowerR ();
  }

  // start the asynchronous resistor calculation
  private void startCalc (boolean r1Changed, boolean voutChanged)
  {
    // Set only when a calculation was still running at save time. The Vout the user asked for is
    // restored once, and clearing savedState keeps later calls from reusing it.
    if (savedState != null && savedState.getBoolean ("calculating"))
    {
      vout.setValue (savedState.getDouble ("Vout", vout.getValue ()));
      savedState = null;
    }

    // An AsyncTask instance can be executed only once, so every calculation needs a new task.
    calcTask = new Calc_lm317.CalcTask (this);

    calcTask.execute (r1Changed, voutChanged);
  }

  // ------------------------------------------------------------------------
  // User interface
  // ------------------------------------------------------------------------



  // initialize user interface
  @Override
  protected void onCreate (Bundle savedInstanceState)
  {
    super.onCreate (savedInstanceState);

    setContentView (2131492905);
    setTitle (2131886345);

    // Attaching adapters and setting selections fires onItemSelected. These flags swallow that
    // first event so setup does not start a calculation or apply a preset.
    ignoreSerieEvent = true;
    ignorePresetEvent = true;

    // initialize ValueFields
    r1 = new ValueField ("R1", "\u2126", "\n", false, this, (TextView) findViewById (R.id.r1), this);
    r2 = new ValueField ("R2", "\u2126", "\n", false, this, (TextView) findViewById (R.id.r2), this);
    ri = new ValueField ("R", "\u2126", "\n", false, this, (TextView) findViewById (R.id.ri), this);
    vin = new ValueField ("Vin", "V", "\n", false, this, (TextView) findViewById (R.id.vin), this);
    iout = new ValueField ("Iout", "A", "\n", false, this, (TextView) findViewById (R.id.iout), this);
    vout = new ValueField ("Vout", "V", "\n", false, this, (TextView) findViewById (R.id.vout), this);
    powerIc = new ValueField ("P(ic)", "W", " = ", true, this, (TextView) findViewById (R.id.powerResistors), null);
    powerR = new ValueField ("P(R)", "W", " = ", true, this, (TextView) findViewById (R.id.powerResistors), null);
    vref = new ValueField ("Vref", "V", "\n", false, this, (TextView) findViewById (R.id.vref), this);
    iadj = new ValueField ("Iadj", "A", "\n", false, this, (TextView) findViewById (R.id.iadj), this);


    serieSpinner = (Spinner) findViewById (R.id.serie);
    typeSpinner = (Spinner) findViewById (R.id.type);
    presetSpinner = (Spinner) findViewById (R.id.preset);

    lockR1CheckBox = (CheckBox) findViewById (R.id.lockR1);
    schemeImage = (ImageView) findViewById (R.id.scheme);


    // setup progress layout
    FrameLayout mainLayout = (FrameLayout) findViewById (android.R.id.content);
    if (mainLayout == null)
      mainLayout = (FrameLayout) getWindow ().getDecorView ().findViewById (android.R.id.content);

    LayoutInflater inflater = getLayoutInflater ();
    inflater.inflate (2131493026, mainLayout, true);
    progressLayout = (FrameLayout) findViewById (R.id.pdLayout);


    savedState = savedInstanceState;

    // setup series spinner
    ArrayAdapter adapter = new ArrayAdapter<> (this, android.R.layout.simple_spinner_item, ESeries.seriesNames);
    adapter.setDropDownViewResource (android.R.layout.simple_spinner_dropdown_item);
    serieSpinner.setAdapter (adapter);

    // setup type spinner
    adapter = new ArrayAdapter<> (this, android.R.layout.simple_spinner_item, getResources ().getStringArray (2130903047));
    adapter.setDropDownViewResource (android.R.layout.simple_spinner_dropdown_item);
    typeSpinner.setAdapter (adapter);

    // setup preset spinner
    presets = new ArrayList<> ();
    presetAdapter = new ArrayAdapter<> (this, android.R.layout.simple_spinner_item, presets);
    presetAdapter.setDropDownViewResource (android.R.layout.simple_spinner_dropdown_item);

    presetSpinner.setAdapter (presetAdapter);

    solver = new ESeries (ESeries.SeriesType.E24);

    // load and setup default preferences
    loadPreferences ();
    serieSpinner.setSelection (serieIndex.value);
    solver.setSeries (serieIndex.value);

    // setup values. Load the preset and then check if it matches current user inputs,
    // otherwise display "custom"
    selectPreset (presetIndex);
    // With flag bit 0x20 set, the mode is applied here directly, and the ignore flags are cleared
    // so the next spinner event is handled.
    if ((FeatureFlags.getInstance ().getFlags () & 0x20) > 0)
    {
      updateModeUi ();
      ignoreSerieEvent = false;
      ignorePresetEvent = false;
    }

    // set preset change event callback
    presetSpinner.setOnItemSelectedListener (new AdapterView.OnItemSelectedListener ()
    {
      @Override
      public void onItemSelected (AdapterView parent, View view, int position, long id)
      {
        if (ignorePresetEvent)
        {
          ignorePresetEvent = false;
          return;
        }

        presetIndex = position;
        // Picking "custom" leaves every value as it is.
        if (position == 0) return;    // "custom"
        applyPreset (position);

        switch (typeSpinner.getSelectedItemPosition ())
        {
          case 0:
            updateVout ();
            break;

          case 1:
            updateIout ();
            break;
        }
      }

      @Override
      public void onNothingSelected (AdapterView parent)
      { }
    });

    // set callback for serie change event
    serieSpinner.setOnItemSelectedListener (new AdapterView.OnItemSelectedListener ()
    {
      @Override
      public void onItemSelected (AdapterView parent, View view, int position, long id)
      {
        if (ignoreSerieEvent)
        {
          ignoreSerieEvent = false;
          return;
        }

        serieIndex.value = position;
        solver.setSeries (position);   // select a new serie

        switch (typeSpinner.getSelectedItemPosition ())
        {
          case 0: // voltage mode
            // With the lock checked, R1 stays and R2 is solved. Unchecked, both flags are false
            // and the pair is solved from the ratio.
            startCalc (lockR1CheckBox.isChecked (), false);
            break;

          case 1: // current mode
            updateResistors ();
            break;
        }
      }

      @Override
      public void onNothingSelected (AdapterView parent)
      {

      }
    });

    // set callback for type change event
    typeSpinner.setOnItemSelectedListener (new AdapterView.OnItemSelectedListener ()
    {
      @Override
      public void onItemSelected (AdapterView parent, View view, int position, long id)
      { updateModeUi (); }

      @Override
      public void onNothingSelected (AdapterView parent)
      { }
    });

    // lock r1 checkbox: no action on change
    lockR1CheckBox.setOnCheckedChangeListener ((buttonView, isChecked) -> { });

    // hide custom view button
    findViewById (R.id.customView).setVisibility (View.GONE);

    // setup Ads
    if (initAds (savedInstanceState))
    {
      // When initAds returns true, the regulator parameters and the preset choice are locked.
      vref.setEditable (false);
      iadj.setEditable (false);
      presetSpinner.setEnabled (false);
    }
  }

  @Override
  public void onResume ()
  {
    super.onResume ();
    refreshPresets ();
  }

  @Override
  protected void onSaveInstanceState (Bundle outState)
  {
    super.onSaveInstanceState (outState);

    // Saved only while the task is unfinished, so that startCalc can restore the requested Vout
    // after recreation.
    if (calcTask != null && calcTask.getStatus () != AsyncTask.Status.FINISHED)
    {
      outState.putBoolean ("calculating", true);
      outState.putDouble ("Vout", vout.getValue ());
    }
  }

  @Override
  public void onDestroy ()
  {
    super.onDestroy ();
    if (calcTask != null) calcTask.cancel (true);
  }

  // load an event callback when user press on one of fields
  // to display the calculator
  @Override
  public void onClick (View v)
  {
    String pack = getPackageName ();

    Intent intent = new Intent (this, SetValueDialog.class);

    switch (v.getId ())
    {
      case R.id.r1:
        r1.fillIntent (intent, pack);
        break;

      case R.id.r2:
        r2.fillIntent (intent, pack);
        break;

      case R.id.ri:
        ri.fillIntent (intent, pack);
        break;

      case R.id.vin:
        vin.fillIntent (intent, pack);
        break;

      case R.id.iout:
        iout.fillIntent (intent, pack);
        break;

      case R.id.vout:
        vout.fillIntent (intent, pack);
        break;

      case R.id.vref:
        vref.fillIntent (intent, pack);
        break;

      case R.id.iadj:
        iadj.fillIntent (intent, pack);
        break;
    }

    startActivityForResult (intent, v.getId ());    // start dialog to set value
  }

  /* return here after dialog */
  @Override
  public void onActivityResult (int reqCode, int resultCode, Intent data)
  {
    super.onActivityResult (reqCode, resultCode, data);

    // check if user has pressed "ok" button
    if (reqCode == AppConstants.shareRequestCode || resultCode != RESULT_OK)
      return;

    reqCode = mergeRequestCode (R.id.r1, reqCode);     // merge req code and view id

    // A missing extra reads as 0.
    double val = data.getDoubleExtra (getPackageName () + ".comp_value", 0);
    if (reqCode == R.id.r1)     // set r1
    {
      r1.setValue (val);
      showChoiceDialog (reqCode);
    }
    else if (reqCode == R.id.r2)    // set r2
    {
      r2.setValue (val);
      showChoiceDialog (reqCode);
    }
    else if (reqCode == R.id.ri)    // set ri
    {
      ri.setValue (val);
      updateIout ();
    }
    else if (reqCode == R.id.iout)   // set i out
    {
      iout.setValue (val);
      switch (typeSpinner.getSelectedItemPosition ())
      {
        case 0: // voltage mode
          checkVinAndPower ();
          break;

        case 1: // current mode
          updateResistors ();
          break;
      }
    }
    else if (reqCode == R.id.vin)   // set Vi
    {
      // A Vin below the current Vout is rejected and nothing changes.
      if (val < vout.getValue ())
      {
        showSnackbar (String.format (getString (2131886798), vin.getName (), vout.getName ()));
        return;
      }

      vin.setValue (val);
      checkVinAndPower ();
    }
    else if (reqCode == R.id.vout)   // set Vo
    {
      // A Vout above the current Vin is rejected, because the regulator cannot step up.
      if (val > vin.getValue ())
      {
        showSnackbar (String.format (getString (2131886798), vin.getName (), vout.getName ()));
        return;
      }

      vout.setValue (val);
      startCalc (lockR1CheckBox.isChecked (), false);
    }
    else if (reqCode == R.id.vref)   // set voltage reference
    {
      vref.setValue (val);
      if (typeSpinner.getSelectedItemPosition () == 1) updateIout ();    // current mode
      else updateVout ();
    }
    else if (reqCode == R.id.iadj)  // set iadj
    {
      iadj.setValue (val);
      if (typeSpinner.getSelectedItemPosition () == 1) updateIout ();    // current mode
      else updateVout ();
    }
  }

  // -------------------------------------------------------------------------------------------------------
  // Preset management
  // -------------------------------------------------------------------------------------------------------
  public void refreshPresets ()
  {
    presets.clear ();             // clear existing table

    loadPresets ();               // load presets from DB
    presetAdapter.notifyDataSetChanged ();

    // Position 0 is "custom". If the saved index no longer exists after reloading, the code falls
    // back to a match search.
    if (presetIndex >= presets.size ())     // if selected item is removed from DB, select "Custom"
    {
      selectPreset (0);
      return;
    }

    selectPreset (presetIndex);

    // check if current preset matches current voltage and current. If it doesn't, let's replace it with "custom"
    ElectronicsDatabase.VoltageRegulator item = presets.get (presetIndex);
    // The preset is kept only when both Vref and Iadj still match the fields.
    if (!item.matchesVref (vref.getValue ()) || !item.matchesIadj (iadj.getValue ()))
      selectPreset (0);
  }

  private void loadPresets ()
  {
    ElectronicsDatabase db = new ElectronicsDatabase (this);
    db.open ();
    db.loadVoltageRegulators (presets, true);
    db.close ();
  }

  public void applyPreset (int index)
  {
    // A preset sets Vref, Iadj and R1 only. R2 is kept, so the caller recomputes the output.
    vref.setValue (presets.get (index).getVref ());
    iadj.setValue (presets.get (index).getIadj ());
    r1.setValue (presets.get (index).getR1def ());
  }

  // select the preset at the given index. If "custom" (index 0) is requested,
  // select the first preset matching the current Vref and Iadj instead, if any
  public void selectPreset (int iniIndex)
  {
    int p = iniIndex;

    // if preset is set to "custom" (index  = 0), let's find current preset
    if (iniIndex == 0)
    {
      // The first matching preset wins. With no match, p stays 0 ("custom").
      for (int i = 1; i < presets.size (); i++)     // position 0 is "custom"
      {
        ElectronicsDatabase.VoltageRegulator item = presets.get (i);
        if (!item.matchesVref (vref.getValue ()) || !item.matchesIadj (iadj.getValue ())) continue;
        p = i;
        break;
      }
    }
    presetSpinner.setSelection (p, true);
  }

  @Override
  protected void initInputs ()
  {
    inputs = new ArrayList<> ();
    // Together with Vref = 1.25 V and Iadj = 50 µA, these defaults give Vout ≈ 5.036 V.
    inputs.add (new PrefBinding ("lm_R1", r1, 240f));
    inputs.add (new PrefBinding ("lm_R2", r2, 720f));
    inputs.add (new PrefBinding ("lm_Ri", ri, 10f));
    inputs.add (new PrefBinding ("lm_Vin", vin, 12f));
    inputs.add (new PrefBinding ("lm_Iout", iout, 1f));

    inputs.add (new PrefBinding ("lm_ChkLockR1", lockR1CheckBox, true));
    inputs.add (new PrefBinding ("lm_SpinSerie", serieIndex, 3));
    inputs.add (new PrefBinding ("lm_SpinTipo", typeSpinner, 0));

    inputs.add (new PrefBinding ("lm_Vref", vref, 1.25f));
    inputs.add (new PrefBinding ("lm_Iadj", iadj, 50E-6f));
  }

}
