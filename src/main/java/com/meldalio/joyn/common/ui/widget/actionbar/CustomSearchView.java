/*
 * A SearchView that adds a hint button, shown only while the query is blank and the query field is
 * unfocused, and that stops the text-selection action mode before Marshmallow. Every constructor
 * runs setupViews, which finds the query field and the hint button and installs
 * SearchViewActionModeCallback and SearchViewFocusListener; both of these read this view's
 * package-private fields. The hint button's visibility is left alone until updateHintVisibility
 * sets hintEnabled. From then on, each focus change also recomputes it.
 */
package com.meldalio.joyn.common.ui.widget.actionbar;

import android.content.Context;
import android.support.v7.widget.SearchView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.meldalio.joyn.R;
import com.meldalio.joyn.common.IntentLauncher;
import com.meldalio.rcslib.utils.StringUtils2;
import com.meldalio.rcslib.utils.ViewUtils;

public class CustomSearchView extends SearchView implements View.OnClickListener {

    /**
     * Set to true on collapse and false on expand, before the superclass handles the change.
     */
    private boolean collapsed;

    View searchSrcText;

    ImageView hintButton;

    boolean hintEnabled = false;

    public CustomSearchView(Context context) {
        super(context);
        setupViews();
    }

    public CustomSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews();
    }

    public CustomSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupViews();
    }

    private void setupViews() {
        searchSrcText = findViewById(R.id.search_src_text);
        // instanceof is also false when no view has that id, so a missing query field skips the
        // callback.
        if (searchSrcText instanceof EditText && IntentLauncher.isBeforeMarshmallow()) {
            // hide the search view's text selection action mode (on pre marshmallow)
            ((EditText) searchSrcText).setCustomSelectionActionModeCallback(new SearchViewActionModeCallback(this));
        }

        hintButton = (ImageView) findViewById(R.id.search_hint_btn);
        // A layout without the hint button leaves it null, and the button then never gets a click
        // listener.
        if (hintButton != null) {
            hintButton.setOnClickListener(this);
        }

        // re-evaluate the hint button visibility whenever the query focus changes
        setOnQueryTextFocusChangeListener(new SearchViewFocusListener(this));
    }

    @Override
    public void onActionViewCollapsed() {
        collapsed = true;
        super.onActionViewCollapsed();
    }

    @Override
    public void onActionViewExpanded() {
        collapsed = false;
        super.onActionViewExpanded();
    }

    /**
     * Setting hintEnabled makes SearchViewFocusListener apply the same rule on later focus
     * changes. For example, with an empty query and no focus the button is VISIBLE, and with the
     * query "abc" it is GONE.
     */
    public final void updateHintVisibility() {
        hintEnabled = true;
        ViewUtils.setVisibilityIfChanged(hintButton, (StringUtils2.isBlank(getQuery()) && !hasFocus()) ? View.VISIBLE :
                View.GONE);
    }

    public final void moveCursorToEnd() {
        if (searchSrcText instanceof EditText) {
            EditText editText = (EditText) searchSrcText;
            // Places the caret after the last character, e.g. setSelection(5) for a five-character
            // query.
            editText.setSelection(editText.getText().length());
        }
    }

    @Override
    public void onClick(View v) {
        // A tap on the hint button focuses the query field and posts a request to show the
        // keyboard.
        searchSrcText.requestFocus();
        ViewUtils.postShowKeyboard(searchSrcText);
    }
}
