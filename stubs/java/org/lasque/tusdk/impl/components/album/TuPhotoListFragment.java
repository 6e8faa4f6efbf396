// Stand-in for TuSDK's TuPhotoListFragment: a grid of one album's MediaStore photos below its layout; a tap selects one.
package org.lasque.tusdk.impl.components.album;

import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.List;

import org.lasque.tusdk.core.utils.sqllite.AlbumSqlInfo;
import org.lasque.tusdk.core.utils.sqllite.ImageSqlInfo;
import org.lasque.tusdk.impl.activity.TuFragment;

public class TuPhotoListFragment extends TuFragment {

    public interface TuPhotoListFragmentDelegate extends TuFragmentDelegate {
        void onTuPhotoFragmentSelected(TuPhotoListFragment fragment, ImageSqlInfo image);
    }

    private TuPhotoListFragmentDelegate delegate;
    private AlbumSqlInfo albumInfo;

    /** The stand-in ships no layout of its own. */
    public static int getLayoutId() {
        return 0;
    }

    public void setDelegate(TuPhotoListFragmentDelegate delegate) {
        this.delegate = delegate;
    }

    public AlbumSqlInfo getAlbumInfo() {
        return albumInfo;
    }

    public void setAlbumInfo(AlbumSqlInfo albumInfo) {
        this.albumInfo = albumInfo;
    }

    @Override
    protected void loadView(ViewGroup rootView) {
        final List<ImageSqlInfo> photos = MediaStoreAlbums.photos(getActivity(), albumInfo);
        GridView grid = new GridView(getActivity());
        grid.setNumColumns(3);
        grid.setAdapter(new ArrayAdapter<ImageSqlInfo>(getActivity(), 0, photos) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView view = convertView != null ? (ImageView) convertView : new ImageView(getContext());
                view.setAdjustViewBounds(true);
                view.setImageBitmap(MediaStore.Images.Thumbnails.getThumbnail(getContext().getContentResolver(),
                        getItem(position).id, MediaStore.Images.Thumbnails.MICRO_KIND, null));
                return view;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                delegate.onTuPhotoFragmentSelected(TuPhotoListFragment.this, photos.get(position));
            }
        });
        rootView.addView(grid, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
