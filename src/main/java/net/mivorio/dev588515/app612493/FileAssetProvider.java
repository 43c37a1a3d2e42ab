package net.mivorio.dev588515.app612493;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Serves files from the app's assets as JPEG images through content URIs. The URI path, without its leading
 * slash, is the asset path.
 */
public class FileAssetProvider extends ContentProvider {

    private AssetManager assets;

    /**
     * The message includes the full URI rather than only the asset path.
     */
    private static String getOpenErrorMessage(Uri filePath) {
        return MivorioApplication.getInstance().getString(R.string.unable_to_open_file, filePath);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Deletes not allowed!
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        // Every asset is reported as JPEG, whatever its extension, and query returns the same
        // type.
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Inserts not allowed!
        return null;
    }

    @Override
    public boolean onCreate() {
        // The AssetManager is fetched once here; returning true marks the provider as loaded.
        assets = getContext().getAssets();
        return true;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri filePath, String mode)
        throws FileNotFoundException {

        String path = filePath.getPath();
        // No path, or an empty one, names no asset.
        String filePathPortion = (path == null || path.isEmpty()) ? null : path.substring(1);
        if (filePathPortion == null) {
            throw new FileNotFoundException(getOpenErrorMessage(filePath));
        }
        try {
            // openFd only works for assets stored uncompressed in the package; a compressed asset
            // throws here and is reported as FileNotFoundException.
            return assets.openFd(filePathPortion);
        } catch (IOException e) {
            throw new FileNotFoundException(getOpenErrorMessage(filePath));
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) {
        // Only asset file descriptors are served
        return null;
    }

    /**
     * The MIME filter and options are ignored; this opens the same descriptor as openAssetFile.
     */
    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri filePath, String mimeTypeFilter, Bundle opts)
        throws FileNotFoundException {

        String path = filePath.getPath();
        // No path, or an empty one, names no asset.
        String filePathPortion = (path == null || path.isEmpty()) ? null : path.substring(1);
        if (filePathPortion == null) {
            throw new FileNotFoundException(getOpenErrorMessage(filePath));
        }
        try {
            return assets.openFd(filePathPortion);
        } catch (IOException e) {
            throw new FileNotFoundException(getOpenErrorMessage(filePath));
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String path = uri.getPath();
        // No path, or an empty one, names no asset.
        String filePathPortion = (path == null || path.isEmpty()) ? null : path.substring(1);

        // A length of 0 covers an asset that could not be opened and an empty asset alike.
        long assetLength = 0;
        if (filePathPortion != null) {
            try {
                // The descriptor is opened only to read its length and is closed straight away.
                AssetFileDescriptor fd = assets.openFd(filePathPortion);
                if (fd != null) {
                    assetLength = fd.getLength();
                    fd.close();
                }
            } catch (IOException e) {
                // Assets that can't be opened are reported without a size
            }
        }

        String[] columns;
        // The size column is only included when the asset length is known
        if (assetLength == 0) {
            columns = new String[] {
                "_display_name",
                "mime_type",
                "_data",
            };
        } else {
            columns = new String[] {
                "_display_name",
                "_size",
                "mime_type",
                "_data",
            };
        }
        MatrixCursor info = new MatrixCursor(columns);
        if (assetLength == 0) {
            // "_data" holds the last path segment, not a filesystem path.
            info.addRow(new Object[] {uri.getLastPathSegment(), "image/jpeg", uri.getLastPathSegment()});
        } else {
            info.addRow(new Object[] {uri.getLastPathSegment(), assetLength, "image/jpeg",
                uri.getLastPathSegment()});
        }
        return info;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Updates not allowed!
        return 0;
    }
}
