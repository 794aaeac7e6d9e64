/*
 * Drives the shake-to-charge app under Robolectric, checking how its menu, charge mode, game mode,
 * torch and quit button respond to clicks, battery broadcasts and accelerometer events. Each test
 * starts SplashScreen through the start helper and feeds input through the battery, shake and
 * click helpers. Each helper either runs the main looper or sends straight to the listeners, so
 * its effects land before the asserts. The tests then read views, static fields, preferences, the
 * shadow vibrator and the shadow camera. setUp must run first, since it zeroes the screen's shared
 * statics and registers an accelerometer.
 */
package com.rentano.shakeenergy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.security.Permission;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ShakeEnergyTest {
	private Context app;
	private ActivityController<SplashScreen> controller;
	private SplashScreen screen;

	@Before
	public void setUp() {
		// SplashScreen's statics live as long as Robolectric's class loader, across tests
		SplashScreen.click = 0;
		SplashScreen.game = 0;
		SplashScreen.batterie = 0;
		SplashScreen.record = 0;
		SplashScreen.max_acc = 0;
		app = RuntimeEnvironment.getApplication();
		// Registers an accelerometer with the shadow sensor manager before any screen starts, so
		// the screen finds one when it registers its listener.
		shadowOf(sensorManager()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
	}

	private SensorManager sensorManager() {
		return (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
	}

	private void start() {
		// setup() takes the activity through create, start, post-create, resume and visible, so
		// the screen is resumed and listening before a test touches it.
		controller = Robolectric.buildActivity(SplashScreen.class).setup();
		screen = controller.get();
	}

	private void battery(int level) {
		// Idling the main looper right after the broadcast lets the registered receiver handle it
		// before the caller asserts.
		app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void shake(float x, float y, float z) {
		// The event goes synchronously to every registered listener, so no looper idle is needed;
		// the values are x, y and z in the order given.
		shadowOf(sensorManager()).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
				.setValues(new float[] {x, y, z}).build());
	}

	/** Clicks a view and lets its 500 ms fade run out. */
	private void click(int id) {
		screen.findViewById(id).performClick();
		// The 100 ms beyond the fade is margin, so visibilities set when the animation ends are
		// already in place.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
	}

	private String text(int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private boolean shown(int id) {
		return screen.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private long lastVibration() {
		// Returns the duration of the latest vibrate call, or 0 if there was none; tests expect 30
		// for a charging shake and 500 for a full battery.
		return shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds();
	}

	private Camera camera() {
		// Reads the screen's private camera field by name, so renaming that field breaks every
		// camera check.
		return ReflectionHelpers.getField(screen, "cam");
	}

	private void assertMenu() {
		// The menu state has all four menu buttons visible and the charge gauge, its needle and
		// the percent text hidden.
		assertTrue(shown(R.id.button2) && shown(R.id.button) && shown(R.id.btn_game) && shown(R.id.btn_quitter));
		assertFalse(shown(R.id.imageView8) || shown(R.id.imageView9) || shown(R.id.textView5));
	}

	@Test
	public void launchShowsSplashThenResolvesToMainScreen() throws InterruptedException {
		MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
		// the splash's timer thread starts the next screen, then finishes it
		for (int i = 0; i < 100 && !splash.isFinishing(); i++) {
			Thread.sleep(50);
		}
		assertTrue(splash.isFinishing());
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals("com.tutorial.CLEARSCREEN", next.getAction());
		// Resolving through the package manager also checks that the manifest maps this action to
		// SplashScreen.
		ResolveInfo info = app.getPackageManager().resolveActivity(next, 0);
		assertEquals(SplashScreen.class.getName(), info.activityInfo.name);
		screen = Robolectric.buildActivity(SplashScreen.class, next).setup().get();
		assertMenu();
	}

	@Test
	public void mainScreenLoadsRecordFontsAdAndCamera() {
		// commit writes synchronously, so the record is stored before onCreate loads it.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putFloat("record", 12f).commit();
		start();
		assertEquals(12f, SplashScreen.record, 0f);
		// assertSame requires the screen to apply its own typeface fields, not equal copies.
		assertSame(screen.tff_bold, ((TextView) screen.findViewById(R.id.textView2)).getTypeface());
		assertSame(screen.tff, ((TextView) screen.findViewById(R.id.button2)).getTypeface());
		assertTrue(((ViewGroup) screen.findViewById(R.id.lin_pub)).getChildAt(0) instanceof AdView);
		assertTrue(shadowOf(camera()).isPreviewing());
		assertMenu();
		assertFalse(shown(R.id.textView3) || shown(R.id.button3) || shown(R.id.imageView2));
		controller.pause().stop().destroy();
		assertTrue(shadowOf(camera()).isReleased());
	}

	@Test
	public void batteryLevelIsTakenOnceAfterEachStart() {
		start();
		// Only the first broadcast after a start is taken, so the later 70 is ignored and 42
		// stays.
		battery(42);
		battery(70);
		assertEquals(42, SplashScreen.batterie, 0);
		// Going through restart and start again rearms the one-time read, so the next broadcast of
		// 70 is accepted.
		controller.pause().stop().restart().start().resume();
		battery(70);
		assertEquals(70, SplashScreen.batterie, 0);
	}

	@Test
	public void chargeModeShowsGaugeAndLevelToCharge() {
		start();
		battery(40);
		click(R.id.button2);
		assertTrue(shown(R.id.imageView8) && shown(R.id.imageView9));
		assertFalse(shown(R.id.button) || shown(R.id.btn_game) || shown(R.id.button2));
		// Expected rotations follow 1.8 degrees per percent: 40 gives 72 here, and 40.1 gives
		// 72.18 below.
		assertEquals(72f, screen.findViewById(R.id.imageView9).getRotation(), 0.01f);
		// The text shows 100 minus the level as a float, so 100 − 40 gives 60.0.
		assertEquals("Poucentage de batterie à recharger : 60.0%", text(R.id.textView5));
	}

	@Test
	public void shakesChargeOnlyWhenStrongEnough() {
		start();
		battery(40);
		click(R.id.button2);
		// A z reading of 150 with small x and y leaves the level at 40 and starts no vibration.
		shake(10, 10, 150);
		assertEquals(40, SplashScreen.batterie, 0);
		assertEquals(0, lastVibration());
		shake(25, 0, 0);
		shake(0, 25, 0);
		// After one strong x shake and one strong y shake the level is 40.1, while the label drops
		// the fraction and shows 40 with a leading space.
		assertEquals(40.1, SplashScreen.batterie, 1e-9);
		assertEquals(" 40%", text(R.id.textView));
		assertEquals(72.18f, screen.findViewById(R.id.imageView9).getRotation(), 0.01f);
		assertEquals(30, lastVibration());
		int shakes = PreferenceManager.getDefaultSharedPreferences(app).getInt("nbr", -1);
		// A z reading of 250 raises the saved count under the nbr key by exactly one, compared
		// before and after.
		shake(0, 0, 250);
		assertEquals(shakes + 1, PreferenceManager.getDefaultSharedPreferences(app).getInt("nbr", -1));
	}

	@Test
	public void fullBatteryReturnsToMenu() {
		start();
		battery(100);
		click(R.id.button2);
		shake(25, 0, 0);
		// At level 100 a strong shake vibrates for 500 ms instead of 30, shows the full toast and
		// leaves charge mode.
		assertEquals(500, lastVibration());
		assertEquals("Batterie complètement chargée !", ShadowToast.getTextOfLatestToast());
		assertMenu();
		// Back in the menu, shakes no longer charge, so the level stays at 100.
		shake(25, 0, 0);
		assertEquals(100, SplashScreen.batterie, 0);
	}

	@Test
	public void sensorListenerFollowsResumeAndPause() {
		start();
		assertTrue(shadowOf(sensorManager()).hasListener(screen.mySensorListener));
		controller.pause();
		assertFalse(shadowOf(sensorManager()).hasListener(screen.mySensorListener));
	}

	@Test
	public void torchSwitchesFlashMode() {
		start();
		// the shadow camera hands out its own parameters: drop them, so that only setParameters shows
		ReflectionHelpers.setField(shadowOf(camera()), "parameters", null);
		click(R.id.button);
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera().getParameters().getFlashMode());
		assertEquals("Lampe torche allumée", ShadowToast.getTextOfLatestToast());
		click(R.id.button);
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera().getParameters().getFlashMode());
		assertEquals("Lampe torche éteinte", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void gameKeepsAndSavesTheHighestReading() {
		start();
		click(R.id.btn_game);
		assertTrue(shown(R.id.imageView8) && shown(R.id.imageView2) && shown(R.id.button3) && shown(R.id.button4));
		// 19.6133 is twice 9.80665, standard gravity, so the two readings are 2 G and then 1 G.
		shake(19.6133f, 0, 0);
		assertEquals(30, lastVibration());
		shake(0, 9.80665f, 0);
		// The record keeps the higher first reading, while the current label shows only the latest
		// one.
		assertEquals("Record : 2 G", text(R.id.textView3));
		assertEquals("Actuel : 1 G", text(R.id.textView4));
		// The gauge shows about 35.99 degrees for 1 G, and the record needle 71.98 for 2 G, twice
		// as far.
		assertEquals(35.99f, screen.findViewById(R.id.imageView9).getRotation(), 0.01f);
		assertEquals(71.98f, screen.findViewById(R.id.imageView2).getRotation(), 0.01f);
		controller.pause().stop().destroy();
		// Zeroing the static before a fresh start shows that the record comes back from storage,
		// not from memory.
		SplashScreen.record = 0;
		start();
		assertEquals(19.6133f, SplashScreen.record, 1e-4f);
	}

	@Test
	public void resetPutsRecordBackToZero() {
		start();
		click(R.id.btn_game);
		shake(30, 0, 0);
		click(R.id.button3);
		assertEquals(0f, SplashScreen.record, 0f);
		// Reset zeroes both the record value and its needle.
		assertEquals(0f, screen.findViewById(R.id.imageView2).getRotation(), 0f);
	}

	@Test
	public void leavingTheGameReturnsToMenu() {
		start();
		click(R.id.btn_game);
		click(R.id.button4);
		assertMenu();
		assertFalse(shown(R.id.imageView2) || shown(R.id.textView3) || shown(R.id.button4));
		float record = SplashScreen.record;
		// Once the game is left, a strong shake no longer changes the record.
		shake(30, 0, 0);
		assertEquals(record, SplashScreen.record, 0f);
	}

	@Test
	public void quitLeavesChargeModeThenExits() {
		start();
		click(R.id.button2);
		// From charge mode the first quit click only returns to the menu and leaves the click
		// counter at zero.
		click(R.id.btn_quitter);
		assertMenu();
		assertEquals(0, SplashScreen.click);
		// The manager turns System.exit into an exception that carries the status, so the test
		// survives the second quit click. checkPermission is left empty so that installing the
		// manager and other permission checks do not throw.
		SecurityManager manager = new SecurityManager() {
			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}

			@Override
			public void checkPermission(Permission permission) {
			}
		};
		System.setSecurityManager(manager);
		try {
			screen.findViewById(R.id.btn_quitter).performClick();
			fail("no exit");
		} catch (SecurityException e) {
			assertEquals("exit 1", e.getMessage());
		} finally {
			// Removed in finally so later tests run without the exit trap.
			System.setSecurityManager(null);
		}
		// Besides exiting with status 1, the quit also kills the app's own process.
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void backKeyIsIgnored() {
		start();
		screen.onBackPressed();
		// Back is swallowed, so the screen is not finishing afterwards.
		assertFalse(screen.isFinishing());
	}
}
