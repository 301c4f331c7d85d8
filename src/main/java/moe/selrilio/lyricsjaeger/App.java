/*
 * Keeps the running Application and its default SharedPreferences in static fields that onCreate
 * sets, so static helpers can reach a Context and settings; showMessage can be called from any
 * thread.
 */
package moe.selrilio.lyricsjaeger;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Toast;

public class App extends Application {

    public static App instance;
    public static SharedPreferences preferences;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any other use; a read of instance or preferences before onCreate runs sees
        // null.
        instance = this;
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
    }

    /** Shows a Toast; any thread may call it. */
    public static void showMessage(String message) {
        // A Handler on the main looper moves the Toast onto the UI thread, where Toasts must be
        // shown.
        new Handler(Looper.getMainLooper()).post(() ->
                Toast.makeText(instance, message, Toast.LENGTH_SHORT).show());
    }
}
