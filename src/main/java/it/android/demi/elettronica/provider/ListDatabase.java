/*
 * Keeps the app's item catalogue in SQLite across three tables. list holds the built-in items,
 * plugin holds added plugins, and pos_pers holds each item's user position, favourite flag, use
 * count and u value. The nested helper creates the tables and, on every creation or version
 * change, rebuilds list and gives each list item without a pos_pers row a new one. Plugins get
 * pos_pers rows keyed at 1000 plus their own id, the same shifted id the two select builders
 * produce, so both kinds join pos_pers on _id. The remaining methods are thin read and write
 * wrappers called by the provider.
 */
package it.android.demi.elettronica.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import it.android.demi.elettronica.R;
import it.android.demi.elettronica.utils.IntentUtil;

public class ListDatabase {
  /**
   * Static because the static nested DatabaseHelper reads it in its super call. It holds the app's
   * version code, so any change in that code triggers onUpgrade the next time the database is
   * opened.
   */
  private static int dbVersion;
  private final DatabaseHelper helper;

  /**
   * dbVersion must be assigned before the helper is built, since DatabaseHelper hands it to
   * SQLiteOpenHelper; reversing these two lines would open the database with a stale value, or 0
   * on first use.
   */
  ListDatabase(Context context) {
    dbVersion = IntentUtil.getVersionCode(context);
    helper = new DatabaseHelper(context);
  }

  /**
   * Builds a table expression for the FROM part of a query: built-in items whose tipo shares at
   * least one bit with mask, plus every enabled plugin with _id raised by 1000, pos 1000, tipo 0
   * and plug 1, all joined to pos_pers by _id. Example: with mask 1 a row with tipo 1+2+16 = 19
   * passes (19 & 1 = 1) while a row with tipo 2 is dropped (2 & 1 = 0). Plugins are never filtered
   * by mask.
   */
  static String listSelectSql(int mask) {
    return "(select _id,nome,img,class,tab,pos,tipo,0 as plug FROM list WHERE tipo & " + mask
            + " UNION select 1000+_id,nome,img,class,tab,1000,0,1  FROM plugin WHERE enabled=1) JOIN pos_pers "
            + "USING (_id)";
  }

  /**
   * Same shape as listSelectSql but lists every plugin, enabled or not, with pos set to the
   * plugin's own id; the 1000 offset on _id matches the keys insertPlugin writes into pos_pers, so
   * the join finds them.
   */
  static String pluginSelectSql() {
    return "(select (1000+_id) as _id,nome,img,class,tab, _id as pos,0 as tipo,1 as plug FROM plugin) "
            + "JOIN pos_pers USING (_id)";
  }

  /**
   * Adds a pos_pers row for _id after the current last user position: on an empty table ifnull
   * yields 0, so the first row gets pos_user 1, and when the highest is 42 the next gets 43.
   * favourite and count start at 0, and u gets ABS(RANDOM() % a constant) plus a second constant.
   * Values are positional, so they must follow the five-column order of pos_pers.
   */
  private static void insertPosPers(SQLiteDatabase db, long _id) {
    StringBuilder sb = new StringBuilder();
    sb.append("INSERT INTO ").append("pos_pers");
    sb.append(" VALUES (");
    sb.append(_id).append(",");
    sb.append("(SELECT ifnull(max(").append("pos_user").append("),0) FROM ").append("pos_pers")
            .append(")+1").append(",");
    sb.append("0").append(",");//favo
    sb.append("0").append(",");//count
    sb.append("(ABS(RANDOM() % 441352763482308608) + 4503599627370496)");
    sb.append(");");
    // Because _id is the primary key, a second row for the same id is rejected; swallowing that
    // error lets insertMissingPositions and insertPlugin call this without checking first.
    try {
      db.execSQL(sb.toString());
    } catch (SQLException e) {
      //ignore (pos_pers already exist for _id in list)
    }
  }

  /**
   * Returns the number of rows removed, as reported by SQLiteDatabase.delete.
   */
  public int deleteRows(String table, String selection, String[] selectionArgs) {
    SQLiteDatabase db = helper.getWritableDatabase();
    return db.delete(table, selection, selectionArgs);
  }

