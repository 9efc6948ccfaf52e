/*
 * Lists the user's gift packs, filling GiftViewHolder rows with icon, name, content, usage and
 * expiry text from a layout found by name. Each row has one button whose role depends on whether
 * the pack has a code. With a code, the button copies it to the clipboard and shows a toast.
 * Without one, it passes the pack to the registered OnGetListener. The static helpers, which row
 * binding here does not call, format coupon values, minimum-spend conditions and validity dates.
 */
package com.lorretra.xysdk.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorretra.xysdk.bean.CouponBaseBean;
import com.lorretra.xysdk.bean.GiftbagEntity;
import com.lorretra.xysdk.tools.ImageLoaderManager;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.utils.StringUtils;

import java.util.List;

public class GiftAdapter extends BaseListAdapter2<GiftbagEntity.UsergiftsBean> {

    protected Context context;
    protected LayoutInflater inflater;

    /**
     * Set through setListener. While it is null, taps on the claim button do nothing.
     */
    public OnGetListener listener;

    private ImageLoaderManager imageLoader;

    public GiftAdapter(Context context) {
        super(null);
        this.context = context;
        inflater = LayoutInflater.from(context);
        imageLoader = ImageLoaderManager.getInstance(context);
    }

    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    @Override
    protected void onBind(RecyclerView.ViewHolder holder, int position, GiftbagEntity.UsergiftsBean item, List<Object> payloads) {
        // Only GiftViewHolder rows receive the bean.
        if (holder instanceof GiftViewHolder) {
            ((GiftViewHolder) holder).setData(item, position, payloads);
        }
    }

    // 条件字符串
    public static String getConditions(int amount) {
        // Example: amount 50 gives 满50元可用. updateValueAndConditions divides by 100 before calling,
        // so the amount arrives in whole units.
        return "满" + amount + "元可用";
    }

    // 有效期字符串
    public static String getTime(long time, Context context) {
        // The prefix is a string resource looked up by name, and the date StringUtils.getDate
        // formats from the timestamp is appended to it.
        String prefix = StringUtils.getString(context, "xy_prefix_period_validity");
        return prefix + StringUtils.getDate(time);
    }

    /**
     * 设置面值和条件在界面中显示
     *
     * @param tvValue
     * @param tvConditions
     * @param bean
     */
    public static void updateValueAndConditions(TextView tvValue, TextView tvConditions, TextView tvTime, CouponBaseBean bean) {
        // Nothing is changed when the value view or the conditions view is missing.
        if (tvValue == null || tvConditions == null) {
            return;
        }

        if (CouponBaseBean.CATEGORY_DISCOUNT.equals(bean.getCategory())) {
            String discount = String.valueOf(bean.getRate());
            // Builds the value from the first two digits of the rate with a point between them:
            // rate 85 shows 8.5折.
            tvValue.setText(discount.substring(0, 1) + "." + discount.substring(1, 2) + "折");
            // A discount shows neither a validity time nor a spend condition, so both views are
            // hidden. The coupon branch makes them visible again, which matters when the same
            // views are reused.
            tvTime.setVisibility(View.GONE);
            tvConditions.setVisibility(View.GONE);

        } else if (CouponBaseBean.CATEGORY_COUPON.equals(bean.getCategory())) {
            // Integer division by 100: a reduceamount of 1000 and an overamount of 5000 show 10
            // and 满50元可用.
            tvValue.setText(String.valueOf(bean.getReduceamount() / 100));
            tvConditions.setText(GiftAdapter.getConditions(bean.getOveramount() / 100));
            tvConditions.setVisibility(View.VISIBLE);
            tvTime.setVisibility(View.VISIBLE);
        }
    }

    /**
     * @param p    父类视图
     * @param type 子类型(暂未使用)
     */
    @Override
    protected BaseViewHolder onCreate(ViewGroup p, int type) {
        return new GiftViewHolder(inflater.inflate(ResourceUtils.getLayId(context, "xy_item_gifts_new"), p, false));
    }

