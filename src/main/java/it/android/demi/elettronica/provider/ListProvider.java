/*
 * Exposes the item database through content URIs: a path matcher turns each request into a code,
 * and query, insert, update and delete dispatch on that code to ListDatabase. onCreate must run
 * before anything reads the public static URIs, since it builds them from an authority chosen by
 * whether the package name ends in pro. Writes that change the visible order or the plugin set
 * notify tabUri so open tab listings reload, and every query cursor watches the URI it was opened
 * with.
 */
package it.android.demi.elettronica.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import it.android.demi.elettronica.utils.FeatureFlags;
import it.android.demi.elettronica.utils.SignatureCheck;

public class ListProvider extends ContentProvider {

  private static String authority = "xxx";
  public static Uri listUri;
  public static Uri tabUri;
  public static Uri pluginUri;
  public static Uri moveUri;
  public static Uri posPersIncUri;
  public static Uri posPersUri;
  /**
   * The patterns below use UriMatcher-style wildcards: a number after LIST/ selects one item,
   * LIST/TAB/calc selects a tab, and LIST/PLUGIN/7 selects one plugin.
   */
  private static final UriPathMatcher uriMatcher = new UriPathMatcher(UriMatcher.NO_MATCH);

  private static final int LIST = 1;
  private static final int ONLY_ONE = 2;
  private static final int LIST_TAB = 3;
  private static final int LIST_PLUGIN = 5;
  private static final int LIST_PLUGIN_POS = 6;
  private static final int LIST_POS_PERS_INC = 7;
  private static final int LIST_POS_PERS = 8;
  private static final int ITEM_MOVE = 30;

  static {
    uriMatcher.addUri(authority, "LIST", LIST);
    uriMatcher.addUri(authority, "LIST" + "/#", ONLY_ONE);
    uriMatcher.addUri(authority, "LIST" + "/" + "TAB" + "/*", LIST_TAB);
    uriMatcher.addUri(authority, "LIST" + "/" + "PLUGIN", LIST_PLUGIN);
    uriMatcher.addUri(authority, "LIST" + "/" + "PLUGIN" + "/#", LIST_PLUGIN_POS);
    uriMatcher.addUri(authority, "LIST" + "/" + "POS_PERS_INC" + "/#", LIST_POS_PERS_INC);
    uriMatcher.addUri(authority, "LIST" + "/" + "POS_PERS" + "/#", LIST_POS_PERS);
    uriMatcher.addUri(authority, "LIST" + "/MOVE", ITEM_MOVE);
  }
  /**
   * Created in onCreate; every other method relies on it being set.
   */
  private ListDatabase database;

  @Override
  public int delete(Uri uri, String selection, String[] args) {
    int deleted;
    String selectionClause;
    String[] selectionArgs;

    switch (uriMatcher.match(uri)) {
      case LIST_PLUGIN_POS:
        selectionClause = "_id" + "=?";
        selectionArgs = new String[]{uri.getLastPathSegment()};
        deleted = database.deleteRows("plugin", selectionClause, selectionArgs);
        if (deleted > 0) {
          selectionArgs = new String[]{String.valueOf(Integer.parseInt(uri.getLastPathSegment()) + 1000)};
          selectionClause = "_id" + "=?";
          database.deleteRows("pos_pers", selectionClause, selectionArgs);
          getContext().getContentResolver().notifyChange(tabUri, null);
        }
        break;
      default:
        throw new IllegalArgumentException("Unsupported URI " + uri);
    }

    return deleted;
  }

