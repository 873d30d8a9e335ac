/*
 * Launch screen that either returns to login or plays a splash animation and then routes the user
 * onward. If the intent carries "login_out" as true, onCreate logs out, clears the cache, opens
 * the login activity and finishes without showing any layout. Otherwise the end of the splash
 * animation calls enterApp. A logged-in user goes to the home activity, and any other user sees a
 * three-page welcome pager. The pager's login and register buttons, like the guide itself, are
 * reached through messages to the shared handler, so initHandler must run before either branch can
 * post.
 */
package com.quareto.sociax.t4.android;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.homieztech.www.R;
import com.quareto.sociax.t4.adapter.AdapterTabsPage;
import com.quareto.sociax.t4.homie.login.HomieLoginActivity;
import com.quareto.sociax.t4.homie.register.HomieRegisterActivity;
import com.quareto.sociax.t4.homie.welcome.HomieWelcomeFistFragment;
import com.quareto.sociax.t4.homie.welcome.HomieWelcomeManFragment;
import com.quareto.sociax.t4.homie.welcome.HomieWelcomePopFragment;
import com.quareto.sociax.t4.service.AppUpgradeService;
import com.quareto.sociax.thinksnsbase.utils.ActivityStack;

import java.util.ArrayList;
import java.util.List;

public class QuaretoActivity extends FragmentActivity {

	private ImageView startImage;
	public Handler handler;
	private Quareto app;
	private LinearLayout dotsLayout;
	private LayoutInflater inflater;

	private ViewGroup guideView;
	private ArrayList<View> guideViews;
	private ViewPager guidePager;
	private AdapterTabsPage pagerAdapter;
	/**
	 * Static and reassigned on each onCreate, so any code reading it sees the preferences named
	 * "count" from the most recent instance.
	 */
	public static SharedPreferences sharedPrefs;
	private TextView loginButton;
	private TextView registerButton;

	/**
	 * Only assigned in onCreate, so getInstance returns the most recently created activity and
	 * returns null before the first one.
	 */
	private static QuaretoActivity instance = null;
	/**
	 * Set only after the guide views are actually built, so showGuide builds them at most once per
	 * activity.
	 */
	boolean guideShown = false;

	public static QuaretoActivity getInstance() {
		return instance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,

		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// A true value here makes this launch a pure logout hop: session and cache are cleared
		// first, then the login screen replaces this one.
		boolean isLoginOut = getIntent().getBooleanExtra("login_out", false);
		if(isLoginOut){
			Quareto.logout();
			Quareto.getCache().clear();
		}
		Quareto.setCurrentActivity(this);
		instance = this;
		sharedPrefs = this.getSharedPreferences("count", MODE_WORLD_READABLE);
		inflater = getLayoutInflater();

		// Created before the branch because enterApp and the guide buttons both post to this
		// handler.
		initHandler();

		if(isLoginOut){
			Intent i = new Intent(this, HomieLoginActivity.class);
			startActivity(i);
			finish();
		}else{
			setContentView(R.layout.main);
			startImage = (ImageView) findViewById(R.id.img_start_dowm);
			Animation animation = AnimationUtils.loadAnimation(QuaretoActivity.this, R.anim.start_imageview);
			// Keeps the last animation frame on screen until enterApp swaps the content or
			// finishes the activity.
			animation.setFillAfter(true);
			animation.setAnimationListener(new Animation.AnimationListener() {
				
				@Override public void onAnimationStart(Animation animation) {}
				@Override public void onAnimationRepeat(Animation animation) {}

				@Override
				public void onAnimationEnd(Animation animation) {
					enterApp();
				}
			});
			startImage.startAnimation(animation);
		}
	}


	private void initHandler() {
		// The no-argument Handler binds to the looper of the creating thread. onCreate runs on the
		// main thread, so handleMessage touches views there.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// arg1 picks the action and what picks the target. For example, arg1 4 shows the
				// guide, arg1 7 with what 5 opens login, and arg1 7 with what 6 or any other value
				// opens register.
				if (msg.arg1 == 4) {
					showGuide();
				} else if (msg.arg1 == 7) {
					Class<?> activityToStart;
					if (msg.what == 5) {
						activityToStart = HomieLoginActivity.class;
					} else {
						activityToStart = HomieRegisterActivity.class;
					}
					ActivityStack.startActivity(QuaretoActivity.this, activityToStart);
				}
			}

		};

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Runs when the splash animation ends. It initialises the application object and starts the
	 * upgrade service before branching on login state.
	 */
	protected void enterApp() {

		app = (Quareto) this.getApplicationContext();
		app.initApp();
		
		Intent appUpgradeService = new Intent(this, AppUpgradeService.class);
		startService(appUpgradeService);
		if (!app.isLoggedIn()) {
			Message msg = new Message();
			msg.arg1 = 4;
			// The guide is shown through a handler message rather than by a direct call, so it is
			// built on a later pass of the main loop.
			handler.sendMessage(msg);
		} else {
			Intent intent = new Intent(this, ActivityHome.class);
			// Passes the optional "type" extra through so the home screen receives what this
			// activity was launched with.
			if (getIntent().hasExtra("type")) {
				intent.putExtra("type", getIntent().getStringExtra("type"));
			}
			startActivity(intent);
			finish();
		}

	}

	/**
	 * 引导页
	 */
	private void showGuide() {

		if(!guideShown) {
			guideViews = new ArrayList<View>();

			// With no inflater nothing is built and guideShown stays false, so a later call would
			// try again.
			if (inflater != null) {
				guideView = (ViewGroup) inflater.inflate(R.layout.guide, null);

				List<Fragment> fragments = new ArrayList<>();
				pagerAdapter = new AdapterTabsPage(getSupportFragmentManager());
				List<String> itemName = new ArrayList<>();

				//这里我们给它添加数据
				fragments.add(new HomieWelcomeFistFragment());
				fragments.add(new HomieWelcomePopFragment());
				fragments.add(new HomieWelcomeManFragment());

				// The adapter takes titles and fragments as parallel lists, so one empty title is
				// added per fragment, three in all.
				for (int i = 0; i< fragments.size(); i++) {
					itemName.add("");
				}
				pagerAdapter.setData(itemName, fragments);

				guidePager = (ViewPager) guideView.findViewById(R.id.guidePages);
				guidePager.setAdapter(pagerAdapter);

				loginButton = (TextView) guideView.findViewById(R.id.tv_login);
				registerButton = (TextView) guideView.findViewById(R.id.tv_register);
				dotsLayout = (LinearLayout) guideView.findViewById(R.id.ll_find_ads_dot);
				dotsLayout.setVisibility(View.GONE);

				loginButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Encodes "open login" as arg1 7 with what 5, matching the dispatch in
						// initHandler.
						Message msg = new Message();
						msg.arg1 = 7;
						msg.what = 5;
						handler.sendMessage(msg);
					}
				});

				registerButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Message msg = new Message();
						msg.arg1 = 7;
						msg.what = 6;
						handler.sendMessage(msg);
					}
				});

				guideShown = true;
			}
			// Replaces the splash layout with the guide pager.
			setContentView(guideView);

		}
	}

}
