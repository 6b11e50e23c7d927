/*
 * Keeps per-account values in the private preferences file "acount": pay-password status, phone
 * and IMSI, monthly usage figures, points, sign-in date, reminder and switch flags, and keys built
 * at run time from a phone number, a caller-supplied name or today's date. Each method reopens the
 * file by name and each setter writes with a synchronous commit, so a later getter sees the value
 * as soon as the setter returns. Getter defaults differ per key and are the only way callers can
 * tell an unset value apart. clear() empties this file alone, while the picture version lives in
 * the separate "pic" file.
 */
package com.valtetor.flow.spf;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/*
 * 用户个人信息
 */
public class OwnSharePreference {
	/**
	 * The file name "acount" is part of the stored data, and renaming it loses every saved value.
	 * All accessors here share this file except setPicVersion/getPicVersion, which use "pic".
	 */
	private static final String ACCOUNT = "acount";
	/**
	 * Used by every accessor; a null context makes the first accessor call throw a
	 * NullPointerException.
	 */
	private Context context = null;

	public OwnSharePreference(Context context) {
		this.context = context;
	}
	//支付密码
	public void setIsSetPayPwd(int is) {
		SharedPreferences sf = context.getSharedPreferences(ACCOUNT,
				Context.MODE_PRIVATE);
		Editor editor = sf.edit();
		editor.putInt("getissetpaypwd", is);
		editor.commit();
	}

	public int getIsSetPayPwd() {
		SharedPreferences sf = context.getSharedPreferences(ACCOUNT,
				Context.MODE_PRIVATE);
		// Default -1 lets callers tell "never stored" apart from any stored value, including 0.
		return sf.getInt("getissetpaypwd", -1);
	}

	public void setIsSetPayPwdTime(long is) {
		SharedPreferences sf = context.getSharedPreferences(ACCOUNT,
				Context.MODE_PRIVATE);
		Editor editor = sf.edit();
		editor.putLong("getissetpaypwdtime", is);
		editor.commit();
	}

	public long getIsSetPayPwdTime() {
		SharedPreferences sf = context.getSharedPreferences(ACCOUNT,
				Context.MODE_PRIVATE);
		return sf.getLong("getissetpaypwdtime", 0);
	}
	
	public void setPayPwd(boolean is) {
		SharedPreferences sf = context.getSharedPreferences(ACCOUNT,
				Context.MODE_PRIVATE);
		Editor editor = sf.edit();
		editor.putBoolean("paypwd", is);
		editor.commit();
	}

	public boolean getPayPwd() {
		SharedPreferences sf = context.getSharedPreferences(ACCOUNT,
				Context.MODE_PRIVATE);
		return sf.getBoolean("paypwd", false);
	}
	//IMSI
	public void setIMSI(String imsi) {
		SharedPreferences sf = context.getSharedPreferences(ACCOUNT,
				Context.MODE_PRIVATE);
		Editor editor = sf.edit();
		editor.putString("imsi", imsi);
		editor.commit();
	}

	public String getIMSI() {
		SharedPreferences sf = context.getSharedPreferences(ACCOUNT,
				Context.MODE_PRIVATE);
		// Returns "-2" when no IMSI was stored, the same marker setPhone writes for an empty phone
		// number.
		return sf.getString("imsi", "-2");
	}
	
	//手机号，为空时存 "-2"
	public void setPhone(String num) {
		SharedPreferences sf = context.getSharedPreferences(ACCOUNT,
				Context.MODE_PRIVATE);
		Editor editor = sf.edit();
		// Null and "" both become "-2", so after any setPhone call getPhone returns a non-empty
		// string; getPhone's default "" therefore means setPhone has not run since the file was
		// created or cleared.
		if(TextUtils.isEmpty(num))
			num="-2";
		editor.putString("num", num);
		editor.commit();
	}

	public String getPhone() {
		SharedPreferences sf = context.getSharedPreferences(ACCOUNT,
				Context.MODE_PRIVATE);
		String num = sf.getString("num", "");
		return num;
	}

	//只保存长度小于3的值
	public void setIsOpen(String IsOpen) {
		// Null and values of three or more characters are dropped without error and the old value
		// stays; for example "no" (2 chars) is stored, while "yes" (3 chars) is ignored.
		if(IsOpen!=null&&IsOpen.length()<3){
			SharedPreferences sf = context.getSharedPreferences(ACCOUNT,
					Context.MODE_PRIVATE);
			Editor editor = sf.edit();
			editor.putString("IsOpen", IsOpen);
			editor.commit();
		}
	}

	public String getIsOpen() {
		SharedPreferences sf = context.getSharedPreferences(ACCOUNT,
				Context.MODE_PRIVATE);
		String num = sf.getString("IsOpen", "no");
		return num;
	}
	
	//本月已用
	public void setthe_month_used(float used) {
		SharedPreferences sf = context.getSharedPreferences(ACCOUNT,
				Context.MODE_PRIVATE);
		Editor editor = sf.edit();
		editor.putFloat("the_month_used", used);
		editor.commit();
	}
	public float getthe_month_used() {
		SharedPreferences sf = context.getSharedPreferences(ACCOUNT,
				Context.MODE_PRIVATE);
		return sf.getFloat("the_month_used", 0);
	}
	
