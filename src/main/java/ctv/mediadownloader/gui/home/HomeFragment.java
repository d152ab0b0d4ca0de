/*
 * A fragment that takes the site list and its callback from the hosting activity when attached,
 * then builds a plain text list of those urls whose tap hands the chosen url back to the host.
 */
package ctv.mediadownloader.gui.home;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The home screen: the sites of HomeActivity.urls; a tap opens the web screen at that site.
 */
public class HomeFragment extends Fragment {
    HomeFraCom com;
    String[] urls;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must implement HomeFraCom and be a HomeActivity, or these casts throw while
        // attaching.
        com = (HomeFraCom) activity;
        urls = ((HomeActivity) activity).urls;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ListView listView = new ListView(getActivity());
        // urls was set in onAttach, which runs before onCreateView, so it is not null here.
        listView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, urls));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes urls directly, because the adapter shows that same array in the
                // same order.
                com.loadWeb(urls[position]);
            }
        });
        return listView;
    }
}
