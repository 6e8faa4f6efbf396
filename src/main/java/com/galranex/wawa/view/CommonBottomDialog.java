/*
 * Shows a bottom sheet with up to two configurable text buttons and a cancel row over a tappable
 * dimmed background. Both constructors inflate the layout and call show, so callers configure
 * buttons on an already visible dialog. onStart plays the enter animations, and the overridden
 * dismiss plays exit animations and closes the window only when the background fade ends. The
 * cancel row, the background tap and dismissDialog all go through that animated dismiss.
 */
package com.galranex.wawa.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galranex.wawa.R;

public class CommonBottomDialog extends Dialog {

    private TextView txtFisrtBtn;
    private TextView txtSecondBtn;
    private TextView txtThirdBtn;
    private View viewBg;
    private RelativeLayout rlDialogBg;
    private TextView txtEditCancel;
    private Context mContext;

    public CommonBottomDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;
        this.init();
        this.show();
    }

    public CommonBottomDialog(Context context) {
        super(context, R.style.dialog);
        mContext = context;
        this.init();
        this.show();
    }

    private void init() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.bottom_dialog_view);
        txtFisrtBtn = (TextView) findViewById(R.id.txtFisrtBtn);
        txtSecondBtn = (TextView) findViewById(R.id.txtSecondBtn);
        viewBg = findViewById(R.id.viewBg);
        rlDialogBg = (RelativeLayout) findViewById(R.id.rlDialogBg);
        txtEditCancel = (TextView) findViewById(R.id.txtEditCancel);
        txtEditCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        viewBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        //开启view动画
        viewBg.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_in));
        rlDialogBg.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.slide_in_up));
    }

    /**
     * Both arguments are ignored; this only runs the animated dismiss.
     */
    public void dismissDialog(int whatMsg, Handler mHandler) {
        this.dismiss();
    }

    @Override
    public void dismiss() {
        // super.dismiss is deferred to the end of the fade-out, so the window stays up while the
        // animations run and this method returns before the dialog is actually closed. Hiding both
        // views first keeps their resting state from showing once the animations stop.
        Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.fade_out);
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                rlDialogBg.setVisibility(View.INVISIBLE);
                viewBg.setVisibility(View.INVISIBLE);
                CommonBottomDialog.super.dismiss();
            }
        });
        //开启view动画
        viewBg.startAnimation(anim);
        // Only the background animation has a listener, so the close is timed by the fade-out; if
        // the slide-out runs longer, it is cut off when the window goes.
        rlDialogBg.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.slide_out_down));
    }

    /**
     * 设置第一个display 并且设置bg
     */
    public void setFistBtnBg() {
        // Turns the sheet into a single-button layout: the first button gets a rounded background,
        // and the divider, the second button and any third button are hidden. init never assigns
        // txtThirdBtn, so the null check is what lets this run.
        txtFisrtBtn.setBackgroundResource(R.drawable.selector_shape_rectangle_corner_bg);
        findViewById(R.id.viewBtnLine).setVisibility(View.GONE);
        txtSecondBtn.setVisibility(View.GONE);
        if (txtThirdBtn != null) {
            txtThirdBtn.setVisibility(View.GONE);
        }
    }

    public void setBtnViewHeight(int height) {
        // The height is in pixels, and the cast requires llDialogView's parent to be a
        // RelativeLayout, whose layout params are reused.
        LinearLayout llDialogView = (LinearLayout) findViewById(R.id.llDialogView);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) llDialogView.getLayoutParams();
        layoutParams.height = height;
        llDialogView.setLayoutParams(layoutParams);
    }

    public void setFirstButtonClickable(boolean clickable) {
        txtFisrtBtn.setClickable(clickable);
    }

    /**
     * title is a string resource id, not text; the listener replaces any earlier one and does not
     * dismiss the dialog, so it must do that itself if needed.
     */
    public void setFirstButton(int title, View.OnClickListener onClickListener) {
        txtFisrtBtn.setText(title);
        txtFisrtBtn.setOnClickListener(onClickListener);
    }

    public void setFirstButton(int title, int textColorId,
                               View.OnClickListener onClickListener) {
        txtFisrtBtn.setText(title);
        // textColorId is a color resource id, resolved through the context's resources.
        txtFisrtBtn.setTextColor(mContext.getResources().getColor(textColorId));
        txtFisrtBtn.setOnClickListener(onClickListener);
    }

    public void setSecondButton(int title, View.OnClickListener onClickListener) {
        // Making the container visible is what reveals the second button; setting only text and
        // listener would leave it as the layout has it.
        this.findViewById(R.id.second_btn_container).setVisibility(View.VISIBLE);
        txtSecondBtn.setText(title);
        txtSecondBtn.setOnClickListener(onClickListener);
    }

    public void setSecondButton(int title, int textColorId,
                                View.OnClickListener onClickListener) {
        this.findViewById(R.id.second_btn_container).setVisibility(View.VISIBLE);
        txtSecondBtn.setText(title);
        txtSecondBtn.setTextColor(mContext.getResources().getColor(textColorId));
        txtSecondBtn.setOnClickListener(onClickListener);
    }

}
