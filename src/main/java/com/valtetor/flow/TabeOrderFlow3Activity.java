/*
 * A three-tab screen for ordering data packages: each tab hosts a child activity, and a row of
 * radio buttons with a sliding pointer tracks the selected tab. On creation it also checks on a
 * background thread whether the user may claim a free package, and if so it shows a claim button.
 * Claiming runs a chain. A confirmation prompt comes first. Then comes a pay-password check,
 * answered either from stored preferences or by QurPayTask through payPwdHandler. Then a password
 * dialog, and finally OrderFlowTask, which reports back to handler. Both handlers share the dialog
 * fields, progressDialog and forgetxt, which carries the password dialog's label from one step to
 * the next.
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
 * The activity is its own listener for each radio button, for the radio group, for clicks on its
 * own views and for the buttons of the first confirmation prompt.
 */
public class TabeOrderFlow3Activity extends TabActivity implements
        CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener, View.OnClickListener {
    private final int DURATION = 250; // 动画时间
    private final int TAB_NUMBER = 3; // 标签个数
    private TabHost tabHost; // TAB选项卡
    protected ImageView top_back, refresh;
    protected TextView top_title;
    /**
     * Sized to match TAB_NUMBER and filled by initRadios, where index i belongs to tab i.
     */
    private RadioButton radioButtons[] = new RadioButton[3];
    /**
     * Tab to open first, read from the intent. It indexes radioButtons, so it must be 0 to 2.
     */
    int tab = 0;
    DecimalFormat fnum = new DecimalFormat("##0.0");
    protected Context context;
    protected OwnSharePreference osp;
    private Button btn_lq;
    private ProgressDialog progressDialog;
    private String phonenum = "";
    private RadioGroup mRadioGroup;
    private TextView mTextViewPointer;
    private LscOrderDialog lscOrderDialog;
    private LscPromptDialog lscPromptDialog;
    private String activateId = "21"; // 激活ID
    private RelativeLayout rl_lq;
    /**
     * PointerWidth is one tab's width in pixels. currentX is the pointer's offset after the last
     * move, where the next animation starts.
     */
    private int PointerWidth, width, currentX;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tabeorderflow2);

        rl_lq = (RelativeLayout) findViewById(R.id.rl_lq);
        btn_lq = (Button) findViewById(R.id.btn_lq);
        // Stays hidden until checkUserOrder reports that the user may claim the free package.
        rl_lq.setVisibility(View.GONE);
        btn_lq.setOnClickListener(this);

        tab = getIntent().getIntExtra("tab", 0);
        context = TabeOrderFlow3Activity.this;
        osp = new OwnSharePreference(context);
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("正在请求...");
        // The order matters. initView computes PointerWidth and registers the group listener, and
        // initRadios must run before addTab because addTab clicks radioButtons[tab].
        // checkUserOrder runs last, once the claim views exist.
        initView();
        tabHost = getTabHost();
        initRadios();
        tabHost = getTabHost();
        addTab();
        checkUserOrder();
    }

    // 添加TAB选项
    private void addTab() {

        tabHost.addTab(tabHost.newTabSpec("tab1").setIndicator("特别推荐")
                .setContent(UIController.getActivityIntent(
                        TabeOrderFlow3Activity.this,
                        FlowOrderTY2Activity.class)));

        tabHost.addTab(tabHost
                .newTabSpec("tab2")
                .setIndicator("3G/4G专区")
                .setContent(
                        UIController.getActivityIntent(
                                TabeOrderFlow3Activity.this,
                                FlowOrderXS2Activity.class)));
        tabHost.addTab(tabHost
                .newTabSpec("tab3")
                .setIndicator("4G专区")
                .setContent(
                        UIController.getActivityIntent(
                                TabeOrderFlow3Activity.this,
                                FlowOrderTS2Activity.class)));
        // Tab indices follow the order of the addTab calls above: 0, 1, 2.
        tabHost.setCurrentTab(tab);

        // Checking the radio fires both listeners: the button listener sets the same tab again,
        // and the group listener slides the pointer. For example, with tab 2 on a 1080-pixel
        // screen, the pointer moves from 0 to 720.
        radioButtons[tab].performClick();
    }

    private void initView() {
        top_title = (TextView) findViewById(R.id.top_title);
        refresh = (ImageView) findViewById(R.id.refresh);
        top_back = (ImageView) findViewById(R.id.top_back);
        top_back.setOnClickListener(this);
        refresh.setOnClickListener(this);
        refresh.setVisibility(View.GONE);
        top_back.setVisibility(View.VISIBLE);
        top_title.setText("流量订购");

        DisplayMetrics dm = new DisplayMetrics();
        // 获取屏幕信息
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        width = dm.widthPixels;
        // Integer division, so 1080 / 3 gives 360, and any remainder pixels are dropped.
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

        for (int i = 0; i < TAB_NUMBER; i++) {

            radioButtons[i].setOnCheckedChangeListener(this);
        }

    }

    /**
     * Animates the pointer's translationX from its last recorded position to toLocation, then
     * records the new slot as the start of the next move.
     */
    private void moveTo(int toLocation, int checkedIndex) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(mTextViewPointer,
                "translationX", currentX, toLocation);
        animator.setDuration(DURATION);
        animator.start();
        // Taken from the index rather than from toLocation, but every caller passes PointerWidth *
        // checkedIndex, so the two agree.
        currentX = PointerWidth * checkedIndex;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.tab1:
                moveTo(PointerWidth * 0, 0);
                break;
            case R.id.tab2:
                moveTo(PointerWidth * 1, 1);
                break;
            case R.id.tab3:
                moveTo(PointerWidth * 2, 2);
                break;
        }
    }

    /**
     * Queries the user's order state off the main thread, and reports back only through handler.
     */
    private void checkUserOrder() {
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {

                String userphone = osp.getPhone();
                FlowDao flowDao = new FlowDao();
                // Stored in the field result, not in a local variable, so the value stays on the
                // activity after the thread ends.
                result = flowDao.queryUserOrder(userphone, "1639646");
                System.out.println(result);
                // Only a two-character reply reveals the claim button. A null or any other reply
                // leaves it hidden. The view is changed through handler because Android views may
                // only be touched on the UI thread.
                if (result != null && result.length() == 2) {
                    handler.sendEmptyMessage(1);
                }
            }
        });
        t.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unchecked events are ignored, so each switch changes the tab only once, for the newly
        // checked button.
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
        switch (v.getId()) {
            case R.id.btn_lq:// 领取
                phonenum = osp.getPhone();
                // A stored phone number shorter than 10 characters, or a missing one, counts as
                // not logged in.
                if (phonenum == null || phonenum.length() < 10) {
                    UIController.alertByToast(context, "请先登录再订购");
                } else {
                    // The prompt's buttons come back to this onClick as R.id.ok and R.id.cancle.
                    lscPromptDialog = new LscPromptDialog(context, R.style.dialog,
                            "提示", "您确定要领取免费60M流量包？");
                    lscPromptDialog.setOnClickListener(this);
                    lscPromptDialog.show();
                }
                break;
            case R.id.top_back:// 返回
                ActivityManager activityManager = ActivityManager.getInstance();
                // When has() is false, NewHomeActivity is started before finishing. The same
                // branch runs for the hardware back key in dispatchKeyEvent.
                if (activityManager.has()) {
                    finish();
                } else {
                    UIController.startActivity(context,
                            NewHomeActivity.class);
                    finish();
                }
                break;
            // "ok" and "cancle" come from the prompt dialog, whose click listener is this
            // activity. An empty result from isPwd means the password state is unknown, so it is
            // queried and the reply goes to payPwdHandler.
            case R.id.ok:
                lscPromptDialog.dismiss();
                String pwdLabel = isPwd();
                if (pwdLabel == null || pwdLabel.length() <= 0) {// 查询是否已设置密码
                    progressDialog = new ProgressDialog(context);
                    progressDialog.setMessage("正在请求中...");
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                    QurPayTask qurPayTask = new QurPayTask(context, payPwdHandler);
                    qurPayTask.execute(osp.getPhone());
                } else {
                    // A non-empty label means the password state is already known from
                    // preferences, so the query is skipped and the password dialog opens at once.
                    handler.sendEmptyMessage(11);
                }
                break;
            case R.id.cancle:
                lscPromptDialog.dismiss();
                break;
        }
    }

    /**
     * Receives message 1 from checkUserOrder and message 11 from onClick and payPwdHandler. It is
     * also passed to OrderFlowTask, so the order result arrives here through the ORDER_FLOW_*
     * cases.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    rl_lq.setVisibility(View.VISIBLE);
                    break;
                case HandlerConstant.ORDER_FLOW_SUCCESS:
                    progressDialog.dismiss();
                    // The claim button is hidden after a successful claim, so it cannot be used
                    // again from this screen.
                    rl_lq.setVisibility(View.GONE);
                    lscPromptDialog = new LscPromptDialog(context, R.style.dialog,
                            "提示", "领取成功!", false);
                    lscPromptDialog.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            // The success broadcast goes out before the activity finishes, and
                            // only after the user taps the dialog.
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
                    lscPromptDialog = new LscPromptDialog(context, R.style.dialog,
                            "提示", "对不起，您还没有登录，无法订购流量包！", false);
                    lscPromptDialog.show();
                    break;
                case HandlerConstant.ORDER_FLOW_FAIL_OTHER:
                    progressDialog.dismiss();
                    // The failure text travels in msg.obj as a String and is shown as it is.
                    String result = (String) msg.obj;
                    lscPromptDialog = new LscPromptDialog(context, R.style.dialog,
                            "提示", result, false);

                    lscPromptDialog.show();
                    break;
                case 11:
                    lscOrderDialog = new LscOrderDialog(context,
                            R.style.dialog, forgetxt);
                    lscOrderDialog.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            switch (v.getId()) {
                                case R.id.ok:
                                    String code = lscOrderDialog.getEditStr();
                                    // An empty code keeps the dialog open with a toast, so the
                                    // user can retry.
                                    if (TextUtils.isEmpty(code)) {
                                        UIController.alertByToast(context, "请先输入订购密码");

                                        break;
                                    }
                                    // Only the length is checked, so exactly six characters of any
                                    // kind move on to the order request.
                                    if (code.length() == 6) {

                                        lscOrderDialog.dismiss();
                                        // Reuses the existing dialog when there is one, just
                                        // changing its message.
                                        if (progressDialog == null) {
                                            progressDialog = new ProgressDialog(context);
                                        }
                                        progressDialog.setMessage("激活业务受理大概需要5-20秒，请稍后......");
                                        progressDialog.setCancelable(false);
                                        progressDialog.show();
                                        OrderFlowTask orderFlowTask = new OrderFlowTask(
                                                context, handler);
                                        // Sends activateId with the entered code. The task's reply
                                        // comes back into this same handler.
                                        orderFlowTask.execute(activateId, code);

                                    } else {
                                        UIController.alertByToast(context, "请输入6位数格式的验证码");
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
            }
        }
    };

    /**
     * Written by the background thread in checkUserOrder.
     */
    private String result = "";
    /**
     * Label for the order dialog, carried from the password check to message 11.
     */
    private String forgetxt = "";
    /**
     * Handed to QurPayTask. Code 11 means a pay password is set, 12 means none is set, and 19
     * means the query failed.
     */
    private Handler payPwdHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 11:// 已设置支付密码
                    // Caching 1 makes isPwd return a label next time, so later claims skip the
                    // query.
                    osp.setIsSetPayPwd(1);
                    forgetxt = "忘记密码";
                    handler.sendEmptyMessage(11);
                    break;
                case 12:// 尚未设置支付密码

                    // Unlike the success path, this branch does not go on to the order dialog. The
                    // user is sent to set a password and must claim again afterwards.
                    lscPromptDialog = new LscPromptDialog(context, R.style.dialog,
                            "提示", "您尚未设置订购密码，立即去设置");
                    lscPromptDialog.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            switch (v.getId()) {
                                case R.id.ok:
                                    Intent intent = new Intent(context,
                                            RegisterActivity.class);
                                    // The "txt" extra tells RegisterActivity what title or mode to
                                    // use for setting the order password.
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
                case 19:
                    // Storing -1 makes isPwd return an empty label, so the next claim queries
                    // again.
                    osp.setIsSetPayPwd(-1);
                    UIController.alertByToast(context, "网络加载失败");
                    break;
            }
            // Runs after every message, including unknown codes, so the spinner shown in onClick
            // closes whatever the reply.
            if (progressDialog != null & progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    };

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Acts only on the first, non-repeated down event of the back key. The event is still
        // passed to super afterwards.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            ActivityManager activityManager = ActivityManager.getInstance();
            if (activityManager.has()) {
                finish();
            } else {
                UIController.startActivity(context,
                        NewHomeActivity.class);
                finish();
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Returns the label for the order dialog. An empty label tells the caller to ask the server. A
     * stored flag of 1 gives "忘记密码". A flag of 0 gives "设置密码" while the stored time is recent, and
     * empty once it has expired. Any other flag, such as -1, gives empty.
     */
    private String isPwd() {// 检测是否有，过期，重设密码。
        String forgetText = "";
        if (osp.getIsSetPayPwd() == 1) {// 已有密码
            forgetText = "忘记密码";
            forgetxt = forgetText;
        } else {
            if (osp.getIsSetPayPwd() == 0) {
                long acpwdtime = osp.getIsSetPayPwdTime(); // 获取激活密码时间
                long nowtime = System.currentTimeMillis();// 系统当前时间
                // Converts the elapsed milliseconds to seconds. For example, a time stored
                // 7,000,000 ms ago gives 7000 seconds, which is over 6000, so the label is empty
                // and the caller queries the server. forgetxt is left unchanged in that case.
                if ((nowtime - acpwdtime) / 1000 > 6000) {
                    forgetText = "";
                } else {
                    forgetxt = "设置密码";
                    forgetText = "设置密码";
                }
            }
        }
        return forgetText;
    }
}
