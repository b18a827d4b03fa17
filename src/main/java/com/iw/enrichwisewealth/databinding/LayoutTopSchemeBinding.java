/*
 * Middle level of the top-scheme screen's bindings: ActivityTopSchemeBinding builds it from the
 * included layoutTopScheme view, and it builds LayoutTopSelectedFilterBinding from its own
 * include. It holds the category picker, the two lists and the empty and loading views.
 * Invalidation and execution pass through it to the selected-filter binding; it binds nothing
 * itself.
 */
package com.iw.enrichwisewealth.databinding;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.textfield.TextInputLayout;
import com.iw.enrichwisewealth.R;
import com.wang.avi.AVLoadingIndicatorView;

/** Hand-written equivalent of the generated binding for res/layout/layout_top_scheme.xml. */
public final class LayoutTopSchemeBinding extends ViewDataBinding {
  @NonNull public final FrameLayout clTopViewTopScheme;
  @NonNull public final TextInputLayout tiCategory;
  @NonNull public final AutoCompleteTextView atCategory;
  @NonNull public final RecyclerView rvReturnFilter;
  @NonNull public final LinearLayout llTsNoDataFound;
  @NonNull public final RecyclerView rvTopScheme;
  @NonNull public final FrameLayout clLoadingView;
  @NonNull public final AVLoadingIndicatorView loadingTopScheme;
  @NonNull public final LayoutTopSelectedFilterBinding layoutTopSelectedFilter;

  public LayoutTopSchemeBinding(@Nullable Object bindingComponent, @NonNull View root) {
    super(bindingComponent, root, 0);
    this.clTopViewTopScheme = root.findViewById(R.id.clTopViewTopScheme);
    this.tiCategory = root.findViewById(R.id.tiCategory);
    this.atCategory = root.findViewById(R.id.atCategory);
    this.rvReturnFilter = root.findViewById(R.id.rvReturnFilter);
    this.llTsNoDataFound = root.findViewById(R.id.llTsNoDataFound);
    this.rvTopScheme = root.findViewById(R.id.rvTopScheme);
    this.clLoadingView = root.findViewById(R.id.clLoadingView);
    this.loadingTopScheme = root.findViewById(R.id.loadingTopScheme);
    // Rooted at the nested include, so the chips are found only inside layoutTopSelectedFilter.
    this.layoutTopSelectedFilter = new LayoutTopSelectedFilterBinding(bindingComponent, root.findViewById(R.id.layoutTopSelectedFilter));
    setContainedBinding(this.layoutTopSelectedFilter);
    setRootTag(root);
    // After layoutTopSelectedFilter is assigned, since invalidateAll reaches into it.
    invalidateAll();
  }

  @Override @NonNull public LinearLayout getRoot() { return (LinearLayout) super.getRoot(); }

  /**
   * Child first, then this binding, so one call from ActivityTopSchemeBinding requests a rebind at
   * all three levels.
   */
  @Override public void invalidateAll() { layoutTopSelectedFilter.invalidateAll(); requestRebind(); }
  @Override public boolean hasPendingBindings() { return layoutTopSelectedFilter.hasPendingBindings(); }
  @Override public boolean setVariable(int variableId, @Nullable Object variable) { return false; }
  @Override protected boolean onFieldChange(int localFieldId, Object object, int fieldId) { return false; }
  /**
   * Runs the child's pending bindings; this level has none of its own.
   */
  @Override protected void executeBindings() { executeBindingsOn(layoutTopSelectedFilter); }
}
