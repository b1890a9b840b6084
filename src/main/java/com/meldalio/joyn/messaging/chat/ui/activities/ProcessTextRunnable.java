/*
 * Applies a finished search to the chat list: hides the progress dialog, filters by the trimmed
 * query or clears the filter, rebinds every row and updates the search reference.
 */
package com.meldalio.joyn.messaging.chat.ui.activities;

final class ProcessTextRunnable implements Runnable {
    final BaseChatActivity activity;
    final Boolean flag;
    final BaseChatActivity.SearchTask task;

    ProcessTextRunnable(BaseChatActivity.SearchTask searchTask, BaseChatActivity baseChatActivity, Boolean bool) {
        this.task = searchTask;
        this.activity = baseChatActivity;
        this.flag = bool;
    }

    @Override
    public final void run() {
        this.activity.showProgressDialog(false);
        // A null or false flag clears the filter. Only true registers the tagged item listener,
        // together with a SendResultCallback that scrolls to hits.
        if (this.flag == null || !this.flag.booleanValue()) {
            this.activity.chatAdapter.clearFilter();
        } else {
            this.activity.chatAdapter.addTaggedItemListener(this.task.query.trim(), new SendResultCallback(this));
        }
        this.activity.chatAdapter.notifyItemRangeChanged(0, this.activity.chatAdapter.getItemCount());
        this.activity.updateSearchReference();
    }
}
