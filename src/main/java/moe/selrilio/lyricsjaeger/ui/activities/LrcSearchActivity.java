// Stand-in: the manual lyrics search screen. These files hold no more of it than its start: it
// opens with the song's title as its title.
package moe.selrilio.lyricsjaeger.ui.activities;

import android.os.Bundle;

import unnamed.BaseAppActivity;
import unnamed.LyricsInfo;

public class LrcSearchActivity extends BaseAppActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The starting intent must carry a LyricsInfo under this key; without it lrcObject is null
        // and the next line throws.
        LyricsInfo lrcObject = getIntent().getParcelableExtra("lrc_object");
        setTitle(lrcObject.title);
    }
}
