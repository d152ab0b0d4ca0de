/*
 * Shows a static, process-wide list of queued DownloadObjects in a ListView and displays an ad
 * banner once the host activity is created. Items enter only through the static add methods, so
 * the list outlives any single fragment and is handed to each new adapter. The host must implement
 * QueueFragmentCom.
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

import archer.adfplay.view.AdCommonBannerView;

import ctv.mediadownloader.R;
import ctv.mediadownloader.gui.adapter.AvailableAdapter;
import ctv.mediadownloader.object.DownloadObject;

import java.util.ArrayList;

public class QueueFragment extends Fragment {
  public static ArrayList<DownloadObject> objects = new ArrayList<>();

  public static void add(ArrayList<DownloadObject> mObjects){
    // Each item goes through the single-item add, so the cap applies to batches too; adding 25
    // items to an empty list keeps only the last 20.
    for(DownloadObject object:mObjects) add(object);
  }
  public static void add(DownloadObject object){
    // Capped at 20 items. When full, the oldest item is removed before appending, so the size
    // stays at 20.
    if(objects.size()==20) objects.remove(0);
    objects.add( object );
  }
  QueueFragmentCom com ;
  @Override
  public void onAttach( Activity activity ) {
    super.onAttach( activity );
    // The cast throws ClassCastException if the host does not implement QueueFragmentCom.
    com = (QueueFragmentCom)activity;
  }
  ListView listView;
  AdCommonBannerView adCommonBannerView;
  @Override
  public View onCreateView( LayoutInflater inflater,@Nullable ViewGroup container,
     @Nullable Bundle savedInstanceState ) {
    View view = inflater.inflate( R.layout.queuefragment,container,false );
    listView = (ListView)view.findViewById( R.id.listView );
    listView.setAdapter( new AvailableAdapter( getActivity(),-1,objects ) );
    adCommonBannerView = (AdCommonBannerView)view.findViewById( R.id.adCommonBannerView );
    return view;
  }

  @Override
  public void onActivityCreated( @Nullable Bundle savedInstanceState ) {
    super.onActivityCreated( savedInstanceState );
    // The banner view was found in onCreateView, which runs before onActivityCreated, so it is set
    // here.
    adCommonBannerView.show();
  }
}
