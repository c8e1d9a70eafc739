/*
 * Keeps a drag in two fields. A long press sets both dragFrom and dragTo to the pressed row and
 * dims it. From then on onTouchEvent takes every event itself, so the ListView neither scrolls nor
 * clicks. Moves report each change of target to the DragListener, lifting the finger reports the
 * whole move to the DropListener, and up or cancel undo the dimming and clear both fields.
 */
package it.android.demi.elettronica.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * A ListView whose rows are reordered by dragging: a long press picks a row up, moving marks the
 * row it would go to, lifting the finger drops it there.
 */
public class DragSortListView extends ListView {

    public interface DropListener {
        void drop(int from, int to);
    }

    public interface DragListener {
        void drag(int from, int to);
    }

    private DropListener dropListener;
    private DragListener dragListener;
    private int dragFrom = INVALID_POSITION;
    private int dragTo = INVALID_POSITION;

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning true consumes the long press, so no item click follows it.
                dragFrom = dragTo = position;
                view.setAlpha(0.5f);
                return true;
            }
        });
    }

    public void setDropListener(DropListener listener) {
        dropListener = listener;
    }

    public void setDragListener(DragListener listener) {
        dragListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // No drag in progress: normal list scrolling and clicks.
        if (dragFrom == INVALID_POSITION)
            return super.onTouchEvent(event);

        // INVALID_POSITION when the finger is over no row, such as below the last one; such points
        // keep the previous target.
        int position = pointToPosition((int) event.getX(), (int) event.getY());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Reported step by step from the previous target: dragging row 2 over rows 3 and 4
                // gives drag(2, 3) then drag(3, 4).
                if (position != INVALID_POSITION && position != dragTo) {
                    if (dragListener != null)
                        dragListener.drag(dragTo, position);
                    dragTo = position;
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (position != INVALID_POSITION)
                    dragTo = position;
                // Dropping back on the starting row reports nothing.
                if (dropListener != null && dragTo != dragFrom)
                    dropListener.drop(dragFrom, dragTo);
                // fall through
            case MotionEvent.ACTION_CANCEL:
                for (int i = 0; i < getChildCount(); i++)
                    getChildAt(i).setAlpha(1f);
                dragFrom = dragTo = INVALID_POSITION;
                return true;
            default:
                // Other actions, such as a second finger, are swallowed while dragging.
                return true;
        }
    }
}
