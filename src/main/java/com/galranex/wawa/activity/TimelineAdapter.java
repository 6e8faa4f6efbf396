/*
 * Binds a Timeline post into a list row for a CommonAdapter subclass. convert ignores items that
 * are not Timeline instances and otherwise fills the row: the owner's action icon, avatar, level,
 * name and post time, then the recommend and follow buttons, the text, the like and comment
 * counters, the labels, the gif pasters and the main image. Rows are recycled, so most toggles set
 * both of their states (visible or gone, one colour or the other) and no value from an earlier
 * item stays behind. The main image is loaded through an ImageLoaders object, which is given the
 * same holder and post plus the image, tag-layout and progress-bar ids.
 */
package com.galranex.wawa.activity;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galranex.wawa.R;
import com.galranex.wawa.WawaApplication;
import com.galranex.wawa.model.Timeline;
import com.galranex.wawa.util.AppInfoUtil;
import com.galranex.wawa.util.DateUtil;
import com.galranex.wawa.util.ImageLoaders;
import com.galranex.wawa.widget.CommonAdapter;
import com.galranex.wawa.widget.CommonViewHolder;

import java.util.List;

public abstract class TimelineAdapter<T> extends CommonAdapter<T> {
    public TimelineAdapter(Context context, List<T> datas, int itemLayoutId) {
        super(context, datas, itemLayoutId);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void convert(CommonViewHolder helper, T item) {
        Timeline tl = null;
        // Items of any other type leave tl null, so the row's views are not touched at all.
        if (item instanceof Timeline) {
            tl = (Timeline) item;
        }
        if (tl != null) {
            // 用户的delete button
            helper.setImageResource(R.id.timeline_message_image, AppInfoUtil.isSelfUserId(tl.getOwner().getIntUserID()) ? R.drawable.icon_delete : R.drawable.icon_share_message);
            // 用户头像
            helper.setImageResource(R.id.ivHeader, R.drawable.shape_loading_bg);
            // The loading drawable is set just before the URL load, so a recycled row does not
            // show the previous owner's avatar while the new one downloads.
            helper.setImageByUrl(R.id.ivHeader, tl.getOwner().getProfileImgURL(), WawaApplication.displayImageUserOptions);
            // 用户等级
            AppInfoUtil.setUserLevelImage((ImageView) helper.getView(R.id.ivLevel), tl.getOwner().getUserLevel());
            // 用户名
            helper.setText(R.id.user_name, tl.getOwner().getUserName());
            // 用户发送信息时间
            helper.setText(R.id.post_time, DateUtil.readableTimeString(tl.getCreated()));
            // 推荐按钮
            helper.setVisibility(R.id.user_pretty_button, tl.isRecommended() ? View.VISIBLE : View.INVISIBLE);
            // 用户关注按钮
            int follow = tl.getOwner().getFollowed();
            // Owner follow state: -1 hides the button with INVISIBLE, which keeps its space; 0
            // shows the follow image and 1 the unfollow image. Any other value changes nothing.
            switch (follow) {
                case -1: {
                    helper.setVisibility(R.id.user_follow_button, View.INVISIBLE);
                    break;
                }
                case 0: {
                    helper.setVisibility(R.id.user_follow_button, View.VISIBLE);
                    helper.setImageResource(R.id.user_follow_button, R.drawable.btn_follow);
                    break;
                }
                case 1: {
                    helper.setVisibility(R.id.user_follow_button, View.VISIBLE);
                    helper.setImageResource(R.id.user_follow_button, R.drawable.btn_unfollow);
                    break;
                }
                default:
                    break;
            }
            // 文字显示
            if (TextUtils.isEmpty(tl.getDescription())) {
                // An empty or null description hides both the wrapper and the text view with GONE,
                // so neither takes space in the row.
                helper.setVisibility(R.id.llTimelineText, View.GONE);
                helper.setVisibility(R.id.timeline_text, View.GONE);
            } else {
                helper.setVisibility(R.id.llTimelineText, View.VISIBLE);
                helper.setVisibility(R.id.timeline_text, View.VISIBLE);
                helper.setText(R.id.timeline_text, tl.getDescription());
            }
            helper.setImageResource(R.id.timeline_like_image, tl.isLiked() ? R.drawable.icon_liked : R.drawable.icon_like);
            helper.setText(R.id.timeline_like_count, tl.getFormattedLikedCount());
            helper.setText(R.id.timeline_review_count, tl.getFormattedCommentsCount());
            // Zero counters get zero_formatted_color and others get share_counter. The like count
            // goes through the helper below; the comment count is coloured inline by the same
            // rule.
            setLikeCounterColor(helper, tl);
            if (tl.getCommentsCount() == 0) {
                ((TextView) helper.getView(R.id.timeline_review_count)).setTextColor(mContext.getResources().getColor(R.color.zero_formatted_color));
            } else {
                ((TextView) helper.getView(R.id.timeline_review_count)).setTextColor(mContext.getResources().getColor(R.color.share_counter));
            }
            helper.setLabelView(mContext, R.id.timeline_tag_layout, tl.getLabelList());
            // gif pasters layout
            helper.setGifLayout(mContext, R.id.timeline_gif_layout, tl.getGifPasterList());
            // A fresh ImageLoaders is built on each bind, and its loading and progress listeners
            // are handed to the main image load.
            ImageLoaders loaders = new ImageLoaders(helper, tl, R.id.timeline_image, R.id.timeline_tag_layout, R.id.timeline_progressbar);
            helper.setImageByUrl(R.id.timeline_image, tl.getImgURL(), loaders.loadingListener, loaders.progressListener);
        }
    }

    /**
     * The colour depends on the raw liked count, not on the formatted text. For example,
     * getLikedCount() of 0 picks zero_formatted_color, and 3 picks share_counter.
     */
    public void setLikeCounterColor(CommonViewHolder helper, Timeline tl) {
        if (tl.getLikedCount() == 0) {
            ((TextView) helper.getView(R.id.timeline_like_count)).setTextColor(mContext.getResources().getColor(R.color.zero_formatted_color));
        } else {
            ((TextView) helper.getView(R.id.timeline_like_count)).setTextColor(mContext.getResources().getColor(R.color.share_counter));
        }
    }

}
