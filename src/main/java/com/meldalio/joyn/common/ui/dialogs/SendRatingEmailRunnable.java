/*
 * Opens an app chooser to compose an e-mail whose address, subject and body all come from string
 * resources, then dismisses the rating dialog.
 */
package com.meldalio.joyn.common.ui.dialogs;

import android.content.Intent;
import android.net.Uri;

import com.meldalio.joyn.R;

/**
 * {@link Runnable} that sends a rating by e-mail (in case a user 
 * rated our app badly).
 */
final class SendRatingEmailRunnable implements Runnable {
    final RatingDialog dialog;
    SendRatingEmailRunnable(RatingDialog dialog) {
        this.dialog = dialog;
    }
    
    @Override
    public final void run() {        
        // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle mailto links.
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
        
        Uri emailUri = Uri.fromParts("mailto", 
                dialog.getContext().getString(R.string.rating_email_address), null);
        sendIntent.setData(emailUri);
        
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, 
                dialog.getContext().getString(R.string.rating_email_subject));
        sendIntent.putExtra(Intent.EXTRA_TEXT, 
                dialog.getContext().getString(R.string.rating_email_text));
        
        dialog.getContext().startActivity(Intent.createChooser(sendIntent, 
                dialog.getContext().getString(R.string.rating_email_app_chooser_title)));
        
        // Dismissal happens right after startActivity returns, whichever app the user picks or if
        // the chooser is cancelled.
        dialog.dismiss();
    }
}
