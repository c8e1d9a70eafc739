/*
 * Runs a screen that decodes the four color bands of an inductor into an inductance and a
 * tolerance. Four grids of color swatches, one per band, send the tapped position to
 * InductorModel.selectBand. That method rejects colors not allowed for the band, repaints the
 * band's image, stores the color and recalculates the value text shown under the bands. The band
 * choice is restored at start from intent extras or shared preferences, saved under the same four
 * keys, and also offered as a query string. The model touches the band image views, so they must
 * be looked up before any band is selected.
 */
package it.android.demi.elettronica.calc;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import it.android.demi.elettronica.activity.CalcActivity;
import it.android.demi.elettronica.lib.ResistorBands.ResistorColor;
import it.android.demi.elettronica.lib.ValueField;
import it.android.demi.elettronica.utils.BundlePrefs;

public class Calc_ind extends CalcActivity {
    /**
     * Band images on the drawn inductor, repainted by updateBandView whenever a band's color is
     * accepted.
     */
    private ImageView firstBandView;
    private ImageView secondBandView;
    private ImageView thirdBandView;
    private ImageView fourthBandView;
    private TextView resultText;
    /**
     * Holds the current band colors and the derived value and tolerance strings that every click
     * handler copies into resultText.
     */
    private Calc_ind.InductorModel model;
    /**
     * Display names indexed by ResistorColor ordinal, so the string array must list colors in the
     * enum's order.
     */
    private String[] colorNames;
    /**
     * A single reused toast, so rapid taps replace the shown color name instead of queuing a new
     * toast per tap.
     */
    private Toast toast;
    /**
     * Icons for each grid cell, read by BandAdapter by position; the array lengths set how many
     * cells each grid shows.
     */
    private Integer[] firstBandIcons;
    private Integer[] secondBandIcons;
    private Integer[] thirdBandIcons;
    private Integer[] fourthBandIcons;

    /**
     * Each array index is the grid position that the click handlers pass to
     * ResistorColor.fromValue, so the order must stay in step with that mapping. Bands 3 and 4
     * have 12 cells: the five "unused" cells fill the colors selectBand rejects for those bands,
     * and the last two cells are gold and silver.
     */
    public Calc_ind() {
        Integer black = 2131231164;
        Integer brown = 2131231166;
        Integer red = 2131231172;
        Integer orange = 2131231171;
        Integer yellow = 2131231176;
        Integer green = 2131231168;
        Integer blue = 2131231165;
        Integer violet = 2131231174;
        Integer grey = 2131231169;
        Integer white = 2131231175;
        this.firstBandIcons = new Integer[]{black, brown, red, orange, yellow, green, blue, violet, grey, white};
        this.secondBandIcons = new Integer[]{black, brown, red, orange, yellow, green, blue, violet, grey, white};
        Integer unused = 2131231170;
        Integer gold = 2131231167;
        Integer silver = 2131231173;
        this.thirdBandIcons = new Integer[]{black, brown, red, orange, yellow, unused, unused, unused, unused, unused, gold, silver};
        this.fourthBandIcons = new Integer[]{black, brown, red, orange, yellow, unused, unused, unused, unused, unused, gold, silver};
    }

    /**
     * Creates the toast on first use and afterwards only changes its text; the name comes from
     * colorNames by the color's ordinal.
     */
    private void showToast(ResistorColor color) {
        if (this.toast == null) {
            this.toast = Toast.makeText(this.getApplicationContext(), this.colorNames[color.ordinal()], Toast.LENGTH_SHORT);
        } else {
            this.toast.setText(this.colorNames[color.ordinal()]);
        }

        this.toast.show();
    }

    @Override
    protected void loadPreferences() {
        // The same preference file and keys are written by savePreferences, so a saved choice
        // comes back on the next start.
        SharedPreferences prefs = this.getApplicationContext().getSharedPreferences("Calc_Setting", MODE_PRIVATE);
        Bundle extras = this.getIntent().getExtras();
        // Order matters only for the display: bands 1 to 3 recompute the inductance each time, and
        // band 4 also recomputes the tolerance. Any name that valueOf does not know throws
        // IllegalArgumentException. A known color that the band rejects leaves that band at the
        // model's default.
        this.model.setBands(BundlePrefs.readString(extras, prefs, "ind_BandaA", "brown"),
                BundlePrefs.readString(extras, prefs, "ind_BandaB", "black"),
                BundlePrefs.readString(extras, prefs, "ind_BandaC", "gold"),
                BundlePrefs.readString(extras, prefs, "ind_BandaD", "silver"));
    }

