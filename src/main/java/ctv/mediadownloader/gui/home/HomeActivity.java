/*
 * Hosts a navigation drawer that swaps five screens, keyed 0 to 4, into one content frame, and
 * implements each screen's callback interface so those screens reach the activity and, through it,
 * the download Service. It binds to the Service, or takes the instance from an existing static
 * binder, and forwards download operations to it; most of those forwarding methods dereference
 * service directly, so they assume binding has finished. While resumed, it listens for download
 * broadcasts, pushing new or finished items into the static fragment instances, and for
 * connectivity changes. The current screen index and URL are saved across recreation and restored
 * in onCreate, and the back key is routed by that same index.
 */
package ctv.mediadownloader.gui.home;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import archer.adfplay.utils.SettingManager;

import com.google.android.gms.analytics.GoogleAnalytics;

import ctv.mediadownloader.R;
import ctv.mediadownloader.gui.adapter.NavigationAdapter;
import ctv.mediadownloader.object.DownloadObject;
import ctv.mediadownloader.service.IntentKey;
import ctv.mediadownloader.service.MyBinder;
import ctv.mediadownloader.service.Service;

import java.util.ArrayList;
import java.util.LinkedList;

public class HomeActivity extends ActionBarActivity implements DownloadingFraCom, HomeFraCom,
  LocationFraCom, AvailableFraCom, WebFragmentCom,QueueFragmentCom
  {
  BroadcastReceiver receiver;
  BroadcastReceiver connectionReceiver;
  private RelativeLayout actionBar;
  DrawerLayout mDrawerLayout;
  ListView mDrawerList;
  ActionBarDrawerToggle mDrawerToggle;
  /**
   * These keys are both drawer row positions and setFragment arguments, because onItemClick passes
   * the clicked row position straight to setFragment.
   */
  public static final int KEY_HOMEFRAGMENT = 0;
  public static final int KEY_WEBFRAGMENT = 1;
  public static final int KEY_LOCATIONFRAGMENT = 2;
  public static final int KEY_DOWNLOADINGFRAGMNET = 3;
  public static final int KEY_FRAGMENTQUEUE = 4;
  public static final String URL_KEY = "URL";

  public static final String FRAGMENT_KEY = "FRAGMENT";
  /**
   * Stays null until onServiceConnected runs when a fresh bind was needed; getDownloaded checks
   * for null, but the other forwarding methods do not.
   */
  Service service;
  String url;
  /**
   * Holds the result of the last crawl. onCrawing sets it to null, so getCrawed returns null while
   * a crawl is in progress.
   */
  ArrayList<DownloadObject> crawedObjects;

  @Override
  protected void onCreate( Bundle savedInstanceState ) {
    super.onCreate( savedInstanceState );
    setContentView( R.layout.home_ac );
    SettingManager manager = new SettingManager( this,"tainhac_crawler" );
    manager.initSetting();
    getSupportActionBar().setBackgroundDrawable( getResources().getDrawable( R.drawable.topbar ) );
    getSupportActionBar().setDisplayShowCustomEnabled( true );
    getSupportActionBar().setDisplayShowTitleEnabled( false );
    getSupportActionBar().setDisplayHomeAsUpEnabled( true );
    getSupportActionBar().setDisplayUseLogoEnabled( false );
    getSupportActionBar().setDisplayShowHomeEnabled( false );

    getSupportActionBar().setHomeButtonEnabled( true );
    getSupportActionBar().setIcon( null );
    LayoutInflater inflater = (LayoutInflater)getSystemService( Context.LAYOUT_INFLATER_SERVICE );
    // This inflated view is the custom action bar content, and setFragment looks up its title
    // TextView on every screen change.
    actionBar = (RelativeLayout)inflater.inflate( R.layout.actionbar_home,null );
    getSupportActionBar().setCustomView( actionBar,new ActionBar.LayoutParams( ActionBar.LayoutParams.MATCH_PARENT,ActionBar.LayoutParams.MATCH_PARENT ) );
    getSupportActionBar().show();
    // With an existing static binder the Service instance is available at once; otherwise binding
    // is asynchronous and service remains null until the connection callback fires.
    if(Service.getBinder() == null) {
      bindService();
    }
    else service = Service.getBinder().getService();
    getSupportActionBar().setDisplayShowCustomEnabled( true );
    mDrawerLayout = (DrawerLayout)findViewById( R.id.drawer_layout );
    mDrawerList = (ListView)findViewById( R.id.left_drawer );
    Resources resources = getResources();
    // The order of these five icons fixes drawer rows 0 to 4, so it must stay aligned with the
    // KEY_ constants.
    Drawable[] icons = {resources.getDrawable( R.drawable.icon_home_normal ),resources.getDrawable( R.drawable.icon_trinhduyet_normal )
       ,resources.getDrawable( R.drawable.icon_datai_normal ),resources.getDrawable( R.drawable.icon_dangtai_normal )
       ,resources.getDrawable( R.drawable.icon_chotai_normal )};
    NavigationAdapter navigationAdapter = new NavigationAdapter(this,-1,icons);
    mDrawerList.setAdapter( navigationAdapter );
    mDrawerList.setOnItemClickListener( new ListView.OnItemClickListener() {
      @Override
      public void onItemClick( AdapterView<?> parent,View view,int position,long id ) {
        setFragment(position);
        mDrawerLayout.closeDrawers();
      }
    } );
    mDrawerToggle = new ActionBarDrawerToggle( this,mDrawerLayout,R.drawable.icon_menu,
       R.string.drawer_open,R.string.drawer_close ) {
      public void onDrawerClosed( View view ) {
        super.onDrawerClosed( view );
        invalidateOptionsMenu();
      }

      public void onDrawerOpened( View drawerView ) {
        super.onDrawerOpened( drawerView );
        invalidateOptionsMenu();
        // Hides any open soft keyboard whenever the drawer opens.
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mDrawerList.getWindowToken(), 0);
      }

    };
    mDrawerLayout.setDrawerListener( mDrawerToggle );
    getSupportActionBar().setDisplayShowHomeEnabled( false );
    getSupportActionBar().setDisplayUseLogoEnabled( false );
    getSupportActionBar().setDisplayShowTitleEnabled( false );
    getSupportActionBar().setDisplayShowCustomEnabled( true );
    // Saved "fra" is the old positionFragment. A value of -1 falls back to home, and the web
    // screen is rebuilt through loadWeb so url is set before the fragment, with a YouTube address
    // used when no URL was saved. Because positionFragment starts at -1 in the new instance,
    // setFragment never skips the restored index.
    if(savedInstanceState==null)
      setFragment( KEY_HOMEFRAGMENT );
    else {
      int po = savedInstanceState.getInt( "fra",-1 );
      if(po==-1) setFragment( KEY_HOMEFRAGMENT );
      else if(po==KEY_WEBFRAGMENT)
      {
        String url = savedInstanceState.getString("url");
        if(url==null) url ="https://youtube.com";
        loadWeb( url );
      }else setFragment( po );

    }
  }
  @Override
  protected void onStart( ) {
    super.onStart( );
    SettingManager.checkUpdate( this );
    // Analytics start is paired with reportActivityStop in onStop.
    GoogleAnalytics.getInstance( this ).reportActivityStart( this );
  }
  /**
   * BIND_AUTO_CREATE starts the Service if needed; the connection is kept in serviceConnection,
   * and a disconnect leaves the last service reference in place.
   */
  private void bindService( ) {
    Intent intent = new Intent( this,Service.class );
    serviceConnection = new ServiceConnection() {
      @Override
      public void onServiceConnected( ComponentName name,IBinder service ) {
        HomeActivity.this.service = ((MyBinder)service).getService();
      }

      @Override
      public void onServiceDisconnected( ComponentName name ) {
      }
    };
    bindService( intent,serviceConnection,BIND_AUTO_CREATE );
  }

  @Override
  public boolean onPrepareOptionsMenu( Menu menu ) {
    return super.onPrepareOptionsMenu( menu );
  }



  @Override
  protected void onPostCreate( Bundle savedInstanceState ) {
    super.onPostCreate( savedInstanceState );

    // Synchronises the toggle's drawer indicator with the drawer state after any restore.
    mDrawerToggle.syncState();

  }

  @Override
  public void onConfigurationChanged( Configuration newConfig ) {
    super.onConfigurationChanged( newConfig );
    mDrawerToggle.onConfigurationChanged( newConfig );
  }

  @Override
  public boolean onOptionsItemSelected( MenuItem item ) {
    // The toggle consumes home-button taps to open or close the drawer; everything else goes to
    // the default handling.
    if(mDrawerToggle.onOptionsItemSelected( item )){
      return true;
    }else return super.onOptionsItemSelected( item );


  }
  /**
   * Index of the screen on show, or -1 before the first setFragment. setFragment compares against
   * it to skip reselection, and onKeyDown and onSaveInstanceState read it.
   */
  int positionFragment = -1;

  /**
   * Back is handled here and every other key goes to super.onKeyDown. Back closes an open drawer,
   * else asks before exiting on home, steps back through web history on the web screen, and
   * returns to home elsewhere.
   */
  @Override
  public boolean onKeyDown( int keyCode,KeyEvent event ) {
    if(keyCode==KeyEvent.KEYCODE_BACK)
    {
      if(mDrawerLayout.isDrawerOpen( Gravity.LEFT ))
        mDrawerLayout.closeDrawers();

      else if(positionFragment==KEY_HOMEFRAGMENT){
        AlertDialog.Builder builder = new AlertDialog.Builder( this );
        builder.setTitle( "thoát" );
        builder.setMessage( "bạn thật sự muốn thoát ?" );
        builder.setNeutralButton( "ok",new DialogInterface.OnClickListener() {
          @Override
          public void onClick( DialogInterface dialog,int which ) {
            finish();
          }
        } );
        builder.setNegativeButton( "hủy",new DialogInterface.OnClickListener() {
          @Override
          public void onClick( DialogInterface dialog,int which ) {
            dialog.dismiss();
          }
        } );
        builder.show();
      }else{
        if(positionFragment ==KEY_WEBFRAGMENT){
          // Uses the static WebViewFragment instance and returns home only when backWeb returns
          // false.
          if(!WebViewFragment.fragment.backWeb())
          setFragment( KEY_HOMEFRAGMENT );
        }else setFragment( KEY_HOMEFRAGMENT );
      }
      // Back is consumed in every branch, so the activity closes on back only through the dialog's
      // ok button.
      return true;
    }
    return super.onKeyDown( keyCode,event );
  }
  public Service getService( ) {
    return service;
  }

  String[] urls = {"http://chiasenhac.com/","http://m.keeng.vn/","http://nhacso.net/","http://m.nhaccuatui.com/","http://m.nhac.vui.vn/","https://m.youtube.com/","http://m.mp3.zing.vn/"};
  @Override
  protected void onStop( ) {
    super.onStop( );
    GoogleAnalytics.getInstance( this ).reportActivityStop( this );
  }
  ServiceConnection serviceConnection;
  @Override
  protected void onResume( ) {
    super.onResume( );
    // This receiver is built once and reused, while connectionReceiver is built again on every
    // resume. Both are only registered between onResume and onPause.
    if(receiver==null)
      receiver = new BroadcastReceiver() {
        @Override
        public void onReceive( Context context,Intent intent ) {
          // A missing id arrives as -1 and is still passed to service.getObject; the service must
          // already be bound here.
          long id = intent.getLongExtra( IntentKey.ID,-1 );
          DownloadObject object = service.getObject( id );
          int event = intent.getIntExtra( IntentKey.EVENT,-1 );
          // The three event checks are independent ifs, and each fragment update happens only when
          // that fragment's static instance exists; the completion toast shows even when no screen
          // is updated.
          if(event==IntentKey.ADDDOWNLOAD) {

            if(DownloadingFragment.fragment!=null)
            DownloadingFragment.fragment.add( object );

          }
          if(event==IntentKey.DOWNLOADCOMPLETE) {
            if(LocationFragment.fragment!=null)
            LocationFragment.fragment.add( object );
            Toast.makeText( HomeActivity.this,"File : "+object.getFileName()+" đã tải xong",Toast.LENGTH_SHORT ).show();
          }
          if(event==IntentKey.ERROR){
            AlertDialog.Builder builder = new AlertDialog.Builder( HomeActivity.this );
            builder.setTitle( "Lỗi" );
            builder.setMessage( "Mất kết nối hoặc hết bộ nhớ" );
            builder.setNeutralButton( "ok",new DialogInterface.OnClickListener() {
              @Override
              public void onClick( DialogInterface dialog,int which ) {
                dialog.dismiss();
              }
            } );
            builder.show();
          }

        }
      };
    // Shows a dialog when the network connection is lost
    connectionReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive( Context context,Intent intent ) {
        // Broadcasts without extras are ignored.
        if (intent == null || intent.getExtras() == null)
          return;

        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = manager.getActiveNetworkInfo();
        boolean lost =false;
        // A loss is a DISCONNECTED active network or EXTRA_NO_CONNECTIVITY set to true. A null
        // active network with the flag absent counts as connected and sets isNetWork to true.
        if(ni != null && ni.getState() == NetworkInfo.State.DISCONNECTED ){

          lost = true;
        }else if(intent.getBooleanExtra( ConnectivityManager.EXTRA_NO_CONNECTIVITY , false)){
          lost = true;
        }

        if (lost) {
          // The dialog shows only when isNetWork is true, and clears it, so of two loss
          // broadcasts in a row only the first shows a dialog; a broadcast without a loss sets it
          // again.
          if(isNetWork){
          AlertDialog.Builder builder = new AlertDialog.Builder( context );
          builder.setTitle( "Lỗi " );
          builder.setMessage( "Mất kết nối " );
          builder.setNeutralButton( "ok",new DialogInterface.OnClickListener() {
            @Override
            public void onClick( DialogInterface dialog,int which ) {
              dialog.dismiss();
            }
          } );
          builder.show();
            isNetWork=false;
          }

        }else isNetWork=true;
      }
    };
    // Both receivers are registered only here and unregistered in onPause, so broadcasts sent
    // while the activity is paused are not seen.
    registerReceiver( connectionReceiver,new IntentFilter( ConnectivityManager.CONNECTIVITY_ACTION ) );
    registerReceiver( receiver,new IntentFilter( IntentKey.INTENTFILTER ) );
  }
  /**
   * Starts true so that the first loss after launch shows a dialog.
   */
  boolean isNetWork = true;

  @Override
  protected void onPause( ) {
    super.onPause( );
    // receiver is non-null here because onResume always runs before onPause and creates it when
    // missing.
    unregisterReceiver( receiver );
    unregisterReceiver( connectionReceiver );
  }

  @Override
  public void onBackPressed( ) {
    super.onBackPressed( );
  }

  @Override
  public void setFragment( final int position ) {
    // Reselecting the current screen does nothing. For example, loadWeb on the web screen with a
    // new URL updates url, but setFragment(1) then neither replaces the fragment nor changes the
    // title.
    if(position!=positionFragment) {
      TextView tv_title = (TextView)actionBar.findViewById( R.id.title );
      switch(position) {
        case KEY_HOMEFRAGMENT:
          // Each case replaces content_frame with a new fragment instance, so a screen's previous
          // fragment state is not kept when switching back to it.
          getSupportFragmentManager().beginTransaction().replace( R.id.content_frame,
             new HomeFragment() ).commit();
          tv_title.setText( "Media Downloader" );
          break;
        case KEY_WEBFRAGMENT:
          getSupportFragmentManager().beginTransaction().replace( R.id.content_frame,
             new WebViewFragment() ).commit();
          // The web title shows whatever url holds, which loadWeb or setUrl set beforehand.
          tv_title.setText( url );
          break;
        case KEY_LOCATIONFRAGMENT:
          getSupportFragmentManager().beginTransaction().replace( R.id.content_frame,
             new LocationFragment() ).commit();
          tv_title.setText( "Đã tải" );
          break;
        case KEY_DOWNLOADINGFRAGMNET:
          getSupportFragmentManager().beginTransaction().replace( R.id.content_frame,
             new DownloadingFragment() ).commit();
          tv_title.setText( "Đang tải" );
          break;
        case KEY_FRAGMENTQUEUE:
          getSupportFragmentManager().beginTransaction().replace( R.id.content_frame,
             new QueueFragment() ).commit();
          tv_title.setText( "Chờ tải" );
          break;


      }
      // Updated even for an index outside 0 to 4, although no case then changed the screen.
      positionFragment=position;
    }


  }

  @Override
  public ActionBar getMSupportActionBar( ) {
    return getSupportActionBar();
  }

  @Override
  public void loadWeb( String url ) {
    // url must be set before setFragment, because the web case reads it for the title.
    this.url =url;
    setFragment( KEY_WEBFRAGMENT );
  }

  @Override
  public LinkedList<DownloadObject> getDownloaded( ) {
    // Returns an empty list before the Service is bound, unlike the methods below, which call
    // service directly.
    return service != null ? service.getDownloaded() : new LinkedList<DownloadObject>();
  }

  @Override
  public LinkedList<DownloadObject> getNotDownloadComplete( ) {
    return service.getNotDownloadComplete();
  }

  @Override
  public void deleteObject( DownloadObject object ) {
    service.removeObject( object );
  }

  @Override
  public void resumeDownload( DownloadObject object ) {
    service.resumeDownload( object );
  }

  @Override
  public void startDownload( DownloadObject object ) {
    service.startDownload( object );

  }

  @Override
  public void pauseDownload( DownloadObject object ) {
    service.pauseDownload( object );

  }

  @Override
  public void setUrl( String url ) {
      this.url = url;
  }

  @Override
  public String getUrl( ) {
    return url;
  }

  @Override
  public View getMActionBar( ) {
    return actionBar;
  }

  @Override
  public void onCrawing( ) {
    // Clears the old result so screens created during the crawl see null from getCrawed.
    crawedObjects = null;
  }

  @Override
  public void onCrawed( ArrayList<DownloadObject> objects ) {
      // Kept for screens created later, which read it through getCrawed, and also pushed to the
      // live AvailableFragment instance when one exists.
      this.crawedObjects = objects;
    if(AvailableFragment.fragment!=null)
      AvailableFragment.fragment.setCrawed( objects );

  }

  @Override
  public void onDissmissDialog( ) {

  }

  @Override
  public ArrayList<DownloadObject> getCrawed( ) {
    return crawedObjects;
  }

  /**
   * These public helpers are outside the callback interfaces; callers reach them with the concrete
   * activity, and each needs a bound service.
   */
  public boolean rename(DownloadObject object,String to){
   return service.renameObject( object,to );
  }
  public DownloadObject isExist(String fileName){
    return service.isExist( fileName );
  }
  public void download(DownloadObject object){
    service.addObject( object );
  }

  @Override
  protected void onSaveInstanceState( Bundle outState ) {
    super.onSaveInstanceState( outState );
    // The keys "fra" and "url" must match those read in onCreate.
    outState.putInt( "fra",positionFragment );
    outState.putString( "url",url );

  }
}
