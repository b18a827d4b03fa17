/*
 * Turns an inflated layout's root view into its binding by comparing the layout id with five known
 * layouts; each binding constructor then finds its own child views. Ids it does not know yield
 * null. The other overrides give minimal answers: one-view arrays only, no tag lookup, and a
 * single named binding id.
 */
package com.iw.enrichwisewealth;

import android.view.View;
import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.iw.enrichwisewealth.databinding.ActivityNfoBinding;
import com.iw.enrichwisewealth.databinding.ActivitySearchSchemeBinding;
import com.iw.enrichwisewealth.databinding.ActivityTopSchemeBinding;
import com.iw.enrichwisewealth.databinding.ItemRowFundpicksBinding;
import com.iw.enrichwisewealth.databinding.ItemRowTopSchemeReturnBinding;
import java.util.Collections;
import java.util.List;

/** App-level mapper: layout id -> binding class. Layouts stay plain XML, with no binding tags. */
public class DataBinderMapperImpl extends DataBinderMapper {
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // The first matching id wins, and the view must be the root of that very layout, since some
    // constructors cast it.
    if (layoutId == R.layout.activity_top_scheme) return new ActivityTopSchemeBinding(component, view);
    if (layoutId == R.layout.activity_search_scheme) return new ActivitySearchSchemeBinding(component, view);
    if (layoutId == R.layout.activity_nfo) return new ActivityNfoBinding(component, view);
    if (layoutId == R.layout.item_row_fundpicks) return new ItemRowFundpicksBinding(component, view);
    if (layoutId == R.layout.item_row_top_scheme_return) return new ItemRowTopSchemeReturnBinding(component, view);
    return null;
  }

  /**
   * A null array, or any count other than one, gives null; a one-view array such as {root} for
   * activity_nfo goes to the one-view overload.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // only <merge> roots produce several views; none here
    return views == null || views.length != 1 ? null : getDataBinder(component, views[0], layoutId);
  }

  @Override
  public int getLayoutId(String tag) {
    return 0;
  }

  @Override
  public String convertBrIdToString(int id) {
    // Only id 0 has a name, "_all".
    return id == 0 ? "_all" : null;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    return Collections.emptyList();
  }
}
