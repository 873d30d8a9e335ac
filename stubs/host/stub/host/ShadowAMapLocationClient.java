package stub.host;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for AMap's location service under Robolectric (there is no device position or AMap
 * service here): a shadow of AMapLocationClient that, on startLocation(), hands the registered
 * listener one fix on the main thread. The fix comes from the system property "amap.location":
 * "province,city,district,latitude,longitude" (default "北京市,北京市,海淀区,39.99,116.31"), or
 * "fail" for a failed fix (error code 12, no permission). Runs opt in with
 * {@code @Config(shadows = ShadowAMapLocationClient.class)}.
 */
@Implements(AMapLocationClient.class)
public class ShadowAMapLocationClient {
    private AMapLocationListener listener;

    @Implementation
    protected void __constructor__(Context context) {
    }

    /**
     * This shadow drops the option and startLocation always posts exactly one fix. AMap's client
     * locates as the option asks, for example once or repeatedly at an interval.
     */
    @Implementation
    protected void setLocationOption(AMapLocationClientOption option) {
    }

    @Implementation
    protected void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    @Implementation
    protected void startLocation() {
        final AMapLocation fix = new AMapLocation("lbs");
        String setting = System.getProperty("amap.location", "北京市,北京市,海淀区,39.99,116.31");
        if (setting.equals("fail")) {
            fix.setErrorCode(AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION);
            fix.setErrorInfo("no location permission");
        } else {
            String[] parts = setting.split(",");
            fix.setProvince(parts[0]);
            fix.setCity(parts[1]);
            fix.setDistrict(parts[2]);
            fix.setLatitude(Double.parseDouble(parts[3]));
            fix.setLongitude(Double.parseDouble(parts[4]));
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onLocationChanged(fix);
            }
        });
    }

    @Implementation
    protected void stopLocation() {
    }

    @Implementation
    protected void onDestroy() {
    }
}
