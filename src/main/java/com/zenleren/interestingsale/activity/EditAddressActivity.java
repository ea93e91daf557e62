/*
 * Lets the user create a new shipping address or change the one passed in as the "address" extra,
 * then saves it to the server. On load the province list is fetched. In the area dialog the user
 * picks a province, then a city, then a district, and each of the first two picks fetches the next
 * level. The shared currentLevel tells the single area callback which list to fill. Only the
 * district pick fixes all three ids and the area text. Saving checks the form, then calls add or
 * update depending on whether an address was passed.
 */
package com.zenleren.interestingsale.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.Toast;

import com.zenleren.interestingsale.R;
import com.zenleren.interestingsale.adapter.AreaAdapter;
import com.zenleren.interestingsale.entity.AddressItem;
import com.zenleren.interestingsale.entity.Area;
import com.zenleren.interestingsale.network.ApiService;
import com.zenleren.interestingsale.network.RetrofitClient;
import com.zenleren.interestingsale.util.ActivityStack;
import com.zenleren.interestingsale.util.AppConfig;
import com.zenleren.interestingsale.util.LoadingDialog;
import com.zenleren.interestingsale.util.PreferenceUtils;
import com.zenleren.interestingsale.util.RequestBuilder;
import com.zenleren.interestingsale.util.ToastUtils;
import com.zenleren.interestingsale.view.AreaPickerDialog;
import com.zenleren.interestingsale.view.NoticeDialog;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 描述：编辑或新增收货地址
 */

