/*
 * Gives the search-scheme screen typed access to its toolbar, scheme list and shimmer container,
 * each found once by id from the inflated root. No variables are bound and nothing is observed, so
 * the rebind requested on construction finds no work.
 */
package com.iw.enrichwisewealth.databinding;

import android.view.View;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.iw.enrichwisewealth.R;

/** Hand-written equivalent of the generated binding for res/layout/activity_search_scheme.xml. */
public final class ActivitySearchSchemeBinding extends ViewDataBinding {
  @NonNull public final Toolbar toolbar;
  @NonNull public final RecyclerView rvScheme;
  @NonNull public final ShimmerFrameLayout shimmerViewContainerTopScheme;

  public ActivitySearchSchemeBinding(@Nullable Object bindingComponent, @NonNull View root) {
    super(bindingComponent, root, 0);
    this.toolbar = root.findViewById(R.id.toolbar);
    this.rvScheme = root.findViewById(R.id.rvScheme);
    this.shimmerViewContainerTopScheme = root.findViewById(R.id.shimmerViewContainerTopScheme);
    setRootTag(root);
    invalidateAll();
  }

  /**
   * The cast assumes the layout's root is a LinearLayout; any other root type throws
   * ClassCastException.
   */
  @Override @NonNull public LinearLayout getRoot() { return (LinearLayout) super.getRoot(); }

  @Override public void invalidateAll() { requestRebind(); }
  /**
   * Always false: with nothing bound, nothing can be waiting.
   */
  @Override public boolean hasPendingBindings() { return false; }
  @Override public boolean setVariable(int variableId, @Nullable Object variable) { return false; }
  @Override protected boolean onFieldChange(int localFieldId, Object object, int fieldId) { return false; }
  @Override protected void executeBindings() { }
}
