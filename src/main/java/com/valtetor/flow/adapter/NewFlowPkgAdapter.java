/*
 * Drives a list of flow packages, drawing each row's icon, coloured title, reward line and an
 * order, cancel or loading control from the package's lb and isOrder values. An order tap opens
 * the package detail screen. A cancel tap runs a chain: a confirm dialog, a login check, a check
 * of the pay-password state (cached in OwnSharePreference or fetched with QurPayTask into
 * payPwdHandler), and a password dialog that starts CancleOrderTask. The task's results come back
 * as messages to handler. The fields flowPkg, forgetxt, lscPromptDialog and progressDialog carry
 * state between these steps, so the steps must run in that order.
 */
package com.valtetor.flow.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valtetor.flow.FlowPkgDetailtActivity;
import com.valtetor.flow.R;
import com.valtetor.flow.RegisterActivity;
import com.valtetor.flow.pojo.FlowPkg;
import com.valtetor.flow.spf.OwnSharePreference;
import com.valtetor.flow.task.CancleOrderTask;
import com.valtetor.flow.task.QurPayTask;
import com.valtetor.flow.util.UIController;
import com.valtetor.flow.view.LscOrderDialog;
import com.valtetor.flow.view.LscPromptDialog;

import java.util.List;

/**
 * Acts as both the row source and the click listener for every row's buttons; the clicked package
 * is read back from the button tag.
 */
public class NewFlowPkgAdapter extends BaseAdapter implements OnClickListener {
	/**
	 * Caches a row's child views in the row's tag, so a recycled row skips the findViewById
	 * lookups.
	 */
	class ViewHolder {
		ImageView flow_image;
		TextView flow_name;
		TextView flow_detail;
		Button btn_cancle;
		Button btn_dg;
		ProgressBar ProgressBar02;
	}

	private Context context;
	List<FlowPkg> flowPkgs;
	private LayoutInflater inflater;
	/**
	 * Package chosen in the cancel confirm dialog; it is set before the password dialog opens and
	 * read when CancleOrderTask starts.
	 */
	FlowPkg flowPkg;
	private OwnSharePreference osp;
	private String phonenum = "";
	/**
	 * Passed unchanged to the detail screen as the "id" extra.
	 */
	int id;
	private ProgressDialog progressDialog;
	private LscOrderDialog lscOrderDialog;
	/**
	 * Label handed to the password dialog; set by isPwd or by payPwdHandler before handler message
	 * 11 is sent.
	 */
	private String forgetxt = "";

	public NewFlowPkgAdapter(Context context, List<FlowPkg> flowPkgs, int id) {
		this.context = context;
		osp = new OwnSharePreference(context);
		inflater = LayoutInflater.from(this.context);
		this.flowPkgs = flowPkgs;
		this.id = id;
	}

	@Override
	public int getCount() {
		return flowPkgs.size();
	}

	// 刷新数据
	public void refresh(List<FlowPkg> flowPkgs) {
		// Replaces the list reference instead of copying it, then asks the ListView to call
		// getCount and getView again.
		this.flowPkgs = flowPkgs;
		this.notifyDataSetChanged();
	}

