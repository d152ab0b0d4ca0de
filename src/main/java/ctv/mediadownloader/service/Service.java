/*
 * A bound Android service that connects record storage to the transfer worker and announces events
 * as broadcasts on the INTENTFILTER action. onBind creates both, publishes the binder in a static
 * field and registers a connectivity receiver. When the network is lost, the receiver stops all
 * transfers and marks unfinished records PENDING. Clients add, pause, resume, rename or remove
 * records through this service. The Downloader calls onDownloadComplete and onError back from its
 * worker thread. data and downloader stay null until onBind runs.
 */
package ctv.mediadownloader.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;

import ctv.mediadownloader.object.DownloadObject;
import ctv.mediadownloader.object.DownloadObjectState;

import java.util.LinkedList;

public class Service extends android.app.Service {
    DataDownload data;
    Downloader downloader;
    private static MyBinder binder;

    /**
     * Null until onBind has run once.
     */
    public static MyBinder getBinder() {
        return binder;
    }

    @Override
    public IBinder onBind(final Intent intent) {
        data = new DataDownload(this);
        downloader=new Downloader(this);
        binder = new MyBinder(this);
        receiver=new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(intent==null||intent.getExtras()==null)
                    return;
                boolean lost=false;
                ConnectivityManager manager=(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo ni=manager.getActiveNetworkInfo();
                // The connection counts as lost if the active network reports DISCONNECTED.
                // Otherwise the broadcast's no-connectivity flag decides, and it defaults to
                // false.
                if ( ni != null &&ni.getState()==NetworkInfo.State.DISCONNECTED) {
                    lost=true;
                } else {
                    lost=intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY,false);
                }
                if(lost){
                    downloader.stop();
                    // The loop changes state in memory only. The stored states keep their last
                    // written values.
                    LinkedList<DownloadObject> objects=getNotDownloadComplete();
                    for (int i = 0; i < objects.size(); i++) {
                        DownloadObject object=objects.get(i);
                        if(object.getState()!=DownloadObjectState.DOWNLOADED){
                            object.setState(DownloadObjectState.PENDING);
                        }
                    }
                }
            }
        };
        registerReceiver(receiver,new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        return binder;
    }

    BroadcastReceiver receiver;
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only marks transfers for removal; the worker closes them on its own thread.
        downloader.stop();
        unregisterReceiver(receiver);
    }

    public void addObject(DownloadObject object) {
        // data.add assigns the id before the broadcast includes it.
        data.add(object);
        startDownload(object);
        Intent intent=new Intent(IntentKey.INTENTFILTER);
        intent.putExtra(IntentKey.EVENT,IntentKey.ADDDOWNLOAD);
        intent.putExtra(IntentKey.ID,object.getId());
        sendBroadcast(intent);
    }

    public void removeObject(DownloadObject object) {
        // The transfer is only marked Remove here, while data.remove deletes the record and its
        // file immediately.
        downloader.deleteDownload(object);
        data.remove(object);
    }

    public boolean renameObject(DownloadObject object,String newName) {
        return data.rename(object,newName);
    }

    /**
     * Together with getDownloaded, this splits every record into exactly one of the two lists by
     * state, keeping the newest-first order.
     */
    public LinkedList<DownloadObject> getNotDownloadComplete() {
        LinkedList<DownloadObject> res = new LinkedList<>();
        for (DownloadObject object :
                data.getObjects()) {
            if (object.getState() != DownloadObjectState.DOWNLOADED&&object.getState()!=DownloadObjectState.ERROR) {
                res.add(object);
            }
        }
        return res;
    }

    public LinkedList<DownloadObject> getDownloaded() {
        LinkedList<DownloadObject> res = new LinkedList<>();
        for (DownloadObject object :
                data.getObjects()) {
            if (object.getState() == DownloadObjectState.DOWNLOADED||object.getState()==DownloadObjectState.ERROR) {
                res.add(object);
            }
        }
        return res;
    }

    public void startDownload(DownloadObject source) {
        // Sets the state in memory only; the database is not written here.
        source.setState(DownloadObjectState.DOWNLOADING);
        downloader.startDownload(source);
    }

    public boolean resumeDownload(DownloadObject source) {
        // The state changes only when a live transfer exists to resume.
        boolean res=downloader.resumeDownload(source);
        if(res){
            source.setState(DownloadObjectState.DOWNLOADING);
        }
        return res;
    }

    public void pauseDownload(DownloadObject source) {
        source.setState(DownloadObjectState.PAUSE);
        downloader.pauseDownload(source);
    }

    public void onDownloadComplete(DownloadObject source) {
        // First stores the state the record had during the transfer, then sets DOWNLOADED and
        // stores that as well.
        data.updateState(source,source.getState());
        source.setState(DownloadObjectState.DOWNLOADED);
        data.updateState(source,source.getState());

        Intent intent=new Intent(IntentKey.INTENTFILTER);
        intent.putExtra(IntentKey.EVENT,IntentKey.DOWNLOADCOMPLETE);
        intent.putExtra(IntentKey.ID,source.getId());
        sendBroadcast(intent);

    }
    public void onError(DownloadObject source){
        Intent intent=new Intent(IntentKey.INTENTFILTER);
        intent.putExtra(IntentKey.EVENT,IntentKey.ERROR);
        // Sets the state in memory only, and the broadcast carries no record id.
        source.setState(DownloadObjectState.PENDING);
        sendBroadcast(intent);
    }

    public DownloadObject isExist(String fileName) {
        return data.isExist(fileName);
    }

    public DownloadObject getObject(long id) {
        return data.getObject(id);
    }
}
