/*
 * Shows a paster theme preview with its name, plus close and use actions. Only the constructor
 * that takes a theme inflates the layout, and setData and both listener setters look up views in
 * that layout, so they need a dialog built that way. GIF previews are downloaded to a file and
 * played as an animated drawable. Other images, and GIFs that fail to decode, go through the
 * shared image loader.
 */
package com.galranex.wawa.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.util.GifDataDownloader;
import com.common.util.GifDownloadDelegator;
import com.galranex.wawa.R;
import com.galranex.wawa.WawaApplication;
import com.galranex.wawa.model.paster.PasterTheme;
import com.galranex.wawa.util.ImageLoaderHelper;

import java.io.File;
import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;

public class CustomThemeDialog extends Dialog {

    private TextView titleView;
    private ImageView imageView;
    private View closeView;
    private View doView;

    public CustomThemeDialog(Context context) {
        super(context);
    }

    public CustomThemeDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.activity_camera_process_theme_dialog);
    }

    protected CustomThemeDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public void setData(final PasterTheme pasterTheme) {
        titleView = (TextView) findViewById(R.id.titleName);
        titleView.setText(pasterTheme.getName());
        imageView = (ImageView) findViewById(R.id.preview);

        // GIF detection only checks whether the URL ends in "gif" in any case: "a.GIF" counts, but
        // a URL with a query string after the extension goes to the image loader.
        if (pasterTheme.getImgURL().toLowerCase().endsWith("gif")) {
            // The default icon stands in until the download callback replaces it; otherwise
            // nothing would be drawn while the file downloads.
            imageView.setImageResource(R.drawable.icon_default);
            GifDataDownloader.getInstance().get(pasterTheme.getImgURL(), new GifDownloadDelegator() {
                @Override
                public void onSuccess(String filePath) {
                    try {
                        GifDrawable gifFromFile = new GifDrawable(new File(filePath));
                        imageView.setImageDrawable(gifFromFile);
                    } catch (IOException ioError) {
                        // If the downloaded file cannot be decoded as a GIF, the same URL is
                        // handed to the image loader instead.
                        ImageLoaderHelper.displayImage(imageView, pasterTheme.getImgURL(), WawaApplication.displayImageOptions);
                    }
                }
            });
        } else {
            ImageLoaderHelper.displayImage(imageView, pasterTheme.getImgURL(), WawaApplication.displayImageOptions);
        }

    }

    public void setOnCloseListener(View.OnClickListener onClickListener) {
        // The view is looked up on each call; the listener gets the clicked view, not the dialog,
        // and the dialog is not dismissed for it.
        closeView = findViewById(R.id.icon_close);
        closeView.setOnClickListener(onClickListener);
    }

    public void setOnPositiveListener(View.OnClickListener onClickListener) {
        doView = findViewById(R.id.use);
        doView.setOnClickListener(onClickListener);
    }
}
