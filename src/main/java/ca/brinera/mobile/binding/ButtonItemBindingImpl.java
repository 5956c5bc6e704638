/*
 * Binds a ButtonItem to a single MaterialButton: the button's text and icon come from the item,
 * and clicks are forwarded to item.onClick(). setItem and invalidateAll set bits in mDirtyFlags
 * and schedule a rebind. executeBindings then takes and clears those bits under the lock and
 * updates only what they cover. The click listener is one ClickCallback made in the constructor,
 * and onClick reads the current item each time, so replacing the item needs no new listener.
 */
package ca.brinera.mobile.binding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingComponent;

import ca.brinera.mobile.feature.shared.model.ButtonItem;
import ca.brinera.mobile.generated.callback.ClickCallback;

import com.google.android.material.button.MaterialButton;

public class ButtonItemBindingImpl extends ButtonItemBinding implements ClickCallback.ClickHandler {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = null;
    }

    // views
    private final LinearLayout rootLayout;
    private final MaterialButton button;
    /**
     * Pending-change bits: 0x1 means the item was replaced and 0x2 means everything must be
     * rebound. The constructor's invalidateAll replaces the -1 start value with 0x2.
     */
    private long mDirtyFlags = -1L;
    // listeners
    private final View.OnClickListener callback;

    public ButtonItemBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Two slots are mapped from the layout: slot 0 is the root LinearLayout and slot 1 is the
        // button.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }

    private ButtonItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.button = (MaterialButton) bindings[1];
        this.button.setTag(null);
        setRootTag(root);
        // listeners
        callback = new ClickCallback(
                this,
                1
        );
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs, because 0x2 alone makes executeBindings redo the text, the
            // icon and the listener, which covers any pending item change.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // 3 is this binding's id for its item variable; any other id returns false, so the caller
        // can tell the value was not applied.
        if (3 == variableId) {
            setItem((ButtonItem) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setItem(ButtonItem item) {
        this.item = item;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        ca.brinera.mobile.feature.shared.model.ButtonItem item = this.item;

        String buttonText = null;
        Drawable buttonIcon = null;

        if ((dirtyFlags & 0x3L) != 0) {
            if (item != null) {
                buttonIcon = item.getIcon();
                buttonText = item.getText();
            }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.button, buttonText);
            this.button.setIcon(buttonIcon);
        }
        if ((dirtyFlags & 0x2L) != 0) {
            // Attached only on a full rebind; later item swaps reuse the same listener.
            this.button.setOnClickListener(this.callback);
        }
    }

    @Override
    public final void onClick(int _internalCallbackNum, View view1) {
        ButtonItem item = this.item;
        boolean itemNotNull = (item != null);
        if (itemNotNull) {
            item.onClick();
        }
    }
}
