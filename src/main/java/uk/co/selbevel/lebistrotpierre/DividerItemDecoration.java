/*
 * Reserves _size pixels after every item of the list, below it when the orientation is
 * LinearLayoutManager.VERTICAL and to its right otherwise. onDraw fills that gap with a bar in the
 * colour read once in the constructor. Both methods test the same orientation value, so each
 * painted bar lands inside the space the offsets reserved.
 */
package uk.co.selbevel.lebistrotpierre;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws a thin line of the given size between the rows (or columns) of a RecyclerView.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * One Paint is shared by every bar drawn; its colour is set in the constructor and not changed
     * afterwards.
     */
    private final Paint _paint = new Paint();
    private final int _orientation;
    private final int _size;

    public DividerItemDecoration(Context context, int orientation, int size) {
        _orientation = orientation;
        _size = size;
        _paint.setColor(ContextCompat.getColor(context, R.color.leBistrotStormyGray));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Any value other than VERTICAL, not just HORIZONTAL, takes the right-hand gap.
        if (_orientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0, _size);
        } else {
            outRect.set(0, 0, _size, 0);
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        // No line after the last child
        for (int i = 0; i < parent.getChildCount() - 1; i++) {
            View child = parent.getChildAt(i);
            if (_orientation == LinearLayoutManager.VERTICAL) {
                // The bar runs across the parent's width inside its side padding and down from the
                // child's bottom by _size; with a bottom of 200 and a size of 2 it covers y 200 to
                // 202.
                canvas.drawRect(parent.getPaddingLeft(), child.getBottom(), parent.getWidth() - parent.getPaddingRight(), child.getBottom() + _size, _paint);
            } else {
                canvas.drawRect(child.getRight(), parent.getPaddingTop(), child.getRight() + _size, parent.getHeight() - parent.getPaddingBottom(), _paint);
            }
        }
    }
}
