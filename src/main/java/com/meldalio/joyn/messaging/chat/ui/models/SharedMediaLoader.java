/*
 * Builds the media list for a group chat's details screen. It loads the first history page for the
 * chat id, keeps the messages that pass ChatMessageTextFilter and maps each one with
 * ChatMessageToDetailsMapper. The resulting list is posted to the view model's members LiveData.
 */
package com.meldalio.joyn.messaging.chat.ui.models;

import com.meldalio.joyn.messaging.sharedmedia.SharedMediaLoaders;

import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.sequences.SequencesKt;

final class SharedMediaLoader extends Lambda implements Function0 {
    final GroupChatDetailsViewModel viewModel;

    SharedMediaLoader(GroupChatDetailsViewModel viewModel) {
        super(0);
        this.viewModel = viewModel;
    }

    @Override
    public final Object invoke() {
        List messages = SharedMediaLoaders.createHistoryLoader(this.viewModel.getApplication(), this.viewModel.getGroupChatId()).loadInitial(false).messages;
        Intrinsics.checkExpressionValueIsNotNull(messages, "result.messages");
        // The sequence is lazy, so filtering and mapping run message by message inside toList. The
        // loaded page's order is kept, and a page with no matches posts an empty list.
        List mediaItems = SequencesKt.toList(SequencesKt.map(SequencesKt.filter(CollectionsKt.asSequence((Iterable) messages), (Function1) ChatMessageTextFilter.INSTANCE), (Function1) ChatMessageToDetailsMapper.INSTANCE));
        GroupChatDetailsViewModel.getMutableMembers(this.viewModel).postValue(mediaItems);
        return Unit.INSTANCE;
    }
}
