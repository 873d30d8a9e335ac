/*
 * Lets the user pick chat participants from a paged list that UserRelations.searchFriends returns
 * for the login user's uid, in single- or multi-select mode. The unfiltered list and a keyword
 * search keep separate page counters (pageNo, searchPageNo). loadUsers records the keyword of each
 * request, and onLoadSuccess uses it to decide which counter to advance and whether to replace or
 * append rows. After each unfiltered page, allUsers is refreshed so that clearing the search box
 * can restore the list without a new request. singleSelect is read in onViewCreated and
 * createAdapter, so it only has effect if readIntent sets it before they run.
 */
package com.quareto.tschat.fragment;

import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.quareto.sociax.thinksnsbase.activity.widget.EmptyLayout;
import com.quareto.sociax.t4.unit.UnitSociax;
import com.quareto.tschat.R;
import com.quareto.tschat.adapter.SelectChatUserAdapter;
import com.quareto.tschat.adapter.UserSelectedAdapter;
import com.quareto.tschat.base.BaseListFragment;
import com.quareto.tschat.base.BaseUserAdapter;
import com.quareto.tschat.bean.ListEntity;
import com.quareto.tschat.bean.ModelUser;
import com.quareto.tschat.chat.TSChatManager;
import com.quareto.tschat.ui.ActivitySelectUser;
import com.quareto.tschat.user.UserRelations;
import com.quareto.tschat.widget.ToastDialog;

import java.util.ArrayList;
import java.util.List;

public class FragmentSelectUser extends BaseListFragment<ModelUser> implements SelectChatUserAdapter.OnUserSelectListener {

    private EmptyLayout emptyLayout;
    private EditText searchEdit;
    private TextView noContentView;
    private ToastDialog loadingDialog;
    private RecyclerView selectedRecycler;
    private UserSelectedAdapter selectedAdapter;
    private List<ModelUser> selectedUsers;
    /**
     * When true, the horizontal strip of selected users and its list and adapter are not created.
     */
    private boolean singleSelect = false;

    /**
     * Copy of the adapter's rows after the latest unfiltered page, put back into the adapter when
     * the search text becomes empty.
     */
    private List<ModelUser> allUsers;

    private List<ModelUser> cachedUsers;
    @Override
    public void onViewCreated(View v) {
        loadingDialog = new ToastDialog(v.getContext(), "加载中...");
        // Touches outside do not close it; onLoadSuccess and onLoadError dismiss it.
        loadingDialog.setCanceledOnTouchOutside(false);
        super.onViewCreated(v);

        emptyLayout = (EmptyLayout) findView(R.id.error_layout);
        searchEdit = (EditText) findView(R.id.edt_search);
        noContentView = (TextView) findView(R.id.tv_no_content);

        // Only multi-select shows the strip; selectedUsers is the list the strip adapter renders,
        // refilled in place by onSelectionChanged.
        if (!singleSelect) {
            selectedRecycler = (RecyclerView) findView(R.id.rv_selected);
            selectedRecycler.setVisibility(View.VISIBLE);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            selectedRecycler.setLayoutManager(layoutManager);
            selectedUsers = new ArrayList<>();
            selectedAdapter = new UserSelectedAdapter(getContext(), selectedUsers);
            selectedRecycler.setAdapter(selectedAdapter);
        }

        allUsers = new ArrayList<>();
        cachedUsers = new ArrayList<>();

    }

    @Override
    protected String getCachePrefix() {
        return "select_user_";
    }

    @Override
    protected View getHeaderView() {
        return null;
    }

    @Override
    protected View getTopView() {
        return null;
    }

    @Override
    public BaseUserAdapter createAdapter() {
        return new SelectChatUserAdapter(this, singleSelect, this);
    }

    @Override
    public void readIntent() {
        // select type 185 means only a single user may be picked
        if (getActivity().getIntent().getIntExtra("select_type", 133) == 185) {
            // A missing extra defaults to 133, so every value except 185 keeps multi-select.
            singleSelect = true;
        }
    }

    @Override
    protected void onInitialized() {
        super.onInitialized();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Refresh always restarts the unfiltered list at page 1, whatever is in the search box.
        pageIndex = 0;
        pageNo = 1;
        loadUsers(pageNo, "");
    }

