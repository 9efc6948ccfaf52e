/*
 * Feeds a RecyclerView with home banner rows, each an image in a layout looked up by name at
 * runtime. onCreate builds BannerViewHolder rows, and onBind hands each item to the holder's
 * setData. The holder waits for one layout pass and then asks the image loader for the bitmap. It
 * applies the bitmap only if the row still shows the same address.
 */
package com.lorretra.xysdk.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorretra.xysdk.bean.HomeBannerBean;
import com.lorretra.xysdk.tools.ImageLoaderManager;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class BannerAdapter extends BaseListAdapter2<HomeBannerBean.BannerInfo> {

    protected Context context;
    protected LayoutInflater inflater;

    private ImageLoaderManager imageLoader;

    public BannerAdapter(Context context) {
        super(null);
        this.context = context;
        inflater = LayoutInflater.from(context);
        // The loader is kept in a field so that every holder's setData can reach it through the
        // enclosing adapter.
        imageLoader = ImageLoaderManager.getInstance(context);
    }

    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    @Override
    protected void onBind(RecyclerView.ViewHolder holder, int position, HomeBannerBean.BannerInfo item, List<Object> payloads) {
        // Only BannerViewHolder rows get data; any other holder type is left as it is.
        if (holder instanceof BannerViewHolder) {
            ((BannerViewHolder) holder).setData(item, position, payloads);
        }
    }


    /**
     * @param p    父类视图
     * @param type 子类型(暂未使用)
     */
    @Override
    protected BaseViewHolder onCreate(ViewGroup p, int type) {
        // Inflating with the parent but with attachToRoot false lets the layout's own params
        // apply, while RecyclerView attaches the row itself.
        return new BannerViewHolder(inflater.inflate(ResourceUtils.getLayId(context,"xy_item_home_banner"),p,false));
    }

    class BannerViewHolder extends BaseViewHolder{
        ImageView image;
        // The address of the banner this holder shows now
        String imageUrl;

        public BannerViewHolder(View itemView) {
            super(itemView);
            // The widget id is found by name through the row's own context.
            image = (ImageView)itemView.findViewById(ResourceUtils.getWidgetId(itemView.getContext(),"iv_bg"));
        }

        @Override
        protected void setData(HomeBannerBean.BannerInfo info, int position, List<Object> payloads) {
            //等布局完成后再加载图片
            imageUrl = info.getImageurl();
            // imageUrl has just been replaced. So if a load started by an earlier bind of this
            // holder completes later, it fails the equality check in onLoadingComplete.
            image.requestLayout();
            image.post(new Runnable() {
                @Override
                public void run() {
                        // The bitmap is loaded without a target view and set by hand when loading
                        // completes, only if the holder still shows that banner. Nothing clears the
                        // previous image, so a recycled row keeps an old bitmap until the new one
                        // arrives.
                        imageLoader.getmLoader().loadImage(info.getImageurl(), new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String s, View view) {

                            }

                            @Override
                            public void onLoadingFailed(String s, View view, FailReason failReason) {

                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                                // Example: the row is bound to address A, then recycled and bound
                                // to B before A finishes. A's callback compares imageUri A with
                                // imageUrl B and drops the bitmap, and only B's result is shown.
                                if (imageUri.equals(imageUrl)) {
                                    image.setImageBitmap(bitmap);
                                }
                            }

                            @Override
                            public void onLoadingCancelled(String s, View view) {

                            }
                        });

                }
            });

        }
    }
}
