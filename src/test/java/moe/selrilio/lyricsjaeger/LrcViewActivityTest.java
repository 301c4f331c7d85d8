/*
 * Robolectric tests that drive LrcViewActivity with real files. Before each test, openSong writes
 * a sample .lrc and copies a FLAC fixture into a temporary folder, then opens the screen through
 * LrcViewLauncher.open. Tests then act through toolbar menu items, views and back presses. They
 * check the shown text, the clipboard, toasts, the file bytes and the audio tag.
 */
package moe.selrilio.lyricsjaeger;

import static moe.selrilio.lyricsjaeger.LrcViewLauncher.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Intent;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import moe.selrilio.lyricsjaeger.ui.activities.LrcSearchActivity;
import moe.selrilio.lyricsjaeger.ui.activities.LrcViewActivity;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import unnamed.LyricsInfo;

@RunWith(RobolectricTestRunner.class)
public class LrcViewActivityTest {

    /**
     * The sample mixes a metadata tag, a line with two time tags, an untagged line and a non-ASCII
     * line. Text-only mode keeps just "Hello" and "世界", and the non-ASCII line exercises charset
     * round trips.
     */
    static final String LRC = "[ti:Song]\n[00:12.34][01:05.00]Hello\nuntagged\n[00:20.00]世界\n";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Both paths start null; openSong fills them into the temporary folder before each test.
     */
    LyricsInfo song = new LyricsInfo("Title", "Artist", null, null);
    LrcViewActivity activity;

    @Before
    public void openSong() throws Exception {
        song.lrcPath = folder.newFile().getPath();
        song.songPath = folder.getRoot() + "/a.flac";
        Files.write(Paths.get(song.lrcPath), LRC.getBytes("UTF-8"));
        // The fixture is real audio, so duration, cover and tag writes work; its length shows as
        // "01:05".
        Files.copy(getClass().getResourceAsStream("/song.flac"), Paths.get(song.songPath));
        activity = open(song);
    }

    /**
     * Runs the menu action, drains work posted to the main looper, then returns the item's checked
     * state, which action_text_only toggles.
     */
    boolean click(int id) {
        activity.<Toolbar>findViewById(R.id.bar).getMenu().performIdentifierAction(id, 0);
        ShadowLooper.idleMainLooper();
        return activity.<Toolbar>findViewById(R.id.bar).getMenu().findItem(id).isChecked();
    }

    String shown(int id) {
        return LrcViewLauncher.text(activity, id);
    }

    String lrcFile(String charset) throws Exception {
        return new String(Files.readAllBytes(Paths.get(song.lrcPath)), charset);
    }

    @Test
    public void opensWithTheSongAndItsLyrics() throws Exception {
        assertEquals("Title", activity.getSupportActionBar().getTitle());
        assertEquals("Title", shown(R.id.tv_song_title));
        assertEquals("Artist", shown(R.id.tv_song_artist));
        assertEquals(song.lrcPath, shown(R.id.tv_lrc_path));
        assertEquals(LRC, shown(R.id.tv_lrc_content));
        // A lyrics path that does not exist makes the content view show the read error instead of
        // lyrics.
        song.lrcPath += "x";
        activity = open(song);
        assertEquals("Cannot read file: IO Error", shown(R.id.tv_lrc_content));
    }

    @Test
    public void gbkSettingReadsAndSavesGbk() throws Exception {
        // With the charset preference set to GBK, a GBK file must display correctly and be saved
        // back unchanged after an edit with no changes.
        App.preferences.edit().putString("charset", "GBK").commit();
        Files.write(Paths.get(song.lrcPath), LRC.getBytes("GBK"));
        activity = open(song);
        assertEquals(LRC, shown(R.id.tv_lrc_content));
        click(R.id.action_edit_lrc);
        activity.saveButton.performClick();
        assertEquals(LRC, lrcFile("GBK"));
    }

    @Test
    public void tapCopiesText() {
        // Tapping a song field copies its text to the clipboard.
        activity.findViewById(R.id.tv_song_artist).performClick();
        assertEquals("Artist", activity.getSystemService(ClipboardManager.class).getPrimaryClip()
                .getItemAt(0).getText());
    }

