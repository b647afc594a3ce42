/*
 * Serves test-controlled data as a ContentProvider for two authorities: picture rows under media
 * and contact rows under the contacts authority. pickPicture writes a real PNG, maps a new content
 * URI to its path and answers the activity's pending picker with that URI; contacts replaces the
 * contact rows. Both register the provider through Robolectric, and query reads the static state
 * they fill, so every registered instance sees the same data.
 */
package cn.com.caltalia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's providers as tests fill them: the pictures a gallery hands out (MediaStore rows with
 * the file path) and the phone's contacts.
 */
public class Providers extends ContentProvider {
	/**
	 * Static and never cleared here, so pictures from earlier calls stay mapped for the rest of
	 * the run.
	 */
	private static final Map<Uri, String> pictures = new HashMap<Uri, String>();
	private static String[][] contacts = new String[0][];

	/** Answers the picture picker that `activity` opened last with a new picture file. */
	public static void pickPicture(Activity activity, String name) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// The id is the map size before the put: the first picture gets .../media/0 and the second
		// .../media/1, so ids stay unique while nothing is removed.
		Uri uri = Uri.parse("content://media/external/images/media/" + pictures.size());
		pictures.put(uri, file.getPath());
		Robolectric.setupContentProvider(Providers.class, "media");
		// Takes the intent of the activity last started for a result, so the activity must have
		// opened its picker before this call.
		Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
		Ui.idle();
	}

	/** The phone's contacts: {name, sort key, number} each. */
	public static void contacts(String[]... rows) {
		contacts = rows;
		Robolectric.setupContentProvider(Providers.class, ContactsContract.AUTHORITY);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
		// Any authority other than media is treated as contacts; an unknown media URI still yields
		// one row, with a null path.
		if (uri.getAuthority().equals("media")) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { pictures.get(uri) });
			return cursor;
		}
		MatrixCursor cursor = new MatrixCursor(projection);
		for (int i = 0; i < contacts.length; i++) {
			// Values go by position: number, name, 2, null, the 1-based index and the sort key.
			// MatrixCursor.addRow throws IllegalArgumentException unless the projection has
			// exactly six columns, so the values only line up with a projection of that order.
			cursor.addRow(new Object[] { contacts[i][2], contacts[i][0], 2, null, i + 1, contacts[i][1] });
		}
		return cursor;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
