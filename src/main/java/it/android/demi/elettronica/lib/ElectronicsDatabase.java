package it.android.demi.elettronica.lib;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import it.android.demi.elettronica.utils.FormatUtil;

import java.util.ArrayList;

/**
 * Local SQLite database for LED presets and voltage regulators.
 */
public class ElectronicsDatabase {

    /**
     * Replaced with a new helper on every open(); null until open() has run.
     */
    private DatabaseHelper dbHelper;

    /**
     * Stays null if open() was never called or its first attempt failed; every query method checks
     * it and returns early.
     */
    private SQLiteDatabase database;

    private Context context;

    /**
     * LedItem structure definition.
     *
     * @see LedItem ledItem = new LedItem(id, color, type, vf, if);
     */
    public static class LedItem {

        // ID led selezionato
        private int ledId = 0;
        // flag led aggiunto manualmente
        private boolean custom = false;
        // variabili colore, tipo, caduta
        // di tensione e corrente del led (da db)
        private String color = null;
        /**
         * Both stay null in the default entry, but toString tests only color.
         */
        private String type = null;
        /**
         * Volts and amperes respectively; toString shows the current in mA.
         */
        private double forwardVoltage = 0.0d;
        private double forwardCurrent = 0.0d;

        // default constructor
        public LedItem() {

            // resetta tutti i valori
            ledId = 0;
            custom = false;
            color = null;
            type = null;
            forwardVoltage = 0.0d;
            forwardCurrent = 0.0d;
        }

        // constructor with parameters
        public LedItem(int id, String led_color, String led_type, double vf, double cf) {

            // inizializza valori
            ledId = id;
            color = led_color;
            type = led_type;
            forwardVoltage = vf;
            forwardCurrent = cf;
        }

        /**
         * Takes custom as an int because it mirrors the SQL custom column; any nonzero value marks
         * the LED as user-added.
         */
        public LedItem(int id, String led_color, String led_type, double vf, double cf, int custom) {

            // inizializza valori
            ledId = id;
            color = led_color;
            type = led_type;
            forwardVoltage = vf;
            forwardCurrent = cf;
            // se custom != 0 allora true
            this.custom = (custom != 0);
        }

        // public function to assign all values
        public void assign(int id, String led_color, String led_type, double vf, double cf) {

            // inizializza valori
            ledId = id;
            color = led_color;
            type = led_type;
            forwardVoltage = vf;
            forwardCurrent = cf;
        }

        // public function to assign values from table row
        public void assignFromRow(int id, String led_color, String led_type, double vf, double cf, int custom) {

            // assign leaves custom untouched, so the flag is set separately afterwards.
            this.assign(id, led_color, led_type, vf, cf);
            // se custom != 0 allora true
            this.custom = (custom != 0);
        }

        // override led description
        @Override
        public String toString() {

            // controlla che il colore non sia null
            if (color == null) {
                // Default-constructed entries, such as the blank first item the load methods can
                // add, print as a dash.
                return " - ";
            }

            String curUnit = "mA";
            // Stored in amperes and shown in mA, e.g. 0.02 A gives 20 mA.
            double calcres = this.forwardCurrent * 1000.0d;
            // formatta il risultato del calcolo
            String curVal = FormatUtil.formatNumber(calcres, true);
            String volVal = FormatUtil.formatNumber(this.forwardVoltage, false);

            return color + " " + type + " (" + volVal + "V " + curVal + curUnit + ")";
        }

        // check forward current value
        public boolean matchesCurrent(double fCurrent) {

            // A relative difference below 0.01% counts as a match, e.g. stored 0.02 matches
            // 0.020001 (0.000001 / 0.02 = 0.00005). With a stored current of 0 the division gives
            // NaN or Infinity, so the result is false.
            return Math.abs(this.forwardCurrent - fCurrent) / this.forwardCurrent < 0.0001d;
        }

        // check forward voltage value
        public boolean matchesVoltage(double fVoltage) {

            // Same 0.01% relative tolerance as matchesCurrent; a stored voltage of 0 always gives
            // false.
            return Math.abs(this.forwardVoltage - fVoltage) / this.forwardVoltage < 0.0001d;
        }

