package com.ixmenia.kuaibu.views.swipexlistview.swipe;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Tracks the open rows of an adapter whose rows are SwipeLayouts. In Single mode at most one row
 * is open; opening another closes it. In Multiple mode any number may be open.
 */
public class SwipeItemMangerImpl implements SwipeItemMangerInterface {

    public enum Mode {
        Single, Multiple
    }

    private static final int INVALID_POSITION = -1;

    private Mode mode = Mode.Single;
    private int mOpenPosition = INVALID_POSITION;
    private final Set<Integer> mOpenPositions = new HashSet<Integer>();
    private final Set<SwipeLayout> mShownLayouts = new HashSet<SwipeLayout>();
    private final BaseAdapter mAdapter;

    public SwipeItemMangerImpl(BaseAdapter adapter) {
        mAdapter = adapter;
    }

    /**
     * Called from the adapter's getView for the row's SwipeLayout: the layout now shows this
     * position and is opened or closed to match it.
     */
    public void bind(SwipeLayout layout, int position) {
        layout.mManager = this;
        layout.mPosition = position;
        mShownLayouts.add(layout);
        if (isOpen(position)) {
            layout.open();
        } else {
            layout.close();
        }
    }

    @Override
    public void openItem(int position) {
        markOpen(position);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void closeItem(int position) {
        markClosed(position);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void closeAllExcept(SwipeLayout layout) {
        for (SwipeLayout s : mShownLayouts) {
            if (s != layout) {
                s.close();
                markClosed(s.mPosition);
            }
        }
    }

    @Override
    public List<Integer> getOpenItems() {
        if (mode == Mode.Multiple) {
            return new ArrayList<Integer>(mOpenPositions);
        }
        List<Integer> items = new ArrayList<Integer>();
        if (mOpenPosition != INVALID_POSITION) {
            items.add(mOpenPosition);
        }
        return items;
    }

    @Override
    public List<SwipeLayout> getOpenLayouts() {
        List<SwipeLayout> layouts = new ArrayList<SwipeLayout>();
        for (SwipeLayout s : mShownLayouts) {
            if (isOpen(s.mPosition)) {
                layouts.add(s);
            }
        }
        return layouts;
    }

    @Override
    public boolean isOpen(int position) {
        if (mode == Mode.Multiple) {
            return mOpenPositions.contains(position);
        }
        return mOpenPosition == position;
    }

    @Override
    public Mode getMode() {
        return mode;
    }

    @Override
    public void setMode(Mode mode) {
        this.mode = mode;
        mOpenPositions.clear();
        mShownLayouts.clear();
        mOpenPosition = INVALID_POSITION;
    }

    @Override
    public void removeShownLayouts(SwipeLayout layout) {
        mShownLayouts.remove(layout);
    }

    void onLayoutOpened(SwipeLayout layout) {
        if (mode == Mode.Single) {
            closeAllExcept(layout);
        }
        markOpen(layout.mPosition);
    }

    void onLayoutClosed(SwipeLayout layout) {
        markClosed(layout.mPosition);
    }

    private void markOpen(int position) {
        if (mode == Mode.Multiple) {
            mOpenPositions.add(position);
        } else {
            mOpenPosition = position;
        }
    }

    private void markClosed(int position) {
        if (mode == Mode.Multiple) {
            mOpenPositions.remove(position);
        } else if (mOpenPosition == position) {
            mOpenPosition = INVALID_POSITION;
        }
    }
}
