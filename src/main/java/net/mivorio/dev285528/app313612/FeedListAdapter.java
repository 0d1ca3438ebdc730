/*
 * Binds each row of the items cursor to a list row and, where the row layout has a thumbnail,
 * starts a background image load. The ImageView's tag holds the address the view should show,
 * which ties bindView and ThumbnailTask together across recycled rows.
 */
package net.mivorio.dev285528.app313612;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.widget.ResourceCursorAdapter;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.util.Date;

/** The feed's entries as list rows: title, relative date, plain-text description and, on media rows, the thumbnail. */
final class FeedListAdapter extends ResourceCursorAdapter {
    private final boolean showThumbnails;

    FeedListAdapter(Context context, int rowLayout, Cursor cursor, boolean showThumbnails) {
        // Flags 0 registers no content observer, so new rows appear only when the cursor is
        // replaced.
        super(context, rowLayout, cursor, 0);
        this.showThumbnails = showThumbnails;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ((TextView) view.findViewById(R.id.title)).setText(cursor.getString(cursor.getColumnIndexOrThrow("title")));
        String pubDate = cursor.getString(cursor.getColumnIndexOrThrow("pubdate"));
        Date date = DateParser.parse(pubDate);
        ((TextView) view.findViewById(R.id.date)).setText(date != null ? DateParser.formatRelative(date, new Date()) : pubDate);
        String description = cursor.getString(cursor.getColumnIndexOrThrow("description"));
        ((TextView) view.findViewById(R.id.description)).setText(Html.fromHtml(description == null ? "" : description).toString().trim());

        ImageView thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
        if (thumbnail != null) {
            String url = cursor.getString(cursor.getColumnIndexOrThrow("image_url"));
            if (!showThumbnails || url == null || url.equals("")) {
                // With the tag cleared, a load still running for this recycled view no longer
                // matches, so its result is dropped.
                thumbnail.setTag(null);
                thumbnail.setImageDrawable(null);
                thumbnail.setVisibility(View.GONE);
            } else {
                thumbnail.setVisibility(View.VISIBLE);
                // A rebind with the same address keeps the image already shown or loading instead
                // of fetching it again.
                if (!url.equals(thumbnail.getTag())) {
                    thumbnail.setTag(url);
                    // Cleared first so a recycled row does not show the previous entry's image
                    // while the new one loads.
                    thumbnail.setImageDrawable(null);
                    new ThumbnailTask(thumbnail, url).execute();
                }
            }
        }
    }

    /** Loads a thumbnail off the UI thread; shown only if the row still stands for the same address. */
    private static final class ThumbnailTask extends AsyncTask<Void, Void, Bitmap> {
        private final ImageView view;
        private final String url;

        ThumbnailTask(ImageView view, String url) {
            this.view = view;
            this.url = url;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            try {
                InputStream in = new URL(url).openStream();
                try {
                    return BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }
            } catch (Exception e) {
                // Any failure ends as null and leaves the view empty; decodeStream also returns
                // null for a body that is not an image.
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // The view may have been rebound to another entry meanwhile, and the tag check keeps a
            // late image from landing there.
            if (bitmap != null && url.equals(view.getTag())) {
                view.setImageBitmap(bitmap);
            }
        }
    }
}
