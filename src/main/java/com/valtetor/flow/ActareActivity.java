/*
 * A list of promotional activities, each of which opens its web page in WebActivity. The int extra
 * "type" picks which set of URLs and titles fills actList. For type 2, the stored phone number is
 * Des3-encoded and appended to each URL. Any other type leaves the list empty.
 */
package com.valtetor.flow;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.valtetor.flow.adapter.ActAdapter;
import com.valtetor.flow.pojo.Act;
import com.valtetor.flow.util.Des3;
import com.valtetor.flow.util.MainfestUtil;
import com.valtetor.flow.util.UIController;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动专区
 */
public class ActareActivity extends BasisActivity implements OnItemClickListener {

	private ListView lstAct;
	private List<Act> actList = new ArrayList<Act>();
	private ActAdapter actAdapter;
	/**
	 * urls and titles are parallel arrays read with the same index, so they must keep the same
	 * length.
	 */
	private String[] urls = { "http://hot.yn.189.cn/hd/yaoqingguanzhusongliuliang/wap/index.html",
			                  "http://hot.yn.189.cn/hd/sjb/index.html"
			                    };
	private String[] titles = {
			 "关注微流量 流量送不停",
			 "包下世界杯 这样看才爽"
			};
	/**
	 * Each entry ends just before a query value, and the encoded phone number is appended to it
	 * when the list is built.
	 */
	private String[] urls2 ={ "http://hot.yn.189.cn/zmdzp?phone="
    };
	private String[] titles2 = {
			 "微分欢乐大转盘"
			};
	/**
	 * Stays empty if encoding throws. The type-2 URL then ends with no phone value.
	 */
	String phonenum = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_act_are);
		initView();
		Des3 des3 =new Des3();
		String tmp = osp.getPhone();
		try{
			// The encoding and key come from the application meta-data entries ENCODING and
			// SECRETKEY, and the iv is fixed.
			MainfestUtil mainfestUtil = new MainfestUtil(context);
			String encode = mainfestUtil
					.getApplicationMetaData("ENCODING");
			String key = mainfestUtil
					.getApplicationMetaData("SECRETKEY");
			String iv = "01234567";
			des3.setEncoding(encode);
			des3.setSecretKey(key);
			des3.setIv(iv);
			phonenum = des3.encode(tmp);
		}catch(Exception ex){
			ex.printStackTrace();			
		}
		 // The default of 1 applies when the extra is absent.
		 int type = getIntent().getIntExtra("type", 1);
		if(type==1){
			for (int i = 0; i < urls.length; i++) {
				Act act = new Act();
				act.setWapUrl(urls[i]);
				act.setTitle(titles[i]);
				act.setNewOne(true);
				actList.add(act);
			}
		}else if(type==2){
			for (int i = 0; i < urls2.length; i++) {
				Act act = new Act();
				act.setWapUrl(urls2[i]+phonenum);
				act.setTitle(titles2[i]);
				act.setNewOne(true);
				actList.add(act);
			}
		}
	
		
		// The adapter is built from actList, so a list position indexes actList directly in
		// onItemClick.
		actAdapter = new ActAdapter(context, actList);
		lstAct.setAdapter(actAdapter);
	}

	@Override
	protected void initView() {
		super.initView();
		String title = getIntent().getStringExtra("t");
		top_title.setText(title);
		goGONE();
		refresh.setVisibility(View.GONE);
		lstAct = (ListView) findViewById(R.id.act_list);
		lstAct.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Act act = actList.get(position);
		// An entry with an empty URL only shows a toast and opens no page.
		if (TextUtils.isEmpty(act.getWapUrl())) {
			// 通过Toast来进行提示
			UIController.alertByToast(context, "暂未开放该活动，敬请期待！");
		} else {
			System.out.println("act.getWapUrl():" + act.getWapUrl());
			Intent intent = new Intent();
			intent.setClass(ActareActivity.this, WebActivity.class);
			intent.putExtra("title", "精彩活动");
			intent.putExtra("cur_url", act.getWapUrl());
			startActivity(intent);
		}
	}

}
