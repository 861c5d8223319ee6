/*
 * A dialog click listener that does nothing; the activity argument is not kept.
 */
package app.archive;

import android.content.DialogInterface;

import com.torberix.archive.ArchiveActivity;

public class ArchiveCancelClickListener implements DialogInterface.OnClickListener {
		
	public ArchiveCancelClickListener(ArchiveActivity activity) {
                
    }
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		//nothing to do
	}
	
}
