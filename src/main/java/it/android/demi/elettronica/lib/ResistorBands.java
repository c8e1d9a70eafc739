/*
 * Models a color-coded resistor with 3 to 6 bands. It keeps one color per band position and
 * mirrors each color onto its own ImageView. Every drawing path (setResistance, setTolerance,
 * setTempCoefficient, setColors and trySetBandColor) goes through drawBand, which stores the color
 * with setBandColor and then swaps the view's drawable. getResistance, the text methods and
 * getSeries read the stored colors back and interpret them according to bandCount. Changing
 * bandCount redraws nothing, so set it before drawing a value.
 */
package it.android.demi.elettronica.lib;

import android.widget.ImageView;

import it.android.demi.elettronica.R;

import java.util.TreeMap;

public class ResistorBands {
	/**
	 * Band count shapes everything else: 3 means no tolerance band (fixed ±20%, E6), more than 4
	 * adds the hundreds digit, and 6 adds the temperature coefficient to the description.
	 */
	private int bandCount = 4;

	/**
	 * Defaults are stored but not drawn until a draw call. With 4 bands they read as tens brown
	 * plus units black, 10 × 100 = 1000, shown as "1 kΩ ±5%". With 5 bands the same colors give
	 * (100 + 10 + 0) × 100 = 11000.
	 */
	private ResistorColor hundredsBand = ResistorColor.valueOf("brown");
	private ResistorColor tensBand = ResistorColor.valueOf("brown");
	private ResistorColor unitsBand = ResistorColor.valueOf("black");
	private ResistorColor multiplierBand = ResistorColor.valueOf("red");
	private ResistorColor toleranceBand = ResistorColor.valueOf("gold");
	private ResistorColor tempCoefficientBand = ResistorColor.valueOf("red");

	/**
	 * firstBandView is used only for the hundreds digit (DIGIT_1). It and tempCoefficientView get
	 * the "_5" drawable set.
	 */
	private ImageView firstBandView;
	private ImageView secondBandView;
	private ImageView thirdBandView;
	private ImageView multiplierView;
	private ImageView toleranceView;
	private ImageView tempCoefficientView;

	public ResistorBands(
			ImageView firstBandView,
			ImageView secondBandView,
			ImageView thirdBandView,
			ImageView multiplierView,
			ImageView toleranceView,
			ImageView tempCoefficientView) {
		super();
		this.firstBandView = firstBandView;
		this.secondBandView = secondBandView;
		this.thirdBandView = thirdBandView;
		this.multiplierView = multiplierView;
		this.toleranceView = toleranceView;
		this.tempCoefficientView = tempCoefficientView;
	}

	/**
	 * Maps the stored temperature-coefficient color to ppm/K text, and returns null for white,
	 * gold and silver.
	 */
	protected String tempCoefficientText() {
		switch (this.tempCoefficientBand) {
			case black: return "250ppm/K";
			case brown: return "100ppm/K";
			case red: return "50ppm/K";
			case orange: return "15ppm/K";
			case yellow: return "25ppm/K";
			case green: return "20ppm/K";
			case blue: return "10ppm/K";
			case violet: return "5ppm/K";
			case grey: return "1ppm/K";
		}
		return null;
	}

	/**
	 * Scales to G, M or k, formats with three decimals and trims trailing zeros. 4700 becomes 4.7,
	 * then "4.700", "4.70", "4.7", giving "4.7 kΩ". 1000 becomes "1.000", "1.00", "1.0", "1",
	 * giving "1 kΩ".
	 */
	public String resistanceText() {
		double resistance = this.getResistance();
		String unit = "\u2126";
		if (resistance >= 1000000000) {
			resistance /= 1000000000;
			unit = "G\u2126";
		} else if (resistance >= 1000000) {
			resistance /= 1000000;
			unit = "M\u2126";
		} else if (resistance >= 1000) {
			resistance /= 1000;
			unit = "k\u2126";
		}

		// String.format uses the default locale, so a comma decimal separator is turned into a dot
		// before trimming.
		String resistanceStr = String.format("%.3f", resistance).replace(',',
				'.');

		if (resistanceStr.endsWith("0")) {
			resistanceStr = resistanceStr.substring(0,
					resistanceStr.length() - 1);
		}
		// At most two zeros are trimmed, so values like 0.001 keep all their digits.
		if (resistanceStr.endsWith("0")) {
			resistanceStr = resistanceStr.substring(0,
					resistanceStr.length() - 1);
		}
		// After two trims, a whole number is left as "x.0", and this drops the ".0".
		if (resistanceStr.endsWith(".0")) {
			resistanceStr = resistanceStr.substring(0,
					resistanceStr.length() - 2);
		}
		return resistanceStr + " " + unit;
	}

