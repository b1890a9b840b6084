/*
 * Builds, once when the class loads, a table that turns each arrow direction constant into the
 * case number that TooltipDrawable switches on.
 */
package com.meldalio.joyn.common.ui.widget;

/**
 * Maps the {@link Tooltip.TooltipDrawable.ArrowDirection} values to the cases
 * used by {@link Tooltip.TooltipDrawable}.
 */
final class ArrowDirectionMap {

	/**
	 * Indexed by direction constant minus one, so LEFT (3) lands in slot 2 and holds case 1. A
	 * NoSuchFieldError leaves that slot at 0.
	 */
	static final int[] arrowOrdinals = new int[Tooltip.TooltipDrawable.ArrowDirection.values().length];

	static {
		try {
			arrowOrdinals[Tooltip.TooltipDrawable.ArrowDirection.LEFT - 1] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			arrowOrdinals[Tooltip.TooltipDrawable.ArrowDirection.RIGHT - 1] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			arrowOrdinals[Tooltip.TooltipDrawable.ArrowDirection.TOP - 1] = 3;
		} catch (NoSuchFieldError e) {}
		try {
			arrowOrdinals[Tooltip.TooltipDrawable.ArrowDirection.BOTTOM - 1] = 4;
		} catch (NoSuchFieldError e) {}
	}
}
