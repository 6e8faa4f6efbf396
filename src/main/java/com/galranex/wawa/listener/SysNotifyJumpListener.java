/*
 * Opens the screen that matches a system notification's object type, either when a bound view is
 * clicked or when jumpAccordingToSysNotifyType is called directly. The listener keeps the context
 * and notification given at construction and hands both to the static method on each click, so the
 * click path and direct callers share the same routing. The notification must not be null, and
 * type codes outside 1 to 6 open nothing.
 */
package com.galranex.wawa.listener;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.galranex.wawa.activity.OtherHomeActivity;
import com.galranex.wawa.activity.TagActionActivity;
import com.galranex.wawa.activity.TagBrandActivity;
import com.galranex.wawa.activity.TagCustomActivity;
import com.galranex.wawa.activity.TimelineActivity;
import com.galranex.wawa.activity.WebSharableActivity;
import com.galranex.wawa.model.Label;
import com.galranex.wawa.model.SysNotify;
import com.galranex.wawa.model.Timeline;
import com.galranex.wawa.model.TimelineList;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 系统通知跳转监听器
 */
public class SysNotifyJumpListener implements View.OnClickListener {

    private Context from;
    private SysNotify data;

    public SysNotifyJumpListener(Context from, SysNotify data) {
        this.from = from;
        this.data = data;
    }

    @Override
    public void onClick(View v) {
        jumpAccordingToSysNotifyType(from, data);
    }

    /**
     * 根据SysNotify类内容跳转。
     */
    public static void jumpAccordingToSysNotifyType(Context from, SysNotify data) {
        switch (data.getNotifiedObjectType()){
            case 4: // 作者
                // Author notifications open that user's home page by integer user ID and work with
                // any Context.
                OtherHomeActivity.toOtherHomeActivity(from, data.getUser().getUserIntID());
                break;
            case 2: // 优惠活动
                // Cases 1 to 3 cast the context to Activity, so these types need an Activity
                // context, while cases 4 to 6 accept any Context.
                WebSharableActivity.showEvent((Activity) from, data.getEvent());
                break;
            case 3: // 专题推荐
                WebSharableActivity.showEvent((Activity) from, data.getSubject());
                break;
            case 1: // 活动公告
                WebSharableActivity.showEvent((Activity) from, data.getPage());
                break;
            case 5: // 动画查看
                // The timeline screen takes a TimelineList, so the single timeline is wrapped as a
                // one-item list.
                List<Timeline> list = new ArrayList<Timeline>();
                list.add(data.getTimeline());
                TimelineList timelines = new TimelineList();
                timelines.setTimelineList(list);
                TimelineActivity.startTimelineActivity(from, timelines);
                break;
            case 6: // 标签
                Label label = data.getLabel();
                Bundle b = new Bundle();
                // Each tag screen receives the label under the key "label"; putSerializable
                // requires Label to be Serializable.
                b.putSerializable("label", label);
                Intent intent = null;

                // Label type 0 opens the action tag screen, 1 the brand tag screen and 999 the
                // custom tag screen; any other type leaves intent null and nothing is started.
                switch (label.getType()) {
                    case 0:
                        intent = new Intent(from, TagActionActivity.class);
                        break;
                    case 1:
                        intent = new Intent(from, TagBrandActivity.class);
                        break;
                    case 999:
                        intent = new Intent(from, TagCustomActivity.class);
                        break;
                }
                if (intent != null) {
                    intent.putExtras(b);
                    from.startActivity(intent);
                }
                break;
            default:
                break;
        }
    }
}
