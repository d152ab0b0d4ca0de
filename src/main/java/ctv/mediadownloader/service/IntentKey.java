/*
 * Broadcast action and extra keys used by Service, where EVENT holds one of the int codes and ID
 * holds the record id.
 */
package ctv.mediadownloader.service;

public class IntentKey {
    public static int DOWNLOADCOMPLETE = 0;
    public static int ADDDOWNLOAD = 1;
    public static int ERROR = 2;
    public static int STARTDOWNLONG = 3;

    public static String INTENTFILTER = "DOWNLOAD";
    public static String EVENT = "EVENT";
    public static String ID = "ID";
    public static String FILENAME = "filename";
}
