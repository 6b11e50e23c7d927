/*
 * Static helpers that start activities, services, web pages, other apps, sharing and installs, and
 * that post or cancel status-bar notifications. startService either starts a service or, when
 * ServiceUtil reports it already running, rebuilds the ongoing traffic notification from cached
 * flow details. It does this through refreshOnGoging, which formats amounts with
 * UnitConvUtil.delFloat, computes percentages and hands them to showOnGoing. Notification ids tie
 * pairs together: showOnGoing and cancelOnGoging share R.string.app_name, showdownload and
 * closedownload share the caller's pos, showWaring uses 2 and showLBS 3.
 */
package com.valtetor.flow.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.valtetor.flow.NewHomeActivity;
import com.valtetor.flow.R;
import com.valtetor.flow.WebActivity;
import com.valtetor.flow.net.FlowDao;
import com.valtetor.flow.pojo.FlowDetail;
import com.valtetor.flow.spf.OwnSharePreference;

import java.io.File;
import java.util.List;

/**
 * 界面视图工具类
 * @category 界面视图工具类
 *
 */
public class UIController {
	/* 头像名称 */  
    public static final String IMAGE_FILE_NAME = "face.jpg";  
    
    /* 请求码 */  
    public static final int IMAGE_REQUEST_CODE = 0; 
    public static final int CAMERA_REQUEST_CODE = 1; 
    public static final int RESULT_REQUEST_CODE = 2; 
    /**
     * Dialog entries for showHeadDialog. Index 0 is the gallery and 1 the camera, matching
     * IMAGE_REQUEST_CODE and CAMERA_REQUEST_CODE, because onClick switches on the clicked index,
     * so the array order must stay in step with those values.
     */
    public static String[] items = new String[] {"从相册中选","拍照"};
	
	/**
	 * 获取某个类的Intent对象
	 * @param context 上下文环境
	 * @param clz 类
	 * @return Intent对象
	 */
	public static Intent getActivityIntent(Context context,Class<?> clz){
		Intent intent = new Intent(context, clz);
		return intent;
	}
	
	/**
	 * 调用指定的电话号码
	 * @param context 上下文环境
	 * @param phone 电话号码
	 */
	public static void dial(Context context,String phone){
		// ACTION_CALL places the call directly without showing the dialer first, which requires
		// the CALL_PHONE permission.
		Intent intent = new Intent(Intent.ACTION_CALL,  
		Uri.parse("tel:" + phone));  
		context.startActivity(intent);
	}
	
	/**
	 * 提示
	 * @param context 上下文环境
	 * @param text 提示内容
	 */
	public static void alertByToast(Context context,String text){
		Toast.makeText(context, text, Toast.LENGTH_LONG).show(); 
	}
	
	/**
	 * 启动某个Activity
	 * @param context 上下文环境
	 * @param cls 类
	 */
	public static void startActivity(Context context,Class<?> cls){
		Intent intent = new Intent();
		intent.setClass(context, cls);
		context.startActivity(intent);
	}
	public static void startService(Context context,Class<?> cls){
		// The check compares the fully qualified class name against the running service
		// components.
		boolean isRunning =  ServiceUtil.isServiceRunning(context, cls.getName());
		if(!isRunning){
			Intent intent = new Intent();
			intent.setClass(context, cls);
			context.startService(intent);
		}else{
			try{
				// When the service already runs, it is not restarted; instead the ongoing
				// notification is refreshed from cached flow details, and any exception here is
				// swallowed so the log line below is still reached.
				OwnSharePreference osp = new OwnSharePreference(context);
				FlowDao dao =  new FlowDao();
				List<FlowDetail> flowDetails= dao.getFlowDetailsCached(osp.getPhone(), context);
				int i_total = 0;//正常流量的总量
				int used = 0;//正常使用的流量
				int i_total1 = 0;//闲时流量的总量
				int used1 = 0;//闲时使用的流量
				// Packages whose name contains 夜游 count as idle-time traffic, the rest as normal.
				// Example: one normal package with Ratable_Amount 1024 and Balance_Amount 256 adds
				// 768 to used and 1024 to i_total. The compound assignments narrow each long sum
				// to int.
				if(flowDetails!= null && flowDetails.size() > 0){
					final int len = flowDetails.size();
					FlowDetail flowDetail;
					long Balance_Amount;//余额
					long Ratable_Amount;//总量
					for (int i = 0; i < len; i++) {
						flowDetail = flowDetails.get(i);
						Balance_Amount = flowDetail.Balance_Amount;
						Ratable_Amount = flowDetail.Ratable_Amount;
						if(flowDetail.Product_OFF_Name.contains("夜游")){
							used1 += Ratable_Amount - Balance_Amount;
							i_total1 += Ratable_Amount;
						}else{
							used += Ratable_Amount - Balance_Amount;
							i_total += Ratable_Amount;
						}
					}
				} 
				// With no cached details all four values stay 0, so refreshOnGoging sees both
				// totals as zero and showOnGoing picks the isFlag layout.
				UIController.refreshOnGoging(context, used, i_total, used1, i_total1);
			}catch(Exception e){}
			LogUtils.log(cls.getName()+"处于运行状态，无需重复启动...");
		}
	}
	/**
	 * 启动网络设置界面
	 * @param context 上下文环境
	 */
	public static void startSetting(Context context){
		//要启动的包.类全名
		//网络设置
		Intent intent = new Intent("android.settings.DATA_ROAMING_SETTINGS");
		// The explicit component decides which activity opens, regardless of the action string; if
		// the device has no such activity, startActivity throws ActivityNotFoundException.
		ComponentName cName = new ComponentName("com.android.phone", "com.android.phone.Settings");
		intent.setComponent(cName);
		context.startActivity(intent);
	}
	