        // return led color
        public String getColor() {

            return color;
        }

        // return led id
        public int getId() {

            return ledId;
        }

        // return led forward current
        public double getForwardCurrent() {

            return forwardCurrent;
        }

        // return led type
        public String getType() {

            return type;
        }

        // return led forward voltage
        public double getForwardVoltage() {

            return forwardVoltage;
        }

        // return led custom flag
        public boolean isCustom() {

            return custom;
        }
    }

    /**
     * VoltageRegulator structure definition.
     *
     * @see VoltageRegulator vreg = new VoltageRegulator(id, name,
     * vref, iadj, r1);
     */
    public static class VoltageRegulator {

        // ID regolatore
        private int id = 0;
        // nome regolatore
        private String name = null;
        // dati relativi al regolatore richiesto
        // (get da db relativo ad id scelto)
        private double vref = 0.0d;
        /**
         * Amperes; toString shows it in microamps.
         */
        private double iadj = 0.0d;
        private double r1def = 0.0d;

        // default constructor
        public VoltageRegulator() {

            // azzera i dati dello stabilizzatore
            this.id = 0;
            this.name = null;
            this.vref = 0.0d;
            this.iadj = 0.0d;
            this.r1def = 0.0d;
        }

        // constructor with parameters
        public VoltageRegulator(int id, String name, double vref, double iadj, double r1def) {

            // inizializza valori
            this.id = id;
            this.name = name;
            this.vref = vref;
            this.iadj = iadj;
            this.r1def = r1def;
        }

        // override voltage regulator description
        @Override
        public String toString() {

            // controlla che il nome non sia null
            if (name == null) {
                // Default-constructed entries, such as the blank first item from
                // loadVoltageRegulators, print as a dash.
                return " - ";
            }

            String adjUnit = "\u03BCA";
            // Stored in amperes and shown in microamps, e.g. 0.00005 A gives 50 μA.
            double calcres = iadj * 1000000.0d;
            // formatta il risultato
            String adjVal = FormatUtil.formatNumber(calcres, true);
            String refVal = FormatUtil.formatNumber(vref, false);
            String tmpDesc, makeDesc;
            tmpDesc = name + " (Vref=" + refVal + "V";
            makeDesc = tmpDesc + " - Iadj=" + adjVal + adjUnit + ")";

            return makeDesc;
        }

        // check adjust current value
        public boolean matchesIadj(double vIadj) {

            // Relative tolerance of 0.01% against the stored value; a stored iadj of 0 always
            // gives false.
            return Math.abs(iadj - vIadj) / iadj < 0.0001d;
        }

        // check reference voltage value
        public boolean matchesVref(double vVref) {

            // Same relative tolerance; a stored vref of 0 always gives false.
            return Math.abs(vref - vVref) / vref < 0.0001d;
        }

        // return voltage regulator adjust current
        public double getIadj() {

            return iadj;
        }

        // return voltage regulator default resistance
        public double getR1def() {

            return r1def;
        }

        // return voltage regulator reference voltage
        public double getVref() {

            return vref;
        }
    }

    // creates, fills and upgrades the database tables
    public static class DatabaseHelper extends SQLiteOpenHelper {

        // Database Version
        private static final int DATABASE_VERSION = 10;

        // Database Name
        private static final String DATABASE_NAME = "elettronica.db";

