package com.meldalio.joyn.common.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.meldalio.joyn.R;
import com.meldalio.rcslib.ui.widget.TintImageView;
import com.meldalio.rcslib.utils.ColorValue;
import com.meldalio.rcslib.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;
import timber.log.Timber;

/**
 * Bottom drawer menu. Contains a menu (bar) of buttons and, below it, a view pager holding
 * the item menus. Selecting an expandable option opens the item menu at the option's index
 * by animating the menu's height. An {@linkplain OptionListener} is notified when options
 * get selected or deselected.
 */

public class BottomMenu extends RelativeLayout implements ViewPager.OnPageChangeListener, View.OnClickListener {

	/**
	 * Receives selection changes from every menu item; each item keeps the listener it was created
	 * with.
	 */
	public interface OptionListener {
		/**
		 * Called when a menu option is selected.
		 * @param optionId the ID of the option which got selected
		 */
		void onOptionSelected(@IdRes int optionId);

		/**
		 * Called when a menu option is deselected.
		 * @param optionId the ID of the option which got deselected
		 */
		void onOptionDeselected(@IdRes int optionId);
	}

	private Context context;

	/** The view pager (for the menu tabs) */
	private ViewPager viewPager;

	/** The main menu (bar) view. Contains all menu buttons/items */
	private LinearLayout container;

	/** The menu pager fragment container */
	private FragmentAdapter adapter;

	/** Animation object, see {@linkplain HeightAnimation} */
	private HeightAnimation heightAnimation;

	/** Menu data - {@linkplain OptionListener} */
	private OptionListener menuListener;

	/** Height of the menu (bar) */
	private int barHeight,

	/** Height of the fully expanded menu */
	expandedHeight,

	/**
	 * Animation duration for the {@linkplain #heightAnimation}
	 * @see BottomMenuAnimationListener
	 */
	animationDuration;

	/** View pager opened/closed state */
	private boolean menuOpen;

	/** Indicator to which the button colors may be tinted */
	private ColorValue tint;

	/**
	 * Class constructor (for XML)
	 * @param context the app context
	 * @param attrs XML attributes
     */
	public BottomMenu(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Styleable indices as used below: 0 animation duration, 1 bar background, 2 bar height, 3
		// bar padding, 4 pager height, 5 tint.
		final TypedArray styledAttributes =
				context.getTheme().obtainStyledAttributes(attrs, R.styleable.BottomMenu, 0, 0);
		try {
			setUpContainer(
					context,
					styledAttributes.getDimensionPixelSize(2, ViewUtils.dpToPx(context, 42.67F)),
					styledAttributes.getDimensionPixelSize(3, ViewUtils.dpToPx(context, 5.33F)),
					styledAttributes.getDrawable(1),
					styledAttributes.getDimensionPixelSize(4, ViewUtils.dpToPx(context, 298.67F)),
					styledAttributes.getInt(0, 350));

			if (styledAttributes.hasValue(5)) {
				tint = new ColorValue(styledAttributes, 5);
			}

		} finally {
			// Recycled in finally so the TypedArray is returned even when reading an attribute
			// throws.
			styledAttributes.recycle();
		}
	}

	/**
	 * Class constructor (for code)
	 * @param context the app context
     */
	public BottomMenu(Context context) {
		super(context);
		// No background and no tint here, so tint stays null for items added to a menu built in
		// code.
		setUpContainer(context, ViewUtils.dpToPx(context, 42.67F), ViewUtils.dpToPx(context, 5.33F),
				null, ViewUtils.dpToPx(context, 298.67F), 350);
	}

	/**
	 * The animation object is created on first use only; its full and minimum heights are fixed
	 * then, and later calls change only the listener and direction.
	 */
	private void animateMenu(int direction) {
		if (heightAnimation == null) {
			heightAnimation = new HeightAnimation(this, animationDuration, direction);
			heightAnimation.setFullHeight(expandedHeight);
			heightAnimation.setMinHeight(barHeight);
        }

		// An Animation keeps a single listener, so this replaces the HeightAnimation itself as its
		// own listener.
		heightAnimation.setAnimationListener(new BottomMenuAnimationListener(this, direction));
		heightAnimation.setDirection(direction);

		startAnimation(heightAnimation);
	}

