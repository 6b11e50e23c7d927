/*
 * Shows a three-tab data-usage screen. onCreate shows a progress dialog and starts FlowTask, which
 * reports back through mHandler. On success setFlow sorts the returned FlowDetail list into three
 * groups by offer name and sums their amounts into display strings, and addTab then builds one tab
 * per group, each hosting FlowDetailActivity with its list. Checking a footer radio button
 * switches the TabHost, slides the pointer view and shows that group's total and remaining
 * amounts. Both the back button and the back key finish the screen, and onDestroy cancels the task
 * if it is still running.
 */
package com.valtetor.flow;

import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.valtetor.flow.constants.HandlerConstant;
import com.valtetor.flow.pojo.FlowDetail;
import com.valtetor.flow.spf.OwnSharePreference;
import com.valtetor.flow.task.FlowTask;
import com.valtetor.flow.util.ActivityManager;
import com.valtetor.flow.util.UIController;
import com.valtetor.flow.util.UnitConvUtil;
import com.nineoldandroids.animation.ObjectAnimator;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class TabeFlowActivity extends TabActivity implements CompoundButton.OnCheckedChangeListener,
		RadioGroup.OnCheckedChangeListener, View.OnClickListener {

	/**
	 * The array order must match the order the tabs are added in addTab.
	 */
	private RadioButton[] radioButtons = new RadioButton[3];

	private TabHost tabHost;
	protected Context context;
	protected OwnSharePreference osp;
	private RadioGroup mRadioGroup;
	private TextView mTextViewPointer;
	private TextView top_title, flowtxt;
	protected ImageView refresh;
	protected ImageView top_back;
	/**
	 * currentX holds the pointer's last target x, which is where the next slide animation starts.
	 */
	private int width, currentX;
	private String total = "0.0M", used = "0.0M", left = "0.0M";
	private int i_total = 0;
	private int i_left = 0;
	private int i_used = 0;
	private float percent = 0;
	private String used1 = "0.0M", left1 = "0.0M", total1 = "0.0M";
	private int i_total1 = 0;
	private int i_left1 = 0;
	private int i_used1 = 0;
	private float percent1 = 0;

	private String used2 = "0.0M", left2 = "0.0M", total2 = "0.0M";
	private int i_total2 = 0;
	private int i_left2 = 0;
	private int i_used2 = 0;
	private float percent2 = 0;

	private String used3 = "0.0M", left3 = "0.0M", total3 = "0.0M";
	private long i_total3 = 0;
	private long i_left3 = 0;
	private int i_used3 = 0;
	private float percent3 = 0;

	private int PointerWidth;
	private final int DURATION = 250;
	private ProgressDialog progressDialog;
	private final int TAB_NUMBER = 3;
	int tab = 0;
	FlowTask getFlowTask;
 
	List<FlowDetail> flowDetails2, flowDetails3;
	 List<FlowDetail> flowDetails1 = null;
	DecimalFormat fnum = new DecimalFormat("##0.0");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tabeflow);
		
		// The "tab" extra picks the first tab shown and defaults to 0; addTab uses it directly as
		// an index into radioButtons, so it must be 0, 1 or 2.
		tab=this.getIntent().getIntExtra("tab", 0);
		
		context = this;
		initView();
		tabHost = getTabHost();
		initRadios();
		tabHost = getTabHost();

		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage("正在加载中...");
		progressDialog.show();
		// The task gets mHandler and sends its result back as a QUERY_FLOW_SUCCESS or
		// QUERY_FLOW_FAIL message; no tabs exist until one of those arrives.
		getFlowTask=new FlowTask(context, mHandler);	
		getFlowTask.execute(new String[] {});
		
		 
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HandlerConstant.QUERY_FLOW_SUCCESS:
				   // setFlow has to run before addTab so that the tab intents carry the filled
				   // group lists.
				   List<FlowDetail> flowDetails = (List<FlowDetail>) msg.obj;
				setFlow(flowDetails);
				progressDialog.dismiss();
				addTab();
				break;
			case HandlerConstant.QUERY_FLOW_FAIL:
				// On failure setFlow is skipped, so the summary line is overwritten with a failure
				// message instead of group totals.
				addTab();
				flowtxt.setText("数据加载失败");
				UIController.alertByToast(context, "查询失败");
				progressDialog.dismiss();
				break;
			default:
				break;
			}

		};

	};

	/**
	 * Each tab gets its own intent with its group list under the "flowd" extra; the Serializable
	 * cast holds for the ArrayLists that setFlow creates.
	 */
	private void addTab() {

		// 第一个tab
		tabHost.addTab(tabHost
				.newTabSpec("tab1")
				.setIndicator("通用流量")
				.setContent(
						UIController.getActivityIntent(TabeFlowActivity.this,
								FlowDetailActivity.class).putExtra("flowd",
								(Serializable) flowDetails1)));

		// 第二个tab
		tabHost.addTab(tabHost
				.newTabSpec("tab2")
				.setIndicator("闲时流量")
				.setContent(
						UIController.getActivityIntent(TabeFlowActivity.this,
								FlowDetailActivity.class).putExtra("flowd",
								(Serializable) flowDetails2)));

		// 第三个tab
		tabHost.addTab(tabHost
				.newTabSpec("tab3")
				.setIndicator("应用流量")
				.setContent(
						UIController.getActivityIntent(TabeFlowActivity.this,
								FlowDetailActivity.class).putExtra("flowd",
								(Serializable) flowDetails3)));
		// setCurrentTab picks the content, and performClick on the matching radio checks it, which
		// triggers onCheckedChanged to move the pointer and fill the summary text.
		tabHost.setCurrentTab(tab);
		radioButtons[tab].performClick();
	}

	private void initView() {
		top_title = (TextView) findViewById(R.id.top_title);
		refresh = (ImageView) findViewById(R.id.refresh);
		top_back = (ImageView) findViewById(R.id.top_back);
		flowtxt = (TextView) findViewById(R.id.flowtxt);
		top_back.setOnClickListener(this);
		refresh.setOnClickListener(this);
		refresh.setVisibility(View.GONE);
		top_back.setVisibility(View.VISIBLE);
		top_title.setText("流量详情");
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		// The pointer spans one tab's width, for example 1080 px / 3 = 360, so tab index 2 starts
		// at x = 720.
		PointerWidth = width / TAB_NUMBER;
		mRadioGroup = (RadioGroup) findViewById(R.id.main_footer);
		mTextViewPointer = (TextView) findViewById(R.id.pointer);
		mRadioGroup.setOnCheckedChangeListener(this);
		mTextViewPointer.setWidth(PointerWidth);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

		// Each case slides the pointer to index × PointerWidth and shows that group's total and
		// remaining amounts in red through Html.fromHtml.
		switch (checkedId) {
		case R.id.tab1:
			moveTo(PointerWidth * 0, 0);
			flowtxt.setText(Html
					.fromHtml("总流量<font color='#FF0000'>" + total1
							+ "</font>,剩余流量<font color='#FF0000'>"
							+ left1 + "</font>"));
			break;
		case R.id.tab2:
			moveTo(PointerWidth * 1, 1);
			flowtxt.setText(Html
					.fromHtml("总流量<font color='#FF0000'>" + total2
							+ "</font>,剩余流量<font color='#FF0000'>"
							+ left2 + "</font>"));
			break;
		case R.id.tab3:
			moveTo(PointerWidth * 2, 2);
			flowtxt.setText(Html
					.fromHtml("总流量<font color='#FF0000'>" + total3
							+ "</font>,剩余流量<font color='#FF0000'>"
							+ left3 + "</font>"));
			break;
		}
	}

	/**
	 * 初始化RaiosButton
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
	 * For each entry, Balance_Amount is added to "left" only when positive, Ratable minus Balance
	 * is added to "used", and Ratable is added to "total", both overall and in the entry's group.
	 * For example, Ratable 1000 and Balance -200 add 0 to left, 1200 to used and 1000 to total.
	 */
	public void setFlow(List<FlowDetail> flowDetails) {
		i_total = 0;
		i_used = 0;
		i_left1 = 0;
		i_total1 = 0;
		i_used1 = 0;
		i_left2 = 0;
		i_total2 = 0;
		i_used2 = 0;
		 flowDetails1 = new ArrayList<FlowDetail>();
		 flowDetails2 = new ArrayList<FlowDetail>();
		 flowDetails3 = new ArrayList<FlowDetail>();
		// A null or empty list leaves the three new group lists empty and the display strings
		// holding their earlier values.
		if (flowDetails != null && flowDetails.size() > 0) {
			int len = flowDetails.size();
			for (int i = 0; i < len; i++) {
				FlowDetail flowDetail = flowDetails.get(i);
				long Balance_Amount = flowDetail.Balance_Amount;
				long Ratable_Amount = flowDetail.Ratable_Amount;
				
				if (Balance_Amount > 0) {
					i_left += Balance_Amount;
				}
				i_used += (Ratable_Amount - Balance_Amount);
				i_total += Ratable_Amount;

				// Names are tested in this order and the first match wins, so a name containing
				// both an idle-time word and the directed-flow word goes to group 2
				// (flowDetails2), not group 3.
				if (flowDetail.Product_OFF_Name.contains("夜游")
						|| flowDetail.Product_OFF_Name.contains("闲时")
						|| flowDetail.Product_OFF_Name.contains("买一赠一流量包")) {
					flowDetails2.add(flowDetail);
					if (Balance_Amount > 0) {
						i_left2 += Balance_Amount;
					}
					i_used2 += (Ratable_Amount - Balance_Amount);
					i_total2 += Ratable_Amount;
				} else if(flowDetail.Product_OFF_Name.contains("定向流量")){
					flowDetails3.add(flowDetail);
					if (Balance_Amount > 0) {
						i_left3 += Balance_Amount;
					}
					i_used3 += (Ratable_Amount - Balance_Amount);
					i_total3 += Ratable_Amount;
					
				}else {
					flowDetails1.add(flowDetail);
					
					if (Balance_Amount > 0) {
						i_left1 += Balance_Amount;
					}
					i_used1 += (Ratable_Amount - Balance_Amount);
					i_total1 += Ratable_Amount;

				}
			}
			// UnitConvUtil.delFloat turns each summed amount into the display string used in the
			// summary line.
			used = UnitConvUtil.delFloat(i_used);
			left = UnitConvUtil.delFloat(i_left);
			total = UnitConvUtil.delFloat(i_total);

			used1 = UnitConvUtil.delFloat(i_used1);
			left1 = UnitConvUtil.delFloat(i_left1);

			used2 = UnitConvUtil.delFloat(i_used2);
			left2 = UnitConvUtil.delFloat(i_left2);
			
			left3 = UnitConvUtil.delFloat(i_left3);
			
			total1 = UnitConvUtil.delFloat(i_total1);
			total2 = UnitConvUtil.delFloat(i_total2);
			total3 = UnitConvUtil.delFloat(i_total3);

		}

	}

	/**
	 * 动画实现，移动到哪个位置，checkedId是对应的RadioButton序号
	 * 
	 * @param location
	 * @param checkedId
	 */
	private void moveTo(int location, int checkedId) {
		// The animation runs from the previous position to the new one, and currentX is then set
		// to PointerWidth × checkedId, which equals location for every call in onCheckedChanged.
		ObjectAnimator
				.ofFloat(mTextViewPointer, "translationX", currentX, location)
				.setDuration(DURATION).start();
		currentX = PointerWidth * checkedId;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only the newly checked button acts, and the unchecked callback is ignored; its index in
		// radioButtons, matched by view id, becomes the tab index.
		if (isChecked) {
			for (int i = 0; i < radioButtons.length; i++) {
				if (buttonView.getId() == radioButtons[i].getId()) {
					tabHost.setCurrentTab(i);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.top_back:
			ActivityManager activityManager = ActivityManager.getInstance();
			// When ActivityManager.has() is true the screen just finishes; otherwise
			// NewHomeActivity is started first.
			if (activityManager.has()) {
				finish();
			} else {
				UIController.startActivity(context, NewHomeActivity.class);
				finish();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the first ACTION_DOWN of a back press is handled, and repeats are ignored; the
		// event still goes to super afterwards.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			ActivityManager activityManager = ActivityManager.getInstance();
			if (activityManager.has()) {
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

		// Only a task in RUNNING state is cancelled, with interruption allowed; a pending or
		// finished task is left alone.
		if (getFlowTask!=null&&getFlowTask.getStatus() == AsyncTask.Status.RUNNING) {
			getFlowTask.cancel(true);
		}
		super.onDestroy();
	}

}