        public DatabaseHelper(Context context) {

            // Raising DATABASE_VERSION makes SQLiteOpenHelper call onUpgrade on an existing
            // database the next time it is opened.
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        // Create Database Tables
        @Override
        public void onCreate(SQLiteDatabase db) {

            // All of onCreate runs inside one try: the first failing statement is logged and every
            // statement after it is skipped, while tables and rows created before it stay in
            // place.
            String CREATE_TABLE;
            String CREATE_TABLE_CUSTOM;
            String SQLSTATEMENT;
            // Create Tables
            try {

                // table for common leds
                CREATE_TABLE = "CREATE TABLE IF NOT EXISTS led_comuni (";
                CREATE_TABLE += "_id INTEGER PRIMARY KEY autoincrement, ";
                CREATE_TABLE += "Colore TEXT, Tipo TEXT, ";
                CREATE_TABLE += "Descrizione TEXT, ";
                CREATE_TABLE += "Vf_typ REAL, If_typ REAL);";
                // onCreate runs only when the database file is first created, or from onUpgrade
                // after the seeded tables are dropped.
                db.execSQL(CREATE_TABLE);

                // table for custom leds
                CREATE_TABLE_CUSTOM = "CREATE TABLE IF NOT EXISTS led_comuni_custom (";
                // Same columns in the same order as led_comuni, so the SELECT * UNION in loadLeds
                // lines up column by column.
                CREATE_TABLE_CUSTOM += "_id INTEGER PRIMARY KEY autoincrement, ";
                CREATE_TABLE_CUSTOM += "Colore TEXT, Tipo TEXT, ";
                CREATE_TABLE_CUSTOM += "Descrizione TEXT, ";
                CREATE_TABLE_CUSTOM += "Vf_typ REAL, If_typ REAL);";
                // IF NOT EXISTS matters here because onUpgrade does not drop this table; on
                // upgrade this statement does nothing and user-added LEDs survive.
                db.execSQL(CREATE_TABLE_CUSTOM);

                // insert common leds
                SQLSTATEMENT = "INSERT INTO led_comuni";
                // Leds rossi
                SQLSTATEMENT += " (Colore, Tipo, Vf_typ, If_typ) VALUES";
                // Numbers are quoted, but SQLite REAL affinity stores them as numbers, so ordering
                // by Vf_typ is numeric.
                SQLSTATEMENT += " ('Red', 'Standard', '1.7', '0.01');";
                db.execSQL(SQLSTATEMENT);
                SQLSTATEMENT = "INSERT INTO led_comuni";
                SQLSTATEMENT += " (Colore, Tipo, Vf_typ, If_typ) VALUES";
                SQLSTATEMENT += " ('Red', 'Bright', '2.0', '0.01');";
                db.execSQL(SQLSTATEMENT);
                SQLSTATEMENT = "INSERT INTO led_comuni";
                SQLSTATEMENT += " (Colore, Tipo, Vf_typ, If_typ) VALUES";
                SQLSTATEMENT += " ('Red', 'Super bright', '1.85', '0.02');";
                db.execSQL(SQLSTATEMENT);
                SQLSTATEMENT = "INSERT INTO led_comuni";
                SQLSTATEMENT += " (Colore, Tipo, Vf_typ, If_typ) VALUES";
                SQLSTATEMENT += " ('Red', 'Low current', '1.7', '0.002');";
                db.execSQL(SQLSTATEMENT);

                // Altri leds
                SQLSTATEMENT = "INSERT INTO led_comuni";
                SQLSTATEMENT += " (Colore, Tipo, Vf_typ, If_typ) VALUES";
                SQLSTATEMENT += " ('Yellow', 'Standard', '2.1', '0.01');";
                db.execSQL(SQLSTATEMENT);
                SQLSTATEMENT = "INSERT INTO led_comuni";
                SQLSTATEMENT += " (Colore, Tipo, Vf_typ, If_typ) VALUES";
                SQLSTATEMENT += " ('Orange', 'Standard', '2.1', '0.01');";
                db.execSQL(SQLSTATEMENT);
                SQLSTATEMENT = "INSERT INTO led_comuni";
                SQLSTATEMENT += " (Colore, Tipo, Vf_typ, If_typ) VALUES";
                SQLSTATEMENT += " ('Green', 'Standard', '2.2', '0.01');";
                db.execSQL(SQLSTATEMENT);
                SQLSTATEMENT = "INSERT INTO led_comuni";
                SQLSTATEMENT += " (Colore, Tipo, Vf_typ, If_typ) VALUES";
                SQLSTATEMENT += " ('Blue', 'High intensity', '4.5', '0.02');";
                db.execSQL(SQLSTATEMENT);
                SQLSTATEMENT = "INSERT INTO led_comuni";
                SQLSTATEMENT += " (Colore, Tipo, Vf_typ, If_typ) VALUES";
                // An empty Tipo makes toString print two spaces between the colour and the
                // bracket.
                SQLSTATEMENT += " ('Blue Green', '', '3.2', '0.02');";
                db.execSQL(SQLSTATEMENT);
                SQLSTATEMENT = "INSERT INTO led_comuni";
                SQLSTATEMENT += " (Colore, Tipo, Vf_typ, If_typ) VALUES";
                SQLSTATEMENT += " ('Super Blue', '', '3.6', '0.02');";
                db.execSQL(SQLSTATEMENT);
                SQLSTATEMENT = "INSERT INTO led_comuni";
                SQLSTATEMENT += " (Colore, Tipo, Vf_typ, If_typ) VALUES";
                SQLSTATEMENT += " ('White', 'Cool', '3.6', '0.02');";
                db.execSQL(SQLSTATEMENT);

                // Altre frequenze
                SQLSTATEMENT = "INSERT INTO led_comuni";
                SQLSTATEMENT += " (Colore, Tipo, Vf_typ, If_typ) VALUES";
                SQLSTATEMENT += " ('Infrared', '940nm', '1.5', '0.05');";
                db.execSQL(SQLSTATEMENT);
                SQLSTATEMENT = "INSERT INTO led_comuni";
                SQLSTATEMENT += " (Colore, Tipo, Vf_typ, If_typ) VALUES";
                SQLSTATEMENT += " ('Infrared', '880nm', '1.7', '0.05');";
                db.execSQL(SQLSTATEMENT);
                SQLSTATEMENT = "INSERT INTO led_comuni";
                SQLSTATEMENT += " (Colore, Tipo, Vf_typ, If_typ) VALUES";
                SQLSTATEMENT += " ('UV', '400nm', '3.4', '0.02');";
                db.execSQL(SQLSTATEMENT);
                SQLSTATEMENT = "INSERT INTO led_comuni";
                SQLSTATEMENT += " (Colore, Tipo, Vf_typ, If_typ) VALUES";
                SQLSTATEMENT += " ('UV', '280nm', '5.2', '0.02');";
                db.execSQL(SQLSTATEMENT);

                // table for voltage regulators
                CREATE_TABLE = "CREATE TABLE IF NOT EXISTS volt_reg (";
                CREATE_TABLE += "_id INTEGER PRIMARY KEY autoincrement, ";
                CREATE_TABLE += "Nome TEXT, Vref REAL, Iadj REAL, R1def REAL);";
                db.execSQL(CREATE_TABLE);

                // insert voltage regulators
                SQLSTATEMENT = "INSERT INTO volt_reg";
                SQLSTATEMENT += " (Nome, Vref, Iadj, R1def) VALUES";
                // Iadj is in amperes, e.g. 0.00005 is 50 μA.
                SQLSTATEMENT += " ('LM317 series', '1.25', '0.00005', '240');";
                db.execSQL(SQLSTATEMENT);
                SQLSTATEMENT = "INSERT INTO volt_reg";
                SQLSTATEMENT += " (Nome, Vref, Iadj, R1def) VALUES";
                SQLSTATEMENT += " ('LM338 series', '1.24', '0.000045', '270');";
                db.execSQL(SQLSTATEMENT);
                SQLSTATEMENT = "INSERT INTO volt_reg";
                SQLSTATEMENT += " (Nome, Vref, Iadj, R1def) VALUES";
                SQLSTATEMENT += " ('LM350 series', '1.25', '0.00005', '120');";
                db.execSQL(SQLSTATEMENT);
                SQLSTATEMENT = "INSERT INTO volt_reg";
                SQLSTATEMENT += " (Nome, Vref, Iadj, R1def) VALUES";
                SQLSTATEMENT += " ('LM2931', '1.2', '0.000001', '28000');";
                db.execSQL(SQLSTATEMENT);
                SQLSTATEMENT = "INSERT INTO volt_reg";
                SQLSTATEMENT += " (Nome, Vref, Iadj, R1def) VALUES";
                SQLSTATEMENT += " ('TL783', '1.25', '0.000083', '82');";
                db.execSQL(SQLSTATEMENT);
                SQLSTATEMENT = "INSERT INTO volt_reg";
                SQLSTATEMENT += " (Nome, Vref, Iadj, R1def) VALUES";
                SQLSTATEMENT += " ('LM7805', '5', '0.0052', '240');";
                db.execSQL(SQLSTATEMENT);
                SQLSTATEMENT = "INSERT INTO volt_reg";
                SQLSTATEMENT += " (Nome, Vref, Iadj, R1def) VALUES";
                SQLSTATEMENT += " ('LR8', '1.2', '0.00001', '6000');";
                db.execSQL(SQLSTATEMENT);
                SQLSTATEMENT = "INSERT INTO volt_reg";
                SQLSTATEMENT += " (Nome, Vref, Iadj, R1def) VALUES";
                SQLSTATEMENT += " ('AMS1117', '1.25', '0.000055', '220');";
                db.execSQL(SQLSTATEMENT);

            } catch (Exception e) {
                // notify
                Log.e("Electrodoc", "Error DATABASE_CREATE or INSERT_QUERY: " + e.getMessage());
            }
        }

        // method to be called on new database version
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // notify
            Log.w("Electrodoc", "Upgrading database from version " +
                    oldVersion + " to " + newVersion);
            // Clear old data
            String QUERY;
            // Only the seeded tables are dropped and onCreate re-seeds them; led_comuni_custom
            // keeps its rows, and a schema change to it is not applied here.
            QUERY = "DROP TABLE IF EXISTS led_comuni";
            db.execSQL(QUERY);
            QUERY = "DROP TABLE IF EXISTS volt_reg";
            db.execSQL(QUERY);
            // Create tables again
            onCreate(db);
        }
    }

