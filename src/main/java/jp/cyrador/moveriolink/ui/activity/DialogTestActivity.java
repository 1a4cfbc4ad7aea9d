/*
 * Lets a tester pick a device type with three checkboxes and open any dialog from that type's
 * list. onCreate first creates the dialog manager, application data and command executor
 * singletons with null arguments. It then builds one adapter per type for a shared ListView.
 * Tapping a row builds the dialog class reflectively through its Context constructor and shows it.
 * It then writes the dialog into the dialog manager's currentDialog field, so the manager holds it
 * as the current dialog.
 */
package jp.cyrador.moveriolink.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;

import java.lang.reflect.Field;

import jp.cyrador.moveriolink.R;
import jp.cyrador.moveriolink.gateway.command.manager.CommandExecuteManagerFactory;
import jp.cyrador.moveriolink.gateway.data.ApplicationData;
import jp.cyrador.moveriolink.ui.dialog.AbsHUDialog;
import jp.cyrador.moveriolink.ui.dialog.control.BrightnessDialog;
import jp.cyrador.moveriolink.ui.dialog.control.MenuDialog;
import jp.cyrador.moveriolink.ui.dialog.control.MenuDialog2;
import jp.cyrador.moveriolink.ui.dialog.control.SettingDialog;
import jp.cyrador.moveriolink.ui.dialog.control.SettingDialog2;
import jp.cyrador.moveriolink.ui.dialog.control.SettingDialog3;
import jp.cyrador.moveriolink.ui.dialog.control.VolumeDialog;
import jp.cyrador.moveriolink.ui.dialog.interrupt.error.MCUTemperatureErrorDialog;
import jp.cyrador.moveriolink.ui.dialog.interrupt.error.VideoCommunicationErrorDialog;
import jp.cyrador.moveriolink.ui.dialog.interrupt.notification.BrightnessLimitedNotificationDialog;
import jp.cyrador.moveriolink.ui.dialog.interrupt.notification.MaxVolumeReleaseRequestNotificationDialog;
import jp.cyrador.moveriolink.ui.dialog.interrupt.notification.SensorLevelDownNotificationDialog;
import jp.cyrador.moveriolink.ui.dialog.message.DisplayPixelModeDialog;
import jp.cyrador.moveriolink.ui.dialog.message.MobileUseWarningDialog;
import jp.cyrador.moveriolink.usecase.command.QueueingCommandExecutor;
import jp.cyrador.moveriolink.usecase.dialog.manager.DialogDisplayManagerFactory;
import jp.cyrador.moveriolink.usecase.dialog.manager.IDialogDisplayManager;
import jp.cyrador.moveriolink.utility.LogUtils;

public class DialogTestActivity extends AppCompatActivity {
	/**
	 * Pairs the label shown in the list with the dialog class to build. toString returns the label
	 * because ArrayAdapter displays each item's toString text.
	 */
	private static class DialogItem {
		private String title;
		private Class dialogClass;

		public DialogItem(String title, Class dialogClass) {
			this.title = title;
			this.dialogClass = dialogClass;
		}

		@Override
		public String toString() {
			return title;
		}
	}


	/**
	 * Nemo set of six entries. It uses SettingDialog3 and has no menu or volume dialog.
	 */
	private static final DialogItem[] dialogListNemo = new DialogItem[]{
			new DialogItem("高温エラー", MCUTemperatureErrorDialog.class),
			new DialogItem("映像通信エラー", VideoCommunicationErrorDialog.class),
			new DialogItem("明るさ制限通知", BrightnessLimitedNotificationDialog.class),
			new DialogItem("明るさ調整", BrightnessDialog.class),
			new DialogItem("設定", SettingDialog3.class),
			new DialogItem("移動使用警告", MobileUseWarningDialog.class)
	};

