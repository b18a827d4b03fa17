/*
 * Holds the NFO screen's loading overlay: a frame and its progress indicator, found by id inside
 * the included view. ActivityNfoBinding builds it and forwards invalidation, pending checks and
 * execution here, and none of them do binding work.
 */
package com.iw.enrichwisewealth.databinding;

import android.view.View;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import com.iw.enrichwisewealth.R;
import com.wang.avi.AVLoadingIndicatorView;

/** Hand-written equivalent of the generated binding for res/layout/layout_content_loading.xml. */
public final class LayoutContentLoadingBinding extends ViewDataBinding {
  @NonNull public final FrameLayout clLoadingNfo;
  @NonNull public final AVLoadingIndicatorView loadNfo;

  public LayoutContentLoadingBinding(@Nullable Object bindingComponent, @NonNull View root) {
    super(bindingComponent, root, 0);
    this.clLoadingNfo = root.findViewById(R.id.clLoadingNfo);
    this.loadNfo = root.findViewById(R.id.loadNfo);
    setRootTag(root);
    invalidateAll();
  }

  /**
   * The include's root must be a FrameLayout, or this cast throws.
   */
  @Override @NonNull public FrameLayout getRoot() { return (FrameLayout) super.getRoot(); }

  @Override public void invalidateAll() { requestRebind(); }
  /**
   * Always false, so ActivityNfoBinding's pending check is always false too.
   */
  @Override public boolean hasPendingBindings() { return false; }
  @Override public boolean setVariable(int variableId, @Nullable Object variable) { return false; }
  @Override protected boolean onFieldChange(int localFieldId, Object object, int fieldId) { return false; }
  @Override protected void executeBindings() { }
}
