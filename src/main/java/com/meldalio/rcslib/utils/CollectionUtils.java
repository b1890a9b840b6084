package com.meldalio.rcslib.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Utilities class for collections.
 */
public final class CollectionUtils {
    /**
     * Select items from the source list by the specified indexes.
     *
     * @param itemIndexes Positions (index)
     * @param listToSelect Source list from which items will be selected.
     * @param <T>
     * @return List of the selected items.
     */
    public static <T> List<T> selectItems(final List<Integer> itemIndexes,
                                          final List<T> listToSelect) {
        final List<T> selectedItems = new ArrayList<T>();
        // The result follows the order of the indexes. A repeated index repeats the item, an index
        // out of range throws, and a null index fails when unboxed.
        for (final Integer index : itemIndexes) {
            selectedItems.add(listToSelect.get(index));
        }
        return selectedItems;
    }

    /**
     * Checks if the collection is empty. Also checks for a null value.
     *
     * @param collection Collection to check.
     * @return True if the collection is null or empty.
     */
    public static boolean isEmpty(final Collection collection) {
        return collection == null || collection.size() == 0;
    }

    /**
     * Checks if the map is empty. Also checks for a null value.
     *
     * @param map Map to check.
     * @return True is the map is null or empty.
     */
    public static boolean isEmpty(final Map map) {
        return map == null || map.size() == 0;
    }

    /**
     * Checks if the objects array is empty.
     *
     * @param array Array to check.
     * @param <T>   Type define the underlying type of the items in the array.
     * @return True if the objects array is either null or has no elements.
     */
    public static <T> boolean isEmpty(final T[] array) {
        // Takes only object arrays; primitive arrays such as int[] do not match T[].
        return array == null || array.length == 0;
    }

    /**
     * Checks if the collection is not empty (not null and not size = 0)
     *
     * @param collection Collection to check.
     * @return True if the collection is not null and not empty.
     */
    public static boolean isNotEmpty(final Collection collection) {
        return collection != null && collection.size() != 0;
    }

    /**
     * Checks if the map is not empty (not null and not size = 0)
     *
     * @param map Map to check.
     * @return True if the map is not null and not empty.
     */
    public static boolean isNotEmpty(final Map map) {
        return map != null && map.size() != 0;
    }

    /**
     * Checks if the objects array is not empty (not null and not size = 0)
     *
     * @param array Array to check.
     * @param <T>   Type define the underlying type of the items in the array.
     * @return True if the objects array is not null and not empty.
     */
    public static <T> boolean isNotEmpty(final T[] array) {
        // Exact negation of the array isEmpty, so a null array gives false here.
        return array != null && array.length != 0;
    }
}
