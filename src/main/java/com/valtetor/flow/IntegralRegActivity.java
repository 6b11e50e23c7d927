/*
 * Sign-in screen. On creation and on refresh it runs GetQdListTask for the sign-in record, and the
 * sign-in button runs QdTask; both report through one handler. A list result sets the streak text
 * and rebuilds the CalendarAdapter over the grid, using the record's times and the year, month and
 * day taken in the constructor. A sign-in reply is shown in a LscPromptDialog. When that reply
 * reports success, the activity takes the dialog's clicks and its R.id.ok case reloads the list.
 * onDestroy cancels a running list task and sets isCancle so that late replies change nothing.
 */
package com.valtetor.flow;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.valtetor.flow.calendar.CalendarAdapter;
import com.valtetor.flow.constants.HandlerConstant;
import com.valtetor.flow.pojo.QdList;
import com.valtetor.flow.task.GetQdListTask;
import com.valtetor.flow.task.QdTask;
import com.valtetor.flow.util.UIController;
import com.valtetor.flow.view.LscPromptDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 签到页面
 */
public class IntegralRegActivity extends BasisActivity {
    private Button btn_qd;
    private TextView txt_num;
    private CalendarAdapter calV = null;
    private GridView gridView = null;
    /**
     * Static, so every instance shares them. They are passed to CalendarAdapter as month and year
     * offsets, and 0 and 0 select the current month.
     */
    private static int jumpMonth = 0; // 月份偏移,默认为0（即显示当前月）
    private static int jumpYear = 0; // 年份偏移,默认为0(即当前年)
    private TextView topText = null;
    /**
     * Today's date as numbers. They are set once in the constructor and passed to every
     * CalendarAdapter built by the handler.
     */
    private int year_c = 0;
    private int month_c = 0;
    private int day_c = 0;
    private String currentDate = "";
    /**
     * Holds the latest list reply. Its num is the streak count, and -1 marks a failed load.
     */
    private QdList qdList = null;
    private GetQdListTask getQdListTask;
    private boolean isCancle = false;
    private ProgressDialog progressDialog;
    LscPromptDialog lscPromptDialog;

