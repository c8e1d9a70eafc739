/*
 * Binds tab-cursor rows into list items. newView inflates the layout given to the constructor, and
 * bindView fills the label, the icon and, where the layout has one, the new_badge view. A row
 * whose nome and img parse as integers uses them as string and drawable resource ids. Otherwise
 * nome is shown as plain text and img is decoded as an image blob.
 */
package it.android.demi.elettronica.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import it.android.demi.elettronica.R;
import it.android.demi.elettronica.utils.FeatureFlags;

public class ItemCursorAdapter extends CursorAdapter {
    private final LayoutInflater inflater;
    private final int layoutResId;

    public ItemCursorAdapter(Context context, int layout, Cursor c, int flags) {
        super(context, c, flags);
        inflater = LayoutInflater.from(context);
        layoutResId = layout;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Starts true; only the stamp check below can clear it.
        boolean showBadge = true;
        TextView text = (TextView) view.findViewById(R.id.label);
        ImageView image = view.findViewById(R.id.icon);
        ImageView badge = view.findViewById(R.id.new_badge);
        String tmp = cursor.getString(cursor.getColumnIndex("nome"));
        int value;
        try {
            // parseInt chooses the row kind. A NumberFormatException from nome or img jumps to the
            // catch, with tmp holding the value of whichever column failed.
            text.setText(Integer.parseInt(tmp));
            tmp = cursor.getString(cursor.getColumnIndex("img"));
            image.setImageResource(Integer.parseInt(tmp));
            // This branch reads tipo, _id and u, so a cursor feeding a layout with new_badge must
            // project those columns.
            if (badge != null) {
                value = Integer.parseInt(cursor.getString(cursor.getColumnIndex("tipo")));
                int id = cursor.getInt(cursor.getColumnIndex("_id")) + 1;
                long info = cursor.getLong(cursor.getColumnIndex("u"));
                // the badge stays hidden while "u" holds a stamp matching this row that has not run out
                if ((info & 0xfffffL) == ((451L * id) ^ 0x3e2d1L)) {
                    // The upper bits of u, combined with the row id, give a time in seconds that
                    // is compared with the current Unix time. The badge is suppressed only when
                    // that time is not earlier than now and falls within the fixed window tested
                    // next.
                    long elapsed = (System.currentTimeMillis() / 1000) - ((((info >> 20) & 0xffffffffL) ^ (id * 3494237L)) - 2111093474L);
                    if (elapsed <= 0 && elapsed >= -315569260) {
                        showBadge = false;
                    }
                }
                // The badge shows only if it is not suppressed, tipo has bit 2 set and bit 1
                // clear, and feature flag bit 1 is on. For example, tipo 2 or 6 shows it, while
                // tipo 1 or 3 hides it. Visibility 0 is VISIBLE and 8 is GONE.
                if (showBadge && (value & 2) > 0 && (value & 1) == 0 && (FeatureFlags.getInstance().getFlags() & 1) > 0) {
                    badge.setVisibility(0);
                    return;
                } else {
                    badge.setVisibility(8);
                    return;
                }
            }
        } catch (NumberFormatException e) {
            // This is the non-resource row: the raw text goes in the label and the img column is
            // read as bytes. The badge is always hidden here.
            text.setText(tmp);
            byte[] blob = cursor.getBlob(cursor.getColumnIndex("img"));
            // decodeByteArray returns null for bytes it cannot decode, leaving the icon empty.
            image.setImageBitmap(BitmapFactory.decodeByteArray(blob, 0, blob.length));
            if (badge != null) {
                badge.setVisibility(8);
            }
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // attachToRoot is false because the list attaches the row itself; parent is passed only to
        // supply layout params.
        return inflater.inflate(layoutResId, parent, false);
    }
}
