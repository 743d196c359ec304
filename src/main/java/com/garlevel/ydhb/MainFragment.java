/*
 * The activity runs the app's main screen: six tab fragments behind a hidden RadioGroup, a sliding
 * menu on each side, and a background location lookup. onCreate loads cached category JSON from
 * shared preferences into the static PublicValue lists and builds the fragment list. It then calls
 * initRightMenu, which runs initSlidingLeft, and finally addEvent, which wires listeners onto the
 * views those methods found. Tab switching shares two indices: current (the fragment shown) and
 * num (the one to show next); both the left grid and the tab adapter's callback keep them in step.
 * The location listener writes the found city into the first entry of nameList, which backs the
 * right menu's list adapter.
 */
package com.garlevel.ydhb;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.garlevel.adapter.FragmentTabAdapter;
import com.garlevel.adapter.GridViewAdapter;
import com.garlevel.domain.Category;
import com.garlevel.domain.GoodsCategory;
import com.garlevel.domain.Member;
import com.garlevel.huodong.HDActivity;
import com.garlevel.person.PeopleFragment;
import com.garlevel.person.PeopleServer;
import com.garlevel.server.VoteServer;
import com.garlevel.slideMenu.RightAdapter;
import com.garlevel.systemdata.SystemDataForApp;
import com.garlevel.szb.PaperActivity;
import com.garlevel.tools.DisplayTools;
import com.garlevel.tools.FinalBitmapTools;
import com.garlevel.tools.PublicValue;
import com.garlevel.tools.SharedPreferencesTools;
import com.garlevel.tools.Tools;
import com.garlevel.tsbl.BaoLiaoActivity;
import com.garlevel.tsbl.TouSuActivity;
import com.garlevel.ydhb.Fragment.ConsumeTab;
import com.garlevel.ydhb.Fragment.ImgNewsTab;
import com.garlevel.ydhb.Fragment.IndexTab;
import com.garlevel.ydhb.Fragment.RadioTab;
import com.garlevel.ydhb.Fragment.VideoNewsTab;
import com.garlevel.ydhb.consume.GoodsIusseActivity;
import com.garlevel.ydhb.consume.OrderListActivity;
import com.garlevel.ydhb.consume.ShoppingCarActivity;
import com.garlevel.ydhb.detail.ImgNewsDetailActivity;
import com.garlevel.ydhb.detail.NewsDetailActivity;
import com.garlevel.ydhb.detail.VideoNewsDetailActivity;
import com.garlevel.ydhb.other.BrowserActivity;
import com.garlevel.ydhb.proxy.RightScrollMeunProxy;
import com.garlevel.ydhb.radio.RadioDetailActivity;
import com.garlevel.ydhb.temp.SnowWine;
import com.garlevel.ydhb.user.FindPasswordActivity;
import com.garlevel.ydhb.user.LoginActivity;
import com.garlevel.ydhb.user.UpdateUserInfoActivity;
import com.garlevel.ydhb.user.UserRegistActivity;
import com.garlevel.ydhb.vote.VoteMainActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import sydevo.lib.bookcatsdk.BookCatSDK;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import net.lanvetix.imagemap.R;

import org.json.JSONArray;

/**
 * Besides being the main screen, the activity serves as the RightScrollMeunProxy, so other code
 * can ask it whether the menu is showing or ask it to toggle the menu.
 */
@SuppressLint("NewApi")
public class MainFragment extends FragmentActivity implements RightScrollMeunProxy {
    //图片加载工具类
    private FinalBitmapTools bitmapTools;

