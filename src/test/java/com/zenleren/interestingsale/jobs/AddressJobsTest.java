/*
 * Tests address management through AddressActivity's list and the EditAddressActivity form,
 * logging in from the Mine tab's address row. openAddresses sets the shared fields addresses and
 * list and waits for the account's two stored rows, so every test starts from the same two
 * addresses. The form's area field opens a three-level picker whose levels load from the server,
 * so tap waits and idles after every choice. Results are read from toasts, row texts and picker
 * names, and once from the server's stored record through AppDriver.api().
 */
package com.zenleren.interestingsale.jobs;

import static com.zenleren.interestingsale.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;

import com.zenleren.interestingsale.AppDriver;
import com.zenleren.interestingsale.R;
import com.zenleren.interestingsale.activity.AddressActivity;
import com.zenleren.interestingsale.activity.EditAddressActivity;
import com.zenleren.interestingsale.util.RequestBuilder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** J47 manage addresses, J48 add and edit one with the area picker; the form's checks. */
@RunWith(RobolectricTestRunner.class)
public class AddressJobsTest {

    /**
     * Set by openAddresses, which every test calls first, directly or through openNewForm.
     */
    private AddressActivity addresses;
    private RecyclerView list;

    /** J47: default first; make the other one default; delete (cancel, then confirm) down to the empty view. */
    @After
    public void waitForServer() throws Exception {
        // Lets replies still in flight finish before the next test.
        AppDriver.waitForServer();
    }

