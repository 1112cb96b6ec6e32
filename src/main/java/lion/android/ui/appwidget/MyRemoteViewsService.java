/*
 * Hands each widget list request a new MyRemoteViewsFactory bound to the application context
 * rather than to this service.
 */
package lion.android.ui.appwidget;

import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViewsService;

public class MyRemoteViewsService extends RemoteViewsService {
    private static final String TAG = "MyRemoteViewsService";
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        Log.d(TAG, "onGetViewFactory");
        return new MyRemoteViewsFactory(intent, getApplicationContext()) ;
    }
}
