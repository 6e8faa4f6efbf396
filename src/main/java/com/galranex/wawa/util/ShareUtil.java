/*
 * Sends Share items to Weibo or WeChat off the main thread. addTask wraps the item and its target
 * in a ShareTask, keeps it in this instance's list and starts a new ShareAsyncTask for it; that
 * task builds its own ThirdPartySocialEndpoint from the context given to ShareUtil and calls the
 * matching share method in doInBackground.
 */
package com.galranex.wawa.util;

import android.content.Context;
import android.os.AsyncTask;

import com.galranex.wawa.model.event.Share;
import com.galranex.wawa.thirdparty.ThirdPartySocialEndpoint;

import java.util.ArrayList;
import java.util.List;

public class ShareUtil {

    private Context mCtx;

    public static enum ShareType {
        SHARE_TO_WB, SHARE_TO_WX;
    }

    private List<ShareTask> shareTasks;

    public ShareUtil(Context ctx) {
        this.mCtx = ctx;
        shareTasks = new ArrayList<>();
    }

    public void addTask(Share share, ShareType shareType) {
        ShareTask task = new ShareTask();
        task.share = share;
        task.shareType = shareType;
        shareTasks.add(task);

        (new ShareAsyncTask(mCtx)).execute(task);
    }

    public class ShareAsyncTask extends AsyncTask<ShareTask, Integer, Integer> {

        private ThirdPartySocialEndpoint shareEndpoint;

        public ShareAsyncTask(Context ctx) {
            this.shareEndpoint = new ThirdPartySocialEndpoint(ctx);
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);

        }

        @Override
        protected Integer doInBackground(ShareTask... params) {
            // Only the first task is read, matching addTask passing exactly one; a null task or an
            // unmatched share type does nothing, and the result is 0 in every case.
            ShareTask task = params[0];

            if (task == null) {
                return 0;
            }

            if (task.shareType == ShareType.SHARE_TO_WB) {
                shareEndpoint.sharePageToWeibo(null, task.share);
            } else if (task.shareType == ShareType.SHARE_TO_WX) {
                shareEndpoint.shareWechat(null, task.share);
            }
            return 0;
        }
    }

    public class ShareTask {
        Share share;
        ShareType shareType;

        boolean finished;
    }

}
