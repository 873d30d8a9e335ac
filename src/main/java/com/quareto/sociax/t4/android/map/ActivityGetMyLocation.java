/*
 * Lets the user pick a place, either their current position or a nearby point of interest, and
 * hands it back to the caller as the activity result. As the map's location source, it starts a
 * location client when the map calls activate; a successful fix fills the header row and starts a
 * POI search around that point. Map taps, keyword geocoding, pull-to-refresh and load-more all
 * rerun the POI search, and pageIndex decides whether results replace or extend the list. Picking
 * the header or a list row either returns the result at once or, when opened from chat, first
 * captures the map, saves it as a PNG and returns the file path as well.
 */
package com.quareto.sociax.t4.android.map;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.homieztech.www.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.quareto.sociax.t4.adapter.PoiAdapter;
import com.quareto.sociax.t4.android.QuaretoAbscractActivity;
import com.quareto.sociax.t4.unit.DeviceUtils;
import com.quareto.sociax.t4.util.LogUtils;
import com.quareto.tschat.widget.ToastDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ActivityGetMyLocation extends QuaretoAbscractActivity implements AMapLocationListener, AMap.OnMapClickListener,
        AMap.OnMapLoadedListener, AMap.OnMapScreenShotListener, LocationSource, GeocodeSearch.OnGeocodeSearchListener,
        PoiSearch.OnPoiSearchListener, com.scwang.smartrefresh.layout.listener.OnLoadmoreListener,
        com.scwang.smartrefresh.layout.listener.OnRefreshListener {

    private MapView mapView;
    private boolean fromChat;            // 如果是从聊天界面过来的
    private AMap aMap;
    /**
     * Coordinates and address text of the last successful fix; the header row returns these.
     */
    private double latitude;
    private double longitude;
    private String address;
    /**
     * city falls back to district when the provider gives no city, while cityName holds the raw
     * getCity value used to scope searches.
     */
    private String district, city, cityName;
    private String searchKeyword;
    GeocodeSearch geocodeSearch;
    private LocationSource.OnLocationChangedListener locationListener;
    private AMapLocationClient locationClient;
    private AMapLocationClientOption locationOption;
    /**
     * Centre for POI searches; it is replaced by a successful fix, a map tap or a keyword geocode.
     */
    private LatLonPoint searchPoint;

    /**
     * Values of the chosen place, kept in fields so onMapScreenShot can return them after the
     * asynchronous capture.
     */
    private String placeName, selectedAddress;
    private double selectedLatitude;
    private double selectedLongitude;
    private RelativeLayout titleLayout;
    private TextView titleCenterText;
    private ImageButton backButton;
    private TextView cancelButton;
    private EditText addressSearchInput;
    private ListView poiListView;
    private Marker locationMarker;
    private TextView streetText;
    private View headerView;
    private PoiResult poiResult;
    private PoiSearch.Query poiQuery;
    private List<PoiItem> poiItems;
    private PoiAdapter poiAdapter;
    /**
     * Count of pages requested since the last reset; after a call to searchPois, 1 means the first
     * page was asked for.
     */
    private int pageIndex = 0;
    private PoiSearch poiSearch;
    private ToastDialog progressDialog;
    private SmartRefreshLayout refreshLayout;

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initIntentData runs before initViews because the title text depends on fromChat, and the
        // MapView gets the saved state before initMap asks it for its map.
        super.onCreateNoTitle(savedInstanceState);
        initIntentData();
        mapView = (MapView)findViewById(R.id.map);
        mapView.onCreate(savedInstanceState);
        initViews();
        initMap();
    }

    @Override
    protected boolean isTitleEnabled() {
        return true;
    }

    protected void initIntentData(){
        fromChat = getIntent().getBooleanExtra("from_chat",false);
    }

    private void initMap(){
        // The null check keeps the listeners, location source and geocoder from being set up
        // twice.
        if (aMap == null) {
            aMap = mapView.getMap();
            // Registering this activity as the location source, with my-location turned on, is
            // what leads the map to call activate and start locating.
            aMap.setLocationSource(this);
            aMap.setMyLocationEnabled(true);
            aMap.setMyLocationStyle(new MyLocationStyle());
            aMap.moveCamera(CameraUpdateFactory.zoomTo(17));
            aMap.getUiSettings().setMyLocationButtonEnabled(true);
            aMap.setOnMapClickListener(this);
            aMap.setOnMapLoadedListener(this);
            // This second style, which carries the custom icon, replaces the plain one set a few
            // lines above.
            MyLocationStyle style = new MyLocationStyle();
            style.myLocationIcon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_coord_news));
            aMap.setMyLocationStyle(style);
            geocodeSearch = new GeocodeSearch(this);
            geocodeSearch.setOnGeocodeSearchListener(this);
        }
    }

    private void initViews(){
        titleLayout = (RelativeLayout) findViewById(R.id.rl_title);
        backButton = (ImageButton) findViewById(R.id.tv_title_left);
        titleCenterText = (TextView) findViewById(R.id.tv_title_center);
        poiListView = (ListView) findViewById(R.id.list_poi);
        addressSearchInput = (EditText) findViewById(R.id.et_address_search);
        cancelButton = (TextView) findViewById(R.id.tv_cancel);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.sm_refresh);

        // The header is inflated with no parent and joins the list only when a first page of
        // results arrives, so it can't be tapped before then.
        headerView = getLayoutInflater().inflate(R.layout.header_my_location, null, false);
        streetText = (TextView) headerView.findViewById(R.id.tv_location_street);
        if(fromChat){
            titleCenterText.setText(R.string.location_share);
        }else {
            titleCenterText.setText(R.string.location_here);
        }
        initListeners();
        setupTitleBar(titleLayout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadmoreListener(this);
    }

    private void initListeners(){
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The header returns the last fix; placeName is not touched here, so it keeps any
                // value set by an earlier row tap, or null.
                selectedAddress = address;
                selectedLatitude = latitude;
                selectedLongitude = longitude;
                if(fromChat){
                    aMap.getMapScreenShot(ActivityGetMyLocation.this);
                }else{
                    returnResult(address,latitude,longitude,null);
                }
            }
        });

        addressSearchInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelButton.setVisibility(View.VISIBLE);
            }
        });

        addressSearchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId){
                    case EditorInfo.IME_ACTION_SEARCH:
                        searchByKeyword();
                        DeviceUtils.hideSoftKeyboard(getApplicationContext(),v);
                        break;
                    default:
                        break;
                }
                // Returning true consumes every editor action, searching only for
                // IME_ACTION_SEARCH.
                return true;
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelButton.setVisibility(View.GONE);
                DeviceUtils.hideSoftKeyboard(getApplicationContext(),v);
            }
        });

        poiListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ListView reports id -1 for header rows, so this guard skips them; for other rows
                // the id is passed to getPoiItem as the index.
                if(id >= 0){
                    PoiItem item = poiAdapter.getPoiItem((int) id);
                    placeName = item.getTitle();
                    selectedAddress = item.getSnippet();
                    selectedLatitude = item.getLatLonPoint().getLatitude();
                    selectedLongitude = item.getLatLonPoint().getLongitude();
                    if(fromChat){
                        aMap.getMapScreenShot(ActivityGetMyLocation.this);
                    }else{
                        returnResult(selectedAddress,selectedLatitude,selectedLongitude,null);
                    }
                }
            }
        });

        poiListView.setDividerHeight(0);
    }

    private void searchByKeyword() {
        searchKeyword = addressSearchInput.getText().toString();
        if(TextUtils.isEmpty(searchKeyword)){
            Toast.makeText(this, "请输入要搜索内容", Toast.LENGTH_SHORT).show();
        }else{
            // cityName is only set in handleLocation, so keyword search needs one successful fix
            // first.
            if(searchPoint != null && cityName != null){
                // The keyword is geocoded within cityName, and onGeocodeSearched then runs the POI
                // search.
                GeocodeQuery query = new GeocodeQuery(searchKeyword, "");
                query.setCity(cityName);
                geocodeSearch.getFromLocationNameAsyn(query);
            }else {
                Toast.makeText(this, "获取定位信息失败",Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void showLoading(){
        showProgressDialog("请稍后...");
    }

    /**
     * One dialog is created lazily and reused, with only its text replaced on later calls.
     */
    private void showProgressDialog(String msg){
        if(progressDialog == null){
            progressDialog = new ToastDialog(this, msg);
        }else{
            progressDialog.setContent(msg);
        }
        progressDialog.show();
    }

    private void hideLoading(){
        if(progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        if (locationClient != null){
            locationClient.onDestroy();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public String getTitleText() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_get_my_location;
    }

    @Override
    public void onMapLoaded() {
        CameraUpdateFactory.zoomTo(16.1f);
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // locationListener is null after deactivate, so fixes that arrive later are ignored.
        if (locationListener != null && amapLocation != null) {
            // A zero getErrorCode() takes the success path; any other value is logged together with
            // getErrorInfo() and shown as a failure.
            if (amapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                locationListener.onLocationChanged(amapLocation);// 显示系统小蓝点
                CameraUpdateFactory.zoomTo(16.1f);
                address = amapLocation.getCity() + amapLocation.getDistrict() + amapLocation.getRoad();
                latitude = amapLocation.getLatitude();
                longitude = amapLocation.getLongitude();
                district = amapLocation.getDistrict();
                // When getCity() is empty, city falls back to the district value.
                if(TextUtils.isEmpty(amapLocation.getCity())){
                    city = district;
                }else{
                    city = amapLocation.getCity();
                }
                this.handleLocation(amapLocation);
            } else {
                Log.e("AmapErr", "定位失败," + amapLocation.getErrorCode() + ": " + amapLocation.getErrorInfo());
                Toast.makeText(ActivityGetMyLocation.this, "定位失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The launching intent is reused as the result. Coordinates are sent as strings, while city,
     * area and place come from fields rather than parameters, and path is added only for the chat
     * flow. The activity finishes afterwards.
     */
    public void returnResult(String address, double latitude,double longitude, String path){
        Intent intent = getIntent();
        intent.putExtra("address", address);
        intent.putExtra("latitude", latitude + "");
        intent.putExtra("longitude", longitude + "");
        intent.putExtra("city",city);
        intent.putExtra("area",district);
        intent.putExtra("place",placeName);
        if(fromChat){
            intent.putExtra("path",path);
        }
        setResult(RESULT_OK, intent);
        LogUtils.logE("onRegeocodeSearched  address:"+address+
                "  area:"+district+"  city:"+city+"  place:"+placeName+
                "  longitude:"+longitude+"  latitude:"+latitude);
        finish();
    }

    private void handleLocation(AMapLocation amapLocation){
        // The header text joins province, city, district and road, while the address field built
        // in onLocationChanged leaves out the province.
        streetText.setText(amapLocation.getProvince() + amapLocation.getCity()+amapLocation.getDistrict()+amapLocation.getRoad());
        cityName = amapLocation.getCity();
        searchPoint = new LatLonPoint(amapLocation.getLatitude(),amapLocation.getLongitude());
        // A new fix restarts paging and searches with an empty keyword around the fixed point.
        pageIndex = 0;
        searchPois("",cityName, searchPoint);
    }

    private void searchPois(String keyword, String city, LatLonPoint point){
        // Each call builds a new query, and onPoiSearched accepts only a result whose query equals
        // the latest one, so responses to earlier calls are dropped.
        poiQuery = new PoiSearch.Query(keyword, "", city);
        // The page is requested first and the index is bumped afterwards. AMap counts pages from 1.
        // After a reset, page 1 is queried and pageIndex becomes 1, which onPoiSearched reads as
        // "replace the list". The next call queries page 2, pageIndex becomes 2, and results are
        // appended.
        poiQuery.setPageNum(pageIndex + 1);
        pageIndex ++;
        poiSearch = new PoiSearch(this, poiQuery);
        // The search is bounded to a 100000-metre radius around the point, with results sorted by
        // distance.
        poiSearch.setBound(new PoiSearch.SearchBound(point, 100000, true));
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.searchPOIAsyn();
        // The loading dialog is shown right after the asynchronous search starts and is hidden
        // when onPoiSearched runs.
        showLoading();
    }

    @Override
    public void activate(LocationSource.OnLocationChangedListener onLocationChangedListener) {
        locationListener = onLocationChangedListener;
        // Only one client exists per activation; deactivate destroys it and sets it to null, so
        // the next activate builds a fresh one.
        if (locationClient == null) {
            locationClient = new AMapLocationClient(this);
            locationOption = new AMapLocationClientOption();
            // 设置定位监听
            locationClient.setLocationListener(this);
            // 设置为高精度定位模式
            locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            locationOption.isNeedAddress();
            locationClient.setLocationOption(locationOption);
            locationOption.setOnceLocation(true);
            locationClient.startLocation();
        }
    }

    @Override
    public void deactivate() {
        locationListener = null;
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        locationClient = null;
    }

    @Override
    public void onPoiSearched(PoiResult result, int rcode) {
        // Each callback stops both refresh animations and turns refresh and load-more back on
        // before the outcome is checked; empty or failed results then turn load-more off again.
        hideLoading();
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadmore();
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadmore(true);
        if(rcode == AMapException.CODE_AMAP_SUCCESS){
            if(result != null && result.getQuery() != null && result.getQuery().equals(poiQuery)){
                poiResult = result;
                poiItems = poiResult.getPois();
                if(poiItems != null && poiItems.size() > 0) {
                    Log.e("sn_",poiItems.toString());
                    // A first page replaces the adapter. The header is removed before setAdapter
                    // and added again after it, so repeated first pages never add it twice.
                    if(pageIndex == 1){
                        poiAdapter = new PoiAdapter(this, poiItems);
                        poiListView.removeHeaderView(headerView);
                        poiListView.setAdapter(poiAdapter);
                        poiListView.addHeaderView(headerView);
                    }else{
                        poiAdapter.addItems(poiItems);
                    }
                }else{
                    // An empty page shows a different message for the first page than for later
                    // pages, but both cases turn off load-more.
                    if(pageIndex == 1){
                        Toast.makeText(this,"没有搜到到相关内容",Toast.LENGTH_SHORT).show();
                        refreshLayout.setEnableRefresh(true);
                        refreshLayout.setEnableLoadmore(false);
                    }else{
                        Toast.makeText(this,"没有更多内容了",Toast.LENGTH_SHORT).show();
                        refreshLayout.setEnableRefresh(true);
                        refreshLayout.setEnableLoadmore(false);
                    }
                }
            }
        }else{
            Toast.makeText(this,"没有搜到到相关内容",Toast.LENGTH_SHORT).show();
            // The failed page is counted in pageIndex, so more can't follow it; a refresh starts over.
            refreshLayout.setEnableLoadmore(false);
        }
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int rcode) {

    }

    @Override
    public void onMapClick(LatLng latLng) {
        // A map tap moves the marker and searches around the tapped point with an empty city.
        // Loading more and refreshing go on around that point, without the last keyword.
        if(latLng != null){
            updateMarker(latLng);
            pageIndex = 0;
            searchKeyword = "";
            searchPoint = new LatLonPoint(latLng.latitude,latLng.longitude);
            searchPois("","", searchPoint);
        }
    }

    /**
     * An existing marker is removed and the method calls itself once with the field now null,
     * which takes the creation branch.
     */
    private void updateMarker(LatLng latLng){
        aMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
        if(locationMarker == null){
            MarkerOptions markerOption = new MarkerOptions();
            markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.redpin));
            markerOption.draggable(false);
            markerOption.position(latLng);
            locationMarker = aMap.addMarker(markerOption);
        }else {
            locationMarker.remove();
            locationMarker = null;
            updateMarker(latLng);
        }
    }

    @Override
    public void onMapScreenShot(Bitmap bitmap) {
        // File names carry a timestamp with second resolution, so two captures within the same
        // second write to the same file.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        if(bitmap == null){
            progressDialog.setContent("获取位置截图数据失败");
            progressDialog.show();
            return;
        }else{
            boolean success = false;
            // set when a failure message has already been shown, so the dialog text is not cleared
            boolean failureShown = false;
            try {
                // Images go to a folder on external storage, which is created first if it is
                // absent.
                String path = Environment.getExternalStorageDirectory() + "/homie/homie_image_cache";
                File folder = new File(path);
                if(!folder.exists())
                {
                    folder.mkdirs();
                }
                path = path + "/location_" + formatter.format(new Date())+".png" ;
                FileOutputStream fos = new FileOutputStream(path);
                // PNG is lossless, so the quality value of 80 has no effect on the output.
                success = bitmap.compress(Bitmap.CompressFormat.PNG, 80, fos);
                try {
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if(success){
                    // On success the result, including the file path, is returned and the activity
                    // finishes.
                    returnResult(selectedAddress,selectedLatitude,selectedLongitude,path);
                }else{
                    failureShown = true;
                    progressDialog.setContent("获取位置信息失败,请重新定位");
                    progressDialog.show();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                failureShown = true;
                progressDialog.setContent("保存位置文件路径错误");
                progressDialog.show();
            } finally {
                // When no failure text was set, including after a successful return, the dialog is
                // shown with empty text.
                if(!failureShown){
                    progressDialog.setContent("");
                    progressDialog.show();
                }
            }
        }
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {

        // deal with the geo code search result
        district = regeocodeResult.getRegeocodeAddress().getProvince();
        // When getCity() is empty, city falls back to the district value.
        if(TextUtils.isEmpty(regeocodeResult.getRegeocodeAddress().getCity())){
            city = district;
        }else{
            city = regeocodeResult.getRegeocodeAddress().getCity();
        }
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
        // deal with the geocoder result of location search
        // A failed geocode (rCode other than 1000) brings no result at all.
        LogUtils.logD("GeocodeResult:  " + (geocodeResult == null ? rCode : geocodeResult.getGeocodeAddressList()));
        // The first geocoded address replaces the search point. With no usable result, the
        // previous point is kept, and the keyword search still runs around it.
        if (geocodeResult != null && geocodeResult.getGeocodeAddressList() != null
                && geocodeResult.getGeocodeAddressList().size() != 0) {
            GeocodeAddress geocodeAddress = geocodeResult.getGeocodeAddressList().get(0);
            searchPoint = geocodeAddress.getLatLonPoint();
        }
        pageIndex = 0;
        searchPois(searchKeyword,cityName,searchPoint);
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        // This resets paging to the first page with the current keyword, city and point.
        reloadPois();
    }

    @Override
    public void onLoadmore(RefreshLayout refreshlayout) {
        // No reset happens here, so the next page after pageIndex is requested and its results are
        // appended.
        searchPois(searchKeyword, cityName, searchPoint);
    }

    private void reloadPois(){
        // Resetting to 0 makes the next result replace the list with page 1 of the current
        // keyword, city and point.
        pageIndex = 0;
        searchPois(searchKeyword, cityName, searchPoint);
    }
}
