/*
 * Finds which data packages the stored phone number has in effect or about to take effect, and
 * builds FlowPkg rows for four package groups (lb 1 to 4) from the local id, description, dgid and
 * price tables. doInBackground fetches the status text through FlowDao and matches fixed JSON
 * fragments against it through indexOfEffective. onPostExecute then tells the Handler there was no
 * network, the query failed, or it succeeded, passing the list as the message object.
 */
package com.valtetor.flow.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.valtetor.flow.constants.HandlerConstant;
import com.valtetor.flow.net.FlowDao;
import com.valtetor.flow.pojo.FlowPkg;
import com.valtetor.flow.spf.OwnSharePreference;
import com.valtetor.flow.util.LogUtils;
import com.valtetor.flow.util.Network;

import java.util.ArrayList;
import java.util.List;

/**
 * 查询已订购(已生效或将生效)的流量包
 * 
 */
public class QueryEffIDTask extends AsyncTask<String, String, String> {
	private Context context;

	private FlowDao flowDao;

	private Handler handler;

	private String phonenum = "";

	// 通用拼接的id，基础包和黑卡包交替排列
	private String[] ids = { "1631703", "1631835", "1631704", "1631842",
			"1631705", "1631843", "1631706", "1631844", "1631707", "1631845",
			"1631708", "1631846" };
	// 本地定的基础包id
	private String[] ids_1 = { "1631703", "1631704", "1631705", "1631706",
			"1631707", "1631708" };
	// 本地定的黑卡id
	private String[] blackCardIds = { "1631835", "1631842", "1631843", "1631844",
			"1631845", "1631846" };
	// 包的描述
	private String[] package_contents1 = { "5元/月(含30M全国流量)",
			"10元/月(含60M全国流量)", "20元/月(含150M全国流量)", "30元/月(含300M全国流量)",
			"50元/月(含800M全国流量)", "100元/月(含2G全国流量)" };
	// 对应的dgid
	private int[] dgIds1 = { 1, 2, 3, 4, 5, 6 };
	// 价格
	private int[] price1 = { 5, 10, 20, 30, 50, 100 };

	// 本地定的id
	private String[] ids_2 = { "1635785", "1635786" };
	// 包的描述
	private String[] package_contents2 = { "5元/月(含1G省内流量)", "10元/月(含3G省内流量)" };
	// 对应的dgid
	private int[] dgIds2 = { 7, 8 };
	// 价格
	private int[] price2 = { 5, 10 };

	// 本地定的id
	private String[] ids_3 = { "1637076" };
	// 包的描述
	private String[] package_contents3 = { "30元(含500M全国流量)" };
	// 对应的dgid
	private int[] dgIds3 = { 11 };
	// 价格
	private int[] price3 = { 30 };

	// 本地定的id
	private String[] ids_4 = { "1637348" };
	// 包的描述
	private String[] package_contents4 = { "优惠10元包(含1G省内)" };
	// 对应的dgid
	private int[] dgIds4 = { 12 };
	// 价格
	private int[] price4 = { 10 };

	/**
	 * Filled in doInBackground and handed over as message.obj on success; rows are appended in
	 * group order: six base rows, two directed, one from ids_3, one from ids_4.
	 */
	List<FlowPkg> flowPkgs = new ArrayList<FlowPkg>();

	private OwnSharePreference osp;

	public QueryEffIDTask(Context context, Handler handler) {
		this.context = context;
		flowDao = new FlowDao();
		this.handler = handler;
		osp = new OwnSharePreference(context);
	}