	/**
	 * A 3-band resistor is always ±20%, whatever color is stored for the tolerance band. Other
	 * bands map by color, and colors with no tolerance meaning return null.
	 */
	protected String toleranceText() {
		if (bandCount == 3)
			return "\u00B120%";

		switch (toleranceBand) {
			case grey:  return "\u00B10.05%";
			case violet: return "\u00B10.1%";
			case blue:   return "\u00B10.25%";
			case green:  return "\u00B10.5%";
			case brown:  return "\u00B11%";
			case red:    return "\u00B12%";
			case gold:   return "\u00B15%";
			case silver: return "\u00B110%";
		}
		return null;
	}

	/**
	 * Only DIGIT_1, TOLERANCE and TEMP_COEFFICIENT have blank drawables; other positions are left
	 * as they are. The stored color is not cleared, so getResistance and the texts still use it.
	 */
	public void resetBandView(BandPosition bandPos) {
		switch (bandPos) {
			case DIGIT_1:
				firstBandView.setBackgroundResource(R.drawable.band_none_5);
				break;
			case TOLERANCE:
				toleranceView.setBackgroundResource(R.drawable.band_none_4);
				break;
			case TEMP_COEFFICIENT:
				tempCoefficientView.setBackgroundResource(R.drawable.band_none_5);
				break;
		}
	}

	public int getBandCount() { return bandCount; }

	/**
	 * With the defaults and 4 bands this yields "1 kΩ ±5%".
	 */
	public String getDescription() {
		if(bandCount == 6) {
			return resistanceText() + " " + toleranceText() + " " +
					tempCoefficientText();
		}
		else {
			return resistanceText() + " " + toleranceText();
		}
	}
	/**
	 * The tolerance color picks the E-series. Green, blue, violet and grey all map to E192, and
	 * colors with no tolerance meaning return null.
	 */
	public ESeries.SeriesType getSeries() {
		if(bandCount == 3) return ESeries.SeriesType.E6;

		switch(this.toleranceBand) {
			case silver: return ESeries.SeriesType.E12;
			case gold: return ESeries.SeriesType.E24;
			case red: return ESeries.SeriesType.E48;
			case brown: return ESeries.SeriesType.E96;
			case green:
			case blue:
			case violet:
			case grey: return ESeries.SeriesType.E192;
		}
		return null;
	}

