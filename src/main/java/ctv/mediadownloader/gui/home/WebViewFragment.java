/*
 * Hosts an in-app browser that opens the URL supplied by the host activity (falling back to a
 * YouTube address) and mirrors each finished page's URL into the host's action bar title. Each
 * finished page, and each mobile YouTube user_watch resource, starts a background Detect crawl
 * whose results go to the host, to a count badge and to QueueFragment. The host activity must
 * implement WebFragmentCom, because the clients, the popup dialog and the crawl task all report
 * through it. The control button and the chrome client share the webState flag to switch between
 * stop and reload icons. The static fragment field holds this instance only from onResume until
 * onPause.
 */
package ctv.mediadownloader.gui.home;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import ctv.mediadownloader.R;
import ctv.mediadownloader.craw.Main;
import ctv.mediadownloader.googleana.MyApplication;
import ctv.mediadownloader.googleana.TrackerName;
import ctv.mediadownloader.object.DownloadObject;
import ctv.mediadownloader.view.MyWebView;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

public class WebViewFragment extends Fragment {
    /**
     * Host callbacks, cast from the activity in onAttach; the cast throws ClassCastException if
     * the activity does not implement WebFragmentCom.
     */
    WebFragmentCom com;
    RelativeLayout actionBar;
    private MyWebView webView;
    private ProgressBar progressBar;
    private ImageView back;
    private ImageView forward;
    private ImageView control;
    private ImageView download;
    TextView count;
    private WebViewClient client;
    private WebChromeClient chromeClient;

    PopUpDialog popUpDialog;
    /**
     * Set to this instance in onResume and cleared in onPause, so it is non-null only while the
     * fragment is resumed.
     */
    public static WebViewFragment fragment;

