/*
 * Host callbacks for the web screen: action bar access, screen switching, the current URL, and
 * crawl start and results, which HomeActivity stores.
 */
package ctv.mediadownloader.gui.home;

import android.support.v7.app.ActionBar;
import android.view.View;

import ctv.mediadownloader.object.DownloadObject;

import java.util.ArrayList;

interface WebFragmentCom {
  ActionBar getMSupportActionBar( );

  void setFragment( int position );

  void setUrl( String url );

  String getUrl( );

  View getMActionBar( );

  void onCrawing( );

  void onCrawed( ArrayList<DownloadObject> objects );

  void onDissmissDialog( );
}
