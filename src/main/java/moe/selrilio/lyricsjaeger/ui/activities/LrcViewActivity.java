/*
 * Shows one lyrics file, passed in as the "lrc_object" intent extra, and lets the user view, edit,
 * save, delete or search for it. onCreate wires the views and starts a background TagLoader that
 * fills in the song's duration and artwork. onResume reloads the lyrics from disk each time the
 * screen comes to the front. A menu item switches between the raw LRC text and a plain-text form
 * built from it and kept in plainTextCache. setEditing swaps the read-only view for the editor
 * and, when asked, saves; the editing flag it sets also changes back handling and onResume.
 */
package moe.selrilio.lyricsjaeger.ui.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import moe.selrilio.lyricsjaeger.App;
import moe.selrilio.lyricsjaeger.R;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.AudioHeader;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.images.Artwork;

import unnamed.LyricsUtils;
import unnamed.NewLines;
import unnamed.LyricsInfo;
import unnamed.BaseAppActivity;

public class LrcViewActivity extends BaseAppActivity {

    /**
     * Lyrics with their bracketed tags stripped; null means it must be rebuilt from lrcContent, so
     * it is cleared whenever lrcContent is reloaded or saved.
     */
    public String plainTextCache;
    /**
     * True while contentView shows plainTextCache instead of the raw lrcContent.
     */
    public boolean textOnly = false;
    /**
     * True while the editor is visible; read by back handling and onResume.
     */
    public boolean editing = false;
    /**
     * Raw lyrics text, set in onResume and replaced by the editor text on save; it holds an error
     * message if reading the file fails.
     */
    public String lrcContent;
    public LyricsInfo lrcObject;
    public EditText editor;
    public FloatingActionButton saveButton;
    public TextView contentView;

    @Override
    public void onBackPressed() {
        // While editing, back only leaves edit mode without saving, and the typed text stays in
        // the editor.
        if (editing) {
            setEditing(false, false);
        } else getOnBackPressedDispatcher().onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_lrc_view);

