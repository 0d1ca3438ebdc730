package net.mivorio.dev285528.app313612;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

final class AboutDialogHelper {

    static AlertDialog create(Context context) {
        String aboutTitle = context.getString(R.string.about_dialog_title, new Object[]{context.getString(R.string.app_name)});
        // The wrapper applies the AboutDialog style to both the inflated layout and the dialog
        // builder below, so the content and the dialog frame share one theme.
        ContextThemeWrapper contextwrapper = new ContextThemeWrapper(context, R.style.AboutDialog);
        View aboutDialogLayout = View.inflate(contextwrapper, R.layout.about_dialog, null);
        TextView appVersion = (TextView) aboutDialogLayout.findViewById(R.id.app_version);
        // Every view lookup is null-checked, so a layout that lacks any of these views still
        // yields a working dialog with that part left out.
        if (null != appVersion) {
            // Html.fromHtml turns the formatted resource text into a styled span, so markup in the
            // string resource is rendered rather than shown as tags.
            appVersion.setText(Html.fromHtml(context.getString(R.string.about_dialog_app_version, new Object[]{getVersionName(context)})));
        }
        TextView appDevelopedBy = (TextView) aboutDialogLayout.findViewById(R.id.app_developer);
        if (null != appDevelopedBy) {
            // Without LinkMovementMethod the anchor in the rendered HTML would be styled as a link
            // but taps on it would do nothing.
            appDevelopedBy.setMovementMethod(LinkMovementMethod.getInstance());
            appDevelopedBy.setText(Html.fromHtml(context.getString(R.string.about_dialog_developed_by, new Object[]{"<b><a href=\"http://profiles.example/" + "appdev" + "\">" + "appdev" + "</a></b>"})));
            appDevelopedBy.setVisibility(View.VISIBLE);
        }
        TextView buildVersion = (TextView) aboutDialogLayout.findViewById(R.id.build_version);
        if (null != buildVersion) {
            buildVersion.setText(context.getString(R.string.about_dialog_build_version, new Object[]{"4.0.10/311"}));
        }
        TextView copyright = (TextView) aboutDialogLayout.findViewById(R.id.copyright);
        if (null != copyright) {
            copyright.setText(context.getString(R.string.about_dialog_copyright, new Object[]{"2014"}));
        }
        // A single listener instance serves both the logo and the banner.
        AboutLinkClickListener clickListener = new AboutLinkClickListener(context);
        View aboutMivorioSeparator = aboutDialogLayout.findViewById(R.id.about_separator);
        if (null != aboutMivorioSeparator) {
            aboutMivorioSeparator.setVisibility(View.GONE);
        }
        TextView aboutMivorio = (TextView) aboutDialogLayout.findViewById(R.id.about_mivorio);
        if (null != aboutMivorio) {
            aboutMivorio.setMovementMethod(LinkMovementMethod.getInstance());
            aboutMivorio.setText(Html.fromHtml(context.getString(R.string.about_dialog_mivorio_blurb, new Object[]{"<b><a href=\"http://profiles.example/" + "appdev" + "\">Andromo</a></b>"})));
        }
        View mivorioLogo = aboutDialogLayout.findViewById(R.id.mivorio_logo);
        if (null != mivorioLogo) {
            mivorioLogo.setOnClickListener(clickListener);
        }
        View mivorioBanner = aboutDialogLayout.findViewById(R.id.mivorio_banner);
        if (null != mivorioBanner) {
            mivorioBanner.setOnClickListener(clickListener);
        }
        TextView customText = (TextView) aboutDialogLayout.findViewById(R.id.custom_text);
        if (null != customText) {
            customText.setVisibility(View.GONE);
        }
        AnalyticsHelper.getInstance();
        View analyticsNotice = aboutDialogLayout.findViewById(R.id.analytics_notice);
        if (null != analyticsNotice) {
            analyticsNotice.setVisibility(View.GONE);
        }
        // A null listener on the positive button means OK only dismisses the dialog, which
        // AlertDialog does by default.
        return (new AlertDialog.Builder(contextwrapper)).setTitle(aboutTitle).setView(aboutDialogLayout).setPositiveButton(android.R.string.ok, null).setIcon(R.drawable.ic_launcher_icon).create();
    }

    private static String getVersionName(Context context) {
        // Starts empty so that a NameNotFoundException leaves the version line blank instead of
        // failing dialog creation.
        String versionName = "";
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA).versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return versionName;
    }
}
