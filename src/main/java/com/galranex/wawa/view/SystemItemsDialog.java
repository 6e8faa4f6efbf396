package com.galranex.wawa.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.galranex.wawa.R;
import com.galranex.wawa.activity.DigitalItemListAdapter;
import com.galranex.wawa.model.SystemInfo;
import com.galranex.wawa.util.SystemInfoHolder;

import java.util.List;

/**
 * Help dialogs whose numbered items come from the server's system configuration.
 */
public class SystemItemsDialog extends Dialog {

    private SystemItemsDialog(Context context, int titleId, List<SystemInfo.Item> items) {
        super(context, R.style.NoBackgroundDialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_system_items);
        ((TextView) findViewById(R.id.system_items_title)).setText(titleId);
        ((ListView) findViewById(R.id.system_items_list)).setAdapter(
                new DigitalItemListAdapter(context, items, R.layout.hint_recommend_item));
        findViewById(R.id.system_items_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * 如何成为达人: the user level hints. Nothing is shown before the configuration has loaded.
     */
    public static void showHowToBecomeVIPDialog(Context context) {
        SystemInfo info = SystemInfoHolder.SystemInfo;
        if (info != null && info.getUserLevelHint() != null) {
            new SystemItemsDialog(context, R.string.how_to_become_vip, info.getUserLevelHint().getItems()).show();
        }
    }

    /**
     * 如何被推荐: the recommended picture hints.
     */
    public static void showHowToGetRecommendPicDialog(Context context) {
        SystemInfo info = SystemInfoHolder.SystemInfo;
        if (info != null && info.getRecommendPicHint() != null) {
            new SystemItemsDialog(context, R.string.how_to_get_recommend_pic, info.getRecommendPicHint().getItems()).show();
        }
    }
}
