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

    private final List<PanelSlideListener> listeners = new ArrayList<>();
    private PanelState state = PanelState.COLLAPSED;

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        showPanel(false);
    }

    public PanelState getPanelState() {
        return state;
    }

    /** Shows or hides the panel below its handle, then tells every listener. */
    public void setPanelState(PanelState newState) {
        PanelState previous = state;
        state = newState;
        showPanel(newState == PanelState.EXPANDED);
        View panel = getChildAt(getChildCount() - 1);
        for (PanelSlideListener listener : listeners) {
            listener.onPanelStateChanged(panel, previous, newState);
        }
    }

    public void addPanelSlideListener(PanelSlideListener listener) {
        listeners.add(listener);
    }

    private void showPanel(boolean shown) {
        ViewGroup panel = (ViewGroup) getChildAt(getChildCount() - 1);
        for (int i = 1; i < panel.getChildCount(); i++) {
            panel.getChildAt(i).setVisibility(shown ? VISIBLE : GONE);
        }
    }

    public interface PanelSlideListener {
        void onPanelSlide(View panel, float slideOffset);

        void onPanelStateChanged(View panel, PanelState previousState, PanelState newState);
    }

    public enum PanelState {
        EXPANDED, COLLAPSED
    }
}
