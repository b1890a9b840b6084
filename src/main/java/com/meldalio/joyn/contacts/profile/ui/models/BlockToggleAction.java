/*
 * Toggles the block status of the view model's current number through its blacklist helper,
 * choosing unblock or block from the blocked state read at call time.
 */
package com.meldalio.joyn.contacts.profile.ui.models;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

final class BlockToggleAction extends Lambda implements Function1 {
    final ContactBlacklistViewModel viewModel;

    BlockToggleAction(ContactBlacklistViewModel contactBlacklistViewModel) {
        super(1);
        this.viewModel = contactBlacklistViewModel;
    }

    @Override
    public final Object invoke(Object num) {
        ((Number) num).intValue();
        // A null blocked state counts as not blocked, so an unset state leads to block being
        // called.
        if (Intrinsics.areEqual(ContactBlacklistViewModel.getBlockedState(this.viewModel).getValue(), (Object) true)) {
            this.viewModel.getBlacklistHelper().unblock(ContactBlacklistViewModel.getCurrentNumber(this.viewModel));
        } else {
            this.viewModel.getBlacklistHelper().block(ContactBlacklistViewModel.getCurrentNumber(this.viewModel));
        }
        return Unit.INSTANCE;
    }
}
