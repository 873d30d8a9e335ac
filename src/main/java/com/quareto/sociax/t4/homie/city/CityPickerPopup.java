/*
 * Shows a bottom popup with up to three scrolling wheels for picking a province, a city and an
 * area, fed by a province list and two maps keyed by the parent's title. The constructors seed the
 * selected names from the first entries and build the window and buttons, but the wheels get
 * adapters only in showAtBottom, which dims the activity window, shows the popup and then calls
 * setupWheels. Wheel changes cascade downward: a new province reloads the city and area wheels at
 * index 0, and a new city reloads the area wheel. Confirm builds an address string chosen by
 * selectType and passes it with the stored indices to the listener; any dismissal restores the
 * window alpha.
 */
package com.quareto.sociax.t4.homie.city;

import android.app.Activity;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.homieztech.www.R;
import com.quareto.sociax.t4.android.widget.wheelview.OnWheelChangedListener;
import com.quareto.sociax.t4.android.widget.wheelview.OnWheelScrollListener;
import com.quareto.sociax.t4.android.widget.wheelview.WheelView;
import com.quareto.sociax.t4.homie.model.HomieCityBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CityPickerPopup implements OnWheelChangedListener, OnWheelScrollListener {

    private PopupWindow popupWindow;

    /**
     * 选择器类型，0 完整地址 选择器，1 城市选择器，2 省级地址选择器，3 省市选择器
     */
    private int selectType = 3;
    /**
     * Top-level rows; cityMap is keyed by a province title and areaMap by a city title.
     */
    private List<HomieCityBean> provinceList;

    private Map<String, List<HomieCityBean>> cityMap;

    private Map<String, List<HomieCityBean>> areaMap;


    /**
     * window显示动画样式
     */
    private int animationStyle;

    private CityWheelAdapter provinceAdapter;
    private CityWheelAdapter cityAdapter;
    private CityWheelAdapter areaAdapter;
    private Activity activity;

    private TextView cancelView;
    private TextView confirmView;
    private WheelView provinceWheel;
    private WheelView cityWheel;
    private WheelView areaWheel;

    private String selectedProvince;
    private String selectedCity;
    private String selectedArea;

    /**
     * Updated only in onWheelChanged from its newValue, so each index stays 0 until its wheel
     * fires a change.
     */
    private int provinceIndex;
    private int cityIndex;
    private int areaIndex;


    private WheelPickerPopup.DismissListener dismissListener;

    public interface OnCitySelectedListener {

        /**
         * 地址点击确定按钮后调用
         *
         * @param address      选中的地址信息
         * @param provinceIndex 选中省份的位置
         * @param cityIndex     选中城市的位置
         * @param areaIndex     选中区的位置
         * @param streetIndex   街道位置，始终为 0
         */
        public void onCitySelected(String address, int provinceIndex, int cityIndex, int areaIndex, int streetIndex);
    }

    private OnCitySelectedListener listener;

    /**
     * Precondition: provinceList must be non-empty, cityMap must hold a non-empty list for the
     * first province's title, and areaMap a non-empty list for that first city's title; otherwise
     * get(0) or a null map entry throws here. This form keeps the default selectType of 3.
     */
    public CityPickerPopup(Activity activity, List<HomieCityBean> provinceList, Map<String, List<HomieCityBean>> cityMap, Map<String, List<HomieCityBean>> areaMap,
                           int animStyle, int width, int height) {
        this.activity = activity;
        this.cityMap = cityMap;
        this.areaMap = areaMap;
        this.provinceList = provinceList;
        this.animationStyle = animStyle;
        selectedProvince = provinceList.get(0).getTitle();
        selectedCity = cityMap.get(selectedProvince).get(0).getTitle();
        selectedArea = areaMap.get(selectedCity).get(0).getTitle();
        createPopup(width, height);
    }

    public CityPickerPopup(Activity activity, List<HomieCityBean> provinceList, Map<String, List<HomieCityBean>> cityMap, Map<String, List<HomieCityBean>> areaMap,
                           int animStyle, int width, int height, int selectType) {
        // Set before createPopup, which reads it to decide whether the area wheel is hidden.
        this.selectType = selectType;
        this.activity = activity;
        this.cityMap = cityMap;
        this.areaMap = areaMap;
        this.provinceList = provinceList;
        this.animationStyle = animStyle;
        selectedProvince = provinceList.get(0).getTitle();
        selectedCity = cityMap.get(selectedProvince).get(0).getTitle();
        selectedArea = areaMap.get(selectedCity).get(0).getTitle();
        createPopup(width, height);
    }

    public void setListener(OnCitySelectedListener listener) {
        this.listener = listener;
    }

    private void createPopup(int width, int height) {
        // Inflated with no parent, so the PopupWindow width and height passed in decide the size.
        View popupView = LayoutInflater.from(activity).inflate(R.layout.homie_city_popwindow, null);
        cancelView = (TextView) popupView.findViewById(R.id.pick_pop_cancel_tv);
        confirmView = (TextView) popupView.findViewById(R.id.pick_pop_confirm_tv);
        provinceWheel = (WheelView) popupView.findViewById(R.id.wv_province);
        cityWheel = (WheelView) popupView.findViewById(R.id.wv_city);
        areaWheel = (WheelView) popupView.findViewById(R.id.wv_area);
        popupWindow = new PopupWindow(popupView, width, height);

        // Only type 0 needs the area wheel; the city wheel stays visible for every type.
        if (selectType != 0) {
            areaWheel.setVisibility(View.GONE);
        }
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        // Zero means no style was given, so the window keeps its default animation.
        if (animationStyle != 0) {
            popupWindow.setAnimationStyle(animationStyle);
        }
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Runs on every dismissal, whether by confirm, cancel or an outside touch, taking
                // the alpha from 0.8 back to 1.0.
                restoreAlpha();
                if (dismissListener != null)
                    dismissListener.onDismiss();
            }
        });
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    String address = "";
                    // Example: with selectType 3, province "A" and city "B" the address is "A B";
                    // type 0 with area "C" gives "A B C". A value outside 0 to 3 leaves the
                    // address empty.
                    switch (selectType) {
                        case 0:
                            address = selectedProvince + " " + selectedCity + " " + selectedArea;
                            break;
                        case 1:
                            address = selectedCity;
                            break;
                        case 2:
                            address = selectedProvince;
                            break;
                        case 3:
                            address = selectedProvince + " " + selectedCity;
                    }
                    listener.onCitySelected(address, provinceIndex, cityIndex, areaIndex, 0);
                }
                popupWindow.dismiss();
            }
        });
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared names are rebuilt by setupWheels on the next showAtBottom.
                selectedProvince = "";
                selectedCity = "";
                selectedArea = "";
                popupWindow.dismiss();
            }
        });

    }

    /**
     * Runs on every show, so each wheel is reset to index 0 and given a new adapter, and the
     * selected names are read back from the adapters rather than kept from the last session.
     */
    private void setupWheels() {
        // 相关属性参照 WheelView
        provinceAdapter = new CityWheelAdapter(activity, provinceList, 0, 24, 18);
        provinceWheel.setViewAdapter(provinceAdapter);
        provinceWheel.setVisibleItems(3);
        provinceWheel.setCurrentItem(0);
        provinceWheel.addChangingListener(this);
        provinceWheel.addScrollingListener(this);
        selectedProvince = (String) provinceAdapter.getItemText(provinceWheel.getCurrentItem());
        highlightSelected(selectedProvince, provinceAdapter);
        // Child lists are found by the title just read from the parent wheel, which is why each
        // name must be set before the next adapter is built.
        cityAdapter = new CityWheelAdapter(activity, cityMap.get(selectedProvince), 0, 24, 18);
        cityWheel.setViewAdapter(cityAdapter);
        cityWheel.setVisibleItems(3);
        cityWheel.setCurrentItem(0);
        cityWheel.addChangingListener(this);
        cityWheel.addScrollingListener(this);
        selectedCity = (String) cityAdapter.getItemText(cityWheel.getCurrentItem());
        highlightSelected(selectedCity, cityAdapter);
        areaAdapter = new CityWheelAdapter(activity, areaMap.get(selectedCity), 0, 24, 18);
        areaWheel.setViewAdapter(areaAdapter);
        areaWheel.setVisibleItems(3);
        areaWheel.setCurrentItem(0);
        areaWheel.addChangingListener(this);
        areaWheel.addScrollingListener(this);
        selectedArea = (String) areaAdapter.getItemText(areaWheel.getCurrentItem());
        highlightSelected(selectedArea, areaAdapter);
    }



    @Override
    public void onWheelChanged(WheelView wheel, int oldValue, int newValue) {
        if (wheel == provinceWheel) {
            selectedProvince = (String) provinceAdapter.getItemText(wheel.getCurrentItem());
            highlightSelected(selectedProvince, provinceAdapter);
            provinceAdapter.setSelectedIndex(newValue);
            provinceIndex = newValue;
            // A province with no cityMap entry gets an empty list, so the city adapter shows zero
            // rows and selectedCity becomes empty; the area list is then looked up under that
            // empty title.
            List<HomieCityBean> cities = new ArrayList<HomieCityBean>();
            if (cityMap.get(provinceList.get(newValue).getTitle()) != null) {
                cities = cityMap.get(provinceList.get(newValue).getTitle());
            }
            cityAdapter = new CityWheelAdapter(activity, cities, 0, 24, 18);
            if(cities.size()!=0)
            {
                selectedCity = cities.get(0).getTitle();
            }else{
                selectedCity = "";
            }
            // Setting a new adapter alone does not move the wheel, so it is put back at the first
            // row to match the name chosen above.
            cityWheel.setViewAdapter(cityAdapter);
            cityWheel.setCurrentItem(0);
            cityAdapter.setSelectedIndex(0);
            List<HomieCityBean> areas = new ArrayList<HomieCityBean>();
            if (areaMap.get(selectedCity) != null) {
                areas = areaMap.get(selectedCity);
            }
            areaAdapter = new CityWheelAdapter(activity, areas, 0, 24, 18);
            if(areas.size()!=0)
            {
                selectedArea = areas.get(0).getTitle();
            }else{
                selectedArea = "";
            }
            areaWheel.setViewAdapter(areaAdapter);
            areaWheel.setCurrentItem(0);
            areaAdapter.setSelectedIndex(0);
        } else if (wheel == cityWheel) {
            // A city change cascades only to the area wheel; the province choice is left as it is.
            selectedCity = (String) cityAdapter.getItemText(wheel.getCurrentItem());
            highlightSelected(selectedCity, cityAdapter);
            cityAdapter.setSelectedIndex(newValue);
            cityIndex = newValue;
            List<HomieCityBean> areas = new ArrayList<HomieCityBean>();
            if (areaMap.get(selectedCity) != null) {
                areas = areaMap.get(selectedCity);
            }
            areaAdapter = new CityWheelAdapter(activity, areas, 0, 24, 18);
            if(areas.size()!=0)
            {
                selectedArea = areas.get(0).getTitle();
            }else{
                selectedArea = "";
            }
            areaWheel.setViewAdapter(areaAdapter);
            areaWheel.setCurrentItem(0);
            areaAdapter.setSelectedIndex(0);
        } else if (wheel == areaWheel) {
            // The last level, so nothing below it is reloaded.
            selectedArea = (String) areaAdapter.getItemText(wheel.getCurrentItem());
            areaIndex = newValue;
            highlightSelected(selectedArea, areaAdapter);
            areaAdapter.setSelectedIndex(newValue);
        }
    }

    @Override
    public void onScrollingStarted(WheelView wheel) {
        if (wheel == provinceWheel) {
            selectedProvince = (String) provinceAdapter.getItemText(wheel.getCurrentItem());
            highlightSelected(selectedProvince, provinceAdapter);
        } else if (wheel == cityWheel) {
            selectedCity = (String) cityAdapter.getItemText(wheel.getCurrentItem());
            highlightSelected(selectedCity, cityAdapter);
        } else if (wheel == areaWheel) {
            selectedArea = (String) areaAdapter.getItemText(wheel.getCurrentItem());
            highlightSelected(selectedArea, areaAdapter);
        }
    }

    @Override
    public void onScrollingFinished(WheelView wheel) {
    }

    /**
     * Compares by displayed text, so rows sharing the same title are all emphasised. currentText
     * must be non-null; the adapter's getItemText never returns null. Each view the adapter holds
     * is cast to TextView, so the item layout's views must be TextViews.
     */
    public void highlightSelected(String currentText, CityWheelAdapter adapter) {
        ArrayList<View> items = adapter.getItemViews();
        int count = items.size();
        for (int i = 0; i < count; i++) {
            TextView textView = (TextView) items.get(i);
            if (currentText.equals(textView.getText().toString())) {
                textView.setTextSize(24);
                textView.setTextColor(activity.getResources().getColor(R.color.homie_text_white_light));
                textView.setAlpha(1f);
            } else {
                textView.setTextColor(activity.getResources().getColor(R.color.homie_unselect_gray));
                textView.setTextSize(18);
                textView.setAlpha(0.32f);
            }
        }
    }

    protected void restoreAlpha() {
        setWindowAlpha(1.0f);
    }

    /**
     * Changes the activity window itself, not the popup, so the whole screen behind the popup dims
     * or brightens. verticalMargin is set on every call, including the restore.
     */
    private void setWindowAlpha(float value) {
        WindowManager.LayoutParams wlp = activity.getWindow().getAttributes();
        wlp.alpha = value;
        wlp.verticalMargin= 100;
        activity.getWindow().setAttributes(wlp);
    }

    public void showAtBottom(View parent) {
        // Order matters: the window is dimmed first, and the wheels are built only after the popup
        // is on screen.
        dimBackground();
        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        setupWheels();
        // Build.VERSION_CODES.N is API level 24; on that level the extra update call is skipped.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.N) {
            popupWindow.update();
        }
    }

    /**
     * 背景变暗操作
     */
    protected void dimBackground() {
        // Undone by restoreAlpha in the dismiss listener.
        setWindowAlpha(0.8f);
    }
}
