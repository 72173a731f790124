/*
 * Keeps one location source for the process. getInstance stores the application context and
 * LocationManager. Each showLocation call takes the newest last-known fix across enabled providers
 * and keeps it if it is newer than the stored one. On first success it also registers a listener
 * on the network provider, or on GPS when network is off. The listener only overwrites the stored
 * location, so callers see updates by calling showLocation again. removeLocationUpdatesListener
 * clears the flag, so the next showLocation registers again.
 */
package com.galberex.cn.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.ContextCompat;

/**
 * 定位工具：取最近一次定位，并注册位置更新监听保存最新位置。
 * 没有定位权限、没有定位服务或还没有定位结果时，showLocation 返回 null，不抛异常。
 */
public class LocationUtils {

    /**
     * volatile makes the double-checked locking in getInstance hand other threads a fully
     * constructed instance.
     */
    private static volatile LocationUtils instance;

    private final Context context;
    private final LocationManager locationManager;
    //最新的位置
    private Location location;
    //是否已注册位置更新监听
    private boolean listening;

    /**
     * Only onLocationChanged acts. A null update is ignored, so the previous fix is kept.
     */
    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location newLocation) {
            if (newLocation != null) {
                location = newLocation;
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    private LocationUtils(Context context) {
        // 单例由 Activity 创建，保存 ApplicationContext 以免持有 Activity
        this.context = context.getApplicationContext();
        this.locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Only the first context passed is used; later calls return the same instance whatever context
     * they pass.
     */
    public static LocationUtils getInstance(Context context) {
        if (instance == null) {
            synchronized (LocationUtils.class) {
                if (instance == null) {
                    instance = new LocationUtils(context);
                }
            }
        }
        return instance;
    }

    /**
     * Either fine or coarse permission is enough to continue.
     */
    private boolean hasPermission() {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 返回当前位置（监听到的最新位置或各定位方式中最新的一次定位），没有则返回 null。
     */
    @SuppressLint("MissingPermission")
    public Location showLocation() {
        // Without a manager or permission this returns null, even if a location was stored
        // earlier.
        if (locationManager == null || !hasPermission()) {
            return null;
        }
        try {
            for (String provider : locationManager.getProviders(true)) {
                Location last = locationManager.getLastKnownLocation(provider);
                // Example: stored fix time 1000, GPS reports 900 and network reports 1200; the
                // loop ends holding the network fix. An equal time keeps the stored fix.
                if (last != null && (location == null || last.getTime() > location.getTime())) {
                    location = last;
                }
            }
            // The flag stops the same listener from being registered again on every call.
            if (!listening) {
                String provider = null;
                if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    provider = LocationManager.NETWORK_PROVIDER;
                } else if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    provider = LocationManager.GPS_PROVIDER;
                }
                if (provider != null) {
                    // Asks for updates at most every 3000 ms and 10 m of movement, delivered on
                    // the main looper, so the calling thread needs no Looper.
                    locationManager.requestLocationUpdates(provider, 3000, 10, locationListener, Looper.getMainLooper());
                    // The flag is set only when a provider was enabled; with neither enabled, the
                    // next call tries to register again.
                    listening = true;
                }
            }
        } catch (SecurityException | IllegalArgumentException e) {
            // Either exception is logged, and whatever location is stored so far is still
            // returned.
            LogUtils.setTag("TAG", e.toString() + "--Location");
        }
        return location;
    }

    /**
     * 移除位置更新监听；再次调用 showLocation 时会重新注册。
     */
    public void removeLocationUpdatesListener() {
        if (locationManager != null && listening) {
            try {
                locationManager.removeUpdates(locationListener);
            } catch (SecurityException | IllegalArgumentException e) {
                LogUtils.setTag("TAG", e.toString() + "--Location");
            }
        }
        // The flag is reset even if removeUpdates threw, so the next showLocation registers again.
        listening = false;
    }
}
