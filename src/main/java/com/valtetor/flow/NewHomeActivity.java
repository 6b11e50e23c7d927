/*
 * Runs the home screen: it first checks for a stored 11-digit phone number, then wires up views,
 * starts several background lookups and draws their results. Threads and AsyncTasks report back
 * through four handlers. mHandler covers the phone lookup and data-usage queries, which end in
 * setFlow. handler covers order checks, points, pay-password state and the banner carousel.
 * accountHandler covers account balances and the welcome-page order check, and orderHandler covers
 * the gift order. Shared fields such as result, accountInfo, acts and the single progressDialog
 * carry data between threads and handlers. Two receivers registered in onCreate open the installer
 * after a download completes and delete copied APKs after any package is added.
 */
package com.valtetor.flow;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.CustomPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.baidu.mobstat.SendStrategyEnum;
import com.baidu.mobstat.StatService;
import com.valtetor.flow.adapter.ActPagerAdapter;
import com.valtetor.flow.adapter.FlowPagerAdapter;
import com.valtetor.flow.constants.HandlerConstant;
import com.valtetor.flow.net.AccountDao;
import com.valtetor.flow.net.FlowDao;
import com.valtetor.flow.net.WelcomeDao;
import com.valtetor.flow.pojo.FlowDetail;
import com.valtetor.flow.pojo.HomeAct;
import com.valtetor.flow.pojo.LLyh;
import com.valtetor.flow.pojo.Point;
import com.valtetor.flow.service.DeamonService;
import com.valtetor.flow.spf.OwnSharePreference;
import com.valtetor.flow.spf.Remind3gSharePreference;
import com.valtetor.flow.task.FlowTask;
import com.valtetor.flow.task.OrderFlowTask;
import com.valtetor.flow.task.PhoneTask;
import com.valtetor.flow.task.QueryPointTask;
import com.valtetor.flow.task.RefreshFlowTask;
import com.valtetor.flow.util.AES2;
import com.valtetor.flow.util.ActivityManager;
import com.valtetor.flow.util.ApkUtil;
import com.valtetor.flow.util.Des3;
import com.valtetor.flow.util.LscStrUtil;
import com.valtetor.flow.util.MainfestUtil;
import com.valtetor.flow.util.UIController;
import com.valtetor.flow.util.UnitConvUtil;
import com.valtetor.flow.view.CirclePageIndicator;
import com.valtetor.flow.view.LscCzDialog;
import com.valtetor.flow.view.LscPromptDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener itself so initView can register this activity on the menu items, the
 * top bar and the account tiles; onClick then dispatches by view id.
 */
public class NewHomeActivity extends Activity implements OnClickListener{

	
	/**
	 * Set to this in onCreate before any helper, dialog or task uses it; anonymous listeners and
	 * the receivers use it for toasts, dialogs and intents.
	 */
	private Context context;
	/**
	 * Created and registered only when a valid phone number is stored; it stays null on the
	 * login-redirect path, which is why onDestroy checks it before unregistering.
	 */
	private PackageAddedReceiver packageAddedReceiver;
	
	//记录按返回键的次数
	private int keyBackClickCount = 0;
	/**
	 * Passed as the first argument to OrderFlowTask when the user accepts the gift prompt in
	 * handler message 1.
	 */
	private String activateId = "21";
	/**
	 * Holds the Des3-encrypted phone number appended to the url extra in onCreate; it stays empty
	 * when no url is passed or when encryption throws.
	 */
	private String token = "";
	
	/**
	 * Overall totals over every FlowDetail, including packages left out of both rings; the i_total
	 * > 0 checks in setFlow and onResume use them to decide whether the reminder dialog may
	 * appear.
	 */
	private int i_total=0;      //总流量
	private int i_left=0;       //剩余流量
	private int i_used=0;       //已用流量
	
	/**
	 * Formatted in setFlow and shown in the reminder dialog. Because setFlow resets only the int
	 * counters, an empty list leaves these strings at their previous values.
	 */
	private String used = "0.0M";     //已用流量
	private String left = "0.0M";     //剩余流量
	
	/**
	 * Bucket for the first ring: every package whose name matches neither the off-peak keywords
	 * nor 定向流量.
	 */
	private String used1 = "0.0M";     //正常-已用流量
	private String left1 = "0.0M";     //正常-剩余流量
	private int i_total1 = 0;   //正常-总流量
	private int i_left1 =0;     //正常-剩余流量
	private int i_used1 = 0;    //正常-已用流量
	private float percent1 = 0; //正常-百分比
	
	/**
	 * Bucket for the second ring: packages whose names contain 闲时, 夜游 or 买一赠一流量包.
	 */
	private String used2 = "0.0M";    //夜游-已用流量
	private String left2 = "0.0M";    //夜游-剩余流量
	private int i_total2 = 0;  //夜游-总流量
	private int i_left2 = 0;   //夜游-剩余流量
	private int i_used2 = 0;   //夜游-已用流量
	private float percent2 = 0;//夜游-百分比
	
	/**
	 * Result text of the last unsuccessful account query. onResume reloads the account when this
	 * text contains 尚未, then clears it so that only one reload happens per such result.
	 */
	private String kh = "";
		
	
	/**
	 * Holds the home-load flag that lets the usage reminder dialog appear once; setFlow and
	 * onResume both clear it before showing the dialog.
	 */
	private Remind3gSharePreference rsp;
	/**
	 * First step of a chain that reports to mHandler: a found phone number starts FlowTask, and
	 * its result reaches setFlow.
	 */
	private PhoneTask getPhoneTask;
	
	
	/**
	 * Shared by the refresh button, the welcome check and the gift order. Whichever handler
	 * message arrives next dismisses the dialog currently held here, and onDestroy dismisses it as
	 * well.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Holds the most recent prompt so that handler message 32 and payPwdPromptListener can dismiss
	 * it; several flows overwrite it.
	 */
	private LscPromptDialog lscPromptDialog;
	private RefreshFlowTask refreshFlowTask;
	
	/**
	 * The pattern keeps one decimal place and at least one integer digit, so 3.14159 formats as
	 * "3.1".
	 */
	DecimalFormat fnum = new DecimalFormat("##0.0");  
	/**
	 * Stored account data; the phone number read from it decides in onCreate whether the screen
	 * runs at all.
	 */
	private OwnSharePreference osp;
	/**
	 * Last list delivered by FlowTask or RefreshFlowTask through mHandler.
	 */
	private List<FlowDetail> flowDetails;
	 
	private LinearLayout ll_wf, ll_yh;
	private LinearLayout ll_l1, ll_l2;
	/**
	 * tv_wj appears only when the account result contains 尚未开户; tv_ll1 and tv_ll2 show the
	 * formatted receipts and available values; tv_wf1 and tv_wf2 show the total and surplus points
	 * from handler message 20.
	 */
	private TextView tv_wj,tv_wf1, tv_wf2, tv_ll1, tv_ll2;
	
