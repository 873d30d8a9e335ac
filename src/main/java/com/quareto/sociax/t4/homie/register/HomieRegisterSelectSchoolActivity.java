/*
 * Lets the user pick a school, either from the list passed in through the intent or from a server
 * list loaded by city, narrowed by a substring search, and returns the choice to the caller with
 * RESULT_OK. The full lists (schoolNames, schoolBeans) and the shown lists (filteredNames,
 * filteredSchools) are changed in place and never reassigned after setup, because the adapter
 * holds filteredNames itself and only sees changes after notifyDataSetChanged. onCreate must fill
 * the lists before initView binds the adapter, and the city request runs last because its callback
 * refreshes schoolAdapter.
 */
package com.quareto.sociax.t4.homie.register;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.homieztech.www.R;
import com.quareto.sociax.t4.android.Quareto;
import com.quareto.sociax.t4.android.QuaretoAbscractActivity;
import com.quareto.sociax.t4.android.video.ToastUtils;
import com.quareto.sociax.t4.homie.model.HomieSchoolBean;
import com.quareto.sociax.thinksnsbase.callback.ApiCallbacks;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择学校
 */
public class HomieRegisterSelectSchoolActivity extends QuaretoAbscractActivity {

    private RelativeLayout returnLayout;
    private EditText searchInput;
    private TextView noticeText;
    private RecyclerView searchRecycler;
    private AppCompatButton searchButton;

    /**
     * Full name list, used as the source for every search. filterSchools finds a bean by the same
     * index as its name, so this list and schoolBeans are expected to stay in the same order.
     */
    private List<String> schoolNames;
    /**
     * Names on screen. The adapter is built on this exact list object, so it is cleared and
     * refilled instead of being replaced.
     */
    private ArrayList<String> filteredNames;
    private CommonAdapter<String> schoolAdapter;
    private String cityName;
    private HomieSchoolBean schoolResult;
    /**
     * Null when the intent carries no bean list. In that case only names can be returned.
     */
    protected ArrayList<HomieSchoolBean.DataBean.SchoolBean> schoolBeans;
    /**
     * Beans for the names on screen, in the same order as filteredNames. It stays empty when there
     * are no beans, and the click handler checks for that.
     */
    private ArrayList<HomieSchoolBean.DataBean.SchoolBean> filteredSchools;

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // onCreateNoTitle stands in for super.onCreate here, which is why the MissingSuperCall lint
        // check is suppressed.
        super.onCreateNoTitle(savedInstanceState);

        // Created before the intent is read, so filteredSchools is still an empty list when no
        // beans are supplied.
        filteredSchools = new ArrayList<>();
        filteredNames = new ArrayList<>();
        schoolNames = getIntentBundle().getStringArrayList("SCHOOL_RETURN_DATA");
        schoolBeans = getIntentBundle().getParcelableArrayList("bundle_school_bean_data");
        if (schoolBeans != null) {
            // ArrayList.clone is a shallow copy: the beans are shared, but the list is separate,
            // so clearing filteredSchools during a search leaves schoolBeans intact.
            filteredSchools = (ArrayList<HomieSchoolBean.DataBean.SchoolBean>) schoolBeans.clone();
        }
        filteredNames.addAll(schoolNames);
        cityName = getIntent().getStringExtra("bundle_city_name");
        initView();