  /**
   * Returns the new plugin row id, or -1 when the insert fails. A plugin with id 7 gets pos_pers
   * _id 1007, the same id both select builders give it.
   */
  public long insertPlugin(ContentValues values) {
    SQLiteDatabase db = helper.getWritableDatabase();
    long _id = db.insert("plugin", null, values);
    // SQLiteDatabase.insert reports failure by returning -1 instead of throwing; without this
    // check a stray pos_pers row for 999 would be written.
    if (_id != -1) {
      insertPosPers(db, 1000 + _id);
    }
    return _id;
  }

  /**
   * Moves item id to user position prevPos and shifts the items between its current position and
   * prevPos by one, keeping positions contiguous. The current position is read by a subquery, so
   * the shift has to run before the final UPDATE overwrites it. First branch example: an item at 5
   * moved to 2 turns rows 2,3,4 into 3,4,5, then the item becomes 2. Second branch example: an
   * item at 2 moved to 5 turns rows 3,4,5 into 2,3,4, then the item becomes 5.
   */
  public void movePosition(int id, int tabPos, int prevPos) {
    SQLiteDatabase db = helper.getWritableDatabase();
    // The branch is chosen by comparing tabPos with prevPos, not with the stored position. The
    // strict bound on each side excludes the moving item, so its own pos_user stays put until the
    // last statement.
    if (tabPos > prevPos) {
      db.execSQL("UPDATE pos_pers SET pos_user=pos_user+1"
              + " WHERE pos_user>=" + prevPos + " AND pos_user<"
              + "(SELECT pos_user FROM pos_pers WHERE _id=" + id + ")");
    } else {
      db.execSQL("UPDATE pos_pers SET pos_user=pos_user-1"
              + " WHERE pos_user>" + "(SELECT pos_user FROM pos_pers WHERE _id=" + id + ")" + " AND "
              + "pos_user<=" + prevPos);
    }
    db.execSQL("UPDATE pos_pers SET pos_user=" + prevPos
            + " WHERE _id=" + id);
  }

  /**
   * Unlimited variant of queryLimited.
   */
  public Cursor query(String table, String[] columns, String selection, String[] args, String orderBy,
                      boolean distinct) {
    return queryLimited(table, columns, selection, args, orderBy, distinct, null);
  }

  /**
   * table may be a plain name or a join expression such as those from listSelectSql, since
   * SQLiteQueryBuilder uses it as the FROM clause. A null limit means no LIMIT. Grouping and
   * having are never used.
   */
  public Cursor queryLimited(String table, String[] columns, String selection, String[] args, String orderBy,
                             boolean distinct, String limit) {
    SQLiteQueryBuilder b = new SQLiteQueryBuilder();
    b.setTables(table);
    b.setDistinct(distinct);
    SQLiteDatabase db = helper.getReadableDatabase();
    return b.query(db, columns, selection, args, null, null, orderBy, limit);
  }

  public int updateRows(String table, ContentValues values, String selection, String[] selectionArgs) {
    SQLiteDatabase db = helper.getWritableDatabase();
    return db.update(table, values, selection, selectionArgs);
  }

  /**
   * Runs an UPDATE whose SET and WHERE parts are raw SQL text rather than bound values. This
   * allows expressions such as count = count + 1, which ContentValues cannot express.
   */
  public void updateWhere(String table, String updateVal, String where) {
    SQLiteDatabase db = helper.getWritableDatabase();
    db.execSQL("UPDATE " + table + " SET " + updateVal + " WHERE " + where);
  }

  /**
   * Opens elettronica2.db at the app's version code and owns the creation and upgrade steps.
   */
  private static class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Running counter written into list.pos. createTables resets it, so positions follow the order
     * of the insertListRow calls, starting at 1.
     */
    private int pos;

    DatabaseHelper(Context context) {
      super(context, "elettronica2.db", null, dbVersion);
    }

