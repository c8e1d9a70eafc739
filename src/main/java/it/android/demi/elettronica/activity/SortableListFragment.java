/*
 * Shows one tab's rows from ListProvider in a drag-sortable list and sends reorderings back to the
 * provider. onCreate reads the tab name from the arguments. onActivityCreated then wires the drop
 * listener, creates the ItemCursorAdapter and starts loader 0, so onCreate must have run before
 * onCreateLoader builds the query from tabName. onCreateLoader queries the tab URI ordered by
 * pos_user. onLoadFinished and onLoaderReset pass the new cursor, or null, into the adapter.
 */
package it.android.demi.elettronica.activity;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;

import it.android.demi.elettronica.R;
import it.android.demi.elettronica.adapter.ItemCursorAdapter;
import it.android.demi.elettronica.provider.ListProvider;
import it.android.demi.elettronica.widget.DragSortListView;

public class SortableListFragment extends ListFragment implements LoaderManager.LoaderCallbacks {
    private ItemCursorAdapter adapter;
    private String tabName;

    static SortableListFragment newInstance(Bundle bundle) {
        SortableListFragment fragment = new SortableListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // The layout is inflated with a null root, so its root comes back unattached.
        // onActivityCreated casts the list found in it to DragSortListView, so item_list must hold
        // that widget as its list.
        return layoutInflater.inflate(R.layout.item_list, null);
    }

    @Override
    public void onLoaderReset(androidx.loader.content.Loader loader) {
        // Drops the adapter's reference to the cursor the loader is about to discard.
        adapter.swapCursor(null);
    }

    public void swapCursor(androidx.loader.content.Loader loader, Cursor cursor) {
        adapter.swapCursor(cursor);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        DragSortListView listView = (DragSortListView) getListView();
        listView.setDropListener(new DragSortListView.DropListener() {
            @Override
            public void drop(int from, int to) {
                // Both rows are read before anything changes. Column 0 is _id in the projection
                // built by onCreateLoader, which also supplies pos_user. For example, dragging
                // index 2 onto index 5 sends the dragged row's id, its pos_user and the pos_user
                // of the row at index 5.
                Cursor item = (Cursor) getListView().getItemAtPosition(from);
                int id = item.getInt(0);
                int pos_elem = item.getInt(item.getColumnIndex("pos_user"));

                item = (Cursor) getListView().getItemAtPosition(to);
                int pos_elem_prec = item.getInt(item.getColumnIndex("pos_user"));

                ContentValues values = new ContentValues();
                values.put("id", id);
                values.put("pos_elem", pos_elem);
                values.put("pos_elem_prec", pos_elem_prec);
                // The move is described only by these three values; no selection or selection
                // arguments go with it.
                getActivity().getContentResolver().update(ListProvider.moveUri, values, null, null);
            }
        });
        listView.setDragListener(new DragSortListView.DragListener() {
            @Override
            public void drag(int from, int to) {
            }
        });
        adapter = new ItemCursorAdapter(getActivity(), R.layout.listitem, null, 0);
        setListAdapter(adapter);
        getListView().setFastScrollEnabled(true);
        // Loader id 0 with no args; onCreateLoader ignores both and relies on tabName.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onLoadFinished(androidx.loader.content.Loader loader, Object data) {
        swapCursor(loader, (Cursor) data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            tabName = args.getString("tab_name");
            // If arguments exist but have no tab_name, the tab falls back to "calc". With no
            // arguments at all, tabName stays null.
            if (tabName == null) {
                tabName = "calc";
            }
        }
    }

    @Override
    public androidx.loader.content.Loader onCreateLoader(int id, Bundle args) {
        Uri uri = Uri.withAppendedPath(ListProvider.tabUri, tabName);
        String[] columns = new String[] { "_id", "nome", "img", "plug", "pos_user" };
        // Only the "plug" tab filters its rows, to plug=1. Sorting by pos_user keeps list index in
        // step with the pos_user values the drop listener reads.
        String selection = "plug".equals(tabName) ? "plug=1" : null;
        return new CursorLoader(getActivity(), uri, columns, selection, null, "pos_user");
    }
}
