package viral.farkle.farklemobile;


import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import standin.FoxServer;
import standin.GameApiServer;
import standin.StoreBilling;

/**
 * The README's start command (mvn -Pstart test): starts the game API and multiplayer stand-ins,
 * launches the manifest's launcher activity at 800x480, lets it run a few seconds, saves a picture
 * of the screen as target/start.png and prints the texts shown.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		FoxServer fox = new FoxServer(0);
		fox.start();
		GameApiServer api = new GameApiServer(0);
		api.setFoxServer("127.0.0.1", fox.getPort());
		api.start();
		System.setProperty("farkle.server", "http://127.0.0.1:" + api.getPort() + "/");
		// The host's part: the store app serves the billing binder that Shop binds.
		TestApp.storeServes(new StoreBilling());

		FarkleMobile app = Robolectric.buildActivity(FarkleMobile.class).setup().get();
		for (int i = 0; i < 30; i++) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
		}

		View screen = app.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		File file = new File(System.getProperty("start.picture", "target/start.png"));
		try (FileOutputStream out = new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		List<String> texts = new ArrayList<String>();
		Screens.texts(screen, texts);
		System.out.println("Screen " + screen.getWidth() + "x" + screen.getHeight() + " saved to " + file);
		System.out.println("Texts shown: " + texts);
		api.stop();
		fox.stop();
	}
}
