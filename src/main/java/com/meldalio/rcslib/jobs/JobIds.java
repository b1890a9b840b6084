package com.meldalio.rcslib.jobs;

/**
 * Job ids for the app's job services. JobScheduler keeps one job per id and app, so each service
 * takes its own id from a group (the layer or feature it belongs to) and an index in that group.
 */
public final class JobIds {

    private static final int GROUP_SIZE = 1000;

    private JobIds() {
    }

    /**
     * Example: group 3, index 2 gives 3002.
     *
     * @throws IllegalArgumentException for a negative group or an index outside 0..999
     */
    public static int create(int group, int index) {
        if (group < 0 || index < 0 || index >= GROUP_SIZE) {
            throw new IllegalArgumentException("Invalid job id: group " + group + ", index " + index);
        }
        return group * GROUP_SIZE + index;
    }
}
