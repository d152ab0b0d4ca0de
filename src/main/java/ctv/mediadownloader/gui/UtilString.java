/*
 * Formats a byte count as whole megabytes, a comma, and the leftover kilobytes padded to three
 * digits.
 */
package ctv.mediadownloader.gui;

public class UtilString {

    public static String convert(long length){

        long mb = length/(1024*1024);
        long kb = length%(1024*1024)/ 1024;
        String slength ="";
        // Example: 1,572,864 bytes gives mb 1 and kb 512, so "1,512 MB"; a kb from 1000 to 1023
        // prints only "1 MB".
        if(kb >= 100 && kb < 1000){
            slength= String.valueOf(mb) + "," + String.valueOf(kb) + " MB";
        }else if(kb >= 10 && kb < 100) {
            slength = String.valueOf(mb) + ",0" + String.valueOf(kb) + " MB";

        }else if(kb < 10){
            slength= String.valueOf(mb) + ",00" + String.valueOf(kb) + " MB";
        }
        else{
            slength= String.valueOf(mb) + " MB";
        }
        return slength;


    }

}
