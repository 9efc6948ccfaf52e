/*
 * Reuses the common dialog with fixed texts and reports the chosen button to an EnsureCallback.
 */
package com.lorretra.xysdk.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lorretra.xysdk.ui.view.CommonEnsureDialog;

/**
 * Asks whether to set a login password for the phone's existing account: "set" answers 0, "skip"
 * answers 1; either closes the dialog.
 */
public class EnsureDialog extends CommonEnsureDialog {

    public EnsureDialog(Context context, EnsureCallback callback) {
        super(context);
        // The back key and outside taps cannot close it, so it closes only through a button, each
        // of which reports an answer.
        setCancelable(false);
        getContentView().setText("该手机号已注册，是否为该账号设置登录密码？");
        ((TextView) getEnsureBtn()).setText("设置密码");
        ((TextView) getCancelBtn()).setText("暂不设置");
        answer(getEnsureBtn(), callback, 0);
        answer(getCancelBtn(), callback, 1);
    }

    private void answer(View button, final EnsureCallback callback, final int res) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before the callback runs, so a callback that opens another page or
                // dialog starts with this one already closing.
                dismiss();
                callback.ensureRes(res);
            }
        });
    }

    public interface EnsureCallback {
        void ensureRes(int res);
    }
}
