// Stand-in for TuSDK's TuAlbumListFragment: lists the MediaStore albums below its layout; a tap selects one.
package org.lasque.tusdk.impl.components.album;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.List;

import org.lasque.tusdk.core.utils.sqllite.AlbumSqlInfo;
import org.lasque.tusdk.impl.activity.TuFragment;

public class TuAlbumListFragment extends TuFragment {

    public interface TuAlbumListFragmentDelegate extends TuFragmentDelegate {
        void onTuAlbumFragmentSelected(TuAlbumListFragment fragment, AlbumSqlInfo album);
    }

    private TuAlbumListFragmentDelegate delegate;

    /** The stand-in ships no layout of its own. */
    public static int getLayoutId() {
        return 0;
    }

    public void setDelegate(TuAlbumListFragmentDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    protected void loadView(ViewGroup rootView) {
        final List<AlbumSqlInfo> albums = MediaStoreAlbums.albums(getActivity());
        ListView list = new ListView(getActivity());
        list.setAdapter(new ArrayAdapter<AlbumSqlInfo>(getActivity(), android.R.layout.simple_list_item_1, albums));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                delegate.onTuAlbumFragmentSelected(TuAlbumListFragment.this, albums.get(position));
            }
        });
        rootView.addView(list, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
