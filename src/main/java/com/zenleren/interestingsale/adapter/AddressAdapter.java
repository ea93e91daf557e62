/*
 * Shows the user's saved addresses, one row each, with a default checkbox and set-default, edit
 * and delete actions. Set-default and delete post the address id to the server through ApiService.
 * They report back either by asking the listener to reload the list or by removing the row
 * locally. Edit opens EditAddressActivity with the address. Tapping the row itself passes the
 * address to the listener as a selection. Server callbacks run asynchronously after the click,
 * using the item and position captured when the row was bound.
 */
package com.zenleren.interestingsale.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zenleren.interestingsale.R;
import com.zenleren.interestingsale.activity.EditAddressActivity;
import com.zenleren.interestingsale.entity.AddressItem;
import com.zenleren.interestingsale.entity.Flag;
import com.zenleren.interestingsale.network.ApiService;
import com.zenleren.interestingsale.network.RetrofitClient;
import com.zenleren.interestingsale.util.RequestBuilder;
import com.zenleren.interestingsale.util.ToastUtils;
import com.zenleren.interestingsale.view.SparseViewHolder;

import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * @description: 地址适配器
 *
 */
public class AddressAdapter extends BaseRecyclerAdapter<AddressItem> {

    /**
     * Receives selections and reload requests; while it is null, row taps and a successful
     * set-default have no visible effect.
     */
    private AddressListener listener;
    /**
     * Only whether this is null matters: any non-null value makes edits carry from=fillOrder,
     * whatever the string holds.
     */
    private final String from;

    public AddressAdapter(Context context, String from) {
        super(context);
        this.from = from;
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.address_item;
    }

    @Override
    public void bindItem(SparseViewHolder holder, int position) {
        // Final so the click listeners below can capture this row's item; they act on the item as
        // it was at bind time.
        final AddressItem item = items.get(position);

        TextView nameTextView = holder.getView(R.id.name_phone);
        CheckBox checkBox = holder.getView(R.id.cb_check);
        TextView addressTextView = holder.getView(R.id.address);
        final TextView setDefaultTextView = holder.getView(R.id.setDefault);
        TextView editTextView = holder.getView(R.id.edit);
        TextView deleteTextView = holder.getView(R.id.delete);

        // The checkbox mirrors the server flag, and the set-default link is hidden for the current
        // default, so the default address never offers to become default again.
        checkBox.setChecked(item.isIs_default());

        if (item.isIs_default()) {
            setDefaultTextView.setVisibility(View.GONE);
        } else {
            setDefaultTextView.setVisibility(View.VISIBLE);
        }
        // Name and phone share one view, separated by two spaces: name A and tel 123 show as "A
        // 123".
        nameTextView.setText(item.getName() + "  " + item.getTel());
        // Whitespace around the stored detail address is trimmed for display only; the item keeps
        // its value.
        addressTextView.setText(item.getAddress_xq().trim());

        setDefaultTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks the flag again so a default address never sends a request, even if the
                // link is clicked.
                if (!item.isIs_default()) {
                    setDefaultAddress(item.getId());
                }
            }
        });

        editTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, EditAddressActivity.class);
                intent.putExtra("address", item);
                // The address itself travels as an extra, so AddressItem has to be Serializable or
                // Parcelable for putExtra to accept it.
                if (from != null) {
                    intent.putExtra("from", "fillOrder");
                }
                context.startActivity(intent);
            }
        });

        deleteTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog(item.getId(), position);
            }
        });

    }

    /**
     * The dialog cannot be dismissed by back or outside taps. Only the confirm button calls
     * deleteAddress; cancel just closes the dialog. Text sizes and colours are set after show()
     * because the message view and buttons do not exist before the dialog is shown.
     */
    private void showDeleteDialog(final int addressId, final int position) {
        AlertDialog dialog = new AlertDialog.Builder(context).setMessage("确定要删除此地址？").setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteAddress(addressId, position);
            }
        }).setNegativeButton("取消", null).create();
        dialog.show();
        TextView messageTextView = dialog.findViewById(android.R.id.message);
        messageTextView.setTextSize(18);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextSize(16);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#999999"));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(16);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.parseColor("#EE272B"));
    }

    /**
     * On success, deleting the only address asks the listener to refresh instead of removing the
     * row. Otherwise, the row at the bind-time position is removed. A false success shows the
     * server message, a network failure shows 网络异常, and an empty body is dropped silently.
     */
    private void deleteAddress(final int addressId, final int position) {
        RequestBody body = RequestBuilder.create(context).put("id", addressId).build();

        RetrofitClient.getInstance(context).create(ApiService.class).deleteAddress(body).enqueue(new Callback<Flag>() {
            @Override
            public void onResponse(Call<Flag> call, Response<Flag> response) {
                Flag data = response.body();
                if (data != null) {
                    if (data.success) {
                        if (items.size() == 1) {
                            listener.refresh();
                        } else {
                            removeAt(position);
                        }
                    } else {
                        ToastUtils.showToast(context, data.message);
                    }
                }

            }

            @Override
            public void onFailure(Call<Flag> call, Throwable t) {
                ToastUtils.showToast(context, "网络异常");
            }
        });
    }

    /**
     * Success triggers a full refresh rather than a local update, so the checkbox and actions come
     * from reloaded data. A network failure shows 网络异常; other failures are ignored.
     */
    private void setDefaultAddress(final int addressId) {
        RequestBody body = RequestBuilder.create(context).put("id", addressId).build();

        RetrofitClient.getInstance(context).create(ApiService.class).setDefaultAddress(body).enqueue(new Callback<Flag>() {
            @Override
            public void onResponse(Call<Flag> call, Response<Flag> response) {
                Flag data = response.body();
                if (data != null) {
                    if (data.success) {
                        // A success with no listener set changes nothing on screen, since the row
                        // is not updated locally.
                        if (listener != null) {
                            listener.refresh();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<Flag> call, Throwable t) {
                ToastUtils.showToast(context, "网络异常");
            }
        });
    }

    @Override
    public void onItemClick(int position) {
        // Selection passes the whole item, not just its id; nothing happens when no listener is
        // set.
        final AddressItem address = items.get(position);
        if (listener != null) {
            listener.onAddressSelected(address);
        }
    }

    public void setListener(AddressListener listener) {
        this.listener = listener;
    }

    /**
     * Implemented by the hosting screen: onAddressSelected receives a tapped row's address, and
     * refresh is called when the server list changed and must be reloaded.
     */
    public interface AddressListener {
        void onAddressSelected(AddressItem address);

        void refresh();
    }
}
