/*
 * Fakes a MediaStore images provider for Robolectric tests and writes the PNG files those tests
 * load. install must run first in each test: it empties the shared static path list and registers
 * this provider. The order of that list gives every row its id. add appends a path, returns its
 * content uri and registers a stream supplier for that uri. query and insert read and extend the
 * same list, so uris, ids and rows always agree.
 */
package com.torberix.gallery;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import static org.robolectric.Shadows.shadowOf;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.zip.CRC32;

import javax.imageio.ImageIO;

/**
 * Stands in for the host's MediaStore in tests (authority "media"): a row per image file, its id
 * the row's order, its _data the file path; the content uri opens the file (null once it is gone). Also writes the small
 * PNG files the tests use into the app's external Pictures folder.
 */
public class MediaStoreHost extends ContentProvider {
    /**
     * Index i holds the path of row id i + 1. The list is static so the helpers and the provider
     * instance Robolectric creates share it.
     */
    static final List<String> paths = new ArrayList<>();

    public static void install() {
        paths.clear();
        // FileProvider keeps each authority's folders for the process; each test has its own folders.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        Robolectric.setupContentProvider(MediaStoreHost.class, MediaStore.AUTHORITY);
    }

    /** A w x h PNG in the Pictures folder; with rotate90 it carries EXIF orientation 6 (eXIf chunk). */
    public static File png(String name, int w, int h, boolean rotate90) throws IOException {
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        File file = new File(dir, name);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // ImageIO writes a complete black PNG, whose bytes are then split around the place where
        // the eXIf chunk goes.
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", out);
        // The first 33 bytes are the 8-byte signature plus IHDR's 4-byte length, 4-byte type, 13
        // data bytes and 4-byte CRC.
        byte[] png = out.toByteArray();
        try (FileOutputStream f = new FileOutputStream(file)) {
            f.write(png, 0, 33);                                  // signature + IHDR
            if (rotate90) {                                       // TIFF: big endian, one IFD entry Orientation=6
                byte[] tiff = {'M', 'M', 0, 42, 0, 0, 0, 8, 0, 1, 1, 18, 0, 3, 0, 0, 0, 1, 0, 6, 0, 0, 0, 0, 0, 0};
                // A chunk is length, type, data and CRC: 12 bytes of framing plus the 26 TIFF
                // bytes, 38 in all. After the puts the position sits at 34, leaving the last 4
                // bytes for the CRC.
                ByteBuffer chunk = ByteBuffer.allocate(12 + tiff.length).putInt(tiff.length).put("eXIf".getBytes()).put(tiff);
                CRC32 crc = new CRC32();
                // The CRC covers the type and data only, so it starts after the length field at
                // offset 4 and spans 4 + 26 = 30 bytes.
                crc.update(chunk.array(), 4, 4 + tiff.length);
                f.write(chunk.putInt((int) crc.getValue()).array());
            }
            // The rest of ImageIO's output follows, so the eXIf chunk sits between IHDR and the
            // image data.
            f.write(png, 33, png.length - 33);
        }
        return file;
    }

    /** The file's MediaStore row, added as the media scanner would. */
    public static Uri add(File file) {
        paths.add(file.getAbsolutePath());
        // The id is the list size after the append, so the first file added gets 1, matching the
        // 1-based rows that query returns.
        Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, paths.size());
        // Each open of the uri opens the file anew, so a file deleted after add yields a null
        // stream rather than old bytes.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(uri, () -> {
            try {
                return new FileInputStream(file);                 // opened as the provider's file would be
            } catch (FileNotFoundException e) {
                return null;
            }
        });
        return uri;
    }

    @Override public boolean onCreate() { return true; }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA});
        for (int id = 1; id <= paths.size(); id++) {
            // A numeric last segment, as in .../media/2, selects that row only; the collection uri
            // ends in a word and so matches every row.
            boolean row = !uri.getLastPathSegment().matches("\\d+") || ContentUris.parseId(uri) == id;
            // When selection args are given, the first one must equal the row's path exactly,
            // whatever the selection text says.
            if (row && (args == null || args[0].equals(paths.get(id - 1)))) cursor.addRow(new Object[]{id, paths.get(id - 1)});
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) { return add(new File(values.getAsString(MediaStore.Images.Media.DATA))); }

    @Override public String getType(Uri uri) { return "image/png"; }
    @Override public int delete(Uri uri, String s, String[] a) { return 0; }
    @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
}