    class GiftViewHolder extends BaseViewHolder {
        ImageView icon;
        TextView name;
        TextView date;
        TextView copyButton;
        TextView content;
        TextView usage;

        public GiftViewHolder(View itemView) {
            super(itemView);
            // These widget ids are looked up through the adapter's context rather than the row's
            // own.
            icon = (ImageView) itemView.findViewById(ResourceUtils.getWidgetId(context, "iv_app_icon"));
            name = (TextView) itemView.findViewById(ResourceUtils.getWidgetId(context, "tv_app_name"));
            date = (TextView) itemView.findViewById(ResourceUtils.getWidgetId(context, "tv_date"));
            copyButton = (TextView) itemView.findViewById(ResourceUtils.getWidgetId(context, "tv_copy"));
            content = (TextView) itemView.findViewById(ResourceUtils.getWidgetId(context, "tv_gift_content"));
            usage = (TextView) itemView.findViewById(ResourceUtils.getWidgetId(context, "tv_gift_use"));
        }

        @Override
        protected void setData(GiftbagEntity.UsergiftsBean bean, int position, List<Object> payloads) {
            imageLoader.displayImage(icon, bean.getIcon());
            name.setText(bean.getGiftsName());
            // Both branches below replace this date text, each with its own resource wording.
            date.setText(bean.getDate() + "失效");
            content.setText(bean.getContent());
            usage.setText(bean.getMethod());

            // A non-empty code makes the button copy that code. A null or empty code turns it into
            // the claim button that goes to the listener.
            if (!TextUtils.isEmpty(bean.getCode())) {
                date.setText(bean.getDate() + StringUtils.getString(date.getContext(),"xy_ticket_end_date"));
                copyButton.setText("复制");
                // A new click listener is set on every bind so it holds this row's bean. A reused
                // row never copies the previous pack's code.
                copyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //复制
                        ClipboardManager cmb = (ClipboardManager) (copyButton.getContext().getSystemService(Context.CLIPBOARD_SERVICE));
                        // This is the older android.text.ClipboardManager; setText puts the code
                        // on the system clipboard as plain text.
                        cmb.setText(bean.getCode());
                        Toast.makeText(GiftAdapter.this.context, StringUtils.getString(copyButton.getContext(), "xy_tips_copy_success"), Toast.LENGTH_SHORT).show();
                    }
                });

                // Background, text color, label and listener are set in both branches. This keeps
                // a reused row from carrying the look of the other state.
                copyButton.setBackground(itemView.getContext().getResources().getDrawable(ResourceUtils.getDrawableId(itemView.getContext(), "xy_green_line_btn_normal")));
                copyButton.setTextColor(itemView.getContext().getResources().getColor(ResourceUtils.getColorID(itemView.getContext(), "btn_green")));

            } else {
                copyButton.setTextColor(itemView.getContext().getResources().getColor(ResourceUtils.getColorID(itemView.getContext(), "xysdk_white")));
                copyButton.setBackground(itemView.getContext().getResources().getDrawable(ResourceUtils.getDrawableId(itemView.getContext(), "xy_new_deep_green_btn_selector")));

                date.setText(StringUtils.getString(itemView.getContext(), "xy_ticket_use_date") + bean.getDate());
                copyButton.setText("领取");
                copyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //领取
                        if (listener != null) {
                            // Passes the bound pack, unchanged, to whoever registered through
                            // setListener.
                            listener.onGet(bean);
                        }
                    }
                });
            }


        }

    }

    public void setListener(OnGetListener listener) {
        this.listener = listener;
    }

    /**
     * Callback for the claim button. It fires only for rows whose code is null or empty, and only
     * while a listener is set.
     */
    public interface OnGetListener {
        /**
         * 领取礼包
         */
        void onGet(GiftbagEntity.UsergiftsBean item);
    }


}
