/*
 * Builds a full-width drop-down panel that lets the user pick an event category from a four-column
 * grid, preview up to three users in each of two recommendation rows, and open search,
 * people-details, card or event-creation screens. The constructor stores the activity, the event
 * list, two CongenialBean sets and a selection listener. initViews then inflates the layout, wires
 * the clickable views, fills both user rows through the refresh methods and creates the
 * PopupWindow. show marks the current category, shifts the content down and displays the window at
 * the top of the given root view. Closing by onClick, by a category pick or by the pull-down icon
 * runs the dismiss listener, which resets the activity window's alpha and vertical margin before
 * calling the optional DismissCallback.
 */
package com.quareto.sociax.t4.homie.city;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.homieztech.www.R;
import com.quareto.sociax.modle.CongenialBean;
import com.quareto.sociax.t4.android.event.EventCreateActivity;
import com.quareto.sociax.t4.android.findpeople.ActivityFindPeopleDetails;
import com.quareto.sociax.t4.android.findpeople.ActivitySearchUser;
import com.quareto.sociax.t4.component.GlideCircleTransform;
import com.quareto.sociax.t4.homie.card.HomieCardActivity;
import com.quareto.sociax.t4.model.EventCiModel;
import com.quareto.sociax.thinksnsbase.activity.widget.BadgeView;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

public class EventFindPopup implements View.OnClickListener {

    private View popupView;
    private PopupWindow popupWindow;
    private LayoutInflater inflater;
    private TextView postButton;
    private RelativeLayout peopleSearchLayout;
    private ConstraintLayout rootLayout;
    private ImageView inclinationAvatar1, inclinationAvatar2, inclinationAvatar3;
    /**
     * Built on the first refresh call, so index i addresses the i-th of the three inclination
     * slots; the other slot arrays follow the same rule.
     */
    private ImageView[] inclinationAvatars;
    private ImageView inclinationGroup1, inclinationGroup2, inclinationGroup3;
    private ImageView[] inclinationGroupIcons;
    private TextView[] inclinationNameViews;
    private ImageView pullDownIcon;
    private LinearLayout otherLayout;
    private View dismissView;
    private TextView inclinationName1, inclinationName2, inclinationName3;
    private ImageView knowAvatar1, knowAvatar2, knowAvatar3;
    private ImageView[] knowAvatars;
    private ImageView knowGroup1, knowGroup2, knowGroup3;
    private ImageView[] knowGroupIcons;
    private TextView knowName1, knowName2, knowName3;
    private TextView[] knowNameViews;
    private TextView topRelyText;
    private TextView noInclinationText;
    private TextView noKnowText;
    private RecyclerView categoryRecycler;
    private Activity activity;
    /**
     * Each bean holds the user list for one row. The refresh methods replace them, and onClick
     * reads the current ones to collect uids.
     */
    private CongenialBean inclinationBean, knowBean;
    /**
     * Data for the category grid; the adapter is built over this list in initViews.
     */
    private List<EventCiModel> eventList;
    private CommonAdapter<EventCiModel> eventTagAdapter;
    private ItemSelectListener itemSelectListener;
    /**
     * Position of the category drawn as selected. Only show writes it, and the grid compares it
     * with each row's position when binding.
     */
    private int selectedPosition;
    private RelativeLayout possibleKnowLayout, inclinationLayout;
    private DismissCallback dismissCallback;
    private TextView locationText;
    private BadgeView badgeView;
    /**
     * Stored on every setBadgeNumber call, even when the layout has no badge view to update.
     */
    private int badgeCount;
    private MagicIndicator homieIndicator;

