/*
 * Hosts a search box over a ResultFragment placed in fl_search_result. A tap on the search text or
 * the keyboard's search action runs the same steps. The input is trimmed, an empty keyword gets a
 * toast, the keyboard is hidden and the keyword goes to the fragment. The fragment builds a new
 * SearchUserLoader for each search and sets it as the list's adapter, so each search replaces the
 * previous results. A row click reads the user from the list's adapter and opens
 * HomieUserHomeActivity with its uid.
 */
package com.quareto.sociax.t4.android.findpeople;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.homieztech.www.R;
import com.quareto.sociax.component.CustomTitle;
import com.quareto.sociax.component.LeftAndRightTitle;
import com.quareto.sociax.t4.android.QuaretoAbscractActivity;
import com.quareto.sociax.t4.android.fragment.FragmentSociax;
import com.quareto.sociax.t4.android.video.ToastUtils;
import com.quareto.sociax.t4.component.GlideCircleTransform;
import com.quareto.sociax.t4.homie.user.HomieUserHomeActivity;
import com.quareto.sociax.t4.model.ModelSearchUser;
import com.quareto.sociax.thinksnsbase.bean.ListData;
import com.quareto.sociax.thinksnsbase.bean.SociaxItem;
import com.quareto.sociax.thinksnsbase.utils.ActivityStack;
import com.quareto.sociax.unit.SociaxUIUtils;
import com.quareto.sociax.users.SearchUserLoader;

/**
 * Searches users by name (from the discover tab and its pull-down). The page's fragment lists what
 * SearchUserLoader finds; a row opens that user's home page.
 */
public class ActivitySearchUser extends QuaretoAbscractActivity {
    private EditText keywordInput;
    private ResultFragment resultFragment;

    @Override
    public String getTitleText() {
        return "搜索用户";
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
    protected int getLayoutId() {
        return R.layout.activity_search_user;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        keywordInput = (EditText) findViewById(R.id.et_search_user);
        resultFragment = new ResultFragment();
        // The fragment is added once here. search uses the fragment's list view, which is set only
        // in its initViews, so the fragment's views must exist before the first search.
        fragmentTransaction.add(R.id.fl_search_result, resultFragment).commit();
        findViewById(R.id.tv_search_user).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
        keywordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returns true for every editor action, so other actions such as done are consumed
                // without a search.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) search();
                return true;
            }
        });
    }

    private void search() {
        // Trimmed first, so input of only spaces counts as empty and gets the toast.
        String keyword = keywordInput.getText().toString().trim();
        if (TextUtils.isEmpty(keyword)) {
            ToastUtils.showToast("请输入要搜索的内容");
            return;
        }
        // The keyboard is hidden only for a real search, not when the toast is shown.
        SociaxUIUtils.hideSoftKeyboard(this, keywordInput);
        resultFragment.search(keyword);
    }

    /** The users found, one row each. */
    public static class ResultFragment extends FragmentSociax {
        /**
         * Set in initViews; each search gives it a new adapter.
         */
        private ListView listView;

        @Override
        public int getLayoutId() {
            return R.layout.fragment_search_user;
        }

        @Override
        public void readArguments() {
        }

        @Override
        public void initViews() {
            listView = findView(R.id.lv_search_user);
        }

        @Override
        public void bindListeners() {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Bundle bundle = new Bundle();
                    // The item comes from the adapter bound at click time, so it is a
                    // ModelSearchUser from the latest search.
                    bundle.putInt("uid", ((ModelSearchUser) parent.getItemAtPosition(position)).getUid());
                    ActivityStack.startActivity(getActivity(), HomieUserHomeActivity.class, bundle);
                }
            });
        }

        @Override
        public void initData() {
        }

        /** Lists the users whose name holds the keyword, in place of the last search's. */
        void search(String keyword) {
            // A fresh ListData for each search keeps results from mixing with the previous
            // keyword's; setAdapter drops the old loader.
            SearchUserLoader loader = new SearchUserLoader(this, new ListData<SociaxItem>(), keyword) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.listitem_user, parent, false);
                        // Hidden once per inflated row, since no code here shows it again.
                        convertView.findViewById(R.id.image_add).setVisibility(View.GONE);
                    }
                    ModelSearchUser user = (ModelSearchUser) getSociaxItem(position);
                    ((TextView) convertView.findViewById(R.id.unnames)).setText(user.getUname());
                    Glide.with(context).load(user.getUserface()).placeholder(R.drawable.default_user)
                            .transform(new GlideCircleTransform(context)).into((ImageView) convertView.findViewById(R.id.image_photo));
                    return convertView;
                }
            };
            // The ListView shows this view whenever the current adapter has no items.
            listView.setEmptyView(findView(R.id.tv_search_user_empty));
            listView.setAdapter(loader);
            // Loading starts only after the adapter is set, so its results fill the list bound
            // above.
            loader.loadInitData();
        }
    }
}
