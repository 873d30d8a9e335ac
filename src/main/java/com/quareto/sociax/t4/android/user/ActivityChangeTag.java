/*
 * Shows the tag-editing layout with a back icon that closes the screen. onCreate runs the same
 * steps in the same order as the other edit screens: loadExtras, initViews, bindListeners,
 * setupValues.
 */
package com.quareto.sociax.t4.android.user;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.homieztech.www.R;
import com.quareto.sociax.t4.android.Quareto;
import com.quareto.sociax.t4.android.QuaretoAbscractActivity;
import com.quareto.sociax.t4.model.ModelUser;

public class ActivityChangeTag extends QuaretoAbscractActivity {
	private ImageView backButton;
	//当前用户对象
	ModelUser user = Quareto.getCurrentUser();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// onCreateNoTitle is used because this screen supplies its own title row with a back icon.
		super.onCreateNoTitle(savedInstanceState);
		loadExtras();
		initViews();
		bindListeners();
		setupValues();
	}
	
	private void loadExtras() {
	}

	private void initViews() {
		backButton = (ImageView) findViewById(R.id.iv_back);
	}

	private void bindListeners() {
		// Finishing without a result returns RESULT_CANCELED to the caller.
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void setupValues() {
	}

	@Override
	public String getTitleText() {
		return null;
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_edit_tag;
	}
}
