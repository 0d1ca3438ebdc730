/*
 * Click handler that starts a view intent for a fixed web address with the context it was built
 * from, so the page opens in whatever app handles such links.
 */
package net.mivorio.dev285528.app313612;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens the developer's web page from the about dialog's logo and banner.
 */
final class AboutLinkClickListener implements View.OnClickListener {
    final Context context;

    AboutLinkClickListener(final Context context) {
        this.context = context;
    }

    @Override
    public final void onClick(final View view) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://profiles.example/appdev")));
    }
}
