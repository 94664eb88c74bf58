package com.ixdenia;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.ixdenia.mobile.activity.MainActivity;
import com.ixdenia.test.AppTest;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command: starts the stub servers, opens MainActivity under Robolectric, prints
 * what the screen shows and writes target/screenshots/main.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        MainActivity main = startMain();
        waitFor("Home", () -> texts(main.findViewById(com.ixdenia.android.R.id.content)).size() > 4);
        idle(1500);
        View decor = main.getWindow().getDecorView();
        System.out.println("Screen shows: " + texts(decor));
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/screenshots/main.png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}
