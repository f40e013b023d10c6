package InternetRadio.all;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void firstStartShowsTheGuideThenTheHomeTabWithTheServersRows() throws Exception {
		AppRun.serve();
		List<String> path = new ArrayList<String>();
		SolteTroMainActivity main = AppRun.launch(path);
		assertEquals(Arrays.asList("Welcome", "IntroduceActivity", "SolteTroMainActivity"), path);
		assertTrue(AppRun.texts(main.getWindow().getDecorView()).contains("热门电台"));

		path.clear();
		AppRun.launch(path);
		assertEquals(Arrays.asList("Welcome", "SolteTroMainActivity"), path);
	}
}