    /**
     * The parameter order is the reverse of the field order: knowBean fills the "possible know" slots
     * and inclinationBean fills the inclination slots. initViews runs here, so all views and the
     * popup exist before any public method is called.
     */
    public EventFindPopup(Activity activity, List<EventCiModel> eventList, CongenialBean knowBean,
                          CongenialBean inclinationBean, ItemSelectListener selectListener) {
        inflater = LayoutInflater.from(activity);
        this.activity = activity;
        this.eventList = eventList;
        this.knowBean = knowBean;
        this.inclinationBean = inclinationBean;
        this.itemSelectListener = selectListener;
        initViews();
    }

    /**
     * Does nothing when the layout has no tv_event_location view.
     */
    public void setLocationText(String location) {
        if (locationText != null) {
            locationText.setText(location);
        }
    }

    public void setBadgeNumber(int count) {
        badgeCount = count;
        if (badgeView != null) {
            badgeView.setBadgeCount(count);
        }
    }

    @Override
    public void onClick(View view) {
        // Dismissal comes first for every click routed here. The panel is closed, and its dismiss
        // listener has run, before any screen is started.
        popupWindow.dismiss();
        switch (view.getId()) {
            case R.id.dismiss_view:
                popupWindow.dismiss();
                break;
            case R.id.rl_people_search:
                Intent intent = new Intent(activity, ActivitySearchUser.class);
                intent.putExtra("type", 119);
                activity.startActivity(intent);
                break;
            case R.id.tv_top_rely:
                Intent detailsIntent = new Intent(activity, ActivityFindPeopleDetails.class);
                detailsIntent.putExtra("type", 173);
                detailsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(detailsIntent);
                break;
            case R.id.rl_inclination_view:
                // Collects every uid in the bean, not only the three shown, in list order; an
                // empty list opens nothing. Example: users with uids 5, 9 and 12 give people=[5,
                // 9, 12] with title 1002.
                List<CongenialBean.DataBean> data = inclinationBean.getData();
                if (data.size() != 0) {
                    ArrayList<Integer> uids = new ArrayList<>();
                    for (CongenialBean.DataBean bean : data) {
                        uids.add(bean.getUid());
                    }
                    Intent inclinationIntent = new Intent(activity, HomieCardActivity.class);
                    inclinationIntent.putIntegerArrayListExtra("people", uids);
                    inclinationIntent.putExtra("title", 1002);
                    activity.startActivity(inclinationIntent);
                }
                break;
            case R.id.rl_possible_know:
                // Same flow as the inclination row, but over knowBean and with title 1003.
                List<CongenialBean.DataBean> knowData = knowBean.getData();
                if (knowData.size() != 0) {
                    ArrayList<Integer> knowUids = new ArrayList<>();
                    for (CongenialBean.DataBean bean : knowData) {
                        knowUids.add(bean.getUid());
                    }
                    Intent knowIntent = new Intent(activity, HomieCardActivity.class);
                    knowIntent.putIntegerArrayListExtra("people", knowUids);
                    knowIntent.putExtra("title", 1003);
                    activity.startActivity(knowIntent);
                }
                break;
            case R.id.tv_event_post:
                activity.startActivity(new Intent(activity, EventCreateActivity.class));
                break;
        }
    }

