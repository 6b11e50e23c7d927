/*
 * Feeds a ViewPager with one full-width ImageView per HomeAct, loading each banner from imgurl and
 * tagging it with the act's target url. A tap first encodes the stored phone number into a token,
 * then either downloads the target when it ends in .apk or opens it as an in-app web page,
 * appending the token to addresses that end in "=". Downloads go through the system
 * DownloadManager, with AppDownloader as the fallback when that path throws.
 */
package com.valtetor.flow.adapter;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.valtetor.flow.download.AppDownloader;
import com.valtetor.flow.pojo.HomeAct;
import com.valtetor.flow.spf.OwnSharePreference;
import com.valtetor.flow.util.Des3;
import com.valtetor.flow.util.ImageLoader;
import com.valtetor.flow.util.MainfestUtil;
import com.valtetor.flow.util.UIController;

import java.util.ArrayList;

public class ActPagerAdapter extends PagerAdapter{

	private ArrayList<HomeAct> acts;
	private Context context;
	private ImageLoader imageLoader;
	private OwnSharePreference osp;
	public ActPagerAdapter(Context context,ArrayList<HomeAct> acts){
		this.context = context;
		this.acts = acts;
		osp=new OwnSharePreference(context);
		imageLoader = new ImageLoader(context);
	}
	
	@Override
	public int getCount() {
		return acts.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view  == (View)object;
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		
		ImageView image = new ImageView(context);
		image.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		image.setScaleType(ImageView.ScaleType.FIT_XY);
		HomeAct act = acts.get(position);	
		imageLoader.displayImage(act.imgurl, image);
		// The url rides on the view's tag so the click handler reads the act bound to this exact
		// page.
		image.setTag(act.url);
		image.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Des3 des3 = new Des3();
				String tmp = osp.getPhone();//查询手机号
				String token="";
				// The Des3 settings come from the values looked up under ENCODING and SECRETKEY;
				// if any step throws, the error is only printed and token stays empty.
				try {
					MainfestUtil mfu = new MainfestUtil(context);
					String enc= mfu.getApplicationMetaData("ENCODING");//应用程序中设置
					String key = mfu.getApplicationMetaData("SECRETKEY");
					String iv = "01234567";
					des3.setEncoding(enc);
					des3.setSecretKey(key);
					des3.setIv(iv);
					token  = des3.encode(tmp);//加密数据
				}catch (Exception e) {
					e.printStackTrace();
				}
				String url = (String) v.getTag();
				if(url!=null && url.length()!=0){
					
					if(url.endsWith(".apk")){
						down(url);
					}else{
						// Only urls ending in "=" take the token, so a target ending in "tel="
						// becomes "tel=" followed by the encoded phone; other urls are opened
						// unchanged.
						if(url.endsWith("=")){
							url = url + token;
						}
						UIController.showWebPageInCustomer(context, url,"微流量");
					}
					
				}
				
			}
		});
		((ViewPager) container).addView(image,0);
		
		return image;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}
	/**
	 * 调用系统服务进行下载
	 * @param url
	 */
	public void down(String url) {

		try {
			//使用下载服务进行下载
			DownloadManager manager = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
			Uri uri = Uri.parse(url);
			DownloadManager.Request request = new DownloadManager.Request(uri);
			MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
			// The MIME type is derived from the url's file extension as MimeTypeMap knows it.
			String mimeString = mimeTypeMap.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url));
			request.setMimeType(mimeString);//下载文件的类型
			// The download may run over mobile data or Wi-Fi, shows a notification while running
			// and after completion, and is listed in the system downloads UI.
			request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);//在何种网络下下载
			request.setShowRunningNotification(true);//显示下载的过程
			request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
			request.setVisibleInDownloadsUi(true);
			manager.enqueue(request);
			String msg = "开始下载文件";
			
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		}catch (Exception e) {
			//当没有下载服务的时候 使用自定义的进行下载
			try {
				// Any exception on the system path, such as a missing download service, falls back
				// to AppDownloader under a name built from "cmf" and the current time in
				// milliseconds, so repeated downloads get distinct names; failures there are
				// ignored.
				long timemillis = System.currentTimeMillis();
				AppDownloader downloader = new AppDownloader(context, null, url, "cmf"+timemillis, "微流量", 2);
			
				downloader.start();
			}catch (Exception e1){
			}
			
		}
	}
}
