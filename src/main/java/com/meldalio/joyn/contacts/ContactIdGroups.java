/*
 * Holds contact IDs in three lists; ContactsUpdateNotifier posts one of these on EventBus when the
 * contact API reports ID changes. The lists are kept by reference and any of them may be null.
 */
package com.meldalio.joyn.contacts;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class ContactIdGroups {

    private final List<Long> firstIds;
    private final List<Long> secondIds;
    private final List<Long> thirdIds;
    private final ArrayList<Long> allIds;

    private ContactIdGroups() {
        this( null, null, null );
    }

    /**
     * No copies are taken, so later changes the caller makes to the passed lists show through the
     * getters.
     */
    public ContactIdGroups( List<Long> firstGroupIds, List<Long> secondGroupIds,
            List<Long> thirdGroupIds ) {
        firstIds = firstGroupIds;
        secondIds = secondGroupIds;
        thirdIds = thirdGroupIds;

        allIds = new ArrayList<>();
        if ( null != secondIds ) {
            allIds.addAll( (Collection) secondIds );
        }
        if ( null != thirdIds ) {
            allIds.addAll( (Collection) thirdIds );
        }
        if ( null != firstIds ) {
            allIds.addAll( (Collection) firstIds );
        }
    }

    public final List<Long> getFirstIds() {
        return firstIds;
    }

    public final List<Long> getSecondIds() {
        return secondIds;
    }

    public final List<Long> getThirdIds() {
        return thirdIds;
    }
}
