/*
 * Bottom level of the top-scheme bindings: typed access to the filter labels, their chips and the
 * clear-all chip, found by id inside the included filter view. It has no children and binds
 * nothing, so every pending check that reaches down from the screen ends here with false.
 */
package com.iw.enrichwisewealth.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import com.google.android.material.chip.Chip;
import com.iw.enrichwisewealth.R;

/** Hand-written equivalent of the generated binding for res/layout/layout_top_selected_filter.xml. */
public final class LayoutTopSelectedFilterBinding extends ViewDataBinding {
  @NonNull public final TextView tvCatTypeLabel;
  @NonNull public final Chip categoryChip;
  @NonNull public final TextView tvFundTypeLabel;
  @NonNull public final Chip fundChip;
  @NonNull public final Chip chipClearAll;

  public LayoutTopSelectedFilterBinding(@Nullable Object bindingComponent, @NonNull View root) {
    super(bindingComponent, root, 0);
    this.tvCatTypeLabel = root.findViewById(R.id.tvCatTypeLabel);
    this.categoryChip = root.findViewById(R.id.categoryChip);
    this.tvFundTypeLabel = root.findViewById(R.id.tvFundTypeLabel);
    this.fundChip = root.findViewById(R.id.fundChip);
    this.chipClearAll = root.findViewById(R.id.chipClearAll);
    setRootTag(root);
    // Requests a rebind that finds no work, since executeBindings is empty.
    invalidateAll();
  }

  /**
   * The included filter view must be a LinearLayout, or this cast throws.
   */
  @Override @NonNull public LinearLayout getRoot() { return (LinearLayout) super.getRoot(); }

  @Override public void invalidateAll() { requestRebind(); }
  @Override public boolean hasPendingBindings() { return false; }
  @Override public boolean setVariable(int variableId, @Nullable Object variable) { return false; }
  @Override protected boolean onFieldChange(int localFieldId, Object object, int fieldId) { return false; }
  @Override protected void executeBindings() { }
}