	/**
	 * 3CIF set of eleven entries, using MenuDialog2 and SettingDialog2. It is the only list with
	 * the volume-limit release notice, the sensor-level notice and the resolution dialog.
	 */
	private static final DialogItem[] dialogList3CIF = new DialogItem[]{
			new DialogItem("高温エラー", MCUTemperatureErrorDialog.class),
			new DialogItem("映像通信エラー", VideoCommunicationErrorDialog.class),
			new DialogItem("明るさ制限通知", BrightnessLimitedNotificationDialog.class),
			new DialogItem("音量上限解除通知", MaxVolumeReleaseRequestNotificationDialog.class),
			new DialogItem("センサー精度低下通知", SensorLevelDownNotificationDialog.class),
			new DialogItem("メニュー", MenuDialog2.class),
			new DialogItem("明るさ調整", BrightnessDialog.class),
			new DialogItem("音量調整", VolumeDialog.class),
			new DialogItem("設定", SettingDialog2.class),
			new DialogItem("解像度調整", DisplayPixelModeDialog.class),
			new DialogItem("移動使用警告", MobileUseWarningDialog.class)
	};
	/**
	 * 3SIF set of five entries, using the base MenuDialog and SettingDialog. It has no dialogs
	 * from the interrupt packages.
	 */
	private static final DialogItem[] dialogList3SIF = new DialogItem[]{
			new DialogItem("メニュー", MenuDialog.class),
			new DialogItem("明るさ調整", BrightnessDialog.class),
			new DialogItem("音量調整", VolumeDialog.class),
			new DialogItem("設定", SettingDialog.class),
			new DialogItem("移動使用警告", MobileUseWarningDialog.class)
	};
	/**
	 * One listener serves all three adapters, since it reads the item from whichever adapter the
	 * list holds at the time of the tap.
	 */
	private AdapterView.OnItemClickListener itemClickListener = (AdapterView<?> parent, View view, int position, long id) -> {
		DialogItem di = (DialogItem)parent.getItemAtPosition(position);
		try {
			// Each listed class needs a public constructor taking one Context and must be an
			// AbsHUDialog. Otherwise getConstructor or the cast throws and the catch below logs
			// it. The application context is passed, not this activity.
			AbsHUDialog dlg = (AbsHUDialog) di.dialogClass.getConstructor(Context.class).newInstance(getApplicationContext());
			dlg.showDialog();
			// hackhack: 強引に DialogDisplayManager のメンバを直接代入する
			IDialogDisplayManager dm = DialogDisplayManagerFactory.getInstance();
			// getDeclaredField searches only the manager's own concrete class. If that class does
			// not declare the field, the call throws after showDialog has run, so the dialog stays
			// shown but is not recorded as current.
			Field field = dm.getClass().getDeclaredField("currentDialog");
			// setAccessible lets the write go through even when the field is private.
			field.setAccessible(true);
			field.set(dm, dlg);
		} catch (Exception e) {
			// Any failure in building, showing or recording a dialog is only logged, and the list
			// stays usable for the next tap.
			LogUtils.e(e);
		}
	};

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test_interrupt_dialog);

		// The dialog manager, application data and command executor are all created here with null
		// arguments, before any row can be tapped.
		DialogDisplayManagerFactory.create(this, null);
		ApplicationData.create(getApplicationContext(), null);
		CommandExecuteManagerFactory.create(null);
		// This setup must follow CommandExecuteManagerFactory.create, since it is handed that
		// factory's instance.
		QueueingCommandExecutor.getInstance().setup(CommandExecuteManagerFactory.getInstance());

		ListView lv = findViewById(R.id.listViewList);
		// The three adapters are built once and swapped in later. No adapter is set on the list
		// here, so it stays empty until a checkbox is checked.
		ArrayAdapter<DialogItem> adapterNemo = new ArrayAdapter(this, R.layout.activity_test_interrupt_dialog_item, R.id.textViewWord, dialogListNemo);
		ArrayAdapter<DialogItem> adapter3CIF = new ArrayAdapter(this, R.layout.activity_test_interrupt_dialog_item, R.id.textViewWord, dialogList3CIF);
		ArrayAdapter<DialogItem> adapter3SIF = new ArrayAdapter(this, R.layout.activity_test_interrupt_dialog_item, R.id.textViewWord, dialogList3SIF);
		lv.setOnItemClickListener(itemClickListener);

		CheckBox checkBoxNemo = findViewById(R.id.checkbox_Nemo);
		CheckBox checkBox3CIF = findViewById(R.id.checkbox_3CIF);
		CheckBox checkBox3SIF = findViewById(R.id.checkbox_3SIF);
		// Checking a box unchecks the other two and swaps in its own adapter. Those unchecks call
		// their listeners with false, which do nothing. Unchecking the only checked box therefore
		// leaves the last list showing.
		checkBoxNemo.setOnCheckedChangeListener(((buttonView, isChecked) -> {
			if (isChecked) {
				checkBox3SIF.setChecked(false);
				checkBox3CIF.setChecked(false);
				lv.setAdapter(adapterNemo);
			}
		}));
		checkBox3CIF.setOnCheckedChangeListener(((buttonView, isChecked) -> {
			if (isChecked) {
				checkBoxNemo.setChecked(false);
				checkBox3SIF.setChecked(false);
				lv.setAdapter(adapter3CIF);
			}
		}));
		checkBox3SIF.setOnCheckedChangeListener(((buttonView, isChecked) -> {
			if (isChecked) {
				checkBoxNemo.setChecked(false);
				checkBox3CIF.setChecked(false);
				lv.setAdapter(adapter3SIF);
			}
		}));
	}
}
