/*
 * Lists the signed-in user's saved addresses and, when opened with a "from" extra, lets the user
 * pick one to send back to the caller. The list is fetched again on every onResume and whenever
 * the adapter calls refresh(). This means changes made in EditAddressActivity show up on return.
 * onCreate runs loadData before the first onResume, so the adapter exists before any response
 * arrives. Each successful load replaces the adapter contents and switches the empty view on or
 * off.
 */
package com.zenleren.interestingsale.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.zenleren.interestingsale.R;
import com.zenleren.interestingsale.adapter.AddressAdapter;
import com.zenleren.interestingsale.entity.AddressItem;
import com.zenleren.interestingsale.entity.AddressList;
import com.zenleren.interestingsale.network.ApiService;
import com.zenleren.interestingsale.network.RetrofitClient;
import com.zenleren.interestingsale.util.AppConfig;
import com.zenleren.interestingsale.util.PreferenceUtils;
import com.zenleren.interestingsale.util.RequestBuilder;
import com.zenleren.interestingsale.util.ToastUtils;

import java.util.List;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddressActivity extends BaseActivity implements AddressAdapter.AddressListener {

    private RecyclerView recyclerView;
    private View emptyView;

    private AddressAdapter adapter;

    /**
     * Null when opened for plain management; non-empty when the caller expects a selected address
     * back.
     */
    private String fromSource;

    @Override
    public int getLayoutId() {
        return R.layout.activity_address;
    }

    @Override
    public void initViews() {
        titleView.setText("地址管理");
        fromSource = getIntent().getStringExtra("from");
        recyclerView = findViewById(R.id.recyclerView);
        emptyView = findViewById(R.id.empty);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        RecyclerView.ItemDecoration itemDecoration = new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Leaves a 16-pixel gap below every row and no other offsets.
                outRect.set(0,0,0,16);
            }
        };
        recyclerView.addItemDecoration(itemDecoration);
    }

    @Override
    public void loadData() {
        // The adapter receives the source as well, so rows can behave differently in pick mode.
        adapter = new AddressAdapter(this, fromSource);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on the first resume too, so the initial fetch happens here and not in loadData.
        loadAddresses();
    }

    private void loadAddresses() {
        // Falls back to uid 0 when no user id is stored.
        int uid = PreferenceUtils.getInt(this, AppConfig.uidKey, 0);
        RequestBody request = RequestBuilder.create(this)
                .put("u_id", uid)
                .build();
        ApiService apiService = RetrofitClient.getInstance(this).create(ApiService.class);
        Call<AddressList> call = apiService.getAddressList(request);
        call.enqueue(new Callback<AddressList>() {
            @Override
            public void onResponse(Call<AddressList> call, Response<AddressList> response) {
                AddressList result = response.body();
                // A null body or a failed result leaves the current list and empty view as they
                // were.
                if (result != null){
                    if (result.isSuccess()){
                        // Clearing first keeps repeated reloads from duplicating rows.
                        adapter.clear();
                        List<AddressItem> addressItems = result.getList();
                        if (addressItems != null && addressItems.size() > 0){
                            adapter.addAll(addressItems);
                            emptyView.setVisibility(View.GONE);
                        } else{
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
            @Override
            public void onFailure(Call<AddressList> call, Throwable t) {
                // A network failure only shows a toast; the list keeps its old contents.
                ToastUtils.showToast(getBaseContext(), "网络异常");
            }
        });
    }

    public void doAddAddress(View view) {
        Intent intent = new Intent(this, EditAddressActivity.class);
        // Any non-null source, whatever its value, tells the editor it was opened from order
        // filling.
        if (fromSource != null){
            intent.putExtra("from","fillOrder");
        }
        startActivity(intent);
    }

    @Override
    public void onAddressSelected(AddressItem item) {
        if (!TextUtils.isEmpty(fromSource)) {
            Intent intent = new Intent();
            intent.putExtra("address", item);
            // The caller gets result code 101 with the chosen AddressItem under "address"; outside
            // pick mode a tap does nothing here.
            setResult(101, intent);
            finish();
        }
    }

    @Override
    public void refresh() {
        loadAddresses();
    }
}
