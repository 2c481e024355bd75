/*
 * Sets the full height of a ListView or GridView placed inside a ScrollView by measuring its
 * adapter's item views directly. Both public methods measure items through measure and apply the
 * total through setHeight. The height reflects the adapter's contents at the time of the call, so
 * a call is needed again after the data changes.
 */
package com.bradario.ifmservice.libraries;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

/** Sets a list or grid that sits inside a ScrollView to the full height of its rows. */
public class Helper {

    public static void getListViewSize(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int height = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            height += measure(adapter.getView(i, null, listView), listView.getWidth());
        }
        // Rows plus one divider between each pair: three rows of 50 with a divider of 2 give 150 +
        // 4 = 154. An empty adapter gives height 0.
        setHeight(listView, height + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1));
    }

    public static void getGridViewSize(GridView gridView) {
        ListAdapter adapter = gridView.getAdapter();
        // An empty grid returns early and keeps its current height.
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        // Guards a zero or negative column count so the division below never divides by zero.
        int columns = Math.max(1, gridView.getNumColumns());
        // Rounds up: 7 items in 3 columns give (7 + 2) / 3 = 3 rows.
        int rows = (adapter.getCount() + columns - 1) / columns;
        // Only the first item is measured, at one column's width; every row is taken to have its
        // height.
        int rowHeight = measure(adapter.getView(0, null, gridView), gridView.getWidth() / columns);
        setHeight(gridView, rows * rowHeight + (rows - 1) * gridView.getVerticalSpacing());
    }

    private static int measure(View item, int width) {
        if (item.getLayoutParams() == null) {
            // Gives an item inflated without a parent the match-parent width and wrap-content
            // height it would get as a row.
            item.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // Before layout the width is 0, so the item is measured with no width limit instead of a
        // zero width.
        int widthSpec = width > 0 ? View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        item.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return item.getMeasuredHeight();
    }

    private static void setHeight(View view, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = height;
        view.setLayoutParams(params);
        // requestLayout makes the new height take effect on the next layout pass.
        view.requestLayout();
    }
}