	/**
	 * Sums the digit colors and then applies the multiplier. Black and any gold or silver digit
	 * add nothing, because those colors have no case in the digit switches. The hundreds digit
	 * counts only above 4 bands. Example with 5 bands, brown-black-black-brown: (100 + 0 + 0) × 10
	 * = 1000.
	 */
	public double getResistance() {
		double resistance = 0;

		if(bandCount > 4) {
			switch (this.hundredsBand) {
				case brown:
					resistance = 100;
					break;
				case red:
					resistance = 200;
					break;
				case orange:
					resistance = 300;
					break;
				case yellow:
					resistance = 400;
					break;
				case green:
					resistance = 500;
					break;
				case blue:
					resistance = 600;
					break;
				case violet:
					resistance = 700;
					break;
				case grey:
					resistance = 800;
					break;
				case white:
					resistance = 900;
					break;
			}
		}
		switch (this.tensBand) {
			case brown:
				resistance += 10;
				break;
			case red:
				resistance += 20;
				break;
			case orange:
				resistance += 30;
				break;
			case yellow:
				resistance += 40;
				break;
			case green:
				resistance += 50;
				break;
			case blue:
				resistance += 60;
				break;
			case violet:
				resistance += 70;
				break;
			case grey:
				resistance += 80;
				break;
			case white:
				resistance += 90;
				break;
		}

		switch (this.unitsBand) {
			case brown:
				resistance += 1;
				break;
			case red:
				resistance += 2;
				break;
			case orange:
				resistance += 3;
				break;
			case yellow:
				resistance += 4;
				break;
			case green:
				resistance += 5;
				break;
			case blue:
				resistance += 6;
				break;
			case violet:
				resistance += 7;
				break;
			case grey:
				resistance += 8;
				break;
			case white:
				resistance += 9;
				break;
		}

		// Gold and silver divide by 10 and 100. Their enum values 10 and 11 are the multiplier
		// codes that setResistance produces for values below the normal digit range.
		switch (this.multiplierBand) {
			case black:
				resistance *= 1;
				break;
			case brown:
				resistance *= 10;
				break;
			case red:
				resistance *= 100;
				break;
			case orange:
				resistance *= 1000;
				break;
			case yellow:
				resistance *= 10000;
				break;
			case green:
				resistance *= 100000;
				break;
			case blue:
				resistance *= 1000000;
				break;
			case violet:
				resistance *= 10000000;
				break;
			case grey:
				resistance *= 100000000;
				break;
			case white:
				resistance *= 1000000000;
				break;
			case gold:
				resistance /= 10;
				break;
			case silver:
				resistance /= 100;
				break;
		}

		return resistance;
	}

	/**
	 * Index 0 to 8 picks black through grey in digit order. Any other index draws nothing.
	 */
	public void setTempCoefficient(int tempCoeff) {
		switch (tempCoeff) {
			case 0:
				drawBand(ResistorColor.valueOf("black"), BandPosition.TEMP_COEFFICIENT, tempCoefficientView);
				break;
			case 1: 
				drawBand(ResistorColor.valueOf("brown"), BandPosition.TEMP_COEFFICIENT, tempCoefficientView);
				break;
			case 2: 
				drawBand(ResistorColor.valueOf("red"), BandPosition.TEMP_COEFFICIENT, tempCoefficientView);
				break;
			case 3: 
				drawBand(ResistorColor.valueOf("orange"), BandPosition.TEMP_COEFFICIENT, tempCoefficientView);
				break;
			case 4: 
				drawBand(ResistorColor.valueOf("yellow"), BandPosition.TEMP_COEFFICIENT, tempCoefficientView);
				break;
			case 5: 
				drawBand(ResistorColor.valueOf("green"), BandPosition.TEMP_COEFFICIENT, tempCoefficientView);
				break;
			case 6: 
				drawBand(ResistorColor.valueOf("blue"), BandPosition.TEMP_COEFFICIENT, tempCoefficientView);
				break;
			case 7: 
				drawBand(ResistorColor.valueOf("violet"), BandPosition.TEMP_COEFFICIENT, tempCoefficientView);
				break;
			case 8: 
				drawBand(ResistorColor.valueOf("grey"), BandPosition.TEMP_COEFFICIENT, tempCoefficientView);
				break;
		}
	}

