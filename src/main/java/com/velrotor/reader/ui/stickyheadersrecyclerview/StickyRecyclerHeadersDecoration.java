/*
 * Paints a group header above the first item of each run of adjacent positions that share a header
 * id. getItemOffsets makes room for the header above that item, and onDrawOver paints the headers
 * after the items are drawn. The top group's header stays pinned until the next group's header
 * pushes it up. Header views are created, bound and measured again on every offset query and draw,
 * not cached.
 */
package com.velrotor.reader.ui.stickyheadersrecyclerview;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws a {@link StickyRecyclerHeadersAdapter}'s header above the first item of each group, and keeps the header of
 * the group at the top in sight until the next one pushes it away.
 */
public class StickyRecyclerHeadersDecoration extends RecyclerView.ItemDecoration {
    private final StickyRecyclerHeadersAdapter adapter;

    public StickyRecyclerHeadersDecoration(StickyRecyclerHeadersAdapter adapter) {
        this.adapter = adapter;
    }

    private boolean startsGroup(int position) {
        // Position 0 always starts a group; after that, a change of id from the item before does.
        // For example, ids 5, 5, 8 start groups at positions 0 and 2.
        return position == 0 || adapter.getHeaderId(position) != adapter.getHeaderId(position - 1);
    }

    @SuppressWarnings("unchecked")
    private View header(RecyclerView parent, int position) {
        RecyclerView.ViewHolder holder = adapter.onCreateHeaderViewHolder(parent);
        adapter.onBindHeaderViewHolder(holder, position);
        View view = holder.itemView;
        // The width is exactly the list's width and the height is whatever the header asks for.
        // Laying it out at the origin gives it a valid height and makes it draw from 0,0.
        view.measure(View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        return view;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position != RecyclerView.NO_POSITION && startsGroup(position)) {
            outRect.top = header(parent, position).getHeight();
        }
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        long drawnHeader = -1;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            // Skips positions that do not start a group, except the top child, whose group header
            // stays pinned even in mid-group. It also skips an id that was just drawn.
            if (position == RecyclerView.NO_POSITION || (i > 0 && !startsGroup(position))
                    || adapter.getHeaderId(position) == drawnHeader) {
                continue;
            }
            drawnHeader = adapter.getHeaderId(position);
            View header = header(parent, position);
            // The header sits right above its item, but never above the list's top edge, so the
            // top group's header sticks at 0.
            int top = Math.max(0, child.getTop() - header.getHeight());
            // When the second child starts a new group, the pinned header is pushed up as that
            // group's header comes near. For example, with a header of 40 px and the second
            // child's top at 60, top becomes min(0, 60 - 80) = -20.
            if (i == 0 && position + 1 < adapter.getItemCount() && startsGroup(position + 1) && parent.getChildCount() > 1) {
                top = Math.min(top, parent.getChildAt(1).getTop() - 2 * header.getHeight());
            }
            // save and restore keep each header's translation from carrying over to the next one.
            canvas.save();
            canvas.translate(0, top);
            header.draw(canvas);
            canvas.restore();
        }
    }
}
