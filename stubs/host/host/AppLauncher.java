/*
 * The host's part of a start: Robolectric stands in for Android and starts MainActivity, this class
 * plays the device's GL thread with the GL10 stand-in, shows what is on screen and the log, then
 * presses Back and answers the exit dialog with Yes. It holds no app logic and asserts nothing;
 * README's start command runs it (the test command doesn't).
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.ralnetro.cubepuzzlefree.MainActivity;
import com.syvito.android_jni.mx.MatrixEngineGLView;

import java.time.Duration;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

	@Test
	public void start() {
		ShadowLog.stream = System.out;
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		System.out.println("host: started, on screen:");
		printTree(activity.getWindow().getDecorView(), "  ");

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		MatrixEngineGLView glView = findGLView(activity.getWindow().getDecorView());
		System.out.println("host: after the logo, on screen:");
		printTree(activity.getWindow().getDecorView(), "  ");

		GL10 gl = StandInGL.create();
		System.out.println("host: GL thread: surface created, changed to " + glView.getWidth() + "x" + glView.getHeight() + ", 3 frames");
		glView.onSurfaceCreated(gl, null);
		glView.onSurfaceChanged(gl, glView.getWidth(), glView.getHeight());
		for (int i = 0; i < 3; i++) {
			glView.onDrawFrame(gl);
		}
		shadowOf(Looper.getMainLooper()).idle();

		System.out.println("host: Back pressed");
		activity.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		System.out.println("host: dialog \"" + shadowOf(dialog).getTitle() + "\": " + shadowOf(dialog).getMessage()
				+ " -> " + dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("host: activity finishing = " + activity.isFinishing());
		controller.pause().stop().destroy();
	}

	private static MatrixEngineGLView findGLView(View view) {
		if (view instanceof MatrixEngineGLView) {
			return (MatrixEngineGLView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				MatrixEngineGLView found = findGLView(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static void printTree(View view, String indent) {
		System.out.println(indent + view.getClass().getName() + " " + view.getLeft() + "," + view.getTop()
				+ " " + view.getWidth() + "x" + view.getHeight()
				+ (view.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTree(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
