/*
 * Decodes a resistor's color bands: six swatch grids let the user pick a color per band, and a
 * BandController (a ResistorBands subclass) holds the colors and band count, redraws the band
 * pictures and shows the resulting value. Each accepted pick updates the value text, shows a toast
 * with the color name, and compares the resistance with the E-series for the current tolerance to
 * show an "exact" or "not exact" info button. State is read from the launch extras and the
 * "Calc_Setting" preferences in onCreate, written back in savePreferences, and serialized with the
 * same keys by buildQueryString. The options menu switches between 3 and 6 bands through
 * setBandCount, which shows or hides grids, rebuilds the menu and refreshes the display. The
 * calculator must be built before loadPreferences runs, because loading immediately calls
 * setColors and setBandCount.
 */
package it.android.demi.elettronica.calc;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import it.android.demi.elettronica.R;
import it.android.demi.elettronica.activity.CalcActivity;
import it.android.demi.elettronica.lib.ESeries;
import it.android.demi.elettronica.lib.ResistorBands;
import it.android.demi.elettronica.lib.ResistorBands.BandPosition;
import it.android.demi.elettronica.lib.ResistorBands.ResistorColor;
import it.android.demi.elettronica.lib.ValueField;
import it.android.demi.elettronica.utils.Analytics;
import it.android.demi.elettronica.utils.BundlePrefs;
import it.android.demi.elettronica.utils.IntentUtil;

import java.util.Objects;

/**
 * Fills in the CalcActivity hooks for preferences and query string; the resistor has no text
 * inputs, only color grids.
 */
public class Calc_res extends CalcActivity {
   
   /**
    * Band pictures in constructor order A, B, C, M, T, P, which BandController maps to DIGIT_1,
    * DIGIT_2, DIGIT_3, MULTIPLIER, TOLERANCE and TEMP_COEFFICIENT.
    */
   private ImageView bandAImage;
   private ImageView bandBImage;
   private ImageView bandCImage;
   private ImageView bandMImage;
   private ImageView bandTImage;
   private ImageView bandPImage;
   /**
    * One swatch grid per band; the A, T and P grids are hidden or shown by setBandCount depending
    * on the band count.
    */
   private GridView  bandAGrid;
   private GridView  bandBGrid;
   private GridView  bandCGrid;
   private GridView  bandMGrid;
   private GridView  bandTGrid;
   private GridView  bandPGrid;
   private TextView  valueText;
   private ImageButton infoButton;
   
   /**
    * Created in onCreate after the views are found; loadPreferences, the menu and the click
    * listeners all use it, so none of them may run before that.
    */
   private BandController calculator;
   /**
    * Color names indexed by ResistorColor ordinal for the toast text.
    */
   private String[]      messages;
   /**
    * Created on the first accepted pick and then reused; onPause cancels it.
    */
   private Toast         toast;
   /**
    * Starts as E24; updateDisplay switches it to the series for the current tolerance before each
    * nearest-value search.
    */
   private ESeries       eSeries;
   