    // open database handle
    public void open() {

        // Builds a new helper on every call.
        dbHelper = new DatabaseHelper(context);
        try {
            // On failure database keeps its earlier value, null on a first open, and the load and
            // edit methods then return early.
            database = dbHelper.getReadableDatabase();
        } catch (SQLiteException e) {
            // notify
            Log.e("Electrodoc", "Error opening DB: " + e.getMessage());
        }
    }

    // close database objects
    public void close() {

        // close helper instance
        if (dbHelper != null) {
            dbHelper.close();
        }
        // close database instance
        if (database != null) {
            database.close();
        }
    }

    // constructor
    public ElectronicsDatabase(Context ctx) {

        this.context = ctx;
    }

    // query for load common leds list
    public void loadLeds(ArrayList<LedItem> ledlist, boolean initialEmpty) {

        // The blank entry is added before the database check, so the list gets it even when
        // nothing is open.
        if (initialEmpty) {
            // aggiunge una voce vuota nella variabile LedItem
            ledlist.add(new LedItem());
        }

        if (database == null) {
            return;
        }

        SQLiteDatabase tempDatabase = database;
        String orderBy = "Vf_typ";
        String QUERY;
        // The constant custom column records which table a row came from. It also keeps rows from
        // the two tables apart, because UNION drops only rows equal in every column. _id values
        // can repeat across the two tables, so an id alone does not identify a row in this list.
        QUERY = "SELECT *,0 AS custom FROM led_comuni UNION";
        QUERY += " SELECT *,1 AS custom FROM led_comuni_custom";
        // ORDER BY applies to the whole union, so seeded and custom LEDs are interleaved by
        // forward voltage.
        QUERY += " ORDER BY " + orderBy;
        Cursor cursor = tempDatabase.rawQuery(QUERY, null);

        // read all result rows
        if (cursor != null) {
            // reset dei parametri
            int idval = 0;
            // Appends to the caller's list; entries already in it are kept.
            while (cursor.moveToNext()) {
                // nome e id della tabella
                int icolor = cursor.getColumnIndex("Colore");
                int itype = cursor.getColumnIndex("Tipo");
                int ivf = cursor.getColumnIndex("Vf_typ");
                int icf = cursor.getColumnIndex("If_typ");
                int iid = cursor.getColumnIndex("_id");
                // colonna che indica se il led e' stato aggiunto manualmente
                int icustom = cursor.getColumnIndex("custom");
                String led_color = cursor.getString(icolor);
                String led_type = cursor.getString(itype);
                double vf = cursor.getDouble(ivf);
                double cf = cursor.getDouble(icf);
                idval = cursor.getInt(iid);
                int customval = cursor.getInt(icustom);
                // assegna le strutture LedItem
                LedItem templed =
                        new LedItem(idval, led_color, led_type, vf, cf, customval);
                // aggiunge il led alla variabile LedItem
                ledlist.add(templed);
            }
            // release della variabile risultato
            cursor.close();
        }
    }

