/*
 * Lets the user change either their sex or their emotional status, depending on the "type" extra,
 * and returns the new value to the caller. The calls in onCreate must stay in order. loadExtras
 * sets type before initViews and setupValues branch on it. setupValues fills the option lists
 * before buildPicker reads them. Tapping the row opens a popup of options. selectOption writes the
 * chosen text into the shown text view and its 1-based index into that view's tag. Save reads
 * these back into the "input" extra.
 */
package com.quareto.sociax.t4.android.user;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.homieztech.www.R;
import com.quareto.sociax.t4.android.Quareto;
import com.quareto.sociax.t4.android.QuaretoAbscractActivity;
import com.quareto.sociax.t4.model.ModelUser;
import com.quareto.tschat.widget.ActionPopupWindow;

import java.util.Arrays;
import java.util.List;

public class ActivityChangeSex extends QuaretoAbscractActivity {
	private List<String> sexOptions;
	private List<String> emotionOptions;
	private LinearLayout sexLayout;
	private Button saveButton;
	private ImageView backButton;
	private TextView sexText;
    private RelativeLayout titleBar;
	private TextView titleText;
	private TextView alertText;
	private ActionPopupWindow actionDialog;
	//当前用户对象
	ModelUser user = Quareto.getCurrentUser();

    // 204: sex, 1241: emotional status
    private int type = 204;

    @Override
    @SuppressLint("MissingSuperCall")
	protected void onCreate(Bundle savedInstanceState) {
        // The base class's onCreateNoTitle replaces super.onCreate, which is why the
        // missing-super-call lint warning is suppressed.
        super.onCreateNoTitle(savedInstanceState);
        loadExtras();
        initViews();
        bindListeners();
        setupValues();
    }
    
	@Override
	protected boolean isTitleEnabled() {
		return true;
	}
	
    private void loadExtras() {
        // A caller that omits "type" gets the sex screen, because 204 is the default.
        type = getIntent().getIntExtra("type", 204);
    }

	private void initViews() {
        titleBar = (RelativeLayout) findViewById(R.id.rl_title);
		sexText = (TextView) findViewById(R.id.tv_sex);
		titleText = (TextView) findViewById(R.id.tv_title);
		alertText = (TextView) findViewById(R.id.tv_change_alert);
		sexLayout = (LinearLayout) findViewById(R.id.ll_change_sex);
		saveButton = (Button) findViewById(R.id.btn_save);
		backButton = (ImageView) findViewById(R.id.iv_back);
        setupTitleBar(titleBar);
        // Only the emotion mode swaps the title and hint texts. Sex mode keeps the layout's own
        // texts.
        if(type == 1241) {
            titleText.setText(getString(R.string.change_user_info_emotion));
            alertText.setText(getString(R.string.change_user_emotion));
        }
	}

	private void bindListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Finishing without setResult hands the caller RESULT_CANCELED, so nothing is
				// saved.
				finish();
			}
		});
		sexLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dialog already exists here, since setupValues builds it during onCreate
				// before any click can arrive.
				actionDialog.show();
			}
		});
		saveButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                Intent data = new Intent();
                // Sex returns the shown text. Emotion returns the 1-based code kept in the tag, or
                // the user's current code when no option was picked on this screen.
                data.putExtra("input", type == 204 ? sexText.getText().toString().trim() : String.valueOf(sexText.getTag() == null ? user.getEmotion() : sexText.getTag()));
                // Only the save button returns RESULT_OK.
                setResult(RESULT_OK, data);
				finish();
			}
		});
	}

	private void setupValues() {
        if(type == 204) {
            sexOptions = Arrays.asList(getResources().getStringArray(R.array.user_sex));
            sexText.setText(user.getSex());
        } else if(type == 1241) {
            emotionOptions = Arrays.asList(getResources().getStringArray(R.array.user_emotion));
            // Emotion codes 1 to 3 map to array indices 0 to 2; for example, code 2 shows
            // emotionOptions.get(1). Any other code leaves the text as the layout set it.
            if(user.getEmotion() == 1) {
                sexText.setText(emotionOptions.get(0));
            } else if(user.getEmotion() == 2) {
                sexText.setText(emotionOptions.get(1));
            } else if(user.getEmotion() == 3) {
                sexText.setText(emotionOptions.get(2));
            }
        }

		// This must follow the branches above, because the popup's item texts come from the option
		// lists filled there.
		buildPicker();
	}

	@Override
	public String getTitleText() {
		return null;
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_edit_sex;
	}
	
	private void buildPicker() {

		// The null check makes sure the popup is built only once per activity.
		if (actionDialog == null){
			// Popup items 2, 3 and 4 call selectOption with 0, 1 and 2. In sex mode, item 4 gets
			// empty text, since only two sex options are shown.
			actionDialog = ActionPopupWindow.builder()
					.setActivity(ActivityChangeSex.this)
					.setWidthRatio(0.80f)
					.setItem2Text(type == 204 ? sexOptions.get(0) : emotionOptions.get(0))
					.setItem2Listener(new ActionPopupWindow.Item2Listener() {
						@Override
						public void onItemClick() {
							selectOption(0);
							actionDialog.dismiss();
						}
					})
					.setItem3Text(type == 204 ? sexOptions.get(1) : emotionOptions.get(1))
					.setItem3Listener(new ActionPopupWindow.Item3Listener() {
						@Override
						public void onItemClick() {
							selectOption(1);
							actionDialog.dismiss();
						}
					})
					.setItem4Text(type == 204 ? "" : emotionOptions.get(2))
					.setItem4Listener(new ActionPopupWindow.Item4Listener() {
						@Override
						public void onItemClick() {
							selectOption(2);
							actionDialog.dismiss();
						}
					})
					.setBottomText(getString(R.string.cancel))
					.setBottomListener(new ActionPopupWindow.BottomListener() {
						@Override
						public void onItemClick() {
							actionDialog.dismiss();
						}
					})
					.build();
		}
	}
	
	private void selectOption(int index) {
        // The text stays empty when type is neither 204 nor 1241.
        String target = "";
        if(type == 204) {
            target = sexOptions.get(index);
        } else if(type == 1241){
            target = emotionOptions.get(index);
        }
		sexText.setText(target);
		// The tag stores index + 1, so picking index 1 stores 2. This matches the emotion codes
		// read in setupValues, so save returns the same coding. In sex mode the tag is set but
		// save ignores it.
		sexText.setTag(index+1);
	}
	
}