   /**
    * Palette for the first digit: cell index is the value passed to ResistorColor.fromValue, so
    * cell 0 shows the "none" picture where bImages shows black; ten cells cover values 0 to 9.
    */
   private Integer[] aImages = { R.drawable.none,
                                 R.drawable.brown,
                                 R.drawable.red,
                                 R.drawable.orange,
                                 R.drawable.yellow,
                                 R.drawable.green,
                                 R.drawable.blue,
                                 R.drawable.violet,
                                 R.drawable.grey,
                                 R.drawable.white
   };
   /**
    * Ten cells, values 0 to 9, used by the DIGIT_2 and DIGIT_3 grids.
    */
   private Integer[] bImages = { R.drawable.black,
                                 R.drawable.brown,
                                 R.drawable.red,
                                 R.drawable.orange,
                                 R.drawable.yellow,
                                 R.drawable.green,
                                 R.drawable.blue,
                                 R.drawable.violet,
                                 R.drawable.grey,
                                 R.drawable.white
   };
   /**
    * Twelve cells: the ten digit colors plus gold at 10 and silver at 11.
    */
   private Integer[] mImages = { R.drawable.black,
                                 R.drawable.brown,
                                 R.drawable.red,
                                 R.drawable.orange,
                                 R.drawable.yellow,
                                 R.drawable.green,
                                 R.drawable.blue,
                                 R.drawable.violet,
                                 R.drawable.grey,
                                 R.drawable.white,
                                 R.drawable.gold,
                                 R.drawable.silver
   };
   /**
    * Twelve cells aligned with mImages, with the "none" picture at 0, 3, 4 and 9; those cells
    * still map to a color through fromValue when clicked.
    */
   private Integer[] tImages = { R.drawable.none,
                                 R.drawable.brown,
                                 R.drawable.red,
                                 R.drawable.none,
                                 R.drawable.none,
                                 R.drawable.green,
                                 R.drawable.blue,
                                 R.drawable.violet,
                                 R.drawable.grey,
                                 R.drawable.none,
                                 R.drawable.gold,
                                 R.drawable.silver
   };
   /**
    * Twelve cells aligned with mImages, with the "none" picture at 9, 10 and 11.
    */
   private Integer[] pImages = { R.drawable.black,
                                 R.drawable.brown,
                                 R.drawable.red,
                                 R.drawable.orange,
                                 R.drawable.yellow,
                                 R.drawable.green,
                                 R.drawable.blue,
                                 R.drawable.violet,
                                 R.drawable.grey,
                                 R.drawable.none,
                                 R.drawable.none,
                                 R.drawable.none
   };
   
   @Override
   protected void initInputs() {
      // No input text fields
   }
   
   @Override
   protected void loadPreferences() {
      // Each value is read through BundlePrefs from the launch intent's extras and these
      // preferences, defaulting to brown, brown, brown, red, gold, red and four bands.
      SharedPreferences pref = getApplicationContext().getSharedPreferences("Calc_Setting", Context.MODE_PRIVATE);
      Bundle data = getIntent().getExtras();
      
      calculator.setColors(
         BundlePrefs.readString(data, pref, "res_BandaA", "brown"),
         BundlePrefs.readString(data, pref, "res_BandaB", "brown"),
         BundlePrefs.readString(data, pref, "res_BandaC", "brown"),
         BundlePrefs.readString(data, pref, "res_BandaM", "red"),
         BundlePrefs.readString(data, pref, "res_BandaT", "gold"),
         BundlePrefs.readString(data, pref, "res_BandaP", "red")
      );
      // Set after the colors because setBandCount redraws visible bands from getBandColor and
      // calls updateDisplay, so both must see the loaded colors.
      calculator.setBandCount(BundlePrefs.readInt(data, pref, "res_NumBande", 4));
   }
   
