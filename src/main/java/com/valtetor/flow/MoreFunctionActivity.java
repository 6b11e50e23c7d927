/*
 * Shows a settings-and-links screen that wires click handlers for navigation rows, a logout
 * confirmation, a warning-percent dialog, sharing and a notification toggle. Results from
 * background work return through the handler field, which updates the pay-password label, rebuilds
 * usage totals through setFlow and refreshes the ongoing notification, or completes logout.
 * Turning the toggle on starts a FlowTask whose success message feeds setFlow, and confirming
 * logout runs exit, whose worker thread posts EXIT_APP. onCreate prepares the share image off the
 * main thread and stores its path in the static SHARE_IMAGE, which the share action reads later.
 */
package com.valtetor.flow;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.valtetor.flow.constants.HandlerConstant;
import com.valtetor.flow.pojo.FlowDetail;
import com.valtetor.flow.spf.Remind3gSharePreference;
import com.valtetor.flow.task.FlowTask;
import com.valtetor.flow.task.QurPayTask;
import com.valtetor.flow.util.ActivityManager;
import com.valtetor.flow.util.LscStrUtil;
import com.valtetor.flow.util.UIController;
import com.valtetor.flow.view.LscPromptDialog;
import com.valtetor.flow.view.LscTwoCodeDialog;
import com.valtetor.flow.view.LscWaringDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

