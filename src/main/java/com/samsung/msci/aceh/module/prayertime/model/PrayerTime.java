/*
 * Holds one prayer of a day as a type plus a millisecond timestamp, with an alarm code and a
 * display string that callers set. The nested enum fixes each type's numeric id and label, and
 * idToPrayerType maps an id back to its type. The static getPrayerName turns a type into a
 * localized name, switching Dhuhr to the Friday name on a Jumah day. compareTo places a given time
 * before, within or after a five-minute window that starts at the prayer, while equals and
 * hashCode look only at the prayer type.
 */
package com.samsung.msci.aceh.module.prayertime.model;

import android.content.Context;

import com.samsung.msci.aceh.module.prayertime.R;
import com.samsung.msci.aceh.module.prayertime.utility.PrayerTimeUtility;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PrayerTime implements Comparable<Long>{
	private PrayerType prayerType;
	private long time;
	private String timeString;
	private int alarm;
	
	/**
	 * The time show range.
	 * While the current time is within this range
	 * after the prayer time, compareTo treats
	 * that prayer time as the current one.
	 */
	private static final int TIME_SHOW_RANGE = 1000 * 60 * 5;

	
	/**
	 * Linear scan over the enum; an id with no match, such as 7 or -1, yields null, so callers
	 * must check the result.
	 */
	public static PrayerType idToPrayerType(int id){
		PrayerType[] intervalTauTypes = PrayerType.values();
		for(PrayerType type:intervalTauTypes){
			if(type.getId() == id){
				return type;
			}
		}
		return null;
	}
	
	public PrayerTime(PrayerType type, long time){
		this.prayerType=type;
		this.time=time;
	}

	public PrayerTime(PrayerType type, int alarm, long time){
		this(type,time);
		this.alarm=alarm;
	}
	
	/**
	 * A time-only entry defaults to FAJR, with alarm left at 0.
	 */
	public PrayerTime(long time){
		this(PrayerType.FAJR,time);
		}

	public PrayerType getPrayerType(){
		return prayerType;
	}

	public int getPrayerTimeId(){
		return prayerType.getId();
	}

	public String getSholaName(){
		return prayerType.getLabel();
	}
	public String getPrayerName(Context context){
		return getPrayerName(context,this.prayerType);
	}

	public static String getPrayerName(Context context,PrayerType type){
		// Uses the current clock, not this entry's stored time, for the Jumah check.
		return getPrayerName(context,type,System.currentTimeMillis());
	}

	/**
	 * A dateTime of 0 skips the Jumah check, so DHUHR then always gives the plain name. Switching
	 * on a null type throws NullPointerException; the empty-string return is reached only by a
	 * type that has no case here.
	 */
	public static String getPrayerName(Context context, PrayerType type, long dateTime){
		switch (type) {
			case FAJR: return context.getString(R.string.fajr);
			case DHUHR:
				if((0 != dateTime) && PrayerTimeUtility.isJumahDay(context,dateTime)){
					return context.getString(R.string.jumat_sholah);
				}
				return context.getString(R.string.dhuhr);
			case ASR: return context.getString(R.string.asr);
			case MAGHRIB: return context.getString(R.string.magrib);
			case ISHA: return context.getString(R.string.isha);
			case IMSAK: return context.getString(R.string.imshak);
			case SYURUQ: return context.getString(R.string.syuruq);
		}
		return "";
	}
	
	public void setPrayerType(PrayerType prayerType) {
		this.prayerType = prayerType;
	}
	/**
	 * @return the alarm
	 */
	public int getAlarm() {
		return alarm;
	}

	/**
	 * @param alarm the alarm to set
	 */
	public void setAlarm(int alarm) {
		this.alarm = alarm;
	}
	
	/**
	 * Returns 1 while the prayer is still ahead of that, 0 from the prayer time until just under
	 * five minutes after it, and -1 later. With the prayer at 12:00, 11:59 gives 1, 12:00 and
	 * 12:04 give 0, and 12:05 gives -1.
	 */
	@Override
	public int compareTo(Long that) {
		long diff=that-this.getTime();
		if (0>diff) return 1;
		if(diff < TIME_SHOW_RANGE ){
			return 0;
		}else{
			return -1;
		}
	}
	@Override
	public boolean equals(Object o) {
		// Equality rests on the prayer type alone, since the id follows from the type. Entries for
		// the same prayer on different days or with different alarms are therefore equal.
		if (o instanceof PrayerTime) {
			PrayerTime tau = (PrayerTime) o;

			if (this.getPrayerTimeId() == tau.getPrayerTimeId()
					&& this.getPrayerType().equals(tau.getPrayerType())) {
				return true;
			}
		}
		return false;
	}
	@Override
	public int hashCode() {
		
		// Hashes the type's label, which keeps hashCode consistent with equals because equal
		// entries share the same type.
		return (this.getSholaName().hashCode() * 16) % Integer.MAX_VALUE;
	}

	/**
	 * @return the time
	 */
	public long getTime() {
		return time;
	}
	/**
	 * @param time the time to set
	 */
	public void setTime(long time) {
		this.time = time;
	}
	/**
	 * @return the timeString
	 */
	public String getTimeString() {
		return timeString;
	}
	/**
	 * @param timeString the timeString to set
	 */
	public void setTimeString(String timeString) {
		this.timeString = timeString;
	}

    @Override
    public String toString() {
		// Formats in the default time zone, down to milliseconds, after the label, e.g. "ASR:
		// 15:12:00:000".
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss:SSS");
		Date date = new Date(getTime());
		String asr=formatter.format(date);
		return getSholaName()+": "+asr;
	}

	/**
	 * The ids are what idToPrayerType looks up and what AlarmReceiver compares with KEY_ALARM_ID,
	 * so changing one breaks that matching.
	 */
	public enum PrayerType {
		FAJR(0,"FAJR"),
		SYURUQ(1,"SYURUQ"),
		DHUHR(2,"DHUHR"),
		ASR(3,"ASR"),
		MAGHRIB(4,"MAGHRIB"),
		ISHA(5,"ISHA"),
		IMSAK(6, "IMSAK");


		private final int id;
		private final String label;


		private PrayerType(int id,String label) {
			this.id=id;
			this.label=label;
		}

		public int getId(){
			return id;
		}

		public String getLabel(){
			return label;
		}
	}
}