	//轮播图
	private CirclePageIndicator mIndicator1;
	/**
	 * Banner pager; it gets an adapter only after loadActPic returns a non-empty list (handler
	 * message 2).
	 */
	private ViewPager mPager1;
	private ActPagerAdapter actPagerAdapter;
	/**
	 * Written by loadActPic's background thread before message 2 is posted, then read by handler
	 * on the main thread.
	 */
	private ArrayList<HomeAct> acts;
	/**
	 * Advanced by one on each carousel timer tick (handler message 21).
	 */
	private int current = 0;
	/**
	 * Carousel timer. It is cancelled before a replacement starts, so repeated refreshes do not
	 * stack timers, and it is cancelled again in onDestroy.
	 */
	private Timer timer;
	
	
	//首页排版
	private ViewPager mPager;
	/**
	 * Holds the single inflated view_home_progress page, which contains both rings.
	 */
	private ArrayList<View> views;
	private FlowPagerAdapter flowPagerAdapter;
	
	/**
	 * Ring images whose backgrounds setFlow swaps through progressIcon; tapping one opens
	 * TabeFlowActivity on tab 0 or tab 1.
	 */
	private ImageView iv_progress1, iv_progress2;
	
	private TextView txt_used1, txt_used2, txt_left1, txt_left2, txt_pkg1, txt_pkg2;
	
	/**
	 * Top-bar buttons: top_refresh reloads usage, banners, account and points; top_more opens
	 * MoreFunctionActivity.
	 */
	private ImageView top_refresh, top_more;
	private LinearLayout ll_menu1, ll_menu2;
	private LinearLayout fl_menu1, fl_menu2;
	
	private TextView top_title;
	/**
	 * If no phone number is stored, or it is not exactly 11 characters, this redirects to
	 * LoginActivity and finishes without registering receivers or starting tasks. Otherwise
	 * initView must run before anything touches top_title or the widgets the handlers later write
	 * to.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newhome);	
		
		rsp = new Remind3gSharePreference(this);
		context = this;
		osp = new OwnSharePreference(context);
		phonenum = osp.getPhone();
		if (TextUtils.isEmpty(phonenum) || phonenum.length() != 11) {
			UIController.alertByToast(context, "请先登录帐号");
			Intent intent2 = new Intent(context, LoginActivity.class);
			context.startActivity(intent2);
			// finish() does not end onCreate; the else branch is what keeps the rest of the setup
			// from running.
			finish();
		}
		else {
			
			/***************************************************************************************
			 * 为实现流量领取功能，动态注册广播接收器，检测有无安装流量银行
			 */
			packageAddedReceiver = new PackageAddedReceiver(); 
			// Package-added broadcasts carry a package: data URI, so the filter must declare that
			// scheme or no broadcast would match.
			IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
			filter.addDataScheme("package");
			this.registerReceiver(packageAddedReceiver, filter);
			
			// Runs before the title is set, because top_title is looked up inside initView.
			initView();
			top_title.setText("您好，您登录的手机号为"+LscStrUtil.hideRepMidPhoneNum(phonenum));
			top_title.setTextSize(14);
			loadActPic();
			checkUserOrder();
			
			/***************************************************
			 * 获取用户是否是运营商的用户
			 */
			request();
			
			//initJPush
			JPushInterface.init(getApplicationContext());
			// 设置别名
			JPushInterface.setAlias(context, osp.getPhone(), new TagAliasCallback() {
				// The alias registration result is ignored.
				@Override
				public void gotResult(int arg0, String arg1, Set<String> arg2) {
				}
			});
			// Registers the custom notification layout under builder id 2 after JPush has been
			// initialized.
			setStyleCustom();
			
			// Reports to mHandler; QUERY_PHONENUM_SUCCESS there starts FlowTask with the same
			// handler.
			getPhoneTask = new PhoneTask(context, mHandler);
			getPhoneTask.execute();
			
			// Reports to handler, where message 20 fills the points text.
			QueryPointTask queryPointTask = new QueryPointTask(context, handler);
			queryPointTask.execute();
			
			
			UIController.startService(context, DeamonService.class);
			
			// Registering this activity lets EXIT_APP and the double back press close every
			// tracked activity together.
			ActivityManager activityManager = ActivityManager.getInstance();
			activityManager.add(this);
      
            // Baidu statistics setup: the channel comes from the BaiduMobAd_CHANNEL manifest
            // meta-data, logs are sent with the APP_START strategy, and debug logging is on.
            StatService.setAppKey("YOUR_BAIDU_APP_KEY");  
            MainfestUtil mainfestUtil = new MainfestUtil(context);
            StatService.setAppChannel(this, mainfestUtil.getApplicationMetaData("BaiduMobAd_CHANNEL"), true);
            StatService.setOn(this, 1);  
            StatService.setSendLogStrategy(this, SendStrategyEnum.APP_START, 1, false);
            StatService.setDebugOn(true);
           
            
            /***************接口二***************/ 
            String url = getIntent().getStringExtra("url");

    		// Only when launched with a url extra: encrypts the stored phone with Des3 using the
    		// encoding and key from manifest meta-data and a fixed IV, appends the result to the
    		// url and opens it in the in-app page. If anything throws, the trace is printed and no
    		// page opens.
    		if(!TextUtils.isEmpty(url)){
    			//加密
    			Des3 des3 = new Des3();
    			String tmp = osp.getPhone();
    			try {
    				//获取metadata中的加密信息
    				String encode = mainfestUtil.getApplicationMetaData("ENCODING");
    				String key = mainfestUtil.getApplicationMetaData("SECRETKEY");
    				String iv = "01234567";
    				des3.setEncoding(encode);
    				des3.setSecretKey(key);
    				des3.setIv(iv);
    				token = des3.encode(tmp);
    				UIController.showWebPageInCustomer(context, url + token, "微流量");
    			} 
    			catch (Exception e1) {
    				e1.printStackTrace();
    			}
    			
    		}
    		
    		/**************************************/
    		
            /**************接口三****************/
            int is = osp.getIsSetPayPwd();
            // -1 is the state stored by handler message 19, so only that state leads to
            // osp.getPayPwd() here.
            if(is == -1){
            	osp.getPayPwd(); 
            }
            
            /**************************************/
            
            /*************************************
             * 获取账户中的流量信息
             */
            loadAccountInfo();
     
