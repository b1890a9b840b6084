/*
 * Builds the title for the block confirmation dialog: when invoked, it reads the view model's
 * blocked state and writes a BlockDialogTitle into its title source, then returns Unit.
 */
package com.meldalio.joyn.contacts.profile.ui.models;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

import com.meldalio.joyn.R;
import kotlin.jvm.functions.Function1;

final class BlockTitleUpdater extends Lambda implements Function1 {
    final ContactBlacklistViewModel viewModel;

    BlockTitleUpdater(ContactBlacklistViewModel contactBlacklistViewModel) {
        super(1);
        this.viewModel = contactBlacklistViewModel;
    }

    @Override
    public final Object invoke(Object num) {
        ((Number) num).intValue();
        // Only an exact Boolean.TRUE picks the unblock title; false or a still-unset null state
        // both give the block title.
        ContactBlacklistViewModel.getDialogTitleSource(this.viewModel).setValue(Intrinsics.areEqual(ContactBlacklistViewModel.getBlockedState(this.viewModel).getValue(), Boolean.TRUE) ? new ContactBlacklistViewModel.BlockDialogTitle(R.string.unblock_contact_confirm_dialog_title) : new ContactBlacklistViewModel.BlockDialogTitle(R.string.block_contact_confirm_dialog_title));
        return Unit.INSTANCE;
    }
}
