/*
 * Builds the ordered filter list, NoEnhancementMode first and then every FilterType in declaration
 * order, and steps backward or forward through it. The list is rebuilt on each call, so nothing is
 * cached between calls.
 */
package com.meldalio.joyn.camera;

import java.util.ArrayList;
import java.util.List;
import kotlin.collections.CollectionsKt;
import kotlin.sequences.SequencesKt;

public final class FilterRegistry {
    /**
     * All FilterOps methods are static, so this instance holds no state; the byte argument is
     * ignored.
     */
    public static final FilterOps helper = new FilterOps((byte) 0);

    public static final List<FilterOption> getFilters() {
        return FilterOps.getFilters();
    }

    public static final class FilterOps {
        private FilterOps() {
        }

        public FilterOps(byte marker) {
            this();
        }

        public static FilterOption previous(FilterOption current) {

            List<FilterOption> filterOptions = buildList();
            int indexOfCurrent = CollectionsKt.indexOf(filterOptions, current);

            int prev = indexOfCurrent - 1;
            // previous(BLACK_AND_WHITE) gives prev -1 and returns NoEnhancementMode;
            // previous(NoEnhancementMode) is not found (-1), gives -2, and also returns
            // NoEnhancementMode.
            return prev >= 0 && prev <= CollectionsKt.getLastIndex(filterOptions) ? filterOptions.get(prev) : NoEnhancementMode.INSTANCE;
        }

        public static FilterOption next(FilterOption current) {

            List<FilterOption> filterOptions = buildList();
            int indexOfCurrent = CollectionsKt.indexOf(filterOptions, current);

            int next = indexOfCurrent + 1;
            // next(REFRACTION) gives 14, past last index 13, so NoEnhancementMode;
            // next(NoEnhancementMode) is not found (-1) and yields index 0, BLACK_AND_WHITE, so
            // stepping wraps through no enhancement.
            return next >= 0 && next <= CollectionsKt.getLastIndex(filterOptions) ? filterOptions.get(next) : NoEnhancementMode.INSTANCE;
        }

        // All filter options except the "no enhancement" one
        private static List<FilterOption> buildList() {
            return SequencesKt.toList(SequencesKt.minus(CollectionsKt.asSequence(getFilters()), NoEnhancementMode.INSTANCE));
        }

        public static List<FilterOption> getFilters() {
            List filterOptions = new ArrayList<FilterOption>();
            filterOptions.add(NoEnhancementMode.INSTANCE);
            CollectionsKt.addAll(filterOptions, FilterType.values());
            return filterOptions;
        }
    }
}
