/*
 * Lets the user write a text post with one picture and publish it to the circle whose id arrives
 * in the launch intent. The picture comes either from a local file path in the intent or from a
 * role picker dialog that is filled by a user-role request. Either way it is loaded twice: once
 * into the preview, and once into the byte array imageBytes. Submitting checks the text, the bytes
 * and the network, then uploads the bytes to object storage on a background thread. Back on the
 * main thread it posts the object key with the text, and on success finishes with a result. When
 * the activity is destroyed, the file passed in the intent is deleted.
 */
package com.brirono.app.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brirono.app.BaseActivity;
import com.brirono.app.Call;
import com.brirono.app.ChallengeApi;
import com.brirono.app.ClientError;
import com.brirono.app.GlideAnimation;
import com.brirono.app.ImageLoader;
import com.brirono.app.JsonParser;
import com.brirono.app.JxlyApplication;
import com.brirono.app.NetErrorHandler;
import com.brirono.app.OssClient;
import com.brirono.app.OssClientConfig;
import com.brirono.app.OssCredentialProvider;
import com.brirono.app.OssService;
import com.brirono.app.OssSigner;
import com.brirono.app.OssUploadManager;
import com.brirono.app.UploadRequest;
import com.brirono.app.ResourceTarget;
import com.brirono.app.RolePickerDialog;
import com.brirono.app.ServiceException;
import com.brirono.app.StringCallback;
import com.brirono.app.ToastUtil;
import com.brirono.app.models.RoleResponse;
import com.brirono.binding.BindingPrefs;
import com.sakuragamer.jxly.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ReleaseActivity extends BaseActivity implements View.OnClickListener {

    private ImageView previewImage;
    /**
     * Local file path from the launch intent. Null when none was passed, and then nothing is
     * deleted in onDestroy.
     */
    private String imagePath;
    private EditText contentInput;
    private ChallengeApi postApi;
    private TextView submitButton;
    private ImageView clearImageButton;
    /**
     * Filled by the role request in initDialog and empty until that request succeeds. Each success
     * clears it and refills it, so it never holds duplicates from earlier requests.
     */
    private List<RoleResponse.RoleData> roles = new ArrayList<>();
    private RolePickerDialog rolePicker;
    /**
     * Circle id from the "cid" extra, passed unchanged as the first argument of the post request.
     */
    private String circleId;
    /**
     * Encoded picture to upload. Null means no picture is ready, which makes submit stop at the
     * picture check. It is set asynchronously when a byte load finishes, and reset by the clear
     * button or a failed load.
     */
    private byte[] imageBytes = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_release);
        circleId = getIntent().getStringExtra("cid");
        imagePath = getIntent().getStringExtra("filePath");
        // Must run before the imagePath branch, because that branch uses clearImageButton and
        // previewImage, which are looked up here.
        initScreenSize();
        initDialog();
        if (imagePath != null) {
            clearImageButton.setVisibility(View.VISIBLE);
            ImageLoader.with(this).load(imagePath).into(previewImage);
            // A second load of the same path decodes it to bytes. Until onResourceReady stores
            // them, imageBytes stays null and submit reports a missing picture.
            ImageLoader.with(this).load(imagePath).toBytes().dontAnimate().into(new ResourceTarget<byte[]>() {
                @Override
                public void onResourceReady(byte[] resource, GlideAnimation<? super byte[]> animation) {
                    imageBytes = resource;
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    super.onLoadFailed(e, errorDrawable);
                    // A failed byte load leaves nothing to upload, so the submit check fails on
                    // imageBytes.
                    imageBytes = null;
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 删除缓存的文件
        if (imagePath != null && new File(imagePath).exists()) {
            new File(imagePath).delete();

            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.parse("file:///" + new File(imagePath))));
        }
    }

    /**
     * Binds the views and registers this activity for clicks on back, submit, preview and clear.
     * It shows the add placeholder in the preview and creates the single API client used for both
     * the role request and the post request.
     */
    protected void initScreenSize() {
        ImageView back = findViewById(R.id.iv_back);
        back.setOnClickListener(this);
        submitButton = findViewById(R.id.tv_submit);
        submitButton.setOnClickListener(this);
        previewImage = findViewById(R.id.iv_image);
        previewImage.setOnClickListener(this);
        clearImageButton = findViewById(R.id.iv_close);
        clearImageButton.setOnClickListener(this);
        contentInput = findViewById(R.id.et_content);
        ImageLoader.with(this).load(R.mipmap.ic_add3).into(previewImage);
        postApi = new ChallengeApi(this);
    }

    /**
     * First ensures a user token. If the token cannot be obtained, it shows a toast and finishes
     * the activity. If the token is obtained and the network is up, it requests the user's roles
     * into roles. A preview tap calls it again while roles is still empty.
     */
    protected void initDialog() {
        BindingPrefs.ensureToken(this, new BindingPrefs.TokenCallback() {
            @Override
            public void onSuccess() {
                if (!JxlyApplication.networkState.isConnected()) {
                    Toast.makeText(ReleaseActivity.this, getResources().getString(R.string.net_check), Toast.LENGTH_SHORT).show();
                    return;
                }
                postApi.getUserRole(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        NetErrorHandler.handle(ReleaseActivity.this, e);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        JsonParser jsonParser = new JsonParser();
                        RoleResponse roleResponse = jsonParser.fromJson(response, RoleResponse.class);
                        // Only code "0" counts as success. Any other code shows the server message
                        // and leaves the previously loaded roles untouched.
                        if (roleResponse.getCode().equals("0")) {
                            roles.clear();
                            roles.addAll(roleResponse.getData());
                        } else {
                            ToastUtil.showToast(ReleaseActivity.this, roleResponse.getMsg());
                        }
                    }
                });
            }

            @Override
            public void onFailure() {
                ToastUtil.showToast(ReleaseActivity.this, "获取个人token失败");
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_close:
                // Clearing restores the placeholder and drops the bytes, so a later submit fails
                // the picture check. imagePath is kept, so the intent file is still deleted on
                // destroy.
                clearImageButton.setVisibility(View.GONE);
                ImageLoader.with(ReleaseActivity.this).load(R.mipmap.ic_add3).into(previewImage);
                imageBytes = null;
                break;
            case R.id.iv_image:
                // The retry is asynchronous, so the picker below receives the list as it stands at
                // this moment.
                if (roles.size() == 0) {
                    initDialog();
                }
                // The dialog is created once and reused. On every tap its roles are set again and
                // its picture listener is replaced.
                if (rolePicker == null) {
                    rolePicker = new RolePickerDialog(ReleaseActivity.this);
                }
                rolePicker.setRoles(roles);
                rolePicker.show();
                rolePicker.setOnPictureChosenListener(new RolePickerDialog.OnPictureChosenListener() {
                    // Same two-load pattern as onCreate: the preview shows the chosen image URL
                    // while a separate byte load fills imageBytes.
                    @Override
                    public void onPictureChosen(String imageUrl) {
                        rolePicker.dismiss();
                        clearImageButton.setVisibility(View.VISIBLE);
                        ImageLoader.with(ReleaseActivity.this).load(imageUrl).into(previewImage);
                        ImageLoader.with(ReleaseActivity.this).load(imageUrl).toBytes().dontAnimate().into(new ResourceTarget<byte[]>() {
                            @Override
                            public void onResourceReady(byte[] resource, GlideAnimation<? super byte[]> animation) {
                                imageBytes = resource;
                            }

                            @Override
                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                super.onLoadFailed(e, errorDrawable);
                                imageBytes = null;
                            }
                        });
                    }
                });
                break;
            case R.id.tv_submit:
                // Disabled first and re-enabled on each early return and in each handled outcome
                // below, so repeated taps cannot start parallel uploads while a submit is in
                // flight.
                submitButton.setEnabled(false);
                // Trimmed before comparing, so whitespace-only text counts as empty.
                if (contentInput.getText().toString().trim().equals("")) {
                    submitButton.setEnabled(true);
                    ToastUtil.showToast(this, "请输入分享内容");
                    return;
                } else if (imageBytes == null) {
                    submitButton.setEnabled(true);
                    ToastUtil.showToast(this, "请选择添加图片");
                    return;
                }
                if (!JxlyApplication.networkState.isConnected()) {
                    Toast.makeText(ReleaseActivity.this, getResources().getString(R.string.net_check), Toast.LENGTH_SHORT).show();
                    submitButton.setEnabled(true);
                    return;
                }
                // The progress dialog shown here is dismissed in each of the four handled
                // outcomes: post error, post response, client error and service error.
                showDialog();

                // Signing is supplied as a callback that hands the given content, together with
                // the access key pair, to OssSigner and returns its result.
                OssCredentialProvider credentialProvider = new OssCredentialProvider() {
                    @Override
                    public String sign(String content) {
                        String sign = OssSigner.sign("YOUR_ACCESS_KEY_ID", "YOUR_ACCESS_KEY_SECRET", content);
                        return sign;
                    }
                };
                OssClientConfig conf = new OssClientConfig();
                conf.setConnectionTimeout(15 * 1000); // 连接超时，15秒
                conf.setSocketTimeout(15 * 1000); // socket超时，15秒
                conf.setMaxConcurrentRequests(5); // 最大并发请求数
                conf.setMaxRetries(2); // 失败后最大重试次数
                // A new client is built for each submit. It is bound to the application context
                // rather than to this activity.
                final OssService oss = new OssClient(getApplicationContext(), OssUploadManager.ENDPOINT, credentialProvider, conf);
                // The upload blocks, so it runs off the main thread; what follows it runs on the main thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The object key is generated before the upload and reused as the
                            // image reference in the post. Because putObject must return first,
                            // the post only follows a completed upload.
                            final String pathName = OssUploadManager.getInstance().buildObjectKey();
                            UploadRequest put = new UploadRequest(OssUploadManager.BUCKET, pathName, imageBytes);
                            oss.putObject(put);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The text is read again at this point, so edits made while
                                    // the upload ran are what gets posted.
                                    postApi.postUserCom(circleId, pathName, contentInput.getText().toString().trim(), new StringCallback() {
                                        @Override
                                        public void onError(Call call, Exception e, int id) {
                                            submitButton.setEnabled(true);
                                            dismissDialog();
                                            NetErrorHandler.handle(ReleaseActivity.this, e);
                                        }

                                        @Override
                                        public void onResponse(String response, int id) {
                                            try {
                                                submitButton.setEnabled(true);
                                                dismissDialog();
                                                JSONObject jsonObject = new JSONObject(response);
                                                // Only code "0" counts as success; -1 is RESULT_OK
                                                // for the caller. Any other code shows the server
                                                // message and leaves the form filled, so the user
                                                // can submit again.
                                                if (jsonObject.optString("code").equals("0")) {
                                                    ToastUtil.showToast(ReleaseActivity.this, "发布动态成功");
                                                    setResult(-1, new Intent());
                                                    finish();
                                                } else {
                                                    ToastUtil.showToast(ReleaseActivity.this, jsonObject.optString("msg"));
                                                }
                                            } catch (JSONException e) {
                                                // A malformed body is only logged. The button and
                                                // dialog were already reset above, so the screen
                                                // stays usable.
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                }
                            });
                        } catch (final ClientError clientError) {
                            // Upload failures are split by exception type. A ClientError shows a
                            // network message, and a ServiceException shows a server message. Both
                            // restore the button and dismiss the dialog on the main thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    submitButton.setEnabled(true);
                                    dismissDialog();
                                    ToastUtil.showToast(ReleaseActivity.this, "网络异常！！");
                                    clientError.printStackTrace();
                                }
                            });
                        } catch (final ServiceException serviceError) {
                            // Same recovery as the client-error branch, with the server message
                            // instead.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    submitButton.setEnabled(true);
                                    dismissDialog();
                                    ToastUtil.showToast(ReleaseActivity.this, "服务器异常！！");
                                    serviceError.printStackTrace();
                                }
                            });
                        }
                    }
                }).start();
                break;
        }
    }
}
