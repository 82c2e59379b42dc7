package com.telrirex.vendeya;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import standin.rest.PosRestServer;

/**
 * The start command (`bash build.sh start`), not a test of its own: starts the program from its
 * real Application and the launcher activity of the manifest, then saves what the screen shows to
 * target/screenshots/start.png and prints the visible texts (also in start.txt).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartProgram {

    @Test
    public void start() throws Exception {
        if (!"com.telrirex.vendeya.VendeYAApplication".equals(RuntimeEnvironment.getApplication().getClass().getName())) {
            throw new AssertionError("The program's Application, VendeYAApplication, is not in the build yet: it sets up"
                    + " the payment SDK through app.login.SdkFacade, which waits on the SDK parts still out of the"
                    + " build (see README, Left out of the build).");
        }
        app.login.SdkProcess.lifecycle(); // the manifest's startup provider, which Robolectric does not start: the first screen starts the SDK
        // The REST server stand-in on this machine; the app's base URL setting points at it.
        PosRestServer rest = PosRestServer.start(0);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("rest_base_url", rest.baseUrl()).commit();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        if (found.isEmpty()) {
            throw new AssertionError("No launcher activity is in the build yet: the manifest declares none"
                    + " (the POS start screens have not landed).");
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher;
        try {
            launcher = (Class<? extends Activity>) Class.forName(found.get(0).activityInfo.name);
        } catch (ClassNotFoundException e) {
            throw new AssertionError("The launcher " + found.get(0).activityInfo.name + " is not in the build yet: it"
                    + " opens the POS screens that wait on the card payment screens (see README, Left out of the build).");
        }
        Activity activity = Robolectric.buildActivity(launcher, main).setup().get();
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screenshots");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "start.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        String shown = RuntimeEnvironment.getApplication().getClass().getName() + " started "
                + launcher.getName() + "; the screen shows:\n  " + String.join("\n  ", texts) + "\n";
        Files.write(new File(dir, "start.txt").toPath(), shown.getBytes(StandardCharsets.UTF_8));
        System.out.println(shown + "Picture: " + new File(dir, "start.png").getAbsolutePath());
        rest.stop();
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
