/*
 * Lets the user give a downloaded file a new base name through a custom dialog tied to one
 * HomeActivity. show() stores the LocationView and its DownloadObject, clears the input and opens
 * the dialog. Pressing OK runs submit(), which asks the activity to rename the file and then
 * refreshes the row's name label or shows an error alert; Cancel only dismisses. The static
 * instance is reused until a different activity asks for one.
 */
package ctv.mediadownloader.gui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import ctv.mediadownloader.R;
import ctv.mediadownloader.gui.home.HomeActivity;
import ctv.mediadownloader.object.DownloadObject;
import ctv.mediadownloader.view.LocationView;

import org.apache.commons.io.FilenameUtils;

/**
 * One shared dialog for the activity shown; a new activity, as after recreation, gets a new one.
 */
public class RenameDialog {
    Dialog customDialog;
    Button ok,cancel;
    TextView tv;
    EditText editText;
    HomeActivity activity;
    /**
     * Holds the last created dialog; instance() compares its activity with the caller's by
     * reference.
     */
    static RenameDialog dialog;
    LocationView view;

    /**
     * Later calls with the same activity return the same instance.
     */
    public static RenameDialog instance(HomeActivity activity) {
        if(dialog == null || dialog.activity != activity) dialog = new RenameDialog(activity);

        return dialog;
    }

    private RenameDialog(final HomeActivity activity) {
        this.activity = activity;
        customDialog = new Dialog(activity);
        // A window feature must be requested before setContentView adds content, so this order is
        // required.
        customDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        customDialog.setContentView(R.layout.renamedialog);
        ok = (Button) customDialog.findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // submit reads the object and view stored by the latest show(), so OK only works
                // after show() has run.
                submit();
                customDialog.dismiss();

            }
        });

        cancel = (Button) customDialog .findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
            }
        });
        tv = (TextView) customDialog.findViewById(R.id.name);
        editText = (EditText) customDialog.findViewById(R.id.editname);
    }

    private void submit(){

        String newName = editText.getText().toString();
        // Compares without the extension because the user types a base name; for "clip.mp4",
        // typing "clip" leaves the file untouched, and an empty entry is skipped too.
        String oldName = FilenameUtils.removeExtension(object.getFileName());

        if(newName != null
                && newName.length() != 0
                && !newName.equals(oldName)){
            boolean res = activity.rename(object,newName);
            // On success the label is refilled from the object's file name after rename returns,
            // not from newName, so it shows the name the object now holds, extension included.
            if(res) view.getName().setText(view.getObject().getFileName());
            else {

                AlertDialog.Builder builder =  new AlertDialog.Builder(activity);
                builder.setMessage("Không tìm thấy tệp tin hoặc tên bị trùng ");
                builder.setTitle("Lỗi");
                builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();

            }
        }
    }
    DownloadObject object;
    public DownloadObject getObject() {
        return object;
    }

    public void show(LocationView view) {
        this.view = view;
        // Clears the input on every show, since the same dialog is reused for different rows.
        editText.setText("");
        customDialog.show();
        object = view.getObject();
        tv.setText(view.getObject().getFileName());
    }
}
