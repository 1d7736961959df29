package ru.dratavo.droidcashcore;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.FileOutputStream;
import java.io.OutputStream;

import ru.dratavo.droidcashcore.hal.vendor.apos_a8.DeviceHelper;
import standin.UsdkDeviceService;

/**
 * The start command, not a test (surefire runs it only when named): starts the app under its host
 * as the terminal -Dproduct names (default: a plain device), shows MainActivity, starts
 * CashcoreService with the comma-separated -Dargs, prints the log view and saves the screen as
 * target/screen.png.
 * mvn -B test -Dtest=StartApp -Dproduct=KS8223 -Dargs=--port,9100
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StartApp {

    @Test
    public void start() throws Exception {
        final String product = System.getProperty("product", "generic");
        if ("APOS A8".equals(product)) {
            TestHost.installService(DeviceHelper.USDK_SERVICE, new UsdkDeviceService());
        }
        final MainApplication app = TestHost.start(product);
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final String args = System.getProperty("args", "");
        final ServiceController<CashcoreService> service = Robolectric.buildService(CashcoreService.class,
                new Intent(app, CashcoreService.class)
                        .putExtra("args", args.isEmpty() ? new String[0] : args.split(",")));
        service.create().startCommand(0, 1);
        final TextView log = activity.findViewById(R.id.tvLog);
        final int argCount = args.isEmpty() ? 0 : args.split(",").length;
        TestHost.idleUntil(() -> log.getText().toString().split("\n").length > argCount);
        System.out.println("---- log view (" + product + ") ----\n" + log.getText());

        final View screen = activity.getWindow().getDecorView();
        final Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (OutputStream out = new FileOutputStream("target/screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        service.destroy();
    }
}
