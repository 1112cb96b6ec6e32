/*
 * Home screen fragment that shows a carousel of images and a grid of feature tiles. The carousel
 * first shows the images stored locally with LitePal, then a background thread fetches fresh ones
 * from the server, stores them, and passes them to the main thread through a Handler. Tapping a
 * carousel image that has a guide id, or tapping a tile, opens WebViewActivity with a path built
 * here. Tiles that need login look up a stored account first; if none is found, a dialog offers to
 * open LoginActivity. The handler refills the same list the adapter was created with.
 */
package lion.android.ui.nav;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.kongzue.dialogx.dialogs.MessageDialog;
import com.kongzue.dialogx.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialogx.util.TextInfo;
import com.youth.banner.Banner;
import com.youth.banner.indicator.CircleIndicator;
import com.youth.banner.transformer.AlphaPageTransformer;
import com.youth.banner.util.LogUtils;
import com.zhuangfei.toolkit.model.BundleModel;
import com.zhuangfei.toolkit.tools.ActivityTools;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import lion.android.R;
import lion.android.api.ApiUtil;
import lion.android.ui.mine.LoginActivity;
import lion.android.ui.mine.model.Account;
import lion.android.ui.nav.banner.ImageNetAdapter;
import lion.android.ui.nav.model.NavImg;
import lion.android.ui.webview.WebViewActivity;

import org.litepal.crud.DataSupport;

public class NavFragment extends Fragment {