        // 将Toolbar作为ActionBar放置
        Toolbar toolbar = findViewById(R.id.bar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();

        // 获取上一个Intent传递的LrcObject
        Intent intent = getIntent();
        // lrcObject is used below and in onResume without null checks, so the extra must be
        // present.
        lrcObject = intent.getParcelableExtra("lrc_object");

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true); // 显示返回上一级的UP按钮
            actionBar.setTitle(lrcObject.title); // 将ActionBar的标题置为歌曲名
        }


        // One listener is shared by the three text views and copies the text of whichever view was
        // tapped.
        View.OnClickListener textClickListener = (view) ->
                LyricsUtils.copyToClipboard(((TextView) view).getText().toString());


        // 初始化歌词路径、艺术家、歌名
        TextView tvLrcPath = findViewById(R.id.tv_lrc_path);
        TextView tvSongTitle = findViewById(R.id.tv_song_title);
        TextView tvSongArtist = findViewById(R.id.tv_song_artist);

        tvLrcPath.setText(lrcObject.lrcPath);
        tvSongArtist.setText(lrcObject.artist);
        tvSongTitle.setText(lrcObject.title);

        // 设置单击将文本复制到粘贴板
        tvLrcPath.setOnClickListener(textClickListener);
        tvSongTitle.setOnClickListener(textClickListener);
        tvSongArtist.setOnClickListener(textClickListener);

        // 读取歌曲文件信息
        new TagLoader(lrcObject).execute();

        editor = findViewById(R.id.edit);
        saveButton = findViewById(R.id.action_save_lrc);

        contentView = findViewById(R.id.tv_lrc_content);

        // The save button both ends edit mode and writes the editor text out.
        saveButton.setOnClickListener(v -> setEditing(false, true));

    }

    /**
     * Reads the song file off the UI thread. It is an inner class so onPostExecute can reach
     * findViewById. The file comes from the constructor argument, not from the varargs of
     * doInBackground.
     */
    @SuppressLint("StaticFieldLeak")
    public class TagLoader extends AsyncTask<LyricsInfo, Integer, AudioFile> {
        public LyricsInfo lrc;

        public TagLoader(LyricsInfo lrc) {
            this.lrc = lrc;
        }

        @Override
        public AudioFile doInBackground(LyricsInfo... objs) {
            AudioFile audioFile = null;
            try {
                // On any failure the message is shown and null is returned, which onPostExecute
                // ignores.
                audioFile = AudioFileIO.read(new File(lrc.songPath));
            } catch (Exception e) {
                App.showMessage(e.getMessage());
            }
            return audioFile;
        }

        @Override
        @SuppressLint("CheckResult")
        public void onPostExecute(AudioFile audioFile) {
            if (audioFile != null) {
                TextView tvSongDuration = findViewById(R.id.tv_song_duration);
                ImageView image = findViewById(R.id.image);
                AudioHeader audioHeader = audioFile.getAudioHeader();
                Tag tag = audioFile.getTag();
                if (audioHeader != null) {
                    int duration = audioHeader.getTrackLength();
                    // getTrackLength gives whole seconds, scaled here to milliseconds before
                    // formatting, e.g. 215 s becomes 215000.
                    tvSongDuration.setText(LyricsUtils.formatDuration(duration * 1000));
                }
                if (tag != null) {
                    Artwork artwork = tag.getFirstArtwork();
                    if (artwork != null) {
                        // The artwork bytes are decoded to the ImageView's current width and
                        // height.
                        image.setImageBitmap(LyricsUtils.decodeBitmap(artwork
                                .getBinaryData(),
                                image.getWidth(), image.getHeight()));
                    }
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // ToolBar的inflater
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.activity_display_lrc, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();

        Intent intent = new Intent();
        switch (id) {
            case R.id.action_delete_lrc: // 删除本地歌词文件
                // The file is only deleted, and the screen closed, when there is a lyrics path.
                if (lrcObject.lrcPath.length() > 0) {
                    LyricsUtils.deleteFile(lrcObject.lrcPath);
                    finish();
                }
                break;
            case R.id.action_search_lrc: // 跳转到手动搜索界面
                intent.setClass(this, LrcSearchActivity.class);
                // Passes the same object under the same key this activity reads, so the search
                // screen can read it the same way.
                intent.putExtra("lrc_object", lrcObject);
                startActivity(intent);
                break;
            case R.id.action_text_only: // 切换歌词显示模式（文本/包含时间轴、offset）
                if (!textOnly) {
                    // The plain text is built from lrcContent once and reused on later toggles,
                    // until lrcContent changes.
                    if (plainTextCache == null) {
                        StringBuilder textBuilder = new StringBuilder();
                        try {
                            BufferedReader bufferedReader =
                                    new BufferedReader(new StringReader(lrcContent));
                            String line;

                            // Both parts are greedy, so group 1 runs to the last ']' and group 2
                            // is the rest. "[00:12.34][00:40.00]Hello" yields "Hello". A tag-only
                            // line like "[ar:x]" gives an empty group 2 and is skipped. Lines not
                            // starting with '[' never match.
                            Pattern p = Pattern.compile("^(\\[.*])+(.*)");

                            while ((line = bufferedReader.readLine()) != null) {
                                Matcher m = p.matcher(line);
                                if (m.find() && !Objects.equals(m.group(2), "")) {
                                    textBuilder.append(m.group(2));
                                    textBuilder.append(NewLines.LINE_BREAK);
                                }
                            }

                            bufferedReader.close();

                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        plainTextCache = textBuilder.toString();
                    }
                    contentView.setText(plainTextCache);
                    // The check mark is flipped in step with textOnly.
                    menuItem.setChecked(!menuItem.isChecked());
                    textOnly = true;
                } else {
                    contentView.setText(lrcContent);
                    menuItem.setChecked(!menuItem.isChecked());
                    textOnly = false;
                }
                break;
            case R.id.action_edit_lrc:
                setEditing(true, false);
                break;
            default:
                return super.onOptionsItemSelected(menuItem);
        }


        return true;
    }

    @Override
    public void onResume() {

        // 获取本地已有歌词
        lrcContent = "Cannot read file: IO Error";
        // Forces the plain text to be rebuilt from the freshly read content.
        plainTextCache = null;
        try {
            lrcContent = LyricsUtils.readFile(lrcObject.lrcPath);
            // The "charset" preference defaults to UTF-8. Any other value converts the text read
            // from the file to that charset.
            String localCharsetString = App.preferences.getString("charset", "UTF-8");
            if (!localCharsetString.equals("UTF-8"))
                lrcContent = LyricsUtils.convertCharset(lrcContent, localCharsetString);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // onResume runs again after returning from another activity, so the editor is only filled
        // while not editing, which keeps unsaved edits from being overwritten.
        if (!editing) {
            editor.setText(lrcContent);
        }
        // The view always gets the raw text here, even when textOnly is set.
        contentView.setText(lrcContent);
        super.onResume();
    }

    /**
     * isEditing picks which of contentView and editor is visible. saveChanges first copies the
     * editor text into lrcContent and clears the cache, then writes the file.
     */
    public final void setEditing(boolean isEditing, boolean saveChanges) {
        editing = isEditing;
        if (saveChanges) {
            lrcContent = editor.getText().toString();
            plainTextCache = null;
            LyricsUtils.writeFile(lrcContent, lrcObject.lrcPath);
            // With the "writetotag" preference on, the lyrics are also written into the song
            // file's tag.
            if (App.preferences.getBoolean("writetotag", false)) {
                LyricsUtils.writeLyricsToTag(lrcContent, lrcObject.songPath);
            }
            Snackbar snackbar = Snackbar.make(findViewById(R.id.snackbar),
                    R.string.snackbar_lrc_saved, BaseTransientBottomBar.LENGTH_SHORT);
            // 设置锚点
            snackbar.setAnchorView(R.id.bar);
            snackbar.show();
            // Refreshes the read-only view so it shows the saved text.
            contentView.setText(lrcContent);
        }
        if (isEditing) {
            contentView.setVisibility(View.GONE);
            editor.setVisibility(View.VISIBLE);
            saveButton.show();
        } else {
            contentView.setVisibility(View.VISIBLE);
            editor.setVisibility(View.GONE);
            saveButton.hide();
        }
    }
}
