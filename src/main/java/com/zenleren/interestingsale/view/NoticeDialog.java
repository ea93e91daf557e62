/*
 * Builds a simple alert with a message and two text buttons, sized to 80% of the display width.
 * build must run first, because it inflates the views and creates the dialog that every setter and
 * show use. The setters return this, so calls can be chained before show.
 */
package com.zenleren.interestingsale.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenleren.interestingsale.R;

public class NoticeDialog {

    private Context context;
    private Dialog dialog;
    private TextView contentView;
    private TextView leftButton;
    private TextView rightButton;
    private Display display;

    public NoticeDialog(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    public NoticeDialog build() {
        View view = LayoutInflater.from(context).inflate(
                R.layout.notice_dialog, null);
        LinearLayout lLayout_bg = view.findViewById(R.id.lLayout_bg);

        contentView = view.findViewById(R.id.tv_content);
        leftButton = view
                .findViewById(R.id.tv_left);
        rightButton = view
                .findViewById(R.id.tv_right);

        dialog = new Dialog(context, R.style.AlertDialogStyle);
        // The background's layout params are replaced after setContentView, which fixes its width
        // at 80% of the display (864px on a 1080px-wide screen) while its height wraps the
        // content.
        dialog.setContentView(view);

        // 调整dialog背景大小
        lLayout_bg.setLayoutParams(new FrameLayout.LayoutParams((int) (display
                .getWidth() * 0.8), FrameLayout.LayoutParams.WRAP_CONTENT));
        return this;
    }

    public NoticeDialog setContent(String content) {
        contentView.setText(content);
        return this;
    }

    /**
     * 设置是否可以按返回键取消
     */
    public NoticeDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    /**
     * 设置右侧按钮，点击后关闭Dialog
     */
    public NoticeDialog setRightButton(String text, final View.OnClickListener listener) {
        rightButton.setText(text);
        // A click closes the dialog first, then calls the caller's listener if one was given. With
        // a null listener the button still dismisses.
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
        return this;
    }

    public NoticeDialog setLeftButton(String text, final View.OnClickListener listener) {
        leftButton.setText(text);
        // Works like the right button: dismiss first, then the optional listener.
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
        return this;
    }

    public void show() {
        dialog.show();
    }
}
