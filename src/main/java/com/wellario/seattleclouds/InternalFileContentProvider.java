/*
 * Content provider that hands out read-only descriptors for files named by absolute path in the
 * URI, so viewer apps can open the app's files; every other operation does nothing and returns
 * null, 0 or true.
 */
package com.wellario.seattleclouds;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

// Serves the file at the URI's path, read-only, to viewer apps
public class InternalFileContentProvider extends ContentProvider
{
    @Override
    public ParcelFileDescriptor openFile( Uri uri, String mode ) throws FileNotFoundException {
        // The URI path is used as the file path as it stands, so a URI made of the provider prefix
        // followed by an app file's absolute path opens that file; the requested mode is ignored.
        return ParcelFileDescriptor.open( new File(uri.getPath()), ParcelFileDescriptor.MODE_READ_ONLY );
    }

    @Override
    public boolean onCreate() { return true; }

    /**
     * No type is reported, so a viewer intent has to carry the MIME type itself.
     */
    @Override
    public String getType( Uri uri ) { return null; }

    @Override
    public Cursor query( Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder ) { return null; }

    @Override
    public Uri insert( Uri uri, ContentValues values ) { return null; }

    @Override
    public int update( Uri uri, ContentValues values, String selection, String[] selectionArgs ) { return 0; }

    @Override
    public int delete( Uri uri, String selection, String[] selectionArgs ) { return 0; }
}
