/*
 * ButterKnife binding for SearchPlacesSuggestionAdapter.ViewHolder: the constructor assigns the
 * title and subtitle views found by id in the source view, and unbind sets both to null. Calling
 * unbind a second time throws an IllegalStateException.
 */
package com.meldalio.joyn.location.ui.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meldalio.joyn.R;

public class SearchPlacesSuggestionAdapter$ViewHolder_ViewBinding implements Unbinder {
  private SearchPlacesSuggestionAdapter.ViewHolder target;

  @UiThread
  public SearchPlacesSuggestionAdapter$ViewHolder_ViewBinding(SearchPlacesSuggestionAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Throws if the view is missing or has the wrong type; the quoted field name goes into that
    // error message.
    target.title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'title'", TextView.class);
    target.subtitle = Utils.findRequiredViewAsType(source, R.id.tv_subtitle, "field 'subtitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchPlacesSuggestionAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.subtitle = null;
  }
}
