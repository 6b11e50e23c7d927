/*
 * Shows a three-tab package ordering screen whose tabs are built from package groups loaded on a
 * worker thread, with a sliding pointer under a radio-button footer that follows the selected tab.
 * onCreate starts two background jobs: one checks whether the user may claim the free package and
 * reveals the claim bar, the other loads the groups that become tabs. Claiming runs through a
 * confirm prompt, then a password-state check (cached flag or QurPayTask), then a six-digit code
 * dialog whose OrderFlowTask reports back. handler serves claim and order results while
 * queryHandler serves the password query and the package load; both share progressDialog, forgetxt
 * and the dialog fields.
 */
package com.valtetor.flow;

import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.valtetor.flow.constants.HandlerConstant;
import com.valtetor.flow.net.AccountDao;
import com.valtetor.flow.net.FlowDao;
import com.valtetor.flow.pojo.flpkg.Flowtype;
import com.valtetor.flow.spf.OwnSharePreference;
import com.valtetor.flow.task.OrderFlowTask;
import com.valtetor.flow.task.QurPayTask;
import com.valtetor.flow.util.ActivityManager;
import com.valtetor.flow.util.UIController;
import com.valtetor.flow.view.LscOrderDialog;
import com.valtetor.flow.view.LscPromptDialog;
import com.nineoldandroids.animation.ObjectAnimator;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.List;

