/*
 * Shows one shop's details for the signed-in merchant and lets the user edit them, change the
 * shop's location and submit or delete the shop. onCreate reads the merchant ID and status from
 * shared preferences and the shop ID from the launching intent, wires the listeners and starts
 * LoadDataTask. That task's result fills the text fields and the cityId/areaId/townId and map
 * fields that a later submit sends back. Each city, area or district tap stores a request code in
 * reqCode and runs CityTask, which opens SelectQuestionActivity for that code; onActivityResult
 * writes the chosen name and ID back. onResume takes map-search results from static Constants
 * fields, onClick validates the form before ShopSubmitTask posts it, and DeleteTask runs only
 * after a confirmation dialog.
 */
package com.example.merchants.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.example.baidumapsdk.demo.PoiSearchDemo;
import com.example.merchants.common.Constants;
import com.example.merchants.http.HttpUtils;
import com.example.merchants.util.AlertDialogUtil;
import com.example.merchants.util.IntentUtil;
import com.example.merchants.util.SharedPreferenceUtil;
import com.example.merchants.util.ToastUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for one existing shop; the activity itself is the click listener only for the submit
 * button, while the other views get anonymous listeners in onCreate.
 */
public class ShopDetailActivity extends BaseActivity implements View.OnClickListener{
    /** 程序tag */
    private static String TAG = ShopDetailActivity.class.getSimpleName();
    /**
     * Held so listeners and the inner AsyncTasks can pass this activity as their Context.
     */
    private Activity mActivity;
    /**
     * Sent as the first submit argument, which becomes the merchantID parameter.
     */
    private String merchantId;
    /**
     * Comes from the "shopId" intent extra and is the key for loading, submitting and deleting
     * this shop.
     */
    private String shopId;
    /**
     * init compares this with "Projecting" and "Returned" to decide whether the form is editable.
     */
    private String status;
    private EditText mctAllName;
    private EditText shopName;
    private EditText city;
    private EditText area;
    private EditText towns;
    private EditText shopAddress;
    private EditText busInfo;
    private EditText businessInfo;
    private EditText advisoryTelephone;
    /**
     * Holds the field text captured when the picker was opened; the text watchers clear the lower
     * levels only when a picked value differs from it.
     */
    private String cityName;
    private String areaName;
    /**
     * Raw JSON text of the last CityList array, forwarded to the selection screen.
     */
    private String cityType;
    /**
     * cityId, areaId and townId come from the loaded shop or from picker results; the area and
     * district pickers need the parent ID, and submit sends these IDs rather than the visible
     * names.
     */
    private String cityId;
    private String areaId;
    private String townId;
    private Button btn_submit;
    private Button btnDelete;
    /**
     * Shared by the three pickers: 101 city, 102 area, 103 district; CityTask reads it when its
     * response arrives, so the last tap decides which request code is used.
     */
    private int reqCode;
    /**
     * mapX, mapY and level start with the loaded shop's values and can be replaced by a map pick
     * in onResume; submit sends them as mapX, mapY and hc.
     */
    private String mapX;
    private String mapY;
    private String level;
    private String Address;
    /**
     * Cache used by selectDialog so the choice dialog is built only once.
     */
    private AlertDialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        setContentView(R.layout.add_shop);
        //返回按钮监听
        setBackButtonListener();
        // 显示标题
        TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtTitle.setText("店铺详细信息");
        // 获取商户ID
        merchantId = getSharedPreferenceValue(Constants.MERCHANTID);
        // 获取状态
        status = getSharedPreferenceValue(Constants.STATUS);
        // 获取店铺ID
        shopId = getIntent().getStringExtra("shopId");
        // status must already be set at this point, because init, called next, calls status.equals
        // and would throw on a null value.
        Log.d(TAG,"shopId:"+shopId);
        //初始化控件
        init();
        //搜索当前地址
        shopAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtil.pushActivityAndValues(mActivity, PoiSearchDemo.class);
            }
        });
        //选择城市
        city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current name is saved before the list is fetched so the watcher can tell
                // whether the picked city really changed.
                cityName = city.getText().toString();
                reqCode = 101;
                // The city level passes "0" as parentId, while the area and district levels pass
                // the selected parent's ID.
                new CityTask().execute("0");
            }
        });
        //城市变化时清空区域和商圈
        city.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // cityName stays null until the city picker has been opened, so LoadDataTask's
                // first fill never clears anything. Example: cityName "A" and a pick of "B" empty
                // area and towns; a pick of "A" keeps them.
                if (cityName!= null && !s.toString().equals(cityName)) {
                    // Emptying area also fires the area watcher below, which can empty towns in
                    // turn.
                    area.setText("");
                    towns.setText("");
                }
            }
        });
        //选区域
        area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                areaName = area.getText().toString();
                reqCode = 102;
                // cityId is set either by the loaded shop or by a city pick; without it there is
                // no parent to list areas for.
                if(cityId==null||cityId.equals("")){
                    showLongToast("请先选择城市");
                }
                else{
                    new CityTask().execute(cityId);
                }
            }
        });
        //区域变化时清空商圈
        area.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                if (areaName!= null && !s.toString().equals(areaName)) {
                    towns.setText("");
                }
            }
        });
        //选商圈
        towns.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The district name isn't recorded because no lower level depends on it.
                reqCode = 103;
                if(areaId==null||areaId.equals("")){
                    showLongToast("请先选择区域");
                }
                else{
                    new CityTask().execute(areaId);
                }
            }
        });
        // Submit goes to this activity's onClick, which validates before sending.
        btn_submit.setOnClickListener(this);
        // Deleting never starts directly; dialogDelete asks for confirmation first.
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogDelete();
            }
        });
        //加载数据
        new LoadDataTask().execute(shopId);
    }
    //读取地图选点结果
    @Override
    protected void onResume() {
        // Each static field holds its own literal name as a placeholder; any other value is taken
        // as a new result, copied here and reset so the same result is used only once. Example:
        // MAPX holding a coordinate sets mapX and goes back to "MapX"; a later resume leaves mapX
        // alone.
        if(!Constants.MAPX.equals("MapX")){
            mapX = Constants.MAPX;
            Constants.MAPX = "MapX";
        }
        if(!Constants.MAPY.equals("MapY")){
            mapY = Constants.MAPY;
            Constants.MAPY = "MapY";
        }
        if(!Constants.LEVEL.equals("Level")){
            level = Constants.LEVEL;
            Constants.LEVEL = "Level";
        }
        // Only the address is shown on screen; the coordinates and level are kept silently for the
        // next submit.
        if(!Constants.ADDRESS.equals("Address")){
            Address = Constants.ADDRESS;
            shopAddress.setText(Address);
            Constants.ADDRESS = "Address";
        }
        super.onResume();
    }

    /**
     * Checks run top to bottom and stop at the first failure with a toast, so only one problem is
     * reported per tap. busInfo is the only field that may be empty.
     */
    @Override
    public void onClick(View v) {
        //校验输入并提交
        final String allName = mctAllName.getText().toString().trim();
        if (TextUtils.isEmpty(allName)) {
            showLongToast("请输入商户全称");
            return;
        }
        final String ShopName = shopName.getText().toString().trim();
        if (TextUtils.isEmpty(ShopName)) {
            showLongToast("请输入商户全称");
            return;
        }
        final String City = city.getText().toString().trim();
        if (TextUtils.isEmpty(City)) {
            showLongToast("请选择城市");
            return;
        }
        final String Area = area.getText().toString().trim();
        if (TextUtils.isEmpty(Area)) {
            showLongToast("请选择地区");
            return;
        }
        final String Town = towns.getText().toString().trim();
        if (TextUtils.isEmpty(Town)) {
            showLongToast("请选择商圈");
            return;
        }
        final String ShopAddress = shopAddress.getText().toString().trim();
        if (TextUtils.isEmpty(ShopAddress)) {
            showLongToast("请输入商户全称");
            return;
        }
        final String BusInfo = busInfo.getText().toString().trim();
        final String businessDate = businessInfo.getText().toString().trim();
        if (TextUtils.isEmpty(businessDate)) {
            showLongToast("请输入营业时间");
            return;
        }
        final String phone = advisoryTelephone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            showLongToast("请输入咨询电话");
            return;
        }
        else if(phone.length()<11||phone.length()>12){
            showLongToast("请输入正确的咨询电话");
            return;
        }
        // The order of these arguments is the index contract used by ShopSubmitTask.doInBackground
        // (args[0] merchantId through args[12] level). City, area and district are sent as IDs, so
        // they must match the names picked.
        new ShopSubmitTask().execute(merchantId, shopId, ShopName, cityId, areaId, townId, ShopAddress,
                BusInfo, businessDate, phone,mapX,mapY,level);
    }
    //选择区域/城市
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The three pickers share the "CityName"/"CityId" extras and resultCode 100; the
        // requestCode alone chooses the level to update. Without an intent, both values stay null.
        String City = null;
        String CityId = null;
        if(intent!=null){
            City = intent.getStringExtra("CityName");
            CityId = intent.getStringExtra("CityId");
        }
        if(requestCode==101&&resultCode==100){
            // setText fires the city watcher, which compares against the name saved when the
            // picker was opened.
            city.setText(City);
            cityId = CityId;
        }
        if(requestCode==102&&resultCode==100){
            area.setText(City);
            areaId = CityId;
        }
        if(requestCode==103&&resultCode==100){
            towns.setText(City);
            townId = CityId;
        }
    }
    //初始化控件
    private void init(){
        // Binds every view; onCreate attaches its listeners only after this, so views must be
        // looked up before any listener is set.
        mctAllName = (EditText) findViewById(R.id.mctAllName);
        shopName = (EditText) findViewById(R.id.shopName);
        city = (EditText) findViewById(R.id.city);
        area = (EditText) findViewById(R.id.area);
        towns = (EditText) findViewById(R.id.towns);
        shopAddress = (EditText) findViewById(R.id.shopAddress);
        busInfo = (EditText) findViewById(R.id.busInfo);
        businessInfo = (EditText) findViewById(R.id.businessInfo);
        advisoryTelephone = (EditText) findViewById(R.id.advisoryTelephone);
        btn_submit = (Button) findViewById(R.id.btnSubmit);
        btn_submit.setText("修改");
        btnDelete = (Button) findViewById(R.id.btnDelete);
        // Only the statuses "Projecting" and "Returned" keep the form editable; any other status
        // disables every field and hides both buttons, making the screen read-only.
        if((!status.equals("Projecting"))&&(!status.equals("Returned"))){
            mctAllName.setEnabled(false);
            shopName.setEnabled(false);
            city.setEnabled(false);
            area.setEnabled(false);
            towns.setEnabled(false);
            shopAddress.setEnabled(false);
            busInfo.setEnabled(false);
            businessInfo.setEnabled(false);
            advisoryTelephone.setEnabled(false);
            btn_submit.setVisibility(View.GONE);
            btnDelete.setVisibility(View.GONE);
        }
    }
    //选择对话框
    private AlertDialog selectDialog(){
        // The dialog is built on the first call, stored in the dialog field and returned as-is
        // afterwards.
        if(dialog!=null){
            return dialog;
        }
        else{
            // The themed wrapper gives both the list rows and the builder the Theme_Light look.
            Context dialogContext = new ContextThemeWrapper(ShopDetailActivity.this,
                    android.R.style.Theme_Light);
            String[] choiceLisString = new String[2];
            String title = "请选择";
            choiceLisString[0] = "定位";
            choiceLisString[1] = "手动搜索";
            String cancel = "取消";
            ListAdapter listAdapter = new ArrayAdapter<String>(dialogContext,
                    android.R.layout.simple_list_item_1, choiceLisString);
            AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
            builder.setTitle(title);

            // -1 leaves no item preselected. Choosing item 0 only dismisses the dialog; item 1
            // opens the map search screen.
            builder.setSingleChoiceItems(listAdapter, -1,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            switch (which) {
                                case 0:
                                    break;
                                case 1:
                                    IntentUtil.pushActivityAndValues(mActivity, PoiSearchDemo.class);
                                    break;
                            }
                        }
                    });
            builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialog = builder.create();
            return dialog;
        }
    }
    /**
     * Confirmation dialog whose buttons both just dismiss; it starts no request.
     */
    protected void dialogEdit(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("您确定要修改店铺信息么？");
        builder.setTitle("提示");
        builder.setPositiveButton("确认",
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton("取消",
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        //创建一个Dialog并显示
        builder.create().show();
    }
    /**
     * Only the confirm button starts DeleteTask, passing the current shopId.
     */
    protected void dialogDelete(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("您确定要删除店铺？");
        builder.setTitle("提示");
        builder.setPositiveButton("确认",
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        new DeleteTask().execute(shopId);
                    }
                });
        builder.setNegativeButton("取消",
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        //创建一个Dialog并显示
        builder.create().show();
    }
    /**
     * 提交店铺信息
     *
     */
    private class ShopSubmitTask extends AsyncTask<String, Integer, JSONObject> {

        /**
         * Shows a wait dialog that onPostExecute dismisses whether the request worked or not.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            AlertDialogUtil.showAlertDialog(mActivity,
                    mActivity.getString(R.string.message_title_tip),
                    mActivity.getString(R.string.message_wait_load_data));
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            // Any exception, from the network call or from parsing, leaves json null, which
            // onPostExecute reports as a generic response error.
            JSONObject json = null;

            try {
                //获取userId
                String userId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.USERID);
                NameValuePair uid = new BasicNameValuePair("userId", userId);
                //获取Role
                String roleString = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.ROLE);
                NameValuePair role = new BasicNameValuePair("Role", roleString);
                //操作类型：修改
                NameValuePair option = new BasicNameValuePair("option", "2");
                //商户ID
                NameValuePair merchantID = new BasicNameValuePair("merchantID", args[0]);
                //商户ShopID
                NameValuePair merchantShopId = new BasicNameValuePair("merchantShopId", args[1]);
                //店铺名称
                NameValuePair shopName = new BasicNameValuePair("shopName", args[2]);
                //城市ID
                NameValuePair cityID = new BasicNameValuePair("cityID", args[3]);
                //区域ID
                NameValuePair areaID = new BasicNameValuePair("areaID", args[4]);
                //商圈ID
                NameValuePair districtID = new BasicNameValuePair("districtID", args[5]);
                //地址
                NameValuePair address = new BasicNameValuePair("address", args[6]);
                // May be an empty string, since onClick doesn't require busInfo.
                NameValuePair busInfo = new BasicNameValuePair("busInfo", args[7]);
                //营业时间
                NameValuePair openingHours = new BasicNameValuePair("openingHours", args[8]);
                //咨询电话
                NameValuePair tel = new BasicNameValuePair("tel", args[9]);
                //mapX
                NameValuePair mapX = new BasicNameValuePair("mapX", args[10]);
                //mapY
                NameValuePair mapY = new BasicNameValuePair("mapY", args[11]);
                //Level
                NameValuePair hc = new BasicNameValuePair("hc", args[12]);

                // Role, user ID, the fixed option "2" and the thirteen form values are posted
                // together; the response text must be a JSON object.
                String resJson = HttpUtils.postByHttpClient(mActivity,
                        Constants.URL_SHOP_SUBMIT, role, uid, option, merchantID, merchantShopId,
                        shopName, cityID, areaID, districtID, address, busInfo, openingHours, tel, mapX, mapY, hc);

                json = new JSONObject(resJson);

            } catch (Exception e) {
                Log.e(TAG, "网络请求失败", e);
            }
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject response) {
            // Dismissed first so the wait dialog closes on every path below.
            AlertDialogUtil.dismissAlertDialog(mActivity);
            if (response == null) {
                ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
            } else {
                try {
                    // The server's msg is always shown; the screen closes only when status is
                    // true. A missing key raises a JSONException, which is only printed.
                    ToastUtil.showLongToast(mActivity,response.getString("msg"));
                    if (response.getBoolean("status")) {
                        //关闭此界面
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    //获取城市/区域/商圈列表
    private class CityTask extends AsyncTask<String, Integer, JSONObject> {

        /**
         * Same wait-dialog pattern as the other tasks; onPostExecute dismisses it.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            AlertDialogUtil.showAlertDialog(mActivity,
                    mActivity.getString(R.string.message_title_tip),
                    mActivity.getString(R.string.message_wait_load_data));
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            JSONObject json = null;
            try {
                // The single parameter is "0" for cities, or the chosen city or area ID.
                NameValuePair parentId = new BasicNameValuePair("parentId", args[0]);
                String resJson = HttpUtils.postByHttpClient(mActivity, Constants.URL_CITY_LIST,parentId);

                json = new JSONObject(resJson);

            } catch (Exception e) {
                Log.e(TAG, "网络请求失败", e);
            }
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject response) {
            AlertDialogUtil.dismissAlertDialog(mActivity);
            if (response == null) {
                ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
            } else {
                try {
                    if (response.getBoolean("status")) {
                        // The CityList array is passed on as a JSON string in the "itemArray"
                        // extra with type "city". SelectQuestionActivity is started for result
                        // with the current reqCode, so the pick arrives in onActivityResult.
                        cityType = response.getJSONArray("CityList").toString();
                        NameValuePair itemArray = new BasicNameValuePair("itemArray", cityType);
                        NameValuePair type = new BasicNameValuePair("type", "city");
                        IntentUtil.pushActivityForResult(mActivity, SelectQuestionActivity.class, reqCode, itemArray, type);
                        ToastUtil.showLongToast(mActivity, response.getString("msg"));
                    } else {
                        ToastUtil.showLongToast(mActivity, response.getString("msg"));
                    }
                } catch (JSONException e) {
                    // A missing status, CityList or msg key shows the exception message instead of
                    // opening the picker.
                    ToastUtil.showLongToast(mActivity, e.getMessage());
                }
            }

        }
    }

    //删除
    private class DeleteTask extends AsyncTask<String, Integer, JSONObject> {

        protected void onPreExecute() {
            super.onPreExecute();
            AlertDialogUtil.showAlertDialog(mActivity,
                    mActivity.getString(R.string.message_title_tip),
                    mActivity.getString(R.string.message_wait_load_data));
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            JSONObject json = null;
            try {
                //获取userId
                String userId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.USERID);
                NameValuePair uid = new BasicNameValuePair("userId", userId);
                //获取Role
                String roleString = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.ROLE);
                NameValuePair role = new BasicNameValuePair("Role", roleString);
                //店铺ID
                NameValuePair merchantShopID = new BasicNameValuePair("merchantShopID", args[0]);
                String resJson = HttpUtils.postByHttpClient(mActivity,
                        Constants.URL_SHOP_OPTION, uid, merchantShopID, role);

                json = new JSONObject(resJson);

            } catch (Exception e) {
                Log.e(TAG, "网络请求失败", e);
            }
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject response) {
            AlertDialogUtil.dismissAlertDialog(mActivity);
            if (response == null) {
                ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
            } else {
                try {
                    if (response.getBoolean("status")) {
                        // The activity finishes first; the server message is still toasted through
                        // the activity context.
                        finish();
                        ToastUtil.showLongToast(mActivity, response.getString("msg"));
                    } else {
                        ToastUtil.showLongToast(mActivity, response.getString("msg"));
                    }
                } catch (JSONException e) {
                    ToastUtil.showLongToast(mActivity, e.getMessage());
                }
            }

        }
    }

    //加载数据
    private class LoadDataTask extends AsyncTask<String, Integer, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            AlertDialogUtil.showAlertDialog(mActivity,
                    mActivity.getString(R.string.message_title_tip),
                    mActivity.getString(R.string.message_wait_load_data));
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            JSONObject json = null;

            try {
                //获取userId
                String userId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.USERID);
                // The role and user ID are read again from preferences on the background thread
                // for each request.
                String roleString = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.ROLE);
                NameValuePair role = new BasicNameValuePair("Role", roleString);
                NameValuePair uid = new BasicNameValuePair("userId", userId);
                //店铺ID
                NameValuePair merchantShopId = new BasicNameValuePair("merchantShopId", args[0]);

                String resJson = HttpUtils.postByHttpClient(mActivity,
                        Constants.URL_SHOP_DETAIL, uid, merchantShopId, role);

                json = new JSONObject(resJson);

            } catch (Exception e) {
                Log.e(TAG, "网络请求失败", e);
            }
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject response) {
            AlertDialogUtil.dismissAlertDialog(mActivity);
            if (response == null) {
                ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
            } else {
                try {
                    ToastUtil.showLongToast(mActivity,response.getString("msg"));
                    if (response.getBoolean("status")) {
                        // Only the first element of merchantShop is used; an empty array throws a
                        // JSONException, which leaves the fields blank.
                        JSONObject ShopInfo = response.getJSONArray("merchantShop").getJSONObject(0);
                        mctAllName.setText(ShopInfo.getString("MctName"));
                        shopName.setText(ShopInfo.getString("ShopName"));
                        // cityName is still null here unless the picker was already opened, so the
                        // city watcher doesn't clear the area and district just filled.
                        city.setText(ShopInfo.getString("CityName"));
                        cityId = ShopInfo.getString("Cityid");
                        area.setText(ShopInfo.getString("Areaname"));
                        areaId = ShopInfo.getString("Areaid");
                        towns.setText(ShopInfo.getString("Districtname"));
                        townId = ShopInfo.getString("Districtid");
                        shopAddress.setText(ShopInfo.getString("Address"));
                        busInfo.setText(ShopInfo.getString("Businfo"));
                        businessInfo.setText(ShopInfo.getString("OpeningHours"));
                        advisoryTelephone.setText(ShopInfo.getString("Phone"));
                        // The stored coordinates and Hc value are kept for resubmission unless a
                        // later map pick in onResume replaces them.
                        mapX = ShopInfo.getString("MapX");
                        mapY = ShopInfo.getString("MapY");
                        level = ShopInfo.getString("Hc");
                    }
                } catch (JSONException e) {
                    // On a parse error the fields set before the failing key keep their values;
                    // the rest stay as they were.
                    e.printStackTrace();
                }
            }
        }
    }
}
