/*
 * The screen shows the signed-in account's portrait, display name and number, and lets the user
 * change the name and the portrait. A name change goes through a length-limited dialog built once
 * in onCreate, then webApi.setName; on success the shared Account and the label are updated. A
 * portrait change runs as a chain of activity results. A bottom sheet offers gallery or camera,
 * with the camera behind a runtime CAMERA permission check. The picked or captured image goes to a
 * system crop intent, and the cropped bitmap is uploaded through webApi.setHeadImg. After the
 * upload the portrait is reloaded, the RongIM user cache is refreshed and a UserInfoRefresh
 * broadcast is sent; a ForgroundService runs from onCreate to onDestroy.
 */
package cn.garretix.doudou.ui;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.garretix.doudou.AppContext;
import cn.garretix.doudou.R;
import cn.garretix.doudou.http.HttpClient;
import cn.garretix.doudou.http.WebApi;
import cn.garretix.doudou.response.Account;
import cn.garretix.doudou.response.AccountResponse;
import cn.garretix.doudou.response.ErrCode;
import cn.garretix.doudou.response.JsonResponse;
import cn.garretix.doudou.service.ForgroundService;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.io.File;

/**
 * Implementing View.OnClickListener lets this activity be the listener for the three text views in
 * the portrait sheet; onClick tells them apart by view id.
 */