    @Test
    public void tagsShowLengthAndCover() throws Exception {
        assertEquals("01:05", shown(R.id.tv_song_duration));
        assertTrue(activity.<ImageView>findViewById(R.id.image).getDrawable() != null);
        // Pointing songPath at the lyrics file makes tag reading fail: a toast appears, the
        // duration stays empty and no cover is set.
        song.songPath = song.lrcPath;
        activity = open(song);
        assertTrue(ShadowToast.getTextOfLatestToast() != null);
        assertEquals("", shown(R.id.tv_song_duration));
        assertEquals(null, activity.<ImageView>findViewById(R.id.image).getDrawable());
    }

    @Test
    public void textOnlyStripsTimeTags() {
        assertTrue(click(R.id.action_text_only));
        assertEquals("Hello\n世界\n", shown(R.id.tv_lrc_content));
        // The second click unchecks text-only and restores the raw lyrics.
        assertTrue(!click(R.id.action_text_only));
        assertEquals(LRC, shown(R.id.tv_lrc_content));
    }

    @Test
    public void saveWritesFileAndTagAndLeavesEditing() throws Exception {
        App.preferences.edit().putBoolean("writetotag", true).commit();
        // Text-only is toggled on and off first, so the editor must still receive the raw lyrics
        // afterwards.
        click(R.id.action_text_only);
        click(R.id.action_text_only);
        click(R.id.action_edit_lrc);
        assertEquals(LRC, activity.editor.getText().toString());
        assertTrue(activity.editor.isShown() && activity.saveButton.isOrWillBeShown());
        activity.editor.setText("[00:01.00]New");
        activity.saveButton.performClick();
        // Drains posted work so the file, view, snackbar and tag are checked after saving
        // completes.
        ShadowLooper.idleMainLooper();
        assertEquals("[00:01.00]New", lrcFile("UTF-8"));
        assertEquals("[00:01.00]New", shown(R.id.tv_lrc_content));
        assertEquals(activity.getString(R.string.snackbar_lrc_saved),
                shown(com.google.android.material.R.id.snackbar_text));
        assertTrue(!activity.editor.isShown() && activity.saveButton.isOrWillBeHidden());
        assertEquals("[00:01.00]New",
                AudioFileIO.read(new File(song.songPath)).getTag().getFirst(FieldKey.LYRICS));
        // Text-only now derives from the saved text, not from the sample.
        click(R.id.action_text_only);
        assertEquals("New\n", shown(R.id.tv_lrc_content));
    }

    @Test
    public void backLeavesEditingUnsavedThenCloses() throws Exception {
        click(R.id.action_edit_lrc);
        activity.editor.setText("changed");
        // The first back press only leaves editing and discards changes; the file still holds the
        // sample, and the second press closes the screen.
        activity.onBackPressed();
        assertTrue(!activity.editor.isShown() && !activity.isFinishing());
        assertEquals(LRC, lrcFile("UTF-8"));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deleteRemovesFileAndCloses() throws Exception {
        click(R.id.action_delete_lrc);
        assertTrue(!Files.exists(Paths.get(song.lrcPath)) && activity.isFinishing());
        // With an empty path, delete leaves the screen open.
        song.lrcPath = "";
        activity = open(song);
        click(R.id.action_delete_lrc);
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void searchOpensSearchScreenForTheSong() throws Exception {
        click(R.id.action_search_lrc);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(LrcSearchActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Title", ((LyricsInfo) intent.getParcelableExtra("lrc_object")).title);
        click(R.id.action_text_only);
        click(R.id.action_text_only);
        // Stands in for the search screen writing new lyrics; onResume must reload them for both
        // text-only and the editor.
        Files.write(Paths.get(song.lrcPath), "[00:01.00]Found".getBytes());
        activity.onResume();
        click(R.id.action_text_only);
        assertEquals("Found\n", shown(R.id.tv_lrc_content));
        click(R.id.action_edit_lrc);
        assertEquals("[00:01.00]Found", activity.editor.getText().toString());
    }
}