    /**
     * Gives each list item lacking a pos_pers row a new one, visited in list.pos order, so new
     * items land after all existing user positions and keep their built-in relative order. Rows
     * already in pos_pers are untouched, which preserves a user's ordering across upgrades.
     */
    private void insertMissingPositions(SQLiteDatabase db) {
      Cursor helperCursor = db.rawQuery("SELECT _id FROM list"
              + " WHERE _id NOT IN (SELECT _id FROM pos_pers) ORDER BY pos", null);
      if (helperCursor == null) {
        return;
      }
      while (helperCursor.moveToNext()) {
        insertPosPers(db, helperCursor.getInt(0));
      }
      // Any SQLException from insertPosPers is caught inside it, so the loop runs to the end
      // before the cursor is closed.
      helperCursor.close();
    }

    /**
     * Inserts one built-in item. Values are positional in list's column order (_id, pos, nome,
     * img, tipo, class, tab), so nome and img receive resource ids and tipo receives the
     * visibility bits tested in listSelectSql.
     */
    private void insertListRow(SQLiteDatabase db, int id, int name, int img, String clazz, String tab, int tipo) {

      StringBuilder sb = new StringBuilder();
      pos++;
      sb.append("INSERT INTO ").append("list");
      sb.append(" VALUES (").append("'").append(id).append("'").append(", ");
      sb.append("'").append(pos).append("'").append(", "); //POS
      sb.append("'").append(name).append("'").append(", ");
      sb.append("'").append(img).append("'").append(", ");
      sb.append("'").append(tipo).append("'").append(", ");
      sb.append("'").append(clazz).append("'").append(", ");
      sb.append("'").append(tab).append("'").append(");");
      db.execSQL(sb.toString());
    }

