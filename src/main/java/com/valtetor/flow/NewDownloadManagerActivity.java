/*
 * Shows a list of downloadable apps and the user's activation state. onCreate reads saved download
 * records from the local database into downloadItems, then loadAppList fetches the app list over
 * HTTP, and its callback fills items and posts message 1 to handler. handler swaps in saved
 * records that have the same download URL and inflates one row per item, each driven by a
 * DownloadTask. Separately, checkActivationState queries effect IDs on a worker thread and posts
 * to activationHandler, which sets the activate button. items, downloadItems and effectIds are
 * written off the UI thread and read in the handlers, so those handlers only run after the writes.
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
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewDownloadManagerActivity extends BaseActivity {
	private LinearLayout listview_lin;
	private Button activateButton;
	/**
	 * Rows built from the server response in onPostGet. After the merge in handler, some entries
	 * are replaced by the matching saved record objects.
	 */
	private List<DownloadMovieItem> items = new ArrayList<DownloadMovieItem>();
	private ProgressDialog progressDialog;
	protected OwnSharePreference osp;
	/**
	 * Raw reply from FlowDao, written by the worker thread in checkActivationState. It starts
	 * empty, so it only holds "statusName" once a reply has arrived.
	 */
	private String effectIds = "";
	private Button more;
	private String appUrl = "http://203.0.113.10/vsm/addImg.do?action=json&type=1";
	private DisplayImageOptions options;
	/**
	 * Saved download records read in onCreate. It stays null if reading the database threw, and
	 * then handler skips the merge.
	 */
	private List<DownloadMovieItem> downloadItems;
	private TextView txt_load;
	/**
	 * Message 1 arrives once the effect-ID query ends. The reply counts as valid only if it
	 * contains "statusName". If it also holds either listed ID, the button is greyed and locked as
	 * activated. Otherwise it is enabled in orange, so onClick can open the activation page. A
	 * reply without the marker shows a load-failure label and a toast.
	 */
	private Handler activationHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				progressDialog.dismiss();
				if (effectIds != null && effectIds.contains("statusName")) {
					if (effectIds.contains("1637346")
							|| effectIds.contains("1637347")) {
						activateButton.setClickable(false);
						activateButton.setEnabled(false);
						activateButton.setText("已激活");
						activateButton.setBackgroundResource(R.drawable.dg_button_grey);
					} else {
						activateButton.setClickable(true);
						activateButton.setEnabled(true);
						activateButton.setText("未激活");
						activateButton.setBackgroundResource(R.drawable.button_flow_orange);
					}
				} else {
					activateButton.setText("加载失败");
					activateButton.setClickable(false);
					activateButton.setEnabled(false);
					UIController.alertByToast(NewDownloadManagerActivity.this,
							"网络异常，请重新尝试");

				}
				break;

			}
		};
	};
	MyBroadcastReciver myBroadcastReciver;
	/**
	 * Receives message 1 from the loadAppList callback, which is sent even after a JSON parse
	 * error, so whatever rows parsed are still rendered.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// The loading text is hidden before the switch, so it goes away whatever the message
			// is.
			txt_load.setVisibility(View.GONE);
			switch (msg.what) {
			case 1:
				if (items != null) {
					// 用本地下载记录替换items中相同下载地址的条目，并更新其安装状态

					for (int i = 0; i < items.size(); i++) {
						// With no saved records there is nothing to merge, so the whole outer loop
						// stops.
						if (downloadItems == null || downloadItems.size() == 0) {
							break;
						}
						DownloadMovieItem dti = items.get(i);
						for (int j = 0; j < downloadItems.size(); j++) {
							DownloadMovieItem tmp = downloadItems.get(j);
							// Matching is by download URL, and the saved record takes the server
							// entry's index, so its stored state and file path carry forward.
							// Example: server [A, B] with a saved record for B's URL gives [A,
							// savedB].
							if (dti.getDownloadUrl().equals(
									tmp.getDownloadUrl())) {
								items.remove(i);

								boolean installed = ApkUtil.checkBrowser(
										tmp.getPackageurl(),
										getmContext());
								int version = ApkUtil.getVersion(getmContext(), tmp.getPackageurl());
								if (installed) {
								    tmp.setDownloadState(MyOnClick.DOWNLOAD_STATE_INSTALLED);
								}
								// A version of -1 is left out of the comparison. Example:
								// installed 3 against a record version of 5 sets state 15, which
								// overrides the installed state set just above.
								if(version!=-1&&version<tmp.getVersion()){
								    tmp.setDownloadState(15);
								}
								items.add(i, tmp);
								// Only the first saved record with a matching URL is used for each
								// item.
								break;
							}
						}
					}
					// Each row gets a DownloadTask (flag true, unlike the false used for
					// broadcast-started downloads) and a DeleteTask bound to the same container,
					// so deleting removes the row from it.
					for (DownloadMovieItem downloadMovieItem : items) {
						View view = getLayoutInflater().inflate(R.layout.activity_aplaylist_item, null);
						listview_lin.addView(view);
						TextView t = (TextView) view.findViewById(R.id.movie_name_item);
						TextView current_progress = (TextView) view.findViewById(R.id.current_progress);
						ImageView imageView = (ImageView) view.findViewById(R.id.movie_headimage);
						ImageLoader.getInstance().displayImage(downloadMovieItem.getIcon(),	imageView,options);
						t.setText(downloadMovieItem.getMovieName());
						current_progress.setText("-" + downloadMovieItem.getSetCount());
						new DownloadTask(
								getmContext(),
								view, downloadMovieItem, true)
								.setOnDeleteTaskListener(new DeleteTask(
										listview_lin));
					}

				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle b) {
		super.onCreate(b);
		setContentView(R.layout.new_activity_download_manager);
		setmContext(this);
		txt_load = (TextView) findViewById(R.id.txt_load);
		initView();
		more = (Button) findViewById(R.id.more);
		more.setOnClickListener(this);
		top_title.setText("热门应用");

		// The launcher icon stands in while loading, for an empty URI and on failure. Images are
		// cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_launcher)
				.showImageForEmptyUri(R.drawable.ic_launcher)
				.showImageOnFail(R.drawable.ic_launcher)
				.imageScaleType(ImageScaleType.NONE).cacheInMemory(true)
				.cacheOnDisk(true).delayBeforeLoading(100).build();
		IntentFilter myIntentFilter = new IntentFilter();
		// Both actions are handled by mBroadcastReceiver, which onDestroy unregisters.
		myIntentFilter.addAction("download");
		myIntentFilter.addAction("com.cwb.hotapp");
		registerReceiver(mBroadcastReceiver, myIntentFilter);

		// If opening or reading the table throws, every row of "downloadtask4" is deleted and
		// downloadItems stays null.
		try {
			new FinalDBChen(getmContext(), "download4.db",
					new DownloadMovieItem(), "downloadtask4", null);
			FinalDBChen db = new FinalDBChen(getmContext(),
					this.getDatabasePath("download4.db").getAbsolutePath());
			if (db != null) {
				downloadItems = db.findItemsByWhereAndWhereValue(null, null,
						DownloadMovieItem.class, "downloadtask4", null);
			}
		} catch (Exception e) {
			FinalDBChen db = new FinalDBChen(getmContext(), "download4.db");
			db.deleteItem("downloadtask4", null, null);
		}

		// Called after downloadItems is assigned, so the merge in handler can see the saved
		// records.
		loadAppList();


		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.valtetor.flow.jhsuccess");
		myBroadcastReciver = new MyBroadcastReciver();
		registerReceiver(myBroadcastReciver, intentFilter);

		// Needs progressDialog, which initView creates earlier in onCreate.
		checkActivationState();

	}

	/**
	 * Builds one DownloadMovieItem per array element. The file path is the external storage root
	 * plus "<appname>_<current time>.apk", e.g. "Foo_<millis>.apk". Missing fields become ""
	 * through optString, and 0 through optInt for the version. An app found installed gets the
	 * installed state, otherwise state 4.
	 */
	private void loadAppList() {
		HttpRequest httpRequest = new HttpRequest(appUrl);
		HttpUtils.httpGet(httpRequest, new HttpUtils.HttpListener() {
			@Override
			protected void onPostGet(HttpResponse httpResponse) {
				try {
					JSONArray array = new JSONArray(httpResponse
							.getResponseBody());
					if (array != null && array.length() > 0) {
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							String icon = obj.optString("logoimg");
							String name = obj.optString("appname");
							DownloadMovieItem d = new DownloadMovieItem();
							String url = obj.optString("loadaddress");
							String filename = name + "_"
									+ TimeUtils.getCurrentTimeInLong() + ".apk";
							File baseDir = new File(Environment
									.getExternalStorageDirectory()
									.getAbsolutePath());
							File apkFile = new File(baseDir, filename);
							// Skips an entry whose name would put the file outside the storage
							// root, e.g. an appname containing "../" segments.
							if (!isInsideDir(baseDir, apkFile)) {
								continue;
							}
							String path = apkFile.getAbsolutePath();
							d.setDownloadUrl(url);
							d.setFilePath(path);
							d.setVersion(obj.optInt("versioncode"));
							d.setMovieName(name);
							d.setContent("安装包大小：" + obj.optString("apksize"));
							d.setIcon(icon);
							d.setSetCount(obj.optString("detail"));
							String packageurl = obj.optString("packageurl");
							boolean installed = ApkUtil.checkBrowser(
									packageurl,
									getmContext());
							if (installed) {// 已安装
								d.setDownloadState(MyOnClick.DOWNLOAD_STATE_INSTALLED);
							} else {
								d.setDownloadState(4);
							}
							d.setPackageurl(packageurl);
							items.add(d);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					UIController.alertByToast(NewDownloadManagerActivity.this,
							"网络异常，请重新尝试");
				}
				handler.sendEmptyMessage(1);
			}
		});
	}

	/**
	 * Compares canonical paths after ensuring the base ends with a separator, so "/sdcard2/x.apk"
	 * is not taken as inside "/sdcard". Example: base "/sdcard" becomes "/sdcard/" before the
	 * prefix test. An IOException counts as outside, so the entry is skipped.
	 */
	private static boolean isInsideDir(File baseDir, File file) {
		try {
			String base = baseDir.getCanonicalPath();
			String target = file.getCanonicalPath();
			return target.startsWith(base.endsWith(File.separator) ? base
					: base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * The button starts disabled until activationHandler or MyBroadcastReciver decides its state.
	 * The title set here is overwritten afterwards in onCreate.
	 */
	@Override
	public void initView() {
		super.initView();
		listview_lin = (LinearLayout) findViewById(R.id.download_listview_lin);
		activateButton = (Button) findViewById(R.id.jh);
		activateButton.setClickable(false);
		activateButton.setEnabled(false);
		top_title.setText("专属特权");
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在加载...");
		activateButton.setOnClickListener(this);
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// A download started elsewhere is taken from the app object, marked as started, and
			// appended as a new row with DownloadTask's flag false.
			if ("download".equals(action)) {
				DownloadMovieItem down = getMyApp()
						.getStartDownloadMovieItem();
				View view;

				view = getLayoutInflater().inflate(
						R.layout.activity_aplaylist_item, null);
				down.setDownloadState(MyOnClick.DOWNLOAD_STATE_START);

				listview_lin.addView(view);

				new DownloadTask(getmContext(), view, down, false)
						.setOnDeleteTaskListener(new DeleteTask(listview_lin));
			} else if ("com.cwb.hotapp".equals(action)) {
				String pkg = intent.getStringExtra("pkg");
				int source = intent.getIntExtra("source", -1);
				for (int i = 0; i < items.size(); i++) {

					DownloadMovieItem dti = items.get(i);
					if (dti.getPackageurl().equals(pkg)) {
						break;
					}
				}

				switch (source) {

				}

			}
		}

	};

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.jh:// 跳转到激活页面
			UIController.startActivity(this, ActivateActivity.class);
			break;
		// Opens WebActivity with a fixed page URL and title passed as the "cur_url" and "title"
		// extras.
		case R.id.more:// 更多热门应用
			Intent it = new Intent(this, WebActivity.class).putExtra("cur_url",
					"http://portal.np.mobilem.360.cn/apptab.php?tabtype=new&from=chinanet_yn").putExtra("title", "热门应用");
			startActivity(it);
			break;
		default:
			break;
		}
	}

	/**
	 * On confirmation it removes the row, stops any running download, deletes the file, and
	 * deletes the saved rows by movie name. It then stores the item on the app object and
	 * broadcasts "downloadType" with the delete state. The cancel button only closes the dialog.
	 */
	class DeleteTask implements OnDeleteTaskListener {
		private LinearLayout lin;

		public DeleteTask(LinearLayout lin) {
			this.lin = lin;
		}

		@Override
		public void onDelete(final View taskView, final DownloadMovieItem down) {
			new AlertDialog.Builder(getmContext()).setTitle("提示")
					.setMessage("删除" + down.getMovieName() + "?")
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface paramDialogInterface,
								int paramInt) {
						}
					}).setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface paramDialogInterface, int paramInt) {
							lin.removeView(taskView);

							DownloadFile d = down.getDownloadFile();
							if (d != null) {
								d.stopDownload();

							}
							File df = new File(down.getFilePath());
							if (df.exists()) {
								df.delete();
							}
							FinalDBChen db = new FinalDBChen(getmContext(),
									"download4.db");
							// Rows are matched by name, not URL, so every saved record sharing
							// this name is removed.
							db.deleteItem("downloadtask4",
									"movieName=?",
									new String[] { down.getMovieName() });

							Intent i = new Intent();
							i.putExtra("downloadType", MyOnClick.DOWNLOAD_STATE_DELETE);
							i.setAction("downloadType");
							getMyApp().setDownloadSuccess(down);
							sendBroadcast(i);

						}
					}).show();
		}
	}

	/**
	 * On the activation-success broadcast it applies the same locked, greyed, activated state as
	 * activationHandler.
	 */
	private class MyBroadcastReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.valtetor.flow.jhsuccess")) {
				activateButton.setClickable(false);
				activateButton.setEnabled(false);
				activateButton.setText("已激活");
				activateButton.setBackgroundResource(R.drawable.dg_button_grey);
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		progressDialog.dismiss();
		// Unregisters both receivers registered in onCreate.
		if (mBroadcastReceiver != null) {
			unregisterReceiver(mBroadcastReceiver);
		}
		if (myBroadcastReciver != null) {
			unregisterReceiver(myBroadcastReciver);
		}
	}

	/**
	 * Shows the progress dialog, then reads the saved phone number and queries effect IDs for it
	 * on a new thread. activationHandler dismisses the dialog when message 1 arrives.
	 */
	private void checkActivationState() {
		osp = new OwnSharePreference(this);
		progressDialog.show();
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				String userphone = osp.getPhone();
				FlowDao flowDao = new FlowDao();
				effectIds = flowDao.getEffectIDsToStr(userphone);
				activationHandler.sendEmptyMessage(1);

			}
		});
		t.start();
	}
}