    /**
     * onDestroy closes the dialog with the screen, so for a destroyed screen the dismiss below does
     * nothing, and all view updates are skipped once isCancle is true.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            progressDialog.dismiss();
            if (!isCancle) {
                switch (msg.what) {
                    case HandlerConstant.GETQD_LIST_SUCCESS:    //签到列表获取成功
                        qdList = (QdList) msg.obj;
                        // -1 and 0 are checked first, so only a positive count is read as days.
                        // For num 5 the text reports 5 days in a row.
                        if (qdList.num == -1) {
                            txt_num.setText("加载失败");
                        } else if (qdList.num == 0) {
                            txt_num.setText("您尚未签到");
                        } else {
                            txt_num.setText("您已连续签到" + qdList.num + "天");
                        }
                        // Both branches build a fresh adapter from the new times. Only the first
                        // build also writes the year and month header, which reads from calV and
                        // so must follow its assignment.
                        if (calV == null) {
                            calV = new CalendarAdapter(context, qdList.times,
                                    getResources(), jumpMonth, jumpYear, year_c,
                                    month_c, day_c);
                            gridView.setAdapter(calV);
                            addTextToTopTextView(topText);
                        } else {
                            calV = new CalendarAdapter(context, qdList.times,
                                    getResources(), jumpMonth, jumpYear, year_c,
                                    month_c, day_c);
                            gridView.setAdapter(calV);
                        }
                        break;
                    case HandlerConstant.GETQD_LIST_FAIL:
                        UIController.alertByToast(context,"请求超时,稍后重试");
                        break;
                    case HandlerConstant.NO_NETWORK:    //无网络
                        UIController.alertByToast(context,"请检查网络是否连接");
                        break;
                    case HandlerConstant.QD_SUCCESS:    //签到结果
                        final String msg1 = (String) msg.obj;
                        lscPromptDialog = new LscPromptDialog(context,R.style.dialog, "提示", msg1,false);
                        // Only a reply that contains the success word makes this activity the
                        // dialog's click listener, which routes to the R.id.ok case below and a
                        // list reload. Any other reply gets a dialog with no listener set here.
                        if (msg1.contains("成功")) {
                            lscPromptDialog.setOnClickListener(IntegralRegActivity.this);
                        }
                        // Any exception thrown by show is caught and ignored, so the handler
                        // carries on.
                        try {
                            lscPromptDialog.show();
                        } catch (Exception e) {
                        }
                        break;
                    case HandlerConstant.QD_FAIL:
                        UIController.alertByToast(context,"请求超时,稍后重试");
                        break;
                }
            }
        }
    };

    /**
     * Runs at construction, before onCreate, so the date fields are ready for the first adapter.
     * The unpadded "yyyy-M-d" pattern splits on "-" into year, month and day strings that parse
     * directly to ints.
     */
    public IntegralRegActivity() {
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
        currentDate = sdf.format(date);
        // 获取当前的年月日
        year_c = Integer.parseInt(currentDate.split("-")[0]);
        month_c = Integer.parseInt(currentDate.split("-")[1]);
        day_c = Integer.parseInt(currentDate.split("-")[2]);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_integral_reg);
        initView();
        // Cleared before the first task starts, so the handler applies that task's reply.
        isCancle = false;
        getQdListTask = new GetQdListTask(context,handler);
        getQdListTask.execute();
    }

    @Override
    protected void initView() {
        super.initView();
        goGONE();
        refresh.setVisibility(View.VISIBLE);
        top_title.setText("签到");
        topText = (TextView) findViewById(R.id.toptext);
        btn_qd = (Button) findViewById(R.id.btn_qd);
        txt_num = (TextView) findViewById(R.id.txt_num);
        gridView = (GridView) findViewById(R.id.gridViewID);
        btn_qd.setOnClickListener(this);
        // The first loading dialog opens here, and the first handler message closes it.
        progressDialog=new ProgressDialog(context);
        progressDialog.setMessage("正在加载...");
        progressDialog.show();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()){
            case R.id.btn_qd:
                // A new QdTask is made on every press because an AsyncTask can be executed only
                // once.
                progressDialog=new ProgressDialog(context);
                progressDialog.setMessage("正在请求...");
                progressDialog.show();
                QdTask qdTask=new QdTask(context,handler);
                qdTask.execute();
                break;
            case R.id.refresh:
                progressDialog=new ProgressDialog(context);
                progressDialog.setMessage("正在刷新...");
                progressDialog.show();
                getQdListTask = new GetQdListTask(context,handler);
                getQdListTask.execute();
                break;
            // Reached from the prompt dialog that is set up on a successful sign-in. It closes
            // that dialog and then reloads the record so the streak and the calendar show the new
            // sign-in.
            case R.id.ok:
                if(lscPromptDialog!=null){
                    lscPromptDialog.dismiss();
                }
                progressDialog=new ProgressDialog(context);
                progressDialog.setMessage("重新加载...");
                progressDialog.show();
                getQdListTask = new GetQdListTask(context,handler);
                getQdListTask.execute();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Only the list task is kept in a field. A running QdTask is not cancelled here, and its
        // reply still closes the dialog, but isCancle stops it from changing views.
        if(getQdListTask!=null&&getQdListTask.getStatus()== AsyncTask.Status.RUNNING){
            //如果还在运行，则强制关闭
            getQdListTask.cancel(true);
        }
        isCancle = true;
        progressDialog.dismiss();
        super.onDestroy();
    }

    /**
     * 在顶部显示日历当前的年月
     */
    public void addTextToTopTextView(TextView view) {
        // Reads the shown year and month from calV, so it must be called only after calV is set.
        // The text is the year, 年, the month, 月 and a tab.
        StringBuffer textDate = new StringBuffer();
        textDate.append(calV.getShowYear()).append("年")
                .append(calV.getShowMonth()).append("月").append("\t");
        view.setText(textDate);
        view.setTextColor(Color.WHITE);
        view.setTypeface(Typeface.DEFAULT_BOLD);
    }
}
