/*
 * Dialog button handler that opens the store link from the string resources in a viewing activity.
 * The link is read through the checker's context but the activity is started with this listener's
 * own context, so both must be set before a click.
 */
package app.device;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.torberix.gofly.beta.R;

public class PlayStoreClickListener implements DialogInterface.OnClickListener {

    public final RestrictionChecker checker;
    public final Context context;

    public PlayStoreClickListener(RestrictionChecker checker, Context context) {
        this.checker = checker;
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {

        // open the Play Store link

        String playStoreLink = checker.context.getResources().getString(R.string.PlayStoreLink);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(playStoreLink));
        context.startActivity(intent);
    }

}
