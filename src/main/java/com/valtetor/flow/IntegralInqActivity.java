/*
 * Shows the user's point totals. On creation and on each refresh press it opens a progress dialog
 * and runs QueryPointTask, which reports back through the shared handler. The handler closes the
 * dialog and then either fills the three totals from a Point or shows a toast. Two rows open
 * ReducePointActivity and are told apart by a "state" extra, and onDestroy cancels a query that is
 * still running.
 */
package com.valtetor.flow;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtetor.flow.pojo.Point;
import com.valtetor.flow.task.QueryPointTask;
import com.valtetor.flow.util.UIController;

/**
 * 积分查询
 */
public class IntegralInqActivity extends BasisActivity{

    /**
     * On code 20 these are filled, in this order, from Point.addPoint, allPoint and surplusPoint.
     */
    private TextView month_added_integral,available_integral,expired_integral;
    private RelativeLayout integral_xh,integral_sc;
    /**
     * Each query replaces this dialog, so the handler dismisses only the dialog of the latest
     * query.
     */
    private ProgressDialog progressDialog;
    private QueryPointTask queryPointTask;

    /**
     * Built on the thread that creates the activity, so a task's result can update views here. The
     * dialog is closed for every code, and a code not matched below leaves the totals as they
     * were.
     */
    private Handler handler = new Handler(){
        public void handleMessage(Message msg){
            progressDialog.dismiss();
            switch (msg.what){
                case 20:    //查询成功
                    Point p= (Point) msg.obj;
                    month_added_integral.setText(p.addPoint);
                    available_integral.setText(p.allPoint);
                    expired_integral.setText(p.surplusPoint);
                    break;
                case 21:    //请求超时
                    UIController.alertByToast(context,"请求超时,稍后重试");
                    break;
                case 19:    //无网络
                    UIController.alertByToast(context,"请检查网络是否连接");
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_integral_inq);
        // initView must run before the task starts, because it binds the text views the handler
        // writes to.
        initView();
        progressDialog=new ProgressDialog(context);
        progressDialog.setMessage("正在加载...");
        progressDialog.show();
        queryPointTask=new QueryPointTask(context,handler);
        queryPointTask.execute();
    }

    @Override
    protected void initView() {
        super.initView();
        goGONE();
        // refresh, top_title and goGONE come from BasisActivity. Showing refresh exposes the
        // control whose id the R.id.refresh case below handles.
        refresh.setVisibility(View.VISIBLE);
        top_title.setText("我的微分");
        month_added_integral= (TextView) findViewById(R.id.month_added_integral);
        available_integral= (TextView) findViewById(R.id.available_integral);
        expired_integral= (TextView) findViewById(R.id.expired_integral);
        integral_sc= (RelativeLayout) findViewById(R.id.integral_sc);
        integral_xh= (RelativeLayout) findViewById(R.id.integral_xh);
        integral_sc.setOnClickListener(this);
        integral_xh.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The base class sees the click first, and ids not listed below get no further action in
        // this class.
        super.onClick(view);
        switch (view.getId()){
            // A new task is made on every press because an AsyncTask can be executed only once.
            case R.id.refresh:
                progressDialog=new ProgressDialog(context);
                progressDialog.setMessage("正在刷新...");
                progressDialog.show();
                queryPointTask=new QueryPointTask(context,handler);
                queryPointTask.execute();
                break;
            case R.id.integral_xh:  //积分消耗
                Intent integral_xh_intent=new Intent(context,ReducePointActivity.class);
                // ReducePointActivity gets state 1 for this row and 2 for integral_sc, and that
                // value alone tells the two entries apart.
                integral_xh_intent.putExtra("state",1);
                context.startActivity(integral_xh_intent);
                break;
            case R.id.integral_sc:    //积分商城
                Intent integral_sc_intent=new Intent(context,ReducePointActivity.class);
                integral_sc_intent.putExtra("state",2);
                context.startActivity(integral_sc_intent);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Only the latest task is tracked, and it is cancelled only while its status is RUNNING.
        if(queryPointTask!=null&&queryPointTask.getStatus()== AsyncTask.Status.RUNNING){
            //如果还在运行，则强制关闭
            queryPointTask.cancel(true);
        }
        super.onDestroy();
    }
}
