package stub.host;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import stub.server.Events;

/**
 * Stand-in for AMap's search service under Robolectric (there is no AMap service here): shadows of
 * PoiSearch and GeocodeSearch that answer on the main thread, with rcode 1000, from the places of
 * the server replacement (stub.server.Events.POIS: name, address, city, district, latitude,
 * longitude). A POI search lists the places whose name or address holds the keyword (any place for
 * an empty keyword), in the query's city unless that is empty, within the bound's range of its
 * centre, nearest first, one page (numbered from 1, as AMap numbers them) of the query's page size. A
 * geocode finds the places named by the keyword in the query's city. With the system property
 * "amap.search" set to "fail", both answer as AMap does when its service can't be reached: no
 * result, error code 1806. Runs opt in with
 * {@code @Config(shadows = {ShadowAMapSearch.Poi.class, ShadowAMapSearch.Geocode.class})}.
 */
public class ShadowAMapSearch {

    @Implements(PoiSearch.class)
    public static class Poi {
        private PoiSearch.Query query;
        private PoiSearch.SearchBound bound;
        private PoiSearch.OnPoiSearchListener listener;

        @Implementation
        protected void __constructor__(Context context, PoiSearch.Query query) {
            this.query = query;
        }

        @Implementation
        protected void setQuery(PoiSearch.Query query) {
            this.query = query;
        }

        @Implementation
        protected void setBound(PoiSearch.SearchBound bound) {
            this.bound = bound;
        }

        @Implementation
        protected void setOnPoiSearchListener(PoiSearch.OnPoiSearchListener listener) {
            this.listener = listener;
        }

        @Implementation
        protected void searchPOIAsyn() {
            // Only the bound's centre and range are read here. AMap's search also takes rectangle
            // and polygon bounds, whose shape this shadow never applies.
            final LatLonPoint centre = bound == null ? null : bound.getCenter();
            List<Object[]> found = new ArrayList<>();
            for (Object[] p : Events.POIS) {
                String keyword = query.getQueryString() == null ? "" : query.getQueryString();
                boolean named = keyword.isEmpty() || ((String) p[0]).contains(keyword) || ((String) p[1]).contains(keyword);
                boolean inCity = query.getCity() == null || query.getCity().isEmpty() || query.getCity().equals(p[2]);
                if (named && inCity && (centre == null || distance(centre, p) <= bound.getRange())) found.add(p);
            }
            if (centre != null) {
                Collections.sort(found, new Comparator<Object[]>() {
                    @Override
                    public int compare(Object[] a, Object[] b) {
                        return Double.compare(distance(centre, a), distance(centre, b));
                    }
                });
            }
            int size = query.getPageSize(), from = (Math.max(query.getPageNum(), 1) - 1) * size;
            ArrayList<PoiItem> page = new ArrayList<>();
            for (int i = from; i >= 0 && i < found.size() && i < from + size; i++) {
                Object[] p = found.get(i);
                // The POI id here is the place's position among this query's sorted matches, so
                // the same place can get another id in another search. AMap gives each POI a fixed
                // id of its own.
                PoiItem item = new PoiItem(String.valueOf(i), new LatLonPoint((Double) p[4], (Double) p[5]), (String) p[0], (String) p[1]);
                item.setCityName((String) p[2]);
                item.setAdName((String) p[3]);
                page.add(item);
            }
            final PoiResult result = PoiResult.createPagedResult(query, bound, null, null, size,
                    (found.size() + size - 1) / size, page);
            final boolean failed = failing();
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) listener.onPoiSearched(failed ? null : result, failed ? AMapException.CODE_AMAP_CLIENT_NETWORK_EXCEPTION : AMapException.CODE_AMAP_SUCCESS);
                }
            });
        }
    }

    @Implements(GeocodeSearch.class)
    public static class Geocode {
        private GeocodeSearch.OnGeocodeSearchListener listener;

        @Implementation
        protected void __constructor__(Context context) {
        }

        @Implementation
        protected void setOnGeocodeSearchListener(GeocodeSearch.OnGeocodeSearchListener listener) {
            this.listener = listener;
        }

        @Implementation
        protected void getFromLocationNameAsyn(GeocodeQuery query) {
            List<GeocodeAddress> addresses = new ArrayList<>();
            for (Object[] p : Events.POIS) {
                boolean inCity = query.getCity() == null || query.getCity().isEmpty() || query.getCity().equals(p[2]);
                // Only a place whose name holds the query's text is found here. AMap's geocoder
                // turns a structured address into coordinates, not just the names of known places.
                if (inCity && ((String) p[0]).contains(query.getLocationName())) {
                    GeocodeAddress address = new GeocodeAddress();
                    address.setFormatAddress(p[2] + "" + p[1]);
                    address.setCity((String) p[2]);
                    address.setDistrict((String) p[3]);
                    address.setLatLonPoint(new LatLonPoint((Double) p[4], (Double) p[5]));
                    addresses.add(address);
                }
            }
            final GeocodeResult result = new GeocodeResult(query, addresses);
            final boolean failed = failing();
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) listener.onGeocodeSearched(failed ? null : result, failed ? AMapException.CODE_AMAP_CLIENT_NETWORK_EXCEPTION : AMapException.CODE_AMAP_SUCCESS);
                }
            });
        }
    }

    private static boolean failing() {
        return "fail".equals(System.getProperty("amap.search"));
    }

    /** Metres from the point to the place. */
    private static double distance(LatLonPoint point, Object[] place) {
        double lat1 = Math.toRadians(point.getLatitude()), lat2 = Math.toRadians((Double) place[4]);
        double dLat = lat2 - lat1, dLng = Math.toRadians((Double) place[5] - point.getLongitude());
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