    //标识当前fragment
    int current = 0;
    //标识即将进入的fragment
    int num = 0;
    //ImageLoader用户加载图片
    ImageLoader loader;
    //点击事件
    class Click implements View.OnClickListener {
        /**
         * Picks the action by comparing the clicked view against the view fields by identity, so a
         * branch fires only for a view that addEvent registered. Several entries send a logged-out
         * user (PublicValue.USER == null) to LoginActivity instead of the requested screen.
         */
        @Override
        public void onClick(View v) {
            // Tapping the avatar opens login when no user is held, and the profile editor
            // otherwise.
            if (v == userLogin) {
                if (PublicValue.USER == null) {
                    Intent intent = new Intent(MainFragment.this, LoginActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(MainFragment.this, UpdateUserInfoActivity.class);
                    startActivity(intent);
                }
            } else if (v == goodsIssue) {
                Intent intent = new Intent(MainFragment.this, GoodsIusseActivity.class);
                startActivity(intent);


            } else if (v == vip) {
                // isMenuShowing covers either side, so an open left or right menu is closed first;
                // only when both are closed does this open the secondary menu.
                if (menu.isMenuShowing()) {
                    menu.showContent();
                } else {
                    menu.showSecondaryMenu();
                }
            } else if (v == shoppingCar) {
                if (PublicValue.USER == null) {
                    Intent intent = new Intent(MainFragment.this, LoginActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(MainFragment.this, ShoppingCarActivity.class);
                    startActivity(intent);
                }
            } else if (v == userRegist) {
                Intent intent = new Intent(MainFragment.this, UserRegistActivity.class);
                startActivity(intent);
            } else if (v == configBtn) {
                Intent intent = new Intent(MainFragment.this, ConfigActivity.class);
                startActivity(intent);
            } else if (v == bookLJ) {
                // Runs the book SDK; if it throws for any reason, the user is sent instead to a
                // web page opened through the system's ACTION_VIEW handler.
                try {
                    BookCatSDK.run(MainFragment.this);
                } catch (Exception e) {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse("http://www.bookcat.com.cn/hn.html");
                    intent.setData(content_url);
                    startActivity(intent);
                }

            } else if (v == wzcx) {
                Intent intent = new Intent();
                intent.setClass(MainFragment.this, BrowserActivity.class);
                Resources myRes = getResources();
                // BrowserActivity reads the page address from "url" and its title from "wbName";
                // here both come from string resources.
                intent.putExtra("url", myRes.getString(com.caldemex.tiennews.hebei.R.string.wzcx_url));
                intent.putExtra("wbName", myRes.getString(com.caldemex.tiennews.hebei.R.string.wzcx));
                startActivity(intent);
            } else if (v == txWeiBo) {
                Intent intent = new Intent(MainFragment.this, BrowserActivity.class);
                intent.putExtra("url", "http://t.qq.com/news_account_example");
                intent.putExtra("wbName", "腾迅微博");
                startActivity(intent);
            } else if (v == orderBtn) {
                if (PublicValue.USER == null) {
                    Intent intent = new Intent(MainFragment.this, LoginActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(MainFragment.this, OrderListActivity.class);
                    startActivity(intent);
                }
            } else if (v == collerBtn) {
                Intent intent = new Intent(MainFragment.this, CollectActivity.class);
                startActivity(intent);
            } else if (v == showAdBtn) {
                Intent intent = new Intent(MainFragment.this, AdActivity.class);
                // The "flag" extra is set to true for this entry; the other starts of AdActivity
                // are not shown here.
                intent.putExtra("flag", true);
                startActivity(intent);
            } else if (v == findPwdBtn) {
                Intent mintent = new Intent(MainFragment.this, FindPasswordActivity.class);
                startActivity(mintent);
            } else if (v == vote) {
                // A null vote list means there is nothing to show, so only a toast appears.
                // Otherwise the screen starts with request code 16, and onActivityResult reloads
                // vote data whenever it returns.
                if (SystemDataForApp.votes == null) {
                    Toast.makeText(getApplicationContext(), com.caldemex.tiennews.hebei.R.string.no_vote, Toast.LENGTH_SHORT).show();
                } else {
                    Intent mintent = new Intent(MainFragment.this, VoteMainActivity.class);
                    startActivityForResult(mintent, 16);
                }
            } else if (v == getGoodsCode){
            	// One intent serves both cases: its target class is chosen by login state, and the
            	// long toast tells a logged-out user why the login screen appears.
            	Intent intent = new Intent();
                if (PublicValue.USER == null) {
                	intent.setClass(MainFragment.this, LoginActivity.class);
                	Toast.makeText(getApplicationContext(), "登录后领取", Toast.LENGTH_LONG).show();
                } else {
                	intent.setClass(MainFragment.this, SnowWine.class);
                }
                startActivity(intent);
            	
            } else if (v == setBtn) {
                Intent intent = new Intent(MainFragment.this, ConfigActivity.class);
                startActivity(intent);
            } else if (v == more_image) {
                // Same toggle as the vip branch: it closes any open menu, or opens the secondary
                // one.
                if (menu.isMenuShowing()) {
                    menu.showContent();
                } else {
                    menu.showSecondaryMenu();
                }
            }
        }
    }

    ;

    //数据获取，头像处理
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must come before setContentView, or the platform throws; the
        // typeface is loaded here because initRightMenu applies it to the menu's text views.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        typeface = Typeface.createFromAsset(this.getAssets(), SystemDataForApp.FONT_STYLE);
        setContentView(R.layout.main);

        // Starts location updates at once. The listener writes into nameList and adapter, which
        // are only created further down, by initRightInfo and initRightMenu.
        getAddress();
        // Fills cityNames from the city_name string array; the list is created at its declaration,
        // so it already exists here.
        getCityList();

        Tools.getScreenWidth(MainFragment.this);
        fragments = new ArrayList<Fragment>();

        // The right menu's image and name lists must exist before initRightMenu builds its adapter
        // over them.
        initRightInfo();
        //获取分类信息
        try {
            // Reads the cached JSON array stored under this key. A missing value, bad JSON or a
            // failed conversion jumps to the catch at its first failure, so the lists after that
            // point stay cleared or unfilled, and the user sees the "数据异常" toast.
            String jsonData = (String) SharedPreferencesTools.getValue(
                    MainFragment.this, "word_news_category").get(
                    "word_news_category");
            Gson gson = new Gson();
            JSONArray json = new JSONArray(jsonData);
            // The lists are static, so they are cleared before refilling; otherwise each new
            // instance of this activity would append duplicates.
            PublicValue.CATEGORYS.clear();
            for (int i = 0; i < json.length(); i++) {
                Category c = gson
                        .fromJson(json.getString(i), Category.class);
                // 判断当前分类时候为地方新闻，
                if (c != null) {
                    // A region category gets the stored city as its title, minus the last
                    // character. For example, a five-character stored name becomes its first four
                    // characters. An empty stored city makes substring throw, which lands in the
                    // catch below.
                    if (c.getIsRegion() == 1) {
                        String city = SharedPreferencesTools.getValue(this, "city", "configInfo");
                        //根据分页中的地方新闻分类标识，将分类名称换成对应城市名称
                        city = city.substring(0, city.length() - 1);
                        c.setTitle(city);
                    }
                }
                // The add sits outside the null check, so this list, unlike the three below, also
                // takes null entries from the parse.
                PublicValue.CATEGORYS.add(c);
            }
            jsonData = (String) SharedPreferencesTools.getValue(
                    MainFragment.this, "img_news_category").get(
                    "img_news_category");
            json = new JSONArray(jsonData);
            PublicValue.IMGCATEGORYS.clear();

            for (int i = 0; i < json.length(); i++) {
                Category c = gson
                        .fromJson(json.getString(i), Category.class);
                if (c != null) {
                    PublicValue.IMGCATEGORYS.add(c);
                }
            }
            jsonData = (String) SharedPreferencesTools.getValue(
                    MainFragment.this, "vedio_news_category").get(
                    "vedio_news_category");
            json = new JSONArray(jsonData);
            PublicValue.VIDEOCATEGORYS.clear();
            for (int i = 0; i < json.length(); i++) {
                Category c = gson
                        .fromJson(json.getString(i), Category.class);
                if (c != null) {
                    PublicValue.VIDEOCATEGORYS.add(c);
                }
            }

            jsonData = (String) SharedPreferencesTools.getValue(
                    MainFragment.this, "goods_category").get(
                    "goods_category");
            json = new JSONArray(jsonData);
            PublicValue.GOODSCATEGORYS.clear();
            for (int i = 0; i < json.length(); i++) {
                GoodsCategory c = gson
                        .fromJson(json.getString(i), GoodsCategory.class);
                if (c != null) {
                    PublicValue.GOODSCATEGORYS.add(c);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "数据异常！", Toast.LENGTH_LONG).show();
        }
        // vip is the layout with id more; its click toggles the secondary menu through Click.
        vip = (LinearLayout) this.findViewById(com.caldemex.tiennews.hebei.R.id.more);
        titleImage = (ImageView) this.findViewById(com.caldemex.tiennews.hebei.R.id.editText1);
        loader = ImageLoader.getInstance();
        // Loading, empty-URI and failed avatar loads all show the same default head drawable.
        // Images are cached in memory and on disk, and are drawn with a corner radius of 0.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(com.caldemex.tiennews.hebei.R.drawable.right_head)
                .showImageForEmptyUri(com.caldemex.tiennews.hebei.R.drawable.right_head)
                .showImageOnFail(com.caldemex.tiennews.hebei.R.drawable.right_head)
                .cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(0)).build();

        // If the launch intent came from a push, this may start a detail screen on top of this one
        // before setup finishes.
        checkIsPushGoIn();

        // The stored member, or null when logged out; the Click branches test this static value.
        PublicValue.USER = Tools.getUserInfo(this);
        rgs = (RadioGroup) findViewById(com.caldemex.tiennews.hebei.R.id.tabs_rg);
        //界面底部菜单的Radiogroup隐藏
        rgs.setVisibility(View.GONE);
        // 一级导航页面初始化
        fragments.add(new IndexTab());
        // List order is the tab index used throughout: 0 IndexTab, 1 PeopleFragment, 2 RadioTab, 3
        // ConsumeTab, 4 ImgNewsTab, 5 VideoNewsTab. The rgs child indices, the num values in the
        // left grid and the index pairs in addEvent all rely on it.
        fragments.add(new PeopleFragment());
        fragments.add(new RadioTab());
        fragments.add(new ConsumeTab());
        fragments.add(new ImgNewsTab());
        fragments.add(new VideoNewsTab());
        home = (LinearLayout) findViewById(com.caldemex.tiennews.hebei.R.id.headMoreButton);
        //添加对应的点击事件
        head_image = (ImageButton) findViewById(com.caldemex.tiennews.hebei.R.id.head_image);
        more_image = (ImageButton) findViewById(com.caldemex.tiennews.hebei.R.id.more_image);
        // With menu null or a menu already open, this clicks the first tab button, returning to
        // the index tab. Otherwise it opens the left menu.
        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menu != null && !menu.isMenuShowing()) {
                    menu.showMenu();
                } else {
                    RadioButton fristButton = (RadioButton) rgs.getChildAt(0);
                    fristButton.performClick();
                }
            }
        });
        // Same behaviour as the home layout's listener, for the header image button.
        head_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menu != null && !menu.isMenuShowing()) {
                    menu.showMenu();
                } else {
                    RadioButton fristButton = (RadioButton) rgs.getChildAt(0);
                    fristButton.performClick();
                }
            }
        });
        //初始化Fragment
        FragmentTabAdapter tabAdapter = new FragmentTabAdapter(MainFragment.this, fragments,
                com.caldemex.tiennews.hebei.R.id.tab_content, rgs);
        // When the adapter switches tabs, both indices are set to its index, so the next left-grid
        // transaction hides the fragment the adapter actually shows.
        tabAdapter.setOnRgsExtraCheckedChangedListener(new FragmentTabAdapter.OnRgsExtraCheckedChangedListener() {
            @Override
            public void OnRgsExtraCheckedChanged(RadioGroup radioGroup, int checkedId, int index) {
                current = num = index;
            }
        });

        // This needs fragments already filled, because initSlidingLeft reads
        // fragments.get(current). It also needs titleImage, found above, for the grid clicks.
        initRightMenu();

        // addEvent sets listeners on views that initRightMenu looks up, so it must run after that
        // call, or those fields are still null.
        addEvent();
        // The screen size is copied into static fields so that other classes can read it.
        intDataForApp();
        bitmapTools = new FinalBitmapTools(this);
    }

    //添加事件
    private void addEvent() {

        // Click keeps no state, so giving each view its own instance acts the same as sharing one.
        userLogin.setOnClickListener(new Click());
        vip.setOnClickListener(new Click());
        more_image.setOnClickListener(new Click());
        setBtn.setOnClickListener(new Click());
        shoppingCar.setOnClickListener(new Click());
        orderBtn.setOnClickListener(new Click());
        goodsIssue.setOnClickListener(new Click());
        getGoodsCode.setOnClickListener(new Click());
        showAdBtn.setOnClickListener(new Click());
        bookLJ.setOnClickListener(new Click());
        txWeiBo.setOnClickListener(new Click());
        // The 消费 and 电台 tabs are shown, like the header's first tab, through a click on their
        // hidden tab button; the check is cleared first, as the left grid switches tabs without it.
        for (final int[] entry : new int[][]{{com.caldemex.tiennews.hebei.R.id.consume_tab, 3}, {com.caldemex.tiennews.hebei.R.id.radio_tab, 2}}) {
            // Each pair holds a view id and an rgs child index; 3 is ConsumeTab and 2 is RadioTab
            // in fragments. After the tab is switched, the menu closes to show it.
            findViewById(entry[0]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rgs.clearCheck();
                    rgs.getChildAt(entry[1]).performClick();
                    menu.showContent();
                }
            });
        }
        // Positions follow nameList order: 0 city, 1 messages, 2 favourites, 3 update check, 4
        // about.
        rightListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    // The lookup restarts, but its result arrives later through the listener. The
                    // broadcast below therefore carries the name already in nameList[0], which is
                    // the stored or last located city.
                    getAddress();
                    Intent intent = new Intent();  //Itent就是我们要发送的内容
                    // Only receivers registered for the "city_action" action get this broadcast;
                    // they read the city from the "cityname" extra.
                    intent.setAction("city_action");   //设置你这个广播的action，只有和这个action一样的接受者才能接受者才能接收广播
                    intent.putExtra("cityname", nameList.get(0));
                    sendBroadcast(intent);

                }

                if (position == 1) {
                    Intent intent = new Intent(MainFragment.this, PushNewsActivity.class);
                    startActivity(intent);
                }
                if (position == 2) {
                    Intent intent = new Intent(MainFragment.this, CollectActivity.class);
                    startActivity(intent);
                }
                if (position == 3) {
                    Intent intent = new Intent(MainFragment.this, CheckUpdateActivity.class);
                    startActivity(intent);
                }
                if (position == 4) {
                    Intent intent = new Intent(MainFragment.this, OurInfoActivity.class);
                    startActivity(intent);
                }
            }

        });
    }


    //得到动态数据的VOTE
    private void LoadVoteData() {
        // Asks PeopleServer for fresh data; onActivityResult calls this after any started screen
        // returns.
        server.getPeopleBean();
    }

    /**
     * Back closes an open menu first. With the menu closed, the first press arms the flag and
     * shows a toast, and a second press within waitTime finishes the activity. For example,
     * presses 1500 ms apart exit, while presses 2500 ms apart only re-arm the flag. super is not
     * called for back.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean back = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (menu.isMenuShowing()) {
                menu.showContent();
            } else {
                if (backKeyHaveClickOnce) {
                    finish();
                } else {
                    backKeyHaveClickOnce = true;
                    Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                    // The background thread clears the flag after waitTime ms (2000 by default),
                    // which ends the window for the second press.
                    new Thread() {
                        public void run() {
                            try {
                                Thread.sleep(waitTime);
                                backKeyHaveClickOnce = false;
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }.start();

                }
            }
            return back;
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            // Menu key selects the fifth tab button, index 4, which is ImgNewsTab. Any exception,
            // such as a missing or non-RadioButton child, is ignored, and the key still counts as
            // handled.
            try {
                RadioButton fifthButton = (RadioButton) rgs.getChildAt(4);
                fifthButton.performClick();
            } catch (Exception e) {
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    FragmentTransaction transaction;

    FragmentManager manager;

    //设置slideMeun的参数
    private void initRightMenu() {
        menu = new SlidingMenu(this);
        menu.setMode(SlidingMenu.LEFT_RIGHT);
        menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        menu.setShadowWidthRes(com.caldemex.tiennews.hebei.R.dimen.shadow_width);
        menu.setShadowDrawable(com.caldemex.tiennews.hebei.R.drawable.yinying);
        menu.setSecondaryShadowDrawable(com.caldemex.tiennews.hebei.R.drawable.yinying_r);
        menu.setBehindOffsetRes(com.caldemex.tiennews.hebei.R.dimen.slidingmenu_offset);
        menu.setFadeEnabled(true);
        menu.setFadeDegree(0.5f);
        // Once attached, the menu layouts are part of the activity's window, so the activity-level
        // findViewById calls below and in initSlidingLeft can find their views.
        menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
        menu.setMenu(com.caldemex.tiennews.hebei.R.layout.left_slide_menu);
        menu.setSecondaryMenu(com.caldemex.tiennews.hebei.R.layout.right_slide_menu);
        // Must follow setMenu, since it looks up the left grid from the left layout. It also reads
        // fragments.get(current), so fragments must already be filled.
        initSlidingLeft();
        DisplayTools.getScreenWidth(MainFragment.this);
        rightListView = (ListView) findViewById(com.caldemex.tiennews.hebei.R.id.login_list);
        // The adapter holds the same list objects, so nameList.set(0, ...) followed by
        // notifyDataSetChanged, as in the location listener, refreshes the first row.
        adapter = new RightAdapter(MainFragment.this, imgList, nameList);
        rightListView.setAdapter(adapter);
        setBtn = (Button) findViewById(com.caldemex.tiennews.hebei.R.id.set_btn);
        shoppingCar = (Button) findViewById(com.caldemex.tiennews.hebei.R.id.shopping_car);
        orderBtn = (Button) findViewById(com.caldemex.tiennews.hebei.R.id.order_btn);
        goodsIssue = (Button) findViewById(com.caldemex.tiennews.hebei.R.id.goods_issue);
        getGoodsCode = (Button) findViewById(com.caldemex.tiennews.hebei.R.id.get_goods_code);
        showAdBtn = (Button) findViewById(com.caldemex.tiennews.hebei.R.id.show_ad_btn);
        bookLJ = (Button) findViewById(com.caldemex.tiennews.hebei.R.id.book_lj);
        txWeiBo = (Button) findViewById(com.caldemex.tiennews.hebei.R.id.tx_weibo);
        // The account header views are looked up inside the menu; checkUserIsLogin fills them in.
        userName = (TextView) menu.findViewById(com.caldemex.tiennews.hebei.R.id.userName);
        userName.setTypeface(typeface);
        login_des = (TextView) menu.findViewById(com.caldemex.tiennews.hebei.R.id.login_des);
        login_des.setTypeface(typeface);
        userLogin = (ImageView) menu.findViewById(com.caldemex.tiennews.hebei.R.id.loginButton);


    }

    @Override
    public boolean MeunIsShowing() {
        return meunIsShowing;
    }


    @Override
    public void ShowOrHiddenMeun() {
        vip.performClick();

    }

    @Override
    protected void onResume() {
        super.onResume();
        checkUserIsLogin();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the repeating location requests that getAddress started; onCreate always calls
        // getAddress, so the client exists here.
        locationClient.stop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request and result codes are ignored: every returning screen triggers a vote data
        // reload.
        super.onActivityResult(requestCode, resultCode, data);
        LoadVoteData();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Tools.debugLog("onConfigurationChanged");

    }


    /**
     * Index 0 of nameList starts as the city stored in configInfo, and the location listener later
     * overwrites it. The names line up with the positions handled by the right list's click
     * listener.
     */
    public void initRightInfo() {
        imgList = new ArrayList<Integer>();
        nameList = new ArrayList<String>();
        imgList.add(com.caldemex.tiennews.hebei.R.drawable.right_memu_icon_1);
        imgList.add(com.caldemex.tiennews.hebei.R.drawable.right_memu_icon_3);
        imgList.add(com.caldemex.tiennews.hebei.R.drawable.right_memu_icon_4);
        imgList.add(com.caldemex.tiennews.hebei.R.drawable.right_memu_icon_5);
        nameList.add("定位城市");
        nameList.add("我的消息");
        nameList.add("我的收藏");
        nameList.add("检查更新");
        nameList.add("关于我们");
        String getCity = SharedPreferencesTools.getValue(this, "city", "configInfo");
        nameList.set(0,getCity);
    }

    //初始化Application级别的nstance参数
    private void intDataForApp() {
        // The default display's width and height, in pixels, are stored in static fields of
        // SystemDataForApp.
        SystemDataForApp.screen_width = getWindowManager().getDefaultDisplay()
                .getWidth();
        SystemDataForApp.screen_hight = getWindowManager().getDefaultDisplay()
                .getHeight();
    }


    // the running location client; a new request stops the one before it, and onDestroy stops it
    LocationClient locationClient;

    /**
     * Stops the previous client first, so repeated calls leave only one running. A scan span of
     * 1000 ms asks for an update every second until stop is called.
     */
    public void getAddress() {
        if (locationClient != null) {
            locationClient.stop();
        }
        locationClient = new LocationClient(
                getApplicationContext());
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setIsNeedAddress(true); // 返回的定位结果包含地址信息
        option.setScanSpan(1000); // 设置发起定位请求的间隔时间为1000ms
        locationClient.setLocOption(option);
        locationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                // CITY always takes the reported value; the visible list changes only for a
                // non-empty name that is not the literal text "null".
                SystemDataForApp.CITY = location.getCity();
                if (SystemDataForApp.CITY != null
                        && !SystemDataForApp.CITY.equals("")
                        && !SystemDataForApp.CITY.equals("null")) {
                    nameList.set(0, SystemDataForApp.CITY);
                    adapter.notifyDataSetChanged();
                }
            }
        });
        locationClient.start();

    }

    /**
     * Appends each configured city name in array order; calling it again on the same instance
     * would add the names a second time.
     */
    public void getCityList() {
        String[] cityNamesArray = getResources()
                .getStringArray(com.caldemex.tiennews.hebei.R.array.city_name);
        for (int i = 0; i < cityNamesArray.length; i++) {
            cityNames.add(cityNamesArray[i]);
        }
    }

    // init left menu
    public void initSlidingLeft() {
        int[] images = {com.caldemex.tiennews.hebei.R.drawable.icon_1, com.caldemex.tiennews.hebei.R.drawable.icon_2,
                com.caldemex.tiennews.hebei.R.drawable.icon_3, com.caldemex.tiennews.hebei.R.drawable.icon_5,
                com.caldemex.tiennews.hebei.R.drawable.icon_6, com.caldemex.tiennews.hebei.R.drawable.icon_20, com.caldemex.tiennews.hebei.R.drawable.icon_19, com.caldemex.tiennews.hebei.R.drawable.icon_7, com.caldemex.tiennews.hebei.R.drawable.icon_8,
                com.caldemex.tiennews.hebei.R.drawable.icon_13, com.caldemex.tiennews.hebei.R.drawable.icon_12, com.caldemex.tiennews.hebei.R.drawable.icon_21, com.caldemex.tiennews.hebei.R.drawable.icon_16, com.caldemex.tiennews.hebei.R.drawable.icon_17,
                com.caldemex.tiennews.hebei.R.drawable.icon_18};
        leftGridView = (GridView) findViewById(com.caldemex.tiennews.hebei.R.id.left_menu_grid);
        leftAdapter = new GridViewAdapter(this, images, new int[]{
                com.caldemex.tiennews.hebei.R.string.left_menu_str1, com.caldemex.tiennews.hebei.R.string.left_menu_str2, com.caldemex.tiennews.hebei.R.string.left_menu_str3,
                com.caldemex.tiennews.hebei.R.string.left_menu_str5, com.caldemex.tiennews.hebei.R.string.left_menu_str6, com.caldemex.tiennews.hebei.R.string.left_menu_str20, com.caldemex.tiennews.hebei.R.string.left_menu_str19, com.caldemex.tiennews.hebei.R.string.left_menu_str7, com.caldemex.tiennews.hebei.R.string.left_menu_str8,
                com.caldemex.tiennews.hebei.R.string.left_menu_str22, com.caldemex.tiennews.hebei.R.string.left_menu_str12, com.caldemex.tiennews.hebei.R.string.left_menu_str21, com.caldemex.tiennews.hebei.R.string.left_menu_str16, com.caldemex.tiennews.hebei.R.string.left_menu_str17, com.caldemex.tiennews.hebei.R.string.left_menu_str18});
        leftGridView.setAdapter(leftAdapter);

        manager = this.getSupportFragmentManager();

        // 当前页面定位为最左侧的导航页面
        fragment = fragments.get(current);

        leftGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Each click builds a fresh transaction, resets the title image to the default,
                // and then sets num from the position. Positions that open another activity leave
                // num as it was; since current already equals num, the tail hides and re-shows the
                // same fragment and nothing visibly changes.
                transaction = manager.beginTransaction();
                titleImage.setBackground(getResources().getDrawable(com.caldemex.tiennews.hebei.R.drawable.zaihebei_1));
                if (position == 0) {
                    num = 0;
                    if (menu.isMenuShowing()) {
                        menu.showContent();
                    }
                }
                if (position == 1) {
                    // The people section, grid position 1, is the only one with its own title
                    // image.
                    titleImage.setBackground(getResources().getDrawable(com.caldemex.tiennews.hebei.R.drawable.renshi));
                    num = 1;
                    if (menu.isMenuShowing()) {
                        menu.showContent();
                    }
                }
                if (position == 2) {
                    Intent intent = new Intent(MainFragment.this, PaperActivity.class);
                    startActivity(intent);
                }
                if (position == 3) {
                    // Grid positions 3 and 4 map to fragment indices 4 and 5 (the image and video
                    // news tabs), not 3 and 4.
                    num = 4;
                    if (menu.isMenuShowing()) {
                        menu.showContent();
                    }
                }
                if (position == 4) {
                    num = 5;
                    if (menu.isMenuShowing()) {
                        menu.showContent();
                    }
                }
                if (position == 5) {
                    Intent intent = new Intent(MainFragment.this, HDActivity.class);
                    startActivity(intent);
                }
                if (position == 6) {
                    // Login is checked against the stored member rather than PublicValue.USER; a
                    // logged-out user gets a toast and the login screen.
                    Member member = Tools.getUserInfo(MainFragment.this);
                    if (member == null) {
                        Toast.makeText(MainFragment.this, "请先登录", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(MainFragment.this, LoginActivity.class);
                        startActivity(intent);
                    } else {
                        Intent mintent = new Intent(MainFragment.this, VoteMainActivity.class);
                        startActivityForResult(mintent, 16);
                    }
                }
                if (position == 7) {
                    Intent intent = new Intent(MainFragment.this, TouSuActivity.class);
                    startActivity(intent);
                }
                if (position == 8) {
                    Intent intent = new Intent(MainFragment.this, BaoLiaoActivity.class);
                    startActivity(intent);
                }
                if (position == 9) {
                    Intent intent = new Intent(MainFragment.this, BrowserActivity.class);
                    // Each of the convenience entries at positions 9 to 14 opens BrowserActivity
                    // with a fixed page address and a title.
                    intent.putExtra("url", "http://dl.news-portal.example/convenient/index.php?m=Brules&a=brules");
                    intent.putExtra("wbName", "违章查询");
                    startActivity(intent);
                }
                if (position == 10) {
                    Intent intent = new Intent(MainFragment.this, BrowserActivity.class);
                    intent.putExtra("url", "http://dl.news-portal.example/convenient/index.php?m=Tel&a=tel");
                    intent.putExtra("wbName", "常用电话");
                    startActivity(intent);
                }
                if (position == 11) {
                    Intent intent = new Intent(MainFragment.this, BrowserActivity.class);
                    intent.putExtra("url", "http://dl.news-portal.example/convenient/index.php?m=Express&a=express");
                    intent.putExtra("wbName", "快递查询");
                    startActivity(intent);
                }
                if (position == 12) {
                    Intent intent = new Intent(MainFragment.this, BrowserActivity.class);
                    intent.putExtra("url", "http://dl.news-portal.example/convenient/index.php?m=Pub&a=pub");
                    intent.putExtra("wbName", "公交线路");
                    startActivity(intent);
                }
                if (position == 13) {
                    Intent intent = new Intent(MainFragment.this, BrowserActivity.class);
                    intent.putExtra("url", "http://dl.news-portal.example/convenient/index.php?m=Train&a=train");
                    intent.putExtra("wbName", "列车时刻");
                    startActivity(intent);
                }
                if (position == 14) {
                    Intent intent = new Intent(MainFragment.this, BrowserActivity.class);
                    intent.putExtra("url", "http://dl.news-portal.example/convenient/index.php?m=Plane&a=plane");
                    intent.putExtra("wbName", "民航航班");
                    startActivity(intent);
                }
                // A fragment is added to tab_content only on first use, since adding one that is
                // already added makes the fragment manager throw. After that, switching is done
                // only by hide and show.
                if (!fragments.get(num).isAdded()) {
                    transaction.add(com.caldemex.tiennews.hebei.R.id.tab_content, fragments.get(num));
                }
                transaction.hide(fragments.get(current));
                transaction.show(fragments.get(num));
                transaction.commit();
                // current must track the shown fragment, or the next click would hide the wrong
                // one.
                current = num;
            }
        });
    }

    /**
     * Fades in an image over 500 ms the first time its URI finishes loading. Later loads of the
     * same URI show it without animation.
     */
    private class AnimateFirstDisplayListener extends
            SimpleImageLoadingListener {

        /**
         * A synchronized list, so that contains and add calls from different threads do not
         * corrupt it.
         */
        final List<String> displayedImages = Collections
                .synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view,
                                      Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }

    //初始化一些变量参数
    Fragment fragment;
    private RadioGroup rgs;
    List<Fragment> fragments;
    List<Integer> imgList;
    List<String> nameList;
    TextView login_des;
    Button setBtn, shoppingCar, userRegist, configBtn;
    RightAdapter adapter;
    Typeface typeface;
    ImageView titleImage;
    TextView userName;
    LinearLayout vip;
    LayoutInflater inflater;
    SlidingMenu menu;
    LinearLayout home;
    ImageButton more_image, head_image;
    ImageView userLogin;
    AlertDialog dialog;
    Button txWeiBo, wzcx, bookLJ, orderBtn, collerBtn,goodsIssue;
    ListView rightListView;
    DisplayImageOptions options;
    Button findPwdBtn, showAdBtn, vote,getGoodsCode;
    /**
     * Listener that fades in each image URI only on its first load.
     */
    AnimateFirstDisplayListener displayListenter = new AnimateFirstDisplayListener();
    /**
     * Set by the first back press and cleared by the timer thread after waitTime.
     */
    public boolean backKeyHaveClickOnce = false;
    /**
     * Length of the double-back window, in milliseconds.
     */
    public int waitTime = 2000;
    VoteServer voteserver = new VoteServer();
    GridViewAdapter leftAdapter;
    GridView leftGridView;
    PeopleServer server = new PeopleServer();
    ListView cityListView;
    List<String> cityNames = new ArrayList<String>();
    ArrayAdapter<String> cityAdapter;
    View view_city;
    boolean meunIsShowing = false;

    private void checkIsPushGoIn() {
        // Defaults of -1 and -10 stand for "not given". A plain launch has type -10, which matches
        // neither branch, so nothing opens.
        int newsID = this.getIntent().getIntExtra("newsID", -1);
        int type = this.getIntent().getIntExtra("type", -10);

        // The same intent carries newsID and type to whichever screen the branch below chooses.
        Intent _intent = new Intent();
        _intent.putExtra("newsID", newsID);
        _intent.putExtra("type", type);
        if (type >= 0) {

            // Type 0 opens text news, 1 image news, 2 video news and 5 audio. Any other
            // non-negative type, such as 3 or 4, opens nothing.
            switch (type) {
                case 5:
                    // 语音类
                    _intent.setClass(MainFragment.this, RadioDetailActivity.class);
                    startActivity(_intent);
                    break;
                case 1:
                    // 图片类
                    _intent.setClass(MainFragment.this, ImgNewsDetailActivity.class);
                    startActivity(_intent);
                    break;
                case 2:
                    // 视频类
                    _intent.setClass(MainFragment.this, VideoNewsDetailActivity.class);
                    startActivity(_intent);
                    break;
                case 0:
                    // 普通图文类
                    _intent.setClass(MainFragment.this, NewsDetailActivity.class);
                    startActivity(_intent);
                    break;

                default:
                    break;
            }
        } else if (type == -1) {
            // 下载类型
            String url = PublicValue.SERVERBASEURL + "apk/z_ydhb.apk";
            _intent.setAction("android.intent.action.VIEW");
            Uri content_url = Uri.parse(url);
            _intent.setData(content_url);
            startActivity(_intent);
        }
    }

    public void checkUserIsLogin() {
        // Reads the stored member each time instead of PublicValue.USER, so the header follows
        // whatever login state is stored.
        Member user = Tools.getUserInfo(MainFragment.this);
        if (user != null) {

            userName.setText(user.getNickname());

            if (user.getAvatar_path().startsWith("http://")) {
                loader.displayImage(user.getAvatar_path(), userLogin, options);
            } else {
                if (user.getAvatar_path().equals("null") || user.getAvatar_path().equals("")) {
                    userLogin.setBackgroundResource(com.caldemex.tiennews.hebei.R.drawable.right_head);
                } else {
                    loader.displayImage(PublicValue.IMAGESERVERPATH + Tools.getPicSrc(user.getAvatar_path()), userLogin, options);
                }
            }
        } else {
            // When logged out, the header shows the login prompt text and the default head image.
            userName.setText("立即登录");
            userLogin.setImageResource(com.caldemex.tiennews.hebei.R.drawable.right_head);

        }
    }


}