        // With a city given, the intent lists are shown first and are then replaced in place once
        // the server answers.
        if (!TextUtils.isEmpty(cityName)) {
            loadSchoolsByCity();
        }
    }

    @Override
    protected boolean isTitleEnabled() {
        return true;
    }

    @Override
    public String getTitleText() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_homie_register_select_school;
    }

    private void initView() {
        // Must run before setAdapter below, which needs schoolAdapter to exist.
        initAdapter();
        searchButton = (AppCompatButton) findViewById(R.id.btn_search);
        searchInput = (EditText) findViewById(R.id.et_school_search);
        noticeText = (TextView) findViewById(R.id.tv_notice);
        returnLayout = (RelativeLayout) findViewById(R.id.rl_return);
        searchRecycler = (RecyclerView) findViewById(R.id.rcyl_search_school);


        setupTitleBar(returnLayout);

        searchRecycler.setAdapter(schoolAdapter);
        searchRecycler.setLayoutManager(new LinearLayoutManager(this, OrientationHelper.VERTICAL, false));

        //注册点击事件
        returnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes input that is only spaces count as empty, so it gets the toast
                // instead of matching every name that contains a space.
                String schoolName = searchInput.getText().toString().trim();
                if (TextUtils.isEmpty(schoolName)) {
                    ToastUtils.showToast("搜索关键字不能为空");
                } else {
                    filterSchools(schoolName);
                }
            }
        });
    }

    private void initAdapter() {
        schoolAdapter = new CommonAdapter<String>(this, R.layout.item_school_search, filteredNames) {
            @Override
            protected void convert(ViewHolder holder, String s, int position) {
                holder.setText(R.id.tv_school_loaction, s);
            }
        };

        schoolAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                Intent intent = new Intent();
                // position indexes the names on screen. The matching bean is at the same position
                // in filteredSchools.
                intent.putExtra("SCHOOL_MAJOR_DATA", filteredNames.get(position));
                // An empty bean list means the caller gets only the name, for example when the
                // intent supplied names but no beans.
                if (filteredSchools.size() != 0) {
                    intent.putExtra("bundle_school_data", filteredSchools.get(position));
                }
                setResult(Activity.RESULT_OK, intent);
                finish();
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
    }

    /**
     * Parses the response into HomieSchoolBean and rebuilds all four lists from its school list.
     * Any active search is dropped: names and beans both go back to the full server list, while
     * noticeText keeps whatever it last showed.
     */
    public void loadSchoolsByCity() {
        Quareto.getInstance().getSchoolApi().getSchoolsByCity(cityName, new ApiCallbacks.ResultCallback() {
            @Override
            public void onSuccess(Object o) {
                String result = (String) o;
                Gson gson = new Gson();
                schoolResult = gson.fromJson(result, HomieSchoolBean.class);

                // Created on demand so that later searches also find beans after a load that
                // started with no beans from the intent.
                if (schoolBeans == null) {
                    schoolBeans = new ArrayList<>();
                }
                schoolBeans.clear();
                schoolBeans.addAll(schoolResult.getData().getSchool());
                filteredSchools.clear();
                filteredSchools.addAll(schoolBeans);

                // Cleared in place, which also changes the list object that came from the intent
                // bundle.
                schoolNames.clear();
                for (HomieSchoolBean.DataBean.SchoolBean schoolBean : schoolBeans) {
                    schoolNames.add(schoolBean.getName());
                }
                filteredNames.clear();
                filteredNames.addAll(schoolNames);
                schoolAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Object o) {
                ToastUtils.showToast((String) o);
            }
        });
    }

    /**
     * 按关键字过滤学校
     *
     * @param schoolName 搜索关键字
     */
    private void filterSchools(String schoolName) {

        // Rebuilds both shown lists from the full lists with a case-sensitive String.contains. For
        // example, names ["A Univ", "B College", "A Tech"] and keyword "A" give ["A Univ", "A
        // Tech"] with the beans at indices 0 and 2.
        filteredNames.clear();
        filteredSchools.clear();

        for (String school : schoolNames) {
            if (school.contains(schoolName)) {
                filteredNames.add(school);
                // indexOf returns the first match, so with duplicate names each hit takes the bean
                // of the first occurrence. With no beans only the names are filtered.
                if (schoolBeans != null)
                    filteredSchools.add(schoolBeans.get(schoolNames.indexOf(school)));
            }
        }

        // The label switches to the search-result text and is not switched back by later loads.
        noticeText.setText("搜索结果");
        schoolAdapter.notifyDataSetChanged();

    }

}
