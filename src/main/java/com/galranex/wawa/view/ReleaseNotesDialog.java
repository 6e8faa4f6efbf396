/*
 * Lists release notes one line per row and offers a download action. The static show splits a
 * newline-separated string into rows, then builds and shows the dialog; the constructor only
 * builds it. Cancel dismisses, while download opens a fixed web address in a viewing activity and
 * then dismisses.
 */
package com.galranex.wawa.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.galranex.wawa.R;
import com.galranex.wawa.widget.CommonAdapter;
import com.galranex.wawa.widget.CommonViewHolder;

import java.util.Arrays;
import java.util.List;

public class ReleaseNotesDialog extends Dialog {

    private List<String> items;

    /**
     * The dialog is not shown here; callers other than show must call show themselves.
     */
    public ReleaseNotesDialog(Context context, List<String> items) {
        super(context, R.style.NoBackgroundDialog);
        this.items = items;
        initView();
    }

    public void initView() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_upgrade);
        ListView listView = (ListView) findViewById(R.id.releasenotes_container);
        BaseAdapter listViewAdapter = new CommonAdapter<String>(getContext(), items, R.layout.raw_text_items) {
            @Override
            public void convert(CommonViewHolder helper, String item) {
                helper.setText(R.id.raw_text, item);
            }

            @Override
            public void setListeners(CommonViewHolder helper) {

            }
        };
        listView.setAdapter(listViewAdapter);
        findViewById(R.id.releasenotes_cancel).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                }
        );

        findViewById(R.id.releasenotes_download).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Uri uri = Uri.parse("http://www.app.example/download");
                        Intent it = new Intent(Intent.ACTION_VIEW, uri);
                        getContext().startActivity(it);
                        dismiss();
                    }
                }
        );
    }

    public static void show(Context from, String items) {
        // Null or empty text shows nothing. split drops trailing empty strings, so "Fix A\nAdd
        // B\n\n" gives two rows, while an empty line in the middle still becomes an empty row.
        if (!TextUtils.isEmpty(items)) {
            new ReleaseNotesDialog(from, Arrays.asList(items.split("\n"))).show();
        }
    }
}
