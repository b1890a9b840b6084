package com.meldalio.rcslib.calls;

import android.content.Context;
import android.content.Intent;

/**
 * The CallIntents provide a simple interface in order to create android intents for call actions.
 */
public final class CallIntents {

    /**
     * The constant ACTION_ANSWER_CALL.
     */
    public static final String ACTION_ANSWER_CALL = "com.meldalio.joyn.call.intents.answer_incoming";

    /**
     * The constant ACTION_MERGE_CALL.
     */
    public static final String ACTION_MERGE_CALL = "com.meldalio.joyn.call.intents.merge";

    /**
     * The constant ACTION_SHOW_ACTIVE. Local intent, to bring call screen to foreground
     */
    public static final String ACTION_SHOW_ACTIVE = "com.meldalio.joyn.call.intents.show_active";

    /**
     * The constant ACTION_HANGUP_CALL.
     */
    public static final String ACTION_HANGUP_CALL = "com.meldalio.joyn.call.intents.hangup";

    /**
     * Intent indicating screen visibility to notification manager.
     */
    public static final String ACTION_SET_SHARE_OPTIONS_VISIBILITY = "com.meldalio.joyn.call.intents.share_options_visibility_update";

    /** The constant ACTION_REJECT_CALL. */
    public static final String ACTION_REJECT_CALL = "com.meldalio.joyn.call.intents.reject_incoming";

    /** The constant EXTRA_CALL_ID. */
    public static final String EXTRA_CALL_ID = "call.intents.extra.call_id";

    /** The constant EXTRA_FOREGROUND_STATE. */
    public static final String EXTRA_FOREGROUND_STATE = "call.intents.extra.is_in_foreground";

    /**
     * Utility method to create an answer intent.
     * @param context the context
     * @param callId the call ID
     * @return the intent
     */
    public static Intent createAnswerIntent(Context context, String callId) {
        return createCallIntent(context, ACTION_ANSWER_CALL, callId);
    }

    /**
     * Creates the call intent.
     *
     * @param context the context
     * @param action the action
     * @param callId the call id
     * @return the intent
     */
    private static Intent createCallIntent(Context context, String action, String callId) {
        Intent answerIntent = new Intent(action);
        answerIntent.setPackage(context.getPackageName());
        answerIntent.putExtra(CallIntents.EXTRA_CALL_ID, callId);
        return answerIntent;
    }

    /**
     * Creates the foreground intent.
     *
     * @param isInForeground the is in foreground
     * @return the intent
     */
    public static Intent createForegroundIntent(boolean isInForeground) {
        Intent foregroundIntent = new Intent(ACTION_SET_SHARE_OPTIONS_VISIBILITY);
        foregroundIntent.putExtra(EXTRA_FOREGROUND_STATE, isInForeground);
        return foregroundIntent;
    }

    /**
     * Utility method to create a reject intent.
     *
     * @param context the context
     * @param callId the call ID
     * @return the intent
     */
    public static Intent createRejectIntent(Context context, String callId) {
        return createCallIntent(context, ACTION_REJECT_CALL, callId);
    }

    /**
     * Utility method to create a hangup intent.
     *
     * @param context the context
     * @param callId the call ID
     * @return the intent
     */
    public static Intent createHangupIntent(Context context, String callId) {
        return createCallIntent(context, ACTION_HANGUP_CALL, callId);
    }

    /**
     * Utility method to create a merge intent.
     *
     * @param context the context
     * @param callId the call ID
     * @return the intent
     */
    public static Intent createMergeIntent(Context context, String callId) {
        return createCallIntent(context, ACTION_MERGE_CALL, callId);
    }
}
