/*
 * Keeps direct references to the NFO screen's views, each found once by id in the constructor, and
 * wraps the included loading layout in its own nested binding. Invalidation, the pending check and
 * binding execution are all passed on to that nested binding, since the outer one binds no
 * variables; setVariable always answers false.
 */
package com.iw.enrichwisewealth.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.iw.enrichwisewealth.R;

/** Hand-written equivalent of the generated binding for res/layout/activity_nfo.xml. */
public final class ActivityNfoBinding extends ViewDataBinding {
  @NonNull public final ImageView ivBackNfoBse;
  @NonNull public final RecyclerView rvNfo;
  @NonNull public final TextView tvNoNfo;
  @NonNull public final ShimmerFrameLayout shimmerViewContainerNfo;
  @NonNull public final LayoutContentLoadingBinding contentLoading;

  public ActivityNfoBinding(@Nullable Object bindingComponent, @NonNull View root) {
    // The 0 is the count of observed fields; none are kept, which matches onFieldChange always
    // returning false.
    super(bindingComponent, root, 0);
    this.ivBackNfoBse = root.findViewById(R.id.ivBackNfoBse);
    this.rvNfo = root.findViewById(R.id.rvNfo);
    this.tvNoNfo = root.findViewById(R.id.tvNoNfo);
    this.shimmerViewContainerNfo = root.findViewById(R.id.shimmerViewContainerNfo);
    // The nested binding is rooted at the included view, so its own lookups search only inside the
    // include.
    this.contentLoading = new LayoutContentLoadingBinding(bindingComponent, root.findViewById(R.id.contentLoading));
    setContainedBinding(this.contentLoading);
    setRootTag(root);
    // Comes after contentLoading is set, because invalidateAll calls into it.
    invalidateAll();
  }

  @Override @NonNull public LinearLayout getRoot() { return (LinearLayout) super.getRoot(); }

  @Override public void invalidateAll() { contentLoading.invalidateAll(); requestRebind(); }
  @Override public boolean hasPendingBindings() { return contentLoading.hasPendingBindings(); }
  @Override public boolean setVariable(int variableId, @Nullable Object variable) { return false; }
  @Override protected boolean onFieldChange(int localFieldId, Object object, int fieldId) { return false; }
  @Override protected void executeBindings() { executeBindingsOn(contentLoading); }
}
