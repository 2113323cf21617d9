/*
 * A content provider that forwards query, insert and openFile through the app's ContentResolver to
 * another authority. It rewrites the URI first when the URI has query parameters. update and
 * delete report zero rows and getType returns null, so those calls are never forwarded.
 */
package com.veltevio.sdk.plugin.proxy;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.FileNotFoundException;
import java.util.Set;

public class StubContentProvider extends ContentProvider {

	@Override
	public boolean onCreate() {
		// There is no state to set up; every forwarded call resolves its target per request.
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
						String[] selectionArgs, String sortOrder) {
		uri = rewriteUri(uri);
		return getContext().getContentResolver().query(uri,projection,selection,selectionArgs,sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		uri = rewriteUri(uri);
		return getContext().getContentResolver().insert(uri,values);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
					  String[] selectionArgs) {
		// Not forwarded: callers always see zero rows changed.
		return 0;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		uri = rewriteUri(uri);
		return getContext().getContentResolver().openFileDescriptor(uri,mode);
	}

	// Redirects the request to the plugin's authority named in the "plugin" query parameter
	private Uri rewriteUri(Uri uri){
		Log.i("StubContentProvider", "rawAuth:" + uri.getAuthority());
		Set<String> names = uri.getQueryParameterNames();
		// Without any query parameters the URI goes on unchanged.
		if (names.size() > 0) {
			String host = uri.getQueryParameter("plugin");
			uri = uri.buildUpon().clearQuery().authority(host).appendQueryParameter("host", getContext().getPackageName() + ".StubContentProvider").build();
			Log.i("StubContentProvider", "realUri:" + uri);
		}
		return uri;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

}
