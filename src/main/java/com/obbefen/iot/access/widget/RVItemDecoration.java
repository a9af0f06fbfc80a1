/*
 * Adds uniform spacing around RecyclerView items and, when a colour is given, paints that spacing,
 * with a strategy picked by layout manager type. RVItemDecoration forwards both getItemOffsets and
 * onDraw to one SpacingDecoration, built lazily on first use and then kept. The grid strategies
 * split the cross-axis gap among spans so that every cell gets the same total inset.
 * LinearDecoration puts one gap before each item and one after the last. The draw methods place
 * bands using the decoration sizes the layout manager has already measured from those offsets.
 */
package com.obbefen.iot.access.widget;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * RecyclerView装饰器
 */
public class RVItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Gaps in pixels: horizontalSpacing feeds left and right insets, verticalSpacing feeds top and
     * bottom insets.
     */
    private int horizontalSpacing;
    private int verticalSpacing;
    /**
     * Passed to the strategy, which creates a paint drawable only when this is nonzero.
     */
    private int backgroundColor;
    /**
     * Null until onDraw or getItemOffsets first runs, then reused for every later call.
     */
    private SpacingDecoration decoration;

    public RVItemDecoration(int horizontalSpacing, int verticalSpacing) {
        this.horizontalSpacing = horizontalSpacing;
        this.verticalSpacing = verticalSpacing;
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Either callback may run first, so both create the strategy on demand. Each strategy
        // casts to its own layout manager type, so the type must not change after the first call.
        if (decoration == null)
            decoration = createDecoration(parent.getLayoutManager());
        // Bands are drawn in onDraw, so they lie beneath the item views.
        decoration.draw(c, parent, state);
        super.onDraw(c, parent, state);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (decoration == null)
            decoration = createDecoration(parent.getLayoutManager());
        decoration.getItemOffsets(outRect, view, parent, state);
    }

    /**
     * GridLayoutManager extends LinearLayoutManager, so it must be tested first. Any manager that
     * is neither grid kind gets LinearDecoration, whose methods cast to LinearLayoutManager.
     */
    private SpacingDecoration createDecoration(RecyclerView.LayoutManager layoutManager) {
        if (layoutManager instanceof GridLayoutManager)
            return new GridDecoration(horizontalSpacing, verticalSpacing, backgroundColor);
        else if (layoutManager instanceof StaggeredGridLayoutManager)
            return new StaggeredGridDecoration(horizontalSpacing, verticalSpacing, backgroundColor);
        else
            return new LinearDecoration(horizontalSpacing, verticalSpacing, backgroundColor);
    }

    /**
     * Base for the three strategies: holds the spacing and an optional ColorDrawable used to paint
     * gaps.
     */
    static abstract class SpacingDecoration {
        protected Drawable divider;
        protected int horizontalSpacing;
        protected int verticalSpacing;

        public SpacingDecoration(int horizontalSpacing, int verticalSpacing, int backgroundColor) {
            this.horizontalSpacing = horizontalSpacing;
            this.verticalSpacing = verticalSpacing;
            // With a zero colour the divider stays null, and every draw implementation then
            // returns early or does nothing.
            if (backgroundColor != 0) {
                divider = new ColorDrawable(backgroundColor);
            }
        }

        abstract void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state);

        abstract void draw(Canvas c, RecyclerView parent, RecyclerView.State state);
    }

    static class GridDecoration extends SpacingDecoration {
        public GridDecoration(int horizontalSpacing, int verticalSpacing, int backgroundColor) {
            super(horizontalSpacing, verticalSpacing, backgroundColor);
        }

        /**
         * The first row gets a top gap and every row gets a bottom gap, so rows are one
         * verticalSpacing apart. Spans share the horizontal gap: left = h*(n-i)/n and right =
         * h*(n+1)/n - left. For n=3 and h=30, index 0 gets 30/10, index 1 gets 20/20 and index 2
         * gets 10/30. Every cell is then inset 40 in total, and each gap is 30.
         */
        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();
            GridLayoutManager.LayoutParams layoutParams = (GridLayoutManager.LayoutParams) view.getLayoutParams();
            int itemPosition = parent.getChildAdapterPosition(view);
            int spanCount = layoutManager.getSpanCount();
            if (layoutManager.getOrientation() == GridLayoutManager.VERTICAL) {
                // Span group 0 is the first row, the only one that also receives a top gap.
                if (layoutManager.getSpanSizeLookup().getSpanGroupIndex(itemPosition, spanCount) == 0) {
                    outRect.top = verticalSpacing;
                }
                outRect.bottom = verticalSpacing;
                // An item spanning every column takes the full gap on both sides instead of a
                // share.
                if (layoutParams.getSpanSize() == spanCount) {
                    outRect.left = outRect.right = horizontalSpacing;
                } else {
                    // Float arithmetic keeps the share from truncating early. Right is derived
                    // from left so that the pair sums to h*(n+1)/n, less truncation.
                    outRect.left = (int) ((float) horizontalSpacing * (float) (spanCount - layoutParams.getSpanIndex()) / spanCount);
                    outRect.right = (int) ((float) horizontalSpacing * (float) (spanCount + 1) / spanCount - outRect.left);
                }
            } else {
                // In horizontal grids the axes swap: group 0 is the first column, which alone gets
                // a left gap, and spans share verticalSpacing.
                if (layoutManager.getSpanSizeLookup().getSpanGroupIndex(itemPosition, spanCount) == 0) {
                    outRect.left = horizontalSpacing;
                }
                outRect.right = horizontalSpacing;
                if (layoutParams.getSpanSize() == spanCount) {
                    outRect.top = outRect.bottom = verticalSpacing;
                } else {
                    outRect.top = (int) ((float) verticalSpacing * (float) (spanCount - layoutParams.getSpanIndex()) / spanCount);
                    outRect.bottom = (int) ((float) verticalSpacing * (float) (spanCount + 1) / spanCount - outRect.top);
                }
            }
        }

        /**
         * For each visible child, draws a full-width band above every row after the first, and a
         * band to the right of any item not ending in the last span.
         */
        @Override
        public void draw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();
            GridLayoutManager.SpanSizeLookup spanSizeLookup = layoutManager.getSpanSizeLookup();
            if (divider == null || layoutManager.getChildCount() == 0) {
                return;
            }
            int spanCount = layoutManager.getSpanCount();
            int childCount = parent.getChildCount();
            if (layoutManager.getOrientation() == GridLayoutManager.VERTICAL) {
                for (int i = 0; i < childCount; i++) {
                    View child = parent.getChildAt(i);
                    // relativeBottom is computed with integer division before it is widened to
                    // float.
                    float relativeBottom = (layoutManager.getBottomDecorationHeight(child) + 1 - verticalSpacing) / 2;
                    // Scaling the summed side insets by n/(n+1) recovers about h from the per-cell
                    // total set in getItemOffsets. Subtracting h and halving then gives a small
                    // shift from the child's right edge.
                    float relativeRight = (float) (layoutManager.getLeftDecorationWidth(child) + layoutManager.getRightDecorationWidth(child)) * spanCount / (spanCount + 1) + 1 - horizontalSpacing;
                    relativeRight /= 2;
                    int itemPosition = parent.getChildAdapterPosition(child);
                    int itemSpanSize = spanSizeLookup.getSpanSize(itemPosition);
                    int itemSpanIndex = spanSizeLookup.getSpanIndex(itemPosition, layoutManager.getSpanCount());
                    // firstRow suppresses the band above the top row. lastColumn suppresses a band
                    // after the final span, whose right inset is the outer edge.
                    boolean firstRow = layoutManager.getSpanSizeLookup().getSpanGroupIndex(itemPosition, spanCount) == 0;
                    boolean lastColumn = itemSpanIndex + itemSpanSize == spanCount;
                    // Only the span-0 item of a row draws the full-width band, so it is painted
                    // once per row.
                    if (!firstRow && (itemSpanIndex == 0)) {
                        int belowLeft = layoutManager.getLeftDecorationWidth(child), belowRight = parent.getWidth() - layoutManager.getLeftDecorationWidth(child);
                        int belowTop = (int) (child.getTop() - relativeBottom) - verticalSpacing;
                        divider.setBounds(belowLeft, belowTop, belowRight, belowTop + verticalSpacing);
                        divider.draw(c);
                    }
                    if (!lastColumn) {
                        int rightLeft = (int) (child.getRight() + relativeRight);
                        int rightRight = rightLeft + horizontalSpacing;
                        int rightTop = (firstRow) ? child.getTop() : (int) (child.getTop() - relativeBottom);
                        int rightBottom = (int) (child.getBottom() + relativeBottom);
                        divider.setBounds(rightLeft, rightTop, rightRight, rightBottom);
                        divider.draw(c);
                    }
                }
            } else {
                // Mirrors the vertical case with columns in place of rows: a full-height band left
                // of each column after the first, and a band beside any item not in the last span.
                for (int i = 0; i < childCount; i++) {
                    View child = parent.getChildAt(i);
                    float relativeRight = (layoutManager.getRightDecorationWidth(child) + 1 - horizontalSpacing) / 2;
                    float relativeBottom = (float) (layoutManager.getTopDecorationHeight(child) + layoutManager.getBottomDecorationHeight(child)) * spanCount / (spanCount + 1) - verticalSpacing;
                    relativeBottom /= 2;
                    int itemPosition = parent.getChildAdapterPosition(child);
                    int itemSpanSize = spanSizeLookup.getSpanSize(itemPosition);
                    int itemSpanIndex = spanSizeLookup.getSpanIndex(itemPosition, layoutManager.getSpanCount());
                    boolean firstColumn = layoutManager.getSpanSizeLookup().getSpanGroupIndex(itemPosition, spanCount) == 0;
                    boolean lastRow = itemSpanIndex + itemSpanSize == spanCount;
                    if (!firstColumn && (itemSpanIndex == 0)) {
                        int rightLeft = (int) (child.getLeft() - relativeRight) - horizontalSpacing;
                        int rightTop = layoutManager.getTopDecorationHeight(child);
                        int rightBottom = parent.getHeight() - layoutManager.getTopDecorationHeight(child);
                        divider.setBounds(rightLeft, rightTop, rightLeft + horizontalSpacing, rightBottom);
                        divider.draw(c);
                    }
                    if (!lastRow) {
                        int bottomLeft = (firstColumn) ? child.getLeft() : (int) (child.getLeft() - relativeRight);
                        int bottomRight = (int) (child.getRight() + relativeBottom);
                        int bottomTop = (int) (child.getBottom() + relativeRight);
                        int bottomBottom = bottomTop + verticalSpacing;
                        divider.setBounds(bottomLeft, bottomTop, bottomRight, bottomBottom);
                        divider.draw(c);
                    }
                }
            }
        }
    }

    /**
     * Spacing for LinearLayoutManager in either orientation.
     */
    static class LinearDecoration extends SpacingDecoration {
        public LinearDecoration(int horizontalSpacing, int verticalSpacing, int backgroundColor) {
            super(horizontalSpacing, verticalSpacing, backgroundColor);
        }

        /**
         * Vertically, each item gets a top gap and both side gaps, and the last adapter item also
         * gets a bottom gap. For 3 items with verticalSpacing 8, that is 4 gaps, so 32 pixels.
         * Horizontal lists use left gaps plus a right gap on the last item.
         */
        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
            if (layoutManager.getOrientation() == LinearLayoutManager.VERTICAL) {
                // getItemCount is the adapter count, so this finds the last data item, not the
                // last one on screen.
                if (parent.getChildAdapterPosition(view) == layoutManager.getItemCount() - 1) {
                    outRect.bottom = verticalSpacing;
                }
                outRect.top = verticalSpacing;
                outRect.left = outRect.right = horizontalSpacing;
            } else {
                if (parent.getChildAdapterPosition(view) == layoutManager.getItemCount() - 1) {
                    outRect.right = horizontalSpacing;
                }
                outRect.top = outRect.bottom = verticalSpacing;
                outRect.left = horizontalSpacing;
            }
        }

        /**
         * Draws a band after each visible child except the last on screen, filling the gaps
         * between children. The outer gaps stay unpainted.
         */
        @Override
        public void draw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
            if (divider == null || layoutManager.getChildCount() == 0) {
                return;
            }
            int childCount = parent.getChildCount(), i;
            if (layoutManager.getOrientation() == LinearLayoutManager.VERTICAL) {
                for (i = 0; i < childCount - 1; i++) {
                    View child = parent.getChildAt(i);
                    RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) child.getLayoutParams();
                    // Integer arithmetic before widening: with the top decoration equal to
                    // verticalSpacing, (8+1-8)/2 is 0, so the band starts at the child's bottom
                    // edge.
                    float decorationRelativeY = (layoutManager.getTopDecorationHeight(child) + 1 - verticalSpacing) / 2;
                    int belowLeft = layoutManager.getLeftDecorationWidth(child), belowRight = parent.getWidth() - layoutManager.getLeftDecorationWidth(child);
                    int belowTop = (int) (child.getBottom() + decorationRelativeY);
                    int belowBottom = belowTop + verticalSpacing;
                    divider.setBounds(belowLeft, belowTop, belowRight, belowBottom);
                    divider.draw(c);
                }
            } else {
                for (i = 0; i < childCount - 1; i++) {
                    View child = parent.getChildAt(i);
                    RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) child.getLayoutParams();
                    // Same measure horizontally. The band spans the parent height, inset at each
                    // end by the child's top decoration.
                    float decorationRelativeX = (layoutManager.getLeftDecorationWidth(child) + 1 - horizontalSpacing) / 2;
                    int rightLeft = (int) (child.getRight() + decorationRelativeX);
                    int rightRight = rightLeft + horizontalSpacing;
                    int rightTop = layoutManager.getTopDecorationHeight(child);
                    int rightBottom = parent.getHeight() - layoutManager.getTopDecorationHeight(child);
                    divider.setBounds(rightLeft, rightTop, rightRight, rightBottom);
                    divider.draw(c);
                }
            }
        }
    }

    static class StaggeredGridDecoration extends SpacingDecoration {

        public StaggeredGridDecoration(int horizontalSpacing, int verticalSpacing, int backgroundColor) {
            super(horizontalSpacing, verticalSpacing, backgroundColor);
        }

        @Override
        void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) parent.getLayoutManager();
            StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
            int itemPosition = parent.getChildAdapterPosition(view);
            int spanCount = layoutManager.getSpanCount();
            // Staggered layouts have no span sizes, so an item counts as 1 span, or as all spans
            // when full-span.
            int itemSpanSize = layoutParams.isFullSpan() ? layoutManager.getSpanCount() : 1;
            if (layoutManager.getOrientation() == StaggeredGridLayoutManager.VERTICAL) {
                // The row is estimated from positions alone. Only row 0 gets a top gap.
                int index = getRowIndex(itemPosition, spanCount, itemSpanSize);
                if (index == 0) {
                    outRect.top = verticalSpacing;
                }
                outRect.bottom = verticalSpacing;
                if (layoutParams.isFullSpan()) {
                    outRect.left = outRect.right = horizontalSpacing;
                } else {
                    outRect.left = (int) ((float) horizontalSpacing * (float) (spanCount - layoutParams.getSpanIndex()) / spanCount);
                    outRect.right = (int) ((float) horizontalSpacing * (float) (spanCount + 1) / spanCount - outRect.left);
                }
            } else {
                int index = getRowIndex(itemPosition, spanCount, itemSpanSize);
                if (index == 0) {
                    outRect.left = horizontalSpacing;
                }
                outRect.right = horizontalSpacing;
                if (layoutParams.isFullSpan()) {
                    outRect.top = outRect.bottom = verticalSpacing;
                } else {
                    outRect.top = (int) ((float) verticalSpacing * (float) (spanCount - layoutParams.getSpanIndex()) / spanCount);
                    outRect.bottom = (int) ((float) verticalSpacing * (float) (spanCount + 1) / spanCount - outRect.top);
                }
            }
        }

        /**
         * Walks positions before this one as if each took itemSpanSize spans. It starts a new row
         * when spans fill or overflow, then adds a row if this item would not fit. For spanCount
         * 2, size 1, position 5: index runs 1, 0 (row 1), 1, 0 (row 2), 1. endPosition 2 fits, so
         * the result is 2.
         */
        private int getRowIndex(int position, int spanCount, int itemSpanSize) {
            int index = 0;
            int row = 0;
            int frontPosition = 0;
            while (frontPosition < position) {
                index += itemSpanSize;
                if (index == spanCount) {
                    row++;
                    index = 0;
                } else if (index > spanCount) {
                    row++;
                    index = itemSpanSize;
                }
                frontPosition++;
            }
            int endPosition = index + itemSpanSize;
            if (endPosition > spanCount) {
                row++;
            }
            return row;
        }

        @Override
        void draw(Canvas c, RecyclerView parent, RecyclerView.State state) {

        }
    }

}
