// Stand-in for DiscreteScrollView (com.yarolegovich.discretescrollview, 1.4-style listener API).
// This is a small local replacement written from the app's callers: the real library is not
// served by any registry here. It is a horizontal RecyclerView that settles on one item at a time.
package com.yarolegovich.discretescrollview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages horizontally through its adapter's items and reports scroll start, progress and end, and
 * the item it settles on (once after the first layout and after each settle).
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class DiscreteScrollView extends RecyclerView {
    private final PagerSnapHelper snapHelper = new PagerSnapHelper();
    private final List<ScrollStateChangeListener> scrollStateChangeListeners = new ArrayList<>();
    private final List<OnItemChangedListener> onItemChangedListeners = new ArrayList<>();
    // Adapter position of the item the view last settled on; NO_POSITION before the first layout.
    private int currentPosition = NO_POSITION;
    // Scroll state before the latest change; the scroll listener needs the old one to see a start.
    private int currentScrollState = SCROLL_STATE_IDLE;

    public DiscreteScrollView(Context context) {
        this(context, null);
    }

    public DiscreteScrollView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DiscreteScrollView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        snapHelper.attachToRecyclerView(this);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == SCROLL_STATE_IDLE) {
                    onSettled();
                } else if (currentScrollState == SCROLL_STATE_IDLE) {
                    // Only the move out of idle starts a scroll; dragging into settling does not.
                    ViewHolder holder = findViewHolderForAdapterPosition(currentPosition);
                    if (holder != null) {
                        for (ScrollStateChangeListener listener : scrollStateChangeListeners) {
                            listener.onScrollStart(holder, currentPosition);
                        }
                    }
                }
                currentScrollState = newState;
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dx != 0) {
                    dispatchScroll();
                }
            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The first layout with items reports the item shown at start.
        if (currentPosition == NO_POSITION && getChildCount() > 0) {
            onSettled();
        }
    }

    public <T extends ViewHolder> void addScrollStateChangeListener(@NonNull ScrollStateChangeListener<T> listener) {
        scrollStateChangeListeners.add(listener);
    }

    public <T extends ViewHolder> void addOnItemChangedListener(@NonNull OnItemChangedListener<T> listener) {
        onItemChangedListeners.add(listener);
    }

    /**
     * Reports the end of a scroll and, when the snapped item differs from the last one, the new
     * current item.
     */
    private void onSettled() {
        View snapView = snapHelper.findSnapView(getLayoutManager());
        if (snapView == null) {
            return;
        }
        ViewHolder holder = getChildViewHolder(snapView);
        int position = holder.getAdapterPosition();
        if (position == NO_POSITION) {
            return;
        }
        if (currentPosition != NO_POSITION) {
            for (ScrollStateChangeListener listener : scrollStateChangeListeners) {
                listener.onScrollEnd(holder, position);
            }
        }
        if (position != currentPosition) {
            currentPosition = position;
            for (OnItemChangedListener listener : onItemChangedListeners) {
                listener.onCurrentItemChanged(holder, position);
            }
        }
    }

    /**
     * scrollPosition is how far the current item has moved off centre, in item widths: from 0
     * toward 1 when moving to the next item, toward -1 when moving to the previous one.
     */
    private void dispatchScroll() {
        ViewHolder currentHolder = findViewHolderForAdapterPosition(currentPosition);
        if (currentHolder == null || scrollStateChangeListeners.isEmpty()) {
            return;
        }
        View child = currentHolder.itemView;
        if (child.getWidth() == 0) {
            return;
        }
        float centre = getWidth() / 2f;
        float childCentre = (child.getLeft() + child.getRight()) / 2f;
        float scrollPosition = Math.max(-1f, Math.min(1f, (centre - childCentre) / child.getWidth()));
        int newPosition = currentPosition + (scrollPosition >= 0 ? 1 : -1);
        int itemCount = getAdapter() == null ? 0 : getAdapter().getItemCount();
        // At either end there is no neighbour, so the current item is also the new one.
        if (newPosition < 0 || newPosition >= itemCount) {
            newPosition = currentPosition;
        }
        ViewHolder newHolder = findViewHolderForAdapterPosition(newPosition);
        for (ScrollStateChangeListener listener : scrollStateChangeListeners) {
            listener.onScroll(scrollPosition, currentPosition, newPosition, currentHolder, newHolder);
        }
    }

    public interface ScrollStateChangeListener<T extends ViewHolder> {
        void onScrollStart(@NonNull T currentItemHolder, int adapterPosition);

        void onScrollEnd(@NonNull T currentItemHolder, int adapterPosition);

        void onScroll(float scrollPosition, int currentPosition, int newPosition,
                      @Nullable T currentHolder, @Nullable T newCurrent);
    }

    public interface OnItemChangedListener<T extends ViewHolder> {
        void onCurrentItemChanged(@Nullable T viewHolder, int adapterPosition);
    }
}
