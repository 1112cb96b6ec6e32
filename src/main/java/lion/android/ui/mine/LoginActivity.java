/*
 * Lets the user bind an account of one of two types, chosen by radio button. The credentials are
 * sent through ApiUtil.bind on a worker thread. On success, any stored type 0 or 1 Account row is
 * replaced with the new one and the screen closes. On every resume a stored row of those types
 * fills the form and turns the button into a clear action, tracked by the login flag; clearing
 * empties the form and deletes those rows.
 */
package lion.android.ui.mine;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.List;

import lion.android.R;
import lion.android.api.ApiUtil;
import lion.android.enums.AccountTypeEnum;
import lion.android.myview.ClearEditText;
import lion.android.ui.mine.model.Account;

import org.litepal.crud.DataSupport;

public class LoginActivity extends Activity {
    private final String TAG = "LoginActivity";

    private ClearEditText accountEditText;
    private ClearEditText passwordEditText;
    private TextView loginBtn;
    private RadioGroup radioGroup;
    private RadioButton rbJw;
    private RadioButton rbTy;

    /**
     * True while a stored account is shown; it decides whether the button clears stored data or
     * starts a bind.
     */
    private boolean login = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.M){
            getWindow().getDecorView().setSystemUiVisibility( View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        setContentView(R.layout.activity_login);
        initView();
        initEvent();

        // The connectivity check runs off the main thread, and its result is not used here.
        new Thread(()->{
            ApiUtil.checkConnect();
        }).start();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading in onResume refreshes the form every time the screen returns to the
        // foreground.
        initData();
    }

    private void initView() {
        accountEditText =  findViewById(R.id.et_login_number);
        passwordEditText =  findViewById(R.id.et_login_password);
        radioGroup = findViewById(R.id.radioGroup);
        ((TextView) findViewById(R.id.id_title)).setText("账号绑定");
    }

    private void initEvent() {
        LinearLayout llBack = findViewById(R.id.id_back);
        llBack.setVisibility(View.VISIBLE);
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        loginBtn = findViewById(R.id.login_btn);
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (login) {
                    clearData();
                } else {
                    new Thread(()->{
                        login();
                    }).start();
                }
            }
        });
    }

    private void initData() {
        List<Account> list = DataSupport.findAll(Account.class);
        for (Account item : list) {
            // Only the first row of type 0 or 1 is shown. Type 0 checks rb_jwxt and type 1 checks
            // rb_tyrz.
            if (item.getType() == 0 || item.getType() == 1) {
                accountEditText.setText(item.getUsername());
                passwordEditText.setText(item.getPassword());
                loginBtn.setText("清除登录信息");
                int red = getResources().getColor(R.color.btn_red);
                loginBtn.setBackgroundColor(red);
                login = true;
                if (item.getType() == 0) {
                    radioGroup.check(R.id.rb_jwxt);
                } else {
                    radioGroup.check(R.id.rb_tyrz);
                }
                return;
            }
        }
        // Reached only when no type 0 or 1 row exists. Only the last account's type is logged, so
        // credentials stay out of the log.
        Account last = DataSupport.findLast(Account.class);
        // 不输出账号密码
        Log.d(TAG, last == null ? "no account" : "last account type: " + last.getType());
    }

    private void clearData() {
        this.accountEditText.setText("");
        this.passwordEditText.setText("");
        this.loginBtn.setText("登录");
        int olive = getResources().getColor(R.color.btn_olive);
        this.loginBtn.setBackgroundColor(olive);
        login = false;
        // Resets the choice to rb_tyrz and deletes every stored row of type 0 or 1.
        radioGroup.check(R.id.rb_tyrz);
        String [] whereClause = {"type in (0,1)"};
        DataSupport.deleteAll(Account.class,whereClause);
    }

    /**
     * Runs on a worker thread. When bind returns false nothing is stored and the screen stays
     * open.
     */
    private void login() {
        String account = this.accountEditText.getText();
        String password = this.passwordEditText.getText();
        int type = AccountTypeEnum.XINXI.getType();
        int id = radioGroup.getCheckedRadioButtonId();
        if(id == R.id.rb_jwxt){
            type = AccountTypeEnum.JWXT.getType();
        }
        boolean bind = ApiUtil.bind(type,account,password);
        if(bind){
            Log.d(TAG, "登录成功");
            // Deleting before saving keeps at most one type 0 or 1 account. saveThrows raises an
            // exception instead of returning false if the insert fails.
            String [] whereClause = {"type in (0,1)"};
            DataSupport.deleteAll(Account.class,whereClause);
            Account a = new Account();
            a.setType(type);
            a.setUsername(account);
            a.setPassword(password);
            a.saveThrows();
            finish();
        }
    }
}
