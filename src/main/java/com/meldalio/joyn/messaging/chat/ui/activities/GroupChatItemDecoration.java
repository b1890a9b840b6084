/*
 * Gives each RecyclerView item a right gap, computed once by RightOffsetProvider, and no gap on
 * the other sides.
 */
package com.meldalio.joyn.messaging.chat.ui.activities;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

public final class GroupChatItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * Kotlin reflection metadata for the lazily delegated rOffSet property, whose getter returns
     * an int.
     */
    static final KProperty[] delegatedProperties = new KProperty[]{(KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(GroupChatItemDecoration.class), "rOffSet", "getROffSet()I"))};
    final GroupChatDetailsActivity activity;
    /**
     * Kotlin Lazy: RightOffsetProvider runs on the first getValue, and the result is cached for
     * this decoration's lifetime.
     */
    private final Lazy rOffSet;

    GroupChatItemDecoration(GroupChatDetailsActivity activity) {
        super();
        this.activity = activity;
        this.rOffSet = LazyKt.lazy(new RightOffsetProvider(this));
    }

    @Override
    public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        Intrinsics.checkParameterIsNotNull(outRect, "outRect");
        Intrinsics.checkParameterIsNotNull(view, "view");
        Intrinsics.checkParameterIsNotNull(parent, "parent");
        Intrinsics.checkParameterIsNotNull(state, "state");
        super.getItemOffsets(outRect, view, parent, state);
        // Overwrites whatever super set. Left, top and bottom are 0, and right is the cached pixel
        // value, unboxed through Number.
        outRect.set(0, 0, ((Number) this.rOffSet.getValue()).intValue(), 0);
    }
}
