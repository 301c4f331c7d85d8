/*
 * Static helpers for lyrics files, tags and images. readFile decodes strictly as UTF-8 and falls
 * back to ISO-8859-1, and convertCharset reinterprets that text in another charset. writeFile
 * encodes with the "charset" preference, and writeLyricsToTag stores lyrics in the audio tag
 * through jaudiotagger. Apart from readFile, which throws, failures go to App.showMessage instead
 * of propagating.
 */
package unnamed;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Locale;

import moe.selrilio.lyricsjaeger.App;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;

public final class LyricsUtils {

    /** UTF-8, or else ISO-8859-1, which keeps the bytes for convertCharset. */
    public static String readFile(String path) throws IOException {
        byte[] bytes = Files.readAllBytes(Paths.get(path));
        try {
            // A fresh decoder reports malformed input instead of replacing it, and that report is
            // what triggers the fallback.
            return StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(bytes)).toString();
        } catch (CharacterCodingException e) {
            return new String(bytes, StandardCharsets.ISO_8859_1);
        }
    }

    public static String convertCharset(String text, String charset) {
        Charset latin = StandardCharsets.ISO_8859_1;
        // If every char fits Latin-1, the text came from readFile's fallback, and getBytes
        // recovers the exact file bytes. For example, GBK bytes read as Latin-1 come back intact
        // and are then decoded as GBK. Otherwise the text is re-encoded as UTF-8.
        Charset read = latin.newEncoder().canEncode(text) ? latin : StandardCharsets.UTF_8;
        return new String(text.getBytes(read), Charset.forName(charset));
    }

    public static void writeFile(String text, String path) {
        try {
            Files.write(Paths.get(path),
                    text.getBytes(Charset.forName(App.preferences.getString("charset", "UTF-8"))));
        } catch (IOException e) {
            App.showMessage(e.getMessage());
        }
    }

    public static void deleteFile(String path) {
        new File(path).delete();
    }

    public static void copyToClipboard(String text) {
        App.instance.getSystemService(ClipboardManager.class)
                .setPrimaryClip(ClipData.newPlainText(null, text));
    }

    public static String formatDuration(long ms) {
        // Minutes are not wrapped at 60: 3,725,000 ms gives "62:05".
        return String.format(Locale.ROOT, "%02d:%02d", ms / 60000, ms / 1000 % 60);
    }

    /** Scaled down toward width by height; a size of 0 (before layout) keeps it whole. */
    public static Bitmap decodeBitmap(byte[] data, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        options.inSampleSize = 1;
        // Doubles the sample size while the next halving still meets the target. For 4000x3000
        // toward 1000x700, size 2 gives 2000x1500, size 4 gives 1000x750, and size 8 would give
        // 500 wide, so it stops at 4.
        while (width > 0 && height > 0 && options.outWidth / (options.inSampleSize * 2) >= width
                && options.outHeight / (options.inSampleSize * 2) >= height) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    public static void writeLyricsToTag(String lyrics, String songPath) {
        try {
            AudioFile audioFile = AudioFileIO.read(new File(songPath));
            audioFile.getTagOrCreateAndSetDefault().setField(FieldKey.LYRICS, lyrics);
            audioFile.commit();
        } catch (Exception e) {
            App.showMessage(e.getMessage());
        }
    }
}
