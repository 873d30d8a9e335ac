/*
 * Lets the user pick habit tags ("兴趣") and target tags ("目标") from two fixed 3-column grids, add
 * custom tags through HomieInitTagActivity, edit or delete them, and save the chosen titles to the
 * server. The TAG_TYPE extra picks the mode: 8001 is registration, which offers skip and goes home
 * after saving, and 8002 is editing, which preselects the tags passed in and returns the final
 * selection as a result. onCreate runs initData, initViews and initAdapters in that order;
 * loadTags is started from initViews, and its callback fills habitChoices and targetChoices and
 * notifies the adapters. Tile clicks store selectedIndex and actionType before showing the shared
 * action sheet, and actionMode (8003 add, 8004 edit) tells onActivityResult whether to insert a
 * tag or rename one.
 */
package com.quareto.sociax.t4.homie.register;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.homieztech.www.R;
import com.quareto.sociax.t4.android.ActivityHome;
import com.quareto.sociax.t4.android.Quareto;
import com.quareto.sociax.t4.android.QuaretoAbscractActivity;
import com.quareto.sociax.t4.android.video.ToastUtils;
import com.quareto.sociax.t4.homie.model.HomieHabitTagsBean;
import com.quareto.sociax.t4.util.LogUtils;
import com.quareto.sociax.thinksnsbase.callback.ApiCallbacks;
import com.quareto.sociax.thinksnsbase.utils.PrefUtils;
import com.quareto.tschat.widget.ActionPopupWindow;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;

/**
 * Acts as the click listener for the return arrow, the next/save text and the skip text,
 * dispatching on view id in onClick.
 */
public class HomieRegisterHabitActivity extends QuaretoAbscractActivity implements View.OnClickListener {
    private RecyclerView habitRecycler, targetRecycler;
    private RelativeLayout returnLayout;
    private ImageView returnImage;
    private CommonAdapter<HomieHabitTagsBean.ChildBean> habitAdapter, targetAdapter;
    /**
     * Backing lists for the two adapters. Once loaded, the last entry of each is an empty-title
     * placeholder drawn as "+", and added tags are inserted before it.
     */
    private List<HomieHabitTagsBean.ChildBean> habitChoices = new ArrayList<>(),
            targetChoices = new ArrayList<>();
    /**
     * The chosen tags per grid. They start empty, or as copies of the caller's lists in mode 8002,
     * and are sent as the comma-joined titles in saveTags and returned as the result.
     */
    private List<HomieHabitTagsBean.ChildBean> selectedHabits,
            selectedTargets, initialHabitTags, initialTargetTags;
    /**
     * tagType defaults to registration (8001). The two type ids come from the server groups and
     * form the save keys "tags_<id>"; they stay 0 if a group is missing from the response.
     */
    private int habitTypeId, targetTypeId, tagType = 8001;
    private TextView nextText, skipText;
    private ActionPopupWindow actionSheet;

    /**
     * onCreate calls the base class's onCreateNoTitle instead of super.onCreate, so the lint check
     * for a missing super call is suppressed.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreateNoTitle(savedInstanceState);
        // initData must run first because initViews reads tagType. initAdapters needs the
        // RecyclerViews that initViews finds.
        initData();
        initViews();
        initAdapters();
    }

    /**
     * In mode 8002 both HABIT_TAGS and TARGET_TAGS extras are expected, and their entries are
     * copied into fresh lists. Adding to or removing from the selection then changes the new lists
     * rather than the ones read from the intent.
     */
    private void initData() {
        selectedHabits = new ArrayList<>();
        selectedTargets = new ArrayList<>();
        tagType = getIntent().getIntExtra("TAG_TYPE", 8001);
        if (tagType == 8002) {
            initialHabitTags = getIntent().getParcelableArrayListExtra("HABIT_TAGS");
            for (HomieHabitTagsBean.ChildBean bean : initialHabitTags) {
                selectedHabits.add(bean);
            }
            initialTargetTags = getIntent().getParcelableArrayListExtra("TARGET_TAGS");
            for (HomieHabitTagsBean.ChildBean bean : initialTargetTags) {
                selectedTargets.add(bean);
            }
        }
    }