	/**
	 * 关闭某个服务
	 * @param context 上下文
	 * @param cls 类名
	 */
	public static void stopService(Context context,Class<?> cls){
		Intent intent = new Intent();
		intent.setClass(context, cls);
		context.stopService(intent);
	}
	
	/**
	 * 启动某个Activity
	 * @param context 上下文环境
	 * @param cls 类
	 * @param intent Intent对象
	 */
	public static void startActivity(Context context,Class<?> cls,Intent intent){
		// The caller's intent is reused, so its extras and flags are kept and only the target
		// class is set.
		intent.setClass(context, cls);
		context.startActivity(intent);
	}
	
	/**
	 * 跳转到某个网站的连接
	 * @param context 上下文
	 * @param url 网址
	 */
	public static void showWebPage(Context context,String url){
		Uri uri = Uri.parse(url);
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		context.startActivity(it);
	}
	/**
	 * 跳转到某个网站的连接--自定义
	 * @param context 上下文
	 * @param url 网址
	 */
	public static void showWebPageInCustomer(Context context,String url){
		Intent it = new Intent(context,WebActivity.class).putExtra("cur_url", url);
		context.startActivity(it);
	}
	/**
	 * 跳转到某个网站的连接--自定义
	 * @param context 上下文
	 * @param url 网址
	 * @param title 标题
	 */
	public static void showWebPageInCustomer(Context context,String url,String title){
		Intent it = new Intent(context,WebActivity.class).putExtra("cur_url", url).putExtra("title", title);
		context.startActivity(it);
	}
	
	/**
	 * 调起第三方应用
	 * @param context 上下文环境
	 * @param appPackage 包名
	 * @param activityName 完整的Activity路径
	 */
	public static void invokeApp(Context context,String appPackage,String activityName){
		// The explicit component targets that exact activity, so appPackage and activityName must
		// name an activity the caller is allowed to start.
		ComponentName componentName = new ComponentName(appPackage,activityName);
		Intent intent = new Intent();
		intent.setComponent(componentName);
		intent.setAction(Intent.ACTION_VIEW);
		context.startActivity(intent);
	}
	/**
	 * 启动某个应用
	 * @param appName 应用名
	 */
	public static void launchApp(Context context,String appName){
		// appName is used as a package name; getLaunchIntentForPackage returns null when that
		// package is missing or has no launch activity.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(appName);
		context.startActivity(intent);
	}
	/**
	 * 启动某个应用
	 * @param context
	 * @param PackageName 包名
	 */
	public static void launchPkg(Context context,String PackageName){
		// Any failure, including a package without a launch intent, is caught and ignored, so the
		// call then does nothing visible.
		try {
			PackageManager pckMan = context.getPackageManager();
			Intent intent = new Intent(Intent.ACTION_MAIN,null);
			intent = pckMan.getLaunchIntentForPackage(PackageName);
			context.startActivity(intent);
		} catch(Exception e){
		}
	}
	
	/**
	 * 安装软件
	 * @param context 上下文环境
	 * @param filepath 文件路径
	 */
	public static void installApk(Context context,String filepath){
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// A file URI with the package-archive MIME type lets the system package installer handle
		// the file.
		intent.setDataAndType(Uri.fromFile(new File(filepath)),  
		"application/vnd.android.package-archive");  
		context.startActivity(intent);
	}
	
