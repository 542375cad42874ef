/*
 * Shows an About dialog with no title bar. Its body is the about string resource, formatted with
 * the stage string and a version label built from the package info, and links in it can be tapped.
 * A close icon dismisses the dialog.
 */
package com.cydador.go.baodian.content.ui;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydador.go.baodian.jichu.R;

public class AboutDialogFragment extends DialogFragment {

    public static final String TAG = "AboutDialog";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passing 0 as the theme keeps the default dialog theme, so only the title bar is removed.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();

        String ver;
        try {
            PackageInfo pinfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            // The name and code are joined with a dot, so versionName "2.3" with versionCode 15
            // gives "2.3.15".
            ver = pinfo.versionName + "." + pinfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // If the package cannot be looked up, the label falls back to "1.0".
            ver = "1.0";
        }

        View view = inflater.inflate(R.layout.dialog_about, container);

        TextView title = view.findViewById(R.id.title);
        title.setText("关于");

        ImageView close = view.findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        TextView aboutView = view.findViewById(R.id.about);
        aboutView.setMovementMethod(LinkMovementMethod.getInstance());
        // The body is fixed at half the screen height in pixels, for example 960 on a screen 1920
        // pixels tall.
        aboutView.setHeight(metrics.heightPixels / 2);
        // The stage string fills the first format slot and the version label fills the second.
        aboutView.setText(String.format(getResources().getString(R.string.about),
                getResources().getString(R.string.stage),
                ver
        ));

        return view;
    }

}
