/*
 * Hosts three flow-order activities in a TabHost, switched by a row of radio buttons, and slides a
 * pointer view under the chosen button. It also runs a claim flow for a free package. On create, a
 * background query decides whether the claim bar is shown. Its button asks for confirmation, then
 * opens the order-password dialog, either straight away when the cached password state allows it
 * or after QurPayTask reports that state. The dialog starts OrderFlowTask with a six-digit code,
 * and each task posts its result as a message to the matching handler on the main thread.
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
import com.valtetor.flow.net.FlowDao;
import com.valtetor.flow.spf.OwnSharePreference;
import com.valtetor.flow.task.OrderFlowTask;
import com.valtetor.flow.task.QurPayTask;
import com.valtetor.flow.util.ActivityManager;
import com.valtetor.flow.util.UIController;
import com.valtetor.flow.view.LscOrderDialog;
import com.valtetor.flow.view.LscPromptDialog;
import com.nineoldandroids.animation.ObjectAnimator;

import java.text.DecimalFormat;

/**
 * 总tab页面
 */

public class TabeOrderFlowActivity extends TabActivity implements
		CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener, View.OnClickListener {
	/**
	 * One third of the screen width, so the pointer spans one radio button; a 1080 px wide screen
	 * gives 360.
	 */
	private int PointerWidth;
	private int width;
	/**
	 * X offset the pointer last moved to, used as the start of the next animation.
	 */
	private int currentX;
	private RadioGroup mRadioGroup;
	private TextView mTextViewPointer;
	private final int DURATION = 250;
	/** 三个按钮 */
	private RadioButton[] radioButtons = new RadioButton[3];
	private final int TAB_NUMBER = 3;
	/**
	 * Index from the "tab" extra, used both for setCurrentTab and as an index into radioButtons,
	 * so it has to be 0, 1 or 2.
	 */
	int tab = 0;
	private TabHost tabHost;

	protected Context context;
	protected OwnSharePreference osp;
	protected ImageView refresh;
	protected ImageView top_back;
	protected TextView top_title;
	private ProgressDialog progressDialog;;
	DecimalFormat fnum = new DecimalFormat("##0.0");
	private LscPromptDialog lscPromptDialog;
	private LscOrderDialog lscOrderDialog;

	private String phonenum = "";
	/**
	 * Sent as the first argument to OrderFlowTask, ahead of the entered password.
	 */
	private String activateId = "21";
	/** RelativeLayout */
	private RelativeLayout rl_lq;
	private Button btn_lq;

	/**
	 * Handles results from the checkUserOrder thread (1), from OrderFlowTask (the HandlerConstant
	 * codes) and from this activity itself (11 opens the password dialog, 12 shows a failure
	 * toast).
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:/** 有激活*/
				rl_lq.setVisibility(View.VISIBLE);
				break;
				// 领取成功
			case HandlerConstant.ORDER_FLOW_SUCCESS:
				progressDialog.dismiss();
				rl_lq.setVisibility(View.GONE);
				lscPromptDialog = new LscPromptDialog(context, R.style.dialog,
						"提示", "领取成功!", false);
				lscPromptDialog.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent postIntent = new Intent();
						postIntent.setAction("com.valtetor.flow.jhsuccess");
						context.sendBroadcast(postIntent);
						lscPromptDialog.dismiss();
						finish();
					}
				});
				lscPromptDialog.show();
				break;
			case HandlerConstant.ORDER_FLOW_FAIL_NOTPHONE:
				progressDialog.dismiss();
				lscPromptDialog = new LscPromptDialog(context, R.style.dialog,
						"提示", "对不起，您还没有登录，无法订购流量包！", false);
				lscPromptDialog.show();
				break;
			case HandlerConstant.ORDER_FLOW_FAIL_OTHER:
				progressDialog.dismiss();
				// The failure message carries its error text in obj, so the sender must put a
				// String there.
				String err = (String) msg.obj;
				lscPromptDialog = new LscPromptDialog(context,
						R.style.dialog, "提示", err, false);
				lscPromptDialog.show();
				break;
			// The dialog label comes from forgetxt, which isPwd or payPwdHandler set just before
			// message 11 is sent.
			case 11:
				lscOrderDialog = new LscOrderDialog(context, R.style.dialog,
						forgetxt);
				lscOrderDialog.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						case R.id.ok:
							String code = lscOrderDialog.getEditStr();
							if (TextUtils.isEmpty(code))
								UIController.alertByToast(context, "请先输入订购密码");
							else if (code.length() == 6) {
								lscOrderDialog.dismiss();
								if (progressDialog == null)
									progressDialog = new ProgressDialog(context);
								progressDialog.setMessage("激活业务受理大概需要5-20秒，请稍后......");
								progressDialog.setCancelable(false);
								progressDialog.show();
								OrderFlowTask task = new OrderFlowTask(context,
										handler);
								// The task reports back through this handler's ORDER_FLOW_* cases,
								// which dismiss the progress dialog.
								task.execute(activateId, code);
							} else
								UIController.alertByToast(context,
										"请输入6位数格式的验证码");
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
	 * Receives QurPayTask results (19 network failure, 11 password set, 12 no password) and stores
	 * the state in osp, so isPwd can skip the query next time.
	 */
	private Handler payPwdHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 19:// 网络不好,
				// Storing -1 makes isPwd return empty later, so the next confirmation queries
				// again.
				osp.setIsSetPayPwd(-1);
				UIController.alertByToast(context, "网络加载失败");
				break;
			case 11:// 有设置密码
				osp.setIsSetPayPwd(1);
				forgetxt = "忘记密码";
				// Hands over to the main handler's case 11 to open the password dialog.
				handler.sendEmptyMessage(11);
				break;
			case 12:// 没有设置支付密码
				lscPromptDialog = new LscPromptDialog(context, R.style.dialog,
						"提示", "您尚未设置订购密码，立即去设置");
				lscPromptDialog.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						case R.id.ok:
							// 去设置支付密码
							Intent intent = new Intent(context,
									RegisterActivity.class);
							intent.putExtra("txt", "设置订购密码");
							context.startActivity(intent);
							lscPromptDialog.dismiss();
							break;
						case R.id.cancle:
							lscPromptDialog.dismiss();
							break;
						}
					}
				});
				lscPromptDialog.show();
				break;
			}
			if ((progressDialog != null) & progressDialog.isShowing())
				progressDialog.dismiss();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tabeorderflow);
		rl_lq = (RelativeLayout) findViewById(R.id.rl_lq);
		btn_lq = (Button) findViewById(R.id.btn_lq);
		rl_lq.setVisibility(View.GONE);
		btn_lq.setOnClickListener(this);
		
		tab = getIntent().getIntExtra("tab", 0);
		context = this;
		osp = new OwnSharePreference(context);
		// This default dialog is replaced when a password query starts in onClick.
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage("正在请求...");
		
		initView();
		tabHost = getTabHost();
		// initRadios has to run before addTab, because addTab calls performClick on
		// radioButtons[tab].
		initRadios();
		tabHost = getTabHost();
		addTab();
		
		// Started last, so the handler target rl_lq and osp already exist when the thread posts.
		checkUserOrder();
	}

	/** 三个Tab */
	private void addTab() {
		tabHost.addTab(tabHost
				.newTabSpec("tab1")
				.setIndicator("通用流量")
				.setContent(
						UIController.getActivityIntent(this,
								FlowOrderTYActivity.class)));
		tabHost.addTab(tabHost
				.newTabSpec("tab2")
				.setIndicator("闲时流量")
				.setContent(
						UIController.getActivityIntent(this,
								FlowOrderXSActivity.class)));
		tabHost.addTab(tabHost
				.newTabSpec("tab3")
				.setIndicator("特色流量")
				.setContent(
						UIController.getActivityIntent(this,
								FlowOrderTSActivity.class)));
		// The performClick that follows checks the radio button, which fires both listeners: the
		// group listener moves the pointer, and the button listener selects the same tab again.
		tabHost.setCurrentTab(tab);
		// 触发所选按钮的点击事件
		radioButtons[tab].performClick();
	}

	// 初始化views

	private void initView() {
		// top
		top_title = (TextView) findViewById(R.id.top_title);
		refresh = (ImageView) findViewById(R.id.refresh);
		top_back = (ImageView) findViewById(R.id.top_back);
		top_back.setOnClickListener(this);
		refresh.setOnClickListener(this);
		refresh.setVisibility(View.GONE);
		top_back.setVisibility(View.VISIBLE);
		top_title.setText("流量订购");
		// 指针
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		// Integer division, so up to two pixels of the width are left uncovered.
		PointerWidth = width / TAB_NUMBER;
		mRadioGroup = (RadioGroup) findViewById(R.id.main_footer);
		mTextViewPointer = (TextView) findViewById(R.id.pointer);
		mRadioGroup.setOnCheckedChangeListener(this);
		mTextViewPointer.setWidth(PointerWidth);
	}

	private void initRadios() {
		radioButtons[0] = (RadioButton) findViewById(R.id.tab1);
		radioButtons[1] = (RadioButton) findViewById(R.id.tab2);
		radioButtons[2] = (RadioButton) findViewById(R.id.tab3);
		// Every button reports to onCheckedChanged(CompoundButton), which maps the checked button
		// to its tab index.
		for (int i = 0; i < radioButtons.length; i++) {
			radioButtons[i].setOnCheckedChangeListener(this);
		}
	}

	/**
	 * Animates translationX from currentX to toLocation over DURATION ms, then records the new
	 * offset. Moving from tab 0 to tab 2 with a 360 px pointer animates 0 to 720 and leaves
	 * currentX at 720.
	 */
	private void moveTo(int toLocation, int checkedIndex) {
		ObjectAnimator
				.ofFloat(mTextViewPointer, "translationX", currentX, toLocation)
				.setDuration(DURATION).start();
		currentX = PointerWidth * checkedIndex;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Only the three tab ids move the pointer; any other id is ignored.
		switch (checkedId) {
		case R.id.tab1:
			moveTo(0 * PointerWidth, 0);
			break;
		case R.id.tab2:
			moveTo(1 * PointerWidth, 1);
			break;
		case R.id.tab3:
			moveTo(2 * PointerWidth, 2);
			break;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_lq:
			phonenum = osp.getPhone();
			// A missing phone number, or one shorter than 10 characters, counts as not logged in.
			if (phonenum == null || phonenum.length() < 10) {
				UIController.alertByToast(context, "请先登录再订购");
			}else{
				lscPromptDialog = new LscPromptDialog(context,
							R.style.dialog, "提示", "您确定要领取免费60M流量包？");
					// The dialog's buttons come back to this onClick, handled by the R.id.ok and
					// R.id.cancle cases.
					lscPromptDialog.setOnClickListener(this);
					lscPromptDialog.show();
			}
			break;
		case R.id.top_back:
			ActivityManager mActivityManager = ActivityManager.getInstance();
			if (mActivityManager.has()) {
				finish();
			} else {
				UIController.startActivity(context, NewHomeActivity.class);
				finish();
			}
			break;
		case R.id.ok:
			lscPromptDialog.dismiss();
			// A non-empty label means the password state is known locally, so the dialog opens
			// without a server query.
			String pwdLabel = isPwd();
			if (pwdLabel != null && pwdLabel.length() > 0) {
				// 去获取支付密码
				handler.sendEmptyMessage(11);
			} else {
				progressDialog = new ProgressDialog(TabeOrderFlowActivity.this);
				progressDialog.setMessage("正在请求中...");
				progressDialog.setCancelable(false);
				progressDialog.show();
				QurPayTask task = new QurPayTask(TabeOrderFlowActivity.this,
						payPwdHandler);
				task.execute(osp.getPhone());
			}
			break;
		case R.id.cancle:
			// 取消激活
			lscPromptDialog.dismiss();
			break;
		default:
			break;
		}

	}

	/**
	 * 流量计费统一入口是否开通
	 */
	private String result = "";// 返回结果
	private String forgetxt = "";

	/**
	 * Queries the order status off the main thread; only a result exactly two characters long
	 * posts message 1, which reveals the claim bar, and anything else leaves it hidden.
	 */
	private void checkUserOrder() {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				String userphone = osp.getPhone();
				FlowDao flowDao = new FlowDao();
				// Written on the background thread and never read back on the main thread.
				result = flowDao.queryUserOrder(userphone, "1639646");
				System.out.println(result);
				if (result != null && result.length() == 2) {
					handler.sendEmptyMessage(1);
				}
			}
		});
		t.start();
	}

	/**
	 * Returns the dialog label and sets forgetxt as a side effect: state 1 gives "忘记密码", and state
	 * 0 gives "设置密码" only within 6000 seconds of the stored time. A check 90 minutes old gives
	 * 5400 s, within the window; one 101 minutes old gives 6060 s, which yields an empty string.
	 */
	private String isPwd() {
		String str = "";
		if (osp.getIsSetPayPwd() == 1) {// 已经设置了支付密码
			forgetxt = "忘记密码";
			str = "忘记密码";
		} else if (osp.getIsSetPayPwd() == 0) {
			long l = osp.getIsSetPayPwdTime();
			long now = System.currentTimeMillis();
			if ((now - l) / 1000 > 100 * 60) {
				str = "";// 每次判断支付密码的时间是100分钟
			} else {
				forgetxt = "设置密码";
				str = "设置密码";
			}
		} else {
			// 没有设置支付密码
			str = "";
		}
		return str;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Acts only on the first down event of the back key, so repeats are ignored, and the event
		// still goes on to super.
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			ActivityManager mActivityManager = ActivityManager.getInstance();
			if (mActivityManager.has()) {
				finish();
			} else {
				UIController.startActivity(context, NewHomeActivity.class);
				finish();
			}
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Unchecking a button also calls this listener, so only the checked button switches the
		// tab.
		if (isChecked) {
			for (int i = 0; i < radioButtons.length; i++) {
				if (buttonView.getId() == radioButtons[i].getId()) {
					tabHost.setCurrentTab(i);
				}
			}
		}
	}

}
