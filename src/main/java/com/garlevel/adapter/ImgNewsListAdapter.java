/*
 * Binds a list of NewsPub items to rows that show a picture, a title and a comment count, in a
 * photo-gallery style list. getView recycles rows through a Holder kept in the view tag, applies a
 * font loaded once from assets, and passes the cover image URL to the shared ImageLoader with
 * fixed placeholder options. When a picture arrives, the nested listener crops images taller than
 * 4:3 to a centred 4:3 band, sizes the ImageView from the screen width, and fades the view in only
 * the first time that URI is shown. The constructor stores the context in a static field that the
 * static listener reads.
 */
package com.garlevel.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlevel.domain.NewsPub;
import com.garlevel.systemdata.SystemDataForApp;
import com.garlevel.tools.PublicValue;
import com.garlevel.tools.Tools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.caldemex.tiennews.hebei.R;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 图集列表列表adapter
 *
 */
public class ImgNewsListAdapter extends BaseAdapter {
    /**
     * Static so the static nested listener can reach it for the dip conversion; each new adapter
     * replaces the stored context.
     */
    static Context context_;
    List<NewsPub> newsList;
    LayoutInflater layoutInflater;
    Typeface typeface;
    ImageLoader picLoader;
    /**
     * One placeholder drawable covers loading, an empty URI and failure; images are cached in
     * memory and on disk, and a radius of 0 gives square corners.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.image_start_error1)
            .showImageForEmptyUri(R.drawable.image_start_error1)
            .showImageOnFail(R.drawable.image_start_error1)
            .cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
            .displayer(new RoundedBitmapDisplayer(0)).build();

    private static class AnimateFirstDisplayListener extends
            SimpleImageLoadingListener {

        /**
         * Static, so a URI is recorded once per process across all adapters; the synchronized
         * wrapper guards the add and contains calls.
         */
        static final List<String> displayedImages = Collections
                .synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view,
                                      Bitmap loadedImage) {
            if (loadedImage != null) {
                /** 等比例剪切图片 */
                int sh = loadedImage.getHeight();
                int sw = loadedImage.getWidth();
                int nh = -1;
                int nw = -1;
                // p1 is height over width and p2 is 3/4. For example, 800 wide by 900 high gives
                // 1.125 > 0.75, so the height is cut to 600 and retY = (900-600)/2 = 150, which
                // keeps a vertically centred band. Images no taller than 4:3 keep their full size
                // with offsets of 0.
                float p1 = (float) sh / (float) sw;
                float p2 = (float) 3 / (float) 4;
                Tools.debugLog("@@p1: " + p1 + "  p2:" + p2);
                if (p1 > p2) {
                    nh = (sw * 3) / 4;
                    nw = sw;
                } else {
                    nh = sh;
                    nw = sw;
                }
                Tools.debugLog("@@@@@sw :" + sw + "  needW" + nw);
                Tools.debugLog("@@@@@sh :" + sh + "  needH" + nh);
                int retX = (sw - nw) / 2;
                int retY = (sh - nh) / 2;
                Matrix m = new Matrix();

                // A unit scale means createBitmap copies the region without resizing it.
                m.postScale((float) 1, (float) 1);
                Bitmap cropped = Bitmap.createBitmap(loadedImage, retX, retY, nw,
                        nh, m, true);
                // The target width is the screen width minus 20dip, which matches the parent's
                // 10dip padding on each side.
                LinearLayout.LayoutParams params = Tools.getLinearLayoutParams(
                        cropped, PublicValue.WIDTH - Tools.dip2px(context_, 20));
                ImageView imageView = (ImageView) view; // 屏幕宽 减去父视图padding(10dip * 2)
                imageView.setLayoutParams(params);
                // The 500 ms fade runs only for URIs not yet recorded, so scrolling back to an
                // image does not animate it again.
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }

    }

    public ImgNewsListAdapter(Context ctx, List<NewsPub> list) {
        context_ = ctx;
        this.newsList = list;
        layoutInflater = LayoutInflater.from(ctx);
        picLoader = ImageLoader.getInstance();
        // The font file is read from assets once per adapter and reused for every row.
        typeface = Typeface.createFromAsset(context_.getAssets(), SystemDataForApp.FONT_STYLE);
    }

    @Override
    public int getCount() {
        return newsList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NewsPub news = newsList.get(position);
        Holder holder = null;
        // New rows are inflated without a parent and their views are looked up once; recycled rows
        // reuse the Holder stored as their tag.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.img_news_list_item,
                    null);
            holder = new Holder();
            holder.commentCount = (TextView) convertView
                    .findViewById(R.id.comment_count);
            holder.imgState = (TextView) convertView
                    .findViewById(R.id.image_state);
            holder.pic = (ImageView) convertView.findViewById(R.id.image_item);
        } else {
            holder = (Holder) convertView.getTag();
        }
        holder.commentCount.setTypeface(typeface);
        holder.imgState.setTypeface(typeface);
        holder.commentCount.setText(news.getCommentcount() + "跟帖");
        holder.imgState.setText(news.getTitle());
        // A null value, an empty string or the literal text "null" falls back to the placeholder.
        // Otherwise the path from getPicSrc is appended to the image server prefix.
        if (news.getFaceImage() != null && !news.getFaceImage().equals("") && !news.getFaceImage().equals("null")) {
            picLoader.displayImage(PublicValue.IMAGESERVERPATH + Tools.getPicSrc(news.getFaceImage()), holder.pic,
                    options, displayListenter);
        } else {
            holder.pic.setImageResource(R.drawable.image_start_error1);
        }
        // The tag is set on every call, which for recycled rows stores the same holder again.
        convertView.setTag(holder);
        return convertView;
    }

    class Holder {
        ImageView pic;
        TextView commentCount;
        TextView imgState;
    }

    /**
     * Each adapter gets its own listener, but the record of shown images is static and shared.
     */
    AnimateFirstDisplayListener displayListenter = new AnimateFirstDisplayListener();

}
