/*
 * Measures the grid with an effectively unbounded height so every row is laid out, then keeps that
 * height in its layout params.
 */
package com.bradario.ifmservice;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.GridView;

/** A GridView that shows all of its rows, for use inside a ScrollView. */
public class ExpandableHeightGridView extends GridView {

    public ExpandableHeightGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MeasureSpec holds the mode in the top two bits, so the size is shifted right by two to
        // fit the size field.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
        ViewGroup.LayoutParams params = getLayoutParams();
        // Later layout passes then request the full height.
        params.height = getMeasuredHeight();
    }
}