    private int pageNo = 1;
    private int searchPageNo = 1;
    /** The keyword of the last request: empty for the unfiltered list. */
    private String requestedKeyword = "";
    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // Continues whichever list matches the current box text, e.g. empty box with pageNo 3
        // requests unfiltered page 3.
        String keyword = searchEdit.getText().toString();
        loadUsers(TextUtils.isEmpty(keyword) ? pageNo : searchPageNo, keyword);
    }

    @Override
    public void initListeners() {
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Runs only for the IME search action with non-empty text; resetting searchPageNo
                // to 1 makes the first result page replace the rows. Returning false leaves the
                // event unconsumed.
                if (actionId == EditorInfo.IME_ACTION_SEARCH && !TextUtils.isEmpty(searchEdit.getText())) {
                    UnitSociax.hideSoftKeyboard(getContext(), searchEdit);
                    searchPageNo = 1;
                    loadUsers(searchPageNo, searchEdit.getText().toString());
                }

                return false;
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Passes the text to the adapter on every keystroke, before and without any request.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ((SelectChatUserAdapter)adapter).setSearchKeyword(s + "");
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An emptied box restores the allUsers snapshot locally; the empty views are
                // hidden only when that snapshot has rows.
                if (TextUtils.isEmpty(searchEdit.getText())) {
                    adapter.clear();
                    adapter.addAll(allUsers);
                    if (allUsers != null && allUsers.size() != 0) {
                        noContentView.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    @Override
    protected void initDivider() {
        listView.setDivider(new ColorDrawable(0x272133));
        listView.setDividerHeight(UnitSociax.dip2px(getActivity(), 0.2F));
    }

    @Override
    public void onLazyLoad() {

    }

    @Override
    public void loadData() {
        // Loads the unfiltered list at the current pageNo; the dialog shown here is dismissed by
        // onLoadSuccess or onLoadError.
        pageIndex = 0;
        loadUsers(pageNo, "");

        loadingDialog.show();
    }

    @Override
    protected ListEntity<ModelUser> parseList(Object result) throws Exception {
        // The raw result is cast unchecked; a result that is not a list fails with
        // ClassCastException when getList is called.
        return new ListEntity<ModelUser>(){
            @Override
            public List<ModelUser> getList() {
                return (List<ModelUser>) result;
            }
        };
    }

    @Override
    protected void onLoadSuccess(List<ModelUser> data) {
        loadingDialog.dismiss();
        // The empty state appears for a null page, or for an empty page while the adapter also has
        // no rows; refresh and load-more are disabled and the list is hidden.
        if (data == null || (adapter.getCount() == 0 && data.size() == 0)) {
            refreshLayout.setEnableRefresh(false);
            refreshLayout.setEnableLoadmore(false);
            refreshLayout.setVisibility(View.GONE);

            emptyLayout.setNoDataContent(getResources().getString(R.string.empty_friends));
            emptyLayout.setErrorType(EmptyLayout.NODATA);
            emptyLayout.setErrorImag(R.mipmap.pic_nocontent);
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            noContentView.setVisibility(View.GONE);

            refreshLayout.setEnableRefresh(true);
            refreshLayout.setEnableLoadmore(true);
            // The branch follows the keyword that was requested, not the search box text when the
            // response arrives.
            if (TextUtils.isEmpty(requestedKeyword)) {
                // Advancing after each success makes the next load-more fetch the following page,
                // e.g. first load of page 1 leaves pageNo at 2.
                pageNo ++;
                super.onLoadSuccess(data);

                allUsers.clear();
                // Taken after the base class has handled the page, so the snapshot matches what
                // the adapter holds.
                allUsers.addAll(adapter.getData());
            } else {
                // Trace: a search sets searchPageNo to 1, its success makes it 2 and clears the
                // rows; load-more then requests page 2, whose success makes it 3 and appends.
                searchPageNo ++;
                // The first page of search results replaces the rows; later pages append.
                if (searchPageNo == 2) adapter.clear();
                adapter.addAll(data);
                refreshLayout.finishLoadmore();
            }
        }
    }

    @Override
    protected void onLoadError(String error) {
        loadingDialog.dismiss();
        super.onLoadError(error);
        // An empty list is added after the base error handling; refresh and load-more stay off and
        // the no-content text is shown.
        adapter.addAll(new ArrayList<>());
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadmore(false);

        noContentView.setVisibility(View.VISIBLE);

    }

    public List<ModelUser> getSelectedUsers() {
        // The selection is kept by the adapter; the cast relies on createAdapter returning a
        // SelectChatUserAdapter.
        SelectChatUserAdapter chatUserAdapter = (SelectChatUserAdapter) adapter;
        return chatUserAdapter.getSelectedUsers();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_select_user_homie;
    }

    @Override
    public void onUserSelected(ModelUser user) {
        ((ActivitySelectUser)getActivity()).onUserSelected(user);
    }

    @Override
    public void onSelectionChanged(List<ModelUser> users) {
        // Refills the list in place because selectedAdapter holds this same list instance.
        selectedUsers.clear();
        selectedUsers.addAll(users);
        selectedAdapter.notifyDataSetChanged();
    }

    private void loadUsers(int page, String keyword) {
        // Recorded before the request so that onLoadSuccess branches on the requested keyword.
        requestedKeyword = keyword;
        UserRelations.searchFriends(TSChatManager.getLoginUser().getUid(), page, keyword, callback);
    }
}