            /*************************************
             * 注册一个广播接收者，当下载完成之后，能够弹出来安装窗口
             */
           	downloadCompleteReceiver = new DownloadCompleteReceiver();
      		// Kept for queryDownloadStatus, which reads the finished download's local file when
      		// the completion broadcast arrives.
      		downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
      		context.registerReceiver(downloadCompleteReceiver, new IntentFilter(
      				DownloadManager.ACTION_DOWNLOAD_COMPLETE));	
		}
	}
	
	/*********************************
	 * 查询用户是否是运营商的用户
	 */
	private void request() {
		// Starts a thread that only queues the request; Volley then delivers onResponse and
		// onErrorResponse on the main thread, so the dialog and toast are shown there. A new queue
		// is created per call and stopped in both callbacks. A reply code of "01" shows the notice
		// that the user is not on this operator; other codes and JSON errors show nothing.
		Thread tt = new Thread(new Runnable() {

			@Override
			public void run() {
				// phonenum was read in onCreate before request() is called.
				String murl = "http://203.0.113.10/app/pay.do?action=isyn&phonenum="+phonenum;
				RequestQueue mQueue = Volley.newRequestQueue(getApplicationContext());
				StringRequest mRequest = new StringRequest(murl, new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						mQueue.stop();
						Log.i("TAG", response);
						try {
							JSONObject obj = new JSONObject(response);
							String s = obj.getString("code");
							Log.i("BBVA", s);
							if(s.equals("01")){
								LscPromptDialog lsc = new LscPromptDialog(context, R.style.dialog, "提示", "你还不是示例运营商的用户，很多功能可能无法正常使用，敬请谅解！", false);
								lsc.show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						mQueue.stop();
						// Duration 1 has the same value as Toast.LENGTH_LONG.
						Toast.makeText(context, "网络请求失败，请检查网络", 1).show();
						System.out.println("请求失败");
					}
				});
				mQueue.add(mRequest);
			}
		});
		tt.start();
	}

	/**
	 * Read once from osp in onCreate; request, handler message 1's query and the gift-order length
	 * check all use it.
	 */
	private String phonenum;
	/**
	 * Written by the checkUserOrder and showWelcomeIfNeeded threads; each reads back its own reply
	 * right after writing it.
	 */
	private String result = "";
	/*************************
	  * 检测用户是否订购了特权营销包
	  */
	private void checkUserOrder() {
		// Queries the stored phone's order for code "1639646" off the main thread. A two-character
		// reply sends handler message 1, which checks operator status and may offer the gift. A
		// reply containing the code sends 32, which records the number as claimed. A null reply,
		// or any other reply, sends nothing. For example, a reply "00" has length 2 and leads to
		// message 1.
		Thread t = new Thread(new Runnable() {
				
				@Override
				public void run() {
					
					String userphone = osp.getPhone();
					FlowDao flowDao = new FlowDao();
					result = flowDao.queryUserOrder(userphone,"1639646");
					Log.i("RESULT------------------", String.valueOf(result));
					Log.i("userphone----------------", phonenum);
					if(result != null && result.length() == 2){
						handler.sendEmptyMessage(1);
					}else if(result != null && result.contains("1639646")){
						handler.sendEmptyMessage(32);
					}
				}
			});
			t.start();
	}
	
	
	/**************************************
	 * 处理领取查询结果及账户信息
	 */
	private Handler accountHandler = new Handler(){
		@Override                              
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 212:
			
				if(accountInfo != null)
				{
					// When getIfResult is "0", both rows are shown with receipts and available
					// values parsed as integers and formatted. A parse failure is swallowed and
					// leaves the previous text in place.
					if("0".equals(accountInfo.getIfResult())){
						tv_wj.setVisibility(View.GONE);
						ll_l1.setVisibility(View.VISIBLE);
						ll_l2.setVisibility(View.VISIBLE);
						try {
							String avaiFlows = accountInfo.getAvaiFlows();
							String receipts = accountInfo.getReceipts();
							String af = UnitConvUtil.delFloat(Integer.valueOf(avaiFlows));
							String rp = UnitConvUtil.delFloat(Integer.valueOf(receipts));
							tv_ll1.setText(rp);
							tv_ll2.setText(af);
						} catch (Exception e) {
						}
					}else{
						
						// Any other result keeps its text in kh for onResume. Only text containing
						// 尚未开户 swaps the rows for tv_wj; other texts leave the views as they were.
						kh = accountInfo.getIfResultInfo();
						if(kh.contains("尚未开户")){
							tv_wj.setVisibility(View.VISIBLE);
							ll_l1.setVisibility(View.GONE);
							ll_l2.setVisibility(View.GONE);
						}
						
					}
				}
				break;
			// Messages 1 and 2 open the same page; 2 is sent after showWelcomeIfNeeded has
			// recorded the claim.
			case 1: 
				UIController.showWebPageInCustomer(context, "http://203.0.113.10/app/wzll/hd_wap.html", "微流量");
				break;
			case 2:
				UIController.showWebPageInCustomer(NewHomeActivity.this, "http://203.0.113.10/app/wzll/hd_wap.html", "微流量");
				break;
				
				
			// Sent by showWelcomeIfNeeded for a null reply or one that matches neither pattern.
			case 3:  
				UIController.alertByToast(NewHomeActivity.this, "网络异常，请稍后重试！");
				break;
				
				
			default:
				break;
			}
			//加载结束---关闭加载动画
			if(progressDialog != null){
				progressDialog.dismiss();
			}
			
		}
		
	};
	
	
	/**
	 * Called from initView only when the launching intent has tz set to true. A phone already
	 * recorded as claimed opens the page directly. Otherwise a loading dialog is shown and the
	 * order is queried on a thread. A two-character reply sends 1; a reply containing the code
	 * records the claim and sends 2; anything else sends 3. accountHandler dismisses the dialog in
	 * every case.
	 */
	private void showWelcomeIfNeeded(){
		if(osp.getFlowClaimed(osp.getPhone())){
			UIController.showWebPageInCustomer(context, "http://203.0.113.10/app/wzll/hd_wap.html", "微流量");
		}else{
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage("正在加载中...");
			progressDialog.show();
			Thread t = new Thread(new Runnable() {
				 @Override
				 public void run() {
					String userphone = osp.getPhone();
					FlowDao flowDao = new FlowDao();
					result = flowDao.queryUserOrder(userphone,"1639646");
					if(result != null && result.length() == 2){
						accountHandler.sendEmptyMessage(1);
					}else if(result != null && result.contains("1639646")){
						//成功订购了流量包，将当前的电话号缓存起来
						osp.setFlowClaimed(userphone);
						accountHandler.sendEmptyMessage(2);
					}else{
						accountHandler.sendEmptyMessage(3);
					}
				 }
			});
			t.start();
		}
		
	}
	
	
	/**
	 * Written by loadAccountInfo's thread before message 212 is sent. A null result leaves the
	 * account views unchanged.
	 */
	LLyh accountInfo = null;
	/**
	 * 获取账户中的信息
	 */
	private void loadAccountInfo() {
		// Called at startup, from the refresh button, and from onResume after a 尚未 result; each
		// call starts its own thread and ends with message 212.
		Thread t = new Thread(new Runnable() {
			 @Override
			 public void run() {
				 AccountDao accountDao = new AccountDao();
				 accountInfo = 	accountDao.queryBalance(context);
				 accountHandler.sendEmptyMessage(212);
			 }
		});
		t.start();
	}
	
	
	/**
	 * Looks up widgets and binds click listeners, then builds a one-page adapter for mPager. Both
	 * ring sets come from the same inflated view, so both rings sit on that single page.
	 */
	private void initView(){
		tv_wj = (TextView) findViewById(R.id.tv_wj);
		ll_l1 = (LinearLayout) findViewById(R.id.ll_l1);
		ll_l2 = (LinearLayout) findViewById(R.id.ll_l2);
		tv_ll1 = (TextView) findViewById(R.id.tv_ll1);
		tv_ll2 = (TextView) findViewById(R.id.tv_ll2);
		tv_wf1 = (TextView) findViewById(R.id.tv_wf1);
		tv_wf2 = (TextView) findViewById(R.id.tv_wf2);
		
		mPager = (ViewPager) findViewById(R.id.pager);
		ll_wf = (LinearLayout) findViewById(R.id.ll_wf);
		ll_yh = (LinearLayout) findViewById(R.id.ll_yh);
		ll_wf.setOnClickListener(this);
		ll_yh.setOnClickListener(this);
		
		top_title = (TextView) findViewById(R.id.top_title);
	    
		mPager1 = (ViewPager) findViewById(R.id.pager1);
		mIndicator1 = (CirclePageIndicator) findViewById(R.id.indicator1);
		
		
		ll_menu1 = (LinearLayout) findViewById(R.id.ll_menu1);
		ll_menu2 = (LinearLayout) findViewById(R.id.ll_menu2);
		
		ll_menu1.setOnClickListener(this);
		ll_menu2.setOnClickListener(this);
		findViewById(R.id.ll_menu3).setOnClickListener(this);
		findViewById(R.id.ll_menu4).setOnClickListener(this);
		
		fl_menu1 = (LinearLayout) findViewById(R.id.fl_menu1);
		fl_menu2 = (LinearLayout) findViewById(R.id.fl_menu2);
		
		fl_menu1.setOnClickListener(this);
		fl_menu2.setOnClickListener(this);
		
		top_refresh = (ImageView) findViewById(R.id.top_refresh);
		top_more = (ImageView) findViewById(R.id.top_more);
		
		top_refresh.setOnClickListener(this);
		top_more.setOnClickListener(this);
		
		
		views = new ArrayList<View>();
		
		// Inflated without a parent; the two ring sets inside it use different ids (iv_progress
		// and friends versus ImageView01 and TextView02 to TextView04).
		View view = LayoutInflater.from(context).inflate(
				R.layout.view_home_progress, null);
	
		iv_progress1 = (ImageView) view.findViewById(R.id.iv_progress);
		txt_left1 = (TextView) view.findViewById(R.id.txt_left);
		txt_used1 = (TextView) view.findViewById(R.id.txt_used);
		txt_pkg1 = (TextView) view.findViewById(R.id.txt_pkg);
		views.add(view);
		// Tab 0 opens details for the first ring; the second ring's listener below passes tab 1.
		iv_progress1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, TabeFlowActivity.class);
				intent.putExtra("tab", 0);
				startActivity(intent);
			}
		});
		/*****************双基色处理************************/
		iv_progress2 = (ImageView) view.findViewById(R.id.ImageView01);
		txt_left2 = (TextView) view.findViewById(R.id.TextView03);
		txt_used2 = (TextView) view.findViewById(R.id.TextView02);
		txt_pkg2 = (TextView) view.findViewById(R.id.TextView04);
		
		iv_progress2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, TabeFlowActivity.class);
				intent.putExtra("tab", 1);
				startActivity(intent);
			}
		});
		/*************************************************/
		
		flowPagerAdapter = new FlowPagerAdapter(context, views);
		mPager.setAdapter(flowPagerAdapter);
		
		mPager.setCurrentItem(0);
		
		// Reaches showWelcomeIfNeeded during onCreate, which depends on context and osp having
		// been assigned before initView was called.
		boolean tz = getIntent().getBooleanExtra("tz", false);
		if(tz)
		{
			showWelcomeIfNeeded();
		}
	}
	
	/**
	 * Fetches banner items off the main thread and always posts message 2, even for a null or
	 * empty list; handler then skips binding.
	 */
	private void loadActPic(){
		Thread t = new Thread(new Runnable() {
			 @Override
			 public void run() {
				//获取活动
				WelcomeDao actDao = new WelcomeDao();
				acts = actDao.getActPic();
				handler.sendEmptyMessage(2);
			 }
		});
		t.start();
	}
	
	/**
	 * Dispatches clicks for every view initView registered on this activity; ids not listed do
	 * nothing.
	 */
	@Override
	public void onClick(View arg0) {
		
		switch (arg0.getId()) {
			case R.id.ll_yh:
				
				// The companion package is launched only when it is installed at version 2 or
				// above. For example, getVersion returning 1 makes 2 > 1 true, so the bundled
				// bank.apk is copied into the files directory and an update prompt is shown. If
				// the package is missing, the same copy runs with an install prompt.
				boolean is = ApkUtil.checkBrowser("com.soltator.microflow", context);
				int c = 2;
				int co = ApkUtil.getVersion(context, "com.soltator.microflow");
				Log.i("TAG", "流量银行的版本是：" + co);
				if(is)
				{
					if(c > co)
					{
						//将APK文件从本地拷贝到内存中
						File fileDir = getFilesDir(); 											
						String absolutePath = fileDir.getAbsolutePath();                     
						String cachePath = absolutePath+File.separator+"bank.apk";
						retrieveApkFromAssets(context, "bank.apk", cachePath);
						showInstallConfirmDialog(context, cachePath, "您的流量银行需要更新哦！");
					}else
					{
						String phonenum = osp.getPhone();
						// The JSON {"phonenum":"…"} is encrypted with AES2 and passed as the
						// "param" extra to the companion MainActivity; if encryption or the launch
						// throws, the click does nothing.
						String content = "{\"phonenum\":\"" + phonenum + "\"}";
						String password = "YOUR_AES_KEY";
						try {
							String encryptResultStr = AES2.encrypt(password,
									content);
							Intent LaunchIntent = new Intent();
							LaunchIntent.setClassName("com.soltator.microflow",
									"com.soltator.microflow.activity.MainActivity");
							LaunchIntent.putExtra("param", encryptResultStr);
							startActivity(LaunchIntent);
						} catch (Exception e) {
	
						}
					}	
				}else
				{
					//拷贝APK文件到内存中
					File fileDir = getFilesDir();
					String absolutePath = fileDir.getAbsolutePath();
					String cachePath = absolutePath+File.separator+"bank.apk";
					retrieveApkFromAssets(context, "bank.apk", cachePath);					
					showInstallConfirmDialog(context, cachePath, "请先安装流量银行！");
				}
				break;
			case R.id.ll_wf:
				UIController.startActivity(context, IntegralActivity.class);
				break;
			case R.id.ll_menu1:
				Intent intent = new Intent(this, ShakeActivity.class);
				startActivity(intent);
				break;
			case R.id.ll_menu2:
				
				UIController.showWebPageInCustomer(context, "http://hot.promo.example/hd/mfllzzz/hd_wap.html", "微流量");
				break;
			case R.id.fl_menu1:
				UIController.startActivity(context, NewDownloadManagerActivity.class);
				break;	
			case R.id.fl_menu2:
				UIController.startActivity(context, NewDownloadManager2Activity.class);
				break;
			// Shows the shared progressDialog, which RefreshFlowTask's success or failure message
			// in mHandler dismisses. It also reloads banners, account and points. The account
			// reload's message 212 dismisses the same dialog, so the dialog may close before the
			// usage refresh ends.
			case R.id.top_refresh:
				progressDialog = new ProgressDialog(context);
				progressDialog.setMessage("正在刷新中...");
				progressDialog.show();
				refreshFlowTask = new RefreshFlowTask(context, mHandler);
				refreshFlowTask.execute();
				loadActPic();
				
				
				loadAccountInfo();
				
				QueryPointTask queryPointTask = new QueryPointTask(context, handler);
				queryPointTask.execute();
				break;
			case R.id.top_more:
				UIController.startActivity(context, MoreFunctionActivity.class);
				break;
			case R.id.ll_menu3:
				UIController.startActivity(context, ElsPrivilegeActivity.class);
				break;	
			case R.id.ll_menu4:
				UIController.startActivity(context, IntegralActivity.class);
				break;			
			default:
				break;
		}
	}
	
	/**
	 * Resets the back-press count so a first press from before the pause does not count. Shows the
	 * usage reminder once when the home-load flag is set and totals are known, clearing the flag
	 * first. A previous 尚未 result triggers one account reload, and kh is then emptied.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		keyBackClickCount = 0;
		boolean state = rsp.getHomeLoad();
		if(state && i_total > 0)
		{
			rsp.setHomeLoad(false);
			LscCzDialog lscCzDialog = new LscCzDialog(
					context,
					R.style.dialog,
					"您好,本月您已用"+used+"，还剩"
							+ left+",请立即订购加油包及时补充您的流量!");
			lscCzDialog.show();
		}
		
		if(kh != null && kh.contains("尚未"))
		{
			loadAccountInfo();
			kh = "";
		}
		
	}

	/**
	 * Receives results from PhoneTask, FlowTask and RefreshFlowTask. QUERY_PHONENUM_SUCCESS starts
	 * FlowTask with this same handler, and its QUERY_FLOW_SUCCESS hands the list to setFlow.
	 * msg.obj is cast to a FlowDetail list without a check.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case HandlerConstant.CANCLE_REFRESH:
				//关闭进度条提示框
				progressDialog.dismiss();
				break;
				
				
				
			case HandlerConstant.QUERY_PHONENUM_SUCCESS:
				//获取到手机号，开始查询流量详单
				FlowTask getFlowTask = new FlowTask(context, mHandler);
				
				//开始查询
				getFlowTask.execute();
				break;
				
			case HandlerConstant.QUERY_PHONENUM_FAIL:
				//获取手机号失败：
				UIController.alertByToast(context, "获取手机号失败！");
				break;
				
				
			case HandlerConstant.QUERY_FLOW_SUCCESS:
				//获取流量详单成功：
				flowDetails = (List<FlowDetail>) msg.obj;
				setFlow(flowDetails);
				break;
				
			case HandlerConstant.REFRESH_FLOW_SUCCESS:
				progressDialog.dismiss();
				//刷新流量
				flowDetails = (List<FlowDetail>) msg.obj;
				setFlow(flowDetails);
				UIController.alertByToast(context, "页面流量刷新成功");
				break;
				
			// Opens login, closes every activity tracked by ActivityManager, then finishes this
			// one.
			case HandlerConstant.EXIT_APP:
				UIController.startActivity(context, LoginActivity.class);
				//关闭加载动画
				progressDialog.dismiss();
				ActivityManager activityManager = ActivityManager.getInstance();
				activityManager.close();
				finish();
				break;
				
			case HandlerConstant.REFRESH_FLOW_FAIL:
				progressDialog.dismiss();
				//页面刷新失败，获取流量为空
				UIController.alertByToast(context, "未查询到流量信息，请稍后再试！");
				break;
				
				
			default:
				break;
			}
			
		}
	};
	
	/**
	 * Every message first calls osp.setPayPwd(true), before any case runs.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			
			osp.setPayPwd(true);
			
			
			switch (msg.what) {
			case 32:
				osp.setFlowClaimed(osp.getPhone());
				if(lscPromptDialog != null){
					if(lscPromptDialog.isShowing()){
						lscPromptDialog.dismiss();
					}
				}
				Log.i("的三基色肉肉肉", "zzzzzzzz");
				break;
				
			// Asks the operator-status endpoint again and, only on code "00", offers the gift
			// prompt. Accepting starts OrderFlowTask with activateId when phonenum has at least 10
			// characters; its outcome arrives in orderHandler. Errors only stop the queue.
			case 1:
				String mUrl1 = "http://203.0.113.10/app/pay.do?action=isyn&phonenum=" + phonenum;
				RequestQueue mQueue1 = Volley.newRequestQueue(getApplicationContext());
				StringRequest mRequest1 = new StringRequest(mUrl1, new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						mQueue1.stop();
						try {
							String s1 = new JSONObject(response).getString("code");
							Log.i("丰盛的哈空间封建时代", "放健康类风湿");
							Log.i("BBVAzz", s1);
							if(s1.equals("00")){
								lscPromptDialog = new LscPromptDialog("立即领取", context, R.style.dialog, "提示", "感谢使用微流量客户端，送上60MB流量作为见面礼，请笑纳。^_^", false);
								lscPromptDialog.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										lscPromptDialog.dismiss();
										if(phonenum != null && phonenum.length() >= 10){
											progressDialog = new ProgressDialog(NewHomeActivity.this);
											progressDialog.setMessage("激活业务受理大概需要5-20秒，请稍后......");
											progressDialog.setCancelable(false);
											progressDialog.show();
											OrderFlowTask orderFlowTask = new OrderFlowTask(NewHomeActivity.this, orderHandler);
											orderFlowTask.execute(activateId, "");
										}else{
											UIController.alertByToast(NewHomeActivity.this, "请先登录再订购");
										}
									}
								});
								lscPromptDialog.show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						mQueue1.stop();
					}
				});
				mQueue1.add(mRequest1);
				break;
				
			
			// msg.obj is a Point; its total and surplus points are each shown with the 微分 suffix.
			case 20: 
				Point point = (Point) msg.obj;

				tv_wf1.setText(point.allPoint+"微分");
				tv_wf2.setText(point.surplusPoint+"微分");
				break;
				
			// Stores pay-password state 0 and the current time, then prompts; payPwdPromptListener
			// handles the buttons.
			case 12:
				//用户没有设置订购密码，弹出设置订购密码提示
				osp.setIsSetPayPwd(0);
				osp.setIsSetPayPwdTime(System.currentTimeMillis());
				lscPromptDialog = new LscPromptDialog(context, R.style.dialog, "提示", "您当前还没有设置订购密码，是否需要设置？(也可以从推荐微流量模块-设置订购密码)");
				lscPromptDialog.setOnClickListener(payPwdPromptListener);
				lscPromptDialog.show();
				
				break;
				
			// State -1 makes onCreate call osp.getPayPwd() on the next start.
			case 19:
				//检测订购密码失败
				osp.setIsSetPayPwd(-1);
				break;
				
			case 11:
				//检测到用户设置过订购密码
				osp.setIsSetPayPwd(1);
				break;
				
			// Binds the banner adapter and indicator. A timer starts only when there is more than
			// one banner: the first tick comes after 4000 ms, then one every 5000 ms, each posting
			// 21 back to this handler on the main thread.
			case 2:
				if(null !=acts && acts.size()>0){
					//初始化活动广告
					actPagerAdapter = new ActPagerAdapter(context,acts);
					mPager1.setAdapter(actPagerAdapter);
					
					mIndicator1.bindScrollLayout(mPager1,acts.size());
					
					mPager1.setCurrentItem(0);
					if(acts.size()>1){
						if(timer != null){
							timer.cancel();
						}
						timer = new Timer();
						timer.scheduleAtFixedRate(new TimerTask() {
						  public void run() {
							handler.sendEmptyMessage(21); 
						  }
						},4000, 5000);//4秒后开始，每5秒一次

					}
				}
				break;
				
			case 21:
				current++;
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Handles OrderFlowTask results started from handler message 1; each case dismisses
	 * progressDialog first.
	 */
	private Handler orderHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case HandlerConstant.ORDER_FLOW_SUCCESS:
				progressDialog.dismiss();
				// The confirm button broadcasts com.valtetor.flow.jhsuccess, then runs the same
				// install, update or launch logic as the ll_yh click, and finally dismisses the
				// dialog.
				final LscPromptDialog lscDialog = new LscPromptDialog("立即激活", NewHomeActivity.this, R.style.dialog, "提示", "成功领取60MB省内流量，请到流量银行中查询，激活流量银行账户，再赠送您100MB省内流量，不清零可转赠！", false);
				lscDialog.setCancelable(false);
				lscDialog.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setAction("com.valtetor.flow.jhsuccess");
						sendBroadcast(intent);
						boolean is = ApkUtil.checkBrowser("com.soltator.microflow", context);
						int c = 2;
						int co = ApkUtil.getVersion(context, "com.soltator.microflow");
						if(is)
						{
							if(c > co)
							{
								File fileDir = getFilesDir();
								String cachePath = fileDir.getAbsolutePath()+File.separator+"bank.apk";
								retrieveApkFromAssets(context, "bank.apk", cachePath);
								showInstallConfirmDialog(context, cachePath, "您的流量银行需要更新哦！");
							}else
							{
								String phonenum = osp.getPhone();
								String content = "{\"phonenum\":\"" + phonenum + "\"}";
								String password = "YOUR_AES_KEY";
								try {
									String encryptResultStr = AES2.encrypt(password, content);
									Intent LaunchIntent = new Intent();
									LaunchIntent.setClassName("com.soltator.microflow",
											"com.soltator.microflow.activity.MainActivity");
									LaunchIntent.putExtra("param", encryptResultStr);
									startActivity(LaunchIntent);
								} catch (Exception e) {

								}
							}
						}else
						{
							File fileDir = getFilesDir();
							String cachePath = fileDir.getAbsolutePath()+File.separator+"bank.apk";
							retrieveApkFromAssets(NewHomeActivity.this, "bank.apk", cachePath);
							showInstallConfirmDialog(context, cachePath, "请先安装流量银行！");
						}
						lscDialog.dismiss();
					}
				});
				lscDialog.show();
				break;
				
			case HandlerConstant.ORDER_FLOW_FAIL_NOTPHONE:
				progressDialog.dismiss();
				lscPromptDialog = new LscPromptDialog(NewHomeActivity.this, R.style.dialog, "提示", "对不起，您还没有登录，无法订购流量包！", false);
				lscPromptDialog.show();
				break;
				
			case HandlerConstant.ORDER_FLOW_FAIL_OTHER:
				progressDialog.dismiss();
				// msg.obj is the failure text, shown unchanged in the prompt.
				String result = (String) msg.obj;
				Log.i("RESULT---------------", result);
				lscPromptDialog = new LscPromptDialog(NewHomeActivity.this, R.style.dialog, "提示", result, false);
				lscPromptDialog.show();
				break;
				
			default:
				break;
			}
		}
	};
	
	/**
	 * Every button dismisses the prompt; only R.id.ok opens RegisterActivity with the txt extra.
	 */
	OnClickListener payPwdPromptListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(lscPromptDialog != null){
				lscPromptDialog.dismiss();
			}
			switch (v.getId()) {
			case R.id.ok:
				
				Intent intent = new Intent(context, RegisterActivity.class);
				intent.putExtra("txt", "设置订购页面");
				startActivity(intent);
				break;
			}
			
		}
	};
	
	/**
	 * The post-increment means the switch sees the old count. The first press (0) shows a toast
	 * and schedules a reset to 0 after 3000 ms on a Timer thread. A second press inside that
	 * window (1) closes all tracked activities and finishes. Back always returns true, so the
	 * system never finishes the activity on the first press; other keys go to super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean tag = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			switch (keyBackClickCount++) {
			case 0:
				UIController.alertByToast(context, "再按一次退出");
				Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					public void run() {
						keyBackClickCount = 0;
					}
				}, 3000);
				break;
			case 1:
				ActivityManager activityManager = ActivityManager.getInstance();
				activityManager.close();
				finish();
				break;
			default:
				break;
			}
			break;
		default:
			tag = super.onKeyDown(keyCode, event);
			break;
		}
		return tag;
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Unregisters only the receivers that were registered (both stay null on the login-redirect
	 * path), cancels the carousel timer and dismisses any open dialog so it does not outlive the
	 * window.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if (downloadCompleteReceiver != null)
		{
			unregisterReceiver(downloadCompleteReceiver);
		}
		if (packageAddedReceiver != null)
		{
			unregisterReceiver(packageAddedReceiver);
		}
		if (timer != null)
		{
			timer.cancel();
		}
		if (progressDialog != null)
		{
			progressDialog.dismiss();
		}
	}
	
	
	/**
	 * Resets all counters, then for each FlowDetail adds Ratable_Amount to the total and Ratable
	 * minus Balance to used; Balance counts toward left only when it is positive. For example,
	 * Ratable 1000 and Balance 300 add 1000, 700 and 300. The package name picks the bucket: the
	 * off-peak keywords go to the second ring, 定向流量 goes to neither ring (it still counts in the
	 * overall totals), and everything else goes to the first.
	 */
	public void setFlow(List<FlowDetail> flowDetails){
		
		i_total=0; 
		i_left=0;      
		i_used=0;      
		
		i_left1 = 0;
		i_total1 = 0; 
		i_used1 = 0; 
		
		i_left2 = 0;
		i_total2 = 0; 
		i_used2 = 0; 
		
		if (flowDetails != null && flowDetails.size() > 0) {
			
			int len = flowDetails.size();
			
			for (int i = 0; i < len; i++) {
				FlowDetail flowDetail = flowDetails.get(i);
				long Balance_Amount = flowDetail.Balance_Amount;// 剩余流量
				long Ratable_Amount = flowDetail.Ratable_Amount;// 总流量
				
				if (Balance_Amount > 0) {
					i_left += Balance_Amount;
				}
				i_used += Ratable_Amount - Balance_Amount;
				i_total += Ratable_Amount;
				
				/**
				 * 双基色进度条相关
				 */
				//夜游
				if(flowDetail.Product_OFF_Name.contains("闲时")
						|| flowDetail.Product_OFF_Name.contains("夜游")
						|| flowDetail.Product_OFF_Name.contains("买一赠一流量包")){
					
					if (Balance_Amount > 0) {
						i_left2 += Balance_Amount;
					}
					i_used2 += Ratable_Amount - Balance_Amount;
					i_total2 += Ratable_Amount;
				}else if(flowDetail.Product_OFF_Name.contains("定向流量")){
					//定向流量不计算在内
					
				}else{
					//正常
					if (Balance_Amount > 0) {
						i_left1 += Balance_Amount;
					}
					i_used1 += Ratable_Amount - Balance_Amount;
					i_total1 += Ratable_Amount;
				}
			}
			
			
			
			// Reached only for a non-empty list; the formatted strings feed the rings and the
			// reminder dialog.
			used = UnitConvUtil.delFloat(i_used);
			left = UnitConvUtil.delFloat(i_left);
			
			used1 = UnitConvUtil.delFloat(i_used1);
			left1 = UnitConvUtil.delFloat(i_left1);
			
			used2 = UnitConvUtil.delFloat(i_used2);
			left2 = UnitConvUtil.delFloat(i_left2);
		}
		// With a zero overall total (an empty list or all-zero amounts), nothing on screen
		// changes.
		if(i_total > 0)
		{
			
			// The flag lets the reminder appear once; it is cleared before the dialog shows, so
			// onResume will not repeat it.
			if(rsp.getHomeLoad())
			{
				rsp.setHomeLoad(false);
				LscCzDialog lscCzDialog = new LscCzDialog(
						context,
						R.style.dialog,
						"您好,本月您已用"+used+"，还剩"
								+ left+",请立即订购加油包及时补充您的流量!");
				lscCzDialog.show();
			}
			if(i_total1 > 0)
			{
				// Dividing by total/100 in float avoids integer truncation. For example, used 300
				// with total 1000 gives 300 / 10.0 = 30.0, which progressIcon maps to pro32 (the
				// range above 29 up to 33). Anything at or above 100 forces pro100.
				percent1 = i_used1 / (i_total1 / 100.0f);
				if (percent1 >= 100) {
					iv_progress1.setBackgroundResource(R.drawable.pro100);
				} else {
					iv_progress1.setBackgroundResource(progressIcon(percent1));
				}
				txt_pkg1.setPadding(0, 0, 0, 0);
				txt_left1.setText(left1);
				txt_used1.setText("已用" + used1);
			}else
			{
				// No packages in this bucket: the ring shows zero with the pro100 image.
				txt_left1.setText("0GB");
				txt_used1.setText("未订购流量");
				iv_progress1.setBackgroundResource(R.drawable.pro100);
			}
			
			
			
			if(i_total2 > 0) {
				percent2 = i_used2 / (i_total2 / 100.0f);
				if (percent2 >= 100) {
					iv_progress2.setBackgroundResource(R.drawable.pro100);
				} else {
					iv_progress2.setBackgroundResource(progressIcon(percent2));
				}
				txt_pkg2.setPadding(0, 0, 0, 0);
				txt_left2.setText(left2);
				txt_used2.setText("已用" + used2);
			}else{
				txt_left2.setText("0GB");
				txt_used2.setText("未订购流量");
				iv_progress2.setBackgroundResource(R.drawable.pro100);	
			}
			
			
			
			/**
			 * 通知栏显示
			 */
			Remind3gSharePreference rsp=new Remind3gSharePreference(context);
			boolean notifi = rsp.getOpenMainNotification();
			if(notifi){
				UIController.refreshOnGoging(context, i_used1, i_total1, i_used2, i_total2);
			}
		}
		
		
	}
	
	/**
	 * 根据传入的百分比，获取相应的进度图标
	 */
	public int progressIcon(float progress) {
		System.out.println("jindu --" + progress);
		// Ranges are tested in order and the first match wins. Exactly 0 gives pro00, and 50.0
		// gives pro50. Values no range covers, such as 0.05 or a negative number, fall through to
		// the final pro00.
		return (progress == 0 ? R.drawable.pro00
				: progress > 0.1 && progress < 2 ? R.drawable.pro02 
				: progress >= 2 && progress < 5 ? R.drawable.pro04
				: progress >= 5 && progress <= 9 ? R.drawable.pro08 
				: progress > 9 && progress <= 13 ? R.drawable.pro12
				: progress > 13 && progress <= 17 ? R.drawable.pro16
				: progress > 17 && progress <= 21 ? R.drawable.pro20 
				: progress > 21 && progress <= 25 ? R.drawable.pro24
				: progress > 25 && progress <= 29 ? R.drawable.pro28 
				: progress > 29 && progress <= 33 ? R.drawable.pro32
				: progress > 33 && progress <= 37 ? R.drawable.pro36 
				: progress > 37 && progress <= 41 ? R.drawable.pro40
				: progress > 41 && progress <= 49 ? R.drawable.pro44
				: progress > 49 && progress <= 52 ? R.drawable.pro50
				: progress > 52 && progress <= 54 ? R.drawable.pro52
				: progress > 54 && progress <= 57 ? R.drawable.pro56
				: progress > 57 && progress <= 61 ? R.drawable.pro60
				: progress > 61 && progress <= 65 ? R.drawable.pro64
				: progress > 65 && progress <= 69 ? R.drawable.pro68
				: progress > 69 && progress <= 73 ? R.drawable.pro72
				: progress > 73 && progress <= 78 ? R.drawable.pro76
				: progress > 78 && progress <= 81 ? R.drawable.pro80
				: progress > 81 && progress <= 85 ? R.drawable.pro84
				: progress > 85 && progress <= 89 ? R.drawable.pro88
				: progress > 89 && progress <= 93 ? R.drawable.pro92 
				: progress > 93 && progress <= 97 ? R.drawable.pro96
				: progress > 97 && progress <= 99.5 ? R.drawable.pro98 
				: progress > 99.5 ? R.drawable.pro100
				: R.drawable.pro00);
	}
	
	
	/**
	 * Assigned in onCreate; queryDownloadStatus queries it by download id.
	 */
	private DownloadManager downloadManager;
	private DownloadCompleteReceiver downloadCompleteReceiver;
	
	/*****************************************************************************/
	//apk下载相关方法
	private class DownloadCompleteReceiver extends BroadcastReceiver {

		/**
		 * Looks up the finished download by its id, defaulting to 0 when the extra is absent.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			queryDownloadStatus(intent.getLongExtra(
					DownloadManager.EXTRA_DOWNLOAD_ID, 0));
		}
	}
	
	/**
	 * Looks up the single row for this id. Only STATUS_SUCCESSFUL opens the local file in the
	 * package installer; other statuses, or no row at all, do nothing. The cursor is closed after
	 * the lookup.
	 */
	private void queryDownloadStatus(long id) { //根据任务id查询任务执行状态

		DownloadManager.Query query = new DownloadManager.Query();
		query.setFilterById(id);
		Cursor c = downloadManager.query(query);
		if (c.moveToFirst()) {
			int status = c.getInt(c
					.getColumnIndex(DownloadManager.COLUMN_STATUS));
			String uriString = c.getString(c
					.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
			String uri = c.getString(c
					.getColumnIndex(DownloadManager.COLUMN_URI));
			String path = c
					.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
			switch (status) {

			case DownloadManager.STATUS_SUCCESSFUL:
				Intent intent = new Intent(
						Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(new File(path)),
						"application/vnd.android.package-archive");
				startActivity(intent);
				break;
			
			default:
				break;
		}
		
	} 
		c.close();
	}

	/**
	 * Registers the custom layout with ic_launcher as its icon under builder id 2, the id JPush
	 * uses to pick this style.
	 */
	private void setStyleCustom() {
		//设置通知提示方式 - 自定义样式
		CustomPushNotificationBuilder builder = new CustomPushNotificationBuilder(context,R.layout.customer_notitfication_layout,R.id.icon,R.id.title,R.id.text);
		builder.layoutIconDrawable = R.drawable.ic_launcher;
		builder.developerArg0 = "developerArg2";
		JPushInterface.setPushNotificationBuilder(2, builder);
	}

	/**
	 * Returns true at once if the file already exists, reusing that copy. Otherwise the asset is
	 * copied in 1024-byte chunks. Because PackageAddedReceiver deletes every .apk in the files
	 * directory after any install, the next call makes a fresh copy. On IOException the partial
	 * file is deleted, the message is shown in a toast and an alert, and false is returned.
	 */
	public boolean retrieveApkFromAssets(Context context, String fileName,
			String path) {
		boolean bRet = false;
		try {
			File file = new File(path);
			if (file.exists()) {
				bRet = true;
			} else {
				file.createNewFile();
				InputStream is = context.getAssets().open(fileName);

				FileOutputStream fos = new FileOutputStream(file);
				byte[] temp = new byte[1024];
				int i = 0;
				while ((i = is.read(temp)) != -1) {
					fos.write(temp, 0, i);
				}
				fos.flush();
				fos.close();
				is.close();
				bRet = true;
			}
		} catch (IOException e) {
			new File(path).delete();
			Toast.makeText(context, e.getMessage(), 2000).show();
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage(e.getMessage());
			builder.show();
			e.printStackTrace();
		}
		return bRet;
	}

	public void showInstallConfirmDialog(final Context context, final String filePath,String s) {
		
		final LscPromptDialog lscPromptDialog = new LscPromptDialog(context, R.style.dialog, "提示", s,false);
		lscPromptDialog.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				lscPromptDialog.dismiss();
				switch (v.getId()) {
				case R.id.ok:{
					try {
						String command = "chmod 644 " + filePath;
						Runtime runtime = Runtime.getRuntime();
						runtime.exec(command);
					}catch (IOException iOException){
						iOException.printStackTrace();
					}
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					i.setDataAndType(Uri.parse("file://" + filePath),
							"application/vnd.android.package-archive");
					context.startActivity(i);
					break;
				}
				default:{
					System.exit(0);
					break;
				}
			}
			}
			
		});
		lscPromptDialog.show();
	}
	
	
	/***************************
	 * 
	 * 广播接收器，主要用来监听有无流量银行安装
	 *
	 */
	private class PackageAddedReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			
			// The data string is "package:" plus the name, so substring(8) strips that 8-character
			// prefix. The toast appears only for the companion package, but the .apk cleanup in
			// the files directory runs for every added package.
			String action = intent.getAction();
			if(action.equals(Intent.ACTION_PACKAGE_ADDED)){ 
				String packageName = intent.getDataString();
				//去掉"package:"前缀后的包名
				String pkgStr = packageName.substring(8);
				String pkgStr1 = pkgStr.toLowerCase();
				//流量银行的包名
				String pkgmit = "com.soltator.microflow";
				if(pkgmit.equals(pkgStr1)){
					Toast.makeText(context, "流量银行安装成功", Toast.LENGTH_LONG).show();
				}
				File file = getFilesDir();
				File[] files = file.listFiles();
				for(File f:files){
					if(f.getName().endsWith(".apk")){
						f.delete();
					}
				}
			}
		}
		
	}
	
}