    // query for load only custom leds list
    public void loadCustomLeds(ArrayList<LedItem> ledlist, boolean initialEmpty) {

        if (initialEmpty) {
            // aggiunge una voce vuota nella variabile LedItem
            ledlist.add(new LedItem());
        }

        if (database == null) {
            return;
        }

        SQLiteDatabase tempDatabase = database;
        // DISTINCT over all columns, including the unique _id, never merges rows here.
        boolean distinct = true;
        String table = "led_comuni_custom";
        String[] columns = null;
        String selection = null;
        String[] selectionArgs = null;
        String groupBy = null;
        String having = null;
        String orderBy = "Vf_typ";
        String limit = null;
        Cursor cursor = tempDatabase.query(distinct, table, columns,
                selection, selectionArgs, groupBy, having, orderBy, limit);

        // read all result rows
        if (cursor != null) {
            // reset dei parametri
            int idval = 0;
            // Each row becomes a LedItem with custom forced to 1, since every row comes from the
            // custom table.
            while (cursor.moveToNext()) {
                // nome e id della tabella
                int icolor = cursor.getColumnIndex("Colore");
                int itype = cursor.getColumnIndex("Tipo");
                int ivf = cursor.getColumnIndex("Vf_typ");
                int icf = cursor.getColumnIndex("If_typ");
                int iid = cursor.getColumnIndex("_id");
                String led_color = cursor.getString(icolor);
                String led_type = cursor.getString(itype);
                double vf = cursor.getDouble(ivf);
                double cf = cursor.getDouble(icf);
                idval = cursor.getInt(iid);
                // assegna le strutture LedItem
                LedItem templed =
                        new LedItem(idval, led_color, led_type, vf, cf, 1);
                // aggiunge il led alla variabile LedItem
                ledlist.add(templed);
            }
            // release della variabile risultato
            cursor.close();
        }
    }

