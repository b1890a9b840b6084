package device;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the phone's Google Play services, as GoogleApiAvailability sees them: they are installed and up to
 * date. The services themselves are the stand-ins of their packages (maps, places, push).
 */
@Implements(GoogleApiAvailability.class)
public class PlayServices {

    @Implementation
    protected int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