    private void initViews() {
        returnLayout = ((RelativeLayout) findViewById(R.id.rl_return));
        habitRecycler = (RecyclerView) findViewById(R.id.rcyl_habit);
        targetRecycler = (RecyclerView) findViewById(R.id.rcyl_target);
        nextText = (TextView) findViewById(R.id.tv_register_next);
        skipText = (TextView) findViewById(R.id.tv_skip);
        TextView titleText = (TextView) findViewById(R.id.tv_center);
        returnImage = (ImageView) findViewById(R.id.iv_return);
        // Each ternary turns on registration mode: there is no back arrow and no title, the button
        // reads "完成注册" and skip is visible. Any other tagType gets the edit layout, with "保存" and
        // no skip.
        returnImage.setVisibility(tagType == 8001 ? View.GONE : View.VISIBLE);
        titleText.setText(tagType == 8001 ? "" : "设置属性");
        nextText.setText(tagType == 8001 ? "完成注册" : "保存");
        skipText.setVisibility(tagType == 8001 ? View.VISIBLE : View.GONE);
        nextText.setOnClickListener(this);
        skipText.setOnClickListener(this);
        returnImage.setOnClickListener(this);
        // One action sheet serves both grids. Which list "删除" and "编辑" act on depends on the
        // actionType and selectedIndex set by the last custom tile tapped.
        actionSheet = ActionPopupWindow.builder().setActivity(this).setDimAlpha(0.5f)
                .setItem1Text("删除").setItem1Listener(new ActionPopupWindow.Item1Listener() {
                    @Override
                    public void onItemClick() {
                        removeSelectedTag();
                        actionSheet.dismiss();
                    }
                }).setItem1Color(getResources().getColor(R.color.homie_pink_text)).setItem2Text("编辑")
                .setItem2Color(getResources().getColor(R.color.homie_text_white_light))
                .setItem2Listener(new ActionPopupWindow.Item2Listener() {
                    @Override
                    public void onItemClick() {
                        // Marks the next result from HomieInitTagActivity as a rename of the tile
                        // at selectedIndex rather than a new tag. The tile's current title is
                        // passed as the hint.
                        actionMode = 8004;
                        actionSheet.dismiss();
                        if (actionType == 2002) {
                            startTagEdit(2002, habitChoices.get(selectedIndex).getTitle());
                        } else {
                            startTagEdit(2003, targetChoices.get(selectedIndex).getTitle());
                        }

                    }
                }).setBottomText("取消").setBottomColor(getResources().getColor(R.color.homie_text_white))
                .setBottomListener(new ActionPopupWindow.BottomListener() {
                    @Override
                    public void onItemClick() {
                        actionSheet.dismiss();
                    }
                }).build();

        loadTags();
    }

    /**
     * 删除已选定的标签
     */
    private void removeSelectedTag() {
        // Removes the tile at selectedIndex from the selection (by equals) and from the choices.
        // notifyItemRangeChanged rebinds every tile after the gap, so the position each click
        // listener captured is refreshed. For example, after deleting index 2 of 5, the old items
        // 3 and 4 are rebound as 2 and 3.
        switch (actionType) {
            case 2002:
                selectedHabits.remove(habitChoices.get(selectedIndex));
                habitChoices.remove(selectedIndex);
                habitAdapter.notifyItemRemoved(selectedIndex);
                habitAdapter.notifyItemRangeChanged(selectedIndex, habitChoices.size());
                break;
            case 2003:
                selectedTargets.remove(targetChoices.get(selectedIndex));
                targetChoices.remove(selectedIndex);
                targetAdapter.notifyItemRemoved(selectedIndex);
                targetAdapter.notifyItemRangeChanged(selectedIndex, targetChoices.size());
                break;
            default:
                break;
        }
    }

    /**
     * Set by a custom tile's click just before the action sheet shows, then read by
     * removeSelectedTag and the edit path. actionType is 2002 for habits and 2003 for targets.
     */
    private int selectedIndex, actionType;

