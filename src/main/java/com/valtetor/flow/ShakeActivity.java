/*
 * Turns accelerometer shakes into prize draws. The listener is registered in onResume and removed
 * in onPause, so shakes count only while this screen is in front. A qualifying shake sets
 * isShaking and calls send(1), which runs ShakeDao.shake on a new thread. The handler clears
 * isShaking, shows the reply's msg and, when result is "1", stores seq and shows the claim button.
 * Pressing the button hides it and calls send(2, seq) to claim that prize.
 */
package com.valtetor.flow;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valtetor.flow.net.ShakeDao;

import org.json.JSONObject;

/**
 * 摇一摇：摇动手机抽奖，中奖后领取
 */
public class ShakeActivity extends BasisActivity implements SensorEventListener {
	private SensorManager sensorManager;
	private TextView shake_msg;
	private Button btn_get;
	/**
	 * Draw id from the last winning reply, sent back when claiming; empty until a win.
	 */
	private String seq = "";
	/** True while a shake waits for the server. */
	private boolean isShaking = false;
	private long lastTime = 0;

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			String result = (String) msg.obj;
			switch (msg.what) {
			case 1:// 摇奖结果
				isShaking = false;
				try {
					// A null or non-JSON reply throws here and shows the network error; isShaking
					// was already cleared above, so the next shake can draw again.
					JSONObject obj = new JSONObject(result);
					shake_msg.setText(obj.optString("msg"));
					if ("1".equals(obj.optString("result"))) {
						seq = obj.optString("seq");
						btn_get.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					shake_msg.setText("网络异常，请重新尝试");
				}
				break;
			case 2:// 领取结果
				shake_msg.setText(result == null ? "网络异常，请重新尝试" : result);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shake);
		initView();
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
	}

	@Override
	protected void initView() {
		super.initView();
		goGONE();
		top_title.setText("摇一摇");
		shake_msg = (TextView) findViewById(R.id.shake_msg);
		btn_get = (Button) findViewById(R.id.btn_get);
		btn_get.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		sensorManager.registerListener(this,
				sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_NORMAL);
	}

	@Override
	protected void onPause() {
		super.onPause();
		sensorManager.unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0], y = event.values[1], z = event.values[2];
		long now = System.currentTimeMillis();
		// 加速度超过约两倍重力算一次摇动，2秒内只算一次
		if (Math.sqrt(x * x + y * y + z * z) > 19 && now - lastTime > 2000 && !isShaking) {
			lastTime = now;
			isShaking = true;
			shake_msg.setText("正在摇奖...");
			send(1, null);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_get:
			btn_get.setVisibility(View.GONE);
			send(2, seq);
			break;
		}
	}

	/**
	 * 1 摇奖，2 领取 seq 的奖品；结果以同一代码交给 handler
	 */
	private void send(final int what, final String seq) {
		final String phonenum = osp.getPhone();
		new Thread(new Runnable() {
			@Override
			public void run() {
				ShakeDao shakeDao = new ShakeDao();
				String result = what == 1 ? shakeDao.shake(phonenum) : shakeDao.getPrize(phonenum, seq);
				handler.sendMessage(handler.obtainMessage(what, result));
			}
		}).start();
	}
}