	public static void showShareActivity(Activity activity,String text) {  
        Intent intent = new Intent(Intent.ACTION_SEND);  
        intent.setType("text/plain");  
        intent.putExtra(Intent.EXTRA_SUBJECT, "分享");  
        intent.putExtra(Intent.EXTRA_TEXT, text);  
        // The flag is set on the wrapped send intent; the activity actually starts the chooser
        // built from it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
        activity.startActivity(Intent.createChooser(intent, "分享"));  
    }  
	/**
	 * 取消系统状态栏
	 * @param context 上下文环境
	 * @param nm
	 * @param pos 标志位
	 */
    public static void closedownload(Context context,NotificationManager nm,int pos)
    {
    	// pos must equal the id passed to showdownload for the same download so that this removes
    	// that notification.
    	nm.cancel(pos);
    }
    
	/**
	 * 显示系统状态栏
	 * @param context 上下文环境
	 * @param id 每条状态栏标识符
	 * @param nm
	 * @param appname 应用名
	 * @param percent 下载百分比
	 * @param pos 标志位
	 */
	 public static void showdownload(Context context,int id,NotificationManager nm,String appname,int percent,int pos)
	 {
    	Notification notification = new Notification();
    	PendingIntent pi;
    	Intent intent = new Intent(context, com.valtetor.flow.NewHomeActivity.class);
    	// Tapping opens NewHomeActivity. Request code 0 with FLAG_UPDATE_CURRENT means all
    	// download notifications share, and refresh, one PendingIntent.
    	pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    	notification.icon = R.drawable.ic_launcher;
    	notification.tickerText = "下载";
    	//Notification.FLAG_AUTO_CANCEL  该通知能被状态栏的清除按钮给清除掉
    	//Notification.FLAG_NO_CLEAR  该通知不能被状态栏的清除按钮给清除掉
    	//Notification.FLAG_ONGOING_EVENT   通知放置在正在运行
    	//Notification.FLAG_INSISTENT   是否一直进行，比如音乐一直播放，知道用户响应
    	notification.flags |= id;
    	// The id argument was OR-ed into flags above, so callers pass flag constants such as those
    	// listed; the custom layout then shows the name, a percent text and the bar.
    	RemoteViews rv = new RemoteViews(context.getPackageName(),R.layout.notification_download);
    	// 设置显示的内容  
    	rv.setTextViewText(R.id.nofi_down_name, appname);  
    	// Example: percent 42 shows 完成42% and fills the bar to 42 of its maximum 100.
    	rv.setTextViewText(R.id.nofi_down_persent, "完成"+percent+"%");   
    	rv.setProgressBar(R.id.pbDownload, 100, percent, false);  
    	notification.contentView = rv;
    	//将 pendingIntent 分配给通知  
    	notification.contentIntent = pi;  
    	//显示通知  
    	nm.notify(pos, notification);  
    }
	 
