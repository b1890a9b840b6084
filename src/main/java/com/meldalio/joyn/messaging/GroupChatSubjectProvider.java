/*
 * Gives MessagingApi access to app resources and settings: the default group chat subject text,
 * whether one-to-many messaging is allowed, and the preferences store that holds default subjects.
 */
package com.meldalio.joyn.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import com.meldalio.joyn.R;
import com.meldalio.joyn.common.IntentLauncher;
import com.meldalio.rcslib.core.api.messaging.MessagingApi;

final class GroupChatSubjectProvider implements MessagingApi.PreferencesProvider {
  final MessagingModule module;
  final Context context;

  GroupChatSubjectProvider(MessagingModule module, Context context) {
    this.module = module;
    this.context = context;
  }

  @Override public final String formatLabel(int number) {
    // number fills the format argument of the string resource.
    return context.getString(R.string.group_chat_dialog_subject_default, number);
  }

  @Override public final boolean isOneToManyAllowed() {
    return IntentLauncher.isXmsEnabled(context);
  }

  @Override public final SharedPreferences getPreferences() {
    // Android returns the same SharedPreferences object for the same name within a process, so
    // every call here shares one private store.
    return context.getSharedPreferences("Joyn-GroupChatDefaultSubjectsDatabase", Context.MODE_PRIVATE);
  }
}
