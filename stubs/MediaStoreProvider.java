package stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A plain stand-in for Android's MediaStore content provider (authority "media"), which
 * Robolectric lacks. It lists the image and video files it finds on external storage when asked:
 * content://media/external/images/media and .../video/media give the columns _id, _data and (for
 * videos) duration in ms, 0 when it can't be read; .../media/&lt;id&gt; gives that one file. Ids
 * number all media by modification time, then path, from 1. It makes no thumbnails (Robolectric's
 * ImageDecoder can't decode them), so the app shows none. Register it in a test with
 * {@code Robolectric.setupContentProvider(MediaStoreProvider.class, "media")}.
 */
public class MediaStoreProvider extends ContentProvider {

	private static final String TAG = "MediaStoreProvider";
	private static final List<String> IMAGES = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp");
	private static final List<String> VIDEOS = Arrays.asList("mp4", "3gp", "mkv", "webm", "avi", "mov");

	/**
	 * Nothing to set up: the files are read on each query.
	 */
	@Override
	public boolean onCreate() {
		return true;
	}

	/**
	 * Lists the images or videos the Uri names, or the one whose id ends it.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		List<String> seg = uri.getPathSegments();
		boolean video = seg.size() > 1 && seg.get(1).equals("video");
		String[] columns = projection != null ? projection : video ? new String[] { "_id", "_data", "duration" }
				: new String[] { "_id", "_data" };
		MatrixCursor cursor = new MatrixCursor(columns);
		List<File> media = media();
		List<Integer> ids = new ArrayList<Integer>();
		for (int i = 0; i < media.size(); i++) {
			if (VIDEOS.contains(extension(media.get(i))) == video
					&& (seg.size() < 4 || seg.get(3).equals(Integer.toString(i + 1)))) {
				ids.add(i + 1);
			}
		}
		if (sortOrder != null && sortOrder.trim().toLowerCase().endsWith("desc")) {
			Collections.reverse(ids);
		}
		for (int id : ids) {
			Object[] row = new Object[columns.length];
			for (int c = 0; c < columns.length; c++) {
				row[c] = columns[c].equals("_id") ? (Object) id : columns[c].equals("_data") ? media.get(id - 1).getPath()
						: columns[c].equals("duration") ? (Object) duration(media.get(id - 1)) : null;
			}
			cursor.addRow(row);
		}
		return cursor;
	}

	/**
	 * No types: the app asks for none.
	 */
	@Override
	public String getType(Uri uri) {
		return null;
	}

	/**
	 * Not offered: the app only reads media.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException(TAG + " only lists media");
	}

	/**
	 * Not offered: the app only reads media.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException(TAG + " only lists media");
	}

	/**
	 * Not offered: the app only reads media.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException(TAG + " only lists media");
	}

	/**
	 * @return the image and video files on external storage, oldest first
	 */
	private static List<File> media() {
		List<File> found = new ArrayList<File>();
		collect(Environment.getExternalStorageDirectory(), found);
		Collections.sort(found, (a, b) -> a.lastModified() != b.lastModified()
				? Long.compare(a.lastModified(), b.lastModified()) : a.getPath().compareTo(b.getPath()));
		return found;
	}

	/**
	 * Adds the media files below the folder.
	 */
	private static void collect(File dir, List<File> found) {
		File[] files = dir.listFiles();
		for (File f : files == null ? new File[0] : files) {
			if (f.isDirectory()) {
				collect(f, found);
			} else if (IMAGES.contains(extension(f)) || VIDEOS.contains(extension(f))) {
				found.add(f);
			}
		}
	}

	/**
	 * @return the file name's extension in lower case, or ""
	 */
	private static String extension(File f) {
		String name = f.getName();
		return name.contains(".") ? name.substring(name.lastIndexOf('.') + 1).toLowerCase() : "";
	}

	/**
	 * @return the video's length in ms, 0 when it can't be read
	 */
	private static long duration(File f) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(f.getPath());
			String ms = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			return ms == null ? 0 : Long.parseLong(ms);
		} catch (Exception e) {
			return 0;
		} finally {
			try {
				retriever.release();
			} catch (Exception e) {
				// nothing held
			}
		}
	}
}
