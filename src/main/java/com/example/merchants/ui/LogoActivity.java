/*
 * Splash screen that fetches the latest AgentManage version record from the server and chooses
 * between an upgrade prompt and the login screen. onCreate starts InitTask, and a null result
 * re-runs InitTask until four requests have failed, after which connectivity is checked. A
 * successful response is saved to shared preferences and its version is compared part by part with
 * the installed versionName. A newer server version opens dialog, which shows coreIntro and offers
 * appPkgUrl; otherwise LoginActivity opens. onPause finishes the activity, so leaving for
 * settings, the browser or login ends this screen.
 */
package com.example.merchants.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.merchants.common.Constants;
import com.example.merchants.entity.LogoResponse;
import com.example.merchants.http.HttpUtils;
import com.example.merchants.util.ObjectMapperUtil;

import java.io.IOException;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;

/**
 * @描述 启动页，检查版本更新
 *
 */
public class LogoActivity extends BaseActivity {
    private static String TAG = "LogoActivity";
    public static boolean isForeground = false;
    private String currentVersion;
    /**
     * Filled in onPostExecute before dialog() runs; dialog reads coreIntro for its tip text and
     * appPkgUrl when download is pressed.
     */
    private String newVersion;
    private String appPkgUrl;
    private String coreIntro;
    /**
     * Number of failed InitTask results. It is only ever increased and is never reset within one
     * activity instance.
     */
    private int count;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logo);
        new InitTask().execute("");
    }

    private class InitTask extends AsyncTask<String,Integer,LogoResponse>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected LogoResponse doInBackground(String... params) {
            LogoResponse response = null;
            try {
                NameValuePair pa = new BasicNameValuePair("versionType", "AgentManage");
                String resJson = HttpUtils.postByHttpClient(LogoActivity.this,
                        Constants.URL_LOGO, pa);
                response = ObjectMapperUtil.getInstance()
                        .jsonToBean(resJson, LogoResponse.class);
            } catch (JsonParseException e) {
                Log.e(TAG,"json解析失败",e);
            } catch (JsonMappingException e) {
                Log.e(TAG,"json解析失败",e);
            } catch (IOException e) {
                Log.e(TAG,"json解析失败",e);
            } catch(Exception e){
                Log.e(TAG,"网络请求失败",e);
            }
            return response;
        }
        @Override
        protected void onPostExecute(LogoResponse response) {
            dismissAlertDialog();
            if(response == null){//链接失败，重新链接
                // Retry trace: the first null sets count to 1 and re-runs the task, and so on up
                // to count 3. The fourth null makes count 4, which exceeds 3, so no further
                // request is made: four requests in all before the user is told.
                count++;
                if(count > 3){
                    // After the retries, having no active network shows a dialog offering the
                    // system settings. An active but failing network only shows the weak-signal
                    // toast, and the splash stays on screen.
                    boolean status = isNetworkConnected(LogoActivity.this);
                    Log.d(TAG,"status:"+status);
                    if (!status) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(LogoActivity.this);
                        builder.setMessage(R.string.message_logo_failed);
                        builder.setTitle("提示");
                        builder.setPositiveButton("设置网络",
                                new android.content.DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,int whichButton){
                                        // Above API level GINGERBREAD_MR1 the general settings
                                        // screen opens; on older levels the wireless settings
                                        // screen opens.
                                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                                            startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
                                        }else{
                                            startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
                                        }
                                    }
                                });
                        builder.setNegativeButton("取消",
                                new android.content.DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,int whichButton){
                                        dialog.dismiss();
                                    }
                                });
                        builder.create().show();
                    } else {
                        showLongToast("网络信号较弱，请多试几次或换个网络环境");
                    }
                }else {
                    new InitTask().execute("");
                }
            }else {
                if (response.isStatus()) {
                    // The version data is persisted before the comparison, so it is saved
                    // whichever branch follows.
                    setSharedPreferenceValue(Constants.NEWVERSION,
                            response.getAppsVersion().getVersionNumber());
                    setSharedPreferenceValue(Constants.APP_PKG_URL, response.getAppsVersion().getAppPkgUrl());
                    setSharedPreferenceValue(Constants.CORE_INTRO, response.getAppsVersion().getCoreIntro());
                    currentVersion = getAppVersionName(LogoActivity.this);
                    newVersion = response.getAppsVersion().getVersionNumber();
                    appPkgUrl = response.getAppsVersion().getAppPkgUrl();
                    coreIntro = response.getAppsVersion().getCoreIntro();
                    int current = 0;
                    int newVersions = 0;
                    // Versions are split on dots and compared numerically part by part, so the
                    // first differing part decides. Each part must parse as an integer.
                    String[] currentVersionNumber = getVersionNumber(currentVersion);
                    String[] newVersionNumber = getVersionNumber(newVersion);
                    // Equal part counts: 1.2.3 against 1.3.0 finds 2 < 3 at the second part and
                    // shows the upgrade dialog. 1.2.3 against 1.2.3 reaches the last part still
                    // equal and opens login.
                    if (currentVersionNumber.length == newVersionNumber.length) {
                        for (int i = 0; i < currentVersionNumber.length; i++) {
                            current = Integer.parseInt(currentVersionNumber[i]);
                            newVersions = Integer.parseInt(newVersionNumber[i]);
                            if (current < newVersions) {
                                Log.d(TAG, "current:" + String.valueOf(current));
                                Log.d(TAG, "newVersions:" + String.valueOf(newVersions));
                                dialog();
                                break;
                            } else if (current > newVersions) {
                                openActivity(LoginActivity.class);
                                finish();
                                break;
                            } else if (i == currentVersionNumber.length - 1) {
                                openActivity(LoginActivity.class);
                                finish();
                            }
                        }
                    } else if (currentVersionNumber.length > newVersionNumber.length) {
                        for (int i = 0; i < newVersionNumber.length; i++) {
                            current = Integer.parseInt(currentVersionNumber[i]);
                            newVersions = Integer.parseInt(newVersionNumber[i]);
                            if (current < newVersions) {
                                Log.d(TAG, "current:" + String.valueOf(current));
                                Log.d(TAG, "newVersions:" + String.valueOf(newVersions));
                                dialog();
                                break;
                            } else if (current > newVersions) {
                                openActivity(LoginActivity.class);
                                finish();
                                break;
                            } else if (i == newVersionNumber.length - 1) {
                                openActivity(LoginActivity.class);
                                finish();
                            }
                        }
                    } else {
                        for (int i = 0; i < currentVersionNumber.length; i++) {
                            current = Integer.parseInt(currentVersionNumber[i]);
                            newVersions = Integer.parseInt(newVersionNumber[i]);
                            if (current < newVersions) {
                                dialog();
                                break;
                            } else if (current > newVersions) {
                                openActivity(LoginActivity.class);
                                finish();
                                break;
                            } else if (i == currentVersionNumber.length - 1) {
                                dialog();
                            }
                        }
                    }
                } else {
                    // When status is false, the server message is shown and the splash stays with
                    // no navigation.
                    showLongToast(response.getMsg());
                }
            }
        }
    }

    /**
     * Reads versionName from the package manager. Returns an empty string when the name is null or
     * empty, or when the lookup throws.
     */
    private String getAppVersionName(Context context) {
        String versionName = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
            if (TextUtils.isEmpty(versionName)) {
                return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    private String[] getVersionNumber(String version) {
        // split takes a regex, so the dot is escaped; "1.10.2" gives the parts "1", "10" and "2".
        return version.split("\\.");
    }

    /**
     * Builds the upgrade dialog from the upgrade_dialog layout. Cancel closes both the dialog and
     * the activity; download opens appPkgUrl through an ACTION_VIEW intent.
     */
    protected void dialog() {
        final LayoutInflater inflater = LayoutInflater.from(this);
        LinearLayout dialogView = (LinearLayout) inflater.inflate(R.layout.upgrade_dialog, null);
        final Dialog upgradeDialog = new AlertDialog.Builder(this).create();
        upgradeDialog.requestWindowFeature(Window.FEATURE_ACTION_BAR);
        // The dialog is not cancelable, so back or an outside touch cannot dismiss it and the user
        // must pick one of its buttons.
        upgradeDialog.setCancelable(false);
        upgradeDialog.show();
        // These flags are cleared after show(), which lets views inside the dialog take focus and
        // receive the soft keyboard.
        upgradeDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        upgradeDialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        upgradeDialog.getWindow().setContentView(dialogView);
        TextView tip = (TextView) dialogView.findViewById(R.id.tip);
        Button down = (Button) dialogView.findViewById(R.id.download);
        Button btnCancel = (Button) dialogView.findViewById(R.id.cancel);
        tip.setText(coreIntro);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                upgradeDialog.dismiss();
                finish();
            }
        });
        down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                upgradeDialog.dismiss();
                // Opening the link pauses this activity, and onPause then finishes it.
                Uri uri = Uri.parse(appPkgUrl);
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(it);
            }
        });

    }

    /**
     * Finishing on every pause means any screen opened from here, such as settings, the download
     * link or login, ends the splash; returning to the app does not come back to it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        finish();
    }

    /**
     * Returns true only when an active network exists and reports itself available. A null context
     * or no active network gives false.
     */
    public boolean isNetworkConnected(Context context) {
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }

}
