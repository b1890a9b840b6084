/*
 * A popup window listing a fixed array of option labels given as string resource ids. The
 * constructor inflates the layout, binds the background and list views through ButterKnife, styles
 * the background from theme attributes and attaches a RadioMenuAdapter. showAnchored then sizes
 * the popup to the list's natural width within the screen margins, starts fade and scale
 * animations and shows it at the given coordinates.
 */
package com.meldalio.joyn.common.ui.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.meldalio.joyn.R;
import com.meldalio.rcslib.utils.ViewUtils;

public class SimpleRadioMenu extends PopupWindow implements AdapterView.OnItemClickListener {

	@BindView(R.id.simple_radio_menu_background) View backgroundView;
	@BindView(R.id.simple_radio_menu_list) ListView optionsListView;
	
	private Context context;

	public SimpleRadioMenu(Context context, int[] options) {
		super(context);
		
		this.context = context;
		
        // Inflated without a parent; the popup starts as WRAP_CONTENT in both directions and
        // showAnchored sets the width explicitly.
        View contentView = LayoutInflater.from(context).inflate(R.layout.simple_radio_menu, null);
        setContentView(contentView);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        
        // Binding must happen before the lines below, which use backgroundView and
        // optionsListView.
        ButterKnife.bind(this, contentView);
        GradientDrawable background = new GradientDrawable();
        // The fill comes from the theme's window background and the 1-pixel border from
        // customRadioMenuStrokeColor, so the menu follows the current theme.
        background.setColor(ViewUtils.resolveThemeAttr(context, android.R.attr.windowBackground));
        background.setStroke(1, ViewUtils.resolveThemeAttr(context, R.attr.customRadioMenuStrokeColor));
        ViewCompat.setBackground(backgroundView, background);
        
        RadioMenuAdapter menuAdapter = new RadioMenuAdapter(options);
        optionsListView.setAdapter(menuAdapter);
        optionsListView.setOnItemClickListener(this);
        
        // Focusable and outside-touchable with a transparent background drawable lets a touch
        // outside the popup dismiss it; the soft keyboard is not requested.
        setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(0));
		setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);		
	}
	
	public final void showAnchored(View anchor, int x, int y) {
		// Measure specs of 0 are UNSPECIFIED, so the list reports its natural width.
		optionsListView.measure(0, 0);
		
		int menuMargin = ViewUtils.dpToPx(context, 14);
		// Width is the natural list width capped at the screen width less the margin on each side;
		// with a 42px margin on a 1080px screen the cap is 996px, so a list measuring 1200px is
		// shown 996px wide.
		int availableWidth = ViewUtils.getScreenWidth(context) - menuMargin * 2;
		setWidth(Math.min(optionsListView.getMeasuredWidth(), availableWidth));
		optionsListView.setAlpha(0);
		// The list fades in over 300ms after a 100ms delay, while the background grows from 90%
		// width and 50% height scale and fades in over 300ms, so the frame appears before its
		// content.
		optionsListView.animate()
				.alpha(1)
				.setDuration(300)
				.setStartDelay(100);
		
		backgroundView.setAlpha(0);
		backgroundView.setScaleX(.9f);
		backgroundView.setScaleY(.5f);
		backgroundView.animate()
				.scaleY(1)
				.scaleX(1)
				.alpha(1)
				.setDuration(300);
		
		// The left edge is offset by the same margin used for the width cap; y is used as given.
		showAtLocation(anchor, Gravity.NO_GRAVITY, x + menuMargin, y);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// No action on item click.
	}
	
	/**
	 * Adapter over the int array, where each item id is its position.
	 */
	private static final class RadioMenuAdapter extends BaseAdapter {

		private int[] options;

		RadioMenuAdapter(int[] options) {
			this.options = options;
		}

		@Override
		public final int getCount() {
			return options.length;
		}

		@Override
		public final Object getItem(int position) {
			return getOption(position);
		}

		@Override
		public final long getItemId(int position) {
			return position;
		}

		@Override
		public final View getView(int position, View view, ViewGroup parent) {
			// Recycled rows are reused, and only the label text is set on each call.
			if (view == null) {
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.simple_radio_menu_item, parent,
						false);
			}

			TextView name = (TextView) view.findViewById(R.id.simple_radio_menu_item_label);
			// getOption returns a boxed Integer, which unboxes to TextView.setText(int), so each
			// option is read as a string resource id.
			name.setText(getOption(position));

			return view;
		}
		
		private Integer getOption(int position) {
			return options[position];
		}
	}
}
