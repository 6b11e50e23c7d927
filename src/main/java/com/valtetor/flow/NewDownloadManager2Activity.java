/*
 * Shows a screen of downloadable apps plus the user's activation status. onCreate loads saved
 * download tasks from a local database, then fetches an app list as JSON over HTTP; the callback
 * fills items and signals handler, which swaps in matching saved tasks and adds one row per item,
 * each driven by a DownloadTask. A broadcast receiver appends a row when a download starts, and
 * DeleteTask removes a row along with its file and database record. A background thread separately
 * fetches activation ids into effectIds and signals activationHandler to set the activate button.
 */
package com.valtetor.flow;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.osndroid.cttms.model.HttpRequest;
import cn.osndroid.cttms.model.HttpResponse;
import cn.osndroid.cttms.util.extend.TimeUtils;
import cn.osndroid.cttms.util.net.HttpUtils;

import com.valtetor.flow.db.FinalDBChen;
import com.valtetor.flow.listener.DownloadFile;
import com.valtetor.flow.listener.DownloadMovieItem;
import com.valtetor.flow.listener.MyOnClick;
import com.valtetor.flow.listener.OnDeleteTaskListener;
import com.valtetor.flow.net.FlowDao;
import com.valtetor.flow.spf.OwnSharePreference;
import com.valtetor.flow.util.ApkUtil;
import com.valtetor.flow.util.UIController;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新的下载界面：展示专属特权和其他的下载任务
 */
