package com.meldalio.joyn.contacts.profile.ui.models;

import b.f.b.j;
import b.f.b.k;
import b.m;

/**
 * Unblocks the current number when the blocked-state check against true passes, and blocks it
 * otherwise. The numeric argument is read but unused.
 */
final class BlockToggleAction extends k implements b.f.a.b_2 {
    final ContactBlacklistViewModel viewModel;

    BlockToggleAction(ContactBlacklistViewModel contactBlacklistViewModel) {
        super(1);
        this.viewModel = contactBlacklistViewModel;
    }

    @Override
    public final Object a(Object num) {
        ((Number) num).intValue();
        if (j.a(ContactBlacklistViewModel.getBlockedState(this.viewModel).getValue(), (Object) true)) {
            this.viewModel.getBlacklistHelper().unblock(ContactBlacklistViewModel.getCurrentNumber(this.viewModel));
        } else {
            this.viewModel.getBlacklistHelper().block(ContactBlacklistViewModel.getCurrentNumber(this.viewModel));
        }
        return m.a;
    }
}