   @Override
   public void savePreferences() {
      // Writes the same keys loadPreferences reads, so the next launch restores the same bands;
      // apply commits asynchronously.
      SharedPreferences pref = getApplicationContext().getSharedPreferences("Calc_Setting", Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = pref.edit();
      editor.putString("res_BandaA", calculator.getBandColorName(BandPosition.DIGIT_1));
      editor.putString("res_BandaB", calculator.getBandColorName(BandPosition.DIGIT_2));
      editor.putString("res_BandaC", calculator.getBandColorName(BandPosition.DIGIT_3));
      editor.putString("res_BandaM", calculator.getBandColorName(BandPosition.MULTIPLIER));
      editor.putString("res_BandaT", calculator.getBandColorName(BandPosition.TOLERANCE));
      editor.putString("res_BandaP", calculator.getBandColorName(BandPosition.TEMP_COEFFICIENT));
      editor.putInt("res_NumBande", calculator.getBandCount());
      editor.apply();
   }
   
   @Override
   protected String buildQueryString() {
      // Uses the same key names as the preferences, with colors written as their names and the
      // count as a number, e.g. "...&res_NumBande=4".
      return "res_BandaA=" + calculator.getBandColorName(BandPosition.DIGIT_1) + 
         "&res_BandaB=" + calculator.getBandColorName(BandPosition.DIGIT_2) + 
         "&res_BandaC=" + calculator.getBandColorName(BandPosition.DIGIT_3) + 
         "&res_BandaM=" + calculator.getBandColorName(BandPosition.MULTIPLIER) + 
         "&res_BandaT=" + calculator.getBandColorName(BandPosition.TOLERANCE) + 
         "&res_BandaP=" + calculator.getBandColorName(BandPosition.TEMP_COEFFICIENT) + 
         "&res_NumBande=" + calculator.getBandCount();
   }
   
   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // The layout must be inflated before the findViewById calls below, which would otherwise
      // find nothing.
      this.setContentView(R.layout.calc_res);
      setTitle(R.string.tit_res);
      
      valueText = (TextView) findViewById(R.id.res_Value);
      bandAImage = (ImageView) findViewById(R.id.res_BandaA);
      bandBImage = (ImageView) findViewById(R.id.res_BandaB);
      bandCImage = (ImageView) findViewById(R.id.res_BandaC);
      bandMImage = (ImageView) findViewById(R.id.res_BandaM);
      bandTImage = (ImageView) findViewById(R.id.res_BandaT);
      bandPImage = (ImageView) findViewById(R.id.res_BandaP);
      infoButton = (ImageButton) findViewById(R.id.res_infoButton);
      
      // Show this view if a permanent menu key exists
      if (ViewConfiguration.get(this).hasPermanentMenuKey()) {
         View gridScroll = findViewById(R.id.res_GridScroll);
         gridScroll.setVisibility(View.VISIBLE);
      }
      
      // Create the bands color picker adapter
      bandAGrid = (GridView) findViewById(R.id.res_list_BandaA);
      bandBGrid = (GridView) findViewById(R.id.res_list_BandaB);
      bandCGrid = (GridView) findViewById(R.id.res_list_BandaC);
      bandMGrid = (GridView) findViewById(R.id.res_list_BandaM);
      bandTGrid = (GridView) findViewById(R.id.res_list_BandaT);
      bandPGrid = (GridView) findViewById(R.id.res_list_BandaP);      
      // Each adapter is bound to a band so getCount and getView pick that band's palette.
      bandAGrid.setAdapter(new BandImageAdapter(this, BandPosition.DIGIT_1));
      bandBGrid.setAdapter(new BandImageAdapter(this, BandPosition.DIGIT_2));
      bandCGrid.setAdapter(new BandImageAdapter(this, BandPosition.DIGIT_3));
      bandMGrid.setAdapter(new BandImageAdapter(this, BandPosition.MULTIPLIER));
      bandTGrid.setAdapter(new BandImageAdapter(this, BandPosition.TOLERANCE));
      bandPGrid.setAdapter(new BandImageAdapter(this, BandPosition.TEMP_COEFFICIENT));
      
      // messages, eSeries and calculator are built after every view, because loadPreferences
      // triggers setBandCount and updateDisplay, which touch the grids, images, value text, info
      // button and eSeries.
      messages = getResources().getStringArray(R.array.res_color_names);
      eSeries = new ESeries(ESeries.SeriesType.E24);
      calculator = new BandController(bandAImage, bandBImage, bandCImage, 
         bandMImage, bandTImage, bandPImage
      );
      
      loadPreferences();
      
      // Show the ADS depending on device height
      DisplayMetrics dm = this.getResources().getDisplayMetrics();
      // Converts the screen height to dp; e.g. 1920 px at density 3.0 gives 640 dp and shows ads,
      // while 1184 px at density 2.0 gives 592 dp and skips them.
      int deviceHeight = (int)(dm.heightPixels / dm.density);
      if (deviceHeight > 600) {
         initAds(savedInstanceState);
      }
      
      // Setting the item callbacks for the different band grid adapters
      bandAGrid.setOnItemClickListener(
         (adapter, view, position, id) -> {
            // The grid position is passed straight to ResistorColor.fromValue, so the order of
            // every image array must follow that mapping; a "none" cell still yields a color,
            // which the base class's trySetBandColor is left to accept or reject.
            calculator.trySetBandColor(ResistorColor.fromValue(position), BandPosition.DIGIT_1);
         }
      );
      // Same pattern as the first grid: the clicked cell index becomes the color for this band.
      bandBGrid.setOnItemClickListener(
         (adapter, view, position, id) -> {
            calculator.trySetBandColor(ResistorColor.fromValue(position), BandPosition.DIGIT_2);
            }
      );
      bandCGrid.setOnItemClickListener(
         (adapter, view, position, id) -> {
            calculator.trySetBandColor(ResistorColor.fromValue(position), BandPosition.DIGIT_3);
            }
      );
      bandMGrid.setOnItemClickListener(
         (adapter, view, position, id) -> {
        calculator.trySetBandColor(ResistorColor.fromValue(position), BandPosition.MULTIPLIER);
            }
      );
      bandTGrid.setOnItemClickListener(
         (adapter, view, position, id) -> {
            calculator.trySetBandColor(ResistorColor.fromValue(position), BandPosition.TOLERANCE);
            }
      );
      bandPGrid.setOnItemClickListener(
         (adapter, view, position, id) -> {
            calculator.trySetBandColor(ResistorColor.fromValue(position), BandPosition.TEMP_COEFFICIENT);
            }
      );
   }
   
