/*
 * Runs the app under Robolectric with native graphics so views really draw: Host launches
 * SplashActivity and its window is saved as a PNG, then the test waits for the server list, saves
 * whichever activity is on top, and prints every Server row in the default Realm.
 */
package app.quarirex.update;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import io.realm.Realm;

/**
 * The README's start command: launches the app with the stand-ins until the connect screen has
 * its server list, and saves a PNG of each screen under target/screens. The plain test run
 * leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Host host = new Host();
        save(host.launch(SplashActivity.class));
        host.awaitServerList();
        save(host.topActivity());
        // Runs after awaitServerList returns, so it lists only the rows stored by then.
        for (Server server : Realm.getDefaultInstance().where(Server.class).findAll()) {
            System.out.println("Server " + server.getServerNameStr() + " " + server.getServerIp() + " reachable: " + server.isReachable());
        }
        host.close();
    }

    private static void save(Activity activity) throws IOException {
        View view = activity.getWindow().getDecorView();
        // A width or height of zero, as before layout, makes createBitmap throw
        // IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The file is named by activity class, so two saves of the same class leave only the later
        // file.
        File file = new File("target/screens/" + activity.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen " + file);
    }
}
