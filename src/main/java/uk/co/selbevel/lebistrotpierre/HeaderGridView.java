/*
 * Turns the grid's first row into a header. setAdapter wraps the caller's adapter so the header
 * row's cells come before the real items: cell 0 returns the header inside a container that
 * measures itself to the grid's inner width, and the other cells return blank spacers that copy
 * the container's height. Every real position is shifted by the header row's cell count, which
 * comes from the column count recorded in setNumColumns. addHeaderView must run before setAdapter,
 * because wrapping is decided only when setAdapter is called.
 */
package uk.co.selbevel.lebistrotpierre;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * A GridView with a header that spans the full width above the grid. The header takes the first
 * row: its first cell holds the header at the grid's width, the other cells are blank spacers.
 */
public class HeaderGridView extends GridView {

    private View _header;
    /**
     * Returned by getItem for position 0; the spacer cells return null instead.
     */
    private Object _headerData;
    private boolean _headerSelectable;
    private FrameLayout _headerContainer;
    // Set from the layout by GridView's constructor, so it has no initialiser here
    private int _numColumns;

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Call before setAdapter.
     */
    public void addHeaderView(View v, Object data, boolean isSelectable) {
        _header = v;
        _headerData = data;
        _headerSelectable = isSelectable;
        // Ignores the width the grid offers one cell and measures at the grid's measured width
        // minus its side padding, so the header spans all columns; the height spec is passed
        // through unchanged.
        _headerContainer = new FrameLayout(getContext()) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                int width = HeaderGridView.this.getMeasuredWidth() - HeaderGridView.this.getPaddingLeft() - HeaderGridView.this.getPaddingRight();
                super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
            }
        };
        _headerContainer.addView(v);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // With no header the adapter is set as given; a header added later has no effect until
        // setAdapter is called again.
        super.setAdapter(_header == null ? adapter : new HeaderAdapter(adapter));
    }

    @Override
    public void setNumColumns(int numColumns) {
        super.setNumColumns(numColumns);
        _numColumns = numColumns;
    }

    /**
     * The header row's cells; getNumColumns() is only known after the first layout.
     */
    private int getHeaderCells() {
        // A column count of zero or below, such as GridView.AUTO_FIT, still gives one header cell;
        // with 3 columns, positions 0 to 2 form the header row and the caller's item 0 sits at
        // position 3.
        return Math.max(1, _numColumns);
    }

    private class HeaderAdapter extends BaseAdapter {

        private final ListAdapter _adapter;

        HeaderAdapter(ListAdapter adapter) {
            _adapter = adapter;
            // Forwards the wrapped adapter's change and invalidation events, so the grid refreshes
            // when the caller's data changes.
            _adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        @Override
        public int getCount() {
            // Three columns and five items give a count of 8.
            return getHeaderCells() + _adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            if (position < getHeaderCells()) {
                return position == 0 ? _headerData : null;
            }
            return _adapter.getItem(position - getHeaderCells());
        }

        @Override
        public long getItemId(int position) {
            // Header cells report id -1 rather than borrowing one of the caller's ids.
            return position < getHeaderCells() ? -1 : _adapter.getItemId(position - getHeaderCells());
        }

        @Override
        public boolean areAllItemsEnabled() {
            // False because spacer cells, and a header not marked selectable, are disabled.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            if (position < getHeaderCells()) {
                return position == 0 && _headerSelectable;
            }
            return _adapter.isEnabled(position - getHeaderCells());
        }

        @Override
        public int getViewTypeCount() {
            // Header cells use ITEM_VIEW_TYPE_IGNORE, so only the caller's types need counting.
            return _adapter.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            if (position < getHeaderCells()) {
                // Ignored types are not recycled, so the header container and spacers are not
                // handed back as convertView for item positions.
                return ITEM_VIEW_TYPE_IGNORE;
            }
            return _adapter.getItemViewType(position - getHeaderCells());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position == 0) {
                // The same container instance is returned each time, so convertView is not used
                // for the header.
                return _headerContainer;
            }
            if (position < getHeaderCells()) {
                // A blank cell as tall as the header, so the header row keeps its height
                View spacer = new View(getContext()) {
                    @Override
                    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                        // Width follows the cell spec offered, height the container's last
                        // measured height, which is 0 if the container has not been measured yet.
                        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), _headerContainer.getMeasuredHeight());
                    }
                };
                return spacer;
            }
            // Positions shift back by the header cell count before reaching the caller's adapter;
            // convertView is passed on as received.
            return _adapter.getView(position - getHeaderCells(), convertView, parent);
        }
    }
}