   /**
    * Create the popup menu of the toolbar button.
    */
   @Override
   public boolean onPrepareOptionsMenu(Menu menu) {
      // Items may appear in the toolbar only on screens wider than 480 dp; narrower screens keep
      // them in the overflow.
      int screenWidth = IntentUtil.screenWidthDp(this);
      int showAsAction = screenWidth > 480
         ? MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT
         : MenuItem.SHOW_AS_ACTION_NEVER;
      
      // Clears the items added on the previous call, since this method runs again after every
      // invalidateOptionsMenu; without it the band items would pile up.
      menu.removeGroup(Menu.FIRST);
      // Only the counts other than the current one are offered, e.g. with 4 bands the menu lists
      // 3, 5 and 6; each item id equals its band count, which onOptionsItemSelected switches on.
      if (calculator.getBandCount() != 3) {
         menu.add(Menu.FIRST, 3, Menu.NONE, 
            String.format(getString(R.string.res_numbande), 3))
            .setIcon(R.drawable.ic_nbande3).setShowAsAction(showAsAction);
      }
      if (calculator.getBandCount() != 4) {
         menu.add(Menu.FIRST, 4, Menu.NONE, 
            String.format(getString(R.string.res_numbande), 4))
            .setIcon(R.drawable.ic_nbande4).setShowAsAction(showAsAction);
      }
      if (calculator.getBandCount() != 5) {
         menu.add(Menu.FIRST, 5, Menu.NONE, 
            String.format(getString(R.string.res_numbande), 5))
            .setIcon(R.drawable.ic_nbande5).setShowAsAction(showAsAction);
      }
      if (calculator.getBandCount() != 6) {
         menu.add(Menu.FIRST, 6, Menu.NONE, 
            String.format(getString(R.string.res_numbande), 6))
            .setIcon(R.drawable.ic_nbande6).setShowAsAction(showAsAction);
      }
      return true;
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      // The band-count items are the Menu.FIRST group added in onPrepareOptionsMenu.
      if (item.getGroupId() == Menu.FIRST)
         Analytics.logEventWithLong(this, "menu_click_resistor_bands", "bands", item.getItemId());
      // Ids 3 to 6 are the band counts added in onPrepareOptionsMenu.
      switch (item.getItemId()) {
      case 3:
         calculator.setBandCount(3);
         return true;

      case 4:
         calculator.setBandCount(4);
         return true;

      case 5:
         calculator.setBandCount(5);
         return true;

      case 6:
         calculator.setBandCount(6);
         return true;
         
      default:
         // Only ids other than 3 to 6 reach this branch; they are passed on to the superclass.
         return super.onOptionsItemSelected(item);
      }
   }
	
