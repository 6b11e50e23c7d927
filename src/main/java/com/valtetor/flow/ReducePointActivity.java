/*
 * Shows one of three point-record lists (consumed, generated or expired), chosen by the intent's
 * "state". getdata queries IntegralDao with the saved phone on a worker thread and posts message
 * 1. The handler then shows either the record list or an empty-state text.
 */
package com.valtetor.flow;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valtetor.flow.adapter.ReducePointAdapter;
import com.valtetor.flow.net.IntegralDao;
import com.valtetor.flow.pojo.Msg;
import com.valtetor.flow.pojo.ReducePoint;

import java.util.List;

public class ReducePointActivity extends BasisActivity{
	
	private TextView empty;
	private ListView lv_xh;
	private ProgressDialog progressDialog;
	private ReducePointAdapter reducePointAdapter;
	private Msg msginfo;
	private int state = 1;// 1代表消耗,2代表生成，3代表到期
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reduce_point);
		// Read before initView, because the title chosen there depends on state.
		state = getIntent().getIntExtra("state", 1);
		initView();
		
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage("正在查询...");
		progressDialog.show();
		getdata();
		
	}
	
	private void getdata() {
		Thread t = new Thread(new Runnable() {
			
			@Override
			public void run() {
				IntegralDao dao = new IntegralDao();
				// A state other than 1, 2 or 3 leaves msginfo null, so the handler shows the empty
				// view.
				if(state == 1){
					msginfo = dao.queryReduce(osp.getPhone());
				}else if(state ==2){
					msginfo = dao.queryBuild(osp.getPhone());
				}else if(state ==3){
					msginfo = dao.queryExpire(osp.getPhone());
				}
				
				handler.sendEmptyMessage(1);
			}
		});
		t.start();

	}

	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:// 加载数据后更新列表，并提示
				progressDialog.dismiss();
				// A list is shown only for result "1" with a non-null object, which is cast to
				// List<ReducePoint>. Every other case shows the empty view, with the server
				// message if it is non-empty, or else the layout's own text.
				if (msginfo != null && "1".equals(msginfo.result)) {
					if (msginfo.object != null) {
						empty.setVisibility(View.GONE);
						lv_xh.setVisibility(View.VISIBLE);
						List<ReducePoint> reducePoints = (List<ReducePoint>) msginfo.object;
						reducePointAdapter = new ReducePointAdapter(context, reducePoints,state);
						lv_xh.setAdapter(reducePointAdapter);
					}else{
						if(!TextUtils.isEmpty(msginfo.msg)){
							empty.setText(msginfo.msg);
						}
					
						empty.setVisibility(View.VISIBLE);
						lv_xh.setVisibility(View.GONE);
					}
				}else{
					if(msginfo != null && !TextUtils.isEmpty(msginfo.msg)){
						empty.setText(msginfo.msg);
					}
				
					empty.setVisibility(View.VISIBLE);
					lv_xh.setVisibility(View.GONE);
				}
			}
		};
	};
	@Override
	protected void initView() {
		super.initView();
		goGONE();
		if(state == 1){
			top_title.setText("微分消耗记录");
		}else if(state ==2){
			top_title.setText("微分生成记录");
		}else if(state ==3){
			top_title.setText("微分到期记录");
		}
		
		lv_xh = (ListView) findViewById(R.id.lv_xh);
		empty = (TextView) findViewById(R.id.empty);
		
	}
}
