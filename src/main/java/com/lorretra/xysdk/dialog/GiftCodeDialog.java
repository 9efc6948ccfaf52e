/*
 * Shows one claim dialog for either game gift codes or voucher tickets, in one of four modes
 * chosen from its argument Bundle: claim every voucher, claim every gift, claim or copy one gift,
 * or claim one voucher. Static factories fill the Bundle and show the fragment; getParameter
 * copies the mode flags and that mode's strings into fields, initView binds the widgets, and
 * initData sets up text, visibility and click handlers for the chosen mode. Gift requests send the
 * typed captcha together with a random key, captchaCode, that was also used to fetch the captcha
 * image, and the gift failure paths call resetCaptcha to get a fresh pair. Network answers are
 * moved onto the UI thread and reported through three optional listener interfaces.
 */
package com.lorretra.xysdk.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.ClipboardManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorretra.xysdk.XYSDK;
import com.lorretra.xysdk.core.AccountApi;
import com.lorretra.xysdk.bean.GameGiftEntity;
import com.lorretra.xysdk.bean.GameTicketEntity;
import com.lorretra.xysdk.bean.GiftResultCode;
import com.lorretra.xysdk.bean.TicketResult;
import com.lorretra.xysdk.callback.ApiCallback;
import com.lorretra.xysdk.utils.StringUtils;
import com.lorretra.xysdk.utils.TipsUtils;
import com.lorretra.xysdk.tools.ImageLoaderManager;
import com.lorretra.xysdk.tools.ResourceUtils;

import java.text.SimpleDateFormat;
import java.util.Random;

/**
 * Dialog fragment whose mode is fixed once getParameter has run; initData relies only on the mode
 * flags and on the fields that getParameter filled for that mode.
 */
public class GiftCodeDialog extends BaseDialogFragment {
    /**
     * Widgets bound in initView; every later method assumes initView has already set them.
     */
    private ImageView closeButton, iconView, captchaImage;
    private TextView titleText, actionTitleText, contentText, dateText, submitButton, nameText, actionText, contentTitleText;
    private RelativeLayout codeLayout;
    private EditText codeEdit;
    private LinearLayout contentLayout, actionLayout;
    /**
     * Strings for the single-gift mode and shared display data. Each one is filled only by the
     * getParameter branch that needs it, so the others stay null in other modes.
     */
    private String giftDate, giftName, giftMethod, giftContent, gameName, iconUrl, openFromModule;
    /**
     * isWhiteMode is set through setWhiteMode before show and read only in initData, which uses it
     * to swap backgrounds and text colors. isDownloaded controls whether the single-gift and
     * single-voucher buttons send a request or only show a download tip.
     */
    private boolean isDownloaded,isWhiteMode = false;

    //是否是领取本礼包下的所有礼包
    private boolean isTicketGetAll, isGiftGetAll;

    // 领取所有礼包必要参数
    private String gameForm, allGiftGameId, giftCount;
    // 代金券参数
    private String ticketId, ticketName, ticketCount, ticketGot, ticketEndDate, ticketCondition;
    // 游戏礼包请求必要参数
    private String gameId, appId;
    // 礼品码
    private String giftCode;

    /**
     * Set in onCreate. resetCaptcha uses this field, so no captcha may be loaded before onCreate
     * has run.
     */
    private ImageLoaderManager imageLoader;

    // 图形验证码
    private String captchaCode;
    /**
     * Recolored only in white mode.
     */
    private View titleBar;

    /**
     * The layout id is looked up at runtime from its resource name through ResourceUtils rather
     * than from a generated constant; the same holds for every widget, string, color and drawable
     * in this class.
     */
    @Override
    protected int layoutId() {
        return ResourceUtils.getLayId(getContext(), "xy_fragment_gift_and_ticket");
    }

    /**
     * gameId, appId and isDownloaded are read in every mode. The all-ticket flag is checked before
     * the all-gift flag. With neither flag set, a missing or empty game_id selects the
     * single-voucher keys and any other value selects the single-gift keys. Example:
     * newTicketInstance never puts game_id, so gameId is null and the ticket_* keys are read. A
     * missing boolean key reads as false.
     */
    @Override
    protected void getParameter(Bundle arguments) {
        isTicketGetAll = arguments.getBoolean("is_game_ticket_get_all");
        isGiftGetAll = arguments.getBoolean("is_game_gift_get_all");
        gameId = arguments.getString("game_id");
        appId = arguments.getString("appid");
        isDownloaded = arguments.getBoolean("is_downloaded");
        if (isTicketGetAll) {
            ticketCount = arguments.getString("ticket_count");
            gameName = arguments.getString("game_name");
            iconUrl = arguments.getString("ticket_icurl");
            openFromModule = arguments.getString("open_from_module");
        } else if (isGiftGetAll) {
            gameForm = arguments.getString("game_form");
            // Read from the same game_id key as gameId; the all-gift request sends this copy.
            allGiftGameId = arguments.getString("game_id");
            gameName = arguments.getString("game_name");
            iconUrl = arguments.getString("game_icon_url");
            giftCount = arguments.getString("game_gift_count");
        } else {
            if (gameId == null || gameId.isEmpty()) {
                ticketId = arguments.getString("ticket_id");
                ticketName = arguments.getString("ticket_name");
                ticketGot = arguments.getString("ticket_got");
                ticketCondition = arguments.getString("ticket_app_condition");
                ticketEndDate = arguments.getString("ticket_end_date");
                ticketCount = arguments.getString("ticket_count");
                iconUrl = arguments.getString("ticket_icurl");
            } else {
                giftName = arguments.getString("name");
                gameName = arguments.getString("game_name");
                giftContent = arguments.getString("content");
                giftDate = arguments.getString("date");
                giftMethod = arguments.getString("method");
                // A non-empty giftCODE means the gift has already been claimed, and initData then
                // shows the code read-only, ready for copying.
                giftCode = arguments.getString("giftCODE");
                openFromModule = arguments.getString("open_from_module");
                iconUrl = arguments.getString("game_icon_url");
            }
        }
    }

