/*
 * The start: does the device's part under Robolectric and no more. It serves stubs/content as the
 * content server, binds the Play billing stand-in, creates MainActivity, waits until the store
 * list has loaded, prints each row and writes target/store.png. Not a test: the README's start
 * command runs it through main().
 */
package standin;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galratix.beats.MainActivity;
import com.galratix.beats.R;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h560dp")
public class Launcher {

	public static void main(String[] args) {
		Result result = new JUnitCore().run(Launcher.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/** Runs the main looper until done holds, for at most ten seconds. */
	public static void idleUntil(BooleanSupplier done) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(20)) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			shadowOf(android.os.Looper.getMainLooper()).idle();
		}
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** A store row as "title | info | button word". */
	public static String row(View row) {
		return ((TextView) row.findViewById(R.id.titleTextView)).getText() + " | "
				+ ((TextView) row.findViewById(R.id.infoTextView)).getText() + " | "
				+ ((Button) row.findViewById(R.id.actionButton)).getText();
	}

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ContentServer server = new ContentServer(new File("stubs/content"), app.getString(R.string.issue_list_url));
		PlayBillingService.bind(app);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.storeListView);
		idleUntil(() -> {
			for (int i = 0; i < list.getChildCount(); i++) {
				if (((ImageView) list.getChildAt(i).findViewById(R.id.coverImage)).getDrawable() == null)
					return false;
			}
			return list.getChildCount() > 0 && list.getChildCount() == list.getCount();
		});
		for (int i = 0; i < list.getChildCount(); i++) {
			System.out.println(row(list.getChildAt(i)));
		}
		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream("target/store.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screen written to target/store.png");
		server.stop();
	}
}
