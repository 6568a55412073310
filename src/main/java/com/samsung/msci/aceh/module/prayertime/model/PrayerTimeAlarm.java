/*
 * Groups the constants that describe per-prayer alarm and reminder settings, and holds one integer
 * setting per prayer in plain getter and setter fields. The uppercase strings are key names, one
 * per prayer. The lowercase strings are labels for alarm modes and reminder lead times. Two
 * families of integer codes encode the reminder lead and the alarm mode. The alarm codes are the
 * values AlarmReceiver and AlarmService branch on: 1 off, 2 silent, 3 beep, 4 azan.
 */
package com.samsung.msci.aceh.module.prayertime.model;

public class PrayerTimeAlarm {

	/**
	 * Each key string equals its constant's own name, so any lookup made with one of these keys
	 * depends on that exact spelling.
	 */
	public static final String KEY_USER_REMINDER_ALARM_FAJR = "KEY_USER_REMINDER_ALARM_FAJR";
    public static final String KEY_USER_REMINDER_ALARM_ASHR = "KEY_USER_REMINDER_ALARM_ASHR";
    public static final String KEY_USER_REMINDER_ALARM_ISYA = "KEY_USER_REMINDER_ALARM_ISYA";
    public static final String KEY_USER_REMINDER_ALARM_MAGHRIB = "KEY_USER_REMINDER_ALARM_MAGHRIB";
    public static final String KEY_USER_REMINDER_ALARM_IMSAK = "KEY_USER_REMINDER_ALARM_IMSAK";
    public static final String KEY_USER_REMINDER_ALARM_SYURUQ = "KEY_USER_REMINDER_ALARM_SYURUQ";
    public static final String KEY_USER_REMINDER_ALARM_DHUHR = "KEY_USER_REMINDER_ALARM_DHUHR";

	/**
	 * Alarm-mode labels; PRAYERTIME_AZAN holds the spelling "adzan".
	 */
	public static final String PRAYERTIME_OFF = "off";
	public static final String PRAYERTIME_AZAN = "adzan";
	public static final String PRAYERTIME_SILENT = "silent";
	public static final String PRAYERTIME_BEEP = "beep";

	public static final String REMINDER_OFF = "off";
	public static final String REMINDER_5MIN = "5 min";
	public static final String REMINDER_10MIN = "10 min";
	public static final String REMINDER_20MIN = "20 min";

	/**
	 * Reminder codes run from 0 to 3 in the order off, 5, 10 and 20 minutes.
	 */
	public static final int PRAYERTIME_REMINDER_OFF = 0;
	public static final int PRAYERTIME_REMINDER_FIVE = PRAYERTIME_REMINDER_OFF+1;
	public static final int PRAYERTIME_REMINDER_TEN = PRAYERTIME_REMINDER_OFF+2;
	public static final int PRAYERTIME_REMINDER_TWENTY = PRAYERTIME_REMINDER_OFF+3;
	
	/**
	 * Alarm codes run from 1 to 4 and reuse integers from the reminder codes; for example, 1 is
	 * both PRAYERTIME_ALARM_OFF and PRAYERTIME_REMINDER_FIVE. A stored int therefore means nothing
	 * without knowing which family it belongs to.
	 */
	public static final int PRAYERTIME_ALARM_OFF = PRAYERTIME_REMINDER_OFF+1;
	public static final int PRAYERTIME_ALARM_SILENT = PRAYERTIME_REMINDER_OFF+2;
	public static final int PRAYERTIME_ALARM_BEEP = PRAYERTIME_REMINDER_OFF+3;
	public static final int PRAYERTIME_ALARM_AZAN = PRAYERTIME_REMINDER_OFF+4;

    /**
     * These hold 0, 5, 10 and 20, the minute counts written in the REMINDER_ labels.
     */
    public static final int PRAYERTIME_REMINDER_OFF_S = 0 * 60;
    public static final int PRAYERTIME_REMINDER_FIVE_S = 5 * 1;
    public static final int PRAYERTIME_REMINDER_TEN_S = 10 * 1;
    public static final int PRAYERTIME_REMINDER_TWENTY_S = 20 * 1;
    
	/**
	 * A new object has 0 in every field, which equals PRAYERTIME_REMINDER_OFF but matches none of
	 * the alarm codes 1 to 4.
	 */
	private int alarmFajr;
    private int alarmDhur;
    private int alarmAsr;
    private int alarmMagrib;
    private int alarmIsya;
    private int alarmImsak; 
	private int alarmSyuruq; 
	
	/**
	 * @return the alarmFajr
	 */
	public int getAlarmFajr() {
		return alarmFajr;
	}

	/**
	 * @param alarmFajr the alarmFajr to set
	 */
	public void setAlarmFajr(int alarmFajr) {
		this.alarmFajr = alarmFajr;
	}

	/**
	 * @return the alarmDhur
	 */
	public int getAlarmDhur() {
		return alarmDhur;
	}

	/**
	 * @param alarmDhur the alarmDhur to set
	 */
	public void setAlarmDhur(int alarmDhur) {
		this.alarmDhur = alarmDhur;
	}

	/**
	 * @return the alarmAsr
	 */
	public int getAlarmAsr() {
		return alarmAsr;
	}

	/**
	 * @param alarmAsr the alarmAsr to set
	 */
	public void setAlarmAsr(int alarmAsr) {
		this.alarmAsr = alarmAsr;
	}

	/**
	 * @return the alarmMagrib
	 */
	public int getAlarmMagrib() {
		return alarmMagrib;
	}

	/**
	 * @param alarmMagrib the alarmMagrib to set
	 */
	public void setAlarmMagrib(int alarmMagrib) {
		this.alarmMagrib = alarmMagrib;
	}

	/**
	 * @return the alarmIsya
	 */
	public int getAlarmIsya() {
		return alarmIsya;
	}

	/**
	 * @param alarmIsya the alarmIsya to set
	 */
	public void setAlarmIsya(int alarmIsya) {
		this.alarmIsya = alarmIsya;
	}

	/**
	 * @return the alarmImsak
	 */
	public int getAlarmImsak() {
		return alarmImsak;
	}

	/**
	 * @param alarmImsak the alarmImsak to set
	 */
	public void setAlarmImsak(int alarmImsak) {
		this.alarmImsak = alarmImsak;
	}

	/**
	 * @return the alarmSyuruq
	 */
	public int getAlarmSyuruq() {
		return alarmSyuruq;
	}

	/**
	 * @param alarmSyuruq the alarmSyuruq to set
	 */
	public void setAlarmSyuruq(int alarmSyuruq) {
		this.alarmSyuruq = alarmSyuruq;
	}

}