public class NewDownloadManager2Activity extends BaseActivity {
	private LinearLayout listview_lin;
	/**
	 * Download tasks read from the local table in onCreate; stays null if that read fails, which
	 * makes handler skip merging.
	 */
	private List<DownloadMovieItem> downloadItems;
	private Button activateButton;
	private String appUrl = "http://203.0.113.10/vsm/addImg.do?action=json&type=2";
	/**
	 * Rows to display, filled by the HTTP callback and reordered in place by handler before
	 * rendering.
	 */
	private List<DownloadMovieItem> items = new ArrayList<DownloadMovieItem>();
	private TextView txt_load;
	private DisplayImageOptions options;
	private Button more;
	protected OwnSharePreference osp;
	private ProgressDialog progressDialog;
	/**
	 * Raw activation response written by the worker thread; starting as an empty string means it
	 * lacks "statusName" until a real response arrives.
	 */
	private String effectIds="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_activity_download_manager);
		setmContext(this);
		txt_load=(TextView) findViewById(R.id.txt_load);
		// Must run before checkActivationState, which shows the progressDialog created here.
		initView();
		more=(Button) findViewById(R.id.more);
		more.setOnClickListener(this);
		// Overrides the title that initView set, because initView ran first.
		top_title.setText("热门游戏");
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ic_launcher)
		.showImageForEmptyUri(R.drawable.ic_launcher)
		.showImageOnFail(R.drawable.ic_launcher).imageScaleType(ImageScaleType.NONE)
			.cacheInMemory(true).cacheOnDisk(true)
			.delayBeforeLoading(100).build();

		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("download");
		myIntentFilter.addAction("com.cwb.hotapp");    //注册广播

		registerReceiver(mBroadcastReceiver, myIntentFilter);
		try {
			// The returned object is discarded, so this call is made only for its effect on the
			// database before the query below.
			new FinalDBChen(getmContext(), "download4.db",
					new DownloadMovieItem(), "downloadtask4",null);
			
			FinalDBChen db = new FinalDBChen(getmContext(), getDatabasePath(
					"download4.db").getAbsolutePath());
			if (db != null) {
				// 下载任务
				downloadItems = db.findItemsByWhereAndWhereValue(null, null,
						DownloadMovieItem.class, "downloadtask4",null);
			}
		} catch (Exception e) {
			// On any failure, deleteItem is called on the task table with null condition
			// arguments.
			new FinalDBChen(getmContext(), "download4.db")
					.deleteItem("downloadtask4", null, null);
			
		}
		// The request is asynchronous, so downloadItems is already loaded when its callback
		// reaches handler.
		loadAppList();
		checkActivationState();
	}
	private void loadAppList(){
		HttpRequest httpRequest =new HttpRequest(appUrl);
		HttpUtils.httpGet(httpRequest, new HttpUtils.HttpListener() {
			@Override
			protected void onPostGet(HttpResponse httpResponse) {
			
				try {
					
					JSONArray array =new JSONArray(httpResponse.getResponseBody());
					if(array!=null&&array.length()>0){
						
						for(int i = 0; i < array.length(); i++){
							JSONObject obj =array.getJSONObject(i);
							String icon = obj.optString("logoimg");
							String name = obj.optString("appname");
							DownloadMovieItem d = new DownloadMovieItem();
							d.setSetCount(obj.optString("detail"));
							String url = obj.optString("loadaddress");
							// The file name joins the last path part of the app name with the
							// current time, so "Game" at time 1000 becomes "Game_1000.apk" in the
							// external storage root.
							String filename = new File(name).getName() + "_"
									+ TimeUtils.getCurrentTimeInLong() + ".apk";
							String path = new File(
									Environment.getExternalStorageDirectory()
											.getAbsolutePath(), filename)
									.getAbsolutePath();
							d.setDownloadUrl(url);
							d.setFilePath(path);
							d.setContent("安装包大小："+obj.optString("apksize"));
							d.setVersion(obj.optInt("versioncode"));
							d.setMovieName(name);
							
							d.setIcon(icon);
							String packageurl = obj.optString("packageurl");
							boolean installed = ApkUtil.checkBrowser(packageurl,
									getmContext());
							// Installed apps are marked installed; every other fetched app starts
							// in state 4.
							if (installed) {
								d.setDownloadState(MyOnClick.DOWNLOAD_STATE_INSTALLED);
							}else{
								d.setDownloadState(4);
							}
							d.setPackageurl(packageurl);
							items.add(d);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					UIController.alertByToast(NewDownloadManager2Activity.this, "网络异常，请重新尝试");
				}
				// Sent even after a JSON error, so the loading text is hidden and whatever items
				// holds, possibly nothing, is rendered.
				handler.sendEmptyMessage(1);
			}
		});
		
	}
	@Override
	public void initView() {
		super.initView();
		listview_lin = (LinearLayout) findViewById(R.id.download_listview_lin);
		//激活按钮
		activateButton=(Button)findViewById(R.id.jh);
		// The button stays disabled until activationHandler has a result to show.
		activateButton.setClickable(false);
		activateButton.setEnabled(false);
		top_title.setText("专属特权");
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在加载...");
		activateButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.more:
			Intent it =new Intent(this, WebActivity.class).putExtra("cur_url", "http://portal.np.mobilem.360.cn/gametab.php?tabtype=new&from=chinanet_yn")
		.putExtra("title", "热门游戏");
			startActivity(it);
			break;
		default:
			break;
		}
	}
	/**
	 * Created on the activity's thread, so handleMessage runs there and may touch views even
	 * though the data comes from a worker thread.
	 */
	private Handler activationHandler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch(msg.what){
			case 1:
				progressDialog.dismiss();
				// A response without "statusName" counts as a failed load; with it, finding either
				// id marks the user activated.
				if(effectIds!=null&&effectIds.contains("statusName")){
					if(effectIds.contains("1637346")||effectIds.contains("1637347")){
						activateButton.setClickable(false);
						activateButton.setEnabled(false);
						activateButton.setText("已激活");
						activateButton.setBackgroundResource(R.drawable.dg_button_grey);
					}else{
						activateButton.setClickable(true);
						activateButton.setEnabled(true);
						activateButton.setText("未激活");
						activateButton.setBackgroundResource(R.drawable.button_flow_orange);
					}
				}
				else{
					activateButton.setText("加载失败");
					activateButton.setClickable(false);
					activateButton.setEnabled(false);
					UIController.alertByToast(NewDownloadManager2Activity.this, "网络异常，请重新尝试");
				}
				
				break;
			}
		};
	};
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering here pairs with the registerReceiver call in onCreate.
		progressDialog.dismiss();
		if (mBroadcastReceiver != null) {
		    unregisterReceiver (mBroadcastReceiver);
		}
	}
	
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			txt_load.setVisibility(View.GONE);
			switch (msg.what) {

			case 1:
				if (items != null) {
					// The merge runs only when saved tasks exist; otherwise the fetched items are
					// rendered as they are.
					for (int i = 0; i < items.size()
							&& downloadItems != null&&downloadItems.size()!=0; i++) {
						DownloadMovieItem dti = items.get(i);
						for(int j=0;j<downloadItems.size();j++){
							
							DownloadMovieItem tmp = downloadItems.get(j);
							// The first saved task with the same download URL replaces the fetched
							// item at the same index, so the row keeps the saved file path and
							// progress.
							if(dti.getDownloadUrl().equals(tmp.getDownloadUrl())){
								items.remove(i);
								boolean installed = ApkUtil.checkBrowser(
										tmp.getPackageurl(), getmContext());
								
								int version = ApkUtil.getVersion(getmContext(), tmp.getPackageurl());
								if (installed) {
									tmp.setDownloadState(MyOnClick.DOWNLOAD_STATE_INSTALLED);
								}
								// An older installed version overrides the installed state:
								// installed version 3 against task version 5 gives state 15, while
								// -1 is left out of the comparison.
								if(version!=-1&&version<tmp.getVersion()){
									tmp.setDownloadState(15);
								}
								items.add(i, tmp);
								break;
							}
						}
						
					}

					// Each item gets its own inflated row, which is added to the container before
					// the DownloadTask is bound to it.
					for (DownloadMovieItem downloadMovieItem : items) {
						View view = getLayoutInflater().inflate(
								R.layout.activity_aplaylist_item, null);
						listview_lin.addView(view);
						TextView t = (TextView) view.findViewById(R.id.movie_name_item);
						ImageView imageView = (ImageView) view.findViewById(R.id.movie_headimage);
						ImageLoader.getInstance().displayImage(downloadMovieItem.getIcon(), imageView, options);
						t.setText(downloadMovieItem.getMovieName());
						DownloadTask dl = new DownloadTask(getmContext(), view,
								downloadMovieItem, true);
						// Every row shares the same container, so deleting removes the row from
						// the visible list.
						dl.setOnDeleteTaskListener(new DeleteTask(listview_lin));
					}
					
				}

				break;

			default:
				break;
			}
		};

	};
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The item comes from the application object rather than the intent, whichever of the
			// two registered actions arrived.
			DownloadMovieItem down = getMyApp()
					.getStartDownloadMovieItem();
			View view = getLayoutInflater().inflate(
					R.layout.activity_aplaylist_item, null);
			// Marked as started before its row is bound, so it appears as an active download.
			down.setDownloadState(MyOnClick.DOWNLOAD_STATE_START);
			listview_lin.addView(view);
			DownloadTask dl = new DownloadTask(getmContext(), view,down,false);
			dl.setOnDeleteTaskListener(new DeleteTask(
					listview_lin));

		}
	};
	class DeleteTask implements OnDeleteTaskListener {
		private LinearLayout container;

		public DeleteTask(LinearLayout container) {
			this.container = container;
		}

		@Override
		public void onDelete(final View taskView, final DownloadMovieItem down) {
			new AlertDialog.Builder(getmContext()).setTitle("提示")
					.setMessage("删除" + down.getMovieName() + "?")
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							
						}
					})
					.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The view is removed first, then the transfer is stopped, so a
							// running download does not keep writing the file deleted next.
							container.removeView(taskView);
							DownloadFile d = down.getDownloadFile();
							// 停止下载
							if (d != null) {
								d.stopDownload();
							}
							// 删除已经下载的文件
							File df = new File(down.getFilePath());
							if (df.exists()) {
								df.delete();
							}
							// Records are deleted by movie name, so every saved task sharing that
							// name is removed at once.
							new FinalDBChen(getmContext(), "download4.db")
									.deleteItem("downloadtask4", "movieName=?",
											new String[] { down.getMovieName() });
							
							Intent i = new Intent();
							i.putExtra("downloadType", MyOnClick.DOWNLOAD_STATE_DELETE);
							i.setAction("downloadType");
							// The deleted item is stored on the application object before the
							// broadcast is sent.
							getMyApp().setDownloadSuccess(down);
							sendBroadcast(i);

						}
					}).show();
		}
	}
	/**
	 * 检查激活状态
	 */
	private void checkActivationState(){
		// osp is assigned only here, so it is null until this method runs.
		osp = new OwnSharePreference(this);
		progressDialog.show();
		Thread t=new Thread(new Runnable() {
			
			@Override
			public void run() {
				String userphone = osp.getPhone();
				FlowDao flowDao =new FlowDao();
				// The network call runs off the UI thread; the handler message is sent only after
				// effectIds has been assigned.
				effectIds = flowDao.getEffectIDsToStr(userphone);
				activationHandler.sendEmptyMessage(1);
			}
		});
		t.start();
	}
}