    /**
     * Creates any missing tables and fills list. On upgrade, list is dropped first while pos_pers
     * and plugin survive, so the fixed _id passed for each item is what links it back to its saved
     * user data; changing an id would leave that data unmatched. The call order sets list.pos: id
     * 76 gets 1, id 1 gets 2, and so on.
     */
    public void createTables(SQLiteDatabase db) {
      pos = 0;
      db.execSQL("CREATE TABLE IF NOT EXISTS list (_id INTEGER PRIMARY KEY, pos INTEGER, nome TEXT, img TEXT, tipo TEXT, class TEXT, tab TEXT);");
      db.execSQL("CREATE TABLE IF NOT EXISTS pos_pers (_id INTEGER PRIMARY KEY, pos_user INTEGER, favourite INTEGER, count INTEGER, u INTEGER);");
      db.execSQL("CREATE TABLE IF NOT EXISTS plugin (_id INTEGER PRIMARY KEY, nome TEXT, img BLOB, cat TEXT, pkg TEXT, class TEXT, tab TEXT, enabled INTEGER);");

      // tipo values are sums of the bits 1, 2, 16, 256 and 512; a row appears in tab listings when
      // any of its bits is in the mask.
      insertListRow(db, 76, R.string.title_conv_energy, R.drawable.ic_calc_resistor, ".conv.Conv_energy", "calc", 8);
      insertListRow(db, 1, R.string.title_res_color, R.drawable.ic_calc_resistor, ".calc.Calc_res", "calc", 1 + 2 + 16);
      insertListRow(db, 2, R.string.title_res_color_inv, R.drawable.ic_calc_resistor, ".calc.Calc_res_inv", "calc", 2);
      insertListRow(db, 3, R.string.title_res_smd, R.drawable.ic_calc_res_smd, ".calc.Calc_res_smd", "calc", 1 + 2 + 16);
      insertListRow(db, 4, R.string.title_ind_color, R.drawable.ic_calc_inductor, ".calc.Calc_ind", "calc", 1 + 2 + 16);
      insertListRow(db, 5, R.string.title_ohm, R.drawable.ic_calc_ohm, ".calc.Calc_ohm", "calc", 1 + 2 + 16);
      insertListRow(db, 6, R.string.title_reactance, R.drawable.ic_calc_reactance, ".calc.Calc_reattanza", "calc", 1 + 2 + 16);
      insertListRow(db, 7, R.string.title_rc_filters, R.drawable.ic_calc_filter, ".calc.Calc_filtri", "calc", 1 + 2);
      // tipo 0 shares no bit with any mask, so this row is stored but never returned by
      // listSelectSql.
      insertListRow(db, 78, R.string.title_circuits, R.drawable.ic_everycircuit, "com.everycircuit", "calc", 0);
      insertListRow(db, 8, R.string.title_resistor_partition, R.drawable.ic_calc_partition, ".calc.Calc_partitore", "calc", 1 + 2 + 16);
      insertListRow(db, 9, R.string.title_voltage_ratio, R.drawable.ic_calc_ratio, ".calc.Calc_Rratio", "calc", 1 + 2 + 16);
      insertListRow(db, 10, R.string.title_serparallel, R.drawable.ic_calc_ser_par, ".calc.Calc_ser_par", "calc", 1 + 2 + 16);
      insertListRow(db, 107, R.string.title_serparallel_cap, R.drawable.ic_calc_cap_ser_par, ".calc.Calc_ser_par_cap", "calc", 1 + 2 + 16);
      insertListRow(db, 11, R.string.title_charge, R.drawable.ic_calc_capacitor, ".calc.Calc_charge", "calc", 1 + 2 + 16);
      insertListRow(db, 12, R.string.title_amplifier, R.drawable.ic_calc_amplifier, ".calc.Calc_ampl", "calc", 1 + 2 + 16);
      insertListRow(db, 13, R.string.title_led, R.drawable.ic_calc_led, ".calc.Calc_led", "calc", 1 + 2 + 16);
      insertListRow(db, 100, R.string.title_zener, R.drawable.ic_calc_zener, ".calc.Calc_zener", "calc", 2);
      insertListRow(db, 14, R.string.title_lm317, R.drawable.ic_calc_lm317, ".calc.Calc_lm317", "calc", 1 + 2 + 16);
      insertListRow(db, 15, R.string.title_ne555, R.drawable.ic_calc_ne555, ".calc.Calc_ne555", "calc", 1 + 2 + 16);
      insertListRow(db, 16, R.string.title_dissipation, R.drawable.ic_calc_dissipation, ".calc.Calc_dissipaz", "calc", 1 + 2);
      insertListRow(db, 17, R.string.title_cons_assorb, R.drawable.ic_calc_battery, ".calc.Calc_consumo", "calc", 1 + 2);
      insertListRow(db, 18, R.string.title_ind_progetto, R.drawable.ic_calc_ind_design, ".calc.Calc_ind_design", "calc", 1 + 2);
      insertListRow(db, 19, R.string.title_volt_drop, R.drawable.ic_awg, ".calc.Calc_volt_drop", "calc", 1 + 2);
      insertListRow(db, 20, R.string.title_pcb_trace, R.drawable.ic_calc_pcb_trace, ".calc.Calc_pcb_trace", "calc", 1 + 2);
      insertListRow(db, 85, R.string.title_power_ht, R.drawable.ic_calc_power, ".calc.Calc_power", "calc", 1 + 2);
      insertListRow(db, 90, R.string.title_y_delta_ht, R.drawable.ic_calc_y_delta, ".calc.Calc_y_delta", "calc", 512 + 2);
      insertListRow(db, 75, R.string.title_rtd, R.drawable.ic_rtd, ".calc.Calc_rtd", "calc", 2);
      insertListRow(db, 21, R.string.title_db, R.drawable.ic_calc_db, ".conv.Conv_db", "calc", 512 + 2);
      insertListRow(db, 22, R.string.title_frequency_wavelength, R.drawable.ic_calc_frequency, ".conv.Conv_freq", "calc", 1 + 2);
      insertListRow(db, 23, R.string.title_adc, R.drawable.ic_calc_adc, ".conv.Conv_adc", "calc", 1 + 2);
      insertListRow(db, 84, R.string.title_rms, R.drawable.ic_calc_rms, ".conv.Conv_rms", "calc", 2);
      insertListRow(db, 91, R.string.title_range, R.drawable.ic_calc_range, ".conv.Conv_range", "calc", 2);
      insertListRow(db, 24, R.string.title_usb, R.drawable.ic_usb, "usb.htm", "pin", 1 + 2 + 16);
      insertListRow(db, 25, R.string.title_serial, R.drawable.ic_serial, "serial.htm", "pin", 1 + 2 + 16);
      insertListRow(db, 26, R.string.title_parallel, R.drawable.ic_parallel, "par.htm", "pin", 1 + 2 + 16);
      insertListRow(db, 27, R.string.title_ethernet, R.drawable.ic_ethernet, "ethernet.htm", "pin", 1 + 2 + 16);
      insertListRow(db, 105, R.string.title_ethernet_power, R.drawable.ic_ethernet, "ethernet_power.htm", "pin", 2);
      insertListRow(db, 28, R.string.title_rj_45, R.drawable.ic_rj_plug, "rj_plug.htm", "pin", 1 + 2 + 16);
      insertListRow(db, 29, R.string.title_scart, R.drawable.ic_scart, "scart.htm", "pin", 1 + 2 + 16);
      insertListRow(db, 30, R.string.title_dvi, R.drawable.ic_dvi, "dvi.htm", "pin", 1 + 2 + 16);
      insertListRow(db, 31, R.string.title_hdmi, R.drawable.ic_hdmi, "hdmi.htm", "pin", 1 + 2 + 16);
      insertListRow(db, 32, R.string.title_displayport, R.drawable.ic_displayport, "displayport.htm", "pin", 1 + 2 + 16);
      insertListRow(db, 33, R.string.title_vga, R.drawable.ic_vga, "vga.htm", "pin", 1 + 2 + 16);
      insertListRow(db, 34, R.string.title_svideo, R.drawable.ic_svideo, "s_vid.htm", "pin", 1 + 2 + 16);
      insertListRow(db, 35, R.string.title_vesa, R.drawable.ic_vesa, "vesa.htm", "pin", 16 + 512 + 2);
      insertListRow(db, 36, R.string.title_jack, R.drawable.ic_jack, "jack.htm", "pin", 1 + 2 + 16);
      insertListRow(db, 37, R.string.title_firewire, R.drawable.ic_firewire, "firew.htm", "pin", 1 + 2 + 16);
      insertListRow(db, 38, R.string.title_rca, R.drawable.ic_rca, "rca.htm", "pin", 1 + 2 + 16);
      insertListRow(db, 97, R.string.title_audio_din, R.drawable.ic_din, "din_audio.htm", "pin", 2 + 1);
      insertListRow(db, 39, R.string.title_xlr, R.drawable.ic_xlr, "xlr.htm", "pin", 1 + 2);
      insertListRow(db, 40, R.string.title_atx24pin, R.drawable.ic_atx_24pin, "atx_24pin.htm", "pin", 1 + 2 + 16);
      insertListRow(db, 41, R.string.title_atx_power, R.drawable.ic_molex, "atx_molex.htm", "pin", 512 + 16 + 2);
      insertListRow(db, 42, R.string.title_ata, R.drawable.ic_ata, "ata.htm", "pin", 1 + 2);
      insertListRow(db, 108, R.string.title_pci, R.drawable.ic_pci, "pci.htm", "pin", 2);
      insertListRow(db, 109, R.string.title_pcie, R.drawable.ic_pcie, "pcie.htm", "pin", 2);
      insertListRow(db, 43, R.string.title_ps2, R.drawable.ic_ps2, "ps2.htm", "pin", 1 + 2);
      insertListRow(db, 44, R.string.title_25_pair, R.drawable.ic_25_pair, "25_pair.htm", "pin", 1 + 2);
      insertListRow(db, 45, R.string.title_optical, R.drawable.ic_fiber, "fiber.htm", "pin", 1 + 2);
      insertListRow(db, 46, R.string.title_midi, R.drawable.ic_din, "midi.htm", "pin", 1 + 2);
      insertListRow(db, 47, R.string.title_midi_gameport, R.drawable.ic_gameport, "midi_game.htm", "pin", 512 + 2);
      insertListRow(db, 48, R.string.title_ipod, R.drawable.ic_ipod, "ipod.htm", "pin", 512 + 2);
      insertListRow(db, 96, R.string.title_iphone, R.drawable.ic_lightning, "ilightning.htm", "pin", 1 + 2);
      insertListRow(db, 49, R.string.title_pdmi, R.drawable.ic_pdmi, "pdmi.htm", "pin", 512 + 2);
      insertListRow(db, 50, R.string.title_obd, R.drawable.ic_obd, "obd.htm", "pin", 1 + 2);
      insertListRow(db, 89, R.string.title_iso_car, R.drawable.ic_iso_car, "iso_car.htm", "pin", 1 + 2);
      insertListRow(db, 98, R.string.title_trailer, R.drawable.ic_trailer, "trailer.htm", "pin", 2);
      insertListRow(db, 72, R.string.title_sd_card, R.drawable.ic_sd_card, "sd_card.htm", "pin", 2);
      insertListRow(db, 104, R.string.title_chip_card, R.drawable.ic_chip_card, "chipcard.html", "pin", 2);
      insertListRow(db, 79, R.string.title_raspberry, R.drawable.ic_raspberry, "raspberry.htm", "pin", 2);
      insertListRow(db, 80, R.string.title_lcd, R.drawable.ic_lcd, "lcd.htm", "pin", 2);
      insertListRow(db, 81, R.string.title_gpib, R.drawable.ic_gpib, "gpib.htm", "pin", 2);
      insertListRow(db, 86, R.string.title_termo, R.drawable.ic_thermocouple, "termocoppie.htm", "pin", 2);
      insertListRow(db, 87, R.string.title_arduino_uno, R.drawable.ic_arduino, "arduino/uno.htm", "pin", 16 + 1);
      insertListRow(db, 88, R.string.title_arduino, R.drawable.ic_arduino, "arduino.htm", "pin", 2);
      insertListRow(db, 92, R.string.title_jtag, R.drawable.ic_jtag, "jtag.htm", "pin", 2);
      insertListRow(db, 93, R.string.title_beaglew, R.drawable.ic_beaglebone, "beaglew.htm", "pin", 2);
      insertListRow(db, 69, R.string.title_db_pic, R.drawable.ic_pic, "it.android.demi.elettronica.db.pic", "ris", 2 + 1);
      insertListRow(db, 51, R.string.title_icsp, R.drawable.ic_pic, "icsp.htm", "ris", 1 + 2 + 16);
      insertListRow(db, 70, R.string.title_ic_chip_db, R.drawable.ic_chip_db, "ic_chipdb.htm", "ris", 256 + 16 + 2 + 1);
      insertListRow(db, 95, R.string.title_usb_spec, R.drawable.ic_usb, "usb_spec.htm", "ris", 1 + 2 + 16);
      insertListRow(db, 52, R.string.title_resistivity_conductivity, R.drawable.ic_resistivity, "resistivity.htm", "ris", 1 + 2 + 16);
      insertListRow(db, 53, R.string.title_awg, R.drawable.ic_awg, "awg.htm", "ris", 1 + 2 + 16);
      insertListRow(db, 54, R.string.title_ampacity, R.drawable.ic_ampacity, "ampacity.htm", "ris", 1 + 2 + 16);
      insertListRow(db, 55, R.string.title_resistor_series, R.drawable.ic_calc_resistor, "res_serie.htm", "ris", 1 + 2 + 16);
      insertListRow(db, 56, R.string.title_cond_std, R.drawable.ic_calc_capacitor, "cond_std.htm", "ris", 1 + 2 + 16);
      insertListRow(db, 57, R.string.title_cond_mark, R.drawable.ic_calc_cap_mark, "cond_mark.htm", "ris", 1 + 2 + 16);
      insertListRow(db, 58, R.string.title_circuit_symbol, R.drawable.ic_circuit_symbols, "circuit_symbols.htm", "ris", 1 + 2 + 16);
      insertListRow(db, 59, R.string.title_package_smd, R.drawable.ic_package_smd, "package_smd.htm", "ris", 512 + 2);
      insertListRow(db, 60, R.string.title_unit_measure_abbreviation, R.drawable.ic_abbreviations, "abbrev.htm", "ris", 1 + 2 + 16);
      insertListRow(db, 61, R.string.title_si_prefix, R.drawable.ic_si_prefix, "si_prefix.htm", "ris", 1 + 2 + 16);
      insertListRow(db, 62, R.string.title_ascii, R.drawable.ic_ascii, "ascii.htm", "ris", 1 + 2);
      insertListRow(db, 63, R.string.title_logic_ports, R.drawable.ic_logic_gates, "porte_logiche.htm", "ris", 1 + 2 + 16);
      insertListRow(db, 64, R.string.title_ic_7400, R.drawable.ic_logic_gates, "7400.htm", "ris", 512 + 2 + 16);
      insertListRow(db, 65, R.string.title_switch, R.drawable.ic_switch, "switch.htm", "ris", 1 + 2);
      insertListRow(db, 66, R.string.title_ic_78xx, R.drawable.ic_78xx, "ic_78xx.htm", "ris", 1 + 2);
      insertListRow(db, 101, R.string.title_batteries_fast_charge, R.drawable.ic_calc_battery, "batterie2.html", "ris", 1 + 2);
      insertListRow(db, 67, R.string.title_batteries, R.drawable.ic_batteries, "batterie.html", "ris", 1 + 2);
      insertListRow(db, 68, R.string.title_db_table, R.drawable.ic_calc_db, "db.htm", "ris", 1 + 2);
      insertListRow(db, 73, R.string.title_radio_freq, R.drawable.ic_radio_freq, "radio_freq.htm", "ris", 1 + 2);
      insertListRow(db, 74, R.string.title_rtd_pt100, R.drawable.ic_rtd, "rtd_pt100.html", "ris", 2);
      insertListRow(db, 82, R.string.title_fuse_ct, R.drawable.ic_fuse, "fuse.htm", "ris", 2);
      insertListRow(db, 83, R.string.title_fuse_auto, R.drawable.ic_fuse_auto, "fuse_auto.htm", "ris", 2);
      insertListRow(db, 94, R.string.title_din47100, R.drawable.ic_din47100, "din47100.htm", "ris", 2);
      insertListRow(db, 99, R.string.title_ip_code, R.drawable.ic_ip_code, "ip_code.htm", "ris", 2);
      insertListRow(db, 102, R.string.title_plug_world, R.drawable.ic_world_plug, "iec_world_plug.htm", "ris", 2);
      insertListRow(db, 103, R.string.title_plug_iec, R.drawable.ic_iec_plug, "iec_plug.htm", "ris", 2);
      insertListRow(db, 106, R.string.title_plug_usa, R.drawable.ic_nema_plug, "nema_plug.htm", "ris", 2);
    }

