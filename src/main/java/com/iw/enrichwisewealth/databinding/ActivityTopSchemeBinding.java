/*
 * Gives the top-scheme screen typed access to its toolbar, search view, shimmer and filter button,
 * and wraps the included layoutTopScheme in a nested binding that itself nests the selected-filter
 * binding. Invalidation and execution therefore travel down two levels: this binding, then
 * LayoutTopSchemeBinding, then LayoutTopSelectedFilterBinding. No variables are bound at any
 * level.
 */
package com.iw.enrichwisewealth.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.ViewDataBinding;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.iw.enrichwisewealth.R;

/** Hand-written equivalent of the generated binding for res/layout/activity_top_scheme.xml. */
public final class ActivityTopSchemeBinding extends ViewDataBinding {
  @NonNull public final ImageView ivBackTopScheme;
  @NonNull public final TextView tvToolbarTopScheme;
  @NonNull public final SearchView etSearchView;
  @NonNull public final ImageView ivTopSchemeSearch;
  @NonNull public final ShimmerFrameLayout shimmerViewContainerTopScheme;
  @NonNull public final ExtendedFloatingActionButton filterTopScheme;
  @NonNull public final LayoutTopSchemeBinding layoutTopScheme;

  public ActivityTopSchemeBinding(@Nullable Object bindingComponent, @NonNull View root) {
    super(bindingComponent, root, 0);
    this.ivBackTopScheme = root.findViewById(R.id.ivBackTopScheme);
    this.tvToolbarTopScheme = root.findViewById(R.id.tv_toolbar_top_scheme);
    this.etSearchView = root.findViewById(R.id.etSearchView);
    this.ivTopSchemeSearch = root.findViewById(R.id.ivTopSchemeSearch);
    this.shimmerViewContainerTopScheme = root.findViewById(R.id.shimmerViewContainerTopScheme);
    this.filterTopScheme = root.findViewById(R.id.filterTopScheme);
    // Built from the include's root, so its lookups stay inside layoutTopScheme; its constructor
    // in turn builds the selected-filter binding.
    this.layoutTopScheme = new LayoutTopSchemeBinding(bindingComponent, root.findViewById(R.id.layoutTopScheme));
    setContainedBinding(this.layoutTopScheme);
    setRootTag(root);
    // Called only after layoutTopScheme is assigned, since invalidateAll reaches into it.
    invalidateAll();
  }

  /**
   * The root is cast to CoordinatorLayout, unlike the LinearLayout roots of the other screens, so
   * the layout's root must be one.
   */
  @Override @NonNull public CoordinatorLayout getRoot() { return (CoordinatorLayout) super.getRoot(); }

  @Override public void invalidateAll() { layoutTopScheme.invalidateAll(); requestRebind(); }
  /**
   * Answers from the nested binding alone, which in turn asks the selected-filter binding, whose
   * answer is always false.
   */
  @Override public boolean hasPendingBindings() { return layoutTopScheme.hasPendingBindings(); }
  @Override public boolean setVariable(int variableId, @Nullable Object variable) { return false; }
  @Override protected boolean onFieldChange(int localFieldId, Object object, int fieldId) { return false; }
  @Override protected void executeBindings() { executeBindingsOn(layoutTopScheme); }
}
