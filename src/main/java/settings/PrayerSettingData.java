package settings;

/**
 * The alarm sound and reminder setting of each prayer, as the prayer-time screen shows them on its
 * icons (message 8 of PrayerTimeController to PrayerTimeHandler).
 */
public class PrayerSettingData {
    public int fajrSound;
    public int dhuhrSound;
    public int asrSound;
    public int maghribSound;
    public int ishaSound;
    public int imsakSound;
    public int syuruqSound;
    public int fajrReminder;
    public int dhuhrReminder;
    public int asrReminder;
    public int maghribReminder;
    public int ishaReminder;
    public int imsakReminder;
    public int syuruqReminder;
}
