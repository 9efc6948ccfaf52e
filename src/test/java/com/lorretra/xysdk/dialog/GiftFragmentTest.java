/*
 * Walks from the user center into the gift list and claims the first gift, which has no code yet,
 * through the `GiftCodeDialog` its button opens. After the captcha is solved, the test checks that
 * the same row now offers copying. It also checks that copying puts the dialog's code on the
 * clipboard, while the list keeps its three rows.
 */
package com.lorretra.xysdk.dialog;

import static org.junit.Assert.assertEquals;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorretra.xysdk.R;
import com.lorretra.xysdk.SdkTestBase;
import com.lorretra.xysdk.view.SdkDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class GiftFragmentTest extends SdkTestBase {

    @Test
    public void giftWithoutCodeIsClaimedThenItsCodeCopied() {
        login("13800138000", "123456");
        SdkDialog activity = Robolectric.buildActivity(SdkDialog.class, new Intent(RuntimeEnvironment.getApplication(), SdkDialog.class)
                .putExtra("page", "user_center")).setup().get();
        // `performClick` is true only once a listener is attached, so this retries until the gift
        // entry is ready.
        waitFor(() -> activity.findViewById(R.id.ll_gift).performClick());
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.xy_sdk_container) instanceof GiftFragment);
        RecyclerView list = activity.findViewById(R.id.rv_list);
        // The stub server returns three gifts, and a count of 3 means they are all bound.
        waitFor(() -> list.getChildCount() == 3);
        View row = list.getChildAt(0);
        assertEquals("新手礼包", ((TextView) row.findViewById(R.id.tv_app_name)).getText().toString());
        TextView button = row.findViewById(R.id.tv_copy);
        assertEquals("领取", button.getText().toString());

        button.performClick();
        // The row's button opens the claim dialog under the tag "gift_code".
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("gift_code") != null);
        GiftCodeDialog dialog = (GiftCodeDialog) activity.getSupportFragmentManager().findFragmentByTag("gift_code");
        waitFor(() -> ((ImageView) dialog.getView().findViewById(R.id.iv_captcha)).getDrawable() != null);
        // The server draws the captcha for the token held in the dialog's private field, and
        // `captchaText` returns what it drew.
        String token = ReflectionHelpers.getField(dialog, "captchaCode");
        ((EditText) dialog.getView().findViewById(R.id.et_code)).setText(server.captchaText(token));
        dialog.getView().findViewById(R.id.btn_submit).performClick();
        // The claimed row changes in place: its button becomes the copy button and the row count
        // stays at 3.
        waitFor(() -> "复制".equals(((TextView) list.getChildAt(0).findViewById(R.id.tv_copy)).getText().toString()));
        assertEquals(3, list.getChildCount());

        list.getChildAt(0).findViewById(R.id.tv_copy).performClick();
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        // The code the dialog received is the one the row copies.
        String code = ((EditText) dialog.getView().findViewById(R.id.et_code)).getText().toString();
        assertEquals(code, ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
    }
}
