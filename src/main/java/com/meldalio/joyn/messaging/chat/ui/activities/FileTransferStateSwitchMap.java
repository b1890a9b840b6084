package com.meldalio.joyn.messaging.chat.ui.activities;

import com.meldalio.joyn.messaging.chat.ui.models.FileTransferViewModel;

final class FileTransferStateSwitchMap {
    /**
     * Maps FileTransferError ordinals to case numbers 1 and 2; a constant missing at runtime is skipped and
     * its slot stays 0.
     */
    static final int[] ISSUE_CASES = new int[FileTransferViewModel.FileTransferError.values().length];

    static {
        try {
            ISSUE_CASES[FileTransferViewModel.FileTransferError.NoNetworkConnectivity.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            // constant not present at runtime
        }
        try {
            ISSUE_CASES[FileTransferViewModel.FileTransferError.RequestWriteSettingsPermission.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            // constant not present at runtime
        }
    }
}
