package cn.melvirio.colorfulflower;

import static org.junit.Assert.assertNotNull;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.content.Intent;

import cn.melvirio.colorfulflower.activity.LaActivity;

/**
 * The start command's launcher: does the host's part only. It starts the stand-in web service,
 * launches LaActivity, lets the splash's time pass, follows the activity it starts and saves a
 * picture of the screen reached to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

	@Test
	public void launch() throws Exception {
		Jobs.startStandIn();
		Activity splash = Robolectric.buildActivity(LaActivity.class).setup().get();
		Intent next = Jobs.nextStarted(splash);
		assertNotNull(next);
		Activity reached = Robolectric.buildActivity(
				Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		Jobs.idleFor(3000);
		File png = Jobs.screenshot(reached, new File("target/screen.png"));
		System.out.println("Reached " + reached.getClass().getSimpleName() + "; screen saved to " + png.getPath());
	}
}
