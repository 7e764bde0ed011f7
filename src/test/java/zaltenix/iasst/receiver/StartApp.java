/*
 * Runs the launcher against a fresh local server and waits for the first screen after it. It
 * prints that screen's class and texts, then draws its decor view into a bitmap saved as
 * target/start.png. NATIVE graphics mode lets Canvas drawing produce real pixels.
 */
package zaltenix.iasst.receiver;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import zaltenix.iasst.TestSupport;

/**
 * The start command (README): the local server, then the launcher under Robolectric; prints what
 * the first screen shows and draws it into target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        String url = TestSupport.server().url();
        System.out.println("local server: " + url);
        Activity launcher = TestSupport.launch(url);
        // Waits until the current screen is no longer the launcher activity itself.
        TestSupport.waitFor("the first screen", () -> TestSupport.screen() != launcher);
        System.out.println("screen: " + TestSupport.screen().getClass().getName());
        System.out.println("texts: " + TestSupport.texts());

        View root = TestSupport.screen().getWindow().getDecorView();
        // Sized to the laid-out decor view; a width or height of zero would make createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        // Creates the target folder when it is missing; if it already exists, mkdirs only returns
        // false.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + png.getAbsolutePath());
    }
}