	@Override
	public Object getItem(int position) {
		return flowPkgs.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is the ID, so IDs follow list order and are not tied to a package across a
		// refresh.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder viewHolder;
		// Local package for this row; it shadows the flowPkg field used by the cancel flow.
		FlowPkg flowPkg = flowPkgs.get(position);
		if (view == null) {
			view = inflater.inflate(R.layout.lv_flow_pkg, null);
			viewHolder = new ViewHolder();
			viewHolder.flow_image = (ImageView) view
					.findViewById(R.id.flow_image);
			viewHolder.flow_name = (TextView) view.findViewById(R.id.flow_name);
			/** 退订/订购状态 **/
			viewHolder.btn_cancle = (Button) view.findViewById(R.id.btn_cancle);
			viewHolder.btn_dg = (Button) view.findViewById(R.id.btn_dg);
			viewHolder.flow_detail = (TextView) view
					.findViewById(R.id.flow_detail);
			viewHolder.ProgressBar02 = (ProgressBar) view
					.findViewById(R.id.ProgressBar02);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		// Each tag is rebound on every call, because a recycled row still holds the previous
		// package.
		viewHolder.btn_cancle.setTag(flowPkg);
		viewHolder.btn_dg.setTag(flowPkg);

		// lb picks the icon and title colour; a value outside 1 to 4 sets neither, so the row
		// keeps whatever the recycled view last showed.
		if (flowPkg.lb == 1) {
			viewHolder.flow_image.setBackgroundResource(R.drawable.dg_icon2);
			viewHolder.flow_name
					.setText(Html.fromHtml("<font color='#48de39'>"
							+ flowPkg.package_content + " " + flowPkg.state
							+ "</font>"));
		} else if (flowPkg.lb == 2) {
			viewHolder.flow_image.setBackgroundResource(R.drawable.dg_icon3);
			viewHolder.flow_name
					.setText(Html.fromHtml("<font color='#008aff'>"
							+ flowPkg.package_content + " " + flowPkg.state
							+ "</font>"));
		} else if (flowPkg.lb == 3) {
			viewHolder.flow_image.setBackgroundResource(R.drawable.dg_icon1);
			viewHolder.flow_name
					.setText(Html.fromHtml("<font color='#ff8a00'>"
							+ flowPkg.package_content + " " + flowPkg.state
							+ "</font>"));
		} else if (flowPkg.lb == 4) {
			viewHolder.flow_image
					.setBackgroundResource(R.drawable.llb_icon_dxll);
			viewHolder.flow_name
					.setText(Html.fromHtml("<font color='#4eb4da'>"
							+ flowPkg.package_content + " " + flowPkg.state
							+ "</font>"));
		}
		// 未获取是否含有此业务，加载进度条
		if (flowPkg.isOrder == -1) {
			viewHolder.ProgressBar02.setVisibility(View.VISIBLE);
			viewHolder.btn_dg.setVisibility(View.GONE);
			viewHolder.btn_cancle.setVisibility(View.GONE);
		}
		// 用户拥有这条业务，显示退订
		else if (flowPkg.isOrder == 1) {
			viewHolder.ProgressBar02.setVisibility(View.GONE);
			viewHolder.btn_dg.setVisibility(View.GONE);
			viewHolder.btn_cancle.setVisibility(View.VISIBLE);
			viewHolder.btn_cancle
					.setBackgroundResource(R.drawable.dg_button_orange);
			viewHolder.btn_cancle.setFocusable(true);
			viewHolder.btn_cancle.setClickable(true);
			viewHolder.btn_cancle.setOnClickListener(this);
		}
		// 订购按钮置灰显示
		else if (flowPkg.isOrder == 2) {
			viewHolder.ProgressBar02.setVisibility(View.GONE);
			viewHolder.btn_dg.setVisibility(View.VISIBLE);
			viewHolder.btn_cancle.setVisibility(View.GONE);
			viewHolder.btn_dg.setBackgroundResource(R.drawable.dg_button_grey);
		}
		// 用户没有此业务，显示订购
		else if (flowPkg.isOrder == 3) {
			viewHolder.ProgressBar02.setVisibility(View.GONE);
			viewHolder.btn_cancle.setVisibility(View.GONE);
			viewHolder.btn_dg.setVisibility(View.VISIBLE);
			viewHolder.btn_dg.setFocusable(true);
			viewHolder.btn_dg.setClickable(true);
			viewHolder.btn_dg.setOnClickListener(this);
			// A positive jcb_num changes the label, for example jcb_num 2 shows "再 订" instead of
			// "订购".
			if (flowPkg.jcb_num > 0) {
				viewHolder.btn_dg.setText("再 订");
			} else {
				viewHolder.btn_dg.setText("订购");
			}
			if (flowPkg.lb == 1) {
				viewHolder.btn_dg
						.setBackgroundResource(R.drawable.button_flow_green);
			} else if (flowPkg.lb == 2) {
				viewHolder.btn_dg
						.setBackgroundResource(R.drawable.button_flow_blue);
			} else if (flowPkg.lb == 3) {
				viewHolder.btn_dg
						.setBackgroundResource(R.drawable.button_flow_orange);
			} else if (flowPkg.lb == 4) {
				viewHolder.btn_dg
						.setBackgroundResource(R.drawable.button_flow_lightblue);
			}

		}
		// Shown for every isOrder state, including while the progress bar is loading.
		viewHolder.flow_detail.setText("订购可获得" + flowPkg.price + "微分");
		return view;
	}

	@Override
	public void onClick(View v) {
		FlowPkg fp = (FlowPkg) v.getTag();
		switch (v.getId()) {
		case R.id.btn_dg:
			// A greyed row (isOrder 2) opens nothing, even if its button kept a listener from an
			// earlier row.
			if (fp.isOrder != 2) {
				Intent intent = new Intent(context, FlowPkgDetailtActivity.class);
				intent.putExtra("flowpkg", fp);
				intent.putExtra("id", id);
				context.startActivity(intent);
			}
			break;
		case R.id.btn_cancle:
			// The package is attached to the dialog, and its OK button's tag is read back in
			// onClickListener.
			lscPromptDialog = new LscPromptDialog(context, R.style.dialog,
					"提示", "您确定要退订" + fp.package_content + "流量包？");
			lscPromptDialog.setFlowPkg(fp);
			lscPromptDialog.setOnClickListener(onClickListener);
			lscPromptDialog.show();
			break;
		default:
			break;
		}
	}


	private LscPromptDialog lscPromptDialog;

	// 退订确认框的点击事件
	private OnClickListener onClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ok:
				// 点击确认时，判断是否设置支付密码
				phonenum = osp.getPhone();
				// Saved in the field so that handler's password dialog can reach pkgid later.
				flowPkg = (FlowPkg) v.getTag();
				// A phone value of null or of fewer than 10 characters, for example 9 digits,
				// counts as logged out and ends the flow with a toast.
				if (phonenum == null || phonenum.length() < 10) {
					lscPromptDialog.dismiss();
					UIController.alertByToast(context, "请先登录再订购");
					return;
				}
				lscPromptDialog.dismiss();
				// A non-empty label means the password state is already known, so the password
				// dialog opens directly. An empty one queries QurPayTask, whose result arrives in
				// payPwdHandler.
				String pwdLabel = isPwd();
				if (pwdLabel == null || pwdLabel.length() <= 0) {
					progressDialog = new ProgressDialog(context);
					progressDialog.setMessage("正在请求中...");
					progressDialog.setCancelable(false);
					progressDialog.show();
					QurPayTask qurPayTask = new QurPayTask(context, payPwdHandler);
					qurPayTask.execute(new String[] { osp.getPhone() });
				} else
					handler.sendEmptyMessage(11);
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
	 * Turns the cached pay-password flag into a dialog label and also stores it in forgetxt. Flag
	 * 1 gives "忘记密码". Flag 0 gives "设置密码" only within 6000 seconds of the stored time. Any other
	 * case returns an empty string, which makes the caller query the server.
	 */
	private String isPwd() {
		// 判断是否已设置订购密码
		if (osp.getIsSetPayPwd() == 1) {
			forgetxt = "忘记密码";
			return "忘记密码";
		} else if (osp.getIsSetPayPwd() == 0) {
			long forgetPwd = osp.getIsSetPayPwdTime();
			long currentTime = System.currentTimeMillis();
			// For example, a stored time 30 minutes ago gives 1800 seconds, which is within the
			// 6000 limit, so "设置密码" is returned; after 100 minutes the result is empty.
			long sec = (currentTime - forgetPwd) / 1000;
			if (sec <= 6000) {
				forgetxt = "设置密码";
				return "设置密码";
			}
		}
		return "";
	}

	/**
	 * Receives the QurPayTask result: 11 means a password is set, 12 means none is set, and 19
	 * means the request failed.
	 */
	private Handler payPwdHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 11:
				// 已经登录，已设置支付密码
				osp.setIsSetPayPwd(1);
				forgetxt = "忘记密码";
				// Caches the state so the next cancel skips the query, then reuses handler's
				// password-dialog step.
				handler.sendEmptyMessage(11);
				break;
			case 12:
				// 已经登录，还没设置支付密码
				lscPromptDialog = new LscPromptDialog(context, R.style.dialog,
						"提示", "您尚未设置订购密码，立即去设置");
				lscPromptDialog.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						case R.id.ok:
							// 跳转至设置支付密码设置页面
							Intent intent = new Intent(context,
									RegisterActivity.class);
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
			case 19:
				// 请求失败,提示用户网络加载失败
				osp.setIsSetPayPwd(-1);
				UIController.alertByToast(context, "网络加载失败");
				break;
			default:
				break;
			}
			// Runs after every message, so the "正在请求中..." dialog closes whatever the result.
			if (progressDialog != null & progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		};
	};

	/**
	 * Shows the password dialog (11) and handles CancleOrderTask replies: 5 is a result that
	 * triggers a refresh broadcast, 6 is not logged in, 7 is another result text, and 12 is a
	 * request failure.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 5:
				progressDialog.dismiss();
				String str=(String)msg.obj;
				lscPromptDialog = new LscPromptDialog(context,R.style.dialog,"提示",str,false);
				lscPromptDialog.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						lscPromptDialog.dismiss();
						// The broadcast is sent only after the user dismisses the result, by the
						// action string the order screen is expected to listen for.
						Intent intent = new Intent();
						intent.setAction("com.valtetor.flow.newfloworderactivity");
						context.sendBroadcast(intent);
					}
				});
				lscPromptDialog.show();
				break;
			case 6:
				progressDialog.dismiss();
				lscPromptDialog = new LscPromptDialog(context, R.style.dialog,
						"提示", "对不起，您还没有登录，无法退订流量包！", false);
				lscPromptDialog.show();
				break;
			case 7:
				progressDialog.dismiss();
				String result=(String)msg.obj;
				lscPromptDialog = new LscPromptDialog(context, R.style.dialog,
						"提示", result, false);
				lscPromptDialog.show();
				break;
			case 11:
				// 弹框输入订购密码
				lscOrderDialog = new LscOrderDialog(context, R.style.dialog,
						forgetxt);
				lscOrderDialog.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						case R.id.ok:
							String code = lscOrderDialog.getEditStr();
							// Both checks must pass before the task runs: an empty entry or one
							// such as "12345" (five characters) only shows a toast and keeps the
							// dialog open.
							if (TextUtils.isEmpty(code)) {
								UIController.alertByToast(context, "请先输入订购密码");
								return;
							}
							if (code.length() != 6) {
								UIController.alertByToast(context,
										"请输入6位数格式的验证码");
								return;
							}
							// 输入密码后，关闭软键盘
							InputMethodManager imm = (InputMethodManager) context
									.getSystemService(Context.INPUT_METHOD_SERVICE);
							// Hidden before the dialog closes, while its edit field still has a
							// window token.
							imm.hideSoftInputFromWindow(
									lscOrderDialog.dialog_waring_edit
											.getWindowToken(), 0);
							lscOrderDialog.dismiss();
							// Reuses the dialog from the QurPayTask step when one exists, or
							// creates it when the label came from the cache.
							if (progressDialog == null)
								progressDialog = new ProgressDialog(context);
							progressDialog.setMessage("退订业务受理大概需要5-20秒，请稍后...");
							progressDialog.setCancelable(false);
							progressDialog.show();
							// Sends the package ID from the confirm step together with the entered
							// code; replies arrive in this same handler.
							CancleOrderTask cancleOrderTask = new CancleOrderTask(
									context, handler);
							cancleOrderTask.execute(new String[] {
									flowPkg.pkgid, code });
							break;

						default:
							break;
						}
					}
				});
				lscOrderDialog.show();
				break;
			case 12:
				UIController.alertByToast(context, "请求失败，稍后重试！");
				break;

			default:
				break;
			}
		}
	};
}
