package com.baidu.location;

import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Baidu location SDK's client (a location service, not served by any registry,
 * not rebuilt): after start() it reports to its listeners on the main thread every scanSpan ms
 * until stop(); the address is Android's Geocoder result for the device's last known location
 * (LocationManager, any provider), null when there is none.
 */
public class LocationClient {
	private final Context context;
	private final Geocoder geocoder;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private volatile Timer timer;

	public LocationClient(Context context) {
		this.context = context;
		this.geocoder = new Geocoder(context);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public synchronized void start() {
		if (timer != null) {
			return;
		}
		final Timer running = new Timer("LocationClient", true);
		timer = running;
		TimerTask report = new TimerTask() {
			@Override
			public void run() {
				final BDLocation location = new BDLocation(
						option.isNeedAddress ? lastKnownAddress() : null);
				handler.post(new Runnable() {
					@Override
					public void run() {
						for (BDLocationListener listener : listeners) {
							if (timer != running) {
								return;
							}
							listener.onReceiveLocation(location);
						}
					}
				});
			}
		};
		// In this stub any positive scanSpan repeats, so 500 gives a report every 500 ms. Baidu's
		// client treats a span under 1000 ms as a single fix.
		if (option.scanSpan > 0) {
			running.schedule(report, 0, option.scanSpan);
		} else {
			running.schedule(report, 0);
		}
	}

	public synchronized void stop() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	private String lastKnownAddress() {
		try {
			LocationManager manager = (LocationManager) context
					.getSystemService(Context.LOCATION_SERVICE);
			for (String provider : manager.getAllProviders()) {
				Location last = manager.getLastKnownLocation(provider);
				if (last == null) {
					continue;
				}
				List<Address> found = geocoder.getFromLocation(
						last.getLatitude(), last.getLongitude(), 1);
				if (found == null || found.isEmpty()) {
					return null;
				}
				Address address = found.get(0);
				StringBuilder text = new StringBuilder();
				for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
					text.append(address.getAddressLine(i));
				}
				if (text.length() == 0) {
					for (String part : new String[] { address.getAdminArea(),
							address.getLocality(), address.getThoroughfare() }) {
						if (part != null) {
							text.append(part);
						}
					}
				}
				return text.length() == 0 ? null : text.toString();
			}
		} catch (IOException e) {
		} catch (SecurityException e) {
		}
		return null;
	}
}
