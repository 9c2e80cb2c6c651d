/*
 * Handles a user profile reply. On resultCode 0 it reads five profile fields and writes them to
 * the shared Account from PassportManager, saving it only when a field differs. It then copies the
 * fields into the UserInfo and reports success. Other codes report the server's code and message
 * through onFailure, as do parse errors and onError.
 */
package com.youku.usercenter.passport;

import android.text.TextUtils;

import com.youku.usercenter.passport.callback.ICallback;
import com.youku.usercenter.passport.net.HttpTask.ImageLoadListener;
import com.youku.usercenter.passport.net.ImageResponse;
import com.youku.usercenter.passport.result.UserInfo;
import com.youku.usercenter.passport.util.LogUtils;

import org.json.JSONObject;

class UserInfoResponseHandler implements ImageLoadListener {

    final LoginSession owner;
    final UserInfo info;
    final ICallback callback;

    /**
     * 构造方法
     * @param info
     * @param callback
     */
    UserInfoResponseHandler(LoginSession owner, UserInfo info, ICallback callback) {
        this.owner = owner;
        this.info = info;
        this.callback = callback;
    }

    @Override
    public void onStart(ImageResponse response) {

    }

    @Override
    public void onResponse(ImageResponse response, byte[] body) {
        try {
            JSONObject object = new JSONObject(new String(body));

            int resultCode = object.getInt("resultCode");
            String resultMsg = object.optString("resultMsg");

            if (resultCode == 0) {

                object = object.getJSONObject("content");

                // optString returns an empty string for a missing key, so absent fields arrive as
                // "" rather than null.
                String nickName = object.optString("nickname");
                String avatarUrl = object.optString("avatarUrl");
                String email = object.optString("email");
                String region = object.optString("region");
                String mobile = object.optString("mobile");

                // A null Account from getAccount throws here, and the reply is reported as
                // onFailure.
                Account passport = PassportManager.getInstance().getAccount();

                // Persist the local account only when any profile field changed
                if (!TextUtils.equals(passport.nickname, nickName) || !TextUtils.equals(passport.avatarUrl, avatarUrl)
                    || !TextUtils.equals(passport.email, email) || !TextUtils.equals(passport.region, region)
                    || !TextUtils.equals(passport.mobile, mobile)) {

                    // Example: a stored email of null against a reply without email compares null
                    // with "". TextUtils.equals treats these as different, so the account is
                    // rewritten and saved.
                    passport.nickname = nickName;
                    passport.avatarUrl = avatarUrl;
                    passport.email = email;
                    passport.region = region;
                    passport.mobile = mobile;

                    // Saved once for all five fields rather than once per changed field.
                    passport.save();
                }

                // The UserInfo is filled in on every success, whether or not the account changed.
                info.mNickName = nickName;
                info.mAvatarUrl = avatarUrl;
                info.mEmail = email;
                info.mRegion = region;
                info.mMobile = mobile;

                info.setResultCode(0);

                callback.onSuccess(info);
            } else {
                info.setResultCode(resultCode);
                info.setResultMsg(resultMsg);

                callback.onFailure(info);
            }

        } catch (Exception exception) {
            LogUtils.error(exception);
            callback.onFailure(info);
        }
    }

    @Override
    public void onError(ImageResponse response) {
        // onError has no body to parse, so the result gets the fixed code -102.
        info.setResultCode(-102);
        callback.onFailure(info);
    }
}