public class ProfileActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "ProfileActivity";
    @BindView(R.id.head_img)
    ImageView headImg;
    @BindView(R.id.lbl_name)
    TextView nameView;
    @BindView(R.id.lbl_number)
    TextView numberView;

    private Dialog dialog;
    private AlertDialog nameDlg;
    private View dialogView;
    private TextView choosePhoto;
    private TextView takePhoto;
    private TextView onFinsh;
    /**
     * The names come from the static constants declared below. Those are compile-time constants,
     * so they are already set when these instance fields are initialised.
     */
    private File file = new File(Environment.getExternalStorageDirectory(),
            IMAGE_FILE_NAME);
    private File cropFile = new File(Environment.getExternalStorageDirectory(),
            IMAGE_FILE_TEMP_NAME);
    private Uri imageCropUri = Uri.fromFile(cropFile);
    private Uri tempUri;
    private Uri imageUri;
    private static final String IMAGE_FILE_NAME = "faceImg.jpg";
    private static final String IMAGE_FILE_TEMP_NAME = "faceImg_tmp.jpg";
    /**
     * Request codes for the three started activities. onActivityResult routes each result by these
     * values: gallery pick, then camera capture, then crop.
     */
    private static final int PHOTO_SELECT = 2;
    private static final int CAMERA_SELECT = 1;
    private static final int PHOTO_RESULT = 3;
    /**
     * Request code for the camera permission request; onRequestPermissionsResult only acts on this
     * value.
     */
    public static final int REQUEST_CODE_ASK_PERMISSIONS = 101;
    private static final String IMAGE_UNSPECIFIED = "image/*";

    private WebApi webApi = AppContext.instance().getWebApi();

    private Intent serviceIntent;

    @OnClick(R.id.btn_set_portrait)
    void onClickSetPortrait() {
        // A new sheet and view are built on every click, and each replaces the previous one in
        // dialog, which onClick and onDestroy later dismiss.
        dialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        dialogView = LayoutInflater.from(this).inflate(R.layout.dlg_photo_change, null);

        choosePhoto = (TextView) dialogView.findViewById(R.id.choosePhoto);
        takePhoto = (TextView) dialogView.findViewById(R.id.takePhoto);
        onFinsh = (TextView) dialogView.findViewById(R.id.onFinsh);
        choosePhoto.setOnClickListener(this);
        takePhoto.setOnClickListener(this);
        onFinsh.setOnClickListener(this);

        dialog.setContentView(dialogView);

        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);  //此处可以设置dialog显示的位置
        dialogWindow.setWindowAnimations(R.style.ActionSheetDialogStyle);  //添加动画
        // Full width, wrap height, so the sheet spans the bottom of the screen.
        dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // With Gravity.BOTTOM, y is an offset up from the bottom edge, so the sheet sits 20 px
        // above it.
        lp.y = 20;
        dialogWindow.setAttributes(lp);

        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
    }

    @OnClick(R.id.btn_set_name)
    void onClickSetName() {
        // nameDlg is built by initDialogs during onCreate, so it already exists by the time a
        // click arrives.
        nameDlg.show();
    }


    private void initView() {
        Account account = AppContext.instance().getAccount();
        // With no portrait URL the bundled default image is shown and no load is started.
        if (AppContext.instance().getHeadImg() == null) {
            headImg.setImageResource(R.drawable.ic_head_img);
        } else {
            // Both the memory cache and the disk cache are skipped, so a portrait served at an
            // unchanged URL is fetched again and not shown stale.
            Glide.with(this)
                    .load(AppContext.instance().getHeadImg())
                    .skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)
                    .centerCrop()
                    .error(R.drawable.ic_head_img)
                    .into(headImg);
            this.nameView.setText(account.getDisplayName());
            this.numberView.setText(account.getNumber());
        }

    }

    private void initDialogs() {
        final Account account = AppContext.instance().getAccount();
        // The name dialog is built once and reused: the OK and cancel buttons only hide it, and
        // onDestroy dismisses it.
        View view = LayoutInflater.from(this).inflate(R.layout.activity_change_name, null);
        final ContainsEmojiEditText txtView = (ContainsEmojiEditText) view.findViewById(R.id.txt1);
        txtView.setHint("请输入新的名字");
        if (account != null) {
            // The field is prefilled with the current display name when an account exists.
            txtView.setText(account.getDisplayName());
        }
        txtView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the field clears it, so the user types a new name from scratch.
                txtView.setText("");
            }
        });
        // Caps the name at weight 10 in InputLengthFilter terms, for example 10 ASCII letters or 5
        // Chinese characters.
        txtView.setFilters(new InputFilter[]{new InputLengthFilter(10)});
        ((TextView) view.findViewById(R.id.change_name_title)).setText("修改名字");
        nameDlg = new AlertDialog.Builder(this).setView(view).create();
        Window window = nameDlg.getWindow();
        // Setting the view again on the window makes it the whole content, replacing the builder's
        // default frame.
        window.setContentView(view);
        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        Button sure = (Button) view.findViewById(R.id.sure_button);
        sure.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The name is sent and the dialog hidden at once, without waiting; the outcome is
                // reported by updateName's callback.
                ProfileActivity.this.updateName(txtView.getText().toString());
                ProfileActivity.this.nameDlg.hide();
            }
        });
        Button no = (Button) view.findViewById(R.id.no_button);
        no.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ProfileActivity.this.nameDlg.hide();
            }
        });
    }

    private void updateName(final String name) {
        // The local account and label change only inside onSuccess; on failure only a log line and
        // a toast follow.
        webApi.setName(name, new HttpClient.Callback<JsonResponse>() {
            @Override
            public void onSuccess(JsonResponse response) {
                onUpdatedName(name);
                Toast.makeText(ProfileActivity.this, getString(R.string.is_success_updateName), Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onFailure(int code, String message) {
                Log.e(TAG, message);
                Toast.makeText(ProfileActivity.this, getString(R.string.is_err_updateName), Toast.LENGTH_SHORT).show();

            }
        });
    }

    private void onUpdatedName(String name) {
        final Account account = AppContext.instance().getAccount();
        // Setting the name on the shared Account lets other screens that read AppContext see the
        // new name.
        account.setName(name);
        // The label update is posted to the UI thread, whichever thread delivers the callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ProfileActivity.this.nameView.setText(account.getDisplayName());
            }
        });
    }

    private void onUpdatedPortrait() {
        // Called from changePhoto after the portrait timestamp has been copied onto the shared
        // account. Unlike initView, this load keeps Glide's default caching.
        Glide.with(this)
                .load(AppContext.instance().getHeadImg())
                .centerCrop()
                .error(R.drawable.ic_head_img)
                .into(headImg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        // Binding must come before initView and initDialogs, which use the bound headImg, nameView
        // and numberView fields.
        ButterKnife.bind(this);

        initTitle("个人信息");
        initBackButton();
        initView();
        initDialogs();

        serviceIntent = new Intent(this, ForgroundService.class);
        startService(serviceIntent);
    }

    @Override
    protected void onDestroy() {
        // Both dialogs are dismissed so their windows are not left attached after the activity is
        // destroyed.
        if (this.nameDlg != null) {
            this.nameDlg.dismiss();
        }
        if (this.dialog != null) {
            this.dialog.dismiss();
        }
        super.onDestroy();
        stopService(serviceIntent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as a cancelled gallery, camera or crop, does
        // nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PHOTO_SELECT:
                    // The gallery returns a content URI of the picked image, which goes straight
                    // to cropping.
                    startPhotoZoom(data.getData());

                    break;
                case CAMERA_SELECT:
                    // The check only logs; file is never the camera's target.
                    if (file != null && file.exists() && file.length() > 0) {
                        Log.d(TAG, "onActivityResult: " + file.getAbsolutePath() + file.length());
                    }
                    // The camera wrote its image to temp.jpg, the EXTRA_OUTPUT path set in
                    // showCamera, so the same path is rebuilt here and sent to cropping.
                    File picture = new File(Environment.getExternalStorageDirectory() + "/temp.jpg");
                    startPhotoZoom(Uri.fromFile(picture));
                    break;
                case PHOTO_RESULT:
                    // The crop was asked for with return-data true, so the cropped bitmap comes
                    // back in the "data" extra. Without extras nothing is uploaded.
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        Bitmap photo = extras.getParcelable("data");
                        changePhoto(photo);
                    }
                    break;
            }
        }
    }

    /**
     * Scales by the given factors through a Matrix; for example, 0.5 and 0.5 on a 120x120 bitmap
     * give 60x60. The last argument turns on filtering for smoother results.
     */
    private Bitmap scaleBitmap(Bitmap bitmap, float scaleWidth, float scaleHeight) {
        Matrix matrix = new Matrix();
        // 缩放图片动作
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.takePhoto:            //拍照
                // Taking a photo goes through the permission check first; choosing from the
                // gallery needs no runtime permission here.
                isPermissions();
                break;
            case R.id.choosePhoto:            //相册
                showPhoto();
                break;
            case R.id.onFinsh:                //取消
                dialog.dismiss();
                break;
            default:
                break;
        }
        // The sheet is closed after any of its items is tapped.
        dialog.dismiss();
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void isPermissions() {
        // Below Android M, permissions are granted at install time, so the camera opens directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permission = checkSelfPermission(Manifest.permission.CAMERA);
            if (permission != PackageManager.PERMISSION_GRANTED) {
                // When no rationale is due, for example on the first request or after "don't ask
                // again", a message dialog is shown first and its button makes the request. When a
                // rationale is due, the request is made at once. Either way the answer arrives in
                // onRequestPermissionsResult.
                if (!shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                    new android.app.AlertDialog.Builder(this).setMessage("您需要在设置里打开相机权限。").setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_ASK_PERMISSIONS);
                        }
                    }).create().show();
                } else requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_ASK_PERMISSIONS);
            } else showCamera();
        } else showCamera();
    }

    public void showCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        String state = Environment.getExternalStorageState();
        try {
            // The capture is started only when external storage is mounted, because the camera
            // writes the full image to temp.jpg there; otherwise the tap does nothing.
            if (state.equals(Environment.MEDIA_MOUNTED)) {
                imageUri = Uri.fromFile(file);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp.jpg")));
                startActivityForResult(intent, CAMERA_SELECT);
            }
        } catch (Exception e) {
            // Any failure while starting the capture, such as no app handling the intent, is only
            // printed.
            e.printStackTrace();
        }
    }

    public void showPhoto() {
        // Opens the gallery on external images; the pick comes back under PHOTO_SELECT.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, PHOTO_SELECT);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (REQUEST_CODE_ASK_PERMISSIONS == requestCode) {
            // Only one permission is requested, so grantResults[0] is its answer. The length check
            // covers an interrupted request, which returns an empty array.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showCamera();
            } else Log.e(TAG, "onRequestPermissionsResult读取相机授权失败");
        }
    }

    public void changePhoto(Bitmap bitmap) {
        // On success only portraitTs is copied from the response onto the shared account. The head
        // URL for RongIM and for the broadcast is then built from the response's id and that
        // timestamp.
        webApi.setHeadImg(bitmap, new HttpClient.Callback<AccountResponse>() {
            @Override
            public void onSuccess(AccountResponse response) {
                Account account = response.getAccount();
                AppContext.instance().getAccount().setPortraitTs(account.getPortraitTs());


                onUpdatedPortrait();
                Toast.makeText(ProfileActivity.this, getString(R.string.is_success_setHeadImg), Toast.LENGTH_SHORT).show();
                // RongIM takes the user id as a string, hence the "" + id conversion.
                RongIM.getInstance().refreshUserInfoCache(new UserInfo("" + account.getId(), account.getDisplayName(),
                        Uri.parse(AppContext.instance().getHeadImg(account.getId(), account.getPortraitTs()))));

                Intent intent = new Intent();
                // Other components listening for this action get the account id as a string, the
                // display name and the new image URL.
                intent.setAction("cn.garretix.doudou.UserInfoRefresh");
                intent.putExtra("accountId", "" + account.getId());
                intent.putExtra("displayName", account.getDisplayName());
                intent.putExtra("imgUrl", AppContext.instance().getHeadImg(account.getId(), account.getPortraitTs()));
                sendBroadcast(intent);
                Log.d(TAG, "onSuccess: 头像刷新完后发送消息");

            }

            @Override
            public void onFailure(int code, String message) {
                Log.d(TAG, message);
                // ERR_UPDATE_ACCOUNT gets the login prompt. Every other code gets the generic
                // failure text.
                if (code == ErrCode.ERR_UPDATE_ACCOUNT) {
                    Toast.makeText(ProfileActivity.this, "未登录，请重新登录！", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(ProfileActivity.this, getString(R.string.is_err_setHeadImg), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * A null uri is only logged; the crop intent is still sent. The crop is square (1:1) and
     * returns a 120x120 bitmap under request code PHOTO_RESULT.
     */
    public void startPhotoZoom(Uri uri) {
        if (uri == null) {
            Log.i("tag", "========The uri is not exist.");
        }
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, IMAGE_UNSPECIFIED);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("scale", true);
        intent.putExtra("outputX", 120);
        intent.putExtra("outputY", 120);
        // With return-data true, the cropped bitmap is returned inside the result intent, where
        // the PHOTO_RESULT branch reads it.
        intent.putExtra("return-data", true);
        startActivityForResult(intent, PHOTO_RESULT);
    }

    /**
     * Caps text by weight, not by char count: chars below 128 weigh 1, all others weigh 2. dest is
     * weighed without the range dstart to dend that source replaces.
     */
    public class InputLengthFilter implements InputFilter {
        /**
         * The maximum total weight, not a character count.
         */
        int maxLength;

        public InputLengthFilter(int max) {
            maxLength = max;
        }

        /**
         * Example with maxLength 10, dest "abcd" (weight 4) and an insertion at the end (dstart =
         * dend = 4), source "你好世界" at weight 2 each. The first loop ends with count 4. The second
         * loop reaches 6, 8, 10, then 12 at sindex 4. Since 12 > 10, sindex drops to 3 and "你好世"
         * is returned, for a total of exactly 10.
         */
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            int dindex = 0;
            int count = 0;
            while (count <= maxLength && dindex < dest.length()) {
                char c = dest.charAt(dindex++);
                // dindex has already moved past c, so c sits at dindex - 1. It is skipped when
                // dstart <= dindex - 1 < dend, because those are the characters being replaced.
                if (dindex > dstart && dindex <= dend) continue;
                if (c < 128) {
                    count = count + 1;
                } else {
                    count = count + 2;
                }
            }
            if (count > maxLength) {
                // The loop stopped right after the character that pushed count over maxLength, so
                // dindex - 1 is the length of the dest prefix that still fits.
                return dest.subSequence(0, dindex - 1);
            }
            int sindex = 0;
            while (count <= maxLength && sindex < source.length()) {
                char c = source.charAt(sindex++);
                if (c < 128) {
                    count = count + 1;
                } else {
                    count = count + 2;
                }
            }
            if (count > maxLength) {
                // The last source character read is the one that went past the limit, so it is
                // dropped. For example, a weight-2 character at count 9 gives 11, and it is cut.
                sindex--;
            }
            return source.subSequence(0, sindex);
        }
    }
}