	/**
	 * 显示系统状态栏提醒
	 * @param context 上下文环境
	 * @param content 提醒内容
	 * @param used 已用流量
	 * @param total 总流量
	 * @param progress 进度
	 */
	 @SuppressWarnings("deprecation")
    public static void showWaring(Context context,String content,String used,String total,int progress)
	 {
		 NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
	     // The warning is auto-cancelled on tap and posted under the fixed id 2, so a newer
	     // warning replaces the one shown; only content reaches the layout.
	     Notification notification = new Notification(R.drawable.ic_launcher, "流量提醒",  
		 System.currentTimeMillis());
	     Intent intent = new Intent(context, com.valtetor.flow.NewHomeActivity.class);
	     notification.flags |= Notification.FLAG_AUTO_CANCEL;
	     //表示该通知能被状态栏的清除按钮给清除掉
	     PendingIntent pendingIntent = PendingIntent.getActivity(context,  
	     R.string.app_name, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	     
	     RemoteViews rv = new RemoteViews(context.getPackageName(),R.layout.notification_prop);  
	     // 设置显示的内容  
	     rv.setTextViewText(R.id.text_title, content);  
	     notification.contentView = rv; 
	     //将 pendingIntent 分配给通知  
	     notification.contentIntent = pendingIntent;  
	     // 显示通知  
	     nm.notify(2, notification);  
     }
	
	 /**
	 * 显示系统状态栏提醒
	 * @param context 上下文环境
	 * @param content 提醒内容
	 */
	@SuppressWarnings("deprecation")
	public static void showLBS(Context context,String content){
		// The location notice is posted under the fixed id 3, so a newer call replaces the one
		// shown, and tapping it opens NewHomeActivity with the tz extra set.
		NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
	    Notification notification = new Notification(R.drawable.ic_launcher, "异地位置提醒",  
		System.currentTimeMillis());
	    Intent intent = new Intent(context, com.valtetor.flow.NewHomeActivity.class);
	    // Its own request code (3, as its notification id) keeps tz=true to this notice; the
	    // warning and ongoing notifications use request code R.string.app_name.
	    intent.putExtra("tz", true);
	    notification.flags |= Notification.FLAG_AUTO_CANCEL;
	    PendingIntent pendingIntent = PendingIntent.getActivity(context,  
	    3, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	    
	    RemoteViews rv = new RemoteViews(context.getPackageName(),R.layout.notification_prop);
	    rv.setTextViewText(R.id.text_title, content);  
	    notification.contentView = rv; 
	    notification.contentIntent = pendingIntent;  
	    // 显示通知  
	    nm.notify(3, notification); 
	}
	
	/**
	 * 消息栏提示
	 * @param context 上下文
	 * @param used 冒的流量
	 * @param total 总流量
	 * @param progress 进度
	 * @param used1 闲时冒的流量
	 * @param total1 闲时流量总量
	 * @param progress1 闲时进度
	 * @param czStr 正常超支量
	 * @param czStr1 闲时超支
	 * @param isFlag 是否拥热点包
	 */
	 @SuppressWarnings("deprecation")  
    public static void showOnGoing(Context context, String used,String total,int progress,String used1,String total1,int progress1,String czStr,String czStr1,boolean isFlag)
	 {
		 NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
	     Notification notification = new Notification(R.drawable.ic_launcher, "流量提醒",  
	     System.currentTimeMillis());
	     // Assigning rather than OR-ing leaves only the ongoing flag, so the user cannot swipe or
	     // clear this notification; cancelOnGoging removes it.
	     notification.flags = Notification.FLAG_ONGOING_EVENT;
	     Intent intent = new Intent(context, com.valtetor.flow.NewHomeActivity.class);
	     PendingIntent pendingIntent = PendingIntent.getActivity(context,  
	     R.string.app_name, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	     RemoteViews rv=null;
	     // When isFlag is set, a layout is used with no text or bars filled here. Otherwise one of
	     // four layouts is chosen by which quotas exceed 100 percent.
	     if(isFlag){
	    	 rv = new RemoteViews(context.getPackageName(),R.layout.notification_view_tp);  
	     }else{
	    	 // A percentage over 100 means that quota is overspent: its line shows the overspend
	    	 // string with the total, and its bar is pinned full. Exactly 100 still counts as
	    	 // used. Example: progress 120 and progress1 50 take the notification_view_1 branch,
	    	 // with bars at 100 and 50.
	    	 if(progress > 100 && progress1 > 100){
		    	 rv = new RemoteViews(context.getPackageName(),R.layout.notification_view_all);  
		    	 rv.setTextViewText(R.id.text_usedd, "超支"+czStr+"，总共"+total);  
		    	 rv.setTextViewText(R.id.text_usedd2, "超支"+czStr1+"，总共"+total1);   
		    	 rv.setProgressBar(R.id.bar_progressbar, 100, 100, false); 
		    	 rv.setProgressBar(R.id.bar_progressbar2, 100, 100, false);
	    	 }else if(progress > 100 && progress1 <= 100 ){
	    		 rv = new RemoteViews(context.getPackageName(),R.layout.notification_view_1);  
		    	 rv.setTextViewText(R.id.text_usedd, "超支"+czStr+"，总共"+total);  
		    	 rv.setTextViewText(R.id.text_usedd2, "已用"+used1+"，总共"+total1);   
		    	 rv.setProgressBar(R.id.bar_progressbar, 100, 100, false); 
		    	 rv.setProgressBar(R.id.bar_progressbar2, 100, progress1, false); 
	    	 }else if(progress1 > 100 && progress <= 100 ){
	    		 rv = new RemoteViews(context.getPackageName(),R.layout.notification_view_2);  
		    	 rv.setTextViewText(R.id.text_usedd, "已用"+used+"，总共"+total);  
		    	 rv.setTextViewText(R.id.text_usedd2, "超支"+czStr1+"，总共"+total1);   
		    	 rv.setProgressBar(R.id.bar_progressbar, 100, progress, false);
		    	 rv.setProgressBar(R.id.bar_progressbar2, 100, 100, false);
	    	 }else{
	    		 rv = new RemoteViews(context.getPackageName(),R.layout.notification_view);  
		    	 rv.setTextViewText(R.id.text_usedd, "已用"+used+"，总共"+total);  
		    	 rv.setTextViewText(R.id.text_usedd2, "已用"+used1+"，总共"+total1);   
		    	 rv.setProgressBar(R.id.bar_progressbar, 100, progress, false);
		    	 rv.setProgressBar(R.id.bar_progressbar2, 100, progress1, false);
	    	 }
	     }
	     notification.contentView = rv;
	     notification.contentIntent = pendingIntent;  
	     // 显示通知  
	     nm.notify(R.string.app_name, notification);  
	}
	
	/**
	 * Removes the notification posted by showOnGoing, which uses the same id R.string.app_name.
	 */
	public static void cancelOnGoging(Context context){
		NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(R.string.app_name);
	} 	
	/**
	 * 刷新消息栏提示
	 * @param used 冒的流量
	 * @param total 总流量
	 * @param used1 闲时冒的流量
	 * @param total1 闲时流量总量
	 */
	public static void refreshOnGoging(Context context,float used,float total,float used1,float total1) {
		 // The overspend strings stay empty unless used exceeds total. Example: used 1200 and
		 // total 1024 give 176, which delFloat formats as 176.0K.
		 String czStr1="";
		 String czStr="";
		 if(total1 < used1){
			 czStr1 = UnitConvUtil.delFloat((used1-total1));
		 }
		 if(total < used){
			 czStr = UnitConvUtil.delFloat((used-total));
		 }
		 
		 // delFloat reads amounts as K, switching to M above 999 and to G above 999×1024; for
		 // example 1536 becomes 1.5M.
		 String usedStr = UnitConvUtil.delFloat(used);
		 String totalStr = UnitConvUtil.delFloat(total);
		 int progress=0;
		 // Example: used 768 and total 1024 give 75. Zero passes the guard: with total 0, the
		 // float division yields NaN, cast to 0, when used is 0, and Infinity, cast to
		 // Integer.MAX_VALUE, otherwise.
		 if (total>=0) {
			 progress = (int) (used * 100.0 / total);
		}
		 String usedStr1 = UnitConvUtil.delFloat(used1);
		 String totalStr1 = UnitConvUtil.delFloat(total1);
		 int progress1=0;
		 if (total1>=0) {
			 progress1 = (int) (used1 * 100.0 / total1);
		}
		 
		 //正常流量和闲时流量都为0 的时候
		 boolean isFlag = total==0 && total1 ==0;
		 // When both totals are 0, showOnGoing uses the isFlag layout, so the percentages and
		 // strings computed above are not displayed.
		 showOnGoing(context,usedStr,totalStr,progress,usedStr1,totalStr1,progress1,czStr,czStr1,isFlag);
	}
	 
	/**
	 * context must be an Activity, because both choices cast it to start an activity for result.
	 * The result comes back to that activity's onActivityResult with IMAGE_REQUEST_CODE or
	 * CAMERA_REQUEST_CODE.
	 */
	public static void showHeadDialog(final Context context) {

		new AlertDialog.Builder(context)
		.setTitle("选择头像")
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						// 选择本地照片
						case IMAGE_REQUEST_CODE:
							Intent intentFromGallery = new Intent();
							intentFromGallery.setType("image/*"); // 设置文件类型
							intentFromGallery
									.setAction(Intent.ACTION_PICK);
							((Activity) context).startActivityForResult(
									intentFromGallery,
									IMAGE_REQUEST_CODE);
							break;

						// 拍照
						case CAMERA_REQUEST_CODE:
							Intent intentFromCapture = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							// 判断存储卡是否可用，存储照片文件
                            if (SDcardUtil.isSDCardAvailable()) {
                                // Only when external storage is mounted is the photo directed to
                                // face.jpg in its root directory. Otherwise the capture intent
                                // starts without an output target.
                                intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
                                        Uri.fromFile(new File(Environment
                                                .getExternalStorageDirectory(),
                                                IMAGE_FILE_NAME)));
                            }

							((Activity) context).startActivityForResult(
									intentFromCapture,
									CAMERA_REQUEST_CODE);
							break;
						}
					}
				})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).show();

	}
}
