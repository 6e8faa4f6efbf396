// Stand-in for TuSDK's turn-and-cut editor: turns a photo by quarter turns and cuts its centre square to the cut size.
package org.lasque.tusdk.impl.components.edit;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.core.struct.TuSdkSize;
import org.lasque.tusdk.core.utils.sqllite.ImageSqlInfo;
import org.lasque.tusdk.impl.activity.TuFragment;

public class TuEditTurnAndCutFragment extends TuFragment {

    public interface TuEditTurnAndCutFragmentDelegate extends TuFragmentDelegate {
        void onTuEditTurnAndCutFragmentEdited(TuEditTurnAndCutFragment fragment, TuSdkResult result);

        boolean onTuEditTurnAndCutFragmentEditedAsync(TuEditTurnAndCutFragment fragment, TuSdkResult result);
    }

    TuSdkSize cutSize;
    private TuEditTurnAndCutFragmentDelegate delegate;
    private ImageSqlInfo imageSqlInfo;
    private TuNormalFilterView filterBar;
    private ImageView preview;
    private Bitmap source;
    private int degrees;

    public void setDelegate(TuEditTurnAndCutFragmentDelegate delegate) {
        this.delegate = delegate;
    }

    public ImageSqlInfo getImageSqlInfo() {
        return imageSqlInfo;
    }

    public void setImageSqlInfo(ImageSqlInfo imageSqlInfo) {
        this.imageSqlInfo = imageSqlInfo;
    }

    public TuNormalFilterView getGroupFilterBar() {
        return filterBar;
    }

    @Override
    protected void loadView(ViewGroup rootView) {
        preview = new ImageView(getActivity());
        preview.setAdjustViewBounds(true);
        LinearLayout buttons = new LinearLayout(getActivity());
        buttons.addView(button(android.R.drawable.ic_menu_rotate, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                degrees = (degrees + 90) % 360;
                preview.setImageBitmap(cut());
            }
        }));
        buttons.addView(button(android.R.drawable.ic_menu_crop, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deliver();
            }
        }));
        filterBar = new TuNormalFilterView(getActivity());
        filterBar.setVisibility(View.GONE);
        rootView.addView(preview, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rootView.addView(buttons);
        rootView.addView(filterBar);
    }

    private ImageButton button(int icon, View.OnClickListener listener) {
        ImageButton button = new ImageButton(getActivity());
        button.setImageResource(icon);
        button.setOnClickListener(listener);
        return button;
    }

    @Override
    protected void viewDidLoad(ViewGroup rootView) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imageSqlInfo.path, options);
        options.inSampleSize = Math.max(1, Math.min(options.outWidth, options.outHeight) / 1280);
        options.inJustDecodeBounds = false;
        source = BitmapFactory.decodeFile(imageSqlInfo.path, options);
        if (source == null) {
            delegate.onComponentError(this, null, new Error("cannot read " + imageSqlInfo.path));
            return;
        }
        degrees = imageSqlInfo.orientation;
        preview.setImageBitmap(cut());
    }

    /** The centre square of the turned photo, scaled to the cut size when one is set. */
    private Bitmap cut() {
        int side = Math.min(source.getWidth(), source.getHeight());
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - side) / 2, (source.getHeight() - side) / 2, side, side, matrix, true);
        return cutSize == null ? square : Bitmap.createScaledBitmap(square, cutSize.width, cutSize.height, true);
    }

    /** The delegate gets the result off the UI thread first; if it declines, again on the UI thread. */
    private void deliver() {
        if (source == null) {
            return;
        }
        new Thread() {
            @Override
            public void run() {
                final TuSdkResult result = new TuSdkResult();
                result.image = cut();
                if (!delegate.onTuEditTurnAndCutFragmentEditedAsync(TuEditTurnAndCutFragment.this, result)) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            delegate.onTuEditTurnAndCutFragmentEdited(TuEditTurnAndCutFragment.this, result);
                        }
                    });
                }
            }
        }.start();
    }
}
