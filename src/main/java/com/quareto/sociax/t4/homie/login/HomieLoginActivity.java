/*
 * Runs a login screen that uses a phone number and an SMS code. Typing an 11-character number
 * shows the get-code and login controls. Requesting a code calls sendSmsCode on a worker thread
 * and posts the outcome to a main-thread Handler, which either starts a 60-second countdown on the
 * get-code view or re-enables it with an error toast. The login button first checks the terms box
 * and then calls the login API: a single returned user is stored and opens the home screen, while
 * an unregistered reply forwards the number and a 4-character code to registration. The countdown
 * subscription is shared by the handler, the login failure path and onDestroy.
 */
package com.quareto.sociax.t4.homie.login;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.homieztech.www.R;
import com.quareto.sociax.api.Api;
import com.quareto.sociax.db.UserSqlHelper;
import com.quareto.sociax.t4.android.ActivityHome;
import com.quareto.sociax.t4.android.Quareto;
import com.quareto.sociax.t4.android.QuaretoAbscractActivity;
import com.quareto.sociax.t4.android.dialog.ConfirmDialog;
import com.quareto.sociax.t4.android.login.ActivityUseRuleDetail;
import com.quareto.sociax.t4.android.video.ToastUtils;
import com.quareto.sociax.t4.homie.register.HomieConfirmSchoolActivity;
import com.quareto.sociax.t4.homie.register.HomieRegisterActivity;
import com.quareto.sociax.t4.model.ModelUser;
import com.quareto.sociax.t4.util.LogUtils;
import com.quareto.sociax.thinksnsbase.callback.ApiCallbacks;
import com.quareto.sociax.thinksnsbase.bean.ListData;
import com.quareto.sociax.thinksnsbase.utils.PrefUtils;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class HomieLoginActivity extends QuaretoAbscractActivity implements View.OnClickListener {

    private EditText phoneInput, codeInput;//手机号码输入框\验证码框
    private TextView getCodeView, touristLoginView, provisionView;//获取验证码/ 游客登录/ 使用条款
    private Button loginButton;//登录按钮
    private LinearLayout getCodeLayout;//重新获取验证码
    private Subscription countDownSubscription;//倒计时订阅
    private ConfirmDialog ruleDialog;//同意用户使用条款提示对话框
    private ImageButton provisionButton;//是否同意使用条款

    private final String invalidMobileMessage = "invalid mobile number";//手机号格式不对的错误提示
    private final int countdownSeconds = 60;//'获取验证码'按钮倒计时时长
    private final int sendSuccessType = 1;//发送短信结果返回通知Handler类型：发送成功
    private final int sendCodeType = 2; //发送短信结果返回通知Handler类型：发送成功,获取短信验证码重发

    private boolean codeStep = true;//点击登录按钮后 true: 验证码阶段， false: 提交注册信息阶段

    /**
     * Written on the main thread just before requestCode starts its worker thread, which then
     * reads it for sendSmsCode.
     */
    String phoneNumber;
    /**
     * 发送验证码 接口回调
     */
    private Handler handler = new Handler() {
        // The Handler is built in a field initializer with no looper argument, so it is tied to
        // the thread constructing the activity, the main thread; this lets requestCode's worker
        // post here and have views changed safely.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.arg1) {
                case sendSuccessType:
                    // arg2 carries the server status: 1 and sendCodeType (2) both count as sent
                    // and start the countdown; any other value, including the 0 left by the
                    // JSON-error path, is a failure whose obj holds the text.
                    if (msg.arg2 == 1) {          //1 成功
                        ToastUtils.showToast("发送成功");
                        startCountDown();
                    } else if (msg.arg2 == sendCodeType) {
                        ToastUtils.showToast("发送成功");
                        startCountDown();
                    } else { // 发送失败
                        getCodeView.setClickable(true);
                        String message = (String) msg.obj;
                        // Example: a reply whose message contains "invalid mobile number" is shown
                        // as the Chinese wrong-format text; any other message is shown unchanged.
                        if (message.contains(invalidMobileMessage))
                            message = "手机号格式不正确";
                        ToastUtils.showToast(message);
                    }
                    break;
            }
        }
    };
    //============================================== Life Cycle ============================================================
    @Override
    @SuppressLint("MissingSuperCall")
    protected void onCreate(Bundle savedInstanceState) {
        // onCreateNoTitle is called in place of super.onCreate, hence the suppressed lint check.
        super.onCreateNoTitle(savedInstanceState);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the interval so no tick touches getCodeView after the activity is gone; the null
        // check covers a screen where no code was ever sent.
        if (countDownSubscription != null && !countDownSubscription.isUnsubscribed())
            countDownSubscription.unsubscribe();
    }

    @Override
    protected boolean isTitleEnabled() {
        return true;
    }

    @Override
    public String getTitleText() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_homie_login;
    }

    //==========================================业务逻辑===============================================
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_get_code://获取验证码
                requestCode();//发送短信
                break;
            case R.id.bt_homie_login://登录按钮
                onLoginClick();
                break;
            case R.id.tv_tourist_login://游客登录
                startActivity(new Intent(this, HomieConfirmSchoolActivity.class));
                break;
            case R.id.ib_provision://勾选是否同意使用条款
                // The selected state serves as the terms-agreed flag that onLoginClick reads;
                // initViews starts it selected.
                if (provisionButton.isSelected()) {
                    provisionButton.setSelected(false);
                } else {
                    provisionButton.setSelected(true);
                }
                break;
            case R.id.tv_provision://跳转详细使用条款
                startActivity(new Intent(this, ActivityUseRuleDetail.class));
                break;
            default:
                break;
        }
    }

    //开始60S验证码倒计时
    private void startCountDown() {
        // Observable.interval emits 0, 1, 2, … one second apart, the first after one second, and
        // observeOn delivers them on the main thread so the view can be updated.
        countDownSubscription = Observable
                .interval(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Long>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(Long aLong) {
                        onCountdownTick(aLong);
                    }

                    public void onCountdownTick(Long countdown) {
                        LogUtils.logD("countDow " + countdown);
                        // Worked example: value 0 shows 重新获取60S, value 59 shows 1S, value 60
                        // restores 获取验证码, makes the view clickable and unsubscribes, ending the
                        // stream about 61 seconds after it began.
                        if (countdown < countdownSeconds) {
                            getCodeView.setClickable(false);
                            getCodeView.setText("重新获取" + (countdownSeconds - countdown) + "S");
                        } else {
                            getCodeView.setClickable(true);
                            getCodeView.setText("获取验证码");
                            this.unsubscribe();
                        }
                    }
                });
    }

    //显示“请先阅读并同意<用户使用条款>”提示对话框
    private void showRuleDialog() {
        // Built on the first call and kept, so later calls show the same dialog again; confirming
        // only closes it.
        if (ruleDialog == null) {
            ruleDialog = new ConfirmDialog.ConfirmDialogBuilder(this)
                    .setCancelable(false)
                    .setMessage("请先阅读并同意《用户使用条款》")
                    .setTitle("提示")
                    .setPositiveText("").setInputVisible(false)
                    .setConfirmListener(new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onConfirm(String inputStr) {
                            ruleDialog.close();
                        }
                    })
                    .build();
        }
        // Anchored on touristLoginView, centred, with no offset.
        ruleDialog.showAt(touristLoginView, 0, 0, Gravity.CENTER);
    }

    //初始化控件
    private void initViews() {
        phoneInput = (EditText) findViewById(R.id.et_homie_login_number);
        codeInput = (EditText) findViewById(R.id.et_login_code);
        getCodeView = (TextView) findViewById(R.id.tv_get_code);
        touristLoginView = (TextView) findViewById(R.id.tv_tourist_login);
        loginButton = (Button) findViewById(R.id.bt_homie_login);
        getCodeLayout = (LinearLayout) findViewById(R.id.ll_get_code);

        provisionButton = (ImageButton) findViewById(R.id.ib_provision);
        provisionView = (TextView) findViewById(R.id.tv_provision);

        // Starts ticked, so the terms dialog appears only after the user unticks the box.
        provisionButton.setSelected(true);
        provisionView.setOnClickListener(this);
        getCodeView.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        touristLoginView.setOnClickListener(this);
        provisionButton.setOnClickListener(this);

        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after each edit: the get-code row and login button stay hidden until the
                // number passes isPhoneValid, so neither action can start with a number of the
                // wrong length.
                if (isPhoneValid()) {
                    getCodeLayout.setVisibility(View.VISIBLE);
                    loginButton.setVisibility(View.VISIBLE);
                } else {
                    getCodeLayout.setVisibility(View.GONE);
                    loginButton.setVisibility(View.GONE);
                }

            }
        });
    }

    //判断手机号输入正确
    public boolean isPhoneValid() {
        String phoneNumber = phoneInput.getText().toString();
        // True only when the trimmed text is exactly 11 characters long; which characters they are
        // is not checked.
        return !(phoneNumber.trim().length() == 0) && (phoneNumber.trim().length() == 11);
    }

    //点击登录按钮
    private void onLoginClick() {
        // The terms check comes first, so neither registration nor the login call runs while the
        // box is unticked.
        if (!provisionButton.isSelected()) {//没有选中"已阅读用户使用条款"
            showRuleDialog();
            loginButton.setText("登录");
            loginButton.setClickable(true);
        } else if (!codeStep) {//第二步，进入注册界面，并传输验证码和手机号
            goToRegister();
        } else {//第一步，调用登录接口
            // Disabled while the request is in flight so a second tap cannot send another login;
            // each onFailure branch, directly or through goToRegister, makes it clickable again.
            loginButton.setText("登录中...");
            loginButton.setClickable(false);
            ((Quareto) getApplication()).getApi().login(phoneInput.getText().toString(), codeInput.getText().toString(), new ApiCallbacks.ResultListener() {
                @Override
                public void onSuccess(Object data) {
                    //已注册，返回用户信息
                    LogUtils.logD("登陆" + data.toString());
                    // A ModelUser reply is passed to loadUserInfo together with this same
                    // listener, so whatever that call reports comes back through onSuccess or
                    // onFailure here.
                    if (data instanceof ModelUser) {
                        final ModelUser initUser = (ModelUser) data;
                        new Api.UserApi().loadUserInfo(initUser, this);

                    } else if (data instanceof ListData) {
                        ListData userDatas = (ListData) data;
                        // Only a list of exactly one user logs in: it becomes the current user, is
                        // saved locally, its name is added as a site user if not yet present,
                        // tourist mode is set to 0, the school is cleared and the home screen
                        // opens.
                        if (userDatas != null && userDatas.size() == 1) {
                            ModelUser u = (ModelUser) userDatas.get(0);
                            Quareto.setCurrentUser(u);
                            UserSqlHelper h = UserSqlHelper.getInstance(Quareto.getContext());
                            h.addUser(u, true);
                            String uname = u.getUserName();
                            if (!h.hasUname(uname))
                                h.addSiteUser(uname);
                            PrefUtils.saveTourist(getApplicationContext(),0);
                            Quareto.setCurrentSchool(null);
                            startActivity(new Intent(HomieLoginActivity.this, ActivityHome.class));
                        }
                    }
                }

                @Override
                public void onFailure(Object errorMsg) {

                    // A failed login stops the countdown and gives the get-code view back, so a
                    // new code can be asked for.
                    if (countDownSubscription != null && !countDownSubscription.isUnsubscribed()) {
                        countDownSubscription.unsubscribe();
                        getCodeView.setClickable(true);
                        getCodeView.setText("获取验证码");
                    }
                    // The error object is matched by its toString text; the unregistered case
                    // moves on to registration, where goToRegister checks the code and re-enables
                    // the button.
                    if (errorMsg.toString().equals("net_worng")) {
                        loginButton.setText("重新登录");
                        loginButton.setClickable(true);
                        ToastUtils.showToast("网络连接失败，请检查您的网络设置");
                    } else if (errorMsg.toString().equals("未注册")) {
                        getCodeView.setClickable(true);
                        loginButton.setText("重新登录");
                        ToastUtils.showToast("账号不存在，请先注册");
                        goToRegister();
                    } else {
                        loginButton.setText("重新登录");
                        loginButton.setClickable(true);
                        ToastUtils.showToast(errorMsg.toString());
                    }
                }
            });
        }
    }

    /**
     * 获取验证码接口
     */
    private void requestCode() {
        // Disabled until the reply arrives. A reply that is not valid JSON or lacks status or
        // message is posted as a failure with the network-error text, which makes it clickable.
        getCodeView.setClickable(false);
        phoneNumber = phoneInput.getText().toString();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A blocking call made off the main thread; its JSON reply is turned into a
                // Message because only the handler, on the main thread, may change views.
                String result = ((Quareto) getApplication()).getApi().sendSmsCode(phoneNumber);
                try {
                    JSONObject j = new JSONObject(result);
                    if (j.getInt("status") == 1) {               //1 成功
                        Message message = new Message();
                        message.arg1 = sendSuccessType;          //发送短信结果返回通知Handler类型：发送成功
                        message.arg2 = j.getInt("status");
                        handler.sendMessage(message);
                    } else {// 发送失败
                        // For any status other than 1, the server text travels in obj for the
                        // toast; a status of 2 still reaches the handler's sent branch.
                        Message message = new Message();
                        message.arg1 = sendSuccessType;          //发送短信结果返回通知Handler类型：发送成功
                        message.arg2 = j.getInt("status");
                        message.obj = j.getString("message");
                        handler.sendMessage(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // arg2 stays at its default 0 here, so the handler takes its failure branch
                    // and shows this network-error text.
                    Message message = new Message();
                    message.arg1 = sendSuccessType;
                    message.obj = getString(R.string.net_work_error2);
                    handler.sendMessage(message);
                }
            }
        }).start();
    }

    /**
     * 跳转至注册界面
     */
    private void goToRegister() {
        // Exactly four characters are required; otherwise a toast asks for a valid code and no
        // screen opens. Both paths leave the button clickable.
        if (codeInput.getText().toString().length() == 4) {
            Intent i = new Intent(this, HomieRegisterActivity.class);
            // The typed code and number go to HomieRegisterActivity under the SMS_CODE and
            // PHONE_NUM extras.
            i.putExtra("SMS_CODE", codeInput.getText().toString());
            i.putExtra("PHONE_NUM", phoneInput.getText().toString());
            startActivity(i);
            loginButton.setText("登录");
            loginButton.setClickable(true);
        } else {
            ToastUtils.showToast("请输入正确的验证码");
            loginButton.setText("重新登录");
            loginButton.setClickable(true);
        }
    }
}
