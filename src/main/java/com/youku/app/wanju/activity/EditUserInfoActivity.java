/*
 * Lets a logged-in user edit their profile fields (avatar, gender, birthday, location, nickname
 * and self-description) and submit them. The stored profile from LoginManager is cloned into a
 * working copy. Every widget change runs updateUserInfo(), which copies the screen into that copy
 * and shows the save button only while the copy differs from the original. Saving uploads the
 * avatar first when its path differs from the stored one, then hands the copy to
 * MineUpdatePresenter; its onLoadFinish callback refetches the profile, stores it in LoginManager
 * and finishes with RESULT_OK. A new avatar passes through permission checks, the camera or
 * gallery, and the system crop screen, whose output file path becomes avatarPath.
 */
package com.youku.app.wanju.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.PermissionChecker;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.base.widget.DialogFacotry;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.youku.app.wanju.R;
import com.youku.app.wanju.api.ApiServiceManager;
import com.youku.app.wanju.api.response.ApiResponse;
import com.youku.app.wanju.api.response.ImgResponse;
import com.youku.app.wanju.db.model.UserInfo;
import com.youku.app.wanju.manager.LoginManager;
import com.youku.app.wanju.presenter.MineUpdatePresenter;
import com.youku.app.wanju.presenter.inteface.DataContract;
import com.youku.app.wanju.utils.CharUtil;
import com.youku.app.wanju.utils.MediaUtils;
import com.youku.app.wanju.widget.CircleImageView;
import com.youku.app.wanju.widget.dialog.DialogManager;
import com.youku.app.wanju.widget.dialog.ProgressBarManager;
import com.youku.app.wanju.widget.dialog.ToastUtil;
import com.youku.app.wanju.widget.pickerselector.PickerSelector;
import com.youku.app.wanju.widget.wheel.pick.IPickAddress;
import com.youku.app.wanju.widget.wheel.pick.PickAddressSelector;
import com.youku.base.util.DateUtil;
import com.youku.base.util.NetUtil;
import com.youku.base.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 修改个人信息页面
 */
public class EditUserInfoActivity extends BaseToolsActivity implements DataContract.IDataView<ApiResponse, Throwable> {
    /**
     * Upper bound, in chars, for the self-description; its TextWatcher cuts longer input back to
     * this many chars.
     */
    private static final int MAX_LENGTH = 60;

    /**
     * 拍照后的临时存储图片路径
     */
    private Uri outputUri;
    /**
     * Nickname limit in weighted units from getStringCharLength, where a Chinese char counts 2, so
     * it allows 20 Latin chars or 10 Chinese ones.
     */
    private static final int MAX_NICKNAME_LENGTH = 20;

    private TextView mine_edit_age_text;
    private TextView mine_edit_address_text;
    private EditText mine_edit_nick_name;
    private EditText mine_edit_des_text;
    private CircleImageView circleImageView;
    private TextView ucenter_edit_save;
    private TextView girlText;
    private TextView boyText;
    private ImageView girlImage;
    private ImageView boyImage;
    private DisplayImageOptions options;
    /**
     * Gender sent to the server: 2 for the girl option, 1 for the boy option, set only through
     * checkGender. It stays 0 when the stored profile holds neither value and the user picks
     * nothing.
     */
    private int gender;
    private MineUpdatePresenter mineUpdatePresenter;
    private PickerSelector pickerSelector;
    private PickAddressSelector pickAddressSelector;
    /**
     * Avatar reference being edited. It starts as the stored avatar URL and becomes the local path
     * of a cropped image; save uploads only when it no longer equals the stored avatar.
     */
    private String avatarPath;
    /**
     * Bottom avatar-source dialog from chooseAvatar, kept so the option clicks and exitDialog can
     * dismiss it.
     */
    private Dialog dialog;
    /**
     * Working copy that updateUserInfo() overwrites field by field; this is the object submitted
     * on save.
     */
    private UserInfo updateUserInfo;
    /**
     * Profile as stored by LoginManager when the page opened; every change check compares against
     * it.
     */
    private UserInfo userInfo;
    /**
     * Request code for the crop screen; its result sets avatarPath.
     */
    public static final int REQUEST_CODE_CUT_PHOTO = 0x300;
    /**
     * Output file of the last crop made while external storage was mounted; checked before
     * outputUri when the crop returns.
     */
    private Uri uriTempFile;
    private static final int REQUEST_CODE_CAMERA = 1;
    private static final int REQUEST_CODE_GALLERY = 2;