    @Override
    public void savePreferences() {
        SharedPreferences.Editor editor = this.getApplicationContext().getSharedPreferences("Calc_Setting", MODE_PRIVATE).edit();
        // Restoring relies on toString yielding a name that ResistorColor.valueOf accepts in
        // loadPreferences.
        editor.putString("ind_BandaA", this.model.firstBand.toString());
        editor.putString("ind_BandaB", this.model.secondBand.toString());
        editor.putString("ind_BandaC", this.model.multiplierBand.toString());
        editor.putString("ind_BandaD", this.model.toleranceBand.toString());
        editor.apply();
    }

    @Override
    protected String buildQueryString() {
        // Uses the same keys as the preferences. For example, the default bands give
        // "ind_BandaA=brown&ind_BandaB=black&ind_BandaC=gold&ind_BandaD=silver".
        return "ind_BandaA=" + this.model.firstBand.toString()
                + "&ind_BandaB=" + this.model.secondBand.toString()
                + "&ind_BandaC=" + this.model.multiplierBand.toString()
                + "&ind_BandaD=" + this.model.toleranceBand.toString();
    }

    /**
     * Nothing to set up here: the band grids are wired in onCreate instead.
     */
    @Override
    protected void initInputs() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(2131492902);
        this.setTitle(2131886342);
        // Found before the model is built, because loadPreferences → setBands → updateBandView
        // draws on these views.
        this.firstBandView = (ImageView) this.findViewById(2131296696);
        this.secondBandView = (ImageView) this.findViewById(2131296697);
        this.thirdBandView = (ImageView) this.findViewById(2131296698);
        this.fourthBandView = (ImageView) this.findViewById(2131296699);
        this.resultText = (TextView) this.findViewById(2131297023);
        this.colorNames = this.getResources().getStringArray(2130903042);
        // Must exist before loadPreferences, which writes the restored bands into it.
        this.model = new Calc_ind.InductorModel(this);
        this.loadPreferences();
        // loadPreferences runs selectBand with notify false, so no toast appears at start, but the
        // result text still has to be filled here once.
        this.resultText.setText(this.model.valueText + " " + this.model.toleranceText);
        // Example: a screen of 1920 px height at density 3.0 is 640 dp, which passes the check,
        // while 1280 px at 2.0 is exactly 640 dp too, and 960 px at 2.0 (480 dp) does not.
        DisplayMetrics metrics = this.getResources().getDisplayMetrics();
        // Only tall screens (in dp) have room for ads
        if ((int) (metrics.heightPixels / metrics.density) > 600) {
            this.initAds(savedInstanceState);
        }

