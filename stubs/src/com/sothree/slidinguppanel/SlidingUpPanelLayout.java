package com.sothree.slidinguppanel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the sliding-up panel layout: a vertical layout whose last child is the panel.
 * The panel's first child is its handle; the rest show when EXPANDED and hide when COLLAPSED.
 */
public class SlidingUpPanelLayout extends LinearLayout {

    private final List<c> listeners = new ArrayList<>();
    private d state = d.COLLAPSED;

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        showPanel(false);
    }

    public d getPanelState() {
        return state;
    }

    /** Shows or hides the panel below its handle, then tells every listener. */
    public void setPanelState(d newState) {
        d previous = state;
        state = newState;
        showPanel(newState == d.EXPANDED);
        View panel = getChildAt(getChildCount() - 1);
        for (c listener : listeners) {
            listener.a(panel, previous, newState);
        }
    }

    /** Adds a panel listener. */
    public void a(c listener) {
        listeners.add(listener);
    }

    private void showPanel(boolean shown) {
        ViewGroup panel = (ViewGroup) getChildAt(getChildCount() - 1);
        for (int i = 1; i < panel.getChildCount(); i++) {
            panel.getChildAt(i).setVisibility(shown ? VISIBLE : GONE);
        }
    }

    /** Panel listener. */
    public interface c {
        void a(View panel, float slideOffset);

        void a(View panel, d previousState, d newState);
    }

    /** Panel state. */
    public enum d {
        EXPANDED, COLLAPSED
    }
}
