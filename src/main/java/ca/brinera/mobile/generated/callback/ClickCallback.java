/*
 * Turns a plain View click into a ClickHandler call that carries the fixed sourceId given at
 * construction, so one handler can serve many views and tell their clicks apart by that id.
 */
package ca.brinera.mobile.generated.callback;

import android.view.View;

/**
 * Forwards a view click to the binding, tagged with the id of the expression it came from.
 */
public final class ClickCallback implements View.OnClickListener {
    final ClickHandler handler;
    final int sourceId;

    public ClickCallback(ClickHandler handler, int sourceId) {
        this.handler = handler;
        this.sourceId = sourceId;
    }

    @Override
    public void onClick(View view) {
        // The clicked view is passed on unchanged.
        handler.onClick(sourceId, view);
    }

    public interface ClickHandler {
        void onClick(int sourceId, View view);
    }
}