    // query for load only voltage regulators list
    public void loadVoltageRegulators(ArrayList<VoltageRegulator> voltreglist, boolean initialEmpty) {

        // Added before the database check, so the blank entry is present even when nothing is
        // open.
        if (initialEmpty) {
            // aggiunge una voce vuota al vettore di regolatori
            voltreglist.add(new VoltageRegulator());
        }

        if (database == null) {
            return;
        }

        SQLiteDatabase tempDatabase = database;
        boolean distinct = true;
        String table = "volt_reg";
        String[] columns = null;
        String selection = null;
        String[] selectionArgs = null;
        String groupBy = null;
        String having = null;
        // No ORDER BY, so rows come back in whatever order SQLite returns them.
        String orderBy = null;
        String limit = null;
        Cursor cursor = tempDatabase.query(distinct, table, columns,
                selection, selectionArgs, groupBy, having, orderBy, limit);

        // read all result rows
        if (cursor != null) {
            // reset dei parametri
            String name = null;
            double vref = 0.0d;
            double iadj = 0.0d;
            double r1def = 0.0d;
            int idval = 0;
            while (cursor.moveToNext()) {
                // nome e id della tabella
                int inombre = cursor.getColumnIndex("Nome");
                int iadjr = cursor.getColumnIndex("Iadj");
                int ivref = cursor.getColumnIndex("Vref");
                int ir1def = cursor.getColumnIndex("R1def");
                int iid = cursor.getColumnIndex("_id");
                name = cursor.getString(inombre);
                iadj = cursor.getDouble(iadjr);
                vref = cursor.getDouble(ivref);
                r1def = cursor.getDouble(ir1def);
                idval = cursor.getInt(iid);
                // assegna le strutture VoltageRegulator
                VoltageRegulator tempvreg =
                        new VoltageRegulator(idval, name, vref, iadj, r1def);
                // aggiunge il regolatore alla lista dei regolatori
                voltreglist.add(tempvreg);
            }
            // release della variabile risultato
            cursor.close();
        }
    }