	@Override
	protected String doInBackground(String... arg0) {
		if (!Network.checkNetworkAvailable(context)) {
			return null;
		} else {
			flowPkgs.retainAll(flowPkgs);
			phonenum = osp.getPhone();
			String result = flowDao.getEffectIDsToStr(phonenum);
			// A reply without "statusName" counts as a failed query, so no rows are added.
			if (result == null || !result.contains("statusName")) {
				return "error";
			}
			// 订购通用的包当前ID
			int effID = indexOfEffective(result, ids);
			int pkgIndex;// 是包的位置索引
			String orderedId;
			// Because ids alternates base and black-card ids, effID / 2 gives the row in the
			// six-row tables and the parity picks the source array; for example effID 3 gives
			// pkgIndex 1 and blackCardIds[1] "1631842", while effID 4 gives pkgIndex 2 and
			// ids_1[2] "1631705".
			if (effID != -1) {
				LogUtils.log("订购过通用的包的ID是：" + ids[effID]);
				// 判断是基础的包还是黑卡包，基础包偶数，黑卡奇数
				if (effID % 2 == 0) {
					pkgIndex = effID / 2;
					orderedId = ids_1[pkgIndex];
					LogUtils.log("偶数代表ids_1位置在:" + pkgIndex);
				} else {
					pkgIndex = effID / 2;
					orderedId = blackCardIds[pkgIndex];
					LogUtils.log("偶数是奇数ids_1_1位置在:" + pkgIndex);
				}
				for (int i = 0; i < ids_1.length; i++) {
					FlowPkg fp = new FlowPkg();
					fp.lb = 1;
					fp.dgid = dgIds1[i];
					fp.price = price1[i];
					// Only the matched row takes orderedId, so a black-card order shows its own id
					// in the base row with the same dgid and price; the other rows keep their
					// ids_1 id.
					if (pkgIndex == i) {
						fp.isOrder = 1;// 当前订购的包
						fp.pkgid = orderedId;
					} else {
						fp.isOrder = 2;// 其他基础包
						fp.pkgid = ids_1[i];
					}
					fp.package_content = package_contents1[i];
					flowPkgs.add(fp);
				}
			} else {
				LogUtils.log("没有订购过通用的包");
				for (int i = 0; i < ids_1.length; i++) {
					FlowPkg fp = new FlowPkg();
					fp.lb = 1;
					fp.dgid = dgIds1[i];
					fp.pkgid = ids_1[i];
					fp.price = price1[i];
					fp.isOrder = 3;// 全部都没订购
					fp.package_content = package_contents1[i];
					flowPkgs.add(fp);
				}
			}

			// 订购当前定向包
			int directedIndex = indexOfEffective(result, ids_2);
			// Same marking as the base group: 3 on every row when nothing matched, otherwise 1 on
			// the matched row and 2 on the rest.
			for (int i = 0; i < ids_2.length; i++) {
				FlowPkg fp = new FlowPkg();
				fp.lb = 2;
				fp.dgid = dgIds2[i];
				fp.pkgid = ids_2[i];
				fp.price = price2[i];
				if (directedIndex == -1)
					fp.isOrder = 3;// 全部都没订购
				else if (directedIndex == i) {
					fp.isOrder = 1;// 当前订购的包
				} else {
					fp.isOrder = 2;// 其他包
				}
				fp.package_content = package_contents2[i];
				flowPkgs.add(fp);
			}

			// 精彩包
			for (int i = 0; i < ids_3.length; i++) {
				FlowPkg fp = new FlowPkg();
				fp.pkgid = ids_3[i];
				fp.dgid = dgIds3[i];
				fp.price = price3[i];
				fp.lb = 3;
				fp.package_content = package_contents3[i];
				// Any occurrence of the id counts here, whatever its status; jcb_num is the number
				// of pieces from split minus one, so a reply holding the id twice between other
				// text splits into three pieces and gives 2.
				if (result.contains(ids_3[i])) {
					fp.isOrder = 3;
					// 统计id出现的次数
					fp.jcb_num = result.split(ids_3[i]).length - 1;
				} else {
					fp.isOrder = 3;// 没有
				}
				flowPkgs.add(fp);
			}
			// 增值包
			int valueAddedIndex = indexOfEffective(result, ids_4);
			for (int i = 0; i < ids_4.length; i++) {
				FlowPkg fp = new FlowPkg();
				fp.pkgid = ids_4[i];
				fp.dgid = dgIds4[i];
				fp.price = price4[i];
				fp.lb = 4;
				fp.package_content = package_contents4[i];
				if (valueAddedIndex == -1) {
					fp.isOrder = 3;// 全部都没订购
				} else if (valueAddedIndex == i) {
					fp.isOrder = 1;// 当前订购的包
				} else {
					fp.isOrder = 2;// 其他包
				}
				flowPkgs.add(fp);
			}

		}
		return "";
	}

	/* 返回的索引 */
	public int indexOfEffective(String result, String[] strs) {
		// Returns the position in strs of the first id whose entry reads 已生效 or 将生效, checked in
		// array order, or -1 when none matches or strs is empty.
		int index = -1;
		for (int i = 0; i < strs.length; i++) {
			String str = strs[i];
			// The match is on exact text, so it only finds entries where "statusName" directly
			// follows the id with no spaces between them.
			String effectiveEntry = "\"id\":\"" + str + "\",\"statusName\":\"已生效\"";
			String pendingEntry = "\"id\":\"" + str + "\",\"statusName\":\"将生效\"";
			if (result.contains(effectiveEntry) || result.contains(pendingEntry)) {
				index = i;
				break;
			}
		}
		return index;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// Null means the network check failed, any result containing "error" a failed query, and
		// the empty string from the end of doInBackground success; null is tested first so
		// contains never sees it.
		if (result == null) {
			handler.sendEmptyMessage(HandlerConstant.NO_NETWORK);
		} else if (result.contains("error")) {
			handler.sendEmptyMessage(HandlerConstant.QUERY_EFFID_FAIL);
		} else {
			Message message = new Message();
			message.obj = flowPkgs;
			message.what = HandlerConstant.QUERY_EFFID_SUCCESS;
			handler.sendMessage(message);
		}
	}
}
