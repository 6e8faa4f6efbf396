/*
 * Presents login options and shows itself as soon as it is created through showWithinContext. The
 * constructor inflates the layout, wires the four actions, shows the dialog and stores it in
 * INSTANCE, which always refers to the most recently created dialog; nothing here resets it. Phone
 * login opens LoginActivity, while the WeChat and Weibo entries start third-party sign-in through
 * a new ThirdPartySocialEndpoint.
 */
package com.galranex.wawa.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.galranex.wawa.R;
import com.galranex.wawa.activity.LoginActivity;
import com.galranex.wawa.thirdparty.ThirdPartySocialEndpoint;

public class LoginDialog extends Dialog {

    public static final String TAG = "LoginDialog";
    private Context ctx;

    /**
     * 当前初始化后的单例对象
     */
    public static LoginDialog INSTANCE = null;

    /**
     * 禁用构造函数
     */
    protected LoginDialog(final Context context) {
        super(context, R.style.NoBackgroundDialog);
        this.ctx = context;
        this.init();
        this.show();

        INSTANCE = this;
    }

    private void init() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.dialog_login);

        TextView tvLoginByPhone = (TextView) findViewById(R.id.tvLoginByPhone);
        tvLoginByPhone.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvLoginByPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ctx.startActivity(new Intent(ctx, LoginActivity.class));
                // cancel notifies any cancel listener before dismissing, while the third-party
                // paths below use dismiss, so a cancel listener fires for phone login and the
                // close button but not for WeChat or Weibo.
                cancel();
            }
        });

        // weixin login click
        findViewById(R.id.llWeixin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ThirdPartySocialEndpoint(ctx).signInWithWXAPI();
                dismissLoginDialog();
            }
        });

        // weibo login
        findViewById(R.id.llWeibo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ThirdPartySocialEndpoint(ctx).signInWithSinaWeibo();
                dismissLoginDialog();
            }
        });

        findViewById(R.id.llCloseButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });

    }

    /**
     * 关闭dialog
     */
    void dismissLoginDialog() {
        this.dismiss();
    }



    /**
     * Each call creates and shows a new dialog and replaces INSTANCE, without checking for one
     * already showing.
     */
    public static LoginDialog showWithinContext(final Context ctx) {
        return new LoginDialog(ctx);
    }
}
