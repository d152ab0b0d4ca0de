package ctv.mediadownloader.gui.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ArrayAdapter;

import ctv.mediadownloader.gui.RenameDialog;
import ctv.mediadownloader.gui.home.HomeActivity;
import ctv.mediadownloader.object.DownloadObject;
import ctv.mediadownloader.view.LocationView;
import ctv.mediadownloader.view.LocationViewOptionOnClick;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

/**
 * Lists saved downloads as LocationView rows and serves as every row's option listener. Play
 * checks that the file exists, then opens it with an ACTION_VIEW intent whose MIME type comes from
 * the file's extension. Delete drops the object from this list and from the activity. Rename opens
 * the activity's shared RenameDialog for that row.
 */
public class LocationAdapter extends ArrayAdapter<DownloadObject> implements LocationViewOptionOnClick {
    LinkedList<DownloadObject> objects;
    RenameDialog dialog;
    HomeActivity ac;
    /**
     * Precondition: the context must be a HomeActivity and the list a LinkedList, or the casts
     * throw.
     */
    public LocationAdapter(Context context, int resource, List<DownloadObject> objects) {
        super(context, resource, objects);
        this.objects = (LinkedList<DownloadObject>) objects;
        ac =  (HomeActivity)context;
    }

    @Override
    public DownloadObject getItem(int position) {
        return objects.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LocationView item = (LocationView) convertView;
        if(item == null) item = new LocationView(getContext());
        item.setObject(getItem(position));
        // All rows share this adapter as their listener; each callback finds its item through the
        // view's object.
        item.setOnClick(this);
        return item;
    }

    @Override
    public void remove(DownloadObject object) {

        // Removes from the list that was also given to super, then redraws.
        objects.remove(object);
        notifyDataSetChanged();
    }

    @Override
    public void onPlay(LocationView view) {
        File file = new File(view.getObject().getLocation());
        // A missing file shows an error dialog and starts nothing.
        if(!file.exists()){
            AlertDialog.Builder builder =  new AlertDialog.Builder(getContext());
            builder.setTitle("Lỗi");
            builder.setMessage("File không tồn tại ");
            builder.setNeutralButton("ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder   .show();
        }else {
            MimeTypeMap mimetypeMap = MimeTypeMap.getSingleton();
            // The extension comes from the file name, e.g. "song.mp3" gives "mp3", which maps to
            // "audio/mpeg".
            String extension = mimetypeMap.getFileExtensionFromUrl(
                    file.getName());
            String mimeType = mimetypeMap.getMimeTypeFromExtension(
                    extension);
            if (mimeType == null) {
                mimeType = "*/*";
            }

            Intent i = new Intent(Intent.ACTION_VIEW);

            Uri data = Uri.fromFile(file);
            i.setDataAndType(data, mimeType);
            ac.startActivity(i);
        }
    }

    @Override
    public void onDelete(LocationView view) {
        DownloadObject object = view.getObject();
        // The object leaves this list first, then the activity deletes it, then the list redraws.
        objects.remove(object);
        ac.deleteObject(object);
        notifyDataSetChanged();

    }

    @Override
    public void rename(LocationView view) {

        // Reuses the existing dialog when this context is the activity that created it.
        RenameDialog di = RenameDialog.instance((HomeActivity) getContext());
        di.show(view);

    }
}
