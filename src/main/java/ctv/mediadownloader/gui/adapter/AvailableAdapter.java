package ctv.mediadownloader.gui.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.StatFs;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import archer.adfplay.view.AdCommonPopupView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import ctv.mediadownloader.googleana.MyApplication;
import ctv.mediadownloader.googleana.TrackerName;
import ctv.mediadownloader.gui.home.HomeActivity;
import ctv.mediadownloader.object.DownloadObject;
import ctv.mediadownloader.view.AvailableView;
import ctv.mediadownloader.view.AvailableViewOnClickDownload;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.FilenameUtils;

/**
 * Lists crawled DownloadObjects as AvailableView rows and handles each row's download button. A
 * tap logs an analytics event and checks free external storage. If space allows, it appends a
 * timestamp to the name when the activity already has that file name, hands the object to the
 * activity to download, and drops it from this list; otherwise it shows an error dialog. An ad
 * popup follows every tap.
 */
public class AvailableAdapter extends ArrayAdapter<DownloadObject> {
    HomeActivity ac;
    ArrayList<DownloadObject> objects;
    /**
     * The context must be a HomeActivity and the list an ArrayList, or these casts throw
     * ClassCastException.
     */
    public AvailableAdapter(Context context, int resource, List<DownloadObject> objects) {
        super(context, resource, objects);
        ac =  (HomeActivity)context;
        this.objects =  (ArrayList<DownloadObject>) objects;
    }

    @Override
    public DownloadObject getItem(int position) {
        // Reads the same list reference that was given to super, so removals on objects change
        // what getItem returns.
        return objects.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        AvailableView view = (AvailableView) convertView;
        // Recycled rows are reused; only a null convertView creates a new view.
        if(view == null) view = new AvailableView((HomeActivity) getContext());
        view.setSource(getItem(position));
        // The listener is replaced on every bind and reads the item from the view rather than from
        // position, so a recycled row acts on the object it currently shows.
        view.setOnClickDownload(new AvailableViewOnClickDownload() {
            @Override
            public void onClick(AvailableView availableView) {
                DownloadObject source = availableView.getSource();

                Tracker tracker = ((MyApplication) getContext().getApplicationContext()).getTracker(
                        TrackerName.APP_TRACKER);



                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("download")
                        .setAction(source.getFileName())

                        .build());


                DownloadObject existing = ac.isExist(source.getFileName());
                boolean enoughSpace = testSpace(source.getLength());

                if(enoughSpace){
                    if(existing != null) {
                        // a file with this name already exists: append a timestamp
                        String ext = FilenameUtils.getExtension(source.getFileName());
                        String fileName = FilenameUtils.removeExtension(source.getFileName());
                        // Puts the current time in milliseconds before the extension, e.g.
                        // "video.mp4" becomes "video", then the millis, then ".mp4".
                        fileName += new Date().getTime();
                        fileName += "."+ext;
                        source.setFileName(fileName);
                    }
                    ac.download(source);
                    Toast.makeText(getContext(),"Đã thêm vào danh sách",Toast.LENGTH_SHORT).show();
                    // Removing the object keeps it from being offered twice, and
                    // notifyDataSetChanged redraws the list.
                    objects.remove(source);
                    notifyDataSetChanged();
                }else{

                    AlertDialog.Builder builder =  new AlertDialog.Builder(getContext());
                    builder.setTitle("Lỗi");
                    builder.setMessage("hết dung lượng bộ nhớ ");
                    builder.setNeutralButton("ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }

                // Runs after both branches, so the popup appears whether or not the download was
                // queued.
                AdCommonPopupView adCommonPopupView = new AdCommonPopupView(getContext());
                adCommonPopupView.show();
            }

        });
        return view;
    }
    private boolean testSpace(long length) {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // Multiplying as doubles avoids int overflow: 1,000,000 free blocks of 4096 bytes is
        // 4,096,000,000, above Integer.MAX_VALUE.
        double sdAvailSize = (double) stat.getAvailableBlocks()
                * (double) stat.getBlockSize();
        return length <= sdAvailSize;
    }
}
