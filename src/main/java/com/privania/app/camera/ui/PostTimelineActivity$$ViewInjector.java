/*
 * Binds the five views that PostTimelineActivity marks with @InjectView to its fields, and clears
 * them again. inject looks each id up through the Finder and casts the view to the field's type.
 * reset nulls the same five fields so the activity stops holding the views.
 */
package com.privania.app.camera.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.galranex.wawa.R;

public class PostTimelineActivity$$ViewInjector<T extends PostTimelineActivity> implements ButterKnife.Injector<T> {
  /**
   * Each view is required: ButterKnife's findRequiredView fails with the quoted field description
   * when the id is absent, and castView fails the same way if the view's type does not match.
   */
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.post_image, "field 'ivTimeline'");
    target.ivTimeline = (ImageView) finder.castView(view, R.id.post_image, "field 'ivTimeline'");
    view = (View) finder.findRequiredView(source, R.id.edit_timeline_text, "field 'etTimeline'");
    target.etTimeline = (EditText) finder.castView(view, R.id.edit_timeline_text, "field 'etTimeline'");
    view = (View) finder.findRequiredView(source, R.id.post_count, "field 'tvRemain'");
    target.tvRemain = (TextView) finder.castView(view, R.id.post_count, "field 'tvRemain'");
    view = (View) finder.findRequiredView(source, R.id.iv_weixin, "field 'ivWeixin'");
    target.ivWeixin = (ImageView) finder.castView(view, R.id.iv_weixin, "field 'ivWeixin'");
    view = (View) finder.findRequiredView(source, R.id.iv_weibo, "field 'ivWeibo'");
    target.ivWeibo = (ImageView) finder.castView(view, R.id.iv_weibo, "field 'ivWeibo'");
  }

  @Override public void reset(T target) {
    target.ivTimeline = null;
    target.etTimeline = null;
    target.tvRemain = null;
    target.ivWeixin = null;
    target.ivWeibo = null;
  }
}
