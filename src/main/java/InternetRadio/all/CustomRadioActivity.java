package InternetRadio.all;

import InternetRadio.all.bean.CollectionBean;
import InternetRadio.all.lib.BaseSecondFragmentActivity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.soltetro.protocol.RadioData;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CollectionManager;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.DatabaseHelper;

import java.util.ArrayList;

/**
 * 添加自定义电台（名称和播放地址），存进收藏的电台里。
 * extra "radio_id" 不为空时是修改已收藏的这个自定义电台。
 */
public class CustomRadioActivity extends BaseSecondFragmentActivity {

	private EditText nameEdit;
	private EditText addressEdit;
	private DatabaseHelper dbHelper;
	private CollectionBean editBean = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_radio);
		initTitleBar();
		dbHelper = DatabaseHelper.getInstance(getApplicationContext());

		nameEdit = (EditText) findViewById(R.id.radioname_id);
		addressEdit = (EditText) findViewById(R.id.radioaddress_id);
		Button save = (Button) findViewById(R.id.saveBtn);

		String radioId = getIntent().getStringExtra("radio_id");
		// Edit mode applies only when the id matches a saved radio. An unknown id falls back to
		// adding.
		if (!TextUtils.isEmpty(radioId)) {
			ArrayList<CollectionBean> list = CollectionManager.getInstance().getCollList(dbHelper, "radio");
			for (int i = 0; i < list.size(); i++) {
				if (radioId.equals(list.get(i).rid)) {
					editBean = list.get(i);
					break;
				}
			}
		}
		if (editBean != null) {
			setTitle(getString(R.string.edit_define_radio));
			nameEdit.setText(editBean.ChannelName);
			// Puts the cursor at the end of the name.
			nameEdit.setSelection(editBean.ChannelName.length());
			addressEdit.setText(editBean.ChannelAddress);
		} else {
			setTitle(getString(R.string.add_custom_radio));
		}
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	private void save() {
		String name = nameEdit.getText().toString().trim();
		String address = addressEdit.getText().toString().trim();
		if (TextUtils.isEmpty(name)) {
			CommUtils.showToast(this, "请输入电台名称");
			return;
		}
		// Lower-cased only for the check. The saved address keeps its case.
		if (!CommUtils.isUrl(address.toLowerCase())) {
			CommUtils.showToast(this, getString(R.string.address_error));
			return;
		}
		RadioData radio = new RadioData();
		// 自定义电台的id不是服务器的电台id，用添加时间
		radio.id = editBean != null ? editBean.rid : String.valueOf(System.currentTimeMillis());
		radio.name = name;
		radio.url = address;
		CollectionBean bean = CollectionBean.convertRadio2CollectionBean(radio);
		// rne and rul are set as well as the converted fields.
		bean.rne = name;
		bean.rul = address;
		int ret = CollectionManager.getInstance().add(dbHelper, bean, "add");
		// A negative result is a failure, and the screen stays open with the input kept.
		if (ret < 0) {
			CommUtils.showToast(this, getString(editBean != null ? R.string.modi_error : R.string.Select_Save_Failed));
			return;
		}
		CommUtils.showToast(this, getString(editBean != null ? R.string.modi_ok : R.string.Select_Save_Succeed));
		ActivityUtils.finishActivity(this);
	}
}