        GridView grid = (GridView) this.findViewById(2131296667);
        grid.setAdapter(new Calc_ind.BandAdapter(this, 1));
        // The grid position is turned straight into a color, so the icon order in firstBandIcons
        // must match ResistorColor.fromValue. Rejected colors leave the text unchanged, because
        // selectBand returns before recomputing.
        grid.setOnItemClickListener((parent, view, position, id) -> {
            this.model.selectBand(ResistorColor.fromValue(position), 1, true);
            this.resultText.setText(this.model.valueText + " " + this.model.toleranceText);
        });
        grid = (GridView) this.findViewById(2131296668);
        grid.setAdapter(new Calc_ind.BandAdapter(this, 2));
        grid.setOnItemClickListener((parent, view, position, id) -> {
            this.model.selectBand(ResistorColor.fromValue(position), 2, true);
            this.resultText.setText(this.model.valueText + " " + this.model.toleranceText);
        });
        grid = (GridView) this.findViewById(2131296669);
        grid.setAdapter(new Calc_ind.BandAdapter(this, 3));
        // Positions 5 to 9 are the unused cells; fromValue turns them into colors that selectBand
        // refuses for band 3, so tapping them does nothing.
        grid.setOnItemClickListener((parent, view, position, id) -> {
            this.model.selectBand(ResistorColor.fromValue(position), 3, true);
            this.resultText.setText(this.model.valueText + " " + this.model.toleranceText);
        });
        grid = (GridView) this.findViewById(2131296672);
        grid.setAdapter(new Calc_ind.BandAdapter(this, 4));
        grid.setOnItemClickListener((parent, view, position, id) -> {
            this.model.selectBand(ResistorColor.fromValue(position), 4, true);
            this.resultText.setText(this.model.valueText + " " + this.model.toleranceText);
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides a still-visible color toast when the screen leaves the foreground.
        if (this.toast != null) {
            this.toast.cancel();
        }

    }

    /**
     * Supplies the swatch cells for one band's grid; bandIndex (1 to 4) picks which icon array
     * from the outer activity is used.
     */
    public class BandAdapter extends BaseAdapter {
        private Context context;
        private int bandIndex;

        public BandAdapter(Context context, int bandIndex) {
            this.context = context;
            this.bandIndex = bandIndex;
        }

        @Override
        public int getCount() {
            // Any other bandIndex gives an empty grid.
            switch (this.bandIndex) {
                case 1:
                    return Calc_ind.this.firstBandIcons.length;
                case 2:
                    return Calc_ind.this.secondBandIcons.length;
                case 3:
                    return Calc_ind.this.thirdBandIcons.length;
                case 4:
                    return Calc_ind.this.fourthBandIcons.length;
                default:
                    return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            // Only the position matters to the click handlers, so items and ids are not provided.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0L;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView;
            // Padding is set only when a new view is created; a recycled view keeps the padding it
            // was created with and only gets a new image below.
            if (convertView == null) {
                imageView = new ImageView(this.context);
                int screenLayout = Calc_ind.this.getResources().getConfiguration().screenLayout;
                int padding = 15;
                // Masks the screen-size bits of the configuration, where 3 and 4 are the large and
                // xlarge size values.
                int screenSize = screenLayout & 0xf;
                // Large and xlarge screens get double padding
                int scale = screenSize != 3 && screenSize != 4 ? 1 : 2;
                int densityDpi = Calc_ind.this.getResources().getDisplayMetrics().densityDpi;
                // Density buckets: below 160 dpi gives 2, 160 to 239 gives 3, 240 to 319 gives 7,
                // 320 to 479 keeps 15, and 480 or more gives 28. Example: a 240 dpi xlarge screen
                // gets 7 × 2 = 14 px on each side.
                if (densityDpi < 160) {
                    padding = 2;
                } else if (densityDpi < 240) {
                    padding = 3;
                } else if (densityDpi < 320) {
                    padding = 7;
                } else if (densityDpi >= 480) {
                    padding = 28;
                }
                int scaledPadding = padding * scale;
                imageView.setPadding(scaledPadding, scaledPadding, scaledPadding, scaledPadding);
            } else {
                imageView = (ImageView) convertView;
            }

            // Reset on every call so a recycled view never shows the icon of the cell it was used
            // for before.
            switch (this.bandIndex) {
                case 1:
                    imageView.setImageResource(Calc_ind.this.firstBandIcons[position]);
                    break;
                case 2:
                    imageView.setImageResource(Calc_ind.this.secondBandIcons[position]);
                    break;
                case 3:
                    imageView.setImageResource(Calc_ind.this.thirdBandIcons[position]);
                    break;
                case 4:
                    imageView.setImageResource(Calc_ind.this.fourthBandIcons[position]);
                    break;
                default:
                    break;
            }

            return imageView;
        }
    }

    /**
     * Stores the four band colors and derives the inductance, in henries, and the tolerance, plus
     * their display strings, which the outer activity reads directly.
     */
    public class InductorModel {
        private double inductance = 0.0;
        private String valueText = "";
        private double tolerancePercent = 0.0;
        private String toleranceText = "";
        private ResistorColor firstBand = ResistorColor.valueOf("brown");
        private ResistorColor secondBand = ResistorColor.valueOf("black");
        /**
         * Defaults used only until setBands runs. The preference defaults differ (gold multiplier,
         * silver tolerance) and replace these at start.
         */
        private ResistorColor multiplierBand = ResistorColor.valueOf("red");
        private ResistorColor toleranceBand = ResistorColor.valueOf("gold");
        private Activity activity;

        public InductorModel(Activity activity) {
            this.activity = activity;
            // Fills the texts from the default bands so they are never empty before the
            // preferences are loaded. The band views are not touched here.
            this.computeInductance();
            this.computeTolerance();
        }

        // Colors not allowed for the given band are ignored
        private void selectBand(ResistorColor color, int band, boolean notify) {
            // Bands 1 and 2 refuse gold and silver. Bands 3 and 4 refuse green through white. Any
            // band number other than 1 to 4 is also refused. In each case the method returns
            // before the toast and the recomputation.
            String name = color.toString();
            if (band == 1 && !name.equals("silver") && !name.equals("gold")) {
                this.updateBandView(color, Calc_ind.this.firstBandView, band);
                this.storeBandColor(band, color);
            } else if (band == 2 && !name.equals("silver") && !name.equals("gold")) {
                this.updateBandView(color, Calc_ind.this.secondBandView, band);
                this.storeBandColor(band, color);
            } else if (band == 3 && !name.equals("green") && !name.equals("blue") && !name.equals("violet")
                    && !name.equals("grey") && !name.equals("white")) {
                this.updateBandView(color, Calc_ind.this.thirdBandView, band);
                this.storeBandColor(band, color);
            } else {
                if (band != 4 || name.equals("green") || name.equals("blue") || name.equals("violet")
                        || name.equals("grey") || name.equals("white")) {
                    return;
                }
                this.updateBandView(color, Calc_ind.this.fourthBandView, band);
                this.storeBandColor(band, color);
                // Only a tolerance band change recomputes the tolerance; the other bands do not
                // affect it.
                this.computeTolerance();
            }

            if (notify) {
                Calc_ind.this.showToast(color);
            }

            // Recomputed after any accepted band, including band 4, where it is not needed but
            // does no harm.
            this.computeInductance();
        }

        private void updateBandView(ResistorColor color, ImageView view, int band) {
            // Bands 2 and 3 use one set of band images and bands 1 and 4 use another; within each
            // set the image is picked by color.
            if (band != 1 && band != 4) {
                switch (color) {
                    case black:
                        view.setBackgroundResource(2131231177);
                        return;
                    case brown:
                        view.setBackgroundResource(2131231179);
                        return;
                    case red:
                        view.setBackgroundResource(2131231184);
                        return;
                    case orange:
                        view.setBackgroundResource(2131231183);
                        return;
                    case yellow:
                        view.setBackgroundResource(2131231188);
                        return;
                    case green:
                        view.setBackgroundResource(2131231181);
                        return;
                    case blue:
                        view.setBackgroundResource(2131231178);
                        return;
                    case violet:
                        view.setBackgroundResource(2131231186);
                        return;
                    case grey:
                        view.setBackgroundResource(2131231182);
                        return;
                    case white:
                        view.setBackgroundResource(2131231187);
                        return;
                    case gold:
                        view.setBackgroundResource(2131231180);
                        return;
                    case silver:
                        view.setBackgroundResource(2131231185);
                        return;
                    default:
                        break;
                }
            } else {
                switch (color) {
                    case black:
                        view.setBackgroundResource(2131231151);
                        return;
                    case brown:
                        view.setBackgroundResource(2131231153);
                        return;
                    case red:
                        view.setBackgroundResource(2131231159);
                        return;
                    case orange:
                        view.setBackgroundResource(2131231158);
                        return;
                    case yellow:
                        view.setBackgroundResource(2131231163);
                        return;
                    case green:
                        view.setBackgroundResource(2131231156);
                        return;
                    case blue:
                        view.setBackgroundResource(2131231152);
                        return;
                    case violet:
                        view.setBackgroundResource(2131231161);
                        return;
                    case grey:
                        view.setBackgroundResource(2131231157);
                        return;
                    case white:
                        view.setBackgroundResource(2131231162);
                        return;
                    case gold:
                        view.setBackgroundResource(2131231155);
                        return;
                    case silver:
                        view.setBackgroundResource(2131231160);
                        return;
                    default:
                        break;
                }
            }

        }

        /**
         * Does no validation of its own: it stores whatever it is given, and numbers other than 1
         * to 4 are ignored. The band rules are kept only by selectBand.
         */
        public void storeBandColor(int band, ResistorColor color) {
            switch (band) {
                case 1:
                    this.firstBand = color;
                    break;
                case 2:
                    this.secondBand = color;
                    break;
                case 3:
                    this.multiplierBand = color;
                    break;
                case 4:
                    this.toleranceBand = color;
                    break;
                default:
                    break;
            }

        }

        public void setBands(String first, String second, String multiplier, String tolerance) {
            // notify is false so that restoring the bands shows no toast.
            this.selectBand(ResistorColor.valueOf(first), 1, false);
            this.selectBand(ResistorColor.valueOf(second), 2, false);
            this.selectBand(ResistorColor.valueOf(multiplier), 3, false);
            this.selectBand(ResistorColor.valueOf(tolerance), 4, false);
        }

        /**
         * Two digits, then a power of ten, give the value in microhenries, which is then scaled to
         * henries. Example: red, violet, red gives (20 + 7) × 100 = 2700 µH, then 0.0027 H. The
         * defaults brown, black, gold give 10 × 0.1 = 1 µH, about 1.0E-6 H.
         */
        public void computeInductance() {
            // Colors not listed in this switch leave the previous inductance in place. They cannot
            // reach here because selectBand rejects them.
            switch (this.firstBand) {
                case black:
                    this.inductance = 0.0;
                    break;
                case brown:
                    this.inductance = 10.0;
                    break;
                case red:
                    this.inductance = 20.0;
                    break;
                case orange:
                    this.inductance = 30.0;
                    break;
                case yellow:
                    this.inductance = 40.0;
                    break;
                case green:
                    this.inductance = 50.0;
                    break;
                case blue:
                    this.inductance = 60.0;
                    break;
                case violet:
                    this.inductance = 70.0;
                    break;
                case grey:
                    this.inductance = 80.0;
                    break;
                case white:
                    this.inductance = 90.0;
                    break;
                default:
                    break;
            }

            // Black adds nothing, so it needs no case of its own.
            switch (this.secondBand) {
                case brown:
                    this.inductance += 1.0;
                    break;
                case red:
                    this.inductance += 2.0;
                    break;
                case orange:
                    this.inductance += 3.0;
                    break;
                case yellow:
                    this.inductance += 4.0;
                    break;
                case green:
                    this.inductance += 5.0;
                    break;
                case blue:
                    this.inductance += 6.0;
                    break;
                case violet:
                    this.inductance += 7.0;
                    break;
                case grey:
                    this.inductance += 8.0;
                    break;
                case white:
                    this.inductance += 9.0;
                    break;
                default:
                    break;
            }

            // Black multiplies by one and is listed only to make that explicit; gold and silver
            // divide by 10 and 100.
            switch (this.multiplierBand) {
                case black:
                    this.inductance *= 1.0;
                    break;
                case brown:
                    this.inductance *= 10.0;
                    break;
                case red:
                    this.inductance *= 100.0;
                    break;
                case orange:
                    this.inductance *= 1000.0;
                    break;
                case yellow:
                    this.inductance *= 10000.0;
                    break;
                case gold:
                    this.inductance *= 0.1;
                    break;
                case silver:
                    this.inductance *= 0.01;
                    break;
                default:
                    break;
            }

            // Color code value is in microhenry
            this.inductance /= 1E06;
            // The formatting to a display string with a unit prefix is done by ValueField; this
            // model only passes the value in henries and the unit "H".
            this.valueText = new ValueField("", this.inductance, "H", this.activity).toDisplayString();
        }

        public void computeTolerance() {
            // A color without a case keeps the previous percentage. The constructor's first call
            // runs with gold, so tolerancePercent always starts from a listed color.
            switch (this.toleranceBand) {
                case black:
                    this.tolerancePercent = 20.0;
                    break;
                case brown:
                    this.tolerancePercent = 1.0;
                    break;
                case red:
                    this.tolerancePercent = 2.0;
                    break;
                case orange:
                    this.tolerancePercent = 3.0;
                    break;
                case yellow:
                    this.tolerancePercent = 4.0;
                    break;
                case gold:
                    this.tolerancePercent = 5.0;
                    break;
                case silver:
                    this.tolerancePercent = 10.0;
                    break;
                default:
                    break;
            }

            // The cast drops any fraction, which is harmless because every listed percentage is a
            // whole number. For example, silver gives "±10%".
            this.toleranceText = "±" + (int) this.tolerancePercent + "%";
        }
    }
}
