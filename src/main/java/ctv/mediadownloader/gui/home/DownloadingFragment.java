/*
 * Shows each unfinished download as a DownloadingView row and keeps the rows' progress bars and
 * play/pause icons current. queue holds each shown object, hViews maps it to its row, and
 * downloading holds the ones the poller watches. LoadProgressBar runs a background loop that
 * writes progress while objects are DOWNLOADING. When one leaves that state, it is dropped from
 * downloading and its id goes to a Handler, which removes finished rows or resets the icon. Row
 * taps go to the host through DownloadingFraCom and then mark the object downloading here.
 */
package ctv.mediadownloader.gui.home;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import ctv.mediadownloader.R;
import ctv.mediadownloader.googleana.MyApplication;
import ctv.mediadownloader.googleana.TrackerName;
import ctv.mediadownloader.object.DownloadObject;
import ctv.mediadownloader.object.DownloadObjectState;
import ctv.mediadownloader.view.DownloadingView;
import ctv.mediadownloader.view.DownloadingViewOnClickOption;

import java.util.LinkedList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class DownloadingFragment extends Fragment implements DownloadingViewOnClickOption {
    /**
     * Set in onActivityCreated and onResume, and cleared in onPause and onStop.
     */
    public static DownloadingFragment fragment;
    /**
     * Holds every object that has a row; findObjectByID searches it.
     */
    LinkedList<DownloadObject> queue;
    /**
     * Concurrent because the poller thread reads it while the UI thread adds and removes rows.
     */
    ConcurrentHashMap<DownloadObject, DownloadingView> hViews;
    LoadProgressBar loadProgressBar;
    /**
     * Copy-on-write lets the poller iterate while items are added or removed, without
     * ConcurrentModificationException.
     */
    CopyOnWriteArrayList<DownloadObject> downloading;
    DownloadingFraCom com;
    LinearLayout linearLayout;

    /**
     * The lists are made once per fragment instance, while hViews and the poller are made anew in
     * each onAttach.
     */
    public DownloadingFragment() {
        queue = new LinkedList<>();
        downloading = new CopyOnWriteArrayList<>();
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        com = (DownloadingFraCom) activity;
        loadProgressBar = new LoadProgressBar();
        hViews = new ConcurrentHashMap<>();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.downloadmanager_progress, container, false);
        linearLayout = (LinearLayout) view.findViewById(R.id.list);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Replaces the poller made in onAttach; later start and stop calls act on this one.
        loadProgressBar = new LoadProgressBar();

        // Copies the host's list so the loop works on a fixed snapshot.
        LinkedList<DownloadObject> objects = new LinkedList<>(com.getNotDownloadComplete());

        for (int i = 0; i < objects.size(); i++) {
            DownloadObject object = objects.get(i);
            if (object.getState() != DownloadObjectState.DOWNLOADED) {
                DownloadingView view = new DownloadingView(getActivity());
                view.setObject(object);
                view.setOnClickOption(this);
                linearLayout.addView(view,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);

                hViews.put(object, view);
                if (object.getState() == DownloadObjectState.DOWNLOADING) {
                    downloading.add(object);
                }
                queue.add(object);
            }
        }

        // The poller starts only when some row is already DOWNLOADING.
        if (!loadProgressBar.isRun() && downloading.size() > 0) loadProgressBar.start();

        fragment = this;

        Tracker t = ((MyApplication) getActivity().getApplication()).getTracker(
                TrackerName.APP_TRACKER);
        t.setScreenName("Downloading");
        t.send(new HitBuilders.ScreenViewBuilder().build());


    }

    /**
     * Linear search by id; returns null when no row matches, which makes remove, download and
     * stopDownload do nothing.
     */
    private DownloadObject findObjectByID(long id) {
        for (DownloadObject object : queue) {
            if (object.getId() == id) return object;
        }
        return null;
    }

    /**
     * PENDING, STOP and PAUSE show the play icon; any other state, DOWNLOADING included, shows the
     * pause icon.
     */
    private void changeControlState(DownloadObject object) {
        DownloadingView view = hViews.get(object);
        if (view != null) {
            DownloadObjectState state = object.getState();
            if (state == DownloadObjectState.PENDING || state == DownloadObjectState.STOP || state == DownloadObjectState.PAUSE) {
                view.getControl().setImageDrawable(getActivity().getResources().getDrawable(R.drawable.play_icon));
            } else {
                view.getControl().setImageDrawable(getActivity().getResources().getDrawable(R.drawable.pause_icon));
            }
        }
    }


    public void add(DownloadObject object) {
        DownloadingView view = new DownloadingView(getActivity());
        view.setObject(object);
        view.setOnClickOption(this);
        linearLayout.addView(view,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);

        hViews.put(object, view);
        if (object.getState() == DownloadObjectState.DOWNLOADING) {
            downloading.add(object);
        }
        queue.add(object);
        // Started even when the object is not DOWNLOADING; if downloading is then empty, the first
        // polling() call clears run and the thread ends at once.
        if (!loadProgressBar.isRun()) loadProgressBar.start();
    }

    /**
     * Leaves downloading alone, since the poller takes objects off that list itself.
     */
    private void remove(long id) {
        DownloadObject object = findObjectByID(id);
        if (object != null) {
            View view = hViews.remove(object);
            linearLayout.removeView(view);
            queue.remove(object);
        }
    }

    private void download(long id) {
        DownloadObject object = findObjectByID(id);
        if (object != null) {
            // The state is set before the poller reads it, so the first pass keeps the object
            // instead of posting it back.
            object.setState(DownloadObjectState.DOWNLOADING);
            changeControlState(object);
            downloading.add(object);
            if (!loadProgressBar.isRun()) loadProgressBar.start();
        }
    }

    /**
     * Only refreshes the icon for whatever state the object already holds.
     */
    private void stopDownload(long id) {
        DownloadObject object = findObjectByID(id);
        if (object != null) {
            changeControlState(object);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // stop only clears the flag; the thread ends at its next polling() check.
        loadProgressBar.stop();
        fragment = null;
    }

    @Override
    public void onDelete(DownloadingView downloadingView) {
        DownloadObject object = downloadingView.getObject();
        com.deleteObject(object);
        remove(object.getId());
    }

    @Override
    public void onControl(DownloadingView downloadingView) {
        DownloadObject object = downloadingView.getObject();
        DownloadObjectState state = object.getState();
        // DOWNLOADING pauses; PENDING or STOP starts; any other state, such as PAUSE, resumes, and
        // then download(id) marks it DOWNLOADING here. A pause leaves the local lists alone; the
        // poller sees the new state and posts the id, so the icon changes.
        if (state == DownloadObjectState.DOWNLOADING) {
            com.pauseDownload(object);
        } else {
            if (state == DownloadObjectState.PENDING || state == DownloadObjectState.STOP) {
                com.startDownload(object);
            } else {
                com.resumeDownload(object);
            }
            download(object.getId());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (loadProgressBar != null) {
            loadProgressBar.stop();
        }
        fragment = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the poller that onPause stopped, if downloads are still being watched.
        if (!loadProgressBar.isRun() && downloading != null && downloading.size() > 0) {
            loadProgressBar.start();
        }
        fragment = this;
    }

    /**
     * Polls the running downloads on a background thread and updates their progress bars;
     * finished or stopped downloads are handed to the UI thread through the handler.
     */
    private class LoadProgressBar {

        private boolean run = false;

        /**
         * A Handler built without a Looper binds to the creating thread's looper, here the UI
         * thread running onAttach or onActivityCreated, so rows change on that thread.
         */
        private Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                // A message without "ID" yields -1.
                long id = msg.getData().getLong("ID", -1);
                DownloadObject object = findObjectByID(id);
                if (object != null) {
                    DownloadObjectState state = object.getState();
                    // DOWNLOADED removes the row; any other state only resets its icon.
                    if (state == DownloadObjectState.DOWNLOADED) {
                        remove(id);
                    } else {
                        stopDownload(id);
                        Log.d("download", "stopDownload");
                    }

                }

            }
        };
        private Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Log.d("run", "run");
                while (polling()) {
                    for (DownloadObject object : downloading) {
                        if (object.getState() == DownloadObjectState.DOWNLOADING) {
                            // Scales progress to 0..10000, e.g. 2,500 of 10,000 bytes gives 2500.
                            if (hViews.get(object) != null)
                                hViews.get(object).getProgressBar().setProgress(Double.valueOf(1.0 * object.getProgress() / object.getLength() * 10000.0).intValue());

                        } else {
                            // Removing from a copy-on-write list inside the loop is allowed; the
                            // break ends this pass after one removal, and the next pass handles
                            // the rest.
                            downloading.remove(object);
                            Message msg = handler.obtainMessage();
                            Bundle bundle = new Bundle();
                            bundle.putLong("ID", object.getId());
                            msg.setData(bundle);
                            handler.sendMessage(msg);
                            break;
                        }
                    }
                }
            }
        };

        /**
         * run is reset in the same step that ends the loop, so isRun() is false and the next
         * start() spawns a fresh thread, or the loop sees what was added before that check.
         */
        private synchronized boolean polling() {
            run = run && downloading.size() > 0;
            return run;
        }

        public synchronized void start() {
            run = true;
            new Thread(runnable).start();
        }

        public synchronized boolean isRun() {
            return run;
        }

        /**
         * Only clears the flag; isRun reports false from then on.
         */
        public synchronized void stop() {
            run = false;
        }
    }

}