	/**
	 * The bar child index and the adapter fragment index must stay equal; onClick, onPageSelected
	 * and closeItemMenu map one to the other. Requires setUpViewPager first, since the adapter is
	 * created there.
	 */
	private void addItemView(@IdRes int id, TintImageView item, @DrawableRes int iconId,
	                                                        final Fragment fragment,
	                                                        boolean isTintable) {
		item.setId(id);
		item.setImageResource(iconId);
		item.setOnClickListener(this);
		if (isTintable) {
			item.setTint(tint);
		}

		final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		layoutParams.leftMargin = ViewUtils.dpToPx(context, 10.67F);
		item.setLayoutParams(layoutParams);
		container.addView(item);
		adapter.addFragment(fragment);
		// Notified after every add so the pager count always matches the number of bar items.
		adapter.notifyDataSetChanged();
	}

	/**
	 * Sets up the class's default main menu (bar) view.
	 * @param context the app context
	 * @param height the menu (bar) height
	 * @param padding the menu (bar) padding
	 * @param background the menu (bar) background
	 * @param menuHeight the menu (pager) height
	 * @param animationDuration the expand/collapse animation duration
	 */
	private void setUpContainer(Context context, int height, int padding,
	                                        Drawable background, int menuHeight,
	                                        int animationDuration) {
		this.context = context;
		barHeight = height;
		// 4 px are added to the pager height, e.g. a 597 px menu height gives an expanded height
		// of 601 px.
		expandedHeight = menuHeight + 4;
		this.animationDuration = animationDuration;

		container = new LinearLayout(context);
		container.setId(R.id.bottom_menu_container);
		container.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, height));
		container.setGravity(Gravity.CENTER_VERTICAL);
		container.setPadding(padding, padding, padding, padding);
		container.setBackgroundDrawable(background);
		// Setting even a null click listener makes the bar clickable, so taps between buttons are
		// consumed by the bar.
		container.setOnClickListener(null);

		addView(container);
	}

	/**
	 * Handles the click on the menu (bar) item shown by the current page.
	 * An unselected item gets selected and deselects the others; expandable items open
	 * the item menu, the others close it.<br>
	 * If the clicked item is already selected, the {@linkplain #menuOpen} indicator
	 * determines whether to open the view pager or to close it.
	 * @param v the clicked item
     */
	private void handleItemClick(View v) {
		// Every child of the container is a MenuItemView, so the cast holds for any view passed
		// from onClick or onPageSelected.
		final MenuItemView selectedItem = (MenuItemView) v;
		switch (selectedItem.kind) {
			case MenuItemView.Kind.BUTTON:
				if (!selectedItem.isSelected()) {// new view
					// Others are deselected first, so their deselection events reach the listener
					// before this item's selection event.
					deselectOthers(selectedItem);
					if (selectedItem.expandable) {
						openItemMenu(selectedItem);
					} else {
						closeItemMenu();
					}
					// The item was unselected, so this always selects it and notifies the
					// listener.
					selectedItem.setSelected(!selectedItem.isSelected());

				} else {
					// A second click on a selected expandable button only toggles the pager; the
					// button stays selected.
					if (selectedItem.expandable) {
						if (menuOpen) {
							closeItemMenu();

						} else {
							openItemMenu(selectedItem);
						}

					} else {
						// A second click on a non-expandable button deselects it.
						closeItemMenu();
						selectedItem.setSelected(!selectedItem.isSelected());
					}
				}
				break;

			case MenuItemView.Kind.RADIO:
				if (!selectedItem.isSelected()) {
					deselectOthers(selectedItem);

					openItemMenu(selectedItem);

					selectedItem.setSelected(true);

				} else {
					// closeItemMenu deselects the radio only while the menu is open; if it is
					// already closed the radio stays selected.
					closeItemMenu();
				}
				break;

			case MenuItemView.Kind.MULTI_SELECTION:
				deselectOthers(selectedItem);
				closeItemMenu();
				// setSelected notifies and then resets a multi-selection item, so every click
				// fires onOptionSelected again.
				selectedItem.setSelected(true);
				break;
		}
	}

	private void openItemMenu(MenuItemView v) {
		checkSetUp();
		// menuOpen is set when the animation starts, not when it ends, so a quick second click
		// reverses at once.
		if (!menuOpen && v.expandable) {
			animateMenu(HeightAnimation.Direction.UP);
			menuOpen = true;
		}
	}

	/**
	 * Deselects the other options of the same kind, all others for a button, and radios always.
	 * @param exceptItem the item to be excluded from deselecting
     */
	private void deselectOthers(MenuItemView exceptItem) {
		// Items of the same kind are deselected, a button deselects every other item, and radios
		// are deselected by any item. E.g. a multi-selection click clears other multi-selection
		// items and radios but leaves buttons selected.
		for (int i = 0; i < container.getChildCount(); ++i) {
			final MenuItemView item = (MenuItemView) container.getChildAt(i);
			if (item == null) {
				continue;
			}
			if (item != exceptItem) {
				if (exceptItem.kind == item.kind
						|| exceptItem.kind == MenuItemView.Kind.BUTTON
						|| item.kind == MenuItemView.Kind.RADIO) {
					item.setSelected(false);
				}
			}
		}
	}

	private void checkSetUp() {
		if (viewPager == null) {
			throw new RuntimeException("Bottom menu not set-up. Please call setUp() first");
		}
	}

	/**
	 * Adds a button which does not open an item menu.
	 * @param id the button ID
	 * @param icon the button's main icon
     */
	public final void addButton(@IdRes int id, @DrawableRes int icon) {
		// Gets an empty fragment only to keep the pager index equal to the bar index.
		// setMenuListener must be called before adding items, since the item stores the listener
		// now.
		final MenuItemView item = new MenuItemView(context, MenuItemView.Kind.BUTTON, menuListener, false);
		addItemView(id, item, icon, new Fragment(), true);
	}

	/**
	 * Sets up the viewPager, placed below the menu (bar), with a linked {@linkplain FragmentManager}.
	 * The {@linkplain Fragment}s are shown in the order their items are added.
	 * Must be called before any item is added.
	 * @param fragmentManager the fragment container
     */
	public final void setUpViewPager(FragmentManager fragmentManager) {
		// Must run before any item is added; addItemView uses the adapter created here.
		viewPager = new ViewPager(context);
		final RelativeLayout.LayoutParams layoutParams =
				new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The container is created in the constructor, so its ID is already set and the pager lays
		// out below the bar.
		layoutParams.addRule(RelativeLayout.BELOW, container.getId());
		viewPager.setLayoutParams(layoutParams);
		viewPager.setId(R.id.bottom_menu_view_pager);

		adapter = new FragmentAdapter(fragmentManager);
		viewPager.setAdapter(adapter);
		// Swiping to a page therefore acts like clicking the bar item at that index.
		viewPager.setOnPageChangeListener(this);
		addView(viewPager);
	}

	/**
	 * Sets the menu (options) listener.
	 * @param menuListener the {@linkplain OptionListener} object to be linked
     */
	public final void setMenuListener(OptionListener menuListener) {
		this.menuListener = menuListener;
	}

	/**
	 * Closes the item menu with an animation.
	 * @return true if the menu was closed, false if it was already closed
     */
	public final boolean closeItemMenu() {
		checkSetUp();
		if (menuOpen) {
			// The item at the pager's current index is the one whose menu is open.
			final MenuItemView item = (MenuItemView) container.getChildAt(viewPager.getCurrentItem());
			if (item.kind == MenuItemView.Kind.RADIO) {
				item.setSelected(false);
			}
			animateMenu(HeightAnimation.Direction.DOWN);
			menuOpen = false;
			return true;

		} else {
			return false;
		}
	}

	/**
	 * Adds a radio (button/tab) which when clicked opens its item menu, the given fragment,
	 * in the view pager. A second click closes the item menu again.
	 * @param id the new radio tab's ID
	 * @param iconId the button's drawable resource ID
	 * @param fragment the linked fragment
     * @param isTintable true if the menu tint is applied to this radio
     */
	public final void addFragmentButton(@IdRes int id, @DrawableRes int iconId, Fragment fragment,
	                                                boolean isTintable) {
		final MenuItemView item = new MenuItemView(context, MenuItemView.Kind.RADIO, menuListener, true);
		addItemView(id, item, iconId, fragment, isTintable);
	}

	/**
	 * Adds a button which when clicked opens the draw tool menu, the given fragment.
     */
	public final void addDrawToolButton(Fragment drawToolFragment) {
		// A button that is expandable: the first click opens the menu, later clicks toggle the
		// pager while it stays selected.
		final MenuItemView drawButton = new MenuItemView(context, MenuItemView.Kind.BUTTON, menuListener, true);
		addItemView(R.id.bottom_menu_draw_tool, drawButton, R.drawable.ic_menu_malmal_tools, drawToolFragment, true);
	}

	/**
	 * Selects the draw tool button and notifies the listener of the event.
     */
	public final void selectDrawTool() {
		// Changes selection only; neither the pager page nor the open state changes.
		final View drawTag = container.findViewById(R.id.bottom_menu_draw_tool);
		if (drawTag != null && drawTag.getId() == R.id.bottom_menu_draw_tool) {
			deselectOthers((MenuItemView) drawTag);
			drawTag.setSelected(true);

		} else {
			Timber.d("Unable to select option: ID not found");
		}
	}

	/**
	 * Adds a non-expandable multi-selection item with an empty placeholder fragment.
	 */
	public final void addSelectionButton(@IdRes int id, @DrawableRes int iconId) {
		final MenuItemView item = new MenuItemView(context, MenuItemView.Kind.MULTI_SELECTION, menuListener, false);
		addItemView(id, item, iconId, new Fragment(), true);
	}

	// Handle Item clicks
	@Override
	public void onClick(View v) {
		// A click on the current page's item is handled here; a click on another item moves the
		// pager, and onPageSelected then handles it, so each click is handled once.
		checkSetUp();
		for (int i = 0; i < container.getChildCount(); ++i) {
			if (container.getChildAt(i) == v) {
				if (viewPager.getCurrentItem() == i) {
					handleItemClick(v);

				} else {
					viewPager.setCurrentItem(i);
				}
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Also runs for swipes and for the page changes that onClick triggers.
		checkSetUp();
		final View item = container.getChildAt(position);
		if (item != null) {
			handleItemClick(item);
		}
	}

	/**
	 * View pager fragment adapter holding the fragments of the menu items.
     */
	public static final class FragmentAdapter extends SafeFragmentStatePagerAdapter {

		private List<Fragment> fragments = new ArrayList<>(4);

		/**
		 * Class constructor.
		 * @param fm the {@linkplain FragmentManager} of this view
		 */
		public FragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		final void addFragment(Fragment fragment) {
			fragments.add(fragment);
		}

		@Override
		public final int getCount() {
			return fragments.size();
		}

		@Override
		public final Fragment getItem(int position) {
			if (position >= fragments.size()) {
				throw new IllegalArgumentException("Invalid fragment index");
			}
			return fragments.get(position);
		}
	}

	/**
	 * Menu (bar) button view. Notifies the {@linkplain OptionListener} when its selected
	 * state changes.<br>
	 * Kinds:
	 * <ul>
	 *      <li> {@linkplain Kind#BUTTON}: regular button, may be expandable</li>
	 *      <li> {@linkplain Kind#RADIO}: radio button opening its item menu</li>
	 *      <li> {@linkplain Kind#MULTI_SELECTION}: button which notifies the selection but
	 *      does not stay selected</li>
	 *  </ul>
	 */
	private static final class MenuItemView extends TintImageView {

		@interface Kind {
			int BUTTON = 0;
			int RADIO = 1;
			int MULTI_SELECTION = 2;
		}

		private int kind;
		private OptionListener listener;
		private boolean expandable;

		/**
		 * The listener must not be null; setSelected calls it on every state change.
		 */
		public MenuItemView(Context context, int kind, OptionListener listener, boolean expandable) {
			super(context);
			this.kind = kind;
			this.listener = listener;
			this.expandable = expandable;
		}

		@Override
		public final void setSelected(boolean selected) {
			// Repeated calls with the same state send no events, so deselectOthers can clear items
			// that are already unselected.
			if (isSelected() == selected) {
				// already in the requested state

			} else {
				super.setSelected(selected);
				if (selected) {
					listener.onOptionSelected(getId());
					if (kind == Kind.MULTI_SELECTION) {// multi-selection items do not stay selected
						// Reset through super, so no deselection event follows the selection
						// event.
						super.setSelected(false);
					}

				} else {
					listener.onOptionDeselected(getId());
				}
			}
		}
	}

	/**
	 * Animation class which animates the height of the given view between its minimum
	 * and full height.
	 * @see BottomMenuAnimationListener
     */
	private static final class HeightAnimation extends Animation implements Animation.AnimationListener {

		@interface Direction {
			int UP = 0;
			int DOWN = 1;
		}

		private int fullHeight, minHeight, direction;
		private View target;
		private LayoutParams targetParams;

		/**
		 * Class constructor
		 * @param view the animation container
		 * @param duration measured in milliseconds
		 * @param direction up or down
		 * @see Direction
         */
		public HeightAnimation(View view, int duration, int direction) {
			// fullHeight from getHeight() is a fallback; animateMenu overrides it with
			// setFullHeight.
			setDuration(duration);
			target = view;
			fullHeight = view.getHeight();
			// Inside BottomMenu, LayoutParams is RelativeLayout.LayoutParams, so the menu's parent
			// must supply that type or this cast throws.
			targetParams = (LayoutParams) view.getLayoutParams();
			this.direction = direction;
			setAnimationListener(this);
		}

		public final void setFullHeight(int fullHeight) {
			this.fullHeight = fullHeight;
		}

		@Override
		protected final void applyTransformation(float interpolatedTime, Transformation t) {
			super.applyTransformation(interpolatedTime, t);
			if (interpolatedTime <= 1f) {
				if (direction == Direction.UP) {
					// UP: height grows with time but is applied only above the bar height. E.g.
					// full 601, min 85: t 0.1 gives 60, skipped; t 0.5 gives 300.
					final int newHeight = (int) (fullHeight * interpolatedTime);
					if (newHeight > minHeight) {
						targetParams.height = newHeight;
					}

				} else {
					// DOWN: height shrinks from full to zero, clamped at the bar height; t 0.9
					// with full 601 gives 60, set to 85.
					int newHeight = (int) (fullHeight * (1 - interpolatedTime));
					if (newHeight < minHeight) {
						targetParams.height = minHeight;

					} else {
						targetParams.height = newHeight;
					}
				}
				// Changing the params alone does not trigger a new layout.
				target.requestLayout();
			}
		}

		public final void setMinHeight(int minHeight) {
			this.minHeight = minHeight;
		}

		/**
		 * Sets the animation direction.
		 * @param direction up or down
		 * @see Direction
         */
		public final void setDirection(int direction) {
			this.direction = direction;
		}

		@Override
		public final void onAnimationEnd(Animation animation) {
			// Runs only while this object is the animation's listener; animateMenu installs a
			// BottomMenuAnimationListener instead.
			if (direction == Direction.UP) {
				targetParams.topMargin =
						target.getTop() - targetParams.height;
			}
		}

		@Override
		public final void onAnimationRepeat(Animation animation) {

		}

		@Override
		public final void onAnimationStart(Animation animation) {

		}
	}
}
