/*
 * A dialog fragment that inflates its frame layout and places an AvailableFragment in it as a
 * child fragment.
 */
package ctv.mediadownloader.gui.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ctv.mediadownloader.R;

/**
 * The popup of the web screen's download icon: it shows AvailableFragment.
 */
public class PopUpDialog extends DialogFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.popup_dialog, container, false);
        // This is skipped on restore, because the child fragment manager brings back the earlier
        // fragment; replacing it again would discard that one.
        if (savedInstanceState == null)
            getChildFragmentManager().beginTransaction().replace(R.id.frame, new AvailableFragment()).commit();
        return view;
    }
}
