/*
 * Stand-in for the Baidu location SDK's LocationClient (com.baidu.location, not served), written from the app's
 * calls, in place of the device: start() reports once, on the main looper, to the registered listeners, the last
 * known location of Android's LocationManager (GPS if the option allows it, else network) with the address that
 * Geocoder gives for it (under Robolectric: ShadowLocationManager of the application's LocationManager, and
 * ShadowGeocoder of getGeocoder(context), since ShadowGeocoder keeps its answers per instance).
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationClient {
    private static Geocoder sGeocoder;

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> mListeners = new ArrayList<>();
    private LocationClientOption mOption = new LocationClientOption();

    private final Runnable mLocate = new Runnable() {
        @Override
        public void run() {
            BDLocation location = locate();
            for (BDLocationListener listener : new ArrayList<>(mListeners)) {
                listener.onReceiveLocation(location);
            }
        }
    };

    public LocationClient(Context context) {
        mContext = context.getApplicationContext();
    }

    public void registerLocationListener(BDLocationListener listener) {
        mListeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        mOption = option;
    }

    public void start() {
        mHandler.post(mLocate);
    }

    /** A report not yet made is dropped. */
    public void stop() {
        mHandler.removeCallbacks(mLocate);
    }

    /** The one Geocoder all clients ask for addresses. */
    public static synchronized Geocoder getGeocoder(Context context) {
        if (sGeocoder == null) sGeocoder = new Geocoder(context.getApplicationContext(), Locale.CHINA);
        return sGeocoder;
    }

    private BDLocation locate() {
        BDLocation result = new BDLocation();
        LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        Location location = mOption.openGps ? lm.getLastKnownLocation(LocationManager.GPS_PROVIDER) : null;
        if (location == null) location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        if (location == null || !mOption.needAddress) return result;
        try {
            List<Address> addresses = getGeocoder(mContext).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty()) {
                Address a = addresses.get(0);
                result.city = a.getLocality();
                result.addrStr = a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : join(a.getCountryName(),
                        a.getAdminArea(), a.getLocality(), a.getSubLocality(), a.getThoroughfare(), a.getSubThoroughfare());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    // Baidu's address string: country, province, city, district, street and number run together.
    private static String join(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (part != null) sb.append(part);
        }
        return sb.length() == 0 ? null : sb.toString();
    }
}
