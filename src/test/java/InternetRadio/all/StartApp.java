package InternetRadio.all;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * The start: launches the app against the stand-in server until the main screen shows, opens the
 * tab given by -Dtab=0..3, prints the screen's texts and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		AppRun.serve();
		SolteTroMainActivity screen = AppRun.launch(new ArrayList<String>());
		String tab = System.getProperty("tab");
		if (tab != null) {
			// The tab buttons' ids are taken as consecutive from tab_bt_1, so -Dtab=2 clicks
			// tab_bt_1 + 2. A value that is not a number, or is outside 0..3, fails here.
			screen.findViewById(R.id.tab_bt_1 + Integer.parseInt(tab)).performClick();
			AppRun.run(3000);
		}
		View root = screen.getWindow().getDecorView();
		for (String s : AppRun.texts(root)) {
			System.out.println(s);
		}
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		// The target directory must already exist, or FileOutputStream throws before the picture
		// is written.
		FileOutputStream out = new FileOutputStream("target/screen.png");
		shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
