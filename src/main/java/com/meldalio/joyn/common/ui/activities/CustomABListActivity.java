package com.meldalio.joyn.common.ui.activities;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * The toolbar list activity of the application.<br>
 * In addition to {@link CustomABActivity}, this class uses a ListView based on the<br>
 * <i>android.R.id.list</i> resource, which must be part of the content view.<br>
 * Subclasses must call {@link #setAdapter(android.widget.ListAdapter) } in order to provide
 * the items shown in that list.
 */
public abstract class CustomABListActivity extends CustomABActivity {

    private Handler handler = new Handler();
    ListView listView;
    private boolean initialized = false;
    private Runnable focusRunnable = new FocusListRunnable(this);

    private ListAdapter adapter;

    private AdapterView.OnItemClickListener itemClickListener = new ListItemClickListener(this);

    /**
     * Runs after every content view change and throws if the layout lacks android.R.id.list.
     */
    private void initListView() {
        View emptyView = findViewById(android.R.id.empty);
        listView = (ListView) findViewById(android.R.id.list);
        if (listView == null) {
            throw new RuntimeException(
                    "Your content must have a ListView whose id attribute is " +
                            "'android.R.id.list'");
        }
        if (emptyView != null) {
            listView.setEmptyView(emptyView);
        }
        listView.setOnItemClickListener(itemClickListener);
        // On later calls the content view was replaced, so the stored adapter is attached to the
        // new ListView.
        if (initialized) {
            // Set adapter if ListView has been recreated
            setAdapter(adapter);
        }
        // Focus is deferred to the next message loop pass. onDestroy removes the runnable if it is
        // still pending.
        handler.post(focusRunnable);
        initialized = true;
    }

    private void ensureListView() {
        if (listView == null) {
            throw new RuntimeException("Ensuring list but list is null");
        }
    }

    /**
     * Set the list of items for this activity.
     */
    public final void setAdapter(ListAdapter a) {
        // Locks on the activity. The ListView itself must still be touched on the UI thread.
        synchronized (this) {
            ensureListView();
            adapter = a;
            listView.setAdapter(a);
        }
    }

    /**
     * This method will be invoked when an item in the list is selected.<br>
     * Subclasses can override this to handle selection events.
     * @param position of item selected
     */
    protected void onListItemClick(int position) {
    }

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        super.addContentView(view, params);
        initListView();
    }

    public final ListView getListView() {
        ensureListView();
        return listView;
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(focusRunnable);
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // Saving state throws if no ListView was ever set up.
        ensureListView();
        super.onSaveInstanceState(outState);
    }

    @Override
    public void setContentView(int layoutResId) {
        // CustomABActivity.onCreate calls this, so the getContentViewId layout must already
        // contain android.R.id.list.
        super.setContentView(layoutResId);
        initListView();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        initListView();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        initListView();
    }
}
