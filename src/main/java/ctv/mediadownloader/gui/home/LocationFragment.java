/*
 * A fragment that shows the host's list of downloads and publishes itself in a static field only
 * between resume and pause. Code that finishes a download reads that field and, when it is set,
 * calls add to put the item at the top. Callers must check the field for null, since it is cleared
 * whenever the screen is not in front.
 */
package ctv.mediadownloader.gui.home;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import ctv.mediadownloader.gui.adapter.LocationAdapter;
import ctv.mediadownloader.object.DownloadObject;

import java.util.LinkedList;

/**
 * Lists finished downloads. The static handle is set while the screen is resumed, so a download
 * that finishes meanwhile is added at the top.
 */
public class LocationFragment extends Fragment {
    public static LocationFragment fragment;
    LocationFraCom com;
    LinkedList<DownloadObject> objects;
    LocationAdapter adapter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must implement LocationFraCom, or this cast throws while attaching.
        com = (LocationFraCom) activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The list is kept in a field so that add inserts into the same list that was given to the
        // adapter.
        objects = com.getDownloaded();
        adapter = new LocationAdapter(getActivity(), -1, objects);
        ListView listView = new ListView(getActivity());
        listView.setAdapter(adapter);
        return listView;
    }

    @Override
    public void onResume() {
        super.onResume();
        fragment = this;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the field here keeps callers from reaching a fragment whose screen is not
        // showing.
        fragment = null;
    }

    /**
     * This must run on the main thread, because it changes the adapter's data and notifies the
     * list.
     */
    public void add(DownloadObject object) {
        objects.addFirst(object);
        adapter.notifyDataSetChanged();
    }
}