   @Override
   public void onPause() {
      // Cancels the shared toast so a color name does not stay on screen after leaving the
      // calculator.
      super.onPause();
      if (toast != null) {
         toast.cancel();
      }
   }
   
   /**
    * Supplies the swatch cells for one band's grid; cell position is the color value that the
    * click listeners pass to ResistorColor.fromValue.
    */
   public class BandImageAdapter extends BaseAdapter {
      private Context context;
      private BandPosition band;
      
      public BandImageAdapter(Context c, BandPosition band) {
         context = c;
         this.band = band;
      }

      public int getCount() {
         // DIGIT_2 and DIGIT_3 share the same ten-cell palette; the default branch returns an
         // empty grid.
         switch (band) {
         case DIGIT_1:
            return aImages.length;
            
         case DIGIT_2:
         case DIGIT_3:
            return bImages.length;

         case MULTIPLIER:
            return mImages.length;

         case TOLERANCE:
            return tImages.length;

         case TEMP_COEFFICIENT:
            return pImages.length;
            
         default:
            return 0;
         }
      }

      /**
       * Listeners use only the cell position, so no item object or stable id is supplied.
       */
      public Object getItem(int position) {
          return null;
      }

      public long getItemId(int position) {
          return 0;
      }

      /**
       * New cells get padding once; recycled cells keep the padding they were given when created.
       */
      public View getView(int position, View convertView, ViewGroup parent) {
         ImageView imageView;
         if (convertView == null) {  // if it's not recycled, initialize some attributes
            imageView = new ImageView(context);
            
            // Padding is scale times multiplying, both in pixels; e.g. a 480 dpi large screen
            // gives 28 × 2 = 56, while a 320 dpi normal screen falls through every branch and
            // keeps 15.
            int screenSize = getResources().getConfiguration().screenLayout & 
               Configuration.SCREENLAYOUT_SIZE_MASK;
            int multiplying = 1;
            
            switch(screenSize) {
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
               multiplying = 2;
               break;
            }
            
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            int scale = 15;
            if (metrics.densityDpi < DisplayMetrics.DENSITY_MEDIUM) {
               scale = 2;
            } else if (metrics.densityDpi < DisplayMetrics.DENSITY_HIGH) {
               scale = 3;
            } else if (metrics.densityDpi < DisplayMetrics.DENSITY_XHIGH) {
               scale = 7;
            } else if (metrics.densityDpi >= DisplayMetrics.DENSITY_XXHIGH) {
               scale = 28;
            }
            
            imageView.setPadding(multiplying * scale, multiplying * scale, 
               multiplying * scale, multiplying * scale);
         } else {
            imageView = (ImageView) convertView;
         }
         
         // The image is set on every call, recycled or not, because a recycled cell may last have
         // shown another position.
         switch (band) {
         case DIGIT_1:
            imageView.setImageResource(aImages[position]);
            break;
            
         case DIGIT_2:
         case DIGIT_3:
            imageView.setImageResource(bImages[position]);
            break;

         case MULTIPLIER:
            imageView.setImageResource(mImages[position]);
            break;

         case TOLERANCE:
            imageView.setImageResource(tImages[position]);
            break;

         case TEMP_COEFFICIENT:
            imageView.setImageResource(pImages[position]);
            break;
         }

         return imageView;
       }
   }
   
