/*
 * Turns TextViewBindingAdapter's text-change event into a TextChangeHandler call that carries the
 * fixed sourceId given at construction, so one handler can serve many fields and tell their
 * changes apart by that id.
 */
package ca.brinera.mobile.generated.callback;

import androidx.databinding.adapters.TextViewBindingAdapter;

/**
 * Forwards a text change to the binding, tagged with the id of the expression it came from.
 */
public final class TextChangeCallback implements TextViewBindingAdapter.OnTextChanged {
    final TextChangeHandler handler;
    final int sourceId;

    public TextChangeCallback(TextChangeHandler handler, int sourceId) {
        this.handler = handler;
        this.sourceId = sourceId;
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {
        // The four event values pass through unchanged and in the adapter's order; the only
        // addition is sourceId in front of them.
        handler.onTextChanged(sourceId, text, start, before, count);
    }

    public interface TextChangeHandler {
        void onTextChanged(int sourceId, CharSequence text, int start, int before, int count);
    }
}
