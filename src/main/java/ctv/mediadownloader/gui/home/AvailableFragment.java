/*
 * Shows crawl results inside a header-and-content layout. onAttach takes the activity as
 * AvailableFraCom. onActivityCreated publishes this fragment in the static field and passes the
 * activity's current results to setCrawed. A null result spins a loading image; a list stops the
 * spinner, hides the header, and fills the content with either an empty-state layout or a ListView
 * backed by AvailableAdapter.
 */
package ctv.mediadownloader.gui.home;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import ctv.mediadownloader.R;
import ctv.mediadownloader.gui.adapter.AvailableAdapter;
import ctv.mediadownloader.object.DownloadObject;

import java.util.ArrayList;

public class AvailableFragment extends Fragment{
    private LinearLayout contentFrame,load;
    private AvailableFraCom com;
    RotateAnimation animation;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement AvailableFraCom, or this cast throws.
        com =  (AvailableFraCom) activity;
    }


    /**
     * Non-null from onActivityCreated until onStop, so other code can reach the visible fragment
     * and call setCrawed later.
     */
    public static AvailableFragment fragment;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.popup_listavail, container, false);
        contentFrame =  (LinearLayout) view.findViewById(R.id.content_frame);
        load =  (LinearLayout) view.findViewById(R.id.header);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        fragment = this;
        setCrawed(com.getCrawed());
    }

    @Override
    public void onStop() {
        super.onStop();
        fragment = null;
    }

    public void setCrawed(ArrayList<DownloadObject> objects) {
        View view;
        if(objects == null){
            // still crawling: show the loading spinner



            animation = (RotateAnimation) AnimationUtils.loadAnimation(
                    getActivity(), R.anim.rotation);

            // Restarting the animation when it ends keeps the spinner turning until setCrawed
            // receives a list.
            animation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    animation.start();

                }
            });

            ImageView loading = (ImageView)load.findViewById(R.id.image);
            loading.setAnimation(animation);
            loading.startAnimation(animation);

        }else{
            // Null when the first call already carried a list.
            if (animation != null) animation.cancel();
            load.setVisibility(View.GONE);

            if(objects.size() == 0){

                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.popup_avail_noitem, null);
            }else{
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.popuplist, null);
                ListView listView = (ListView) view.findViewById(R.id.listview);
                // Resource -1 is never inflated, because AvailableAdapter builds its own rows in
                // getView.
                AvailableAdapter adapter =  new AvailableAdapter(getActivity(),-1,objects);
                listView.setAdapter(adapter);
            }

            // Each non-null call adds one more child to the content frame.
            contentFrame.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
        }

    }

}