	/**
	 * Reduces the value to two significant digits (up to 4 bands) or three (5 and 6 bands),
	 * counting each division by ten as one multiplier step. The digits and the multiplier are then
	 * drawn as colors.
	 */
	public void setResistance(double resistance) {
		int numZeros = 0;

		// Clamps to 0.1 and to the largest value the band count can show: two digits × 10^9 for up
		// to 4 bands, three digits × 10^9 otherwise. The else-if order makes the 4-band limit win.
		if (resistance < 0.1){ resistance = 0.1; }
		else if (resistance > 99000000000L && bandCount <= 4) { resistance = 99000000000L; }
		else if (resistance > 999000000000L) { resistance = 999000000000L; }

		// Digit 1 and digit 2
		// If 3 or 4 band resistor
		if (bandCount <= 4) {
			// Once below 100, rounding keeps two significant digits. 4732 becomes 473.2 (one
			// step), then 47.32 (two steps), rounded to 47, giving yellow, violet and a red
			// multiplier for 4700.
			while ( resistance >= 100) {
				resistance /= 10;
				numZeros++;
				if (resistance < 100 && Math.round(resistance) != resistance){
					resistance = Math.round(resistance);
				}
			}

			// Values below 10 are scaled up and tagged with code 11 (silver, ÷100) or 10 (gold,
			// ÷10). For example 4.7 becomes 47 with gold, and 0.47 becomes 47 with silver. Further
			// fraction digits are truncated by the int casts, not rounded.
			if (resistance < 1) {
				resistance *= 100;
				numZeros = 11;
			} else if (resistance < 10) {
				resistance *= 10;
				numZeros = 10;
			}


			int digit1 = (int) (resistance / 10);
			// The 4-band path draws only DIGIT_2 and DIGIT_3. The hundreds band keeps its old
			// color, which getResistance ignores at this band count.
			drawBand(ResistorColor.fromValue(digit1), BandPosition.DIGIT_2, secondBandView);

			// The tiny addend keeps floating error, such as 6.9999999, from truncating a digit
			// down by one.
			int digit2 = (int) ((resistance / 10 - digit1) * 10 + 0.000000001);
			drawBand(ResistorColor.fromValue(digit2), BandPosition.DIGIT_3,thirdBandView);
		} else {
			// 5 or 6 band resistor
			while (resistance >= 1000) {
				// Same reduction with three significant digits. 123456 goes through 12345.6 and
				// 1234.56 to 123.456, which rounds to 123 with 3 steps (orange), giving 123000.
				resistance /= 10;
				numZeros++;
				if (resistance < 1000 && Math.round(resistance) != resistance){
					resistance = Math.round(resistance);
				}
			}

			// 4.7 becomes 470 with silver (÷100), and 47 becomes 470 with gold (÷10).
			if (resistance < 10) {
				resistance *= 100;
				numZeros = 11;
			} else if (resistance < 100) {
				resistance *= 10;
				numZeros = 10;
			}

			int digit1 = (int) (resistance / 100);
			drawBand(ResistorColor.fromValue(digit1), BandPosition.DIGIT_1, firstBandView);

			// The fraction is kept for the third digit. For 473: (4.73 − 4) × 10 = 7.3, so digit2
			// is 7, and (7.3 − 7) × 10 gives digit3 = 3.
			double secondDigitValue = ((resistance / 100) - digit1)*10 + 0.000000001;
			int digit2 = (int) secondDigitValue;
			drawBand(ResistorColor.fromValue(digit2), BandPosition.DIGIT_2, secondBandView);

			int digit3 = (int) ((secondDigitValue - digit2)*10 +
					0.000000001);
			drawBand(ResistorColor.fromValue(digit3), BandPosition.DIGIT_3, thirdBandView);
		}

		// Display multiplier
		drawBand(ResistorColor.fromValue(numZeros), BandPosition.MULTIPLIER,
				multiplierView);
	}

	/**
	 * Only stores the count, with no range check and no redraw of current bands.
	 */
	public void setBandCount(int bandCount) {
		this.bandCount = bandCount;
	}

	/**
	 * Index 1 to 8 runs from silver (±10%) to grey (±0.05%), in the order toleranceText ranks
	 * them. Index 0 blanks the view but keeps the stored color, and other indexes do nothing.
	 */
	public void setTolerance(int tolerance) {
		switch (tolerance) {
			case 0: // Reset view
				resetBandView(BandPosition.TOLERANCE);
				break;
			case 1: 
				drawBand(ResistorColor.valueOf("silver"), BandPosition.TOLERANCE, toleranceView);
				break;
			case 2: 
				drawBand(ResistorColor.valueOf("gold"), BandPosition.TOLERANCE, toleranceView);
				break;
			case 3: 
				drawBand(ResistorColor.valueOf("red"), BandPosition.TOLERANCE, toleranceView);
				break;
			case 4: 
				drawBand(ResistorColor.valueOf("brown"), BandPosition.TOLERANCE, toleranceView);
				break;
			case 5: 
				drawBand(ResistorColor.valueOf("green"), BandPosition.TOLERANCE, toleranceView);
				break;
			case 6: 
				drawBand(ResistorColor.valueOf("blue"), BandPosition.TOLERANCE, toleranceView);
				break;
			case 7: 
				drawBand(ResistorColor.valueOf("violet"), BandPosition.TOLERANCE, toleranceView);
				break;
			case 8: 
				drawBand(ResistorColor.valueOf("grey"), BandPosition.TOLERANCE, toleranceView);
				break;
		}
	}

