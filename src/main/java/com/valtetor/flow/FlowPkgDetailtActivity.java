package com.valtetor.flow;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valtetor.flow.constants.HandlerConstant;
import com.valtetor.flow.pojo.FlowPkg;
import com.valtetor.flow.task.OrderFlowTask;
import com.valtetor.flow.task.QurPayTask;
import com.valtetor.flow.util.UIController;
import com.valtetor.flow.view.LscOrderDialog;
import com.valtetor.flow.view.LscPromptDialog;

/**
 * Shows the rules for one flow package and walks the user through ordering it. Two packages are
 * ordered by SMS; the others go through a confirm dialog, a payment-password check and
 * OrderFlowTask, with the Handlers below passing each step on to the next.
 */
public class FlowPkgDetailtActivity extends BasisActivity {

	private TextView content, title, top_ts;
	private Button ok;
	private FlowPkg flowPkg;
	private String phonenum = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flow_order_detail);
		initView();

		// Picks which block of rule text the switch shows and defaults to 1. The confirm listener
		// also reads it, and a value of 2 sends an SMS order instead of the password flow.
		id = getIntent().getIntExtra("id", 1);
		// The package must be in the intent as a non-null serializable extra with a non-null
		// pkgid, since pkgid.equals is called right away here and again on click.
		flowPkg = (FlowPkg) getIntent().getSerializableExtra("flowpkg");
		if (flowPkg.pkgid.equals("4GCL10")) {
			title.setText("您确定要订购10元（含100M省内流量和100分钟国内语音）畅聊流量包？");
		} else if (flowPkg.pkgid.equals("4GCL50")) {
			title.setText("您确定要订购50元（含1000M省内流量和1000分钟国内语音）畅聊流量包？");
		} else {
			title.setText("您确定要订购" + flowPkg.package_content + "流量包？");
		}
		// index into contents for the extra points note
		int contentIndex = -1;
		try {

			// dgid is 1-based, so dgid 1 maps to contents[0]. For example, dgid 10 gives index 9,
			// the 10-point top-up note.
			contentIndex = flowPkg.dgid - 1;
		} catch (Exception e) {

		}
		switch (id) {
		case 1:
			content
					.setText(Html
							.fromHtml("1、当月订购次月1日生效，每个用户一个月内只可订购一个档次。用户若不退订，次月将自动续订。<br>2、资费标准：5元/月（含30M全国流量）、10元/月（含60M全国流量）、20元/月（含150M全国流量）、30元/月（含300M全国流量）、50元/月（含800M全国流量）、100元/月（含2G全国流量）<br>3、若要更换套餐档次，先退订原档次套餐再订购新档次。<br><font color='#FF0000'>4、包内流量不能抵扣已用超流量。</font><br>5、套餐内包含的流量可全国使用(不含港、澳、台等地区）。"));
			// Index 10 is left out here, so a dgid of 11 adds no note in case 1. Both sides of the
			// single & are plain comparisons, so evaluating both is harmless.
			if (contentIndex >= 0 & contentIndex < 10) {
				content.append(contents[contentIndex]);
			}
			break;
		case 2:
			content
					.setText(Html
							.fromHtml("1.订购即时生效，每个用户一个月内最多只可订购一个档次，不可叠加订购。用户若不退订，次月将自动续订。<br>"
									+ "2.资费标准：10元/月（含100M省内流量和100分钟国内语音）、50元/月（含1000M省内流量和1000分钟国内语音）。<br>"
									+ "3.包内所含流量及语音时长均不能抵扣原套餐已用超的流量及语音时长。<br>"
									+ "4.该套餐仅限中国电信云南公司4G用户订购。<br>"
									+ "5.畅聊流量包内流量为省内流量，可用于4G、3G、2G上网方式。<br>"));
			break;
		case 3:
			content
					.setText(Html
							.fromHtml("1、订购即时生效，并可多次订购，当月有效，次月1日00：00自动失效。<br>"
									+ "2、资费标准：10元（含100M全国流量）、30元（含500M全国流量）。<br><font color='#FF0000'>3、包内流量不能抵扣已用超流量。</font><br>4、套餐内包含的流量可全国使用(不含港、澳、台等地区）。"));
			// This accepts all 11 entries of contents. A dgid of 9 lands on the empty entry and
			// appends nothing visible.
			if (contentIndex < 11 & contentIndex >= 0) {
				content.append(contents[contentIndex]);
			}
			// When packages of this kind are already held, this shows their count above the text
			// and relabels the button for a repeat order.
			if (flowPkg.jcb_num > 0) {
				top_ts.setVisibility(View.VISIBLE);
				ok.setText("再次订购");
				top_ts.setText("您当前已经订购" + flowPkg.jcb_num + "个加油包。");
			}
			break;
		case 4:
			content
					.setText(Html
							.fromHtml("1、当月订购立即生效，每个用户一个月只可订购一次。用户若不退订，次月自动续订。<br>"
									+ "2、资费标准：10元/月（包含省内手机上网优酷定向流量1GB）。<br><font color='#FF0000'>3、套餐内流量不能抵扣已用超流量。</font><br>"
									+ "4、套餐内包含的流量仅可在云南省范围内使用。"));

			break;

		default:
			break;
		}

	}

	@Override
	protected void initView() {
		super.initView();
		content = (TextView) findViewById(R.id.content);
		title = (TextView) findViewById(R.id.title);
		top_ts = (TextView) findViewById(R.id.top_ts);
		top_title.setText("订购详情");
		ok = (Button) findViewById(R.id.ok);
		ok.setOnClickListener(this);
		goGONE();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ok:
			phonenum = osp.getPhone();
			// A stored phone number of at least 10 characters counts as logged in. A null or
			// shorter value only shows the login toast.
			if (phonenum != null && phonenum.length() >= 10) {
				if (flowPkg.pkgid.equals("4GCL10")
						|| flowPkg.pkgid.equals("4GCL50")) {
					// these packages are ordered by SMS to 10001
					SmsManager sm = SmsManager.getDefault();
					// The SMS body is the package id itself. Sending it needs the SEND_SMS
					// permission, and the prompt below only tells the user to reply Y to the
					// confirmation SMS.
					sm.sendTextMessage("10001", null, flowPkg.pkgid, null, null);
					// This local dialog shadows the field and gets no listener, so it only informs
					// the user.
					LscPromptDialog lscPromptDialog = new LscPromptDialog(
							context, R.style.dialog, "提示",
							"收到10001下发的订购确定短信，请回复Y即可订购");
					lscPromptDialog.show();

				} else {
					// This assigns the field so that onClickListener can dismiss this same dialog
					// when either button is pressed.
					lscPromptDialog = new LscPromptDialog(context,
							R.style.dialog, "提示", "您确定要订购"
									+ flowPkg.package_content + "流量包？");
					// The flow then continues in onClickListener.
					lscPromptDialog.setOnClickListener(onClickListener);
					lscPromptDialog.show();
				}
			} else {
				UIController.alertByToast(context, "请先登录再订购");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * This field is shared by onClick, onClickListener and the result handler, and each new prompt
	 * replaces the last one.
	 */
	private LscPromptDialog lscPromptDialog;
	/**
	 * Created before either task runs, at 283 or 211. The handlers dismiss it without a null
	 * check, so a task message must not arrive before it exists.
	 */
	private ProgressDialog progressDialog;
	private LscOrderDialog lscOrderDialog;
	/**
	 * Set by isPwd or payPwdHandler just before SHOW_ORDER_DIALOG is sent. It becomes the link
	 * label in the password dialog.
	 */
	private String forgetxt = "";
	/**
	 * Message codes handled here: 5 shows msg.obj and closes on confirm, 6 means not logged in, 7
	 * shows msg.obj as a failure, 12 is a toast, and SHOW_ORDER_DIALOG opens the password dialog.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HandlerConstant.ORDER_FLOW_FAIL_NOTPHONE:
				progressDialog.dismiss();
				lscPromptDialog = new LscPromptDialog(context, R.style.dialog,
						"提示", "对不起，您还没有登录，无法订购流量包！", false);
				lscPromptDialog.show();
				break;
			case HandlerConstant.ORDER_FLOW_FAIL_OTHER:
				progressDialog.dismiss();
				String result = (String) msg.obj;
				lscPromptDialog = new LscPromptDialog(context, R.style.dialog,
						"提示", result, false);
				lscPromptDialog.show();
				break;
			case HandlerConstant.ORDER_FLOW_SUCCESS:
				// order accepted: close the page and refresh the order list
				progressDialog.dismiss();
				String result2 = (String) msg.obj;
				lscPromptDialog = new LscPromptDialog(context, R.style.dialog,
						"提示", result2, false);
				lscPromptDialog
						.setOnClickListener(new android.view.View.OnClickListener() {

							@Override
							public void onClick(View v) {
								lscPromptDialog.dismiss();
								finish();
								// The broadcast goes out only for packages whose lb is not 3,
								// after the page has been finished.
								if (flowPkg.lb != 3) {
									Intent intent = new Intent();
									intent.setAction("com.valtetor.flow.newfloworderactivity");
									context.sendBroadcast(intent);
								}
							}
						});
				lscPromptDialog.show();
				break;
			case 12:
				UIController.alertByToast(context, "请求失败，稍后重试");
				break;
			case SHOW_ORDER_DIALOG:
				// ask for the payment password, then place the order
				lscOrderDialog = new LscOrderDialog(context, R.style.dialog,
						forgetxt);
				lscOrderDialog.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						case R.id.ok:
							String code = lscOrderDialog.getEditStr();
							// An empty entry and an entry of the wrong length each only show a
							// toast, and the dialog stays open for another try.
							if (TextUtils.isEmpty(code)) {
								UIController.alertByToast(context, "请先输入订购密码");
							} else {
								// Exactly six characters are required. For example, "12345" and
								// "1234567" are both rejected here.
								if (code.length() == 6) {
									lscOrderDialog.dismiss();
									// This reuses the dialog left by the password query when one
									// exists, so the same dismiss calls in the handler apply.
									if (progressDialog == null) {
										progressDialog = new ProgressDialog(context);
									}
									progressDialog.setMessage("订购业务受理大概需要5-20秒，请稍后......");
									progressDialog.setCancelable(false);
									progressDialog.show();
									OrderFlowTask orderFlowTask = new OrderFlowTask(context, handler);
									// The task gets the package's dgid as a string and the entered
									// password, and its result comes back to handler.
									orderFlowTask.execute(new String[] { flowPkg.dgid + "", code });
								} else {
									UIController.alertByToast(context, "请输入6位数格式的验证码");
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
			default:
				break;
			}
		}

	};
	// result of the payment password query
	private Handler payPwdHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 11:
				// Caching 1 lets isPwd skip this query on later orders.
				osp.setIsSetPayPwd(1);
				forgetxt = "忘记密码";
				handler.sendEmptyMessage(SHOW_ORDER_DIALOG);
				break;
			case 12:
				// The flag is not updated here, so the next order repeats the query unless the
				// flag was already 0 and fresh.
				forgetxt = "设置密码";
				handler.sendEmptyMessage(SHOW_ORDER_DIALOG);
				break;

			case 19:
				osp.setIsSetPayPwd(-1);
				UIController.alertByToast(context, "网络加载失败");
				break;
			default:
				break;
			}
			// This runs for every message, including the default case, and closes the dialog shown
			// at 286.
			progressDialog.dismiss();
		};
	};
	private int id = 1;
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ok:
				lscPromptDialog.dismiss();
				if (id == 2) {
					SmsManager sm = SmsManager.getDefault();
					sm.sendTextMessage("10001", null, flowPkg.pkgid, null, null);
					LscPromptDialog lscPromptDialog = new LscPromptDialog(
							context, R.style.dialog, "提示",
							"收到10001下发的订购确定短信，请回复Y即可订购");
					lscPromptDialog.show();
				} else {
					// This returns a label only when the cached password state can be trusted.
					String pwdLabel = isPwd();
					// A non-empty label means the cached state is usable and the password dialog
					// opens at once; otherwise QurPayTask runs first and payPwdHandler continues the
					// flow.
					if (pwdLabel != null && pwdLabel.length() > 0) {
						handler.sendEmptyMessage(SHOW_ORDER_DIALOG);
					} else {
						// A new dialog is made each time this path is taken, so the handlers
						// always dismiss the current one.
						progressDialog = new ProgressDialog(context);
						progressDialog.setMessage("正在请求中...");
						progressDialog.setCancelable(false);
						progressDialog.show();
						QurPayTask qurPayTask = new QurPayTask(context,payPwdHandler);
						qurPayTask.execute(osp.getPhone());
					}
				}
				break;
			case R.id.cancle:
				lscPromptDialog.dismiss();
				break;
			default:
				break;
			}

		}
	};
	/**
	 * payPwdHandler also uses 11 for "password set"; the two handlers are separate, so the values do
	 * not clash.
	 */
	private static final int SHOW_ORDER_DIALOG = 11;

	// returns the password dialog label if the password state is known, else ""
	private String isPwd() {
		// A cached 1 always gives the "forgot password" label, with no time check.
		if (osp.getIsSetPayPwd() == 1) {
			forgetxt = "忘记密码";
			return forgetxt;
		} else {
			if (osp.getIsSetPayPwd() == 0) {
				// The stored time is treated as milliseconds, like currentTimeMillis. For example,
				// a value stored 30 minutes ago gives 1800 seconds, which is within the limit of
				// 6000 seconds (100 minutes); one stored 2 hours ago gives 7200 seconds and falls
				// through.
				long qq = osp.getIsSetPayPwdTime();
				long now = System.currentTimeMillis();
				long aa = now - qq;
				long temp = aa / 1000;
				if (temp <= 6000) {
					forgetxt = "设置密码";
					return forgetxt;
				}
			}
		}
		// An empty result is what tells onClickListener to run QurPayTask. Any other cached value,
		// such as -1, leads here.
		return "";
	}

	/**
	 * Entries are indexed by dgid minus 1 and appended as plain text after the HTML rules.
	 */
	private String[] contents = {
			"\n6、成功订购1个通用包，获得5微分，微分次月到账。",
			"\n6、成功订购1个通用包，获得10微分，微分次月到账。",
			"\n6、成功订购1个通用包，获得20微分，微分次月到账。",
			"\n6、成功订购1个通用包，获得30微分，微分次月到账。",
			"\n6、成功订购1个通用包，获得50微分，微分次月到账。",
			"\n6、成功订购1个通用包，获得100微分，微分次月到账。",
			"\n5、成功订购1个夜游包，获得5微分，微分即时到账。 \n\n"
					+ "**重要提示**\n为避免无法正常使用夜游包的流量而产生高额话费，请已订购夜游包的用户于每天23：00先关闭手机移动网络（蜂窝移动网络）后再次打开移动网络或重启手机。",
			"\n5、成功订购1个夜游包，获得10微分，微分即时到账。 \n\n"
					+ "**重要提示**\n为避免无法正常使用夜游包的流量而产生高额话费，请已订购夜游包的用户于每天23：00先关闭手机移动网络（蜂窝移动网络）后再次打开移动网络或重启手机。",
			"", "\n5、成功订购1个加油包，获得10微分，微分即时到账。",
			"\n5、成功订购1个加油包，获得30微分，微分即时到账。", };
}
