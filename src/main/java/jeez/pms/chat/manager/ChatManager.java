package jeez.pms.chat.manager;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

/** Encodes chat payloads for sending: text, voice files and pictures as Base64. */
public class ChatManager {

	/** The voice file at path (null when there is none). */
	public File getVoiceFile(String path) {
		if (path == null) {
			return null;
		}
		File f = new File(path);
		return f.exists() ? f : null;
	}

	/** The file's bytes as Base64, or "" when it cannot be read or is empty (no recording). */
	public String changeVoiceType(File file) {
		if (file == null || file.length() == 0) {
			return "";
		}
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
		} catch (IOException e) {
			return "";
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException ignored) {
				}
			}
		}
	}

	/** Text as Base64 of its UTF-8 bytes. */
	public String changeBase64(String text) {
		try {
			return Base64.encodeToString((text == null ? "" : text).getBytes("UTF-8"), Base64.NO_WRAP);
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}

	/** A picture as Base64 of its JPEG (quality 80). */
	public String changeBitmapToBase64(Bitmap bitmap) {
		if (bitmap == null) {
			return "";
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}
}
