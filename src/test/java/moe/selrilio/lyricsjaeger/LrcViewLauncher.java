/*
 * Opens LrcViewActivity in the way the tests need, and prints its state for manual runs. open
 * builds the activity with the song as "lrc_object" and waits for AsyncTask's serial executor to
 * reach a marker task. It then idles the main looper so that results posted back are on screen.
 * show reads the charset, writetotag and song fields from system properties and prints everything
 * the screen displays.
 */
package moe.selrilio.lyricsjaeger;

import android.content.Intent;
import android.os.AsyncTask;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.concurrent.CountDownLatch;

import moe.selrilio.lyricsjaeger.ui.activities.LrcViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import unnamed.LyricsInfo;

/** The README's start command; by its name, surefire's default run leaves it out. */
@RunWith(RobolectricTestRunner.class)
public class LrcViewLauncher {

    static LrcViewActivity open(LyricsInfo song) throws InterruptedException {
        LrcViewActivity activity = Robolectric.buildActivity(LrcViewActivity.class,
                new Intent().putExtra("lrc_object", song)).setup().get();
        CountDownLatch loaded = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs tasks one at a time in submission order, so when this marker runs,
        // every task queued before it during setup has finished.
        AsyncTask.SERIAL_EXECUTOR.execute(loaded::countDown);
        loaded.await();
        // Delivers whatever those tasks posted back to the main thread, so views hold the loaded
        // values.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    static String text(LrcViewActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void show() throws InterruptedException {
        // Boolean.getBoolean reads the writetotag system property and gives false when it is
        // absent.
        App.preferences.edit().putString("charset", System.getProperty("charset", "UTF-8"))
                .putBoolean("writetotag", Boolean.getBoolean("writetotag")).commit();
        LrcViewActivity activity = open(new LyricsInfo(System.getProperty("title"),
                System.getProperty("artist"), System.getProperty("lrc"), System.getProperty("song")));
        System.out.println("Bar title: " + activity.getSupportActionBar().getTitle()
                + "\nTitle: " + text(activity, R.id.tv_song_title)
                + "\nArtist: " + text(activity, R.id.tv_song_artist)
                + "\nPath: " + text(activity, R.id.tv_lrc_path)
                + "\nDuration: " + text(activity, R.id.tv_song_duration)
                + "\nCover: " + (activity.<ImageView>findViewById(R.id.image).getDrawable() != null)
                + "\nMessage: " + ShadowToast.getTextOfLatestToast()
                + "\nLyrics:\n" + text(activity, R.id.tv_lrc_content));
    }
}
