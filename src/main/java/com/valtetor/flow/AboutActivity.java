/*
 * A screen that shows the installed version name from the manifest and offers a manual update
 * check. When the button is clicked, the screen checks network access first, then runs an
 * UpdateHelper. Its listener turns each update outcome into a toast.
 */
package com.valtetor.flow;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valtetor.flow.update.UpdateHelper;
import com.valtetor.flow.update.UpdateListener;
import com.valtetor.flow.util.MainfestUtil;
import com.valtetor.flow.util.Network;
import com.valtetor.flow.util.UIController;

public class AboutActivity extends BasisActivity {
	private TextView version;
	public Button checkUpdate;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_about);
		initView();
	}
	@Override
	protected void initView() {
		super.initView();
		goGONE();
		top_title.setText("微流量");
		version = (TextView) findViewById(R.id.version);
		MainfestUtil mainfestUtil = new MainfestUtil(context);
		// The version text is read once, when the view is set up, so it is not refreshed while the
		// screen stays open.
		version.setText("版本信息：V"+mainfestUtil.getVersionName());
		checkUpdate = (Button) findViewById(R.id.chkupdate);
		checkUpdate.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.chkupdate:
			// Without a network the helper is never created, and only a toast asks the user to
			// check the connection.
			boolean isNetworkAvailable = Network.checkNetworkAvailable(this);
			if(isNetworkAvailable){
				UIController.alertByToast(context, "正在检测中...");
				UpdateHelper helper = new UpdateHelper(this);
		        helper.setUpdateListener(new UpdateListener() {
		            @Override
		            public void onUpdateReturned(int updateStatus) {
		                // Only NO_UPDATE and NETWORK_ERROR produce a toast here; any other status
		                // passed to this callback shows nothing.
		                if (updateStatus == UpdateHelper.NO_UPDATE) {
		                	UIController.alertByToast(context, "您已经是最新版本了。");
		                }
		                if (updateStatus == UpdateHelper.NETWORK_ERROR) {
		                	UIController.alertByToast(context, "请求失败，稍后重试！");
		                }
		            }

		            @Override
		            public void onUpdateConfirm() {
		            	UIController.alertByToast(context, "正在下载最新版本...");
		            }

		            @Override
		            public void onUpdateCanceled() {
		            	UIController.alertByToast(context, "您取消了更新");
		            }
		        });  
		        // The listener must be set before runUpdate so that every outcome reaches these
		        // callbacks.
		        helper.runUpdate();
			}else{
				UIController.alertByToast(context, "请检查网络是否连接");
			}
			break;
		default:
			break;
		}
	}
}
