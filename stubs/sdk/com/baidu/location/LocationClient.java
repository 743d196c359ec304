// Plain stand-in for the Baidu location SDK's client (MainActivity, MainFragment): the Baidu
// service is not rebuilt. It reports what Android's own LocationManager (last known location) and
// Geocoder give, else a location with no city, on the main thread; with a scan span of 1000 ms or
// more it asks again at that interval, until stop().
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class LocationClient {

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private volatile boolean running;

	public LocationClient(Context context) {
		this.context = context;
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void start() {
		running = true;
		new Thread() {
			@Override
			public void run() {
				final BDLocation location = new BDLocation(findCity());
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (!running) {
							return;
						}
						for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
							l.onReceiveLocation(location);
						}
						if (option.scanSpan >= 1000) {
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									LocationClient.this.start();
								}
							}, option.scanSpan);
						}
					}
				});
			}
		}.start();
	}

	/** Stops asking: a request under way reports nothing, and no later one is made. */
	public void stop() {
		running = false;
		handler.removeCallbacksAndMessages(null);
	}

	private String findCity() {
		try {
			LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			Location best = null;
			// Only the newest last known location is read; unlike the Baidu SDK, no new fix is
			// requested, so with none cached there is no city.
			for (String provider : lm.getProviders(true)) {
				Location l = lm.getLastKnownLocation(provider);
				if (l != null && (best == null || l.getTime() > best.getTime())) {
					best = l;
				}
			}
			if (best == null || !option.needAddress || !Geocoder.isPresent()) {
				return null;
			}
			List<Address> found = new Geocoder(context).getFromLocation(best.getLatitude(), best.getLongitude(), 1);
			return found == null || found.isEmpty() ? null : found.get(0).getLocality();
		} catch (Exception e) {
			// No permission, no provider or no geocoder: no city.
			return null;
		}
	}
}