	/**
	 * Stores the color without drawing. drawBand calls this first, so the stored state and the
	 * view stay in step.
	 */
	public void setBandColor(BandPosition bandPos, ResistorColor colorCode) {
		switch (bandPos) {
			case DIGIT_1:
				this.hundredsBand = colorCode;
				break;
			case DIGIT_2:
				this.tensBand = colorCode;
				break;
			case DIGIT_3:
				this.unitsBand = colorCode;
				break;
			case MULTIPLIER:
				this.multiplierBand = colorCode;
				break;
			case TOLERANCE:
				this.toleranceBand = colorCode;
				break;
			case TEMP_COEFFICIENT:
				this.tempCoefficientBand = colorCode;
				break;
		}
	}

	/**
	 * Each name must match an enum constant exactly (lowercase), or valueOf throws
	 * IllegalArgumentException. All six positions are drawn, including DIGIT_1 whatever the band
	 * count.
	 */
	public void setColors(String hundreds, String tens, String units,
			String multiplier, String tolerance, String tempCoefficient) {
		drawBand(ResistorColor.valueOf(hundreds), BandPosition.DIGIT_1, firstBandView);
		drawBand(ResistorColor.valueOf(tens), BandPosition.DIGIT_2, secondBandView);
		drawBand(ResistorColor.valueOf(units), BandPosition.DIGIT_3, thirdBandView);
		drawBand(ResistorColor.valueOf(multiplier), BandPosition.MULTIPLIER, multiplierView);
		drawBand(ResistorColor.valueOf(tolerance), BandPosition.TOLERANCE, toleranceView);
		drawBand(ResistorColor.valueOf(tempCoefficient), BandPosition.TEMP_COEFFICIENT, tempCoefficientView);
	}

	public boolean trySetBandColor(ResistorColor color,
			BandPosition bandPos) {
		String colorStr = color.toString();

		// Each position refuses colors it has no meaning for, returning false without drawing or
		// storing anything. DIGIT_1 is only shown as the leading digit, so black is refused there.
		if (bandPos == BandPosition.DIGIT_1 && !colorStr.equals("silver") && !colorStr.equals("gold")
				&& !colorStr.equals("black")) {
			drawBand(color, bandPos, firstBandView);
			return true;
		} else if (bandPos == BandPosition.DIGIT_2 && !colorStr.equals("silver") && !colorStr.equals("gold")) {
			if (bandCount < 5 && colorStr.equals("black"))
				return false;
			else
				drawBand(color, bandPos, secondBandView);
			return true;
		} else if (bandPos == BandPosition.DIGIT_3 && !colorStr.equals("silver") && !colorStr.equals("gold")) {
			drawBand(color, bandPos, thirdBandView);
			return true;
		} else if (bandPos == BandPosition.MULTIPLIER) {
			drawBand(color, bandPos, multiplierView);
			return true;
		} else if (bandPos == BandPosition.TOLERANCE &&
				(!colorStr.equals("black") && !colorStr.equals("orange")
						&& !colorStr.equals("yellow") && !colorStr.equals("white"))) {
			drawBand(color, bandPos, toleranceView);
			return true;
		} else if (bandPos == BandPosition.TEMP_COEFFICIENT && !colorStr.equals("white") &&
				!colorStr.equals("silver") && !colorStr.equals("gold")) {
			drawBand(color, bandPos, tempCoefficientView);
			return true;
		}
		return false;
	}

	/**
	 * Returns the enum constant's name, e.g. "brown", which setColors accepts back.
	 */
	public String getBandColorName(BandPosition b) {
		switch (b) {
			case DIGIT_1: return this.hundredsBand.toString();
			case DIGIT_2: return this.tensBand.toString();
			case DIGIT_3: return this.unitsBand.toString();
			case MULTIPLIER: return this.multiplierBand.toString();
			case TEMP_COEFFICIENT: return this.tempCoefficientBand.toString();
			case TOLERANCE: return this.toleranceBand.toString();
		}
		return "";
	}

