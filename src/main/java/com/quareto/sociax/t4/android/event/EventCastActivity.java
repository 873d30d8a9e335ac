/*
 * Edits an event's fee text and its detail, pre-filled from the "cast" and "cast_detail" extras
 * and handed back under the same keys. The right title button returns both values with RESULT_OK.
 * The left button hides the keyboard and finishes without setting a result, so the caller gets the
 * default cancelled result.
 */
package com.quareto.sociax.t4.android.event;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.homieztech.www.R;
import com.quareto.sociax.component.CustomTitle;
import com.quareto.sociax.component.LeftAndRightTitle;
import com.quareto.sociax.t4.android.QuaretoAbscractActivity;
import com.quareto.sociax.unit.SociaxUIUtils;

public class EventCastActivity extends QuaretoAbscractActivity {
	private EditText castInput;
	private EditText castDetailInput;
	@Override
	public String getTitleText() {
		return "费用详情";
	}

	@Override
	public CustomTitle createTitle() {
		return new LeftAndRightTitle(this, R.drawable.btn_back,"保存");
	}

	@Override
	protected boolean isTitleEnabled() {
		return true;
	}

	@Override
	public View.OnClickListener getLeftListener() {
		return new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				SociaxUIUtils.hideSoftKeyboard(EventCastActivity.this,castInput);
				SociaxUIUtils.hideSoftKeyboard(EventCastActivity.this,castDetailInput);
				finish();
			}
		};
	}

	@Override
	public View.OnClickListener getRightClickListener() {
		return new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				SociaxUIUtils.hideSoftKeyboard(EventCastActivity.this,castInput);
				SociaxUIUtils.hideSoftKeyboard(EventCastActivity.this,castDetailInput);
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// Both texts are returned untrimmed and may be empty strings.
				bundle.putString("cast",castInput.getText().toString());
				bundle.putString("cast_detail",castDetailInput.getText().toString());
				intent.putExtras(bundle);
				setResult(RESULT_OK,intent);
				finish();
			}
		};
	}

	@Override
	protected int getLayoutId() {
		return R.layout.event_cast_activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
		// Must run after initViews, because it writes into the inputs looked up there.
		fillFromIntent();
	}

	private void initViews() {
		castInput = (EditText) findViewById(R.id.event_cast_et);
		castDetailInput = (EditText) findViewById(R.id.event_cast_detail_et);
	}

	private void fillFromIntent() {
		Intent intent = getIntent();
		String cast = intent.getStringExtra("cast");
		String castDetail = intent.getStringExtra("cast_detail");

		// A missing or empty extra leaves that input as the layout defines it; only the fee input
		// also gets its cursor moved to the end of the text.
		if (!TextUtils.isEmpty(cast)) {
			castInput.setText(cast);
			castInput.setSelection(cast.length());
		}

		if (!TextUtils.isEmpty(castDetail)) {
			castDetailInput.setText(castDetail);
		}
	}
}
