/*
 * Picks the activity to start: the package's launcher activity, or the class named by the screen
 * property. It builds that activity through its full lifecycle and lets the host run for three
 * seconds so feeds and services can deliver. The window is then laid out at a fixed 480 by 800
 * pixels. The view tree is walked to print the visible text and drawn into a bitmap that is saved
 * as a PNG. Nothing is asserted, so only an exception makes the run fail.
 */
package net.mivorio.dev285528.app313612;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * Starts the app in its host, Robolectric, as Android does from the app's icon (or the screen named by
 * -Dscreen=Name), runs the services it starts or binds, then prints the screen's visible texts and writes a
 * screenshot to target/screen-NAME.png. It asserts nothing: it is the app's start, not a test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRunner {

    @Test
    public void start() throws Exception {
        FeedHost.start();
        android.app.Application app = RuntimeEnvironment.getApplication();
        AppHost host = new AppHost();
        // An empty value, the default, means start as the launcher would.
        String screen = System.getProperty("screen", "");
        Intent intent;
        if (screen.isEmpty()) {
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(app.getPackageName());
            List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launcher, 0);
            // Takes the first launcher activity found; get(0) throws when the package declares
            // none.
            intent = launcher.setClassName(app, found.get(0).activityInfo.name)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            // The name is relative to the app's package, so Podcast7897 becomes the package name
            // plus .Podcast7897; Class.forName throws if there is no such class.
            intent = new Intent(app, Class.forName(app.getPackageName() + "." + screen));
        }
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // The condition never holds, so this always waits the full 3000 ms.
        host.waitFor(() -> false, 3000);

        String name = type.getSimpleName();
        System.out.println("== " + name + ": " + activity.getTitle());
        View root = activity.getWindow().getDecorView();
        // Exact measure specs force the 480x800 size so the layout matches the bitmap drawn below.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target folder must already exist, or FileOutputStream throws.
        File file = new File("target/screen-" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: " + file.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // A view that is INVISIBLE or GONE is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Any TextView subclass, such as a Button, counts; empty texts are not printed.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