	public ResistorColor getBandColor(BandPosition b) {
		switch (b) {
			case DIGIT_1: return this.hundredsBand;
			case DIGIT_2: return this.tensBand;
			case DIGIT_3: return this.unitsBand;
			case MULTIPLIER: return this.multiplierBand;
			case TEMP_COEFFICIENT: return this.tempCoefficientBand;
			case TOLERANCE: return this.toleranceBand;
		}
		return null;
	}

	/**
	 * The "_5" drawable set used for DIGIT_1 and TEMP_COEFFICIENT has no gold or silver. Those
	 * colors are still stored there, but the view keeps its previous drawable.
	 */
	protected void drawBand(ResistorColor c, BandPosition position,
			ImageView view) {
		setBandColor(position, c);

		if (position == BandPosition.DIGIT_1 || position == BandPosition.TEMP_COEFFICIENT) {
			switch (c) {
				case black: view.setBackgroundResource(R.drawable.band_black_5); break;
				case brown: view.setBackgroundResource(R.drawable.band_brown_5); break;
				case red: view.setBackgroundResource(R.drawable.band_red_5); break;
				case orange: view.setBackgroundResource(R.drawable.band_orange_5); break;
				case yellow: view.setBackgroundResource(R.drawable.band_yellow_5); break;
				case green: view.setBackgroundResource(R.drawable.band_green_5); break;
				case blue: view.setBackgroundResource(R.drawable.band_blue_5); break;
				case violet: view.setBackgroundResource(R.drawable.band_violet_5); break;
				case grey: view.setBackgroundResource(R.drawable.band_grey_5); break;
				case white: view.setBackgroundResource(R.drawable.band_white_5); break;
			}
		}
		else {
			switch (c) {
				case black: view.setBackgroundResource(R.drawable.band_black); break;
				case brown: view.setBackgroundResource(R.drawable.band_brown); break;
				case red: view.setBackgroundResource(R.drawable.band_red); break;
				case orange: view.setBackgroundResource(R.drawable.band_orange); break;
				case yellow: view.setBackgroundResource(R.drawable.band_yellow); break;
				case green: view.setBackgroundResource(R.drawable.band_green); break;
				case blue: view.setBackgroundResource(R.drawable.band_blue); break;
				case violet: view.setBackgroundResource(R.drawable.band_violet); break;
				case grey: view.setBackgroundResource(R.drawable.band_grey); break;
				case white: view.setBackgroundResource(R.drawable.band_white); break;
				case gold: view.setBackgroundResource(R.drawable.band_gold); break;
				case silver: view.setBackgroundResource(R.drawable.band_silver); break;
			}
		}
	}

	/**
	 * Each color's value is its digit (0 to 9), and gold and silver take 10 and 11 so
	 * setResistance's multiplier codes can be turned back into colors.
	 */
	public enum ResistorColor {
		black(0),
		brown(1),
		red(2),
		orange(3),
		yellow(4),
		green(5),
		blue(6),
		violet(7),
		grey(8),
		white(9),
		gold(10),
		silver(11),
		;

		private int value;
		/**
		 * Maps each integer value to its color. fromValue returns null for values outside 0 to 11,
		 * and a later switch on that null in drawBand would throw NullPointerException.
		 */
		private static TreeMap valueMap = new TreeMap();

		static {
			// The static block runs after all constants are constructed, so every color is in the
			// map before fromValue can be called.
			ResistorColor[] allTypes = ResistorColor.values();
			for (ResistorColor c : allTypes)
				valueMap.put(c.getValue(), c);
		}

		ResistorColor(int p) { this.value = p; }

		public static ResistorColor fromValue(int value) { return (ResistorColor)valueMap.get(value); }

		public int getValue() { return value; }
	}

	/**
	 * DIGIT_1 is the hundreds digit and counts only with 5 or more bands. DIGIT_2 and DIGIT_3 are
	 * the tens and units digits.
	 */
	public enum BandPosition { DIGIT_1, DIGIT_2, DIGIT_3, MULTIPLIER, TOLERANCE, TEMP_COEFFICIENT }
}
