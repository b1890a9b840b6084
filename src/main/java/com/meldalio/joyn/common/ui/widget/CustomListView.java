package com.meldalio.joyn.common.ui.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.meldalio.joyn.R;

import java.util.HashMap;

/**
 * ListView with an optional quick return view above the list, a placeholder header of its height,
 * and an animated item removal.
 */
public class CustomListView extends ListView {

	protected AdapterView.OnItemLongClickListener itemLongClickListener = null;
	protected AdapterView.OnItemClickListener itemClickListener = null;
	int adapterCount, scrollOffset = 0, lastVisibleIndex = -1;
	boolean animating = false,
			measured = false;
	private boolean hasHeader = false;
	View quickReturnView;
	ObjectAnimator showAnimator,
	/** Hides the quick return view */
			hideAnimator;
	ViewListener viewListener;
	/** Height of the quick return view */
	int quickReturnHeight,
	/** The maximum height the list can be scrolled down */
			maxScrollOffset;
	/** Scroll offset of each item */
	int[] itemOffsets;
	/**
	 * Installed only in onAttachedToWindow, and only when a quick return view is configured.
	 */
	private AbsListView.OnScrollListener scrollListener = new ListScrollListener(this);
	private QuickReturnListener quickReturnListener;
	private int quickReturnViewId,
	pressedPosition = -1;
	private boolean quickReturnEnabled = true;

	private View headerView;

	private long lastFirstItemId = -1;

	/**
	 * Class constructor (for code).
	 * @param context the app context
	 */
	public CustomListView(Context context) {
		super(context);
	}