public class EditAddressActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
    /**
     * Address being edited, or null when adding. It decides the title, the prefilled fields, and
     * whether saving calls update or add.
     */
    private AddressItem addressItem;
    private EditText nameEdit, phoneEdit, addressDetailEdit, zipCodeEdit;
    private EditText areaEdit;
    private Switch defaultSwitch;
    /**
     * Form values captured by doSaveAddress just before saveAddress reads them, so a save always
     * sends what is on screen at the click.
     */
    private String name, phone, areaText, detailAddress, zipCode;
    private Button saveButton;
    private boolean isDefault;
    /**
     * Any non-null "from" extra changes the button text. It also makes a successful save post the
     * result and close the address list screen.
     */
    private String fromPage;
    /**
     * Region ids, where -1 means not chosen; doSaveAddress refuses to save while any of them is
     * below zero. When editing they are preloaded from the item, so a save works without reopening
     * the picker.
     */
    private int provinceId = -1, cityId = -1, districtId = -1;
    private int addressId = -1;
    /**
     * Created on the first selectArea call and reused afterwards, so earlier picks stay selected
     * in the adapters.
     */
    private AreaPickerDialog areaPicker;

    /**
     * Backing lists shared with the three adapters. areaCallback refills them in place, so each
     * adapter only needs a notify to show the new data.
     */
    private List<Area.AreaBean> provinces = new ArrayList<>();
    private List<Area.AreaBean> cities = new ArrayList<>();
    private List<Area.AreaBean> districts = new ArrayList<>();
    private AreaAdapter provinceAdapter, cityAdapter, districtAdapter;
    //标记级别
    private int currentLevel = 1;
    /**
     * Eleven digits: a leading 1, then one of 3, 4, 5, 7 or 8, then nine more. For example
     * 13812345678 passes, 16812345678 fails on the second digit, and a ten-digit number fails on
     * length.
     */
    private static final String PHONE_PATTERN = "^[1][34578]\\d{9}$";
    /**
     * Positions of the last province and city picks. onDistrictSelected reads them to resolve ids
     * and names, so a district can only be resolved after both earlier picks.
     */
    private int selectedProvinceIndex = -1;
    private int selectedCityIndex = -1;

    @Override
    public int getLayoutId() {
        return R.layout.activity_edit_address;
    }

    @Override
    public void initViews() {
        fromPage = getIntent().getStringExtra("from");
        addressItem = (AddressItem) getIntent().getSerializableExtra("address");
        nameEdit = findViewById(R.id.et_name);
        saveButton = findViewById(R.id.btn_save);
        phoneEdit = findViewById(R.id.et_phone);
        areaEdit = findViewById(R.id.et_area);
        addressDetailEdit = findViewById(R.id.et_address_xq);
        zipCodeEdit = findViewById(R.id.et_zipCode);
        defaultSwitch = findViewById(R.id.switch_set);

        if (fromPage != null) {
            saveButton.setText("保存并使用");
        } else {
            saveButton.setText("保存");
        }

        if (addressItem == null) {
            titleView.setText("新增地址");

        } else {
            titleView.setText("编辑地址");
            // Editing copies the stored ids, so validation passes and the unchanged region is sent
            // back as it was.
            addressId = addressItem.getId();
            provinceId = addressItem.getProvince();
            cityId = addressItem.getCity();
            districtId = addressItem.getDistrict();
            nameEdit.setText(addressItem.getName());
            phoneEdit.setText(addressItem.getTel());
            addressDetailEdit.setText(addressItem.getAddress());
            zipCodeEdit.setText(addressItem.getCode());
            areaEdit.setText(addressItem.getProvince_name() + "  " + addressItem.getCity_name() + "  " + addressItem.getDistrict_name());
            defaultSwitch.setChecked(addressItem.isIs_default());
            isDefault = addressItem.isIs_default();
        }
        // The listener is registered after setChecked, so the prefill does not trigger
        // onCheckedChanged; isDefault is assigned directly instead.
        defaultSwitch.setOnCheckedChangeListener(this);

    }

    @Override
    public void loadData() {
        // The adapters must exist before selectArea hands them to the picker and before
        // areaCallback notifies them. currentLevel is still 1 here, so the province reply fills
        // provinces.
        provinceAdapter = new AreaAdapter(this, provinces);
        cityAdapter = new AreaAdapter(this, cities);
        districtAdapter = new AreaAdapter(this, districts);
        loadProvinces();
    }

    /**
     * Click handler. The checks run in order and only the first failing rule shows a toast; for
     * example, an empty name with a bad phone reports only the name. The zip code is optional and
     * not trimmed.
     */
    public void doSaveAddress(View view) {
        name = nameEdit.getText().toString().trim();
        phone = phoneEdit.getText().toString().trim();
        areaText = areaEdit.getText().toString().trim();
        detailAddress = addressDetailEdit.getText().toString().trim();
        zipCode = zipCodeEdit.getText().toString();
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(this, "请填写姓名", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(phone)) {
            Toast.makeText(this, "请填写手机", Toast.LENGTH_SHORT).show();
        } else if (!phone.matches(PHONE_PATTERN)) {
            Toast.makeText(this, "请填写正确手机", Toast.LENGTH_SHORT).show();
        } else if (provinceId < 0 || cityId < 0 || districtId < 0) {
            Toast.makeText(this, "请选择所在地区", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(detailAddress)) {
            Toast.makeText(this, "请填写详细地址", Toast.LENGTH_SHORT).show();
        } else {
            saveAddress();
        }
    }

    /**
     * The loading dialog shown here is dismissed by saveCallback on both a reply and a failure.
     * uid falls back to 0 when none is stored. "address" carries the detail text alone, while
     * "address_xq" carries the area text directly followed by the detail. The zip code is sent
     * only when non-empty.
     */
    private void saveAddress() {
        LoadingDialog.create(this, "正在保存...");
        LoadingDialog.show();
        int uid = PreferenceUtils.getInt(this, AppConfig.uidKey, 0);
        RequestBuilder builder = RequestBuilder.create(this);
        builder.put("u_id", uid);
        builder.put("name", name);
        builder.put("tel", phone);
        builder.put("province", provinceId);
        builder.put("city", cityId);
        builder.put("district", districtId);
        builder.put("address", detailAddress);
        builder.put("address_xq", areaText + detailAddress);
        builder.put("is_default", isDefault);
        if (!TextUtils.isEmpty(zipCode)) {
            builder.put("code", zipCode);
        }
        ApiService service = RetrofitClient.getInstance(this)
                .create(ApiService.class);
        // 如果是编辑地址
        if (addressItem != null) {
            // The id is added only for an update, so add and update otherwise share the same
            // parameter set.
            builder.put("id", addressItem.getId());
            service.updateAddress(builder.build()).enqueue(saveCallback);
        } else {
            service.addAddress(builder.build()).enqueue(saveCallback);
        }
    }

    private Callback<AddressItem> saveCallback = new Callback<AddressItem>() {

        @Override
        public void onResponse(Call<AddressItem> call, Response<AddressItem> response) {
            // The body is null on an unparsable or error reply. handleSaveResult then does
            // nothing, so the screen stays open with no message.
            AddressItem result = response.body();
            LoadingDialog.dismiss();
            handleSaveResult(result);
        }

        @Override
        public void onFailure(Call<AddressItem> call, Throwable t) {
            LoadingDialog.dismiss();
            ToastUtils.showToast(getBaseContext(), "网络错误");
        }

    };

    /**
     * When "from" is set, a successful result is posted on EventBus and the address list is
     * closed; otherwise a toast confirms the save. This screen finishes on success either way. A
     * failed result shows the server message and keeps the screen open.
     */
    private void handleSaveResult(AddressItem result) {
        if (result != null) {
            if (result.isSuccess()) {
                if (fromPage != null) {
                    EventBus.getDefault().post(result);
                    ActivityStack.getInstance()
                            .finishActivity(AddressActivity.class); //关闭地址列表页面
                } else {
                    ToastUtils.showToast(getBaseContext(), "地址保存成功");
                }
                finish();
            } else {
                ToastUtils.showToast(getBaseContext(), result.getMessage());
            }
        }
    }
    private void buildAddressParams() {

        LoadingDialog.create(this, "正在保存...");
        LoadingDialog.show();
        int uid = PreferenceUtils.getInt(this, AppConfig.uidKey, 0);
        RequestBuilder builder = RequestBuilder.create(this);
        builder.put("u_id", uid);
        builder.put("name", name);
        builder.put("tel", phone);
        builder.put("province", provinceId);
        builder.put("city", cityId);
        builder.put("district", districtId);
        builder.put("address", areaText);
        builder.put("address_xq", areaText + detailAddress);
        builder.put("is_default", isDefault);
        if (!TextUtils.isEmpty(zipCode)) {
            builder.put("code", zipCode);
        }
        builder.build();
    }

    public void selectArea(View view) {
        if (areaPicker == null) {
            areaPicker = new AreaPickerDialog(this).build();
            areaPicker.setAdapters(provinceAdapter, cityAdapter, districtAdapter);
            areaPicker.setAreaPickerListener(areaPickerListener);
        }
        areaPicker.show();
    }

    private AreaPickerDialog.AreaPickerListener areaPickerListener = new AreaPickerDialog.AreaPickerListener() {
        @Override
        public void onProvinceSelected(int position) {
            // Level 2 is set before the request, so the shared callback routes the reply into
            // cities.
            currentLevel = 2;
            selectedProvinceIndex = position;
            provinceAdapter.setSelectedPosition(position);
            // Cities and districts from an earlier pick are dropped so they cannot be paired with
            // the new province.
            cities.clear();
            cityAdapter.setSelectedPosition(-1);
            districts.clear();

            districtAdapter.setSelectedPosition(-1);
            // The picked province's id becomes the parent id for fetching its cities.
            int pid = provinces.get(position).getId();
            loadAreas(pid);
        }

        @Override
        public void onCitySelected(int position) {
            // Level 3 routes the next reply into districts. Only the district selection is reset
            // here; the district list is replaced when a reply with entries arrives.
            currentLevel = 3;
            selectedCityIndex = position;
            cityAdapter.setSelectedPosition(position);
            districtAdapter.setSelectedPosition(-1);
            int pid = cities.get(position).getId();
            loadAreas(pid);
        }

        @Override
        public void onDistrictSelected(int position) {
            districtAdapter.setSelectedPosition(position);
            // All three ids are resolved together from the saved positions. The stored region
            // therefore changes only on a district pick; picking a new province and closing the
            // dialog keeps the old ids.
            provinceId = provinces.get(selectedProvinceIndex).getId();
            cityId = cities.get(selectedCityIndex).getId();
            districtId = districts.get(position).getId();
            areaEdit.setText(provinces.get(selectedProvinceIndex).getName()+" "+cities.get(selectedCityIndex).getName()+" "+districts.get(position).getName());
        }

        @Override
        public void onSubmit() {

        }


    };


    // 加载省份列表
    public void loadProvinces() {

        // No parameters are put for the province list.
        RequestBody body = RequestBuilder.create(this)
                .build();

        RetrofitClient.getInstance(this)
                .create(ApiService.class)
                .getProvince(body)
                .enqueue(areaCallback);
    }

    // 加载指定父级ID的子地区
    public void loadAreas(int pid) {

        // p_id is the parent id: a province id for cities, a city id for districts. Which list the
        // reply fills is decided by currentLevel, not by the reply.
        RequestBody body = RequestBuilder.create(this)
                .put("p_id", pid)
                .build();

        RetrofitClient.getInstance(this)
                .create(ApiService.class)
                .getCityOrDistrict(body)
                .enqueue(areaCallback);
    }

    /**
     * One callback serves all three levels. An empty or missing list leaves the current entries
     * untouched, and a failure shows a toast.
     */
    private Callback<Area> areaCallback = new Callback<Area>() {

        @Override
        public void onResponse(Call<Area> call, Response<Area> response) {
            Area result = response.body();
            if (result != null && result.isSuccess()) {
                List<Area.AreaBean> areas = result.getList();
                if (areas != null && areas.size() > 0) {
                    // For example, after onCitySelected the level is 3, so a reply for that city
                    // lands in districts.
                    if (currentLevel == 1) {
                        provinces.clear();
                        provinces.addAll(areas);
                        provinceAdapter.notifyDataSetChanged();
                    } else if (currentLevel == 2) {
                        cities.clear();
                        cities.addAll(areas);
                        cityAdapter.notifyDataSetChanged();
                    } else if (currentLevel == 3) {
                        districts.clear();
                        districts.addAll(areas);
                        districtAdapter.notifyDataSetChanged();
                    }
                }
            }
        }

        @Override
        public void onFailure(Call<Area> call, Throwable t) {
            ToastUtils.showToast(getBaseContext(), "网络错误");
        }

    };

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The flag is read only when saveAddress builds the request, so a toggle takes effect at
        // the next save.
        isDefault = isChecked;
    }

    @Override
    public void goBack() {
        // The dialog is not cancelable, so only its two buttons close it. Only the right button
        // finishes the screen.
        NoticeDialog dialog = new NoticeDialog(this).build();
        dialog.setCancelable(false);
        dialog.setContent("确定退出此次编辑？");
        dialog.setLeftButton("取消", null);
        dialog.setRightButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // System back goes through the same confirmation as goBack.
        goBack();
    }

}
