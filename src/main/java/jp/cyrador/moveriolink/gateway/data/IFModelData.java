package jp.cyrador.moveriolink.gateway.data;

import java.io.Serializable;

/**
 * Mutable status snapshot held in public fields. Enum and String fields stay null, and numbers and
 * flags stay 0/false, until they are filled in.
 */
public class IFModelData implements Serializable {
	/**
	 * The ID is fixed at 1, so serialized data is treated as compatible across any change to the
	 * field list.
	 */
	private static final long serialVersionUID = 1;

	/*
	 * 人眼センサの校正状態
	 *
	 */
	public enum SensorLvlLevel {
		/*
		 * 未校正
		 */
		UNCALIBRATED,
		/*
		 * 高
		 */
		HIGH,
		/*
		 * 中
		 */
		MEDIUM,
		/*
		 * 低
		 */
		LOW,
		/*
		 * Reset
		 */
		RESET;
	}

	/*
	 * MCU の状態
	 */
	public enum McuStatus {
		/*
		 * 正常
		 */
		NORMAL,
		/*
		 * 異常
		 */
		ERROR,
	}

	/*
	 * 映像出力ステータス
	 */
	public enum DisplaySignalStatus {
		/*
		 * 正常
		 */
		NORMAL,
		/*
		 * 入力映像なし
		 */
		NO_SIGNAL,
		/*
		 * 調整結果不良
		 */
		DP_LINK_TRAINING
	}

	/*
	 * 表示 HW デバイス状況
	 */
	public enum DeviceDisplayStatus {
		/*
		 * 正常
		 */
		NORMAL,
		/*
		 * 異常
		 */
		ERROR
	}

	/*
	 * オーディオ HW ステータス
	 */
	public enum DeviceAudioStatus {
		/*
		 * 正常
		 */
		NORMAL,
		/*
		 * 異常
		 */
		ERROR
	}

	/*
	 * センサーステータス
	 */
	public enum DeviceSensorStatus {
		/*
		 * 正常
		 */
		NORMAL,
		/*
		 * 異常
		 */
		ERROR
	}

	public enum DisplayMode {
		/** 平面映像モード */
		TYPE2D,
		/** 立体映像モード */
		TYPE3D;
	}

	public enum TemperatureMode {
		/** 制限解除モード */
		NORMAL,
		/** 80°Cモード */
		LIMIT80,
		/** 50°Cモード */
		LIMIT50
	}


	/**
	 * 耳への負担軽減の状態
	 *
	 */
	public enum LoudMode {
		/** なし */
		NONE,
		/** あり */
		EXISTS
	}


	// ---------------------------------
	// プロパティ
	// ---------------------------------
	// ファームウェアバージョン
	public String fwVersion;

	// 輝度
	public int brightness;

	// 表示モード
	public DisplayMode displayMode;

	// 音量
	public int volume;

	// 温度保護
	public TemperatureMode temperatureMode;

	// 耳への負担軽減
	public LoudMode loudMode;

	// 人眼センサの校正状態
	public SensorLvlLevel calibrationLvl;

	// MCU の状態
	public McuStatus mcuStatus;

	// 映像出力ステータス
	public DisplaySignalStatus displaySignalStatus;

	// 表示 HW デバイス状況
	public DeviceDisplayStatus deviceDisplayStatus;

	// オーディオ HW ステータス
	public DeviceAudioStatus deviceAudioStatus;

	// センサー接続状況
	public DeviceSensorStatus deviceSensorStatus;

	// 720p表示モードが変更されたか否か
	public boolean changed720mode;

	// 自動の明るさ調整が有効であるか否か
	public boolean isAutoBrightnessEnable;

	// ユーザースリープモードが有効であるか否か
	public boolean isUserSleepEnable;

	// オートスリープモードが有効であるか否か
	public boolean isAutoSleepEnable;

	// ---------------------------------
	// コンストラクタ
	// ---------------------------------
	public IFModelData() {
	}

	/**
	 * Field-by-field copy. Every field is a primitive, a String or an enum, so the copy shares no
	 * mutable state with src. A new field must be added here or copies drop it. A null src throws
	 * NullPointerException.
	 */
	public IFModelData(IFModelData src) {
		this.fwVersion = src.fwVersion;
		this.brightness = src.brightness;
		this.displayMode = src.displayMode;
		this.volume = src.volume;
		this.temperatureMode = src.temperatureMode;
		this.loudMode = src.loudMode;
		this.calibrationLvl = src.calibrationLvl;
		this.mcuStatus = src.mcuStatus;
		this.displaySignalStatus = src.displaySignalStatus;
		this.deviceDisplayStatus = src.deviceDisplayStatus;
		this.deviceAudioStatus = src.deviceAudioStatus;
		this.deviceSensorStatus = src.deviceSensorStatus;
		this.changed720mode = src.changed720mode;
		this.isAutoBrightnessEnable = src.isAutoBrightnessEnable;
		this.isUserSleepEnable = src.isUserSleepEnable;
		this.isAutoSleepEnable = src.isAutoSleepEnable;
	}

	public enum SystemStatus {
		MUTE,
		NO_SIGNAL,
		DISPLAYING;
	}

}