    /**
     * 初始化兴趣、目标的RecyclerView
     */
    private void initAdapters() {
        // Each bind first clears the selected state, because ViewHolders are reused. A tile then
        // takes one of three paths: the empty-title "+" tile starts an add, a server tag toggles
        // in and out of selectedHabits, and a custom (init) tag stays selected and opens the
        // action sheet.
        habitAdapter = new CommonAdapter<HomieHabitTagsBean.ChildBean>(this, R.layout.item_homie_habit, habitChoices) {
            @Override
            protected void convert(ViewHolder holder, final HomieHabitTagsBean.ChildBean bean, final int position) {
                //先设置初始状态
                holder.getView(R.id.tv_item_habit).setSelected(false);
                if (bean.getTitle().equals("")) {
                    //如果是最后一个标签，即添加标签
                    holder.setText(R.id.tv_item_habit, "+");
                    holder.getView(R.id.tv_item_habit).setSelected(true);
                    holder.getView(R.id.tv_item_habit).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            actionMode = 8003;
                            // Request code 2002 routes the new title back into the habit grid.
                            // actionMode 8003 makes onActivityResult insert it.
                            startTagEdit(2002, "");
                        }
                    });
                } else {
                    if (!bean.isInit()) {
                        //标签非初始标签的，单击会进行选择或取消
                        holder.setOnClickListener(R.id.tv_item_habit, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The view's selected state and the list change together, so the
                                // selection a later save sends matches what is shown.
                                v.setSelected(!v.isSelected());
                                if (v.isSelected())
                                    selectedHabits.add(bean);
                                else
                                    selectedHabits.remove(bean);
                            }
                        });
                    } else {
                        //初始标签始终为选中状态，单击弹出编辑、删除菜单
                        holder.getView(R.id.tv_item_habit).setSelected(true);
                        holder.getView(R.id.tv_item_habit).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                selectedIndex = position;
                                actionType = 2002;
                                actionSheet.show();
                            }
                        });
                    }
                    // Any tile whose id matches a selected tag (at first the tags passed in by the
                    // caller) is shown as selected, including tiles that are not initial tags.
                    if (null != selectedHabits) {
                        for (HomieHabitTagsBean.ChildBean each : selectedHabits) {
                            if (each.getId() == bean.getId()) {
                                holder.getView(R.id.tv_item_habit).setSelected(true);
                                break;
                            }
                        }
                    }
                    holder.setText(R.id.tv_item_habit, bean.getTitle());
                }
            }
        };
        // Add and remove animations play when onActivityResult inserts a tag or removeSelectedTag
        // deletes one.
        habitRecycler.setAdapter(habitAdapter);
        DefaultItemAnimator habitAnimator = new DefaultItemAnimator();
        // Add and remove animations last 500 ms, matching the target grid below.
        habitAnimator.setAddDuration(500);
        habitAnimator.setRemoveDuration(500);
        habitRecycler.setItemAnimator(habitAnimator);
        // Three columns laid out vertically, with scrolling disabled on both axes, so the grid
        // never scrolls on its own.
        habitRecycler.setLayoutManager(new GridLayoutManager(this, 3, LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollHorizontally() {
                return false;
            }

            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        // Same binding rules as the habit grid, applied to targetChoices and selectedTargets, with
        // request code 2003 for add and edit.
        targetAdapter = new CommonAdapter<HomieHabitTagsBean.ChildBean>(this, R.layout.item_homie_habit, targetChoices) {
            @Override
            protected void convert(ViewHolder holder, final HomieHabitTagsBean.ChildBean bean, final int position) {
                holder.getView(R.id.tv_item_habit).setSelected(false);
                if (bean.getTitle().equals("")) {
                    holder.setText(R.id.tv_item_habit, "+");
                    holder.getView(R.id.tv_item_habit).setSelected(true);
                    holder.getView(R.id.tv_item_habit).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            actionMode = 8003;
                            startTagEdit(2003, "");
                        }
                    });
                } else {
                    if (!bean.isInit()) {
                        holder.setOnClickListener(R.id.tv_item_habit, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                v.setSelected(!v.isSelected());
                                if (v.isSelected())
                                    selectedTargets.add(bean);
                                else
                                    selectedTargets.remove(bean);
                            }
                        });
                    } else {
                        holder.getView(R.id.tv_item_habit).setSelected(true);
                        holder.getView(R.id.tv_item_habit).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                selectedIndex = position;
                                actionType = 2003;
                                actionSheet.show();
                            }
                        });
                    }
                    if (null != selectedTargets) {
                        for (HomieHabitTagsBean.ChildBean child : selectedTargets) {
                            if (child.getId() == bean.getId()) {
                                holder.getView(R.id.tv_item_habit).setSelected(true);
                                break;
                            }
                        }
                    }
                    holder.setText(R.id.tv_item_habit, bean.getTitle());
                }
            }
        };
        // Target grid gets the same 500 ms animations and the same non-scrolling 3-column layout
        // as the habit grid.
        targetRecycler.setAdapter(targetAdapter);
        DefaultItemAnimator targetAnimator = new DefaultItemAnimator();
        targetAnimator.setAddDuration(500);
        targetAnimator.setRemoveDuration(500);
        targetRecycler.setItemAnimator(targetAnimator);
        targetRecycler.setLayoutManager(new GridLayoutManager(this, 3, LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollHorizontally() {
                return false;
            }

            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
    }

    /**
     * The unset counts are the number of entries in each choices list whose isInit is false,
     * counted once in loadTags. They set the size limit in onActivityResult. The name strings are
     * rebuilt on every save.
     */
    private int habitUnsetCount, targetUnsetCount;
    private String habitNames, targetNames;

    /**
     * 保存标签
     */
    private void saveTags() {
        // RxJava 1's Observable.from emits synchronously on subscribe when no scheduler is given.
        // habitNames and targetNames are therefore complete before they are added to values below.
        // For example, titles A and B give "A,B," and onCompleted trims it to "A,B". An empty
        // selection leaves "".
        final String habitKey = "tags_" + habitTypeId;
        final String targetKey = "tags_" + targetTypeId;
        Observable.from(selectedHabits).subscribe(new Subscriber<HomieHabitTagsBean.ChildBean>() {
            @Override
            public void onCompleted() {
                // 去掉末尾的逗号
                if (habitNames.length() > 0) {
                    habitNames = habitNames.substring(0, habitNames.length() - 1);
                }
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(HomieHabitTagsBean.ChildBean bean) {
                appendTag(bean);
            }

            public void appendTag(HomieHabitTagsBean.ChildBean bean) {
                habitNames += bean.getTitle() + ",";
            }

            @Override
            public void onStart() {
                super.onStart();
                // Reset on each subscription, so repeated saves do not append to the previous
                // string.
                habitNames = "";
            }
        });
        Observable.from(selectedTargets).subscribe(new Subscriber<HomieHabitTagsBean.ChildBean>() {
            @Override
            public void onCompleted() {
                if (targetNames.length() > 0) {
                    targetNames = targetNames.substring(0, targetNames.length() - 1);
                }
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(HomieHabitTagsBean.ChildBean bean) {
                appendTag(bean);
            }

            public void appendTag(HomieHabitTagsBean.ChildBean bean) {
                targetNames += bean.getTitle() + ",";
            }

            @Override
            public void onStart() {
                super.onStart();
                targetNames = "";
            }
        });
        // keys and values are parallel lists: index 0 holds the habit key and titles, index 1 the
        // target key and titles.
        List<String> keys = new ArrayList<>();
        List<String> values = new ArrayList<>();
        keys.add(habitKey);
        keys.add(targetKey);
        values.add(habitNames);
        values.add(targetNames);

        Quareto.getInstance().getUserApi().saveUserData(
                new ApiCallbacks.ResultCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        LogUtils.logD("Save_tags  habit" + result.toString());
                        // status starts at 0, so a reply missing "status" or "msg" falls into the
                        // failure branch and shows whatever msg was read, possibly "".
                        int status = 0;
                        String msg = "";
                        try {
                            JSONObject json = (JSONObject) result;
                            status = json.getInt("status");
                            msg = json.getString("msg");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (status == 1) {
                            // After a successful save, registration goes home. Edit mode returns
                            // both selection lists under the same extra names it was started with.
                            // The casts hold because initData creates both lists as ArrayList.
                            if (tagType == 8001) goHome();
                            else {
                                ToastUtils.showToast("修改成功");
                                Intent intent = new Intent();
                                intent.putParcelableArrayListExtra("HABIT_TAGS", (ArrayList<HomieHabitTagsBean.ChildBean>) selectedHabits);
                                intent.putParcelableArrayListExtra("TARGET_TAGS", (ArrayList<HomieHabitTagsBean.ChildBean>) selectedTargets);
                                setResult(Activity.RESULT_OK, intent);
                                finish();
                            }
                        } else {
                            ToastUtils.showToast(msg);
                        }
                    }

                    @Override
                    public void onError(Object errorMsg) {
                        String error = errorMsg.toString();
                        // Errors whose text contains UnknownHostException show the app's network
                        // error string; any other error shows its raw text.
                        ToastUtils.showToast(error.contains("UnknownHostException") ? getResources().getString(R.string.net_work_error2) : error);
                    }
                }, keys, values);
    }

    /**
     * 8003 means the next result adds a tag, 8004 means it renames the tile at selectedIndex. The
     * "+" tiles set 8003 and "编辑" sets 8004 before starting the editor.
     */
    private int actionMode = 8003;

    /**
     * 新增或编辑标签
     *
     * @param action
     * @param hint
     */
    private void startTagEdit(int action, String hint) {
        // The request code doubles as the grid selector, 2002 for habits and 2003 for targets. The
        // hint is shown to the editor under the "hint" extra.
        Intent intent = new Intent(this, HomieInitTagActivity.class);
        intent.putExtra("hint", hint);
        startActivityForResult(intent, action);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled; the entered title arrives in the "tag" extra.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 2002:
                    String newHabit = data.getStringExtra("tag");
                    if (actionMode == 8003) {
                        // The duplicate check compares a new ChildBean against the selection
                        // through ChildBean's equals, so it catches only tags equal under that
                        // method.
                        if (selectedHabits.contains(new HomieHabitTagsBean.ChildBean(newHabit, true))) {
                            ToastUtils.showToast("你已经添加过这个标签啦");
                        } else {
                            // The new tag goes just before the trailing "+" tile. For example, [a,
                            // b, +] becomes [a, b, new, +], and size 4 minus 2 gives index 2, the
                            // inserted position.
                            habitChoices.add(habitChoices.size() - 1, new HomieHabitTagsBean.ChildBean(newHabit, true));
                            habitAdapter.notifyItemInserted(habitChoices.size() - 2);
                            // When the list reaches 10 plus the unset count, the "+" tile is
                            // dropped so no more tags can be added. After removal, size() equals
                            // the old last index. For example, with an unset count of 6, reaching
                            // 16 entries removes index 15.
                            if (habitAdapter.getDatas().size() == 10 + habitUnsetCount) {
                                habitChoices.remove(habitChoices.size() - 1);
                                habitAdapter.notifyItemRemoved(habitChoices.size());
                            }
                            selectedHabits.add(new HomieHabitTagsBean.ChildBean(newHabit, true));
                        }
                    } else {
                        // Renaming replaces the selected entry found by indexOf (equals) with a
                        // new bean, then renames the tile object in place and rebinds only that
                        // position.
                        selectedHabits.set(selectedHabits.indexOf(habitChoices.get(selectedIndex)), new HomieHabitTagsBean.ChildBean(newHabit, true));
                        habitChoices.get(selectedIndex).changeInitName(newHabit);
                        habitAdapter.notifyItemChanged(selectedIndex);
                    }
                    break;
                case 2003:
                    String newTarget = data.getStringExtra("tag");
                    if (actionMode == 8003) {
                        if (selectedTargets.contains(new HomieHabitTagsBean.ChildBean(newTarget, true))) {
                            ToastUtils.showToast("你已经添加过这个标签啦");
                        } else {
                            targetChoices.add(targetChoices.size() - 1, new HomieHabitTagsBean.ChildBean(newTarget, true));
                            targetAdapter.notifyItemInserted(targetChoices.size() - 2);
                            if (targetAdapter.getDatas().size() == 10 + targetUnsetCount) {
                                targetChoices.remove(targetChoices.size() - 1);
                                targetAdapter.notifyItemRemoved(targetChoices.size());
                            }
                            selectedTargets.add(new HomieHabitTagsBean.ChildBean(newTarget, true));
                        }
                    } else {
                        // Same add and rename handling as the habit case above, applied to the
                        // target lists and adapter.
                        selectedTargets.set(selectedTargets.indexOf(targetChoices.get(selectedIndex)), new HomieHabitTagsBean.ChildBean(newTarget, true));
                        targetChoices.get(selectedIndex).changeInitName(newTarget);
                        targetAdapter.notifyItemChanged(selectedIndex);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_return:
                finish();
                break;
            case R.id.tv_register_next:
                // At least one tag in either grid is required before saving.
                if (selectedTargets.size() == 0 && selectedHabits.size() == 0) {
                    ToastUtils.showToast("请选择你的标签");
                } else {
                    saveTags();
                }
                break;
            case R.id.tv_skip:
                // Skipping goes home without saving any tags.
                goHome();
                break;
        }
    }

    /**
     * Records the user as non-tourist (0) in preferences and opens the home screen with new_user
     * false. This activity then finishes, so back does not return to it.
     */
    private void goHome() {
        PrefUtils.saveTourist(getApplicationContext(), 0);
        Intent intent = new Intent(HomieRegisterHabitActivity.this, ActivityHome.class);
        intent.putExtra("new_user", false);
        startActivity(intent);
        finish();
    }

    /**
     * 获取标签
     */
    public void loadTags() {
        // The reply text is parsed as a JSON array, and each element becomes a HomieHabitTagsBean.
        // Groups titled "兴趣" and "目标" fill the two grids; other groups are ignored. A group with
        // no children still gets its "+" tile. The callback notifies habitAdapter and
        // targetAdapter, which initAdapters creates after this request has been started.
        Quareto.getInstance().getTagApi().getTags(new ApiCallbacks.ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                LogUtils.logD("getTags");
                Gson gson = new Gson();
                JsonParser parser = new JsonParser();
                List<HomieHabitTagsBean> beans = new ArrayList<>();
                JsonArray array = parser.parse(result.toString()).getAsJsonArray();
                for (JsonElement each : array) {
                    beans.add(gson.fromJson(each, HomieHabitTagsBean.class));
                }
                for (HomieHabitTagsBean bean : beans) {
                    if ("兴趣".equals(bean.getTitle())) {
                        if (bean.getChild() != null)
                            habitChoices.addAll(bean.getChild());
                        habitChoices.add(new HomieHabitTagsBean.ChildBean(""));
                        for (HomieHabitTagsBean.ChildBean each : habitChoices) {
                            // The counter only grows and is never reset, so it is correct only for
                            // a single load per activity.
                            if (!each.isInit()) habitUnsetCount++;
                        }
                        habitAdapter.notifyDataSetChanged();
                        habitTypeId = bean.getId();
                    } else if ("目标".equals(bean.getTitle())) {
                        if (bean.getChild() != null)
                            targetChoices.addAll(bean.getChild());
                        targetChoices.add(new HomieHabitTagsBean.ChildBean(""));
                        for (HomieHabitTagsBean.ChildBean each : targetChoices) {
                            if (!each.isInit()) targetUnsetCount++;
                        }
                        targetAdapter.notifyDataSetChanged();
                        targetTypeId = bean.getId();
                    }
                }

            }

            @Override
            public void onError(Object errorMsg) {
                // Load errors show their text, and both grids stay empty.
                ToastUtils.showToast(errorMsg.toString());
            }
        });
    }

    @Override
    public String getTitleText() {
        return null;
    }

    /**
     * Layout holding the views that initViews looks up by id.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.activity_homie_register_habit;
    }

    @Override
    protected boolean isTitleEnabled() {
        return true;
    }
}