    /**
     * STATE_LOAD means a page is loading and control shows the stop icon; STATE_STOP means it is
     * idle and control offers reload.
     */
    private static final int STATE_LOAD = 0;
    private static final int STATE_STOP = 1;
    /**
     * Written both by the control click listener and by onProgressChanged, so a load that is
     * already under way also flips it to STATE_LOAD.
     */
    int webState = STATE_STOP;
    int width = -1;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        com = (WebFragmentCom) activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.webview, container, false);

        webView = (MyWebView) view.findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);

        progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
        back = (ImageView) view.findViewById(R.id.back);
        forward = (ImageView) view.findViewById(R.id.forward);
        control = (ImageView) view.findViewById(R.id.control);
        download = (ImageView) view.findViewById(R.id.download);
        count = (TextView) view.findViewById(R.id.count);

        // popUpDialog is created in onActivityCreated, which runs after onCreateView, so it exists
        // before any click can arrive.
        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                download.setImageDrawable(getResources().getDrawable(R.drawable.downloadmanagre_icon));
                count.setVisibility(View.GONE);
                popUpDialog.show(getFragmentManager(), "");
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.tran));
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    // With no web history left, back leaves the browser for the home screen.
                    com.setFragment(HomeActivity.KEY_HOMEFRAGMENT);
                }
            }
        });

        forward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forward.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.tran));
                if (webView.canGoForward()) {
                    webView.goForward();
                }
            }
        });

        control.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When idle, reload and switch to the stop icon; when loading, stop and switch to
                // the reload icon.
                if (webState == STATE_STOP) {
                    webView.reload();
                    control.setImageDrawable(getResources().getDrawable(R.drawable.stopload));
                    webState = STATE_LOAD;
                } else {
                    webView.stopLoading();
                    control.setImageDrawable(getResources().getDrawable(R.drawable.reload));
                    webState = STATE_STOP;
                }
            }
        });

        client = new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                Log.d("onLoadResource", url);
                // Mobile YouTube loads videos via user_watch; rebuild the watch link from its video_id
                if (url.startsWith("http://m.youtube.com/user_watch?")) {
                    int index_start = url.lastIndexOf("video_id=");
                    String temp_url = url.substring(index_start);
                    int index_end = temp_url.indexOf("&");
                    if (index_end < 0) {
                        index_end = temp_url.length();
                    }
                    String valueLink = temp_url.substring(0, index_end).replace("video_id=", "");
                    detect("http://m.youtube.com/watch?v=" + valueLink);
                    Log.d("onLoadResource", "http://m.youtube.com/watch?v=" + valueLink);
                    // Tracked under the site root rather than the full resource URL.
                    sendTracker("http://m.youtube.com");
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Updates the title and the host's stored URL, then crawls and tracks the URL of
                // the page that finished.
                actionBar = (RelativeLayout) com.getMActionBar();
                TextView tv = (TextView) actionBar.findViewById(R.id.title);
                tv.setText(url);
                com.setUrl(url);
                detect(url);
                sendTracker(url);
            }
        };

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(client);
        webView.setWebChromeClient(chromeClient = new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Progress strictly between 0 and 100 counts as loading and shows the bar; 0 or
                // 100 hides the bar and returns the control to the idle state.
                if (newProgress > 0 && newProgress < 100) {
                    if (webState == STATE_STOP) {
                        control.setImageDrawable(getResources().getDrawable(R.drawable.stopload));
                        webState = STATE_LOAD;
                    }
                    if (progressBar.getVisibility() == View.GONE)
                        progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                } else {
                    progressBar.setVisibility(View.GONE);
                    if (webState == STATE_LOAD) {
                        // The idle icon set here is icon_refresh, a different drawable from the
                        // reload icon the control click sets.
                        control.setImageDrawable(getResources().getDrawable(R.drawable.icon_refresh));
                        webState = STATE_STOP;
                    }
                }
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // On dismissal the download icon shows its pressed drawable, the count badge is hidden and
        // the host is told through onDissmissDialog.
        popUpDialog = new PopUpDialog() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                super.onDismiss(dialog);
                download.setImageDrawable(getResources().getDrawable(R.drawable.text_downloadmanager_pressed));
                count.setVisibility(View.GONE);
                com.onDissmissDialog();
            }
        };

        actionBar = (RelativeLayout) com.getMActionBar();
        TextView tv = (TextView) actionBar.findViewById(R.id.title);
        // The host supplies the starting URL; null falls back to the YouTube home page.
        String sUrl = com.getUrl();
        if (sUrl == null)
            sUrl = "https://youtube.com";
        tv.setText(sUrl);
        // The crawl of the starting URL begins at once, alongside the page load; onPageFinished
        // starts another one when loading completes, and that one cancels this one if it is still
        // running.
        detect(sUrl);
        webView.loadUrl(sUrl);
        // One screen-view hit is sent each time the host activity is created.
        Tracker t = ((MyApplication) getActivity().getApplication()).getTracker(TrackerName.APP_TRACKER);
        t.setScreenName("WebView");
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    private void sendTracker(String url) {
        String sUrl = null;
        if (url.contains("youtube.com")) {
            sUrl = "https://youtube.com";
        } else if (url.contains("nhac.vui.vn")) {
            sUrl = "http://nhac.vui.vn";
        } else if (url.contains("chiasenhac.com")) {
            sUrl = "http://chiasenhac.com";
        } else if (url.contains("mp3.zing.vn")) {
            sUrl = "http://mp3.zing.vn";
        } else if (url.contains("nhaccuatui.com")) {
            sUrl = "http://nhaccuatui.com";
        } else if (url.contains("nhacso")) {
            sUrl = "http://nhacso.net";
        } else if (url.contains("keeng.vn")) {
            sUrl = "http://keeng.vn";
        } else {
            sUrl = url;
        }
        Tracker tracker = ((MyApplication) getActivity().getApplication()).getTracker(TrackerName.APP_TRACKER);
        // Sends the event with category "web" and the site root as its action.
        tracker.send(new HitBuilders.EventBuilder("web", sUrl).build());
    }

    @Override
    public void onStop() {
        super.onStop();
        // With the chrome client removed, onProgressChanged no longer fires, so the progress bar
        // and control icon stop updating until onResume sets it again.
        webView.setWebChromeClient(null);
    }

    @Override
    public void onPause() {
        super.onPause();
        // WebView.onPause is called reflectively
        try {
            // Any reflection failure is only printed, and the pause still completes.
            Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null).invoke(webView, (Object[]) null);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        fragment = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Returns true only when it actually navigated back; it returns false when the view is not yet
     * created or there is no back history.
     */
    public boolean backWeb() {
        boolean steppedBack = false;
        if (this.webView != null && this.webView.canGoBack()) {
            this.webView.goBack();
            steppedBack = true;
        }
        return steppedBack;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
            // Restores the chrome client removed in onStop, so progress updates resume.
            webView.setWebChromeClient(chromeClient);
        }
        fragment = this;
    }

    /**
     * The most recently started crawl task.
     */
    Detect detect;

    private void detect(String url) {
        // A running or finished task is cancelled, and a new Detect is made each time because an
        // AsyncTask can execute only once.
        if (detect != null && detect.getStatus() != AsyncTask.Status.PENDING) {
            detect.cancel(true);
        }
        detect = new Detect();
        detect.execute(url);
    }

    private class Detect extends AsyncTask<String, Void, Void> {
        /**
         * Starts empty and is replaced by the crawl result in doInBackground.
         */
        ArrayList<DownloadObject> detects;

        public Detect() {
            detects = new ArrayList<>();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the crawl, letting the host react before any results
            // exist.
            com.onCrawing();
        }

        @Override
        protected Void doInBackground(String... params) {
            // Main.download runs on a background thread; the empty publishProgress call only
            // reaches the pass-through onProgressUpdate.
            detects = Main.download(params[0]);
            publishProgress();
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            com.onCrawed(detects);
            count.setVisibility(View.VISIBLE);
            count.setText(String.valueOf(detects.size()));
            QueueFragment.add(detects);
        }
    }
}