    @Test
    public void manageAddresses() throws Exception {
        openAddresses();
        assertEquals("地址管理", text(addresses, R.id.tv_title));
        // A row's texts: name and phone joined by two spaces, the full address, the default label,
        // then edit and delete.
        assertEquals(Arrays.asList("张小明  13800138000", "北京市北京市朝阳区建国路88号SOHO现代城5号楼1201", "默认地址", "编辑", "删除"),
                AppDriver.texts(AppDriver.row(list, 0)));
        assertTrue(((CheckBox) AppDriver.row(list, 0).findViewById(R.id.cb_check)).isChecked());
        // Opened from Mine, tapping a row body does not finish the list; opened from the order
        // form in CartCheckoutTest, the same tap picks and finishes.
        AppDriver.row(list, 1).performClick();
        assertFalse(addresses.isFinishing());

        AppDriver.row(list, 1).findViewById(R.id.setDefault).performClick();
        // Making the second address default moves it to the top, ticked, with its set-default
        // button hidden.
        waitForFirst("李华  13912345678");
        assertTrue(((CheckBox) AppDriver.row(list, 0).findViewById(R.id.cb_check)).isChecked());
        assertFalse(AppDriver.row(list, 0).findViewById(R.id.setDefault).isShown());

        AppDriver.row(list, 1).findViewById(R.id.delete).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定要删除此地址？", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppDriver.idle();
        AppDriver.waitForServer();
        // The negative button cancels: once the server settles, both rows remain.
        assertEquals(2, list.getAdapter().getItemCount());
        AppDriver.row(list, 1).findViewById(R.id.delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.waitForRows(list, 1);

        AppDriver.comeBack(addresses);
        AppDriver.waitForServer(); // the reload shows the same rows: wait for its reply, not for the rows
        AppDriver.idle();
        waitForFirst("李华  13912345678");
        // The deletion held on the server: the reload still shows one row.
        assertEquals(1, list.getAdapter().getItemCount());
        AppDriver.row(list, 0).findViewById(R.id.delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.waitForRows(list, 0);
        // Deleting the last row shows the empty view instead of the list.
        assertTrue(addresses.findViewById(R.id.empty).isShown());
    }

    /** J48: add an address (no zip code) through the picker as the new default, then edit it; the list shows each save. */
    @Test
    public void addAndEditAddress() throws Exception {
        EditAddressActivity form = openNewForm();
        assertEquals("新增地址", text(form, R.id.tv_title));
        fill(form, R.id.et_name, "王五");
        fill(form, R.id.et_phone, "13712345678");
        // The picker joins the three chosen names with single spaces into the area field.
        pickArea(form, "浙江省", "宁波市", "鄞州区");
        assertEquals("浙江省 宁波市 鄞州区", text(form, R.id.et_area));
        fill(form, R.id.et_address_xq, "中山路1号");
        ((Switch) form.findViewById(R.id.switch_set)).setChecked(true);
        form.findViewById(R.id.btn_save).performClick();
        AppDriver.waitForToast("地址保存成功");
        // A valid save toasts and finishes the form.
        assertTrue(form.isFinishing());
        AppDriver.comeBack(addresses);
        waitForFirst("王五  13712345678");
        // The new default is listed first among three rows.
        assertEquals(3, list.getAdapter().getItemCount());
        // The list joins area and street with no separator.
        assertEquals("浙江省 宁波市 鄞州区中山路1号", text(AppDriver.row(list, 0), R.id.address));

        AppDriver.row(list, 0).findViewById(R.id.edit).performClick();
        form = AppDriver.next(EditAddressActivity.class);
        assertEquals("编辑地址", text(form, R.id.tv_title));
        // The edit form shows the area with two spaces between names, not one as right after
        // picking, and an empty zip field since none was entered.
        assertEquals(Arrays.asList("王五", "13712345678", "浙江省  宁波市  鄞州区", "中山路1号", ""),
                Arrays.asList(text(form, R.id.et_name), text(form, R.id.et_phone), text(form, R.id.et_area),
                        text(form, R.id.et_address_xq), text(form, R.id.et_zipCode)));
        assertTrue(((Switch) form.findViewById(R.id.switch_set)).isChecked());
        fill(form, R.id.et_name, "王小五");
        fill(form, R.id.et_address_xq, "中山路2号");
        form.findViewById(R.id.btn_save).performClick();
        AppDriver.waitForToast("地址保存成功");
        AppDriver.comeBack(addresses);
        waitForFirst("王小五  13712345678");
        assertEquals(3, list.getAdapter().getItemCount());
        assertTrue(text(AppDriver.row(list, 0), R.id.address).endsWith("鄞州区中山路2号"));
        // Reads the saved address straight from the server: with no zip entered, its getCode() is
        // null.
        assertNull(AppDriver.api().getAddressList(RequestBuilder.create(AppDriver.app()).build()).execute().body()
                .getList().get(0).getCode());
    }

    /** The form's checks, in order; the picker's three levels (only a district sets the area); leaving asks first. */
    @Test
    public void addressFormChecks() throws Exception {
        EditAddressActivity form = openNewForm();
        // Save checks name, phone, area and street in that order and toasts only the first
        // failure.
        assertEquals("请填写姓名", save(form));
        fill(form, R.id.et_name, "  ");
        // A name of only spaces counts as empty.
        assertEquals("请填写姓名", save(form));
        fill(form, R.id.et_name, "王五");
        assertEquals("请填写手机", save(form));
        fill(form, R.id.et_phone, "1371234567");
        // Ten digits fail the phone check.
        assertEquals("请填写正确手机", save(form));
        fill(form, R.id.et_phone, "16612345678");
        // 16612345678 has eleven digits and still fails, so the check looks past the length.
        assertEquals("请填写正确手机", save(form));
        fill(form, R.id.et_phone, "13712345678");
        assertEquals("请选择所在地区", save(form));
        Dialog picker = openPicker(form);
        // Each level lists only the children of the tapped item: four provinces, two cities for
        // 广东省, three districts for 深圳市.
        assertEquals(Arrays.asList("北京市", "上海市", "浙江省", "广东省"), names(picker));
        tap(picker, "广东省");
        assertEquals(Arrays.asList("广州市", "深圳市"), names(picker));
        tap(picker, "深圳市");
        assertEquals(Arrays.asList("罗湖区", "福田区", "南山区"), names(picker));
        picker.dismiss();
        // Leaving the picker before a district leaves the area unset.
        assertEquals("请选择所在地区", save(form));
        // The reopened picker starts at provinces again; the taps that follow go to the earlier
        // picker variable, which holds only if the form shows the same dialog again.
        assertEquals(4, names(openPicker(form)).size());
        tap(picker, "广东省");
        tap(picker, "深圳市");
        tap(picker, "南山区");
        // Choosing a district closes the picker and fills the area.
        assertFalse(picker.isShowing());
        assertEquals("广东省 深圳市 南山区", text(form, R.id.et_area));
        assertEquals("请填写详细地址", save(form));

        form.onBackPressed();
        View notice = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(AppDriver.texts(notice).containsAll(Arrays.asList("确定退出此次编辑？", "取消", "确定")));
        AppDriver.findText(notice, "取消").performClick();
        // Cancel closes the notice and keeps the form open.
        assertFalse(ShadowDialog.getLatestDialog().isShowing() || form.isFinishing());
        form.onBackPressed();
        AppDriver.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        assertTrue(form.isFinishing());
        AppDriver.comeBack(addresses);
        AppDriver.waitForServer();
        AppDriver.idle();
        // Leaving the form saved nothing: the list still has its two rows.
        assertEquals(2, list.getAdapter().getItemCount());
    }

    private void openAddresses() throws Exception {
        // openFromMine logs in with this number through the Mine row rl_address and returns the
        // AddressActivity it opens.
        addresses = AppDriver.openFromMine(AppDriver.launch(), R.id.rl_address, "13800138000", AddressActivity.class);
        list = (RecyclerView) addresses.findViewById(R.id.recyclerView);
        AppDriver.waitForRows(list, 2);
    }

    private EditAddressActivity openNewForm() throws Exception {
        openAddresses();
        // Found by its text across the window, since the add button has no id used here.
        AppDriver.findText(addresses.getWindow().getDecorView(), "新增收货地址").performClick();
        return AppDriver.next(EditAddressActivity.class);
    }

    private void waitForFirst(final String namePhone) throws Exception {
        // Waits for the first row's name-and-phone text, which tells a reordered reload apart from
        // the list already shown.
        AppDriver.waitUntil(() -> list.getAdapter().getItemCount() > 0
                && namePhone.equals(text(AppDriver.row(list, 0), R.id.name_phone)));
    }

    private static void fill(EditAddressActivity form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    /** The toast the save button gives. */
    private static String save(EditAddressActivity form) {
        // Clears earlier toasts; no idle follows the click, so the form's checks toast during the
        // click itself.
        ShadowToast.reset();
        form.findViewById(R.id.btn_save).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    /** Taps the area field once the provinces (loaded when the form opens) are in. */
    private static Dialog openPicker(EditAddressActivity form) throws Exception {
        AppDriver.waitForServer();
        // Idling after the wait lets the provinces reach the form before the tap opens the picker.
        AppDriver.idle();
        form.findViewById(R.id.et_area).performClick();
        AppDriver.idle();
        return ShadowDialog.getLatestDialog();
    }

    private static void pickArea(EditAddressActivity form, String province, String city, String district)
            throws Exception {
        Dialog picker = openPicker(form);
        tap(picker, province);
        tap(picker, city);
        tap(picker, district);
    }

    /** Taps the row with this name in the picker's shown list; the next list then loads from the server. */
    private static void tap(Dialog picker, String name) throws Exception {
        // findText gives the name's TextView; its parent is the list row and that row's parent the
        // ListView, so performItemClick gets the position the adapter expects.
        View row = (View) AppDriver.findText(picker.getWindow().getDecorView(), name).getParent();
        ListView shown = (ListView) row.getParent();
        shown.performItemClick(row, shown.getPositionForView(row), 0);
        // The next level loads from the server, so each tap waits and idles before the next one
        // looks for its name.
        AppDriver.waitForServer();
        AppDriver.idle();
    }

    /** The names in the picker's shown list (after its title). */
    private static List<String> names(Dialog picker) {
        List<String> texts = AppDriver.texts(picker.getWindow().getDecorView());
        // The dialog's first text is its title, dropped here; a picker with a title only gives an
        // empty list.
        return texts.subList(1, texts.size());
    }
}
