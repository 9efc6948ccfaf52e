/*
 * Lists welfare activities as cards with a title, a date range and a cover image, each filled by
 * WelfareViewHolder from a layout found by name. The title and dates are set at once. The image is
 * requested only after a layout pass, so the loader gets the view's measured size.
 */
package com.lorretra.xysdk.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorretra.xysdk.bean.WelfareActivityBean;
import com.lorretra.xysdk.tools.ImageLoaderManager;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.utils.StringUtils;
import com.lorretra.xysdk.view.RoundedImageView;

import java.util.List;

public class WelfareAdapter extends BaseListAdapter2<WelfareActivityBean.Info> {

    protected Context context;
    protected LayoutInflater inflater;

    private ImageLoaderManager imageLoader;

    public WelfareAdapter(Context context) {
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
    protected void onBind(RecyclerView.ViewHolder holder, int position, WelfareActivityBean.Info item, List<Object> payloads) {
        // Only WelfareViewHolder rows get the activity.
        if (holder instanceof WelfareViewHolder) {
            ((WelfareViewHolder) holder).setData(item, position, payloads);
        }
    }


    /**
     * @param p    父类视图
     * @param type 子类型(暂未使用)
     */
    @Override
    protected BaseViewHolder onCreate(ViewGroup p, int type) {
        // Inflated from the layout found by name, without attaching to the parent.
        return new WelfareViewHolder(inflater.inflate(ResourceUtils.getLayId(context, "xy_item_events"), p, false));
    }

    class WelfareViewHolder extends BaseViewHolder {
        TextView title;
        TextView date;

        RoundedImageView image;

        public WelfareViewHolder(View itemView) {
            super(itemView);
            image = (RoundedImageView) itemView.findViewById(ResourceUtils.getWidgetId(itemView.getContext(), "iv_bg"));
            title = (TextView) itemView.findViewById(ResourceUtils.getWidgetId(itemView.getContext(), "tv_title"));
            date = (TextView) itemView.findViewById(ResourceUtils.getWidgetId(itemView.getContext(), "tv_date"));
        }

        @Override
        protected void setData(WelfareActivityBean.Info info, int position, List<Object> payloads) {
            //等布局完成、图片宽高确定后再按该尺寸加载图片
            title.setText(info.getTitle());
            // Reading the width and height during bind could give 0 for a newly inflated row.
            // Posting after requestLayout moves that read past the pending layout pass.
            image.requestLayout();
            image.post(new Runnable() {
                @Override
                public void run() {
                    // Width and height are read inside the runnable, so they are the sizes
                    // measured in that layout pass. They go to the loader along with the view and
                    // the image address.
                    imageLoader.displayImageBySize(image.getWidth(), image.getHeight(),
                            image,
                            info.getImageUrl());

                }
            });

            // The corner radius is given in dp and set again on every bind.
            image.setCornerRadiusDp(3f);
            // Start and end are each formatted with the yyyy/MM/dd pattern and joined by a dash
            // with a space on each side.
            date.setText(StringUtils.getDateBy(info.getStartdate(), "yyyy/MM/dd") + " - " + StringUtils.getDateBy(info.getEnddate(), "yyyy/MM/dd"));
        }
    }

    public void setListener(WelfareListener listener) {
    }

    public interface WelfareListener {

    }

}