	/**
	 * Class constructor (for XML).
	 * Reads the quick return view ID and height from the XML attributes.
     */
	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Only the XML constructors read attributes; a list built in code has no header or quick
		// return view.
		readAttributes(context, attrs);
	}

	/**
	 * Class constructor (for XML).
	 * See {@link #CustomListView(Context, AttributeSet)} for features.
	 * @param context the app context
	 * @param attrs XML tags
	 * @param defStyleAttr default attributes
	 * @see #CustomListView(Context, AttributeSet)
     */
	public CustomListView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		readAttributes(context, attrs);
	}

	/** Invalidates the list if a quick return view exists and {@code changed} is set. */
	static void invalidateQuickReturn(CustomListView view, boolean changed) {
		if (view.quickReturnView != null && changed) {
			view.invalidate();
		}
	}

	static boolean isLessThan(int first, int second) {
		return first < second;
	}

	/** Whether the item with the given ID is among the visible children. */
	static boolean isItemVisible(CustomListView view, long itemId) {
		final int firstVisiblePosition = view.getFirstVisiblePosition();
		for (int i = 0; i < view.getChildCount(); i++) {
			if (view.getAdapter().getItemId(firstVisiblePosition + i) == itemId) {
				return true;
			}
		}
		return false;
	}

	/** Measures one item and computes the offsets of all items and the max scroll offset. */
	static void measureItemOffsets(CustomListView view) {
		// The offsets array is reallocated only when the item count changes.
		final int count = view.getAdapter().getCount();
		if (view.itemOffsets == null || count != view.adapterCount) {
			view.adapterCount = count;
			view.itemOffsets = new int[view.adapterCount];
		}
		int itemHeight = 0;
		if (view.adapterCount > 1) {
			// Item 1 stands for the height of every item. E.g. 5 items of 72 px give offsets 0,
			// 72, 144, 216, 288 and a max scroll offset of 288.
			final View item = view.getAdapter().getView(1, null, view);
			// Mode 0 is UNSPECIFIED, so the item is measured at its natural size.
			item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			itemHeight = item.getMeasuredHeight();
			for (int i = 1; i < view.adapterCount; i++) {
				view.itemOffsets[i] = itemHeight * i;
			}
		}
		view.measured = true;
		view.maxScrollOffset = itemHeight * (view.adapterCount - 1);
	}

	static boolean isGreaterThan(int first, int second) {
		return first > second;
	}

	/** Creates the animators which show and hide the quick return view. */
	static void createAnimators(CustomListView view) {
		// quickReturnView and quickReturnHeight must be set first; show runs from -height to 0,
		// hide from 0 to -height, 250 ms each.
		final ListAnimatorUpdateListener updateListener = new ListAnimatorUpdateListener(view);
		view.showAnimator = ObjectAnimator.ofFloat(view.quickReturnView, View.TRANSLATION_Y,
				new float[]{-view.quickReturnHeight, 0.0F});
		view.showAnimator.setDuration(250L);
		view.showAnimator.addUpdateListener(updateListener);
		view.showAnimator.addListener(new ListAnimatorListener(view));
		view.hideAnimator = ObjectAnimator.ofFloat(view.quickReturnView, View.TRANSLATION_Y,
				new float[]{0.0F, -view.quickReturnHeight});
		view.hideAnimator.setDuration(250L);
		view.hideAnimator.addUpdateListener(updateListener);
		view.hideAnimator.addListener(new ListAnimatorStateListener(view));
	}

	/** Current scroll offset of the list, based on the measured item offsets. */
	static int getListScrollOffset(CustomListView view) {
		if (view.itemOffsets != null) {
			if (view.itemOffsets.length == 0) {
				return 0;
			}
			final View child = view.getChildAt(0);
			final int firstVisiblePosition = view.getFirstVisiblePosition();
			final int top = child.getTop();
			// Needs a first child and a first visible position below the array length. E.g.
			// position 3, item height 72, top -20 gives 236.
			return view.itemOffsets[firstVisiblePosition] - top;
		}
		return 0;
	}

	public final void enableQuickReturn() {
		quickReturnEnabled = true;
	}

	/**
	 * Reads the XML attributes.
	 * @param context the app context
	 * @param attrs the XML attributes
     */
	protected void readAttributes(Context context, AttributeSet attrs) {
		float headerHeight;
		final TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CustomListView, 0, 0);
		try {
			// Index 0 is the quick return view ID, index 1 the header height; an ID without a
			// height throws.
			quickReturnViewId = styledAttributes.getResourceId(0, 0);
			headerHeight = styledAttributes.getDimension(1, 0);
		} finally {
			styledAttributes.recycle();
		}

		if (quickReturnViewId != 0 && headerHeight == 0) {
			throw new RuntimeException("Quick return view height not set: 'app:header_height'");
		}
		// Placeholder header with the quick return view's height
		if (quickReturnViewId != 0) {
			headerView = new View(context);
			headerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) headerHeight));
			addHeaderView(headerView);
			hasHeader = true;
		}
	}

	/**
	 * Animates an item view's removal.
	 * Handles the rest of the animations also.
	 * @param view the removed view
	 * @param preLayoutCallback callback invoked before the layout changes
     */
	public final void animateRemoval(final View view, PreLayoutCallback preLayoutCallback) {
		// Tops of all other visible children are recorded by item ID before the data changes, so
		// equal IDs overwrite each other.
		final HashMap<Long, Integer> itemIdTopMap = new HashMap<>();
		final int firstVisiblePosition = getFirstVisiblePosition();
		// Stays 0 when the view is not among the visible children.
		long removedId = 0L;
		for (int i = 0; i < getChildCount(); ++i) {
			final View child = getChildAt(i);
			final long itemId = getAdapter().getItemId(firstVisiblePosition + i);
			if (child != view) {
				// map all other children's positions
				itemIdTopMap.put(itemId, child.getTop());

			} else {
				removedId = itemId;
			}
		}

		// 1. Let the callback change the data
		preLayoutCallback.onBeforeLayout();

		// 2. Animate the remaining items on the next pre-draw pass
		final ViewTreeObserver observer = getViewTreeObserver();
		// Runs after the changed data has been laid out but before drawing, when old and new
		// positions can be compared.
		observer.addOnPreDrawListener(new ListLayoutPreDrawListener(this, removedId, observer, itemIdTopMap));
	}

	/**
	 * Sets this {@linkplain QuickReturnListener}.
     */
	public final void setQuickReturnListener(QuickReturnListener quickReturnListener) {
		this.quickReturnListener = quickReturnListener;
	}

	public final void setViewListener(ViewListener viewListener) {
		this.viewListener = viewListener;
	}

	/** Calling this method will disable QuickReturn collapsing on scroll */
	public final void disableQuickReturn() {
		quickReturnEnabled = false;
	}

	@Override
	protected void dispatchSetPressed(boolean pressed) {
		super.dispatchSetPressed(pressed);
		if (quickReturnListener != null) {
			getChildAt(pressedPosition - getFirstVisiblePosition());
		}
	}

	@Override
	protected void handleDataChanged() {
		super.handleDataChanged();
		if (quickReturnEnabled) {
			// Handle header view, when a new item is inserted at the top of the ListView
			if (getFirstVisiblePosition() == 0) {
				final long firstId = getAdapter().getItemId(0);
				// -1 means no first item ID has been recorded yet; the first call only records it.
				if (lastFirstItemId == -1) {
					lastFirstItemId = firstId;

				} else if (lastFirstItemId != firstId) {
					// First item changed!
					lastFirstItemId = firstId;
					post(new ListItemSlideInAnimator(this));
				}
			}
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (hasHeader) {
			if (quickReturnViewId == 0) {
				throw new RuntimeException("You need to specify the quick return view id");

			} else {
				if (getParent() != null) {
					// The quick return view is looked up in the parent, so it must be found from
					// there, not inside the list.
					quickReturnView = ((View) getParent()).findViewById(quickReturnViewId);
					getViewTreeObserver().addOnGlobalLayoutListener(new ListLayoutListener(this));
					setOnScrollListener(scrollListener);
				}
			}

		} else {
			removeHeaderView(headerView);
		}
	}

	@Override
	public boolean onTouchEvent(@NonNull MotionEvent motionEvent) {
		if (motionEvent.getActionMasked() == MotionEvent.ACTION_DOWN) {
			// Stores the position under the finger on touch down; -1 when no item is hit.
			pressedPosition = pointToPosition((int) motionEvent.getX(), (int) motionEvent.getY());
		}
		return super.onTouchEvent(motionEvent);
	}

	@Override
	public boolean performItemClick(View view, int position, long id) {
		final ListAdapter adapter = getAdapter();
		// With no view and ID 0, a fresh unattached view and the adapter ID are built so listeners
		// still receive both.
		if (view == null && id == 0L) {
			final Object item = adapter.getView(position, null, null);
			id = adapter.getItemId(position);
			view = (View) item;
		}
		return super.performItemClick(view, position, id);
	}

	/**
	 * Attaches the click listener of this {@linkplain CustomListView}.
	 * A null listener is passed on but does not replace the stored one.
     */
	@Override
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		if (listener != null) {
			itemClickListener = listener;
		}
		super.setOnItemClickListener(listener);
	}

	/**
	 * Attaches the long click listener of this {@linkplain CustomListView}.
	 * A null listener is passed on but does not replace the stored one.
     */
	@Override
	public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
		if (listener != null) {
			itemLongClickListener = listener;
		}
		super.setOnItemLongClickListener(listener);
	}

	/**
	 * Listener linked as the {@linkplain CustomListView#viewListener}.
     */
	public interface ViewListener {
		/**
		 * @param view the view
		 */
		void onViewReady(View view);
	}

	/**
	 * Listener for the quick return view of a {@linkplain CustomListView}.
     */
	public interface QuickReturnListener {
	}

	/**
	 * Called before a layout is performed. A list-layout is performed before animating a view
	 * removal.
	 * @see #animateRemoval(View, PreLayoutCallback)
     */
	public interface PreLayoutCallback {
		void onBeforeLayout();
	}
}
