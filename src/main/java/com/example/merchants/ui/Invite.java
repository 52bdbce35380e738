/*
 * Lets a user enter an inviter's phone number, asks the server whether that inviter holds a usable
 * public invite code, and on approval moves on to public registration. The register button
 * validates the number and starts PubInvCodeConfirmTask. Its onPostExecute writes status, pubCode
 * and nickName into fields and then calls dialog, which reads those fields to ask the user to
 * confirm the inviter's nickname. The phone extra from the starting intent is carried unchanged to
 * both CaptureActivity and PublicRegister, separate from the inviter number typed into txtPhone.
 */
package com.example.merchants.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.example.merchants.common.Constants;
import com.example.merchants.http.HttpUtils;
import com.example.merchants.util.AlertDialogUtil;
import com.example.merchants.util.ExitApplication;
import com.example.merchants.util.IntentUtil;
import com.example.merchants.util.ToastUtil;
import com.zxing.activity.CaptureActivity;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @描述 邀请页面
 *
 */
public class Invite extends BaseActivity {

    private static String TAG = "Invite";
    /**
     * Holds this activity so the inner task and the dialog listeners can use it as the Context for
     * dialogs, toasts and navigation.
     */
    private Activity mActivity = this;
    private Button btnScan;
    private Button btnRegister;
    private EditText txtPhone;
    /**
     * status, pubCode and nickName are filled from the confirmation response and shared with
     * dialog(). pubCode and nickName must be set before dialog() runs, because its confirm button
     * reads them when clicked.
     */
    private String status;
    private String pubCode;
    private String phone;
    private String nickName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invite);
        ExitApplication.getInstance().addActivity(this);
        setBackButtonListener();
        Intent intent = getIntent();
        // The caller-supplied number, which is null if the extra is absent. It is forwarded to the
        // scan screen and to PublicRegister and is never the inviter number.
        phone = intent.getStringExtra("phone");
        btnScan = (Button) findViewById(R.id.btnScanPublic);
        btnScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Scanning skips the server check entirely; only the caller's phone is passed on
                // to CaptureActivity.
                NameValuePair dianhua = new BasicNameValuePair("phone", phone);
                IntentUtil.pushActivityAndValues(Invite.this, CaptureActivity.class,
                        dianhua);
            }
        });
        txtPhone = (EditText) findViewById(R.id.txtPhone);
        btnRegister = (Button) findViewById(R.id.btnregisiter);
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String invitePhone = txtPhone.getText().toString().trim();
                // Only emptiness and length are checked, so any 11 characters pass, letters
                // included. Ten or twelve characters get the correct-number prompt instead.
                if (TextUtils.isEmpty(invitePhone)) {
                    showLongToast("请输入邀请人手机号码");
                    return;
                } else if (invitePhone.length() != 11) {
                    showLongToast("请输入正确的邀请人手机号码");
                    return;
                }
                // The empty-string argument is ignored, because doInBackground reads the inviter
                // number from txtPhone itself.
                new PubInvCodeConfirmTask().execute("");
            }
        });
    }


    private class PubInvCodeConfirmTask extends AsyncTask<String, Integer, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The wait dialog opens before the request, and onPostExecute dismisses it on every
            // outcome, including failure.
            AlertDialogUtil.showAlertDialog(mActivity, mActivity.getString(R.string.message_title_tip),
                    mActivity.getString(R.string.message_wait_load_data));
        }

        @Override
        protected JSONObject doInBackground(String... strings) {
            // Any failure in the request or in JSON parsing is logged and leaves response null,
            // which onPostExecute turns into the generic response-error toast.
            JSONObject response = null;
            try {
                NameValuePair phone = new BasicNameValuePair("phone", txtPhone.getText().toString().trim());

                String resJson = HttpUtils.postByHttpClient(mActivity, Constants.URL_PUBCODE_CONFIRM,
                        phone);
                response = new JSONObject(resJson);
            } catch (Exception e) {
                Log.e(TAG, "网络请求失败", e);
            }
            return response;
        }

        @Override
        protected void onPostExecute(JSONObject response) {
            AlertDialogUtil.dismissAlertDialog(mActivity);
            if (response == null) {
                ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
            } else {
                try {
                    if (response.getBoolean("status")) {
                        // When status is true, InviteCodeStatus picks one of four outcomes. Only
                        // PublicInviteCodePassed proceeds; a value matching none of the four
                        // leaves the screen unchanged with no message.
                        status = response.getJSONObject("inviteCode").getString("InviteCodeStatus");
                        if (status.equals("PublicInviteCodePending")) {
                            ToastUtil.showLongToast(mActivity, "邀请人的公众邀请码正在审核中，无法邀请");
                        } else if (status.equals("PublicInviteCodePassed")) {
                            // Keeps only the characters of MemberInviteCode from index 46 onward
                            // as the code handed to registration.
                            pubCode = response.getJSONObject("inviteCode").getString("MemberInviteCode").substring(46);
                            nickName = response.getJSONObject("inviteCode").getString("NickName");
                            dialog();

                        } else if (status.equals("PublicInviteCodeStopped")) {
                            ToastUtil.showLongToast(mActivity, "邀请人的公众邀请码被禁用，无法邀请");
                        } else if (status.equals("PublicInviteCodeReturened")) {
                            ToastUtil.showLongToast(mActivity, "邀请人的公众邀请码被退回，无法邀请");
                        }
                    } else {
                        // Clears status so a value from an earlier successful lookup is not kept
                        // after this failed one.
                        status = null;
                        // If msg is exactly "1", that text itself is shown; any other msg gets the
                        // fixed no-public-invite-code toast.
                        if (response.getString("msg").equals("1")) {
                            ToastUtil.showLongToast(mActivity, response.getString("msg"));
                        } else {
                            ToastUtil.showLongToast(mActivity, "邀请人不存在公众邀请码");
                        }
                    }
                } catch (JSONException e) {
                    ToastUtil.showLongToast(mActivity, e.getMessage());
                    Log.e(TAG, "解析失败", e);
                }

            }
        }

    }

    /**
     * Asks the user to confirm the inviter by nickname. Confirming opens PublicRegister with
     * pubInvCode and the caller's phone; cancelling only closes the dialog, so another number can
     * be tried.
     */
    protected void dialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setMessage("您确定邀请人的昵称是" + nickName + "？");
        builder.setTitle("提示");
        builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                NameValuePair dianhua = new BasicNameValuePair("phone", phone);
                NameValuePair pubInvCode = new BasicNameValuePair("pubInvCode", pubCode);
                IntentUtil.pushActivityAndValues(mActivity, PublicRegister.class,
                        pubInvCode, dianhua);
            }
        });
        builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }


}
