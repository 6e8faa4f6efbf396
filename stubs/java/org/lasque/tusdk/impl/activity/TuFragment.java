// Stand-in for TuSDK's TuFragment: inflates its layout, runs loadView then viewDidLoad, and opens or closes its host activity.
package org.lasque.tusdk.impl.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.core.type.ActivityAnimType;
import org.lasque.tusdk.impl.TuAnimType;
import org.lasque.tusdk.modules.components.TuSdkHelperComponent;

public abstract class TuFragment extends Fragment {

    public interface TuFragmentDelegate {
        void onComponentError(TuFragment fragment, TuSdkResult result, Error error);
    }

    private int rootViewLayoutId;
    private ViewGroup rootView;

    public int getRootViewLayoutId() {
        return rootViewLayoutId;
    }

    public void setRootViewLayoutId(int rootViewLayoutId) {
        this.rootViewLayoutId = rootViewLayoutId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(rootViewLayoutId, container, false);
        loadView(rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewDidLoad(rootView);
    }

    protected void loadView(ViewGroup rootView) {
    }

    protected void viewDidLoad(ViewGroup rootView) {
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getViewById(int id) {
        return (T) rootView.findViewById(id);
    }

    /** Asked first by the host activity; false lets the activity close. */
    public boolean onBackPressed() {
        return false;
    }

    /** The stand-in shows no progress hub, so there is none to hide. */
    public void hubDismissRightNow() {
    }

    public void dismissActivityWithAnim() {
        dismissActivityWithAnim(TuAnimType.pop);
    }

    public void dismissActivityWithAnim(ActivityAnimType anim) {
        Activity activity = getActivity();
        activity.finish();
        activity.overridePendingTransition(anim.getEnterAnim(), anim.getExitAnim());
    }

    public void presentModalNavigationActivity(TuFragment fragment) {
        new TuSdkHelperComponent(getActivity()).presentModalNavigationActivity(fragment, false);
    }

    public void presentModalNavigationActivity(TuFragment fragment, ActivityAnimType in, ActivityAnimType out, boolean filpAction) {
        new TuSdkHelperComponent(getActivity()).presentModalNavigationActivity(fragment, in, out, filpAction);
    }
}
