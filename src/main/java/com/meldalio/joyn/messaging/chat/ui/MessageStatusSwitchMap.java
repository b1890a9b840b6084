/*
 * Maps each TransferState constant to a small case number (PENDING 1, PROGRESS 2, DOWNLOADED 3,
 * FAILED 4), so a switch can branch on the array entry at the enum's ordinal. The array is sized
 * from the enum's current values, and unlisted states stay 0. Each assignment catches
 * NoSuchFieldError, so a constant missing at runtime is skipped rather than failing class
 * initialization.
 */
package com.meldalio.joyn.messaging.chat.ui;

final class MessageStatusSwitchMap
{
  static final int[] $SwitchMap$com$telekom$rcslib$core$api$messaging$FileDownloader$DownloadState = new int[com.meldalio.rcslib.core.api.messaging.FileTransferUtils.TransferState.values().length];

  static
  {
    try
    {
      $SwitchMap$com$telekom$rcslib$core$api$messaging$FileDownloader$DownloadState[com.meldalio.rcslib.core.api.messaging.FileTransferUtils.TransferState.PENDING.ordinal()] = 1;
    }
    catch (NoSuchFieldError localNoSuchFieldError1) {}
    try
    {
      $SwitchMap$com$telekom$rcslib$core$api$messaging$FileDownloader$DownloadState[com.meldalio.rcslib.core.api.messaging.FileTransferUtils.TransferState.PROGRESS.ordinal()] = 2;
    }
    catch (NoSuchFieldError localNoSuchFieldError2) {}
    try
    {
      $SwitchMap$com$telekom$rcslib$core$api$messaging$FileDownloader$DownloadState[com.meldalio.rcslib.core.api.messaging.FileTransferUtils.TransferState.DOWNLOADED.ordinal()] = 3;
    }
    catch (NoSuchFieldError localNoSuchFieldError3) {}
    try
    {
      $SwitchMap$com$telekom$rcslib$core$api$messaging$FileDownloader$DownloadState[com.meldalio.rcslib.core.api.messaging.FileTransferUtils.TransferState.FAILED.ordinal()] = 4;
    }
    catch (NoSuchFieldError localNoSuchFieldError4) {}
  }
}