    /**
     * 初始化弹窗视图
     */
    private void initViews() {
        // Inflated with a null parent, so the PopupWindow created at the end of this method is the
        // view's only container.
        popupView = inflater.inflate(R.layout.event_finde_pop, null);
        postButton = popupView.findViewById(R.id.tv_event_post);
        badgeView = popupView.findViewById(R.id.bd_view);
        locationText = popupView.findViewById(R.id.tv_event_location);
        noInclinationText = popupView.findViewById(R.id.no_inclination);
        noKnowText = popupView.findViewById(R.id.no_possible);
        peopleSearchLayout = popupView.findViewById(R.id.rl_people_search);
        rootLayout = popupView.findViewById(R.id.rl_all_view);
        inclinationAvatar1 = popupView.findViewById(R.id.iv_inclination_one);
        inclinationAvatar2 = popupView.findViewById(R.id.iv_inclination_two);
        inclinationAvatar3 = popupView.findViewById(R.id.iv_inclination_three);
        inclinationGroup1 = popupView.findViewById(R.id.iv_inclination_one_group);
        inclinationGroup2 = popupView.findViewById(R.id.iv_inclination_two_group);
        inclinationGroup3 = popupView.findViewById(R.id.iv_inclination_three_group);
        pullDownIcon = popupView.findViewById(R.id.iv_pull_down);
        otherLayout = popupView.findViewById(R.id.ll_other_view);
        dismissView = popupView.findViewById(R.id.dismiss_view);
        inclinationName1 = popupView.findViewById(R.id.tv_inclination_one);
        inclinationName2 = popupView.findViewById(R.id.tv_inclination_two);
        inclinationName3 = popupView.findViewById(R.id.tv_inclination_three);
        knowAvatar1 = popupView.findViewById(R.id.iv_know_find_one);
        knowAvatar2 = popupView.findViewById(R.id.iv_know_find_two);
        knowAvatar3 = popupView.findViewById(R.id.iv_know_find_three);
        knowGroup1 = popupView.findViewById(R.id.iv_know_find_one_group);
        knowGroup2 = popupView.findViewById(R.id.iv_know_find_two_group);
        knowGroup3 = popupView.findViewById(R.id.iv_know_find_three_group);
        knowName1 = popupView.findViewById(R.id.tv_know_find_one);
        knowName2 = popupView.findViewById(R.id.tv_know_find_two);
        knowName3 = popupView.findViewById(R.id.tv_know_find_three);
        topRelyText = popupView.findViewById(R.id.tv_top_rely);
        categoryRecycler = popupView.findViewById(R.id.ry_cate);
        possibleKnowLayout = popupView.findViewById(R.id.rl_possible_know);
        inclinationLayout = popupView.findViewById(R.id.rl_inclination_view);
        homieIndicator = popupView.findViewById(R.id.magic_homie);

        // The pull-down icon only closes the panel and uses its own listener instead of onClick.
        pullDownIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        topRelyText.setOnClickListener(this);
        postButton.setOnClickListener(this);
        peopleSearchLayout.setOnClickListener(this);
        possibleKnowLayout.setOnClickListener(this);
        inclinationLayout.setOnClickListener(this);

        dismissView.setOnClickListener(this);
        // The three tab titles are fixed. getCount reads their size and getTitleView reads them by
        // index.
        List<String> tabTitles = new ArrayList<>();
        tabTitles.add("消息");
        tabTitles.add("发现");
        tabTitles.add("关注");

        CommonNavigator commonNavigator = new CommonNavigator(activity);
        // Adjust mode spreads the tabs evenly across the indicator's width.
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return tabTitles == null ? 0 : tabTitles.size();
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setColors(activity.getResources().getColor(R.color.homie_purple));
                // The underline is sized to the tab text, 3 high with a corner radius of 1.
                indicator.setMode(LinePagerIndicator.MODE_WRAP_CONTENT);
                indicator.setLineHeight(3.0f);
                indicator.setRoundRadius(1);
                return indicator;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ColorTransitionPagerTitleView title = new ColorTransitionPagerTitleView(context);
                title.setNormalColor(activity.getResources().getColor(R.color.homie_text_gray));
                title.setSelectedColor(activity.getResources().getColor(R.color.homie_text_white_light));
                title.setTextSize(18.0f);
                title.setText(tabTitles.get(index));
                title.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
                return title;
            }
        });
        homieIndicator.setNavigator(commonNavigator);
        // Marks index 1, the middle of the three tabs, as current when the panel is built.
        homieIndicator.onPageSelected(1);

        // Runs after all findViewById calls, because the refresh methods build their slot arrays
        // from these view fields.
        refreshInclinationList(inclinationBean);
        refreshKnowList(knowBean);

        // convert sets each tag's selected state from selectedPosition, so the current category is
        // drawn differently; the check runs again whenever the adapter rebinds.
        eventTagAdapter = new CommonAdapter<EventCiModel>(activity, R.layout.item_event_tag, eventList) {
            @Override
            protected void convert(ViewHolder holder, EventCiModel eventCiModel, int i) {
                holder.getView(R.id.tv_event_cate_tag).setSelected(i == selectedPosition);
                holder.setText(R.id.tv_event_cate_tag, eventCiModel.getName());
            }
        };

        eventTagAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder viewHolder, int i) {
                itemSelectListener.onItemSelected(i);
                popupWindow.dismiss();
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder viewHolder, int i) {
                return false;
            }
        });
        categoryRecycler.setAdapter(eventTagAdapter);
        // Four columns laid out vertically: for example, ten categories fill rows of 4, 4 and 2.
        categoryRecycler.setLayoutManager(new GridLayoutManager(activity, 4, RecyclerView.VERTICAL, false));

        // Full width and as tall as its content. The click listeners above refer to popupWindow
        // but only read it when clicked, after this assignment.
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        // A style of 0 turns off the window's enter and exit animation.
        popupWindow.setAnimationStyle(0);
        // Every way of closing the panel ends here: window attributes are restored first, then the
        // callback runs if one is held.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                onPopupDismissed();
                if (dismissCallback != null) {
                    dismissCallback.onDismissed();
                }
            }
        });

    }

    /**
     * 刷新志趣相投的用户列表
     */
    public void refreshInclinationList(CongenialBean bean) {
        // The bean is stored even when null, and onClick later reads whatever was passed last.
        inclinationBean = bean;
        if (inclinationNameViews == null) {
            inclinationNameViews = new TextView[]{inclinationName1, inclinationName2, inclinationName3};
        }
        if (inclinationAvatars == null) {
            inclinationAvatars = new ImageView[]{inclinationAvatar1, inclinationAvatar2, inclinationAvatar3};
        }
        if (inclinationGroupIcons == null) {
            inclinationGroupIcons = new ImageView[]{inclinationGroup1, inclinationGroup2, inclinationGroup3};
        }
        // Fills at most three slots. Slot i shows user i when the list has more than i entries and
        // is hidden otherwise. Example: two users show slots 0 and 1 and hide the avatar, name and
        // group icon of slot 2. A null bean leaves every slot as it was.
        if (bean != null) {
            for (int i = 0; i < 3; i++) {
                if (i < bean.getData().size()) {
                    CongenialBean.DataBean dataBean = bean.getData().get(i);
                    inclinationAvatars[i].setVisibility(View.VISIBLE);
                    inclinationNameViews[i].setVisibility(View.VISIBLE);

                    Glide.with(activity).load(dataBean.getAvatar().getAvatar_original()).transform(
                            new GlideCircleTransform(activity)
                    ).into(inclinationAvatars[i]);
                    // Only the first user_group entry is loaded as a round icon; a null or empty
                    // group list hides the icon.
                    if (dataBean.getUser_group()!=null&&dataBean.getUser_group().size()!=0){
                        inclinationGroupIcons[i].setVisibility(View.VISIBLE);
                        Glide.with(activity)
                                .load(dataBean.getUser_group().get(0))
                                .transform(new GlideCircleTransform(activity)).into(inclinationGroupIcons[i]);
                    }else {
                        inclinationGroupIcons[i].setVisibility(View.GONE);
                    }
                    // A non-empty remark is shown instead of the user name.
                    inclinationNameViews[i].setText(TextUtils.isEmpty(bean.getData().get(i).getRemark()) ?
                            bean.getData().get(i).getUname() : bean.getData().get(i).getRemark());
                } else {
                    inclinationAvatars[i].setVisibility(View.GONE);
                    inclinationNameViews[i].setVisibility(View.GONE);
                    inclinationGroupIcons[i].setVisibility(View.GONE);
                }
            }
        }
        // The empty-state text appears only for a non-null bean with no users; a null bean hides
        // it.
        if (bean!=null&&bean.getData().size()==0){
            noInclinationText.setVisibility(View.VISIBLE);
        }else {
            noInclinationText.setVisibility(View.GONE);
        }
    }


    /**
     * 刷新可能认识的列表
     */
    public void refreshKnowList(CongenialBean bean) {
        // Mirrors refreshInclinationList for the possible-know row, with the same three-slot,
        // remark-first and empty-state rules.
        knowBean = bean;
        if (knowNameViews == null) {
            knowNameViews = new TextView[]{knowName1, knowName2, knowName3};
        }
        if (knowAvatars == null) {
            knowAvatars = new ImageView[]{knowAvatar1, knowAvatar2, knowAvatar3};
        }
        if (knowGroupIcons == null) {
            knowGroupIcons = new ImageView[]{knowGroup1, knowGroup2, knowGroup3};
        }
        if (bean != null) {
            for (int i = 0; i < 3; i++) {
                if (i < bean.getData().size()) {
                    CongenialBean.DataBean dataBean = bean.getData().get(i);
                    knowAvatars[i].setVisibility(View.VISIBLE);
                    knowNameViews[i].setVisibility(View.VISIBLE);
                    Glide.with(activity).load(dataBean.getAvatar().getAvatar_original()).transform(
                            new GlideCircleTransform(activity)
                    ).into(knowAvatars[i]);
                    if (dataBean.getUser_group()!=null&&dataBean.getUser_group().size()!=0){
                        knowGroupIcons[i].setVisibility(View.VISIBLE);
                        Glide.with(activity)
                                .load(dataBean.getUser_group().get(0))
                                .transform(new GlideCircleTransform(activity)).into(knowGroupIcons[i]);
                    }else {
                        knowGroupIcons[i].setVisibility(View.GONE);
                    }
                    knowNameViews[i].setText(TextUtils.isEmpty(bean.getData().get(i).getRemark()) ?
                            bean.getData().get(i).getUname() : bean.getData().get(i).getRemark());
                } else {
                    knowAvatars[i].setVisibility(View.GONE);
                    knowNameViews[i].setVisibility(View.GONE);
                    knowGroupIcons[i].setVisibility(View.GONE);
                }
            }
        }
        if (bean!=null&&bean.getData().size()==0){
            noKnowText.setVisibility(View.VISIBLE);
        }else {
            noKnowText.setVisibility(View.GONE);
        }
    }

    /**
     * Protected so a subclass can extend dismiss handling; it runs before DismissCallback.
     */
    protected void onPopupDismissed() {
        setWindowAlpha(1.0f);
    }

    /**
     * Sets the activity window's alpha and resets its vertical margin to 0 in a single attribute
     * update.
     */
    private void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        lp.verticalMargin=0.0f;
        activity.getWindow().setAttributes(lp);
    }

    public void show(View rootView, int offset, int currentPos) {
        // otherLayout is made visible again on every show.
        otherLayout.setVisibility(View.VISIBLE);
        selectedPosition = currentPos;
        // Rebinding all rows after setting selectedPosition moves the selected look to currentPos.
        // Example: currentPos 2 selects the third tag and clears the selection on any other tag.
        eventTagAdapter.notifyDataSetChanged();
        // Only the inner content is shifted down by offset; the window itself sits at the top with
        // zero offsets.
        rootLayout.setTranslationY(offset);
        popupWindow.showAtLocation(rootView, Gravity.TOP, 0, 0);
        // update() is skipped on API level 24 only and runs on every other version.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.N) {
            popupWindow.update();
        }

    }

    /**
     * position is the adapter position of the chosen entry in eventList.
     */
    public interface ItemSelectListener {
        void onItemSelected(int position);
    }

    /**
     * Called from the dismiss listener after the window alpha is reset, only when a callback is
     * held.
     */
    public interface DismissCallback {
        void onDismissed();
    }
}
