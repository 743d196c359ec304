/*
 * Shows goods in a list whose first row is a paged banner and whose other rows each show up to
 * three goods side by side. The first GoodsPub in the list only supplies the banner's images, so
 * goods for the grid rows start at index 1. getView picks the layout by view type and builds or
 * reuses a holder, and init fills the three cells of a grid row. Images load through the shared
 * ImageLoader with one set of display options. Tapping a goods image opens its detail screen,
 * using the id stored in that image's tag.
 */
package com.garlevel.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlevel.UI.SlidingImageView;
import com.garlevel.domain.GoodsPub;
import com.garlevel.domain.Image;
import com.garlevel.tools.ProductType;
import com.garlevel.tools.PublicValue;
import com.garlevel.ydhb.consume.GoodsDetailActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.caldemex.tiennews.hebei.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class GoodsItemAdapter extends BaseAdapter{
	public Context context;
	public List<GoodsPub> list;
	
	public LayoutInflater inflater;
	
	/**
	 * Images of the banner, taken again from the first list item each time the banner row is
	 * bound.
	 */
	List<Image> images;
	
	/**
	 * Width in pixels of each of the three goods cells; it is replaced in the constructor.
	 */
	int layoutWidth=100;
	
	boolean haveRunImage=false;
	
	GoodsPub runImageGoods;

	ImageLoader imageLoader = null;
	DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	public GoodsItemAdapter(Context context,List<GoodsPub> list) {
		super();
		this.context = context;
		this.list=list;
		
		inflater=LayoutInflater.from(context);
		// One placeholder drawable is used while loading, for an empty address and on failure;
		// images are cached in memory and on disk, and a corner radius of 0 draws them with square
		// corners.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.image_start_error1)
		.showImageForEmptyUri(R.drawable.image_start_error1)
		.showImageOnFail(R.drawable.image_start_error1).cacheInMemory(true)
		.cacheOnDisc(true).considerExifParams(true)
		.displayer(new RoundedBitmapDisplayer(0)).build();
		imageLoader = ImageLoader.getInstance();
		
		// Each cell gets a third of PublicValue.WIDTH, the same value that sets the banner's
		// width.
		layoutWidth=PublicValue.WIDTH/3;
	}
	@Override
	public int getCount() {
		int count=0;
		if (list!=null&&list.size()>0) {
			// Gives one banner row plus ceil((n-1)/3) goods rows, where n counts the list
			// including the banner item. For n=7, six goods fill two rows, giving 3; for n=8,
			// seven goods need three rows, giving 4; for n=1, only the banner row is shown.
			if ((list.size()-1)%3==0) {
				count=(list.size()-1)/3+1;
			}else {
				count=(list.size()-1)/3+2;
			}
		} 
		return count;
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
		View view=null;
		// Type 0 is the banner at position 0 and type 1 is every goods row; recycled views come
		// from the pool of the same type, so each holder cast matches its layout.
		int type=this.getItemViewType(position);
		if (type==0) {
			RunImageHolder holder;
			if (convertView==null) {
				convertView=inflater.inflate(R.layout.goods_run_image, null);
				// The banner is as wide as PublicValue.WIDTH and half as tall.
				FrameLayout.LayoutParams paramsImage = new FrameLayout.LayoutParams(PublicValue.WIDTH, PublicValue.WIDTH/2);
				holder=new RunImageHolder();
				holder.viewPage=(ViewPager) convertView.findViewById(R.id.image_wall_gallery);
				holder.points=(LinearLayout) convertView.findViewById(R.id.gallery_point_linear);
				holder.viewPage.setLayoutParams(paramsImage);
			}else
			{
				holder=(RunImageHolder)convertView.getTag();
			}
			images=list.get(0).getImages();
			RunImageViewPageAdapter adapter=new RunImageViewPageAdapter(context, images);
			holder.viewPage.setAdapter(adapter);
			
			// The dots and the current index live in adapter fields, so the page listener below
			// always works on the dots of the latest bind. One dot is added per banner image, and
			// the first starts as current, which needs at least one image.
			pointers=new ArrayList<ImageView>();
			holder.points.removeAllViews();
			for (Image item:images) {
				ImageView iv=new ImageView(context);
				iv.setImageResource(R.drawable.feature_point);
				holder.points.addView(iv);
				pointers.add(iv);
			}
			pointers.get(0).setImageResource(R.drawable.feature_point_cur);
			currentPoint = 0;
			holder.viewPage.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

				@Override
				public void onPageScrollStateChanged(int arg0) {

					
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}

				// Moves the highlight: the previous page's dot goes back to the plain drawable and
				// the selected page's dot becomes current. For example, going from page 0 to page
				// 2 clears dot 0 and lights dot 2.
				@Override
				public void onPageSelected(int page) {
					pointers.get(
							currentPoint).setImageResource(R.drawable.feature_point);
					pointers.get(page).setImageResource(R.drawable.feature_point_cur);
					currentPoint=page;
				}
				
			});
			convertView.setTag(holder);
		}else {
			//当前位置
			int currentPosition=position-1;

			if (currentPosition>(list.size()-1)/3) {
				return view ;
			}else {
				Holder holder;
				if(convertView==null){
					holder=new Holder();
					convertView=inflater.inflate(R.layout.goods_item, null);

					holder.item1.goodsLayout=(LinearLayout) convertView.findViewById(R.id.goods1);
					// The first cell's layout params get the computed width, and the same object
					// is then set on the second and third cells, so all three share one width.
					LinearLayout.LayoutParams params=(LinearLayout.LayoutParams) holder.item1.goodsLayout.getLayoutParams();
					params.width=layoutWidth;
					holder.item1.goodsLayout.setLayoutParams(params);
					holder.item1.goodsImg=(SlidingImageView) convertView.findViewById(R.id.goods_image1);
					// Each cell gets its own click listener; the goods id it needs is put in the
					// image's tag by init.
					holder.item1.goodsImg.setOnClickListener(new Click());
					holder.item1.goodsName=(TextView) convertView.findViewById(R.id.goods_name1);
					holder.item1.goodsPrice=(TextView) convertView.findViewById(R.id.goods_price1);
					
					//第二个商品
					holder.item2.goodsLayout=(LinearLayout) convertView.findViewById(R.id.goods2);
					holder.item2.goodsLayout.setLayoutParams(params);
					holder.item2.goodsImg=(SlidingImageView) convertView.findViewById(R.id.goods_image2);
					holder.item2.goodsImg.setOnClickListener(new Click());
					holder.item2.goodsName=(TextView) convertView.findViewById(R.id.goods_name2);
					holder.item2.goodsPrice=(TextView) convertView.findViewById(R.id.goods_price2);
					
					//第三个商品
					holder.item3.goodsLayout=(LinearLayout) convertView.findViewById(R.id.goods3);
					holder.item3.goodsLayout.setLayoutParams(params);
					holder.item3.goodsImg=(SlidingImageView) convertView.findViewById(R.id.goods_image3);
					holder.item3.goodsImg.setOnClickListener(new Click());
					holder.item3.goodsName=(TextView) convertView.findViewById(R.id.goods_name3);
					holder.item3.goodsPrice=(TextView) convertView.findViewById(R.id.goods_price3);
				}else
				{
					holder=(Holder)convertView.getTag();
				}
				
				// Runs for both new and recycled views, so every cell is refilled for the row it
				// now shows.
				init(holder, currentPosition);
				convertView.setTag(holder);
			}
		}
		
		return convertView;
	}
	
	private void init(Holder holder,int cuttentPosition)
	{
		
		String imageSrc="";
		// Maps row to list index, skipping the banner item at 0: row 0 starts at goods 1, row 1 at
		// goods 4 and row 2 at goods 7.
		int position=cuttentPosition*3+1;
		//第一个商品
		GoodsPub goodsItem=list.get(position);
		Image item=goodsItem.getFaceimage();
		if (item!=null&&item.getPicsrc()!=null)
			imageSrc = item.getPicsrc();
		else
			imageSrc = "";
		 
		
		
		 
		 imageLoader.displayImage(PublicValue.MYUPLOADIMAGEPATH+ imageSrc,
					holder.item1.goodsImg , options, animateFirstListener);
		 // The Click listener reads this id to open the detail screen.
		 holder.item1.goodsImg.setTag(goodsItem.getId());
		holder.item1.goodsName.setText(goodsItem.getGoodsname());
		// The price text is the price followed by the yuan sign.
		holder.item1.goodsPrice.setText(goodsItem.getPrice()+"元");
		
		//第二个商品
		position++;
		// The second and third cells are filled only when those items exist; in a short last row
		// the empty cells are hidden, so a recycled view shows none of its former goods.
		holder.item2.goodsLayout.setVisibility(position<=list.size()-1?View.VISIBLE:View.INVISIBLE);
		holder.item3.goodsLayout.setVisibility(position+1<=list.size()-1?View.VISIBLE:View.INVISIBLE);
		if (position<=list.size()-1) {
			goodsItem=list.get(position);
			item=goodsItem.getFaceimage();
			if (item!=null&&item.getPicsrc()!=null)
				imageSrc = item.getPicsrc();
			else
				imageSrc = "";
			 
			
		 imageLoader.displayImage(PublicValue.MYUPLOADIMAGEPATH+ imageSrc,
					holder.item2.goodsImg , options, animateFirstListener);
			holder.item2.goodsImg.setTag(goodsItem.getId());
			holder.item2.goodsName.setText(goodsItem.getGoodsname());
			holder.item2.goodsPrice.setText(goodsItem.getPrice()+"元");
			
			//第三个商品
			position++;
			if (position<=list.size()-1) {
				goodsItem=list.get(position);
				item=goodsItem.getFaceimage();
				if (item!=null&&item.getPicsrc()!=null)
					imageSrc = item.getPicsrc();
				else
					imageSrc = "";
				 
				
			 imageLoader.displayImage(PublicValue.MYUPLOADIMAGEPATH+ imageSrc,
						holder.item3.goodsImg , options, animateFirstListener);
				holder.item3.goodsImg.setTag(goodsItem.getId());
				holder.item3.goodsName.setText(goodsItem.getGoodsname());
				holder.item3.goodsPrice.setText(goodsItem.getPrice()+"元");
				
			}
		}
		
	}
	
	@Override
	public int getViewTypeCount() {
	
		return 2;
	}
	
	@Override
	public int getItemViewType(int position) {
	
		// Only position 0 uses the banner layout.
		return position==0?0:1;
	}

	class Holder
	{
		Item item1=new Item();
		Item item2=new Item();
		Item item3=new Item();
	}
	
	class Item
	{
		SlidingImageView goodsImg;
		LinearLayout goodsLayout;
		TextView goodsName;
		TextView goodsPrice;
	}
	List<ImageView> pointers;
	int currentPoint;
	class RunImageHolder
	{
		LinearLayout runImageLayout;
		ViewPager viewPage;
		LinearLayout points;
	}
	
	 class Click implements View.OnClickListener
     {
		@Override
		public void onClick(View v) {
			// The tag is the goods id set in init; the detail screen receives it under "gid",
			// along with the product type GOODSPUB.
			int id=(Integer)v.getTag();
			Intent intent=new Intent(context,GoodsDetailActivity.class);
			intent.putExtra("gid", id);
			intent.putExtra("type", ProductType.GOODSPUB);
			context.startActivity(intent);
		}
     	
     }
	 
	 private static class AnimateFirstDisplayListener extends
		SimpleImageLoadingListener {

	/**
	 * Static, so the record of addresses already shown is shared by every instance of this
	 * listener and lasts as long as the process; it is wrapped as a synchronized list.
	 */
	static final List<String> displayedImages = Collections
			.synchronizedList(new LinkedList<String>());

	@Override
	public void onLoadingComplete(String imageUri, View view,
			Bitmap loadedImage) {
		if (loadedImage != null) {
			ImageView imageView = (ImageView) view;
			// Only the first completed load of each address fades in, over 500 ms; later loads of
			// the same address appear at once.
			boolean firstDisplay = !displayedImages.contains(imageUri);
			if (firstDisplay) {
				FadeInBitmapDisplayer.animate(imageView, 500);
				displayedImages.add(imageUri);
			}
		}
   }
    }


}
