package app.gps;

import android.app.Activity;
import android.content.IntentSender;

/**
 * Handles the settings-check task started in FusedLocationProvider. A successful result needs no
 * action.
 */
public class LocationSettingsCompleteListener implements d.d.a.a.k.a<d.d.a.a.g.e_2> {

    public final FusedLocationProvider provider;

    public LocationSettingsCompleteListener(FusedLocationProvider provider) {
        this.provider = provider;
    }

    @Override
    public void a(d.d.a.a.k.j<d.d.a.a.g.e_2> task) {
        try {
            d.d.a.a.g.e_2 response = (d.d.a.a.g.e_2) task.a(d.d.a.a.c.m.b_2.class);
            String satisfiedTag = this.provider.tag;
        } catch (d.d.a.a.c.m.b_2 ex) {
            // Only status 6 is acted on. Every other code, 8502 included, ends without action.
            switch (ex.b.c_4) {
                case 6:
                    // settings can be resolved by asking the user
                    FusedLocationProvider fusedLocationProvider = this.provider;
                    String resolveTag = fusedLocationProvider.tag;
                    try {
                        // A failed send and a provider context that is not an Activity are both
                        // dropped silently.
                        d.d.a.a.c.m.i resolvable = (d.d.a.a.c.m.i) ex;
                        resolvable.b.a((Activity) fusedLocationProvider.context, 1234);
                        return;
                    } catch (IntentSender.SendIntentException th) {
                        return;
                    } catch (ClassCastException th) {
                        return;
                    }
                case 8502:
                    String inadequateTag = this.provider.tag;
                    return;
                default:
                    return;
            }
        }
    }
}
