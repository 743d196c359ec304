/*
 * Shows a pull-to-refresh, paged list of subjects for one category id: a fixed banner row first,
 * then one image row per subject. onStart runs the first refresh once. onRefresh and onLoadMore
 * both start a LoadData task, which fetches up to count subjects after the startid cursor on a
 * background thread. Back on the main thread it rebuilds or extends mList and moves startid to the
 * last loaded id. The inner Adapter draws mList, treating an entry with id 0 as the banner, and
 * tapping a subject row opens its detail screen with its id, name and first image path. cid must
 * be set through Init or restored state before the first refresh.
 */
package com.garlevel.ydhb.Fragment.radioItem;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.garlevel.UI.XListView;
import com.garlevel.domain.Image;
import com.garlevel.domain.Subject;
import com.garlevel.server.NewsServer;
import com.garlevel.tools.PublicValue;
import com.garlevel.tools.Tools;
import com.garlevel.ydhb.detail.SubjectDetail4ListView;
import com.garlevel.ydhb.init.MyApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.caldemex.tiennews.hebei.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class RadioFragmentItem4Subject extends Fragment implements XListView.IXListViewListener {

    private XListView mListView;
    private Adapter mAdapter;
    /**
     * Backing data for the adapter and the click handler; after a successful refresh, index 0
     * holds a placeholder Subject that the adapter draws as the banner.
     */
    private List<Subject> mList = new ArrayList< Subject>();
    /**
     * Category id sent to the server and used by the adapter to pick the banner drawable; set by
     * Init and kept across recreation through onSaveInstanceState.
     */
    private int cid;
    /**
     * Makes onStart load data only the first time it runs, so coming back to this fragment does
     * not reload the list.
     */
    private boolean isFrist = true;

    /**
     * Paging cursor passed to the server: -1 after onRefresh, otherwise the id of the last entry
     * in mList.
     */
    private int startid;
    /**
     * Number of subjects requested per load.
     */
    private int count = 10;
    /**
     * Time of the last refresh, used to build the "last refreshed" label.
     */
    private long currentTime;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Restores cid when the fragment is recreated without Init being called again.
        if (savedInstanceState != null) {
            cid = savedInstanceState.getInt("cid");
        }
        View v = inflater.inflate(R.layout.news_fragment_listview, null);
        mListView = (XListView) v.findViewById(R.id.listView);
        // Both pull gestures call back into this fragment's onRefresh and onLoadMore through the
        // listener set below.
        mListView.setPullLoadEnable(true);
        mListView.setPullRefreshEnable(true);
        mListView.setXListViewListener(this);
        mAdapter = new Adapter(getActivity());
        mListView.setAdapter(mAdapter);
        initEvent();
        return v;
    }

    private void initEvent() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions are one ahead of mList indexes, so position 1 is the banner
                // placeholder at index 0 and opens nothing; for example, position 3 opens
                // mList.get(2).
                if (position != 1) {
                    Subject sub = mList.get(position - 1);
                    int sid = sub.getId();

                    String title = sub.getName();
                    String imgurl = "";
                    List<Image> images = sub.getImages();
                    // A subject without images passes an empty picurl to the detail screen.
                    if (images != null && images.size() > 0) {
                        imgurl = images.get(0).getPicsrc();
                    }
                    Tools.debugLog(imgurl);
                    Intent intent = new Intent();
                    intent.putExtra("sid", sid);
                    intent.putExtra("title", title);
                    intent.putExtra("picurl", imgurl);
                    intent.setClass(getActivity(), SubjectDetail4ListView.class);
                    startActivity(intent);
                }
            }
        });
    }
    public void Init(int cid) {
        this.cid = cid;
    }

    @Override
    public void onStart() {
        super.onStart();
        // currentTime is set just before the first refresh, so the first refresh-time label
        // measures an interval of about zero.
        if (isFrist) {
            //ReceivableDatas And LoadAsynctask
            currentTime = new Date().getTime();
            onRefresh();

        }
        isFrist = false;
    }
    @Override
    public void onRefresh() {
        // Resetting the cursor makes the next LoadData result replace mList instead of being
        // appended to it.
        startid = -1;
        long tempTime = new Date().getTime();
        // The label shows the time since the previous refresh; currentTime then moves forward for
        // the next one.
        String timeStr = Tools.getTimeInterval(currentTime, tempTime);
        mListView.setRefreshTime(timeStr);
        currentTime = tempTime;

        new LoadData().execute(100);
    }

    @Override
    public void onLoadMore() {

        // Keeps the current startid, so the request continues from the last loaded subject.
        new LoadData().execute(100);
    }
    /**
     * Hides both the refresh header and the load-more footer indicators; called after every
     * finished or cancelled load.
     */
    public void stopLoad() {
        mListView.stopLoadMore();
        mListView.stopRefresh();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("cid", cid);
    }

    /**
     * Fetches one page off the main thread and applies it on the main thread, with the list view
     * disabled for the whole load.
     */
    private class LoadData extends AsyncTask<Object, Integer, Integer> {
        /**
         * Result of the latest fetch, written in doInBackground and read in onPostExecute.
         */
        private List<Subject> tempList;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mListView.setEnabled(false);
        }

        @Override
        protected Integer doInBackground(Object... params) {
            NewsServer server = new NewsServer();
            tempList = server.getSubjectList(cid, startid, count);
            int ret;
            // Turns the fetch into a status code: -1 for a null result, 0 for an empty page, 1
            // when subjects arrived.
            if (tempList == null) {
                ret = -1;
            } else if (tempList.size() <= 0) {
                ret = 0;
            } else {
                ret = 1;
            }
            return ret;
        }
        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            switch (result) {
                case -1:
                    Toast.makeText(MyApplication.getInstance(), R.string.getDataFial, Toast.LENGTH_SHORT).show();
                    break;
                case 0:
                    Toast.makeText(MyApplication.getInstance(), R.string.noMoreData, Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    // startid is -1 after onRefresh, so a refresh clears the old entries and
                    // re-adds the banner placeholder before appending, while a load-more appends
                    // directly. On status -1 or 0 the old list is left as it was.
                    if (startid <= 0) {
                        mList.clear();
                        mAdapter.notifyDataSetChanged();
                        //TopImage Holder
                        mList.add(new Subject());
                        mAdapter.notifyDataSetChanged();
                    }
                    mList.addAll(tempList);
                    mAdapter.notifyDataSetChanged();
                    break;

                default:
                    break;
            }
            // Moves the cursor to the last entry's id even after a failed or empty load; for
            // example, after loading subjects with ids 50 down to 41, the next load-more passes 41
            // as startid.
            if (mList != null && mList.size() > 0) {
                startid = mList.get(mList.size() - 1).getId();
            }
            mListView.setEnabled(true);
            stopLoad();

        }

        @Override
        protected void onCancelled() {
            mListView.setEnabled(true);
            stopLoad();
        }
    }

    /**
     * Shared by every subject row: it resizes the image view to fit the loaded bitmap and fades it
     * in only the first time each URL is shown.
     */
    private class AnimateFirstDisplayListener extends SimpleImageLoadingListener{
        /**
         * URLs already shown once; a later display of the same URL, such as in a recycled row,
         * skips the fade.
         */
        final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view,
                                      Bitmap loadedImage) {
            if (loadedImage != null) {
                // 根据加载进来的图片设置imageview的布局参数
                LinearLayout.LayoutParams layoutParams = Tools.getLayoutParams(loadedImage,
                        PublicValue.WIDTH-Tools.dip2px( getActivity(), 10.0F));
                ImageView imageView = (ImageView) view;

                view.setLayoutParams(layoutParams);

                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }
    /**
     * Draws mList with two view types that share one row layout: the banner row shows a fixed
     * drawable chosen by cid, and other rows load the subject's first image from the server.
     */
    private class Adapter extends BaseAdapter {

        private Context mContext;
        private LayoutInflater mInflater;

        private ImageLoader mImageLoad;
        private DisplayImageOptions mOptions;

        /**
         * View type ids; getViewTypeCount returns TYPECOUNT so the list recycles banner rows and
         * subject rows separately.
         */
        private final int TOPIMG = 0;
        private final int SUBJECT = 1;
        private final int TYPECOUNT = 2;
        public Adapter(Context context) {
            mContext = context;
            mInflater = LayoutInflater.from(mContext);
            mImageLoad = ImageLoader.getInstance();

            //使用DisplayImageOption类加载更多更具体的控制选项
            mOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.image_start_error1) //加载中
                    .showImageForEmptyUri(R.drawable.image_start_error1) //url为空
                    .showImageOnFail(R.drawable.image_start_error1) //加载失败
                    .cacheInMemory(true)       //加载的时候缓存到内存
                    .cacheOnDisc(true) //存储到文件系统
                    .considerExifParams(true)   //jpeg图像加载重要的EXIF参数
                    .displayer(new RoundedBitmapDisplayer(0))
                    .build();

        }
        @Override
        public int getCount() {
            return mList == null ? 0 : mList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public int getItemViewType(int position) {
            Subject sub = mList.get(position);
            // An id of 0 marks the banner placeholder added after a refresh.
            return sub.getId() == 0 ? TOPIMG : SUBJECT;
        }

        @Override
        public int getViewTypeCount() {

            return TYPECOUNT;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            Holder hold;
            // The Holder is cached in the view's tag so recycled rows skip findViewById.
            if (convertView == null) {
                hold = new Holder();
                convertView = mInflater.inflate(R.layout.radio_subject_list_itme, null);
                hold.facePic = (ImageView) convertView.findViewById(R.id.facePic);
            } else {
                hold = (Holder) convertView.getTag();
            }
            if (type == TOPIMG) {
                // Top Image
                if(cid==100001){
                    hold.facePic.setImageResource(R.drawable.ysdw_logo);
                }else{
                    hold.facePic.setImageResource(R.drawable.voice_show_logo);

                }

            } else {
                // Subject
                Subject sub = mList.get(position);
                List<Image> images = sub.getImages();
                // Image URL is the big-image server prefix plus the first image's picsrc; with no
                // images, only the prefix is passed to the loader.
                String picUrl = PublicValue.IMAGESERVERPATH_BIG;
                if (images != null && images.size() > 0) {
                    picUrl += images.get(0).getPicsrc();
                }
                // The loader fetches asynchronously, uses mOptions for placeholders and caching,
                // and calls mListener when the bitmap is ready.
                mImageLoad.displayImage(picUrl,hold.facePic,mOptions,mListener);

            }
            convertView.setTag(hold);
            return convertView;
        }

        /**
         * One listener lives as long as the adapter, so its record of already-shown URLs covers
         * all rows.
         */
        private AnimateFirstDisplayListener mListener = new AnimateFirstDisplayListener() ;
        private class Holder {
            ImageView facePic;
        }
    }
}
