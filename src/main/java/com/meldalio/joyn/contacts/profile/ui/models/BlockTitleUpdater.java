package com.meldalio.joyn.contacts.profile.ui.models;

import b.f.b.j;
import b.f.b.k;
import b.m;

import com.meldalio.joyn.R;

/**
 * Picks the unblock confirmation title when the blocked state checks as true, and the block title
 * otherwise. The numeric argument is unused.
 */
final class BlockTitleUpdater extends k implements b.f.a.b_2 {
    final ContactBlacklistViewModel viewModel;

    BlockTitleUpdater(ContactBlacklistViewModel contactBlacklistViewModel) {
        super(1);
        this.viewModel = contactBlacklistViewModel;
    }

    @Override
    public final Object a(Object num) {
        ((Number) num).intValue();
        ContactBlacklistViewModel.getDialogTitleSource(this.viewModel).setValue(j.a(ContactBlacklistViewModel.getBlockedState(this.viewModel).getValue(), Boolean.TRUE) ? new ContactBlacklistViewModel.BlockDialogTitle(R.string.unblock_contact_confirm_dialog_title) : new ContactBlacklistViewModel.BlockDialogTitle(R.string.block_contact_confirm_dialog_title));
        return m.a;
    }
}
