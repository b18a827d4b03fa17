/*
 * Gives a fund-picks row typed access to its name text and favourite icon. It is built either by
 * the mapper from an already inflated view or through inflate, which inflates item_row_fundpicks
 * and then goes back through the mapper to this constructor.
 */
package com.iw.enrichwisewealth.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.iw.enrichwisewealth.R;

/** Hand-written equivalent of the generated binding for res/layout/item_row_fundpicks.xml. */
public final class ItemRowFundpicksBinding extends ViewDataBinding {
  @NonNull public final TextView tvFundManagePicks;
  @NonNull public final ImageView ivAddFavFunds;

  public ItemRowFundpicksBinding(@Nullable Object bindingComponent, @NonNull View root) {
    super(bindingComponent, root, 0);
    this.tvFundManagePicks = root.findViewById(R.id.tvFundManagePicks);
    this.ivAddFavFunds = root.findViewById(R.id.ivAddFavFunds);
    setRootTag(root);
    invalidateAll();
  }

  @Override @NonNull public LinearLayout getRoot() { return (LinearLayout) super.getRoot(); }

  @Override public void invalidateAll() { requestRebind(); }
  @Override public boolean hasPendingBindings() { return false; }
  @Override public boolean setVariable(int variableId, @Nullable Object variable) { return false; }
  @Override protected boolean onFieldChange(int localFieldId, Object object, int fieldId) { return false; }
  @Override protected void executeBindings() { }

  /**
   * With a parent and attachToRoot false, as a RecyclerView row needs, the parent only supplies
   * layout parameters and the row is not added to it.
   */
  @NonNull public static ItemRowFundpicksBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default binding component; the binding itself comes from the mapper's
    // item_row_fundpicks branch.
    return inflateInternal(inflater, R.layout.item_row_fundpicks, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
}
