/*
 * Shows the user's events in three swipeable tabs, each an EventFragment built with one of the
 * codes 1002, 1003 and 1004. A MagicIndicator title strip sits above the ViewPager and is bound to
 * it. The "eCase" extra, which defaults to 1002, chooses the tab that opens first. setupTabs must
 * run before selectInitialTab, because the pager has no adapter until setupTabs sets one.
 */
package com.quareto.sociax.t4.android.event;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;

import com.homieztech.www.R;
import com.quareto.sociax.component.CustomTitle;
import com.quareto.sociax.component.LeftAndRightTitle;
import com.quareto.sociax.t4.adapter.AdapterTabsPage;
import com.quareto.sociax.t4.android.QuaretoAbscractActivity;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

public class EventCategoryActivity extends QuaretoAbscractActivity{
	private ViewPager viewPager;
	/**
	 * Holds one of the codes the fragments are built with; selectInitialTab maps it to a tab
	 * index.
	 */
	private int eCase;
	private MagicIndicator indicator;
	private List<EventFragment> fragments;
	private AdapterTabsPage pagerAdapter;
	private List<String> tabTitles;

	@Override
	public String getTitleText() { return "我的活动"; }

	@Override
	protected int getLayoutId() {
		return R.layout.event_category_activity;
	}

	@Override
	protected CustomTitle createTitle() {
		return new LeftAndRightTitle(R.drawable.btn_back, this);
	}

	@Override
	protected boolean isTitleEnabled() {
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the soft keyboard from opening when the screen starts.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		readIntent();
		initViews();
		setupTabs();
		selectInitialTab();
	}

	private void readIntent(){
		eCase = getIntent().getIntExtra("eCase", 1002);
	}

	private void initViews(){
		viewPager = (ViewPager) findViewById(R.id.event_vp);
		indicator = (MagicIndicator) findViewById(R.id.magic_homie);
	}

	private void setupTabs() {
		// tabTitles and fragments are paired by index, so both lists must keep the same order and
		// length; the navigator takes its tab count from tabTitles alone.
		tabTitles = new ArrayList<>();
		tabTitles.add("我发起的");
		tabTitles.add("我参与的");
		tabTitles.add("我感兴趣的");

		fragments = new ArrayList<>();
		fragments.add(EventFragment.newInstance(1002));
		fragments.add(EventFragment.newInstance(1003));
		fragments.add(EventFragment.newInstance(1004));
		pagerAdapter = new AdapterTabsPage(getSupportFragmentManager());
		pagerAdapter.setData(tabTitles, fragments);
		viewPager.setAdapter(pagerAdapter);

		CommonNavigator navigator = new CommonNavigator(this);
		// Adjust mode spreads the three titles across the indicator's width instead of letting
		// them scroll.
		navigator.setAdjustMode(true);
		navigator.setAdapter(new CommonNavigatorAdapter() {
			@Override
			public int getCount() {
				return null == tabTitles ? 0 : tabTitles.size();
			}

			@Override
			public IPagerTitleView getTitleView(Context context, final int index) {
				ColorTransitionPagerTitleView titleView = new ColorTransitionPagerTitleView(context);
				titleView.setNormalColor(getResources().getColor(R.color.homie_text_gray));
				titleView.setSelectedColor(getResources().getColor(R.color.homie_text_white_light));
				titleView.setTextSize(18);
				titleView.setText(tabTitles.get(index));
				titleView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// index is final, so each listener keeps the tab it was made for; a tap
						// moves the pager there, and ViewPagerHelper.bind keeps the indicator in
						// step.
						viewPager.setCurrentItem(index);
					}
				});
				return titleView;
			}

			@Override
			public IPagerIndicator getIndicator(Context context) {
				LinePagerIndicator indicator = new LinePagerIndicator(context);
				indicator.setColors(getResources().getColor(R.color.homie_purple));
				indicator.setMode(LinePagerIndicator.MODE_WRAP_CONTENT);
				indicator.setLineHeight(3.0f);
				indicator.setRoundRadius(1.0f);
				return indicator;
			}
		});
		indicator.setNavigator(navigator);
		ViewPagerHelper.bind(indicator, viewPager);
	}

	private void selectInitialTab() {
		switch (eCase) {
			// For example, eCase 1003 opens the second tab. A code outside the three cases matches
			// nothing and leaves the pager on its first page.
			case 1002:
				viewPager.setCurrentItem(0);
				break;
			case 1003:
				viewPager.setCurrentItem(1);
				break;
			case 1004:
				viewPager.setCurrentItem(2);
				break;
		}
	}
}