    /**
     * Creation and position backfill share one try block, so an SQLException in either is only
     * logged and onCreate returns normally. SQLiteOpenHelper then records the new version, so a
     * failed step is not retried until the version changes again.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
      try {
        createTables(db);
        insertMissingPositions(db);
      } catch (SQLException e) {
        Log.e("Electrodoc", "Error DATABASE_CREATE or INSERT_QUERY: " + e.getMessage());
      }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
      Log.w("Electrodoc", "Upgrading database from version " + oldVersion + " to " + newVersion);
      // The u column is added only when crossing version 5200, before onCreate inserts pos_pers
      // rows with five values. The UPDATE then gives every existing pos_pers row its own random
      // value.
      if (oldVersion < 5200 && newVersion >= 5200) {
        db.execSQL("ALTER TABLE pos_pers ADD COLUMN u INTEGER");
        db.execSQL("UPDATE pos_pers SET u" +
                " = (ABS(RANDOM() % 441352763482308608) + 4503599627370496)");
      }
      // Only list is dropped. pos_pers and plugin keep their rows, and the IF NOT EXISTS clauses
      // in createTables leave them in place while list is rebuilt and new items receive positions.
      db.execSQL("DROP TABLE IF EXISTS list");
      onCreate(db);
    }
  }
}
