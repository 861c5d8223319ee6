/*
 * Dialog click listener that passes its stored GpxExporter to GpxExporter.shareExported, whichever
 * button was pressed.
 */
package app.gps;

import android.content.DialogInterface;

public class ClickForwarder implements DialogInterface.OnClickListener
{

    public final GpxExporter owner;

    public ClickForwarder(GpxExporter exporter)
    {
        owner = exporter;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        GpxExporter.shareExported(owner);
    }
}