  @Override
  public String getType(Uri uri) {
    return null;
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {
    long id;
    Uri insertUri;
    switch (uriMatcher.match(uri)) {
      case LIST_PLUGIN:
        id = database.insertPlugin(values);
        // insertPlugin returns -1 on failure, which becomes an SQLException here. On success the
        // returned URI is the request URI with the new id appended, and the tabs reload as after a
        // delete.
        if (id > 0) {
          insertUri = Uri.withAppendedPath(uri, String.valueOf(id));
          getContext().getContentResolver().notifyChange(insertUri, null);
          getContext().getContentResolver().notifyChange(tabUri, null);
          return insertUri;
        }
        throw new SQLException("Failed to insert row into " + uri);
      default:
        throw new IllegalArgumentException("Unsupported URI " + uri);
    }
  }

  @Override
  public boolean onCreate() {
    String authority = getContext()
            .getPackageName()
            .endsWith("pro") ? "it.android.demi.elettronica.pro.ListProviderPro" : "it.android.demi.elettronica.ListProviderFree";
    ListProvider.listUri = Uri.parse("content://" + authority + "/" + "LIST");
    ListProvider.tabUri = Uri.parse("content://" + authority + "/" + "LIST" + "/" + "TAB");
    pluginUri = Uri.parse("content://" + authority + "/" + "LIST" + "/" + "PLUGIN");
    moveUri = Uri.parse("content://" + authority + "/" + "LIST" + "/" + "MOVE");
    posPersIncUri = Uri.parse("content://" + authority + "/" + "LIST" + "/"
            + "POS_PERS_INC");
    posPersUri = Uri.parse("content://" + authority + "/" + "LIST" + "/" + "POS_PERS");

    database = new ListDatabase(getContext());
    return true;
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
    String selectionClause, tabName;
    String[] selectionArgs;
    String limit = null;
    Cursor cursor;

    switch (uriMatcher.match(uri)) {
      case LIST:
        cursor = database.query("list", projection, selection, args, sortOrder, false);
        break;
      case ONLY_ONE:
        selectionClause = "_id" + "=?";
        selectionArgs = new String[]{uri.getLastPathSegment()};
        cursor = database.query("list", projection, selectionClause, selectionArgs, sortOrder, false);
        break;
      // The mask starts from the feature flags and gains bit 2 when the remote config value
      // unlock_show_locked is true. Example: flags 1 give mask 1, or 3 with that value set; with 3
      // a tipo-2 row passes (2 & 3 = 2).
      case LIST_TAB:
        tabName = uri.getLastPathSegment();
        boolean showLocked = FirebaseRemoteConfig
                .getInstance()
                .getBoolean("unlock_show_locked");
        int mask = FeatureFlags.getInstance().getFlags();
        if (showLocked) {
          mask |= 2;
        }
        // A tab name starting with plug lists all plugins and ignores the mask. A caller-supplied
        // selection replaces the tab filter and skips the row limit. Otherwise rows are restricted
        // to tab equal to the last path segment.
        if (tabName.startsWith("plug")) {
          cursor = database.query(ListDatabase.pluginSelectSql(), projection, selection, args, sortOrder, false);
        } else if (selection != null) {
          cursor = database.query(ListDatabase.listSelectSql(mask), projection, selection, args, sortOrder, false);
        } else {
          selectionClause = "tab" + "=?";
          selectionArgs = new String[]{tabName};
          // When the signature check fails, the flags are set to 1 and this tab is capped at 10
          // rows. The mask was already read above, so the new flags take effect from the next
          // query.
          if (!SignatureCheck.isValid(getContext(), false)) {
            FeatureFlags.getInstance().setFlags(1);
            limit = "10";
          }
          cursor = database.queryLimited(ListDatabase.listSelectSql(mask), projection, selectionClause, selectionArgs,
                                         sortOrder, false, limit);
        }
        break;
      case LIST_PLUGIN:
        cursor = database.query("plugin", projection, selection, args, sortOrder, false);
        break;
      case LIST_PLUGIN_POS:
        selectionClause = "_id" + "=?";
        selectionArgs = new String[]{uri.getLastPathSegment()};
        cursor = database.query("plugin", projection, selectionClause, selectionArgs, null, false);
        break;
      case LIST_POS_PERS:
        selectionClause = "_id" + "=?";
        selectionArgs = new String[]{uri.getLastPathSegment()};
        cursor = database.query("pos_pers", projection, selectionClause, selectionArgs, null, false);
        break;
      default:
        throw new IllegalArgumentException("Unknown URI " + uri);
    }
    cursor.setNotificationUri(getContext().getContentResolver(), uri);
    return cursor;
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    String selectionClause;
    switch (uriMatcher.match(uri)) {
      case LIST:
        return database.updateRows("list", values, selection, selectionArgs);
      case LIST_POS_PERS_INC:
        // Adds one to the use count of the item named by the path; the id is placed in the WHERE
        // text rather than bound.
        selectionClause = "_id" + "=\"" + uri.getLastPathSegment() + "\"";
        database.updateWhere("pos_pers", "count = " + "count + 1", selectionClause);
        break;
      case LIST_PLUGIN:
        return database.updateRows("plugin", values, selection, selectionArgs);
      case ITEM_MOVE:
        // values must hold id, pos_elem and pos_elem_prec; a missing key yields a null Integer,
        // which throws when unboxed.
        database.movePosition(values.getAsInteger("id"), values.getAsInteger("pos_elem"),
                values.getAsInteger("pos_elem_prec"));
        getContext().getContentResolver().notifyChange(tabUri, null);
        break;
      case LIST_POS_PERS:
        selectionClause = "_id" + "=?";
        selectionArgs = new String[]{uri.getLastPathSegment()};
        // Writes the caller's columns to the one pos_pers row named by the path, then reloads the
        // tabs.
        database.updateRows("pos_pers", values, selectionClause, selectionArgs);
        getContext().getContentResolver().notifyChange(tabUri, null);
        break;
      default:
        throw new IllegalArgumentException("Unsupported URI " + uri);
    }
    return 0;
  }
}