    // get single led based on 'ledId' key
    public LedItem getLed(int ledId) {

        // crea una voce vuota LedItem
        LedItem ledSingleGet = new LedItem();

        // Returns null when no database is open, but an empty LedItem, with color null, when no
        // row matches.
        if (database == null) {
            return null;
        }

        SQLiteDatabase tempDatabase = database;
        boolean distinct = true;
        // Only the custom table is searched, so the id must come from led_comuni_custom.
        String table = "led_comuni_custom";
        String[] columns = null;
        // _id is the primary key, so at most one row matches and the loop runs once or not at all.
        String selection = "_id=" + ledId;
        String[] selectionArgs = null;
        String groupBy = null;
        String having = null;
        String orderBy = "Vf_typ";
        String limit = null;
        Cursor cursor = tempDatabase.query(distinct, table, columns,
                selection, selectionArgs, groupBy, having, orderBy, limit);

        // read all result rows
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // nome e id della tabella
                int icolor = cursor.getColumnIndex("Colore");
                int itype = cursor.getColumnIndex("Tipo");
                int ivf = cursor.getColumnIndex("Vf_typ");
                int icf = cursor.getColumnIndex("If_typ");
                int iid = cursor.getColumnIndex("_id");
                String led_color = cursor.getString(icolor);
                String led_type = cursor.getString(itype);
                double vf = cursor.getDouble(ivf);
                double cf = cursor.getDouble(icf);
                int idval = cursor.getInt(iid);
                // assegna la LedItem dalla riga corrente
                ledSingleGet.assignFromRow(idval, led_color, led_type, vf, cf, 1);
            }
            // release della variabile risultato
            cursor.close();
            // return result
            return ledSingleGet;
        } else {
            // force null
            return null;
        }
    }

    // insert custom led
    public boolean insertCustomLed(String color, String type, double vf, double ca) {

        // Returns false both when no database is open and when SQLite rejects the row, because
        // insert then returns -1.
        if (database == null) {
            return false;
        }
        // database table
        String table = "led_comuni_custom";
        // column and values to insert
        ContentValues values = new ContentValues();
        values.put("Colore", color);
        values.put("Tipo", type);
        values.put("Vf_typ", vf);
        values.put("If_typ", ca);
        // insert query here
        return database.insert(table, null, values) != -1;
    }

    // delete custom led
    public boolean deleteCustomLed(int _id) {

        // False when no database is open or when no row has this _id.
        if (database == null) {
            return false;
        }
        // database table
        String table = "led_comuni_custom";
        String whereClause = "_id=" + _id;
        String[] whereArgs = null;
        // delete query here
        return database.delete(table, whereClause, whereArgs) > 0;
    }

    // update custom led
    public boolean updateCustomLed(int _id, String color, String type, double vf, double ca) {

        // False when no database is open or no row has this _id; only led_comuni_custom is ever
        // changed.
        if (database == null) {
            return false;
        }
        // database table
        String table = "led_comuni_custom";
        // column and values to update
        ContentValues values = new ContentValues();
        values.put("Colore", color);
        values.put("Tipo", type);
        values.put("Vf_typ", vf);
        values.put("If_typ", ca);
        String whereClause = "_id=" + _id;
        String[] whereArgs = null;
        // update query here
        return database.update(table, values, whereClause, whereArgs) > 0;
    }
}
