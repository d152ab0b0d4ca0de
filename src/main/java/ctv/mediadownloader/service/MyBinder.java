/*
 * Returned from Service.onBind so that bound clients can call the running Service directly.
 */
package ctv.mediadownloader.service;

import android.os.Binder;

import java.io.Serializable;

public class MyBinder extends Binder implements Serializable {
    private Service service;
    public MyBinder(Service service) {
        this.service = service;
    }
    public Service getService() {
        return service;
    }
}