public class MoreFunctionActivity extends BasisActivity implements
		CompoundButton.OnCheckedChangeListener {
	/**
	 * Holds the warning percent and the notification-toggle flag, and is created in onCreate
	 * before initView reads it.
	 */
	private Remind3gSharePreference rsp = null;
	/**
	 * Reassigned by exit and by onCheckedChanged, and the handler dismisses whichever dialog was
	 * created last, so one of those must have run before a flow or exit message arrives.
	 */
	private ProgressDialog progressDialog;
	private LinearLayout more_about, more_code, more_phone, more_setyj,
			more_pay, more_share, more_feedback,more_twocode,more_lsj,more_wjq,more_fpl;
	private CheckBox toggle_notification;
	private TextView txt_phonenum, home_set_GV_Waring, pay_txt;
	private Button qh;
	/**
	 * These sums are rebuilt by setFlow: ordinary packages go into i_total, i_left and used, and
	 * packages whose name contains the night marker go into the night fields.
	 */
	private int i_total = 0;// 叠加总量
	private int i_left = 0;
	private int used = 0;
	private int nightTotal = 0;// 叠加总量
	private int nightLeft = 0;
	private int nightUsed = 0;
	private List<FlowDetail> flowDetails;

	private static final String FILE_NAME = "/赶紧来下载微流量吧.jpg";
	/**
	 * Static, so the path is kept across instances; it stays empty until the image thread in
	 * onCreate finishes and becomes null if writing the image fails.
	 */
	public static String SHARE_IMAGE = "";// 分享图片的存储路径
	private LscPromptDialog lscPromptDialog;

	/**
	 * Runs on the main thread that created the activity, so tasks and worker threads post here
	 * before touching views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Totals are recomputed from the task's list before the notification refresh, because
			// refreshOnGoging is passed the fields that setFlow has just rebuilt.
			case HandlerConstant.QUERY_FLOW_SUCCESS:
				flowDetails = (List<FlowDetail>) msg.obj;
				setFlow(flowDetails);
				UIController.refreshOnGoging(context, used, i_total, nightUsed,
						nightTotal);
				progressDialog.dismiss();
				break;
			case HandlerConstant.QUERY_FLOW_FAIL:
				progressDialog.dismiss();
				break;
			// Posted by exit after stored data is cleared; it opens login, then closes the
			// activities tracked by ActivityManager and this one.
			case HandlerConstant.EXIT_APP:
				UIController.startActivity(context, LoginActivity.class);
				progressDialog.dismiss();
				ActivityManager activityManager = ActivityManager.getInstance();
				activityManager.close();
				finish();
				break;
			// Codes 11, 12 and 19 come through QurPayTask: 11 stores the flag as 1 and shows the
			// reset label, 19 stores -1 so the next initView queries again, and 12 only changes
			// the label.
			case 11:
				osp.setIsSetPayPwd(1);
				pay_txt.setText("重置订购密码");
				break;
			case 12:
				pay_txt.setText("设置订购密码");
				break;
			case 19:
				osp.setIsSetPayPwd(-1);
				pay_txt.setText("网络加载失败");
				break;

			default:
				break;
			}
		}
	};
	// 设置流量预警
	LscWaringDialog lscEditDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_function);
		ShareSDK.initSDK(this);
		rsp = new Remind3gSharePreference(context);
		initView();
		// Writes the share image on a worker thread so bitmap decoding and file I/O stay off the
		// main thread.
		final Handler handler = new Handler();
		new Thread() {
			public void run() {
				initImagePath();
				handler.sendEmptyMessageDelayed(1, 100);
			};
		}.start();

	}

	@Override
	protected void initView() {
		super.initView();
		refresh.setVisibility(View.GONE);
		top_title.setText("更多功能");
		more_about = (LinearLayout) findViewById(R.id.more_about);
		more_phone = (LinearLayout) findViewById(R.id.more_phonenum);
		more_share = (LinearLayout) findViewById(R.id.more_share);
		more_feedback = (LinearLayout) findViewById(R.id.more_feedback);
		more_code = (LinearLayout) findViewById(R.id.more_code);
		more_setyj = (LinearLayout) findViewById(R.id.more_setyj);
		more_pay = (LinearLayout) findViewById(R.id.more_pay);
		more_twocode = (LinearLayout) findViewById(R.id.more_twocode);
		more_fpl = (LinearLayout) findViewById(R.id.more_fpl);
		more_wjq = (LinearLayout) findViewById(R.id.more_wjq);
		more_twocode.setOnClickListener(this);
		more_fpl.setOnClickListener(this);
		more_wjq.setOnClickListener(this);
		for (int id : new int[] { R.id.more_order1, R.id.more_order3, R.id.more_calculator,
				R.id.more_message, R.id.more_actare, R.id.more_web3 })
			findViewById(id).setOnClickListener(this);
		txt_phonenum = (TextView) findViewById(R.id.txt_phonenum);
		pay_txt = (TextView) findViewById(R.id.pay_txt);
		// The stored pay-password flag reads 1 for set, -1 for unknown, which asks the server, and
		// 0 for not set, which is re-checked once the cached answer is stale.
		if (osp.getIsSetPayPwd() == 1) {
			pay_txt.setText("重置订购密码");
		} else if (osp.getIsSetPayPwd() == -1) {
			QurPayTask qurPayTask = new QurPayTask(context, handler);
			qurPayTask.execute(osp.getPhone());
		} else if (osp.getIsSetPayPwd() == 0) {
			long l = osp.getIsSetPayPwdTime();
			long now = System.currentTimeMillis();
			// Elapsed time is turned into seconds, so a query runs only past 6000 s: a check made
			// 7,200,000 ms ago gives 7200 and starts the task, while one made 60,000 ms ago gives
			// 60 and just shows the set-password label.
			if (((now - l) / 1000) > 6000) {
				QurPayTask qurPayTask = new QurPayTask(context, handler);
				qurPayTask.execute(osp.getPhone());
			} else {
				pay_txt.setText("设置订购密码");
			}
		}
		qh = (Button) findViewById(R.id.qh);
		toggle_notification = (CheckBox) findViewById(R.id.toggle_notification);
		// 设置开关状态
		toggle_notification.setChecked(rsp.getOpenMainNotification());
		toggle_notification.setOnCheckedChangeListener(this);

		home_set_GV_Waring = (TextView) findViewById(R.id.home_set_GV_Waring);

		home_set_GV_Waring.setText("(预警区间" + rsp.getRemind_3g() + "%)");

		more_about.setOnClickListener(this);
		more_phone.setOnClickListener(this);
		more_share.setOnClickListener(this);
		more_feedback.setOnClickListener(this);
		more_setyj.setOnClickListener(this);
		more_code.setOnClickListener(this);
		more_pay.setOnClickListener(this);
		qh.setOnClickListener(this);
		goGONE();
		txt_phonenum.setText(LscStrUtil.hideRepMidPhoneNum(osp.getPhone()));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the label on return, for example from RegisterActivity, once the stored flag
		// has become 1.
		if (osp.getIsSetPayPwd() == 1) {
			pay_txt.setText("重置订购密码");
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// Both this row and the qh button open the same logout confirmation, whose buttons call
		// back into this method as R.id.ok and R.id.cancle.
		case R.id.more_phonenum:
			lscPromptDialog = new LscPromptDialog(context, R.style.dialog,
					"提示", "你确定要注销当前的帐号?");
			lscPromptDialog.setOnClickListener(this);
			lscPromptDialog.show();
			break;
		case R.id.qh:
			lscPromptDialog = new LscPromptDialog(context, R.style.dialog,
					"提示", "你确定要注销当前的帐号?");
			lscPromptDialog.setOnClickListener(this);
			lscPromptDialog.show();
			break;
		case R.id.more_setyj:
			lscEditDialog = new LscWaringDialog(context, R.style.dialog);
			lscEditDialog.setTitle("设置预警值");
			lscEditDialog.setEditStr(rsp.getRemind_3g() + "");
			// The separate onClickListener keeps the warning dialog's ok and cancel clicks from
			// reaching the logout branches below.
			lscEditDialog.setOnClickListener(onClickListener);
			lscEditDialog.show();

			break;
		case R.id.more_twocode:
			UIController.startActivity(context, RmdPopleActivity.class);
			break;
		case R.id.more_order1:
			UIController.startActivity(context, TabeOrderFlowActivity.class);
			break;
		case R.id.more_order3:
			UIController.startActivity(context, TabeOrderFlow3Activity.class);
			break;
		case R.id.more_calculator:
			UIController.startActivity(context, FlowCalculatorsActivity.class);
			break;
		case R.id.more_message:
			UIController.startActivity(context, MessageCenterActivity.class);
			break;
		case R.id.more_actare:
			startActivity(new Intent(context, ActareActivity.class).putExtra("type", 1).putExtra("t", "精彩活动"));
			break;
		case R.id.more_web3:
			startActivity(new Intent(context, Web3Activity.class).putExtra("cur_url",
					"http://203.0.113.10/app/wzll/hd_wap.html").putExtra("title", "翼支付"));
			break;
		case R.id.more_fpl:
			UIController.startActivity(context, ControlLlphActivity.class);
			break;
		case R.id.more_wjq:
			UIController.showWebPageInCustomer(context,
					"http://hot.example/hd/Knowledge/android.html", "玩机技巧");
			break;
		case R.id.more_share:
			// The image path is passed as it stands: empty before the image thread finishes, null
			// after a failed write.
			OnekeyShare oks = new OnekeyShare();

			// 分享标题
			oks.setTitle("微流量");
			// 标题的网络链接
			oks.setTitleUrl("http://hot.example/hd/wllclient/wap/index.html");
			// 分享文本
			oks.setText(getText(R.string.downurl).toString());
			// 图片的本地路径
			oks.setImagePath(SHARE_IMAGE);

			// 启动分享GUI
			oks.setSilent(false);
			oks.show(this);
			break;
		case R.id.more_feedback:
			UIController.startActivity(context, FeedbackActivity.class);
			break;
		case R.id.more_pay:
			// Only labels containing the order-password phrase open RegisterActivity, with the
			// label passed as the txt extra; after code 19 the label holds the network-failure
			// text and a tap does nothing.
			String txt = pay_txt.getText().toString();
			if (txt.contains("订购密码")) {
				Intent intent = new Intent(context, RegisterActivity.class);
				intent.putExtra("txt", txt);
				startActivity(intent);
			}
			break;
		case R.id.more_code:
			LscTwoCodeDialog lscTwoCodeDialog = new LscTwoCodeDialog(context,
					R.style.dialog);
			lscTwoCodeDialog.show();
			break;
		case R.id.more_about:
			UIController.startActivity(context, AboutActivity.class);
			break;
		// Confirmation from the logout prompt dismisses it and starts exit.
		case R.id.ok:
			if (lscPromptDialog != null)
				lscPromptDialog.dismiss();
			exit();
			break;
		case R.id.cancle:
			if (lscPromptDialog != null)
				lscPromptDialog.dismiss();
			break;
		default:
			break;
		}

	}

	/**
	 * Shows progress, then clears stored account data and cancels the ongoing notification on a
	 * worker thread; the EXIT_APP message hands navigation back to the main thread.
	 */
	private void exit() {
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage("正在注销中...");
		progressDialog.show();
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				osp.clear();
				UIController.cancelOnGoging(context);
				handler.sendEmptyMessage(HandlerConstant.EXIT_APP);
			}
		});
		thread.start();
	}

	/**
	 * Picks external storage when it is mounted and present, otherwise the app's files directory.
	 * The bundled drawable is written as a JPEG at quality 100 only when nothing is at that path
	 * yet, so later launches reuse the file. Any Throwable, including a failed decode or write,
	 * leaves SHARE_IMAGE null.
	 */
	private void initImagePath() {
		try {
			if (Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState())
					&& Environment.getExternalStorageDirectory().exists()) {
				SHARE_IMAGE = Environment.getExternalStorageDirectory()
						.getAbsolutePath() + FILE_NAME;
			} else {
				SHARE_IMAGE = getApplication().getFilesDir().getAbsolutePath()
						+ FILE_NAME;
			}
			File file = new File(SHARE_IMAGE);
			if (!file.exists()) {
				file.createNewFile();
				Bitmap pic = BitmapFactory.decodeResource(getResources(),
						R.drawable.wfswx);
				FileOutputStream fos = new FileOutputStream(file);
				try {
					pic.compress(Bitmap.CompressFormat.JPEG, 100, fos);
					fos.flush();
				} finally {
					fos.close();
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
			SHARE_IMAGE = null;
		}
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.ok:
				// Accepts whole numbers from 1 to 100: "0" or "101" shows the range toast and
				// keeps the dialog open, "abc" makes Integer.valueOf throw into the catch, and
				// "80" is saved and shown as the new interval.
				String editStr = lscEditDialog.getEditStr();
				if (TextUtils.isEmpty(editStr)) {
					UIController.alertByToast(context, "不能为空哦~~");
					return;
				}
				try {
					int percent = Integer.valueOf(editStr);
					if (percent > 100 || percent <= 0) {
						UIController.alertByToast(context, "输入范围为0到100。(不包含0)");
						return;
					}
					lscEditDialog.dismiss();
					rsp.setRemind_3g(percent);
					home_set_GV_Waring.setText("(预警区间" + rsp.getRemind_3g()
							+ "%)");
					UIController.alertByToast(context, "设置成功");
				} catch (Exception e) {
					UIController.alertByToast(context, "请输入有效的数字");
				}
				break;
			case R.id.cancle:
				lscEditDialog.dismiss();
				break;

			}

		}
	};

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The flag is saved before the login check, so the toggle position persists even when the
		// rest of the action is refused.
		rsp.setOpenMainNotification(isChecked);
		String phonenum = osp.getPhone();
		// A null phone or one shorter than 10 characters counts as not logged in.
		if (phonenum == null || phonenum.length() < 10) {
			UIController.alertByToast(context, "对不起，您还没有登录，无法操作！");
			return;
		}

		if (isChecked) {
			// The task reports back through handler: success fills the totals and refreshes the
			// notification, while failure only dismisses this dialog.
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage("正在启动通知栏...");
			progressDialog.show();
			FlowTask getFlowTask = new FlowTask(context, handler);
			getFlowTask.execute();
		} else {
			UIController.cancelOnGoging(context);
			UIController.alertByToast(context, "通知栏监控已关闭");
		}
	}

	/**
	 * 按套餐类型（夜游/普通）汇总剩余、已用和总流量
	 */
	public void setFlow(List<FlowDetail> flowDetails) {
		// Every total is reset first, so a null or empty list leaves them all at zero instead of
		// keeping earlier values.
		i_left = 0;
		i_total = 0;
		used = 0;
		nightLeft = 0;
		nightTotal = 0;
		nightUsed = 0;
		if (flowDetails == null || flowDetails.size() <= 0)
			return;
		int len = flowDetails.size();
		for (int i = 0; i < len; i++) {
			FlowDetail flowDetail = flowDetails.get(i);
			long Balance_Amount = flowDetail.Balance_Amount;// 剩余
			long Ratable_Amount = flowDetail.Ratable_Amount;// 总量
			if (flowDetail.Product_OFF_Name.contains("夜游")) {
				// Negative balances are left out of the remaining amount but still count toward
				// used: ratable 500 with balance -20 adds 0 left, 520 used and 500 total, while
				// balance 200 adds 200, 300 and 500; the compound assignments narrow each long to
				// int.
				if (Balance_Amount > 0)
					nightLeft += Balance_Amount;
				nightUsed += (Ratable_Amount - Balance_Amount);
				nightTotal += Ratable_Amount;
			} else {
				if (Balance_Amount > 0)
					i_left += Balance_Amount;
				used += (Ratable_Amount - Balance_Amount);
				i_total += Ratable_Amount;
			}
		}
	}
}