    /**
     * Builds the module tag from the caller's module name plus a fixed suffix; the name is read
     * only by the all-ticket and single-gift branches of getParameter.
     */
    @Override
    protected String initModule() {
        return openFromModule + "-gift_detail_code";
    }

    @Override
    protected View initView() {
        // rootView must already hold the inflated layout. Every id is resolved by name, so
        // renaming a view in the layout breaks the lookup here.
        titleBar = rootView.findViewById(ResourceUtils.getWidgetId(getContext(), "rl_bar"));
        titleText = (TextView) rootView.findViewById(ResourceUtils.getWidgetId(getContext(), "tv_title"));
        nameText = (TextView) rootView.findViewById(ResourceUtils.getWidgetId(getContext(), "tv_name"));
        closeButton = (ImageView) rootView.findViewById(ResourceUtils.getWidgetId(getContext(), "iv_close"));
        contentLayout = (LinearLayout) rootView.findViewById(ResourceUtils.getWidgetId(getContext(), "ll_content"));
        contentText = (TextView) rootView.findViewById(ResourceUtils.getWidgetId(getContext(), "tv_content"));
        contentTitleText = (TextView) rootView.findViewById(ResourceUtils.getWidgetId(getContext(), "tv_content_title"));
        dateText = (TextView) rootView.findViewById(ResourceUtils.getWidgetId(getContext(), "tv_date"));
        actionLayout = (LinearLayout) rootView.findViewById(ResourceUtils.getWidgetId(getContext(), "ll_action"));
        actionText = (TextView) rootView.findViewById(ResourceUtils.getWidgetId(getContext(), "tv_action"));
        actionTitleText = (TextView) rootView.findViewById(ResourceUtils.getWidgetId(getContext(), "tv_action_title"));
        codeEdit = (EditText) rootView.findViewById(ResourceUtils.getWidgetId(getContext(), "et_code"));
        captchaImage = (ImageView) rootView.findViewById(ResourceUtils.getWidgetId(getContext(), "iv_captcha"));
        iconView = (ImageView) rootView.findViewById(ResourceUtils.getWidgetId(getContext(), "iv_icon"));
        submitButton = (TextView) rootView.findViewById(ResourceUtils.getWidgetId(getContext(), "btn_submit"));
        codeLayout = (RelativeLayout) rootView.findViewById(ResourceUtils.getWidgetId(getContext(), "rl_code"));
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here, before initData runs, because initData can call resetCaptcha, which needs
        // the loader.
        imageLoader = ImageLoaderManager.getInstance(getContext());
    }