    /**
     * Carousel items: replaced by the stored list in onCreateView, then cleared and refilled by
     * the handler when server data arrives.
     */
    private List<NavImg> navImgs = new ArrayList<>();
    Banner mBanner;
    /**
     * Created in setEvent on the main thread; only the worker thread started in setImgs sends
     * messages to it.
     */
    Handler handler;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_nav, container, false);
        TextView id_title = view.findViewById(R.id.id_title);
        id_title.setText("首页");
        //轮播图
        navImgs = DataSupport.findAll(NavImg.class);
        // When nothing is stored, for example on first launch, one default image keeps the
        // carousel from being empty until the server list arrives.
        if (navImgs.size() == 0) {
            NavImg defaultImage = new NavImg();
            defaultImage.setImgUrl("https://images.example/pic/index/summer1.jpg");
            navImgs.add(defaultImage);
        }
        mBanner = view.findViewById(R.id.banner);
        // The indicator uses the container's context, so container must be non-null when this
        // fragment's view is built.
        mBanner.setAdapter(new ImageNetAdapter(navImgs))
                .setIndicator(new CircleIndicator(container.getContext()))
                .setBannerGalleryEffect(25, 5)
                .addPageTransformer(new AlphaPageTransformer());

        // setEvent must run before setImgs, because the worker thread started there posts to
        // handler, and setEvent is what creates handler.
        setEvent(view);
        setImgs();//更新导航图片页面
        return view;
    }

    //设置监听事件
    private void setEvent(View view) {
        mBanner.setOnBannerListener((data, position) -> {
            //轮播事件
            LogUtils.d("position：" + position);
            // data is the clicked carousel item; converting it to JSON lets guideId be read by
            // name, and items without a guideId do nothing.
            JSONObject object = (JSONObject) JSON.toJSON(data);
            Log.d("点击首页图片", "" + object.getString("guideId"));
            //指南
            Integer guideId = object.getInteger("guideId");
            if (Objects.isNull(guideId)) {
                return;
            }
            BundleModel model = new BundleModel();
            // For guide id 7 the page path becomes /guide/detail?id=7.
            model.setFromClass(getActivity().getClass())
                    .put("path", "/guide/detail?id=" + guideId);
            ActivityTools.toActivity(getActivity(), WebViewActivity.class, model);
        });
        handler = new Handler() {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                // Only setImgs sends what == 1, and only with a non-null, non-empty List<NavImg>
                // in obj.
                if (msg.what == 1) {
                    navImgs.clear();
                    navImgs.addAll((List<NavImg>) msg.obj);
                    mBanner.setDatas(navImgs);
                }
            }
        };
        //指南
        addItemEvent(view, R.id.nav_guide, "/guide/guide", true, "校园攻略");
        //空教室
        addItemEvent(view, R.id.nav_freeroom, "/freeroom/freeroom", true, "空教室查询");
        //成绩
        addItemEvent(view, R.id.nav_score, "/score/score", true, "成绩查询");
        //考试
        addItemEvent(view, R.id.nav_exam, "/exam/exam", true, "考试信息");
        //图书
        addItemEvent(view, R.id.nav_library, "/library/library", true, "馆藏检索");
        //社团
        addItemEvent(view, R.id.nav_club, "/club/club", true, "社团");
        //蹭课
        addItemEvent(view, R.id.nav_rub, "/rub/rub", true, "蹭课");
        //电量
        addItemEvent(view, R.id.nav_power, "/power/power", true, "电量查询");
        // The south-lake tile is wired separately because it needs an account of type 1, not just
        // any stored account.
        LinearLayout nav_southlake = view.findViewById(R.id.nav_southlake);
        nav_southlake.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toSouthLake();
            }
        });
    }


    /**
     * The account is read at click time, so an account bound after the view was built is still
     * picked up.
     */
    private void addItemEvent(View view, int RId, String path, boolean login, String title) {
        LinearLayout nav = view.findViewById(RId);
        nav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toNavItem(path, login, title, getAccount());
            }
        });
    }

    /**
     * Uses the last stored account of type 1, because the loop does not stop at the first match;
     * with types [0, 1, 1] the third account is used.
     */
    private void toSouthLake() {
        List<Account> list = DataSupport.findAll(Account.class);
        Account portal = null;
        for (Account account : list) {
            if (account.getType() == 1) {
                portal = account;
            }
        }
        if (portal != null) {
            toNavItem("/southlake/southlake", true, "南湖跑", portal);
        } else {
            MessageDialog.show("提示",
                    "必须是使用信息门户(统一认证)的用户才能使用此功能，请在账号绑定页选择信息门户方式登录",
                    "前往绑定", "暂不绑定")
                    .setTitleTextInfo(new TextInfo().setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER))
                    .setOkButtonClickListener(new OnDialogButtonClickListener<MessageDialog>() {
                        @Override
                        public boolean onClick(MessageDialog dialog, View v) {
                            ActivityTools.toActivity(getActivity(), LoginActivity.class);
                            return false;
                        }
                    });
        }
    }

    //更新导航图片页面
    private void setImgs() {
        // The network call runs off the main thread; its result reaches the carousel only through
        // handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = Message.obtain();
                msg.what = 1;
                Account account = getAccount();
                String username = "";
                if (Objects.nonNull(account)) {
                    username = account.getUsername();
                }
                List<NavImg> list = ApiUtil.getNavImgs(username);
                // A null or empty response leaves both the stored images and the carousel
                // unchanged. Otherwise the stored images are replaced before the UI update, so the
                // next launch starts with this list.
                if(Objects.nonNull(list)&&list.size()>0){
                    msg.obj = list;
                    DataSupport.deleteAll(NavImg.class);
                    DataSupport.saveAll(list);
                    handler.sendMessage(msg);
                }

            }
        }).start();
    }

    //跳转路径函数
    private void toNavItem(String path, boolean login, String title, Account account) {
        // A login-only path with no account shows the login prompt and opens nothing; with an
        // account, account fields are appended as query parameters.
        if (login) {
            if (Objects.isNull(account)) {
                //跳转登录
                toLogin();
                return;
            }
            try {
                path += "?account=" + account.getUsername() + "&password=" + URLEncoder.encode(account.getPassword(), "utf-8") + "&type=" + account.getType();
            } catch (UnsupportedEncodingException e) {
                MessageDialog.show("错误", "跳转错误:" + e.getMessage(), "确定");
            }
        }
        // 密码不写入日志
        Log.d("跳转路径:", path.replaceAll("password=[^&]*", "password=***"));
        // WebViewActivity receives the page path and the title shown for it.
        BundleModel model = new BundleModel();
        model.setFromClass(getActivity().getClass())
                .put("path", path)
                .put("title", title);
        ActivityTools.toActivity(getActivity(), WebViewActivity.class, model);
    }

    /**
     * Shared prompt for tiles whose account check fails; its confirm button opens LoginActivity.
     */
    private void toLogin() {
        MessageDialog.show("提示",
                "请先绑定教务系统或统一认证(信息门户账号)",
                "前往绑定", "暂不绑定")
                .setTitleTextInfo(new TextInfo().setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER))
                .setOkButtonClickListener(new OnDialogButtonClickListener<MessageDialog>() {
                    @Override
                    public boolean onClick(MessageDialog dialog, View v) {
                        ActivityTools.toActivity(getActivity(), LoginActivity.class);
                        return false;
                    }
                });
    }

    /**
     * Returns the first stored account whose type is 0 or 1, or null if there is none; for
     * example, types [2, 1, 0] give the second account.
     */
    private Account getAccount() {
        List<Account> list = DataSupport.findAll(Account.class);
        Account _account = null;
        for (Account account : list) {
            if (account.getType() == 0 || account.getType() == 1) {
                _account = account;
                break;
            }
        }
        return _account;
    }

}
