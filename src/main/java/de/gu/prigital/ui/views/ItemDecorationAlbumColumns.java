package de.gu.prigital.ui.views;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Even gaps between the cells of a grid: the same spacing between columns and between rows, none
 * at the outer edges. The column count must match the grid's span count.
 */
public class ItemDecorationAlbumColumns extends RecyclerView.ItemDecoration {

    private int mSpacing;
    private int mColumnCount;

    public ItemDecorationAlbumColumns(int spacingPx, int columnCount) {
        mSpacing = spacingPx;
        mColumnCount = columnCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        int column = position % mColumnCount;
        // Each cell gives up the same width in total, so all columns stay equally wide.
        outRect.left = column * mSpacing / mColumnCount;
        outRect.right = mSpacing - (column + 1) * mSpacing / mColumnCount;
        // every row but the first keeps the gap to the row above
        outRect.top = position >= mColumnCount ? mSpacing : 0;
        outRect.bottom = 0;
    }
}