   /**
    *  Controller for the calculator band pictures.
    */
   public class BandController extends ResistorBands {
      
      /**
       * The six images are handed to ResistorBands in A, B, C, M, T, P order, matching the
       * BandPosition mapping used elsewhere.
       */
      public BandController(ImageView ban1, ImageView ban2, ImageView ban3,
         ImageView ban4, ImageView ban5, ImageView ban6) {
         
         super(ban1, ban2, ban3, ban4, ban5, ban6);
      }
      
      /**
       * Acts only on DIGIT_1, TOLERANCE and TEMP_COEFFICIENT; other positions fall to the empty
       * default. Showing redraws the stored color with drawBand; hiding removes the grid and gives
       * the picture a plain grey or brown background without changing the stored color.
       */
      private void setBandVisible(BandPosition position, boolean visible) {
         if (visible) {
            switch (position) {
            case DIGIT_1:
               bandAGrid.setVisibility(View.VISIBLE);
               drawBand(getBandColor(BandPosition.DIGIT_1), BandPosition.DIGIT_1, bandAImage);
               break;
               
            case TOLERANCE:
               bandTGrid.setVisibility(View.VISIBLE);
               drawBand(getBandColor(BandPosition.TOLERANCE), BandPosition.TOLERANCE, bandTImage);
               break;

            case TEMP_COEFFICIENT:
               bandPGrid.setVisibility(View.VISIBLE);
               drawBand(getBandColor(BandPosition.TEMP_COEFFICIENT), BandPosition.TEMP_COEFFICIENT, bandPImage);
               break;
               
            default:
            }
         }
         else {
            switch (position) {
            case DIGIT_1:
               bandAGrid.setVisibility(View.GONE);
               bandAImage.setBackgroundResource(R.drawable.band_bkg_grey);
               break;
               
            case TOLERANCE:
               bandTGrid.setVisibility(View.GONE);
               bandTImage.setBackgroundResource(R.drawable.band_bkg_brown);
               break;

            case TEMP_COEFFICIENT:
               bandPGrid.setVisibility(View.GONE);
               bandPImage.setBackgroundResource(R.drawable.band_bkg_grey);
               break;
               
            default:
            }
         }
      }
      
      @Override
      public void setBandCount(int count) {
         // The base class is updated first so getBandCount, the menu and updateDisplay below all
         // see the new count.
         super.setBandCount(count);

         // 3 bands hide A, T and P; 4 show T; 5 show A and T; 6 show all three. For 3 and 4 bands
         // the second grid switches to the first-digit palette, while its click listener still
         // reports DIGIT_2. Counts outside 3 to 6 change no visibility.
         switch (count) {
         case 3:
            setBandVisible(BandPosition.DIGIT_1, false);
            setBandVisible(BandPosition.TOLERANCE, false);
            setBandVisible(BandPosition.TEMP_COEFFICIENT, false);
            bandBGrid.setAdapter(new BandImageAdapter(Calc_res.this, BandPosition.DIGIT_1));
            break;
            
         case 4:
            setBandVisible(BandPosition.DIGIT_1, false);
            setBandVisible(BandPosition.TOLERANCE, true);
            setBandVisible(BandPosition.TEMP_COEFFICIENT, false);
            bandBGrid.setAdapter(new BandImageAdapter(Calc_res.this, BandPosition.DIGIT_1));
            break;
            
         case 5:
            setBandVisible(BandPosition.DIGIT_1, true);
            setBandVisible(BandPosition.TOLERANCE, true);
            setBandVisible(BandPosition.TEMP_COEFFICIENT, false);
            bandBGrid.setAdapter(new BandImageAdapter(Calc_res.this, BandPosition.DIGIT_2));
            break;
            
         case 6:
            setBandVisible(BandPosition.DIGIT_1, true);
            setBandVisible(BandPosition.TOLERANCE, true);
            setBandVisible(BandPosition.TEMP_COEFFICIENT, true);
            bandBGrid.setAdapter(new BandImageAdapter(Calc_res.this, BandPosition.DIGIT_2));
            break;
         }
         
         // Rebuilds the menu so the current count drops out of it and the previous one returns.
         invalidateOptionsMenu();
         updateDisplay();
      }
      
