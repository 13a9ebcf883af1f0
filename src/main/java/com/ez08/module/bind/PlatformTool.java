/*
 * Drives the bind and unbind actions for WeChat, phone number and Weibo on an account screen. Each
 * *PerformClick method checks the current user from EzAuthHelper. If that channel is already
 * bound, it asks for confirmation in a dialog and calls BindHelper.unbinding. Otherwise it starts
 * a binding flow: UMeng platform authorization for WeChat and Weibo, or BindMobileActivity for the
 * phone. Every successful bind or unbind ends in getPersonInfo, which downloads the profile again,
 * caches it and then calls the UpdateState listener so the screen can refresh. The context is cast
 * to Activity in several places, so it must be an Activity.
 */
package com.ez08.module.bind;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.chat.tools.ToastUtil;
import com.ez08.tools.EZGlobalProperties;
import com.ez08.tools.SharedPreferencesHelper;
import com.ez08.tools.SystemUtils;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PlatformTool {

    /**
     * Used for dialogs, toasts and preferences, and cast to Activity for UMeng authorization and
     * for startActivityForResult, so callers must pass an Activity here.
     */
    Context context;
    /**
     * Fetched once per tool from the context; both platform authorization flows go through this
     * instance.
     */
    UMShareAPI shareAPI;
    /**
     * Called only after a successful profile refresh in getPersonInfo, never directly by the click
     * handlers.
     */
    UpdateState state;

    public PlatformTool(Context context, UpdateState state) {
        this.context = context;
        this.shareAPI = UMShareAPI.get(context);
        this.state = state;
    }

    /**
     * Toggles WeChat binding. A non-null WeChat record on the current user counts as bound and
     * leads to an unbind prompt; a null record starts UMeng authorization through
     * getWXPlatformInfo.
     */
    public void weixinPerformClick() {

        if (EzAuthHelper.getEZDrupalUser().getWeChat() != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("提示");
            builder.setMessage("您是否要解绑微信？");
            builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                    // Sends the unbind request with code "2", the code this class pairs with
                    // WeChat. On success the profile is reloaded so the screen reflects the
                    // change.
                    BindHelper.unbinding("2", new Callback<String>() {
                        @Override
                        public void success(String s, Response response) {
                            ToastUtil.show(context, "解绑成功");
                            getPersonInfo();
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            ToastUtil.show(context, "解绑失败");
                            // Only a 401 response is inspected further. The body text is compared
                            // against a fixed escaped JSON prefix, and a match shows the
                            // explanatory dialog on top of the failure toast.
                            if (error.getResponse() != null && error.getResponse().getStatus() == 401) {
                                System.out.println(error.getBody().toString());
                                if (error.getBody().toString().startsWith("[\"\\u8be5\\u8d26\\u53f7\\u672a\\u7ed1\\u5b9a\\u5fae\\u4fe1\\u548c\\u5fae\\u535a\\uff0c\\u6545\\u65e0\\u6cd5\\u89e3\\u7ed1\\u624b\\u673a\\u53f7\"]")) {
                                    SystemUtils.show_msg(context, "该账号未绑定微信和微博，故无法解绑手机号");
                                }
                            }
                        }
                    });
                }
            });
            // The negative button has no action of its own, because AlertDialog dismisses itself
            // when any of its buttons is pressed.
            builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                }
            });
            builder.show();

        } else if (EzAuthHelper.getEZDrupalUser().getWeChat() != null) {

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("提示");
            builder.setMessage("您是否要解绑微信？");
            builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                    BindHelper.unbinding("2", new Callback<String>() {
                        @Override
                        public void success(String s, Response response) {
                            getPersonInfo();
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            ToastUtil.show(context, "解绑绑失败");
                        }
                    });
                }
            });
            builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                }
            });
            builder.show();

        } else {
            getWXPlatformInfo();
        }

    }

    /**
     * Toggles phone binding. A non-empty phone number counts as bound and leads to an unbind
     * prompt. Otherwise BindMobileActivity is opened for a result with request code 1, and the
     * hosting Activity receives that result in its onActivityResult.
     */
    public void phonePerformClick() {

        if (!EzAuthHelper.getEZDrupalUser().getPhoneNum().equals("")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("提示");
            builder.setMessage("您是否要解绑手机号？");
            builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                    // Code "1" is the unbind code this method sends for the phone number. A 401
                    // whose body starts with the same escaped prefix checked in the WeChat branch
                    // shows the same explanatory dialog.
                    BindHelper.unbinding("1", new Callback<String>() {
                        @Override
                        public void success(String s, Response response) {
                            getPersonInfo();
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            ToastUtil.show(context, "解绑绑失败");
                            if (error.getResponse() != null && error.getResponse().getStatus() == 401) {
                                System.out.println(error.getBody().toString());
                                if (error.getBody().toString().startsWith("[\"\\u8be5\\u8d26\\u53f7\\u672a\\u7ed1\\u5b9a\\u5fae\\u4fe1\\u548c\\u5fae\\u535a\\uff0c\\u6545\\u65e0\\u6cd5\\u89e3\\u7ed1\\u624b\\u673a\\u53f7\"]")) {
                                    SystemUtils.show_msg(context, "该账号未绑定微信和微博，故无法解绑手机号");
                                }
                            }
                        }
                    });
                }
            });
            builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                }
            });
            builder.show();

        } else {
            Intent intent = new Intent(context, BindMobileActivity.class);
            ((Activity) context).startActivityForResult(intent, 1);
        }

    }

    /**
     * Follows the same pattern for Weibo. A non-null Weibo record prompts an unbind with code "3",
     * and a null record starts authorization through getWBPlatformInfo. Unlike the other branches,
     * an unbind failure here only shows a toast, with no 401 check.
     */
    public void weiboPerformClick() {

        if (EzAuthHelper.getEZDrupalUser().getWeibo() != null) {

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("提示");
            builder.setMessage("您是否要解绑微博？");
            builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                    BindHelper.unbinding("3", new Callback<String>() {
                        @Override
                        public void success(String s, Response response) {
                            getPersonInfo();
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            ToastUtil.show(context, "解绑绑失败");
                        }
                    });

                }
            });
            builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                }
            });
            builder.show();

        } else {
            getWBPlatformInfo();
        }

    }

    /**
     * Asks UMeng for the Sina Weibo profile of the signed-in platform user. Once the profile
     * arrives, it is registered with the backend through BindHelper.weiboBinding.
     */
    private void getWBPlatformInfo() {

        shareAPI.getPlatformInfo((Activity) context, SHARE_MEDIA.SINA, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {

            }

            @Override
            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {

                Toast.makeText(context, "SINA Authorize succeed", Toast.LENGTH_SHORT).show();

                // Every key/value pair returned by the platform is printed to standard output
                // before it is used.
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    System.out.println(entry.getKey() + ":" + entry.getValue());
                }
                // Copies uid, gender, name and avatar_hd out of the platform map. A key the
                // platform omits becomes null in the model, because Map.get returns null for
                // absent keys.
                WeiboModel weiboModel = new WeiboModel();
                weiboModel.setId(map.get("uid"));
                weiboModel.setGender(map.get("gender"));
                weiboModel.setNickname(map.get("name"));
                weiboModel.setAvatar_hd(map.get("avatar_hd"));
                BindHelper.weiboBinding(weiboModel, new Callback<String>() {
                    @Override
                    public void success(String s, Response response) {
                        ToastUtil.show(context, "绑定成功");
                        getPersonInfo();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        ToastUtil.show(context, "绑定失败");
                        // On a 401 the body is compared with a fixed escaped JSON prefix. On a
                        // match, the dialog reports that this Weibo account is already bound to
                        // another account.
                        if (error.getResponse() != null && error.getResponse().getStatus() == 401) {
                            System.out.println(error.getBody().toString());
                            if (error.getBody().toString().startsWith("[\"\\u8be5\\u5fae\\u535a\\u53f7\\u5df2\\u7ed1\\u5b9a\\u5230\\u5176\\u4ed6drupal\\u8d26\\u53f7\"]")) {
                                SystemUtils.show_msg(context, "该微博号已绑定到其他drupal账号");
                            }
                        }
                    }
                });

            }

            // Authorization errors and cancellations only show a toast; no bind request is sent
            // and the profile is not reloaded.
            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {

                Toast.makeText(context, "SINA Authorize fail", Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {

                Toast.makeText(context, "SINA Authorize cancel", Toast.LENGTH_SHORT).show();

            }
        });
    }

    /**
     * WeChat counterpart of getWBPlatformInfo. Copies unionid, nickname, sex, province, city,
     * country and headimgurl into a WeChatModel, where absent keys become null, and sends it
     * through BindHelper.weChatBinding.
     */
    private void getWXPlatformInfo() {

        shareAPI.getPlatformInfo((Activity) context, SHARE_MEDIA.WEIXIN, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {

            }

            @Override
            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {

                Toast.makeText(context, "WX Authorize succeed", Toast.LENGTH_SHORT).show();

                for (Map.Entry<String, String> entry : map.entrySet()) {
                    System.out.println(entry.getKey() + ":" + entry.getValue());
                }

                WeChatModel weChatModel = new WeChatModel();
                weChatModel.setUnionid(map.get("unionid"));
                weChatModel.setNickname(map.get("nickname"));
                weChatModel.setSex(map.get("sex"));
                weChatModel.setProvince(map.get("province"));
                weChatModel.setCity(map.get("city"));
                weChatModel.setCountry(map.get("country"));
                weChatModel.setHeadimgurl(map.get("headimgurl"));

                // Only a successful bind reloads the profile; a failure just shows a toast.
                BindHelper.weChatBinding(weChatModel, new Callback<String>() {
                    @Override
                    public void success(String s, Response response) {
                        ToastUtil.show(context, "绑定成功");
                        getPersonInfo();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        ToastUtil.show(context, "登录失败");
                    }
                });
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {

                Toast.makeText(context, "WX Authorize fail", Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {

                Toast.makeText(context, "WX Authorize cancel", Toast.LENGTH_SHORT).show();

            }

        });


    }

    /**
     * Reloads the current user's profile by uid after a bind or unbind. On success, the raw
     * response string is stored in preferences under appid + "_user_json", then
     * EzAuthHelper.updateMyInfo runs, and only then is the listener notified. On failure, a
     * message says the change went through but the refresh did not, and the listener is never
     * called.
     */
    private void getPersonInfo() {
        EzAuthHelper.getPersonalData(EzAuthHelper.getUid(), new Callback<String>() {
            @Override
            public void success(String s, Response response) {
                SharedPreferencesHelper preferencesHelper = SharedPreferencesHelper.getInstance(context);
                preferencesHelper.setValue(EZGlobalProperties.appid + "_user_json", s);
                EzAuthHelper.updateMyInfo();
                //通知前一个页面更新
                state.notification();
            }

            @Override
            public void failure(RetrofitError error) {
                SystemUtils.show_msg(context, "修改成功，更新个人信息失败");
            }
        });
    }

    /**
     * Implemented by the caller to redraw its binding state; notification runs once for each
     * successful profile refresh.
     */
    public interface UpdateState {
        void notification();
    }
}