public class TabeOrderFlow2Activity extends TabActivity implements
		CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener, View.OnClickListener {
	
	protected ImageView top_back;
	protected TextView top_title;
	protected ImageView refresh;
	protected Context context;

	// 定义变量
	private final int DURATION = 250;
	private final int TAB_NUMBER = 3;
	private TabHost tabHost;
	/**
	 * Index i here is also the TabHost tab index, so the array length must match TAB_NUMBER.
	 */
	private RadioButton[] radioButtons = new RadioButton[3];
	/**
	 * PointerWidth is one third of the screen width, e.g. 1080 px wide gives a 360 px pointer.
	 */
	private int width, PointerWidth;
	private RelativeLayout rl_lq;
	private Button btn_lq;
	private RadioGroup mRadioGroup;
	private TextView mTextViewPointer;
	protected OwnSharePreference osp;
	private ProgressDialog progressDialog;
	/**
	 * Comes from the "tab" extra and indexes both the TabHost and radioButtons, so it must be 0, 1
	 * or 2.
	 */
	int tab = 0;
	private LscOrderDialog lscOrderDialog;
	private LscPromptDialog lscPromptDialog;
	DecimalFormat fnum = new DecimalFormat("##0.0");// 保留一位小数
	private String phonenum = "";
	private String activateId = "21";
	List<Flowtype> flowtypes;

	/**
	 * Pointer's last animation target, used as the start point of the next slide.
	 */
	private int currentX;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tabeorderflow2);
		rl_lq = (RelativeLayout) findViewById(R.id.rl_lq);
		btn_lq = (Button) findViewById(R.id.btn_lq);
		// The claim bar stays hidden until checkUserOrder posts message 1 to handler.
		rl_lq.setVisibility(View.GONE);
		btn_lq.setOnClickListener(this);
		tab = this.getIntent().getIntExtra("tab", 0);
		context = this;
		osp = new OwnSharePreference(context);
		// getpkg shows this dialog and queryHandler dismisses it after handling message 10031.
		progressDialog = new ProgressDialog(this.context);
        progressDialog.setMessage("正在请求...");
		initView();
		tabHost = getTabHost();

		// radioButtons must be filled before queryHandler handles 10031, which sets their texts
		// and clicks one in addTab.
		initRadios();
		tabHost = getTabHost();
		checkUserOrder();
		getpkg();
	}
	
	/**
	 * Loads the three package groups on a worker thread; the result is handed back through
	 * queryHandler with 10031, so the tabs are only built on the UI thread.
	 */
	private void getpkg(){
		progressDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				AccountDao e = new AccountDao();
				// flowtypes is written here off the UI thread and read only after message 10031
				// arrives on queryHandler.
				flowtypes = e.getpkg(context,0);
				queryHandler.sendEmptyMessage(10031);
			}
		}).start();
	}
	
	/**
	 * Expects exactly three flowtypes, one per tab and per radio button; queryHandler only calls this
	 * after checking the size is 3.
	 */
	private void addTab(){
		tabHost.addTab(tabHost.newTabSpec("tab1").setIndicator("特别推荐")
				.setContent(UIController.getActivityIntent(this, FlowOrderActivity.class).
						putExtra("dataf", (Serializable) flowtypes.get(0).getFlows())));
		tabHost.addTab(tabHost.newTabSpec("tab2").
					setIndicator("3G/4G专区")
					.setContent(
							UIController.getActivityIntent(this, FlowOrderActivity.class).putExtra("dataf", (Serializable) flowtypes.get(1).getFlows())));
		tabHost.addTab(tabHost
				.newTabSpec("tab3")
				.setIndicator("4G专区")
				.setContent(
						UIController.getActivityIntent(this,
								FlowOrderActivity.class).putExtra("dataf", (Serializable) flowtypes.get(2).getFlows())));
		// setCurrentTab shows the content; performClick checks the radio so the group listener
		// also slides the pointer to the same index.
		tabHost.setCurrentTab(tab);
		radioButtons[tab].performClick();
	}

	/**
	 * @Description: 功能：初始化界面
	 */
	private void initView() {
		this.top_title = (TextView) this.findViewById(R.id.top_title);
        refresh = (ImageView) findViewById(R.id.refresh);
        top_back = (ImageView) findViewById(R.id.top_back);
        this.top_back.setOnClickListener(this);
        refresh.setOnClickListener(this);
        refresh.setVisibility(View.GONE);
        top_back.setVisibility(View.VISIBLE);
        this.top_title.setText("流量订购");

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);// 根据窗口模式得到显示器的宽度
		width = dm.widthPixels;
		PointerWidth = width / TAB_NUMBER;

		mRadioGroup = (RadioGroup) findViewById(R.id.main_footer);
		mTextViewPointer = (TextView) this.findViewById(R.id.pointer);

		mRadioGroup.setOnCheckedChangeListener(this);
		mTextViewPointer.setWidth(PointerWidth);
	}

	/**
	 * @Description: 功能：初始化单选框
	 */
	private void initRadios() {

		radioButtons[0] = (RadioButton) findViewById(R.id.tab1);
		radioButtons[1] = (RadioButton) findViewById(R.id.tab2);
		radioButtons[2] = (RadioButton) findViewById(R.id.tab3);

		for (int i = 0; i < TAB_NUMBER; i++) {
			radioButtons[i].setOnCheckedChangeListener(this);
		}
	}

	/**
	 * @Description: 功能：让滑动条位移到指定位置index
	 */
	private void moveTo(int toLocation, int checkedIndex) {
		// Slides from currentX to toLocation over DURATION ms, then records the new position; e.g.
		// tab 0 to tab 2 with a 360 px pointer animates 0 to 720 and leaves currentX at 720.
		ObjectAnimator.ofFloat(this.mTextViewPointer, "translationX",
				new float[] { currentX, toLocation }).setDuration(DURATION)
				.start();
		currentX = PointerWidth * checkedIndex;
	}

	@Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
		// 从一个id，向左或向右移动一个View
		switch (checkedId) {
		case R.id.tab1:
			this.moveTo(PointerWidth * 0, 0);
			break;
		case R.id.tab2:
			this.moveTo(PointerWidth * 1, 1);
			break;
		case R.id.tab3:
			this.moveTo(PointerWidth * 2, 2);
			break;
		}
	}

	@Override
    public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_lq:
			phonenum = osp.getPhone();
			// A phone number of at least 10 characters counts as logged in; otherwise only a toast
			// is shown.
			if (phonenum != null && phonenum.length() >= 10) {
				lscPromptDialog=new LscPromptDialog(context, R.style.dialog, "提示", "您确定要领取免费60M流量包？");
				// With this activity as the listener, the prompt's buttons arrive back in this
				// method as R.id.ok and R.id.cancle.
				lscPromptDialog.setOnClickListener(this);
				lscPromptDialog.show();
			} else {
				UIController.alertByToast(context, "请先登录再订购");
			}
			break;

		case R.id.top_back://返回
			ActivityManager activityManager = ActivityManager.getInstance();
			// When has() is false NewHomeActivity is started before finishing; dispatchKeyEvent
			// repeats this branch for the back key.
			if(activityManager.has()){
				finish();
			}else{
				UIController.startActivity(context, NewHomeActivity.class);
				finish();
			}
			break;
		case R.id.ok: //确定领取
			lscPromptDialog.dismiss();
			// A non-empty result means the password state is already known locally, so the
			// password dialog is shown without a server query. An empty result asks QurPayTask
			// first, and its answer comes back on queryHandler.
			String pwdLabel = isPwd();
			if(pwdLabel!=null && pwdLabel.length()>0){
				handler.sendEmptyMessage(11); //密码或者忘记密码
			}else{
				// This replaces the shared dialog field, so queryHandler's closing check dismisses
				// this instance once QurPayTask answers.
				progressDialog = new ProgressDialog(context);
		        progressDialog.setMessage("正在请求中...");
		        progressDialog.setCancelable(false);
		        progressDialog.show();
				QurPayTask qurPayTask = new QurPayTask(context,queryHandler);
				qurPayTask.execute(new String[] {osp.getPhone()});
			}
			break;
		case R.id.cancle: //取消领取
			lscPromptDialog.dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * Receives 1 from checkUserOrder, 11 from onClick or queryHandler, and order results from
	 * OrderFlowTask; 12 here means a failed request, not the set-password case of queryHandler.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			case 1://  1可以订购，需要显示充值按钮，
				 rl_lq.setVisibility(View.VISIBLE);
				break;

			// Hides the claim bar so it can't be pressed again; closing the success prompt
			// broadcasts the refresh action and finishes this screen.
			case HandlerConstant.ORDER_FLOW_SUCCESS:
				//领取成功
				progressDialog.dismiss();
				rl_lq.setVisibility(View.GONE);
				lscPromptDialog = new LscPromptDialog(context, R.style.dialog, "提示",
						"领取成功!", false);
				lscPromptDialog.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						//发送广播刷新
						Intent intent = new Intent();
						intent.setAction("com.valtetor.flow.jhsuccess");
                        context.sendBroadcast(intent);
                        lscPromptDialog.dismiss();
                        finish();
					}
				});
	    	    lscPromptDialog.show();
				break;
			case HandlerConstant.ORDER_FLOW_FAIL_NOTPHONE:
				progressDialog.dismiss();
				lscPromptDialog = new LscPromptDialog(context, R.style.dialog, "提示",
						"对不起，您还没有登录，无法订购流量包！", false);
	    	    lscPromptDialog.show();
				break;
				
			case HandlerConstant.ORDER_FLOW_FAIL_OTHER:
				progressDialog.dismiss();
				// The sender must put a String in obj, or this cast throws ClassCastException.
				String message = (String) msg.obj;
				lscPromptDialog = new LscPromptDialog(context, R.style.dialog, "提示",
						message, false);
	    	    lscPromptDialog.show();
				break;
			case 11://输入验证密码
				// forgetxt is the dialog's label and is set by isPwd or queryHandler case 11
				// before message 11 is sent.
				lscOrderDialog = new LscOrderDialog(context, R.style.dialog, forgetxt);
				lscOrderDialog.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						case R.id.ok:
							String code = lscOrderDialog.getEditStr();
							if (TextUtils.isEmpty(code)) {
								UIController.alertByToast(context,
										"请先输入订购密码");
							} else {
								// Only exactly six characters proceed; e.g. "12345" gives a toast
								// and the dialog stays open.
								if (code.length() == 6) {
									lscOrderDialog.dismiss();
									// The field may have been replaced in onClick, so a fresh
									// dialog is made only if none exists.
									if (progressDialog == null) {
										progressDialog = new ProgressDialog(
												context);
									}
									progressDialog.setMessage("激活业务受理大概需要5-20秒，请稍后......");
									progressDialog.setCancelable(false);
									progressDialog.show();
									OrderFlowTask orderFlowTask = new OrderFlowTask(
											context, handler);
									// activateId is sent together with the entered code. Results come
									// back on handler, not queryHandler.
									orderFlowTask
											.execute(new String[] { activateId, code });
								} else {
									UIController.alertByToast(context,
											"请输入6位数格式的验证码");
								}

							}
							break;

						default:
							break;
						}

					}
				});
				lscOrderDialog.show();
				break;
			case 12:
				UIController.alertByToast(context, "请求失败，稍后重试");
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Handles QurPayTask answers (19, 11, 12) and the package load (10031); after every message
	 * the shared progress dialog is dismissed if showing.
	 */
	private Handler queryHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 19: //出错
					// Storing -1 matches neither branch in isPwd, so the next claim queries the
					// server again.
					osp.setIsSetPayPwd(-1);
					UIController.alertByToast(context, "网络加载失败");
					break;
				case 11: //允许订购
					// Caching 1 makes isPwd return a label next time, so the password dialog opens
					// without a query.
					osp.setIsSetPayPwd(1);
					forgetxt = "忘记密码";
					handler.sendEmptyMessage(11);
					break;
				case 12: //弹出设置密码
					lscPromptDialog=new LscPromptDialog(context, R.style.dialog, "提示","您尚未设置订购密码，立即去设置");
					lscPromptDialog.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							switch (v.getId()) {
							case R.id.ok:
								// The "txt" extra labels RegisterActivity as the set-password
								// screen; this activity stays open behind it.
								Intent intent = new Intent(context, RegisterActivity.class);
								intent.putExtra("txt", "设置订购密码");
								context.startActivity(intent);
								lscPromptDialog.dismiss();
								break;
							case R.id.cancle:
								lscPromptDialog.dismiss();
								break;
							default:
								break;
							}
						}
					});
					lscPromptDialog.show();
					break;
				case 10031:{
					// addTab reads indexes 0 to 2, so anything but exactly three groups, or null,
					// shows a toast and builds no tabs.
					if(flowtypes==null || flowtypes.size()!=3){
						UIController.alertByToast(context, "网络加载失败");
					}else{
						radioButtons[0].setText(flowtypes.get(0).getTypetitle());
						radioButtons[1].setText(flowtypes.get(1).getTypetitle());
						radioButtons[2].setText(flowtypes.get(2).getTypetitle());
						addTab();
					}
					break;
				}
				default:
					break;
			}
			if (progressDialog!=null&progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
	};
	/*
	 * 查询订购权限，可以订购时显示领取按钮
	 */
	private void checkUserOrder() {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				String userphone = osp.getPhone();
				FlowDao flowDao = new FlowDao();
				// Only a result of exactly two characters reveals the claim bar; null or any other
				// length leaves it hidden without a message.
				result = flowDao.queryUserOrder(userphone,"1639646");
				if (result != null && result.length() == 2) {
					handler.sendEmptyMessage(1);
				}
			}
		});
		t.start();
	}

	private String result = "";
	private String forgetxt="";

   @Override
   public boolean dispatchKeyEvent(KeyEvent event) {
       // Only the first down event of the back key acts, so held-key repeats don't finish twice;
       // the event is still passed to the superclass.
       if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
               && event.getRepeatCount() == 0 && event.getAction()==KeyEvent.ACTION_DOWN) {
    	   ActivityManager activityManager = ActivityManager.getInstance();
			if(activityManager.has()){
				finish();
			}else{
				UIController.startActivity(context, NewHomeActivity.class);
				finish();
			}
       }
       return super.dispatchKeyEvent(event);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		progressDialog.dismiss();
	}
	

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Unchecked events are ignored; matching by view id maps the checked radio to the tab at
		// the same index.
		if (isChecked) {// 选中，切换到相应的tab
			for (int i = 0; i < radioButtons.length; i++) {
				if (buttonView.getId() == radioButtons[i].getId()) {
					this.tabHost.setCurrentTab(i);
				}
			}
		}
	}
	
	/**
	 * Returns the password dialog label and also sets forgetxt: flag 1 gives "忘记密码", flag 0 stored
	 * within 6000 seconds gives "设置密码", anything else gives an empty string that makes onClick
	 * query QurPayTask.
	 */
	private String isPwd(){
		String s="";
		if(osp.getIsSetPayPwd()==1){ //1为可以订购
			forgetxt = "忘记密码";
			s="忘记密码";
		}else if(osp.getIsSetPayPwd()==0){ //0为不可以订购直接弹出密码页
			long l = osp.getIsSetPayPwdTime();
			long now = System.currentTimeMillis();
			// Elapsed milliseconds are turned into seconds; e.g. a time stored 90 minutes ago
			// gives 5400, within the limit, while 2 hours gives 7200 and returns empty.
			if(((now-l)/1000) <= 6000){
				forgetxt = "设置密码";
				s="设置密码";
			}
		}
		return s;
		
	}
	
}
