// Small replacement for the RecyclerView-FlexibleDivider library (not available from any package
// registry), written from this app's calls only: draws a horizontal line of the given colour and
// thickness between the rows of a vertical list.
package com.yqritc.recyclerviewflexibledivider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.annotation.ColorInt;
import android.support.annotation.DimenRes;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class HorizontalDividerItemDecoration extends FlexibleDividerDecoration {

    private HorizontalDividerItemDecoration(int color, int sizePx) {
        super(color, sizePx);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int size = hasDividerAfter(parent, parent.getChildAdapterPosition(view)) ? mSize : 0;
        outRect.set(0, 0, 0, size);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!hasDividerAfter(parent, parent.getChildAdapterPosition(child))) continue;
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            int top = child.getBottom() + lp.bottomMargin + Math.round(child.getTranslationY());
            c.drawRect(left, top, right, top + mSize, mPaint);
        }
    }

    public static class Builder {
        private final Context mContext;
        private int mColor = Color.BLACK;
        private int mSizePx = 1;

        public Builder(Context context) {
            mContext = context;
        }

        /** Divider colour as a colour value (not a resource id). */
        public Builder color(@ColorInt int color) {
            mColor = color;
            return this;
        }

        /** Divider thickness from a dimension resource. */
        public Builder sizeResId(@DimenRes int sizeResId) {
            mSizePx = mContext.getResources().getDimensionPixelSize(sizeResId);
            return this;
        }

        public HorizontalDividerItemDecoration build() {
            return new HorizontalDividerItemDecoration(mColor, mSizePx);
        }
    }
}