	//套餐剩余
	public void setthe_month_lave(float lave) {
		SharedPreferences sf = context.getSharedPreferences(ACCOUNT,
				Context.MODE_PRIVATE);
		Editor editor = sf.edit();
		editor.putFloat("the_month_lave", lave);
		editor.commit();
	}
	public float getthe_month_lave() {
		SharedPreferences sf = context.getSharedPreferences(ACCOUNT,
				Context.MODE_PRIVATE);
		return sf.getFloat("the_month_lave", 0);
	}
	
	//充值流量
	public void setcz_flow(long cz_flow) {
		SharedPreferences sf = context.getSharedPreferences(ACCOUNT,
				Context.MODE_PRIVATE);
		Editor editor = sf.edit();
		editor.putLong("cz_flow", cz_flow);
		editor.commit();
	}
	public long getcz_flow() {
		SharedPreferences sf = context.getSharedPreferences(ACCOUNT,
				Context.MODE_PRIVATE);
		return sf.getLong("cz_flow", 0);
	}
	
	//按手机号记录的标记
	public void setFlowClaimed(String phonenum) {
		SharedPreferences sf = context.getSharedPreferences(ACCOUNT,
				Context.MODE_PRIVATE);
		Editor editor = sf.edit();
		// The key is "lq" plus the phone number, so each number has its own flag, and a null
		// number yields the key "lqnull". Only true is ever written, so nothing here resets the
		// flag except clear().
		editor.putBoolean("lq"+phonenum, true);
		editor.commit();
	}
	public boolean getFlowClaimed(String phonenum) {
		SharedPreferences sf = context.getSharedPreferences(ACCOUNT,
				Context.MODE_PRIVATE);
		return sf.getBoolean("lq"+phonenum, false);
	}
	
	//积分
	public void setJf(String jf) {
		SharedPreferences sf = context.getSharedPreferences(ACCOUNT,
				Context.MODE_PRIVATE);
		Editor editor = sf.edit();
		editor.putString("jf", jf);
		editor.commit();
	}
	public String getJf() {
		SharedPreferences sf = context.getSharedPreferences(ACCOUNT,
				Context.MODE_PRIVATE);
		return sf.getString("jf", "0");
	}
	
	//以手机号为键保存
	public void setMineFlow(String mf,String phonenum) {
		SharedPreferences sf = context.getSharedPreferences(ACCOUNT,
				Context.MODE_PRIVATE);
		Editor editor = sf.edit();
		// The phone number itself is the key, in the same file as the fixed keys, so it must not
		// equal one of them (such as "num" or "jf") or it replaces that value.
		editor.putString(phonenum, mf);
		editor.commit();
	}
	public String getMineFlow(String phonenum) {
		SharedPreferences sf = context.getSharedPreferences(ACCOUNT,
				Context.MODE_PRIVATE);
		return sf.getString(phonenum, "");
	}
	
	public void setcz_mflow(long cz_flow) {
		SharedPreferences sf = context.getSharedPreferences(ACCOUNT,
				Context.MODE_PRIVATE);
		Editor editor = sf.edit();
		editor.putLong("cz_mflow", cz_flow);
		editor.commit();
	}
	public long getcz_mflow() {
		SharedPreferences sf = context.getSharedPreferences(ACCOUNT,
				Context.MODE_PRIVATE);
		return sf.getLong("cz_mflow", 0);
	}
	
	//清除
	public void clear() {
		SharedPreferences sf = context.getSharedPreferences(ACCOUNT,
				Context.MODE_PRIVATE);
		// Removes every key in "acount", including per-phone, per-name and per-day entries, but
		// leaves the "pic" file untouched.
		sf.edit().clear().commit();
	}
	//签到
	public void setcz_qd(String cz_flow) {
		SharedPreferences sf = context.getSharedPreferences(ACCOUNT,
				Context.MODE_PRIVATE);
		Editor editor = sf.edit();
		editor.putString("cz_qd", cz_flow);
		editor.commit();
	}
	public String getcz_qd() {
		SharedPreferences sf = context.getSharedPreferences(ACCOUNT,
				Context.MODE_PRIVATE);
		return sf.getString("cz_qd", "");
	}
	//签到：返回今天是否已记录过，并记录今天的日期
	public boolean IsNeedQd() {
		// Returns true only when the stored date already equals today, and every call then
		// overwrites the stored date with today: the first call on a day returns false, and each
		// later call that day returns true. Dates use yyyy-MM-dd in the device's default time
		// zone, so the day changes at local midnight.
		Date nowdate = new Date();
		String myString = getcz_qd();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		String nowString = sdf.format(nowdate);
		boolean flag = nowString.equals(myString);
		// Written before returning, so two calls in a row can give different answers; getcz_qd
		// reads the date without recording anything.
		setcz_qd(nowString);
		return flag;
	}
	//3g剩余提醒
	public void setll_traffSet(String cz_flow) {
		SharedPreferences sf = context.getSharedPreferences(ACCOUNT,
				Context.MODE_PRIVATE);
		Editor editor = sf.edit();
		editor.putString("remind_3g", cz_flow);
		editor.commit();
	}
	//新消息 数量
	public int getNewMsg() {
		SharedPreferences sf = context.getSharedPreferences(ACCOUNT,
				Context.MODE_PRIVATE);
		return sf.getInt("new_msg", 0);
	}
	//新消息 数量
	public void setNewMsg(int newMsg) {
		SharedPreferences sf = context.getSharedPreferences(ACCOUNT,
				Context.MODE_PRIVATE);
		Editor editor = sf.edit();
		editor.putInt("new_msg", newMsg);
		editor.commit();
	}
	
