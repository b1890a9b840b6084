/*
 * Recomputes CustomSearchView's hint button visibility on each query focus change. It uses the
 * rule from updateHintVisibility, but with the focus state passed in rather than hasFocus().
 */
package com.meldalio.joyn.common.ui.widget.actionbar;

import android.view.View;

import com.meldalio.rcslib.utils.StringUtils2;
import com.meldalio.rcslib.utils.ViewUtils;

final class SearchViewFocusListener implements View.OnFocusChangeListener {

    final CustomSearchView searchView;

    SearchViewFocusListener(CustomSearchView searchView) {
        this.searchView = searchView;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        // Before updateHintVisibility has run, focus changes leave the button as it is. After
        // that, losing focus with a blank query shows the button.
        if (searchView.hintEnabled) {
            ViewUtils.setVisibilityIfChanged(searchView.hintButton, (StringUtils2.isBlank(searchView.getQuery()) && !hasFocus) ? View.VISIBLE :
                    View.GONE);
        }
    }
}
