/*
 * Gives a return-period row typed access to its container and text. The container is the root
 * itself, so both fields point into the same inflated item_row_top_scheme_return view; inflate
 * builds it through the mapper like the other rows.
 */
package com.iw.enrichwisewealth.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.iw.enrichwisewealth.R;

/** Hand-written equivalent of the generated binding for res/layout/item_row_top_scheme_return.xml. */
public final class ItemRowTopSchemeReturnBinding extends ViewDataBinding {
  @NonNull public final LinearLayout llReturnContainer;
  @NonNull public final TextView tvReturnFs;

  public ItemRowTopSchemeReturnBinding(@Nullable Object bindingComponent, @NonNull View root) {
    super(bindingComponent, root, 0);
    // The root itself, not a looked-up child: a root that is not a LinearLayout throws here, and
    // llReturnContainer is the same object getRoot returns.
    this.llReturnContainer = (LinearLayout) root;
    this.tvReturnFs = root.findViewById(R.id.tvReturnFs);
    setRootTag(root);
    invalidateAll();
  }

  @Override @NonNull public LinearLayout getRoot() { return (LinearLayout) super.getRoot(); }

  @Override public void invalidateAll() { requestRebind(); }
  @Override public boolean hasPendingBindings() { return false; }
  @Override public boolean setVariable(int variableId, @Nullable Object variable) { return false; }
  @Override protected boolean onFieldChange(int localFieldId, Object object, int fieldId) { return false; }
  @Override protected void executeBindings() { }

  @NonNull public static ItemRowTopSchemeReturnBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // Inflation goes through DataBindingUtil, which maps the layout id back to this constructor.
    return inflateInternal(inflater, R.layout.item_row_top_scheme_return, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
}
