/*
 * Shows a searchable list of users and hands the tapped user's name back to the screen that opened
 * it. onCreate wires the views and then loads the list with no keyword. The search button, or
 * Enter or Envelope on the search bar, hides the keyboard and reloads with the trimmed search
 * text. Every load swaps in a brand-new adapter that fetches its own first page. A row tap returns
 * the user's uname under "at_name" with RESULT_OK and closes the screen.
 */
package com.quareto.sociax.t4.android.user;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.homieztech.www.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.quareto.sociax.component.CustomTitle;
import com.quareto.sociax.component.LeftAndRightTitle;
import com.quareto.sociax.t4.adapter.AtUserAdapter;
import com.quareto.sociax.t4.android.QuaretoAbscractActivity;
import com.quareto.sociax.t4.component.SearchComponent;
import com.quareto.sociax.t4.model.ModelSearchUser;
import com.quareto.sociax.thinksnsbase.bean.ListData;

public class ActivityAtUserSelect extends QuaretoAbscractActivity implements View.OnKeyListener, CompoundButton.OnCheckedChangeListener {
    private ListView listView;
    private Button searchButton;
    private SearchComponent searchBar;
    private AtUserAdapter adapter;
    private SmartRefreshLayout refreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        // The first load uses a null keyword. Later loads always come from performSearch with the
        // search bar text.
        loadUsers(null);
    }

	@Override
	protected boolean isTitleEnabled() {
		return true;
	}

	private void initViews() {
        refreshLayout= (SmartRefreshLayout) findViewById(R.id.smart_refresh_layout);
        listView = (ListView) findViewById(R.id.pull_refresh_list);
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.homie_line_color)));
        listView.setDividerHeight(1);
        searchBar = (SearchComponent)findViewById(R.id.editCancel1);
        searchButton = (Button)findViewById(R.id.go_for_search);
        
        searchBar.setOnKeyListener(this);
        
        searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(searchBar.getWindowToken(), 0);
				performSearch();
			}
		});

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	// The user is looked up by the row id cast to int, not by position, so the
            	// adapter's ids must be values getUser accepts.
            	ModelSearchUser user = adapter.getUser((int)id);
            	// getIntent() is reused as the result, so any extras the caller sent come back
            	// along with "at_name".
            	setResult(Activity.RESULT_OK,getIntent().putExtra("at_name", user.getUname()));
            	finish();
            }
        });

    }
	
	private void performSearch() {
		loadUsers(searchBar.getText().trim());
	}

	private void loadUsers(String keyword) {
		// A fresh adapter with an empty ListData means rows from an earlier keyword can never mix
		// with the new results.
		adapter = new AtUserAdapter(this, new ListData<>(), keyword);
		listView.setAdapter(adapter);
		adapter.loadInitData();
	}
	
    /**
     * This only satisfies the interface. No checkbox change is acted on here.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
    	boolean result = false;
    	// A null event returns false, which leaves the key to any other handler.
    	if (null == event)return result;
    	if (KeyEvent.KEYCODE_ENVELOPE == keyCode || KeyEvent.KEYCODE_ENTER == keyCode){
    		// Only the first key-up of a press counts, so the down and up events, or a held key,
    		// trigger one search instead of several.
    		if (event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_UP){
    			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    			imm.hideSoftInputFromWindow(searchBar.getWindowToken(), 0);
    			performSearch();
    			// Returning true consumes the key so the search bar does not also receive it.
    			result = true;
    		}
    	}
		return result;
	}

	@Override
	public String getTitleText() {
		return getString(R.string.recent);
	}

	@Override
	protected CustomTitle createTitle() {
		return new LeftAndRightTitle(R.drawable.btn_back, this);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_at_user_select;
	}
}
