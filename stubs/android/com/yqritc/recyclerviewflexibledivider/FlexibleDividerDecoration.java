// Small replacement for the RecyclerView-FlexibleDivider library (not available from any package
// registry), written from this app's calls only: base type of the divider decorations, holding
// the divider's colour and thickness.
package com.yqritc.recyclerviewflexibledivider;

import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;

public abstract class FlexibleDividerDecoration extends RecyclerView.ItemDecoration {

    protected final Paint mPaint = new Paint();
    protected final int mSize;

    protected FlexibleDividerDecoration(int color, int sizePx) {
        mPaint.setColor(color);
        mPaint.setStyle(Paint.Style.FILL);
        mSize = sizePx;
    }

    /** true if a divider follows the item at adapter position {@code position} (not after the last). */
    protected boolean hasDividerAfter(RecyclerView parent, int position) {
        RecyclerView.Adapter adapter = parent.getAdapter();
        return position != RecyclerView.NO_POSITION && adapter != null && position < adapter.getItemCount() - 1;
    }
}
