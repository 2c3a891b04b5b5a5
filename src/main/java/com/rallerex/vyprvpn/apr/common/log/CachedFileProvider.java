/*
 * Exposes files in the app's cache directory, read-only, through a content provider. openFile
 * accepts any single-segment URI under the fixed authority and appends its last path segment to
 * the cache path. It refuses any result whose canonical path falls outside the cache directory.
 * onCreate must run before openFile, because it builds the matcher that openFile consults. The
 * query, insert, update, delete and type lookups do nothing and return null or zero.
 */
package com.rallerex.vyprvpn.apr.common.log;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Serves files from the app's cache directory for read-only access.
 */
public class CachedFileProvider extends ContentProvider {
    // The authority is the symbolic name for the provider class
    public static final String    AUTHORITY = "com.rallerex.vyprvpn.apr.emailattach.provider";

    // UriMatcher used to match against incoming requests.
    public UriMatcher           uriMatcher;

    @Override
    public boolean onCreate() {
        // Create and initialize URI matcher.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // '*' matches exactly one path segment, so code 1 is the only match; deeper paths get
        // NO_MATCH and openFile throws for them.
        uriMatcher.addURI(AUTHORITY, "*", 1);
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Choose the file
        String filesPath   = getContext().getCacheDir() + File.separator;
        String filename;
        String path;

        switch (uriMatcher.match(uri)) {
            case 1: {
                // Get the file name
                filename = uri.getLastPathSegment();
                path     = filesPath + filename;
                break;
            }
            default:
                throw new FileNotFoundException("Unsupported uri: "
                                                    + uri.toString());
        }

        File file = new File(path);
        // getLastPathSegment returns a decoded segment that may still contain '../', so this
        // canonical check turns any such escape into FileNotFoundException.
        if (!isInDirectory(new File(filesPath), file)) {
            throw new FileNotFoundException("Unsupported uri: "
                                                + uri.toString());
        }

        // Create and return a ParcelFileDescriptor for the file.
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    private static boolean isInDirectory(File dir, File file) {
        try {
            // The trailing separator stops a sibling directory such as cache2 from counting as
            // inside cache, and an IOException while canonicalizing counts as outside.
            String dirPath = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(dirPath);
        } catch (IOException e) {
            return false;
        }
    }

    @Override // ContentProvider
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override // ContentProvider
    public String getType(Uri uri) {
        return null;
    }

    @Override // ContentProvider
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override // ContentProvider
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override // ContentProvider
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
