/*
 * Lists the selectable filters, each pairing an icon drawable with a filter ID. That ID is the key
 * the renderer registers the matching filter under, so getFilterId can be passed straight to
 * CameraFilterRenderer.setFilter. Declaration order is the order FilterRegistry steps through
 * after the no-enhancement option, and getName returns the constant's own name, so renaming or
 * reordering constants changes both.
 */
package com.meldalio.joyn.camera;

import android.support.annotation.DrawableRes;

import com.meldalio.joyn.R;
import com.meldalio.rcslib.camerafilter.filters.AsciiArtFilter;
import com.meldalio.rcslib.camerafilter.filters.BlackWhiteFilter;
import com.meldalio.rcslib.camerafilter.filters.BlueorangeFilter;
import com.meldalio.rcslib.camerafilter.filters.ContrastFilter;
import com.meldalio.rcslib.camerafilter.filters.CrosshatchFilter;
import com.meldalio.rcslib.camerafilter.filters.EMInterferenceFilter;
import com.meldalio.rcslib.camerafilter.filters.EdgeDetectionFilter;
import com.meldalio.rcslib.camerafilter.filters.LegofiedFilter;
import com.meldalio.rcslib.camerafilter.filters.MappingFilter;
import com.meldalio.rcslib.camerafilter.filters.MoneyFilter;
import com.meldalio.rcslib.camerafilter.filters.NoiseWarpFilter;
import com.meldalio.rcslib.camerafilter.filters.PixelizeFilter;
import com.meldalio.rcslib.camerafilter.filters.RefractionFilter;
import com.meldalio.rcslib.camerafilter.filters.SepiaFilter;

public enum FilterType implements FilterOption {

    /**
     * Constant names need not match their filter classes, for example OVERDRIVE uses edge
     * detection and WALL the mapping filter; no constant uses OriginalFilter.ID.
     */
    BLACK_AND_WHITE(R.drawable.ic_black_and_white_filter, BlackWhiteFilter.ID),
    SEPIA(R.drawable.ic_sepia_filter, SepiaFilter.ID),
    ASCII(R.drawable.ic_ascii_filter, AsciiArtFilter.ID),
    KINDA_ORANGE(R.drawable.ic_kinda_orange_filter, BlueorangeFilter.ID),
    CONTRAST(R.drawable.ic_contrast_filter, ContrastFilter.ID),
    CROSSHATCH(R.drawable.ic_crosshatch_filter, CrosshatchFilter.ID),
    OVERDRIVE(R.drawable.ic_overdrive_filter, EdgeDetectionFilter.ID),
    TWILIGHT(R.drawable.ic_twilight_filter, EMInterferenceFilter.ID),
    LEGOFIED(R.drawable.ic_legofied_filter, LegofiedFilter.ID),
    WALL(R.drawable.ic_wall_filter, MappingFilter.ID),
    FINGERPRINT(R.drawable.ic_fingerprint_filter, MoneyFilter.ID),
    NOISE_WARP(R.drawable.ic_noise_warp_filter, NoiseWarpFilter.ID),
    PIXELIZE(R.drawable.ic_pixelize_filter, PixelizeFilter.ID),
    REFRACTION(R.drawable.ic_refraction_filter, RefractionFilter.ID);

    private final int iconRes;
    private final int filterId;

    FilterType(@DrawableRes final int iconRes, final int filterId) {
        this.iconRes = iconRes;
        this.filterId = filterId;
    }

    @Override
    public final int getIconRes() {
        return this.iconRes;
    }

    @Override
    public final String getName() {
        // Returns the Java identifier, for example "KINDA_ORANGE", not a display label.
        return name();
    }

    public final int getFilterId() {
        return filterId;
    }
}
