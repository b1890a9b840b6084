/*
 * Search bar that forwards query edits and back taps to a SearchListener. onFinishInflate finds
 * the text field and the clear and back buttons, then attaches helper listeners that read this
 * view's package-private fields. SearchTextWatcher reports the query, and SearchFocusListener
 * shows or hides the keyboard. searchText exists only after inflation, so hideKeyboard and
 * setQuery must not run earlier.
 */
package com.meldalio.joyn.calls.dialer.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.meldalio.joyn.R;
import com.meldalio.rcslib.utils.ViewUtils;

public class DialerSearchView extends LinearLayout {
    public interface SearchListener {
        void onQueryChanged(String query);

        void onBack();
    }

    EditText searchText;
    /**
     * Text captured by SearchTextWatcher before each edit and compared afterwards to suppress
     * no-op changes.
     */
    String lastText;
    SearchListener listener;

    public DialerSearchView(Context context) {
        super(context);
    }

    public DialerSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DialerSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public final void hideKeyboard() {
        ViewUtils.hideKeyboardAndFocus(searchText, null);
    }

    public final void setListener(SearchListener listener) {
        this.listener = listener;
    }

    /**
     * Skipping an identical query avoids a needless edit and keeps the caret where the user left
     * it; otherwise the caret moves to the end of the new text.
     */
    public final void setQuery(String query) {
        if (searchText.getText().toString().equals(query)) return;
        searchText.setText(query);
        searchText.setSelection(searchText.length());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        searchText = (EditText) findViewById(R.id.dialer_search_text);
        searchText.setOnFocusChangeListener(new SearchFocusListener(this));
        searchText.addTextChangedListener(new SearchTextWatcher(this));
        ((ImageButton) findViewById(R.id.dialer_search_clear)).setOnClickListener(new SearchClearListener(this));
        ((ImageButton) findViewById(R.id.dialer_search_back)).setOnClickListener(new SearchBackListener(this));
    }
}
