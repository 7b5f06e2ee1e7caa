package app;

import android.app.Activity;

import app.Ui.ui.SplashScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (README): launches SplashScreen in Robolectric and follows each screen that the app
 * opens, printing the screen and the texts it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        Host.createService();
        Activity screen = Robolectric.buildActivity(SplashScreen.class).setup().get();
        while (screen != null) {
            System.out.println("== " + screen.getClass().getSimpleName());
            for (String text : Host.texts(screen)) {
                System.out.println("   " + text);
            }
            screen = Host.next();
        }
    }
}