    /**
     * Branch order decides the mode. The two get-all flags come before gameId, and gameId != null
     * picks the single gift before the code falls back to the single voucher. Each handler that
     * sends a request first makes the submit button unclickable, so a second tap cannot start a
     * duplicate request while the first is still pending.
     */
    @Override
    protected void initData() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        captchaImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetCaptcha();
            }
        });

        // White mode only recolors the widgets. It runs before the mode branches, so a later
        // branch can still override the submit button's color or background.
        if(isWhiteMode){
          rootView.setBackgroundResource(ResourceUtils.getDrawableId(getContext(),"xy_common_dialog_bg_radius_shape_white"));
            titleBar.setBackgroundResource(ResourceUtils.getDrawableId(getContext(),"xy_common_dialog_bg_top_bar_shape_white"));
            codeEdit.setBackgroundResource(ResourceUtils.getDrawableId(getContext(),"xy_common_dialog_bg_radius_edittext_white"));
            titleText.setTextColor(getResources().getColor(ResourceUtils.getColorID(getContext(),"xysdk_title_color")));
            nameText.setTextColor(getResources().getColor(ResourceUtils.getColorID(getContext(),"xysdk_title_color")));
            dateText.setTextColor(getResources().getColor(ResourceUtils.getColorID(getContext(),"xy_coupons_text_gray")));
            contentTitleText.setTextColor(getResources().getColor(ResourceUtils.getColorID(getContext(),"xy_coupons_text_gray")));
            contentText.setTextColor(getResources().getColor(ResourceUtils.getColorID(getContext(),"xysdk_title_color")));
            actionTitleText.setTextColor(getResources().getColor(ResourceUtils.getColorID(getContext(),"xy_coupons_text_gray")));
            actionText.setTextColor(getResources().getColor(ResourceUtils.getColorID(getContext(),"xysdk_title_color")));
            codeEdit.setTextColor(getResources().getColor(ResourceUtils.getColorID(getContext(),"xysdk_title_color")));
            submitButton.setTextColor(getResources().getColor(ResourceUtils.getColorID(getContext(),"xysdk_white")));
        }
        //如果是所有代金券
        if (isTicketGetAll) {
            // The voucher-wide claim takes no captcha, so the code row and the content and action
            // sections are hidden, and only the name, the count line and the button stay visible.
            nameText.setText(gameName + StringUtils.getString(getContext(), "xy_ticket"));
            codeLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.GONE);
            actionLayout.setVisibility(View.GONE);
            titleText.setText(StringUtils.getString(getContext(), "xy_ticket_get_all_dialog_title"));
            submitButton.setText(StringUtils.getString(getContext(), "xy_ticket_get_all_dialog_title"));
            String content = submitButton.getContext().getString(ResourceUtils.getStringID(getContext(),"xy_ticket_get_all_content"),ticketCount);
            // A color span highlights the count, starting at index 5 and spanning the count's text
            // length. Example: with ticketCount "12" the span covers characters 5 and 6, so the
            // formatted string must place the count at index 5 and be at least 7 characters long.
            dateText.setText(getSpannableColorString(ResourceUtils.getColorID(getContext(),"btn_download_detail_normal_solid"),content,5,String.valueOf(ticketCount).length(),getContext()));
            submitButton.setBackgroundResource(ResourceUtils.getDrawableId(getContext(), "xy_orange_btn_selector"));
            submitButton.setTextColor(getContext().getResources().getColor(ResourceUtils.getColorID(getContext(), "xy_white")));
            ImageLoaderManager.getInstance(getContext()).displayImage(iconView, iconUrl);
            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submitButton.setClickable(false);
                    // Only appId is sent; no captcha or ticket id is needed for this request.
                    AccountApi.requestAllTicket(appId, new ApiCallback<TicketResult>() {
                        @Override
                        public void onSuccess(final TicketResult result) {
                            // Callbacks may arrive off the main thread, so view updates are posted
                            // to the UI thread. A dialog already closed (getActivity() is null)
                            // ignores the answer.
                            if (getActivity() == null) return;
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    String errorTips = StringUtils.getString(getContext(), "xy_tips_captcha_error");
                                    // A null result gets the captcha-error tip and a clickable
                                    // button, and the dialog stays open.
                                    if (result == null) {
                                        resetCaptcha();
                                        enableBtnAndTips(errorTips);
                                        return;
                                    }
                                    // Any message is shown, even when the claim succeeded. With a
                                    // ticket listener registered, the listener is told and the
                                    // dialog closes; the button is made clickable again in either
                                    // case.
                                    String msg = result.getMsg();
                                    if (!TextUtils.isEmpty(msg)) {
                                        enableBtnAndTips(msg);
                                    }
                                    if (ticketGetListener != null) {
                                        ticketGetListener.onTicketGet();
                                        dismiss();
                                    }
                                    submitButton.setClickable(true);
                                }
                            });
                        }

                        @Override
                        public void onFailure(final int code, String msg) {
                            if (getActivity() == null) return;
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A failure re-enables the button, shows the tip for the
                                    // failure code and reports an empty code to the button
                                    // listener.
                                    submitButton.setClickable(true);
                                    enableBtnAndTips(getErrorStrByRc(code));
                                    if (buttonClickListener != null) {
                                        buttonClickListener.onBtnClick("");
                                    }
                                }
                            });
                        }
                    });

                }
            });
            //如果是游戏所有礼包
        } else if (isGiftGetAll) {
            // Unlike the all-voucher mode, the code row stays visible because this request needs a
            // captcha, and resetCaptcha loads the first image.
            nameText.setText(gameName + StringUtils.getString(getContext(), "xy_gift_get_dialog_btn"));
            contentLayout.setVisibility(View.GONE);
            actionLayout.setVisibility(View.GONE);
            titleText.setText(StringUtils.getString(getContext(), "xy_gift_get_all_dialog_title"));
            submitButton.setText(StringUtils.getString(getContext(), "xy_gift_get_all_dialog_title"));
            String content = submitButton.getContext().getString(ResourceUtils.getStringID(getContext(),"xy_gift_get_all_content"),giftCount);
            // The count is highlighted the same way as at the all-voucher count line above,
            // starting at index 5 and as long as the giftCount text.
            dateText.setText(getSpannableColorString(ResourceUtils.getColorID(getContext(),"btn_download_detail_normal_solid"),content,5,String.valueOf(giftCount).length(),getContext()));
            resetCaptcha();
            ImageLoaderManager.getInstance(getContext()).displayImage(iconView, iconUrl);
            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submitButton.setClickable(false);
                    // Sends the typed text with the captchaCode key whose image is on screen. The
                    // failure paths below call resetCaptcha, so the next attempt gets a new key
                    // and a new image together.
                    AccountApi.requestAllGiftCode(allGiftGameId, codeEdit.getText().toString(), captchaCode, gameForm, appId, new ApiCallback<GiftResultCode.CodeBean>() {
                        @Override
                        public void onSuccess(final GiftResultCode.CodeBean codeBean) {
                            if (getActivity() == null) return;
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    String errorTips = StringUtils.getString(getContext(), "xy_tips_captcha_error");
                                    // A null answer gets a new captcha and the error tip, and the
                                    // dialog stays open.
                                    if (codeBean == null) {
                                        resetCaptcha();
                                        enableBtnAndTips(errorTips);
                                        return;
                                    }
                                    String msg = codeBean.getMsg();
                                    if (!TextUtils.isEmpty(msg)) {
                                        enableBtnAndTips(msg);
                                    }
                                    // Success closes the dialog only when an all-gift listener is
                                    // registered. Without one, the dialog stays open with its
                                    // message shown.
                                    if (getAllGiftListener != null) {
                                        getAllGiftListener.onGetAll();
                                        dismiss();
                                    }
                                    submitButton.setClickable(true);
                                }
                            });
                        }

                        @Override
                        public void onFailure(final int code, String msg) {
                            if (getActivity() == null) return;
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    submitButton.setClickable(true);
                                    // A new captcha is loaded because the one just sent is no
                                    // longer paired with what the user will type next.
                                    resetCaptcha();
                                    enableBtnAndTips(getErrorStrByRc(code));
                                    if (buttonClickListener != null) {
                                        buttonClickListener.onBtnClick("");
                                    }
                                }
                            });
                        }
                    });

                }
            });
            //游戏单个礼包
        } else if (gameId != null) {
            // Single-gift mode. The date is shown before the end-date label here, while the
            // already-claimed path puts the use-date label before the date.
            nameText.setText(gameName + " — " + giftName);
            contentTitleText.setText(StringUtils.getString(getContext(), "xy_gift_dialog_content_title"));
            actionTitleText.setText(StringUtils.getString(getContext(), "xy_gift_dialog_action_title"));

            titleText.setText(StringUtils.getString(getContext(), "xy_gift_dialog_title"));
            submitButton.setText(StringUtils.getString(getContext(), "xy_gift_get_dialog_btn"));
            contentText.setText(giftContent);
            dateText.setText(giftDate + StringUtils.getString(getContext(), "xy_ticket_end_date"));
            ImageLoaderManager.getInstance(getContext()).displayImage(iconView, iconUrl);
            actionText.setText(giftMethod);
            // No stored code means the gift has not been claimed yet, so the captcha row is loaded
            // and the button starts in request mode.
            if (giftCode == null || giftCode.isEmpty()) {
                resetCaptcha();
                submitButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The button's current label acts as the state. After a successful claim
                        // the label becomes the copy text, so the same listener copies the code
                        // instead of requesting again. Both sides of each comparison come from the
                        // same string resource, so the check follows the app's language.
                        if (StringUtils.getString(getContext(), "xy_btn_copy_gift_code").equals(submitButton.getText().toString())) {
                            // This is android.text.ClipboardManager, whose setText puts the plain
                            // code text on the clipboard.
                            ClipboardManager myClipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                            myClipboard.setText(codeEdit.getText().toString());

                            TipsUtils.showCenterTips(getContext(), StringUtils.getString(getContext(), "xy_tips_copy_success"));
                        } else if (StringUtils.getString(getContext(), "xy_gift_get_dialog_btn").equals(submitButton.getText().toString())) {
                            // The checks run in order (login, non-empty captcha, game downloaded),
                            // and the first one that fails shows its tip without sending anything.
                            if (!XYSDK.checkLoginStatus()) {
                                TipsUtils.showCenterTips(getContext(), StringUtils.getString(getContext(), "xy_tips_pls_login"));
                            } else if (codeEdit.getText().toString().isEmpty()) {
                                TipsUtils.showCenterTips(getContext(), StringUtils.getString(getContext(), "xy_input_hint_captcha"));
                            } else {
                                if (isDownloaded) {

                                    // Turned back on in both callbacks, either directly or through
                                    // enableBtnAndTips.
                                    submitButton.setClickable(false);

                                    AccountApi.requestGiftCode(gameId, codeEdit.getText().toString(), captchaCode, appId, new ApiCallback<GiftResultCode.CodeBean>() {
                                        @Override
                                        public void onSuccess(final GiftResultCode.CodeBean codeBean) {
                                            if (getActivity() == null) return;
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    String errorTips = StringUtils.getString(getContext(), "xy_tips_captcha_error");
                                                    if (codeBean == null) {
                                                        resetCaptcha();
                                                        enableBtnAndTips(errorTips);
                                                        return;
                                                    }
                                                    // An answer with no code but with a message counts
                                                    // as a rejection: a new captcha is loaded, the
                                                    // message is shown, and the button stays in request
                                                    // mode.
                                                    if (TextUtils.isEmpty(codeBean.getCode())) {
                                                        resetCaptcha();
                                                        String msg = codeBean.getMsg();
                                                        if (!TextUtils.isEmpty(msg)) {
                                                            enableBtnAndTips(msg);
                                                            return;
                                                        }
                                                    }
                                                    // Switches to copy mode. The captcha image is
                                                    // hidden, and the captcha field is reused as a
                                                    // read-only display of the claimed code, which the
                                                    // copy branch above reads back.
                                                    captchaImage.setVisibility(View.GONE);
                                                    codeEdit.setText(codeBean.getCode());
                                                    codeEdit.setEnabled(false);
                                                    submitButton.setText(StringUtils.getString(getContext(), "xy_btn_copy_gift_code"));
                                                    // The button listener receives the new code here; on
                                                    // failure it receives an empty string.
                                                    if (buttonClickListener != null) {
                                                        buttonClickListener.onBtnClick(codeBean.getCode());
                                                    }
                                                    submitButton.setClickable(true);
                                                }
                                            });
                                        }

                                        @Override
                                        public void onFailure(final int code, String msg) {
                                            if (getActivity() == null) return;
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // The failure path mirrors the all-gift failure
                                                    // path: clickable button, new captcha, error tip,
                                                    // and an empty code for the listener.
                                                    submitButton.setClickable(true);
                                                    resetCaptcha();
                                                    enableBtnAndTips(getErrorStrByRc(code));
                                                    if (buttonClickListener != null) {
                                                        buttonClickListener.onBtnClick("");
                                                    }
                                                }
                                            });

                                        }
                                    });

                                } else {
                                    // When the game is not downloaded, a tip is shown and no
                                    // request is sent; the captcha stays as it is.
                                    TipsUtils.showCenterTips(getContext(), StringUtils.getString(getContext(), "xy_toast_download_game"));
                                }

                            }
                        }
                    }
                });
            } else {
                // The gift was already claimed. The stored code goes straight into the read-only
                // field, and the button only ever copies it.
                captchaImage.setVisibility(View.GONE);
                codeEdit.setText(giftCode);
                codeEdit.setEnabled(false);
                submitButton.setText(StringUtils.getString(getContext(), "xy_btn_copy_gift_code"));
                // This replaces the end-date text set above with the use-date label followed by
                // the date.
                dateText.setText(StringUtils.getString(getContext(), "xy_ticket_use_date") + giftDate);
                submitButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ClipboardManager myClipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                        myClipboard.setText(codeEdit.getText().toString());
                        TipsUtils.showCenterTips(getContext(), StringUtils.getString(getContext(), "xy_tips_copy_success"));
                    }
                });
            }
        } else { //游戏代金券单个
            // Without a ticket id there is nothing to show or claim, so the widgets keep their
            // layout defaults, apart from any white-mode colors already applied.
            if (ticketId == null) {
                return;
            }
            codeLayout.setVisibility(View.GONE);

            // The name is split on "-" into a title and a content line. Example: "Coupon-Save 5"
            // shows "Coupon" as the name and "Save 5" as the content, and any part after the
            // second is dropped. A name with no dash is shown whole, and the content text stays at
            // its layout default.
            String[] nameParts = ticketName.split("-");
            if (nameParts.length > 1) {
                nameText.setText(nameParts[0]);
                contentText.setText(nameParts[1]);
            } else {
                nameText.setText(ticketName);
            }

            contentTitleText.setText(StringUtils.getString(getContext(), "xy_ticket_dialog_content_title"));
            actionTitleText.setText(StringUtils.getString(getContext(), "xy_ticket_dialog_action_title"));

            titleText.setText(StringUtils.getString(getContext(), "xy_ticket_get_dialog_btn"));
            submitButton.setText(StringUtils.getString(getContext(), "xy_ticket_get_dialog_btn"));
            // ticketEndDate must be a decimal count of seconds, which is multiplied by 1000
            // because SimpleDateFormat.format expects milliseconds (1500 becomes 1,500,000). The
            // pattern uses the default locale and time zone, and its trailing space separates the
            // date from the label appended after it.
            String dateStr = new SimpleDateFormat("yyyy-MM-dd HH:mm ").format(Long.parseLong(ticketEndDate) * 1000L);
            dateText.setText(dateStr + StringUtils.getString(getContext(), "xy_ticket_end_date"));

            actionText.setText(ticketCondition);
            ImageLoaderManager.getInstance(getContext()).displayImage(iconView, iconUrl);

            // "0" marks a voucher that has not been claimed yet, which gets an active orange
            // button. Any other value falls to the gray "got" state, which has no click listener.
            if (ticketGot.equals("0")) {
                submitButton.setBackgroundResource(ResourceUtils.getDrawableId(getContext(), "xy_orange_btn_selector"));
                submitButton.setTextColor(getContext().getResources().getColor(ResourceUtils.getColorID(getContext(), "xy_white")));
                submitButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isDownloaded) {

                            submitButton.setClickable(false);
                            // Sends the ticket id and appId only; this request takes no captcha.
                            AccountApi.requestTicket(ticketId, appId, new ApiCallback<TicketResult>() {


                                        @Override
                                        public void onSuccess(final TicketResult result) {
                                            if (getActivity() == null) return;
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // The dialog closes before the ticket listener is
                                                    // told. The button is not re-enabled because the
                                                    // dialog is gone.
                                                    TipsUtils.showCenterTips(getContext(), result.getMsg());
                                                    dismiss();
                                                    if (ticketGetListener != null) {
                                                        ticketGetListener.onTicketGet();
                                                    }
                                                }
                                            });
                                        }

                                        @Override
                                        public void onFailure(final int code, String msg) {
                                            if (getActivity() == null) return;
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    submitButton.setClickable(true);

                                                    // Failure leaves the dialog open with the error tip.
                                                    // Unlike the gift modes, the button listener is not
                                                    // called.
                                                    enableBtnAndTips(getErrorStrByRc(code));
                                                }
                                            });
                                        }
                                    }
                            );
                        } else {
                            TipsUtils.showCenterTips(getContext(), StringUtils.getString(getContext(), "xy_toast_download_game"));
                        }
                    }
                });
            } else {
                codeLayout.setVisibility(View.GONE);
                // A claimed voucher gets a gray background and a dimmed label, and no click
                // handler is attached.
                submitButton.setBackgroundResource(ResourceUtils.getDrawableId(getContext(), "xy_btn_un_enable_gray_shape"));
                submitButton.setTextColor(getContext().getResources().getColor(ResourceUtils.getColorID(getContext(), "xy_divider_line_2")));
                submitButton.setText(StringUtils.getString(getContext(), "xy_ticket_got"));
            }
        }
    }

    /**
     * Used by the callbacks to both end the in-flight state and tell the user why, so the next tap
     * can try again.
     */
    private void enableBtnAndTips(String tips) {
        submitButton.setClickable(true);
        TipsUtils.showCenterTips(getContext(), tips);
    }

    /**
     * The null check covers calls made before initView has bound the widgets. Each call creates a
     * new key, and the image URL built from that key shows the matching captcha, so the key sent
     * with a request always belongs to the image currently on screen.
     */
    private void resetCaptcha() {
        if (captchaImage == null)
            return;

        // Example result: eight characters such as "aB3xK9Qz", drawn from 62 letters and digits.
        captchaCode = getRandomString(8);

        imageLoader.displayImage(captchaImage, AccountApi.getImageCaptcha(captchaCode));
    }

    /**
     * Every failure code maps to the same captcha-error tip text.
     */
    private String getErrorStrByRc(int rc) {
        return StringUtils.getString(getContext(), "xy_tips_captcha_error");
    }


    /**
     * Each position independently picks one of the 62 characters through a new java.util.Random,
     * so repeats are possible. A length of 0 returns an empty string.
     */
    private String getRandomString(int length) {
        String chars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

        Random random = new Random();

        StringBuilder builder = new StringBuilder();

        for (int i = 0; i < length; i++) {
            int index = random.nextInt(chars.length());
            builder.append(chars.charAt(index));
        }

        return builder.toString();
    }

    /**
     * code is the claimed gift code on single-gift success and an empty string after a failed
     * all-voucher, all-gift or single-gift request.
     */
    public interface ButtonClickListener {
        void onBtnClick(String code);
    }

    /**
     * Called after a successful all-voucher claim (the dialog closes only if this listener is set)
     * and after a successful single-voucher claim.
     */
    public interface TicketGetListener {
        void onTicketGet();
    }

    /**
     * Called after a successful all-gift claim, and its presence is what makes that success close
     * the dialog.
     */
    public interface GetAllGiftListener {
        void onGetAll();
    }

    /**
     * Listeners are read only inside click handlers and request callbacks, so setting them on the
     * dialog a factory returns, after show has been called, still takes effect before any answer
     * arrives.
     */
    private ButtonClickListener buttonClickListener;
    private TicketGetListener ticketGetListener;
    private GetAllGiftListener getAllGiftListener;

    public void setOnBtnClickListener(ButtonClickListener listener) {
        this.buttonClickListener = listener;
    }

    public void setOnGetAllGiftListener(GetAllGiftListener listener) {
        this.getAllGiftListener = listener;
    }

    public void setOnTicketGetListener(TicketGetListener listener) {
        this.ticketGetListener = listener;
    }

    /**
     * The height wraps the content, so hidden sections shrink the dialog.
     */
    @Override
    protected int initWindowHeight() {
        return WindowManager.LayoutParams.WRAP_CONTENT;
    }

    /**
     * The width comes from a dimension resource named for this layout.
     */
    @Override
    protected int initWindowWidth() {
        return getPx("xy_frg_gift_and_ticket_width");
    }

    /**
     * Builds the all-gift Bundle and shows the dialog at once under the tag "gift_code". White
     * mode is set on the instance field rather than stored in the Bundle, and it must be set
     * before show so that initData sees it.
     */
    public static GiftCodeDialog newBundleGetAllGiftInstance(FragmentActivity activity, String game_name, String game_icon_url,
                                                             String game_id, String game_form, String game_gift_count, String appid, String open_from_module,boolean isWhiteMode) {

        Bundle args = new Bundle();
        args.putBoolean("is_game_gift_get_all", true);
        args.putBoolean("is_game_ticket_get_all", false);
        args.putString("game_id", game_id);
        args.putString("game_form", game_form);
        args.putString("game_name", game_name);
        args.putString("game_gift_count", game_gift_count);//礼包个数
        args.putString("game_icon_url", game_icon_url);
        args.putString("open_from_module", open_from_module);
        args.putString("appid", appid);
        GiftCodeDialog frg = new GiftCodeDialog();
        if(isWhiteMode)
            frg.setWhiteMode();
        frg.setArguments(args);
        frg.show(activity.getSupportFragmentManager(), "gift_code");
        return frg;
    }
    /**
     * Same as the call below except for parameter order: the icon URL comes after the count here
     * and is moved ahead of game_id when forwarded.
     */
    public static GiftCodeDialog newGetAllGiftInstance(FragmentActivity activity, String game_name,
                                                       String game_id, String game_form ,String game_gift_count,String game_icon_url, String appid, String open_from_module,boolean isWhiteMode){
        return newBundleGetAllGiftInstance(activity, game_name, game_icon_url,
                game_id, game_form, game_gift_count, appid, open_from_module,isWhiteMode);
    }
    /**
     * The overload without a white-mode argument forwards false, keeping the default look.
     */
    public static GiftCodeDialog newGetAllGiftInstance(FragmentActivity activity, String game_name,
                                                       String game_id, String game_form ,String game_gift_count,String game_icon_url, String appid, String open_from_module){
        return newBundleGetAllGiftInstance(activity, game_name, game_icon_url,
                game_id, game_form, game_gift_count, appid, open_from_module,false);
    }
    /**
     * Builds the all-voucher Bundle; neither game_id nor is_downloaded is put, and this path takes
     * no white-mode option.
     */
    public static GiftCodeDialog newGetAllTicketInstance(FragmentActivity activity, String game_name,
                                                         String ticket_count, String ticket_iurl, String appid, String open_from_module) {

        Bundle args = new Bundle();
        args.putBoolean("is_game_ticket_get_all", true);
        args.putBoolean("is_game_gift_get_all", false);
        args.putString("appid", appid);
        args.putString("ticket_count", ticket_count);
        args.putString("game_name", game_name);
        args.putString("ticket_icurl", ticket_iurl);
        args.putString("open_from_module", open_from_module);
        GiftCodeDialog frg = new GiftCodeDialog();
        frg.setArguments(args);
        frg.show(activity.getSupportFragmentManager(), "gift_code");
        return frg;
    }

    /**
     * Takes the icon before the count and swaps them back when forwarding, so callers must follow
     * this method's own order.
     */
    public static GiftCodeDialog newTicketGetAllInstance(FragmentActivity activity, String game_name,
                                                         String ticket_iurl,String ticket_count, String appid, String open_from_module) {
        return newGetAllTicketInstance(activity, game_name, ticket_count, ticket_iurl, appid, open_from_module);
    }


    /**
     * The gift id is stored under game_id, which getParameter reads into gameId and the
     * single-gift request sends. A non-empty value routes to the single-gift branch, and a
     * non-empty giftCode opens the dialog in copy mode.
     */
    public static GiftCodeDialog newGiftInstance(FragmentActivity activity, String name, String giftid,
                                                 String gameName, String startDate, String content,
                                                 String method, String iurl, String appid, String giftCode, boolean isDownloaded, String openFromModule) {

        Bundle args = new Bundle();

        args.putString("name", name);
        args.putString("appid", appid);
        args.putString("game_id", giftid);
        args.putString("game_name", gameName);
        args.putString("date", startDate);
        args.putString("content", content);
        args.putString("method", method);
        args.putString("game_icon_url", iurl);
        args.putString("giftCODE", giftCode);
        args.putBoolean("is_downloaded", isDownloaded);
        args.putString("open_from_module", openFromModule);

        GiftCodeDialog frg = new GiftCodeDialog();
        frg.setArguments(args);
        frg.show(activity.getSupportFragmentManager(), "gift_code");
        return frg;
    }

    /**
     * Unpacks a gift bean into the string overload; the bean's code field decides between request
     * mode and copy mode.
     */
    public static GiftCodeDialog newGiftInstance(FragmentActivity activity, GameGiftEntity.NameBean bean, String appid, boolean isDownloaded, String openFromModule) {
        return newGiftInstance(activity, bean.getName(), bean.getGiftId(), bean.getGame_name(), bean.getDate(), bean.getContent(),
                bean.getMethod(), bean.getIcon(), appid, bean.getCode(), isDownloaded, openFromModule);
    }

    /**
     * Unpacks a voucher bean into the string overload, keeping its field order: action before
     * start date, demand before got.
     */
    public static GiftCodeDialog newTicketInstance(FragmentActivity activity, GameTicketEntity.Bean bean, String appid, boolean isDownloaded, String openFromModule) {
        return newTicketInstance(activity, bean.getName(), bean.getTicketid(), bean.getGameName(), bean.getAction(), bean.getStartdate(),
                bean.getEnddate(), bean.getDemand(), bean.getGot(), bean.getAppcondition(), bean.getCount(), bean.getIcUrl(), appid, isDownloaded, openFromModule);
    }


    /**
     * Only takes effect if it is called before the dialog's views are set up, as the factories do
     * before show.
     */
    public void setWhiteMode(){
        isWhiteMode = true;
    }

    /**
     * The same as the other string-based newGiftInstance, plus the white-mode flag, which is
     * applied to the instance before show.
     */
    public static GiftCodeDialog newGiftInstance(FragmentActivity activity, String name, String giftid,
                                                 String gameName, String startDate, String content,
                                                 String method, String iurl, String appid, String giftCode,
                                                 boolean isDownloaded, String openFromModule,boolean isWhiteMode) {

        Bundle args = new Bundle();

        args.putString("name", name);
        args.putString("appid", appid);
        args.putString("game_id", giftid);
        args.putString("game_name", gameName);
        args.putString("date", startDate);
        args.putString("content", content);
        args.putString("method", method);
        args.putString("game_icon_url", iurl);
        args.putString("giftCODE", giftCode);
        args.putBoolean("is_downloaded", isDownloaded);
        args.putString("open_from_module", openFromModule);

        GiftCodeDialog frg = new GiftCodeDialog();
        if(isWhiteMode)
            frg.setWhiteMode();
        frg.setArguments(args);
        frg.show(activity.getSupportFragmentManager(), "gift_code");
        return frg;
    }
    /**
     * Bean form of the white-mode gift factory.
     */
    public static GiftCodeDialog newGiftInstance(FragmentActivity activity, GameGiftEntity.NameBean bean, String appid, boolean isDownloaded, String openFromModule,boolean isWhiteMode) {
        return newGiftInstance(activity, bean.getName(), bean.getGiftId(), bean.getGame_name(), bean.getDate(), bean.getContent(),
                bean.getMethod(), bean.getIcon(), appid, bean.getCode(), isDownloaded, openFromModule,isWhiteMode);
    }

    /**
     * Puts no game_id and no get-all flags, so getParameter takes the single-voucher branch.
     * ticket_end_date must hold seconds, and ticket_got "0" marks a voucher that has not been
     * claimed.
     */
    public static GiftCodeDialog newTicketInstance(FragmentActivity activity, String name, String ticketid,
                                                   String gameName, String action, String startDate, String endDate, String demand,
                                                   String got, String appCondition, String count, String ticketIurl, String appid,
                                                   boolean isDownloaded, String openFromModule) {

        Bundle args = new Bundle();

        args.putString("appid", appid);
        args.putString("ticket_id", ticketid);
        args.putString("ticket_name", name);
        args.putString("ticket_action", action);
        args.putString("ticket_demand", demand);
        args.putString("ticket_count", count);
        args.putString("ticket_got", got);
        args.putString("ticket_app_condition", appCondition);
        args.putString("ticket_start_date", startDate);
        args.putString("ticket_end_date", endDate);

        args.putString("ticket_icurl", ticketIurl);
        args.putBoolean("is_downloaded", isDownloaded);
        args.putString("open_from_module", openFromModule);

        GiftCodeDialog frg = new GiftCodeDialog();
        frg.setArguments(args);
        frg.show(activity.getSupportFragmentManager(), "gift_code");
        return frg;
    }

    /**
     * 获取含颜色的特殊字符串
     * @param color 颜色
     * @param str 文字
     * @param start 开始
     * @param strLength 文字长度
     */
    public static SpannableStringBuilder getSpannableColorString(int color, String str, int start, int strLength, Context context) {
        // color is a color resource id, which ContextCompat resolves to a value. With
        // SPAN_EXCLUSIVE_EXCLUSIVE, text later inserted at either edge of the span is not colored,
        // and start + strLength must not exceed str's length.
        SpannableStringBuilder builder = new SpannableStringBuilder(str);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(ContextCompat.getColor(context, color));
        builder.setSpan(colorSpan, start, start + strLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }
}