      /**
       * Try to set the band color and update the visual display.
       */
      @Override
      public boolean trySetBandColor(ResistorColor color, BandPosition position) {
         // When the base class rejects the color, nothing is redrawn and no toast is shown.
         if (!super.trySetBandColor(color, position)) {
            return false;
         }
         updateDisplay();
         
         if (toast == null) {
            // The toast text is looked up by color ordinal, so res_color_names must list the names
            // in ResistorColor order. One toast is reused so fast taps replace its text instead of
            // queueing several toasts.
            toast = Toast.makeText(getApplicationContext(), messages[color.ordinal()], Toast.LENGTH_SHORT);
         } else {
            toast.setText(messages[color.ordinal()]);
         }
         toast.show();
         
         return false;
      }
      
      /**
       * Refreshes the value text and the info button; called after every accepted color and every
       * band count change.
       */
      public void updateDisplay() {
         valueText.setText(getDescription());
         // The series must be set before findNearest so the nearest value is searched in the
         // series that matches the current tolerance band.
         eSeries.setSeries(getSeries());

         // getResistance is read after the series is set, and findNearest stores its result in
         // eSeries.nearestValue for the comparison and for the warning dialog.
         double v = getResistance();
         Drawable icon;
         
         eSeries.findNearest(v);
         // Exact only when the nearest series value equals the resistance and it is below 1 GΩ;
         // e.g. 1.5e9 always takes the warning branch, whose dialog then shows the over-1-giga
         // message.
         if (v == eSeries.nearestValue && v < 1e9) {
            icon = DrawableCompat.wrap(
            	Objects.requireNonNull(ContextCompat.getDrawable(Calc_res.this, R.drawable.ic_info)));
            DrawableCompat.setTint(icon, Color.GREEN);
            infoButton.setImageDrawable(icon);
            // A new listener replaces the previous one on each update, so the dialog reflects the
            // bands at the last update and reuses the tinted icon.
            infoButton.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                  new AlertDialog.Builder(Calc_res.this)
                	  .setTitle(R.string.res_soluzione_title)
                	  .setIcon(icon)
                	  .setMessage(getString(R.string.res_esatto_message, toleranceText() + " (" 
                	  + getSeries().toString() + ")"))
                	  .setPositiveButton(R.string.ok, null)
                	  .show();
               }
            });
            
         }
         else {  // The value is not exact
            icon = DrawableCompat.wrap(
               Objects.requireNonNull(ContextCompat.getDrawable(Calc_res.this, R.drawable.ic_warning)));
            DrawableCompat.setTint(icon, Color.rgb(250, 200, 0));  // Warning Yellow
            infoButton.setImageDrawable(icon);
            infoButton.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                  String mess = "";
                  // The resistance is read again at click time, while nearestValue keeps the
                  // result of the last findNearest call.
                  if (getResistance() >= 1e9) {
                     mess = getString(R.string.res_over1giga);
                  }
                  else {
                     // ValueField formats the nearest value with the ohm sign for display.
                     mess = getString(R.string.res_nearest) + " " + 
                        new ValueField("", eSeries.nearestValue, "\u2126", Calc_res.this).toDisplayString();
                  }

                  new AlertDialog.Builder(Calc_res.this)
                	  .setTitle(R.string.res_soluzione_title)
                	  .setIcon(icon)
                	  .setMessage(getString(R.string.res_not_exact_message, 
                	  toleranceText() + " (" + getSeries().toString() + ")") + "\n" + mess)
                	  .setPositiveButton(R.string.ok, null)
                	  .show();
               }
            });
         }
      }
   }
}