	public String getll_traffSet() {
		SharedPreferences sf = context.getSharedPreferences(ACCOUNT,
				Context.MODE_PRIVATE);
		// The default "80" is a string here; Remind3gSharePreference keeps its own int "remind_3g"
		// in a different file, so the two values are independent.
		return sf.getString("remind_3g", "80");
	}
	
	public void setNT(boolean is,String name) {
		SharedPreferences sf = context.getSharedPreferences(ACCOUNT,
				Context.MODE_PRIVATE);
		Editor editor = sf.edit();
		// The caller-supplied name is used directly as the key, sharing this file with the fixed
		// keys; getNT reads it back with default false.
		editor.putBoolean(name, is);
		editor.commit();
	}
	
	//LBS，按当天日期记录
	public boolean getLBS() {
		
		// The key is "lbs" plus today's date, so the flag reads false again on each new day;
		// entries for past days stay in the file until clear().
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		String nowString = sdf.format(new Date());
		SharedPreferences sf = context.getSharedPreferences(ACCOUNT,
				Context.MODE_PRIVATE);
		return sf.getBoolean("lbs"+nowString, false);
	}
	//LBS，按当天日期记录
	public void setLBS(boolean is) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		String nowString = sdf.format(new Date());
		SharedPreferences sf = context.getSharedPreferences(ACCOUNT,
				Context.MODE_PRIVATE);
		Editor editor = sf.edit();
		editor.putBoolean("lbs"+nowString, is);
		editor.commit();
	}
	
	public boolean getNT(String name) {
		SharedPreferences sf = context.getSharedPreferences(ACCOUNT,
				Context.MODE_PRIVATE);
		return sf.getBoolean(name, false);
	}
	public void setKG(boolean is) {
		SharedPreferences sf = context.getSharedPreferences(ACCOUNT,
				Context.MODE_PRIVATE);
		Editor editor = sf.edit();
		editor.putBoolean("kg", is);
		editor.commit();
	}
	
	public boolean getKG() {
		SharedPreferences sf = context.getSharedPreferences(ACCOUNT,
				Context.MODE_PRIVATE);
		// Defaults to true, so the switch counts as on until setKG(false) is stored; getKG3g
		// follows the same rule.
		return sf.getBoolean("kg", true);
	}
	
	public void setKG3g(boolean is) {
		SharedPreferences sf = context.getSharedPreferences(ACCOUNT,
				Context.MODE_PRIVATE);
		Editor editor = sf.edit();
		editor.putBoolean("kg3g", is);
		editor.commit();
	}
	
	public boolean getKG3g() {
		SharedPreferences sf = context.getSharedPreferences(ACCOUNT,
				Context.MODE_PRIVATE);
		return sf.getBoolean("kg3g", true);
	}
	
	public void setKG3gSuccess(boolean is) {
		SharedPreferences sf = context.getSharedPreferences(ACCOUNT,
				Context.MODE_PRIVATE);
		Editor editor = sf.edit();
		editor.putBoolean("kg3gsuccess", is);
		editor.commit();
	}
	
	public boolean getKG3gSuccess() {
		SharedPreferences sf = context.getSharedPreferences(ACCOUNT,
				Context.MODE_PRIVATE);
		return sf.getBoolean("kg3gsuccess", false);
	}
	
	/**
	 * 设置用户头像
	 * @param head
	 */
	public void setHead(String head) {
		SharedPreferences sf = context.getSharedPreferences(ACCOUNT,
				Context.MODE_PRIVATE);
		Editor editor = sf.edit();
		editor.putString("head", head);
		editor.commit();
	}
	public String getHead() {
		SharedPreferences sf = context.getSharedPreferences(ACCOUNT,
				Context.MODE_PRIVATE);
		return sf.getString("head", "");
	}
	//图片版本
	public void setPicVersion(int v) {
		// Mode 0 is the value of Context.MODE_PRIVATE; because this file is separate from
		// "acount", clear() does not reset the version.
		SharedPreferences s_login = context.getSharedPreferences("pic", 0);
		Editor editor = s_login.edit();
		editor.putInt("version", v);
		editor.commit();
	}
	public int getPicVersion() {
		SharedPreferences sp = context.getSharedPreferences("pic", 0);
		// Returns 1 until a version has been stored.
		return sp.getInt("version", 1);
	}
}
