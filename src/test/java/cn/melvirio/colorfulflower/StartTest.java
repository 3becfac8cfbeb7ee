/*
 * Two start-up checks: a fresh install goes from the splash to the login screen, and the generated
 * R ids agree with the resource table the test runtime loads.
 */
package cn.melvirio.colorfulflower;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.content.res.Resources;


import cn.melvirio.colorfulflower.activity.LaActivity;
import cn.melvirio.colorfulflower.activity.LoginActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/** A fresh install shows the splash, then the login screen. */
	@Test
	public void freshInstallReachesLoginAfterSplash() throws Exception {
		LaActivity splash = Robolectric.buildActivity(LaActivity.class).setup().get();
		Intent next = Jobs.nextStarted(splash);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	/** Every field of the given R that names an existing resource keeps its id. */
	@Test
	public void givenResourceIdsMatchTheResourceTable() throws Exception {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		int checked = 0;
		for (Class<?> type : R.class.getClasses()) {
			// Styleable fields hold attribute arrays and indexes rather than resource ids, so they
			// are skipped.
			if (type == R.styleable.class) {
				continue;
			}
			for (Field field : type.getFields()) {
				int id = res.getIdentifier(field.getName(), type.getSimpleName(), "cn.melvirio.colorfulflower");
				// An id of 0 means no resource has that name and type, and such fields are
				// skipped.
				if (id != 0) {
					assertEquals(type.getSimpleName() + "." + field.getName(), field.getInt(null), id);
					checked++;
				}
			}
		}
		// Requiring more than 50 matches stops the test from passing when lookups find nothing at
		// all.
		assertTrue("only " + checked + " resources found", checked > 50);
	}
}