    /**
     * Permission request codes: 0x108 is the camera flow (storage, then camera), 0x109 the gallery
     * flow (storage only), and 0x107 a storage request made for the camera flow, whose result
     * continues to the camera check.
     */
    private static final int REQUEST_CODE_PERMISSIONS = 0x108;
    private static final int REQUEST_CODE_CAMERA_PERMISSIONS = 0x109;
    private static final int REQUEST_CODE_STORAGE_PERMISSIONS = 0x107;


    /**
     * 进入该页面入口
     */
    public static void launch(Activity activity, int requestCode) {
        // Callers using this overload get RESULT_OK in onActivityResult after a successful save,
        // because the refetch callback calls setResult(-1) before finishing.
        Intent intent = new Intent(activity, EditUserInfoActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, EditUserInfoActivity.class);
        if (!(activity instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ucenter_edit_userinfo_layout);
        // Without a logged-in user there is no profile to clone, so the page closes before
        // initView binds any view.
        if (!LoginManager.getInstance().isLogin()) {
            ToastUtil.showError(getString(R.string.ucenter_plz_login));
            finish();
        } else {
            userInfo = LoginManager.getInstance().getUserInfo();
            try {
                // Cloning leaves userInfo untouched as the baseline while edits go to the copy; a
                // failing clone falls back to an empty UserInfo.
                updateUserInfo = (UserInfo) userInfo.clone();
            } catch (CloneNotSupportedException e) {
                updateUserInfo = new UserInfo();
            }
            // 初始化数据逻辑处理
            mineUpdatePresenter = new MineUpdatePresenter(this);

            // 初始化界面
            initView();

        }

    }

    @Override
    public void onMenuClick(View v) {
    }

    /**
     * 初始化界面
     */
    private void initView() {
        // The default avatar drawable shows while loading and on failure, and the image is scaled
        // exactly to the circular view.
        options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .resetViewBeforeLoading(true)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .imageScaleType(ImageScaleType.EXACTLY)
                .showImageOnLoading(R.drawable.ucenter_avatar_default)
                .showImageOnFail(R.drawable.ucenter_avatar_default)
                .build();
        // Views are bound before the checkGender call below, because checkGender runs
        // updateUserInfo(), which reads these text views and toggles the save button.
        girlImage = findViewById(R.id.girl_img);
        boyImage = findViewById(R.id.boy_img);
        girlText = findViewById(R.id.girl_text);
        boyText = findViewById(R.id.boy_text);
        ucenter_edit_save = findViewById(R.id.ucenter_edit_save);
        mine_edit_age_text = findViewById(R.id.mine_edit_age_text);
        mine_edit_address_text = findViewById(R.id.mine_edit_address_text);
        mine_edit_nick_name = (EditText) findViewById(R.id.mine_edit_nick_name);
        mine_edit_des_text = (EditText) findViewById(R.id.mine_edit_des_text);
        circleImageView = findViewById(R.id.mine_user_thumbs);

        // avatarPath starts as the remote URL, so an untouched avatar compares equal to
        // userInfo.avatar and is not uploaded on save.
        if (!StringUtil.isEmpty(userInfo.avatar)) {
            avatarPath = userInfo.avatar;
            ImageLoader.getInstance().displayImage(userInfo.avatar, circleImageView, options);
        } else {
            circleImageView.setImageResource(R.drawable.ucenter_avatar_default);
        }

        // Today's date in yyyy-MM-dd form, passed to PickerSelector when it is built.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date curDate = new Date(System.currentTimeMillis());
        String nowTimeStr = formatter.format(curDate);

        // Both pickers write their result into the text view and then refresh the working copy. An
        // empty result leaves the shown text as it is but still runs the refresh.
        pickerSelector = new PickerSelector(context, new PickerSelector.ResultHandler() {
            @Override
            public void handle(String time) {
                if (!StringUtil.isEmpty(time)) {
                    mine_edit_age_text.setText(time);
                }
                updateUserInfo();

            }
        }, nowTimeStr);

        pickAddressSelector = new PickAddressSelector(context, new IPickAddress() {
            @Override
            public void pickAddress(String address) {
                if (!StringUtil.isEmpty(address)) {
                    mine_edit_address_text.setText(address);

                }
                updateUserInfo();
            }
        });
        // Stored gender 2 selects the girl option (index 0) and 1 the boy option. Any other value
        // leaves both unselected and gender at 0.
        if (userInfo.gender == 2) {
            //女
            checkGender(0);
        } else if (userInfo.gender == 1) {
            //男
            checkGender(1);
        }

        // Fields are filled before the TextWatchers are attached, so these setText calls do not
        // run the watchers.
        if (!StringUtil.isEmpty(userInfo.nickName)) {
            mine_edit_nick_name.setText(userInfo.nickName);
        }
        if (!StringUtil.isEmpty(userInfo.info)) {
            mine_edit_des_text.setText(userInfo.info);
        }
        if (!StringUtil.isEmpty(userInfo.location)) { //如果地址不为空
            mine_edit_address_text.setText(userInfo.location);
        }

        if (!StringUtil.isEmpty(userInfo.birthday)) {
            mine_edit_age_text.setText(userInfo.birthday);
        }


        mine_edit_des_text.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Editable editable = mine_edit_des_text.getText();
                int length = editable.length();

                // setText below fires this watcher again, but the text is then exactly MAX_LENGTH,
                // so the nested pass only refreshes the working copy. Example: pasting up to 65
                // chars keeps the first 60.
                if (length > MAX_LENGTH) {
                    ToastUtil.showWarning(getResources().getString(R.string
                            .ucenter_edit_info_max_tips, MAX_LENGTH));
                    int selEndIndex = Selection.getSelectionEnd(editable);
                    String str = editable.toString();
                    String newStr = str.substring(0, MAX_LENGTH);
                    mine_edit_des_text.setText(newStr);
                    editable = mine_edit_des_text.getText();

                    int newLen = editable.length();
                    // The old caret end can lie past the shortened text, so it is clamped. A caret
                    // at 65 moves to 60, while a caret at 12 stays at 12.
                    if (selEndIndex > newLen) {
                        selEndIndex = editable.length();
                    }
                    Selection.setSelection(editable, selEndIndex);

                }

                // Each keystroke refreshes the working copy so the save button tracks the edit.
                updateUserInfo();

            }

            @Override
            public void afterTextChanged(Editable editable) {
            }

        });

        mine_edit_nick_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Editable editable = mine_edit_nick_name.getText();

                // length is the weighted count compared with the limit; n is the plain char count
                // used for the first one-char cut.
                int length = getStringCharLength(editable.toString());
                int n = editable.length();

                if (length > MAX_NICKNAME_LENGTH) { //输入字符大于20
                    ToastUtil.showWarning(getString(R.string.ucenter_nickname_tips));
                    int selEndIndex = Selection.getSelectionEnd(editable);
                    String str = editable.toString();
                    // Trailing characters are dropped until the weighted length fits, so any
                    // overflow is trimmed in one pass with a single warning. Pasting 15 Chinese
                    // characters (30) ends at 10 (20).
                    String newStr = str.substring(0, n - 1);
                    while (getStringCharLength(newStr) > MAX_NICKNAME_LENGTH) {
                        newStr = newStr.substring(0, newStr.length() - 1);
                    }
                    // As with the description, setText re-enters this watcher, and the trimmed
                    // text is within the limit, so the nested pass only refreshes.
                    mine_edit_nick_name.setText(newStr);
                    editable = mine_edit_nick_name.getText();

                    int newLen = editable.length();
                    // The caret is clamped to the trimmed length in the same way as for the
                    // description.
                    if (selEndIndex > newLen) {
                        selEndIndex = editable.length();
                    }
                    Selection.setSelection(editable, selEndIndex);

                }
                updateUserInfo();

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // Final sync after all fields are filled. The earlier checkGender call ran while the text
        // views were still empty, so this call is what sets the save button to the real state:
        // hidden when nothing differs.
        updateUserInfo();

    }

    /**
     * 获取字符长度
     * 包含中文字符则长度为2
     *
     * @param str
     * @return 字符长度
     */
    private int getStringCharLength(String str) {
        // Weighted length: each char for which CharUtil.isChinese holds counts 2 and every other
        // char counts 1. Example: "ab中" gives 1 + 1 + 2 = 4. An empty string gives 0.
        int len = 0;
        if (StringUtil.isEmpty(str))
            return len;
        char[] ch = str.toCharArray();
        int n = ch.length;
        for (int i = 0; i < n; i++) {
            if (CharUtil.isChinese(ch[i])) {
                len += 2;
            } else {
                len += 1;
            }
        }
        return len;
    }

    private void checkGender(int index) {
        // Index 0 is the girl option, stored as 2; any other index is boy, stored as 1. The chosen
        // option shows its check image and selects its label. The other is set INVISIBLE, so it
        // keeps its layout space.
        if (index == 0) {
            gender = 2;
            girlImage.setVisibility(View.VISIBLE);
            girlText.setSelected(true);
            boyImage.setVisibility(View.INVISIBLE);
            boyText.setSelected(false);
        } else {
            gender = 1;
            girlImage.setVisibility(View.INVISIBLE);
            girlText.setSelected(false);
            boyImage.setVisibility(View.VISIBLE);
            boyText.setSelected(true);
        }
        updateUserInfo();
    }

    /**
     * 选择头像
     */
    private void chooseAvatar() {
        // onViewClick handles the take_photo_btn, get_photo_btn and cancel_take_photo ids from
        // this layout.
        View view = LayoutInflater.from(context).inflate(R.layout.usercenter_choose_avater_selector,
                null);
        Button button = (Button) view.findViewById(R.id.take_photo_btn);
        Button button1 = (Button) view.findViewById(R.id.get_photo_btn);
        Button button2 = (Button) view.findViewById(R.id.cancel_take_photo);
        dialog = DialogFacotry.createBottomDialog(context, view);
        dialog.show();
    }

    /**
     *
     * 调用相机拍照
     *
     */
    private void takePhotoFromCamera() {
        try {
            // outputUri is set before the camera starts because onActivityResult reads the photo
            // back from this file instead of from the result intent. Any exception here shows the
            // open-camera-failed toast instead.
            outputUri = Uri.fromFile(createTempImageFile());
            // 用来打照相的Intent
            Intent intentPhoto = new Intent("android.media.action.IMAGE_CAPTURE");
            // 调用系统照相机返回我们需要的图片
            intentPhoto.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
            startActivityForResult(intentPhoto, REQUEST_CODE_CAMERA);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showError(getString(R.string.ucenter_open_camera_failed));
        }
    }

    public File createTempImageFile() throws IOException {
        File file;
        try {
            File storageDir = Environment.getExternalStorageDirectory();
            if (!storageDir.exists()) {
                storageDir.mkdirs();
            }
            // createTempFile adds a generated part to the prefix, so each call gets a new file in
            // the storage root.
            file = File.createTempFile("wanju_avatar_temp", ".jpg", storageDir);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                if (!storageDir.exists()) {
                    storageDir.mkdirs();
                }
                // Fallback with a fixed name in the Pictures directory; new File only builds the
                // path, so repeated calls reuse the same name. The method returns null only when
                // both attempts throw.
                file = new File(storageDir, "JPEG_wanju_avatar_temp.jpg");
            } catch (Exception ea) {
                ea.printStackTrace();
                file = null;
            }
        }
        return file;
    }


    private void takePhotoFromGallery() {
        try {
            Intent intent;
            // Below API 19 a generic image chooser is used; from 19 on the image is picked
            // directly from the MediaStore images collection.
            if (Build.VERSION.SDK_INT < 19) {
                intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
            } else {
                intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            }
            startActivityForResult(intent, REQUEST_CODE_GALLERY);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showError(getString(R.string.ucenter_open_gallery_failed));
        }
    }

    /**
     * uri 图片，
     * outputX 宽
     * outputY 高
     */
    private void cropImageUri(Uri uri, int outputX, int outputY, int requestCode) {
        // Asks the system crop activity for a square (1:1) image of outputX by outputY pixels.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);

        // With external storage mounted, the crop writes to a new file in the storage root named
        // avatar_temp_ plus a yyyyMMddHHmmss timestamp. Otherwise it writes over the source uri.
        if (isSDCARDMounted()) {
            // 指定输出切图片输出路径
            uriTempFile = Uri.parse("file:///" + Environment.getExternalStorageDirectory().getAbsolutePath() + "/avatar_temp_" + DateUtil.getCurrentDate("yyyyMMddHHmmss") + ".jpg");

            intent.putExtra(MediaStore.EXTRA_OUTPUT, uriTempFile);
        } else {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        }
        // With return-data false, the result is read from the output file rather than from a
        // bitmap in the intent.
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
        startActivityForResult(intent, requestCode);
    }

    /**
     * @return 判断SD卡是否已挂载
     */
    private boolean isSDCARDMounted() {
        // Only the fully mounted state counts; a read-only mount returns false.
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED))
            return true;
        return false;
    }

    /**
     * 选取图片回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Camera and gallery results both lead to the crop screen. A cancelled pick stops here
            // without a message.
            if ((requestCode == REQUEST_CODE_GALLERY || requestCode == REQUEST_CODE_CAMERA)) {
                if (resultCode != Activity.RESULT_OK) {
                    return;
                }
                Uri pictureUri = null;
                if (requestCode == REQUEST_CODE_GALLERY) {
                    if (data != null) {
                        Uri mImageCaptureUri = data.getData();
                        if (mImageCaptureUri != null) {
                            /**
                             * 将图片Uri转换为文件路径
                             */
                            String picturePath = MediaUtils.getRealPathFromURI(context, mImageCaptureUri);

                            if(StringUtil.isEmpty(picturePath)){
                                ToastUtil.showError("找不到图片");
                                return;
                            }
                            // The file is also stored in outputUri, so when the crop returns with
                            // no separate crop file the path falls back to this file.
                            outputUri = pictureUri = Uri.fromFile(new File(picturePath));

                        }
                    }
                } else {
                    // The camera wrote its photo to the outputUri chosen in takePhotoFromCamera.
                    pictureUri = outputUri;
                }
                if (pictureUri != null) {
                    // Every picked image is cropped to a 120 by 120 square before it can become
                    // the avatar.
                    cropImageUri(pictureUri, 120, 120, REQUEST_CODE_CUT_PHOTO);
                } else {
                    ToastUtil.showError(R.string.ucenter_get_picture_failed);
                }
            } else if (requestCode == REQUEST_CODE_CUT_PHOTO && resultCode == -1) {
                if (uriTempFile != null) {
                    this.avatarPath = this.uriTempFile.getPath();
                } else if (this.outputUri != null) {
                    avatarPath = outputUri.getPath();
                }
                if (!StringUtil.isNull(avatarPath)) {
                    updateUserInfo();
                    ImageLoader.getInstance().displayImage("file://" + avatarPath, circleImageView, options);
                } else {
                    ToastUtil.showWarning(R.string.ucenter_get_picture_failed);
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            ToastUtil.showError(R.string.ucenter_get_picture_failed);
        }
    }

    /**
     * 选择日期
     */
    private void chooseDate(String dataTime) {

        // The picker is shown first and then moved to the given date.
        pickerSelector.show();
        pickerSelector.selectTime(dataTime);

    }

    /**
     * 选择地址
     */
    private void chooseAddress(String address) {

        pickAddressSelector.show(address);
    }

    public void onViewClick(View v) {
        // 头像更换
        int id = v.getId();
        if (id == R.id.mine_item_edit_avatar) {
            chooseAvatar();
        }
        // 年龄选择
        else if (id == R.id.mine_item_edit_age) {
            String dateTime = mine_edit_age_text.getText().toString();
            // When the field is empty or still shows the ucenter_edit_age_tips prompt, the picker
            // opens at 1990-01-01.
            if (StringUtil.isEmpty(dateTime) || dateTime.equals(getString(R.string.ucenter_edit_age_tips))) {
                dateTime = "1990-01-01";
            }

            chooseDate(dateTime);

        }
        // 地址选择
        else if (id == R.id.mine_item_edit_address) {
            String address = mine_edit_address_text.getText().toString();
            if (StringUtil.isEmpty(address) || address.equals(getString(R.string.ucenter_edit_address_tips))) {
                // Default initial address, in province-city form joined by "-".
                address = "北京市-北京市";
            }

            chooseAddress(address);
        }
        // 修改个人信息
        else if (id == R.id.ucenter_edit_save) {

            // Saving needs a network connection and a non-empty nickname; otherwise only a toast
            // appears and nothing is sent.
            if (!NetUtil.hasInternet(this)) {
                ToastUtil.showWarning(R.string.no_network_tips);
            } else {
                String nickName = mine_edit_nick_name.getText().toString();
                if(StringUtil.isEmpty(nickName)){
                    ToastUtil.showToast(getString(R.string.ucenter_warn_nikename));
                }else{
                    // The working copy is synced first so the submitted data has the latest text.
                    updateUserInfo();
                    ProgressBarManager.getInstance().show(context);
                    // A non-null avatar that differs from the stored one is a new local file.
                    // uploadImage sends it and then submits the profile itself; otherwise the
                    // profile is submitted directly.
                    if (updateUserInfo.avatar != null && !updateUserInfo.avatar.equals(userInfo.avatar)) {
                        uploadImage(avatarPath);
                    } else {
                        mineUpdatePresenter.update(updateUserInfo);
                    }
                }
            }
        } else if (id == R.id.girl) {
            checkGender(0);
        } else if (id == R.id.boy) {
            checkGender(1);
        } else if (id == R.id.take_photo_btn) {
            // 拍照
            checkCameraPermission(REQUEST_CODE_PERMISSIONS);
            // take_photo_btn runs the camera flow code and get_photo_btn the gallery flow code. In
            // both cases the chooser closes at once while the permission prompt or next screen
            // takes over.
            if(dialog != null){
                dialog.dismiss();
            }
        } else if (id == R.id.get_photo_btn) {
            checkCameraPermission(REQUEST_CODE_CAMERA_PERMISSIONS);
            if(dialog != null){
                dialog.dismiss();
            }
        } else if (id == R.id.cancel_take_photo) {
            if(dialog != null){
                dialog.dismiss();
            }
        } else if (id == R.id.mine_item_setting_back) {
            // The on-screen back control works like the hardware back key in onKeyDown: sync, then
            // ask for confirmation only when the working copy differs from the stored profile.
            updateUserInfo();
            if (!userInfo.equals(updateUserInfo)) {
                DialogManager.createDialog(context, new DialogClick(),
                        getString(R.string.tips_title),
                        getString(R.string.modify_info_tips),
                        getString(R.string.cancel), getString(R.string.sure)).show();
            } else {
                exitDialog();
                finish();
            }
        }
    }

    /**
     * 检查android 6.0以上系统依赖权限申请
     * @param context
     * @param permiss
     * @return
     */
    private boolean selfPermissionGranted(Context context, String permiss) {
        // Below API 23 permissions are granted at install, so the result stays true and no runtime
        // request is made.
        boolean result = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // targetSdkVersion >= 23 动态权限检查
            int targetSdkVersion = getTargetSdkVersion(context);
            if(targetSdkVersion >= Build.VERSION_CODES.M){
                // For targets of 23 or above the runtime grant is checked directly. For older
                // targets PermissionChecker also consults app ops, where a user can revoke a
                // legacy app's permission.
                result = (context.checkSelfPermission(permiss) == PackageManager.PERMISSION_GRANTED);
            }else{
                result = (PermissionChecker.checkSelfPermission(context, permiss) == PermissionChecker.PERMISSION_GRANTED) ;
            }
        }
        return result;
    }

    /**
     * 获取Target版本
     * @param context
     * @return
     */
    private int getTargetSdkVersion(Context context) {
        // The value stays -1 when the package lookup fails, which sends selfPermissionGranted to
        // the PermissionChecker branch.
        int targetSdkVersion = -1;
        try {
            final PackageInfo info = context
                    .getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            targetSdkVersion = info.applicationInfo.targetSdkVersion;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return targetSdkVersion;
    }

    private void checkCameraPermission(int request_code) {
        // Camera flow: storage read is checked first, then camera. A missing storage grant is
        // requested under the storage code so its result continues to the camera step.
        // requestPermissions is reached only on API 23 and up, since selfPermissionGranted returns
        // true below that.
        if (request_code == REQUEST_CODE_PERMISSIONS) {
            boolean bStoragePermiss = selfPermissionGranted(this,"android.permission.READ_EXTERNAL_STORAGE");
            if(!bStoragePermiss){
                requestPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE"},REQUEST_CODE_STORAGE_PERMISSIONS);
            }else{
                boolean bCameraPermiss = selfPermissionGranted(this,"android.permission.CAMERA");
                if(!bCameraPermiss){
                    requestPermissions(new String[]{"android.permission.CAMERA"}, request_code);
                }else{
                    takePhotoFromCamera();
                }
            }
        } else if (request_code == REQUEST_CODE_CAMERA_PERMISSIONS) {
            // Gallery flow needs only storage read, requested under its own code so that a grant
            // opens the gallery.
            boolean bStoragePermiss = selfPermissionGranted(this, "android.permission.READ_EXTERNAL_STORAGE");
            if(!bStoragePermiss){
                requestPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE"},REQUEST_CODE_CAMERA_PERMISSIONS);
            }else{
                takePhotoFromGallery();
            }
        }
    }

    /**
     * 监听返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isReturn = false;
        // The back key is always consumed here and returns true; other keys go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            isReturn = true;
            updateUserInfo();
            if (!userInfo.equals(updateUserInfo)) {
                DialogManager.createDialog(context, new DialogClick(),
                        getString(R.string.tips_title),
                        getString(R.string.modify_info_tips),
                        getString(R.string.cancel), getString(R.string.sure)).show();
            } else {
                exitDialog();
                finish();
            }
        } else {
            isReturn = super.onKeyDown(keyCode, event);
        }
        return isReturn;
    }
    /**
     * 返回权限请求处理结果
     *
     * @param requestCode  权限请求编码
     * @param permissions  权限字符数组信息
     * @param grantResults 权限申请结果信息
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean userAllowed;
        switch (requestCode) {
            case REQUEST_CODE_PERMISSIONS:
                // A request passes only if every entry in grantResults is granted; an empty array
                // leaves userAllowed true.
                userAllowed = true;
                for (int result : grantResults) {
                    userAllowed &= result == PackageManager.PERMISSION_GRANTED;
                }
                if (userAllowed) {
                    takePhotoFromCamera();
                } else {
                    showNeedPermissionsMessage("需要开启应用的相机权限");
                }
                break;
            case REQUEST_CODE_CAMERA_PERMISSIONS:
                userAllowed = true;
                for (int result : grantResults) {
                    userAllowed &= result == PackageManager.PERMISSION_GRANTED;
                }
                if (userAllowed) {
                    takePhotoFromGallery();
                } else {
                    showNeedPermissionsMessage("需要开启应用的相机权限");
                }
                break;
            case REQUEST_CODE_STORAGE_PERMISSIONS:
                userAllowed = true;
                for (int result : grantResults) {
                    userAllowed &= result == PackageManager.PERMISSION_GRANTED;
                }
                if (userAllowed) {
                    // The camera request reuses this storage code, so its answer also comes back
                    // to this case. After a grant, the camera check succeeds and the camera opens.
                    // A camera denial arrives here too and shows the storage message.
                    boolean bCameraPermiss = selfPermissionGranted(this,"android.permission.CAMERA");
                    if(!bCameraPermiss){
                        requestPermissions(new String[]{"android.permission.CAMERA"}, requestCode);
                    }else{
                        takePhotoFromCamera();
                    }
                } else {
                    showNeedPermissionsMessage("需要开启应用的存储权限");
                }
                break;

        }
    }
    private void showNeedPermissionsMessage(String content){

        Dialog dialog = DialogManager.createDialog(context,
                new DialogManager.OnDialogClickListener() {
                    @Override
                    public boolean onClick(int position) {
                        // Position 2 opens this app's details page in system settings so the user
                        // can grant the permission. Every click returns true.
                        if(position == 2){
                            try {
                                Uri packageURI = Uri.parse("package:" + context.getPackageName());
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                                context.startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        return true;
                    }
                },"应用无权限",content,"取消","去设置");
        dialog.show();
    }


    @Override
    public boolean handleMessage(Message msg) {
        // This page handles no messages; returning false leaves them unhandled.
        return false;
    }

    private void updateUserInfo() {
        String birthday = mine_edit_age_text.getText().toString();
        String location = mine_edit_address_text.getText().toString();
        String info = mine_edit_des_text.getText().toString();

        updateUserInfo.nickName = mine_edit_nick_name.getText().toString();
        // The ucenter_edit_age_tips prompt means no date was chosen, so an empty string is stored
        // instead of the prompt; location is handled the same way.
        if (getString(R.string.ucenter_edit_age_tips).equals(birthday)) {
            updateUserInfo.birthday = "";
        } else {
            updateUserInfo.birthday = birthday;
        }
        if (getString(R.string.ucenter_edit_address_tips).equals(location)) {
            updateUserInfo.location = "";
        } else {
            updateUserInfo.location = location;
        }

        updateUserInfo.gender = gender;
        updateUserInfo.info = info;
        // avatar always mirrors avatarPath, so before any crop it equals the stored URL.
        updateUserInfo.avatar = avatarPath;

        // The save button is shown only while UserInfo.equals reports a difference from the stored
        // profile.
        if (userInfo.equals(updateUserInfo)) {
            ucenter_edit_save.setVisibility(View.GONE);
        } else {
            ucenter_edit_save.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 退出时候需要销毁的dialog
     */
    private void exitDialog() {
        // The avatar chooser and both pickers are dismissed before finishing, so none stays open
        // over a closing activity.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (pickerSelector != null) {
            pickerSelector.dismiss();
        }
        if (pickAddressSelector != null) {
            pickAddressSelector.dismiss();
        }
    }

    /**
     * 上传头像
     *
     * @param filePath
     */
    private void uploadImage(String filePath) {
        // The upload outcome decides the avatar: the returned imgUrl on errno 0, and the stored
        // avatar again on an error code, a missing body or a network failure. Either way the
        // profile is submitted, so the other edits are saved even when the image is not.
        ApiServiceManager.getInstance().getUserApi().uploadImage(filePath, new Callback<ApiResponse<ImgResponse>>() {
            @Override
            public void onResponse(Call<ApiResponse<ImgResponse>> call, Response<ApiResponse<ImgResponse>> response) {
                if (response != null && response.body() != null) {
                    if (response.body().errno == 0) {
                        String mUploadImgPath = response.body().data.imgUrl;
                        updateUserInfo.avatar = mUploadImgPath;
                        mineUpdatePresenter.update(updateUserInfo);
                    } else {
                        updateUserInfo.avatar = userInfo.avatar;
                        mineUpdatePresenter.update(updateUserInfo);
                    }
                } else {
                    updateUserInfo.avatar = userInfo.avatar;
                    mineUpdatePresenter.update(updateUserInfo);
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<ImgResponse>> call, Throwable t) {
                updateUserInfo.avatar = userInfo.avatar;
                mineUpdatePresenter.update(updateUserInfo);
            }
        });
    }

    /**
     * 更新用户信息
     */
    public void updateUserInfo(String uid) {

        // Refetch after a successful update. A missing body or data only hides the progress bar,
        // and the page stays open.
        ApiServiceManager.getInstance().getUserApi().getUserInfo(uid, new Callback<ApiResponse<UserInfo>>() {
            @Override
            public void onResponse(Call<ApiResponse<UserInfo>> call, Response<ApiResponse<UserInfo>> response) {
                if (response.body() == null || response.body().data == null) {
                    ProgressBarManager.getInstance().dismiss();
                    return;
                }
                UserInfo userInfo = response.body().data;
                // The current auth_token is copied onto the fetched record before it replaces the
                // stored login, so the stored profile keeps its token.
                if (LoginManager.getInstance().getUserInfo() != null) {
                    userInfo.auth_token = LoginManager.getInstance().getUserInfo().auth_token;
                }
                LoginManager.getInstance().setUserInfo(userInfo);
                ProgressBarManager.getInstance().dismiss();
                ToastUtil.showToast(getString(R.string.ucenter_update_success));
                // -1 is RESULT_OK, which reaches callers that used launch(activity, requestCode).
                setResult(-1);
                finish();
            }

            @Override
            public void onFailure(Call<ApiResponse<UserInfo>> call, Throwable t) {
                ProgressBarManager.getInstance().dismiss();
            }
        });

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onLoadFinish(ApiResponse result) {
        ProgressBarManager.getInstance().dismiss();
        if (result != null) {
            if (result.errno == 0) {
                updateUserInfo(userInfo.uid);
            } else {
                String errorMessage = getString(R.string.ucenter_update_fail);
                if (!StringUtil.isNull(result.errmsg)) {
                    errorMessage = result.errmsg;
                }

                ToastUtil.showError(errorMessage);
            }
        } else {
            ToastUtil.showError(getString(R.string.ucenter_update_fail));
        }

    }

    /**
     * These presenter callbacks have no work on this page.
     */
    @Override
    public void onUpdateFinish(Throwable result) {

    }

    @Override
    public void onDeleteFinish(Throwable result) {

    }

    @Override
    public void onSaveFinish(Throwable result) {

    }

    /**
     * On presenter failure the progress bar is hidden and a generic failure shown; the edits
     * remain on screen.
     */
    @Override
    public void onLoadFailed(Throwable throwable) {
        ProgressBarManager.getInstance().dismiss();
        ToastUtil.showError(getString(R.string.ucenter_update_fail));
    }

    /**
     * 确认退出dialog事件
     */
    class DialogClick implements DialogManager.OnDialogClickListener {
        @Override
        public boolean onClick(int i) {

            // Position 2 in the unsaved-changes dialog discards the edits: it closes the pop-ups
            // and finishes without saving. Every click returns true.
            if (i == 2) {
                exitDialog();
                finish();
            }
            return true;

        }
    }

}
