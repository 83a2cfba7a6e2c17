/*
 * Walks a picture through the check-in photo screens: ImageCrop takes or picks a picture, sends it
 * to the system cropper and rotates or flips it; ImageFilter applies GPUImage filters;
 * ImageSticker places stickers by touch and writes the result whose path CheckinCurrent_Image
 * uploads. All of them share Data.fileTempImage, pointed before each test at
 * Pictures/Singha/imgTmp.jpg. The tests play the camera, cropper and gallery by writing JPEGs with
 * photo and answering activity results. Sticker positions are read by drawing the display onto a
 * Canvas that records, for each bitmap height, the centre and the x axis the sticker is drawn
 * with.
 */
package com.obrinia.singhasamran;

import static org.junit.Assert.*;
import static android.view.MotionEvent.*;
import static com.obrinia.singhasamran.CheckinUploadTest.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.ConfigurationInfo;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.*;
import android.view.animation.*;
import android.widget.*;

import com.obrinia.lib.ManageData;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.*;

import javax.imageio.ImageIO;

import jp.co.cyberagent.android.gpuimage.*;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class PhotoTest extends ScreenTestBase {

	File pictures;

	@Before
	public void storage() {
		// PrivilegeDetails makes Pictures/Singha; Data keeps the photo there.
		pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		// mkdirs creates the folder if it is missing, so files can be written there before any
		// screen has run.
		new File(pictures, "Singha").mkdirs();
		// Data.fileTempImage is static, so each test points it back at the same file.
		Data.fileTempImage = new File(pictures, "Singha/imgTmp.jpg");
	}

	/** A JPEG as a camera or crop writes it: left half red, right half blue. */
	static void photo(File file, int w, int h) throws Exception {
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		// Columns left of w / 2 are red and the rest blue; with w 40, columns 0 to 19 are red.
		// Flips then show as swapped colours.
		for (int x = 0; x < w; x++)
			for (int y = 0; y < h; y++)
				image.setRGB(x, y, x < w / 2 ? 0xFF0000 : 0x0000FF);
		// JPEG is lossy, which is why the checks use thresholds such as > 200 rather than exact
		// colours.
		ImageIO.write(image, "jpg", file);
	}

	ImageCrop cropFrom(int button) throws Exception {
		// Add-picture and then the given button make the check-in screen start ImageCrop, which is
		// built from that Intent.
		CheckinCurrent_Image checkin = open(CheckinCurrent_Image.class, place("true"));
		checkin.findViewById(R.id.checkin_add_picture).performClick();
		checkin.findViewById(button).performClick();
		return Robolectric.buildActivity(ImageCrop.class, next(checkin)).setup().get();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // the flips are checked in the pixels shown
	public void takePhotoCropRotateFlipAndNext() throws Exception {
		ImageCrop crop = cropFrom(R.id.social_takephoto_button);
		Uri temp = Uri.fromFile(Data.fileTempImage);
		Intent camera = shadowOf(crop).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		assertEquals(temp, camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		// The camera was told to write to the temp file, so a 400x300 photo is written there
		// before answering OK.
		photo(Data.fileTempImage, 400, 300);
		shadowOf(crop).receiveResult(camera, Activity.RESULT_OK, null);

		Intent cropper = shadowOf(crop).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", cropper.getAction());
		assertEquals(temp, cropper.getData());
		// The cropper works on the same file; a 200x200 square written there is what it hands
		// back.
		photo(Data.fileTempImage, 200, 200);
		shadowOf(crop).receiveResult(cropper, Activity.RESULT_OK, null);
		ImageView shown = crop.findViewById(R.id.imageViewDraw);
		Bitmap pic = ((BitmapDrawable) shown.getDrawable()).getBitmap(); // the cropped square
		// Red at x 20 and blue at x 180 on row 100 show the picture unflipped.
		assertTrue(pic.getWidth() == 200 && Color.red(pic.getPixel(20, 100)) > 200 && Color.blue(pic.getPixel(180, 100)) > 200);

		// a second flip gives the plain picture back: red left, blue right
		crop.findViewById(R.id.rotate_imageView4).performClick();
		crop.findViewById(R.id.rotate_imageView4).performClick();
		pic = ((BitmapDrawable) shown.getDrawable()).getBitmap();
		// Samples half of the shorter half-side either side of the centre; for 200x200, w = h =
		// 100 and d = 50, so x 50 and x 150.
		int w = pic.getWidth() / 2, h = pic.getHeight() / 2, d = Math.min(w, h) / 2;
		assertTrue(Color.red(pic.getPixel(w - d, h)) > 200 && Color.blue(pic.getPixel(w + d, h)) > 200);

		// right, right, left: a quarter turn clockwise
		for (int id : new int[] {R.id.rotate_imageView2, R.id.rotate_imageView2, R.id.rotate_imageView1})
			crop.findViewById(id).performClick();
		Transformation turn = new Transformation();
		// The animation's matrix at this moment maps the unit vector (1,0) to (0,1); with y
		// pointing down on screen, that is a 90 degree clockwise turn.
		shown.getAnimation().getTransformation(AnimationUtils.currentAnimationTimeMillis(), turn);
		float[] x = {1, 0};
		turn.getMatrix().mapVectors(x);
		assertArrayEquals(new float[] {0, 1}, x, 1e-4f);

		// a flip keeps the framed view, turned as it was, as the picture, and the view turns no more
		View frame = crop.findViewById(R.id.frameLayout_capture_bg);
		crop.findViewById(R.id.rotate_imageView4).performClick();
		// The flipped bitmap is as wide as the frame, showing the framed view was captured as the
		// picture.
		assertEquals(frame.getWidth(), ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
		shown.getAnimation().getTransformation(AnimationUtils.currentAnimationTimeMillis(), turn);
		x = new float[] {1, 0};
		turn.getMatrix().mapVectors(x);
		// The matrix now leaves (1,0) as it is: no turn is applied any more.
		assertArrayEquals(new float[] {1, 0}, x, 1e-4f);

		// Deleted first so the height read back below comes from the file Next writes, not an
		// older one.
		Data.fileTempImage.delete();
		crop.findViewById(R.id.Imagecheckin_next_button).performClick();
		assertEquals(ImageFilter.class.getName(), next(crop).getComponent().getClassName());
		// Next saves the frame's capture, so the file's height equals the frame's.
		assertEquals(frame.getHeight(), BitmapFactory.decodeFile(Data.fileTempImage.getPath()).getHeight());
	}

	@Test
	public void choosePhotoCropsTheGalleryPick() throws Exception {
		ImageCrop crop = cropFrom(R.id.social_choosephoto_button);
		Intent gallery = shadowOf(crop).getNextStartedActivityForResult().intent;
		// The gallery request wraps the GET_CONTENT intent in EXTRA_INTENT, as a chooser does.
		Intent pick = gallery.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("image/*", pick.getType());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadowOf(crop).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
		// The picked content URI goes on to the cropper as its data.
		assertEquals(picked, shadowOf(crop).getNextStartedActivityForResult().intent.getData());
	}

	/** With the pick cancelled there is no picture, and a flip does not crash. */
	@Test
	public void cancelledPickLeavesNothingToFlip() throws Exception {
		ImageCrop crop = cropFrom(R.id.social_choosephoto_button);
		// A cancelled result with no data leaves no bitmap; the test passes if the rotate and flip
		// clicks throw nothing.
		shadowOf(crop).receiveResult(shadowOf(crop).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		crop.findViewById(R.id.rotate_imageView3).performClick();
		crop.findViewById(R.id.rotate_imageView4).performClick();
	}

	@Test
	public void filterThumbnailsSetTheFilterAndNextOpensStickers() throws Exception {
		photo(Data.fileTempImage, 200, 200);
		ConfigurationInfo gl = new ConfigurationInfo();
		// reqGlEsVersion keeps the major version in the upper 16 bits.
		gl.reqGlEsVersion = 0x20000; // GPUImage needs GL ES 2
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
		ImageFilter screen = open(ImageFilter.class, place("true"));
		GPUImageView image = screen.findViewById(R.id.gpuimage);
		LinearLayout thumbs = screen.findViewById(R.id.LinearLayout_filter);
		// The GPUImage view takes the 200 px width of the photo written above.
		assertEquals(18, thumbs.getChildCount());
		assertEquals(200, image.getLayoutParams().width);
		// Each click replaces the view's filter: thumbnail 11 sets grayscale, thumbnail 2 the RGB
		// filter.
		thumbs.getChildAt(11).performClick();
		assertTrue(image.getFilter() instanceof GPUImageGrayscaleFilter);
		thumbs.getChildAt(2).performClick();
		assertTrue(image.getFilter() instanceof GPUImageRGBFilter);

		// GPUImage's save waits for a GL frame that never comes here: keep it off the shared executor
		ShadowPausedAsyncTask.overrideExecutor(task -> {
			Thread t = new Thread(task);
			t.setDaemon(true);
			// A daemon thread that never ends cannot keep the JVM alive after the tests.
			t.start();
		});
		View save = screen.findViewById(R.id.Imagecheckin_next_button);
		save.performClick();
		// Next is disabled while saving, so a second save cannot start.
		assertFalse(save.isEnabled());
		screen.onPictureSaved(Uri.fromFile(new File(pictures, "Singha/imgTmp.jpg"))); // as GPUImage reports
		assertTrue(save.isEnabled()); // for coming back from the stickers
		assertTrue(screen.findViewById(R.id.Imagecheckin_back_button).isEnabled());
		Intent next = next(screen);
		assertEquals(ImageSticker.class.getName(), next.getComponent().getClassName());
		assertEquals("101", next.getBundleExtra("singha_data").getString("place_id"));
	}

	/**
	 * The sticker display, child 1 of the photo frame; the sticker test sets it before touch or
	 * frame is called.
	 */
	View sandbox;
	/** Where the display draws each sticker, by bitmap height: {centre x, centre y, x axis dx, dy}. */
	final Map<Integer, float[]> drawn = new HashMap<>();

	/** A frame of the display, noting where each sticker is drawn. */
	void frame() {
		// Cleared each frame so a deleted sticker no longer appears.
		drawn.clear();
		// A 1x1 canvas is enough, because only the drawBitmap(Bitmap, Matrix, Paint) calls are
		// recorded, not the pixels.
		sandbox.draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawBitmap(Bitmap b, Matrix m, Paint p) {
				// v starts as the bitmap's centre and the unit x vector; mapPoints moves the
				// centre with translation while mapVectors ignores it, so v ends as centre x, y
				// and axis dx, dy. An unturned, unscaled sticker gives dx 1, dy 0.
				float[] v = {b.getWidth() / 2f, b.getHeight() / 2f, 1, 0};
				m.mapPoints(v, 0, v, 0, 1);
				m.mapVectors(v, 2, v, 2, 1);
				// Keyed by height, so the 96-high disc and the 48-high bar are told apart; two
				// stickers of the same height would overwrite each other.
				drawn.put(b.getHeight(), v);
			}
		});
	}

	void drawnAt(int height, float... expected) {
		// A height not drawn gives null and the assert fails.
		assertArrayEquals(expected, drawn.get(height), 1e-3f);
	}

	/**
	 * Pointer id of the first x, y pair; the ids of the later pairs count up from it.
	 */
	int firstFinger;

	/** Fingers firstFinger, firstFinger + 1, ... at these x, y pairs, then a frame. */
	void touch(int action, float... xy) {
		int n = xy.length / 2;
		PointerProperties[] props = new PointerProperties[n];
		PointerCoords[] coords = new PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new PointerProperties();
			props[i].id = firstFinger + i;
			coords[i] = new PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// A multi-pointer event at time 0 with x and y precision 1 and all other fields zero; for
		// POINTER_DOWN and POINTER_UP the action must carry the pointer index.
		sandbox.dispatchTouchEvent(obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
		frame();
	}

	@Test
	public void stickersDragPinchDeleteAndNextPostsThePicture() throws Exception {
		photo(Data.fileTempImage, 200, 200);
		ImageSticker screen = open(ImageSticker.class, place("true"));
		FrameLayout photoFrame = screen.findViewById(R.id.iv_photo2);
		assertNotNull(photoFrame.getBackground());
		sandbox = photoFrame.getChildAt(1);
		LinearLayout thumbs = screen.findViewById(R.id.LinearLayout_sticker);
		thumbs.getChildAt(0).performClick(); // a 96x96 disc
		thumbs.getChildAt(3).performClick(); // a 96x48 bar
		frame(); // both centred

		View delete = screen.findViewById(R.id.deleteButton);
		// The disc is dragged 12 px at a time along the diagonal from 100,100 to 40,40; drawnAt
		// then expects its centre there with no turn or scale.
		touch(ACTION_DOWN, 100, 100); // the disc is on top
		for (int i = 1; i <= 5; i++)
			touch(ACTION_MOVE, 100 - 12 * i, 100 - 12 * i);
		touch(ACTION_UP, 40, 40);
		drawnAt(96, 40, 40, 1, 0);
		// The delete button shows once a sticker has been touched.
		assertEquals(View.VISIBLE, delete.getVisibility());

		// two fingers on the bar spread to twice the distance while turning 45 degrees clockwise
		touch(ACTION_DOWN, 80, 100);
		// POINTER_DOWN with index 1 shifted into the action's pointer-index bits adds a second
		// finger at 120,100: 40 apart, 20 each side of 100,100.
		touch(ACTION_POINTER_DOWN | (1 << ACTION_POINTER_INDEX_SHIFT), 80, 100, 120, 100);
		for (int i = 1; i <= 5; i++) {
			// At step i the fingers sit h = 20 + 4i either side of 100,100 at 9i degrees; at i =
			// 5, h is 40 and the angle 45, twice the starting distance.
			double a = Math.toRadians(9 * i), h = 20 + 4 * i;
			float dx = (float) (h * Math.cos(a)), dy = (float) (h * Math.sin(a));
			touch(ACTION_MOVE, 100 - dx, 100 - dy, 100 + dx, 100 + dy);
		}
		// Scale 2 turned 45 degrees maps (1,0) to (2 cos 45, 2 sin 45) = (sqrt 2, sqrt 2); the
		// bar's centre stays at 100,100.
		float r = (float) Math.sqrt(2);
		drawnAt(48, 100, 100, r, r);
		// the first finger lifts; the other one drags on
		float e = 100 + 20 * r;
		touch(ACTION_POINTER_UP, 200 - e, 200 - e, e, e);
		// Only finger 1 is left, so the later events give it that id.
		firstFinger = 1;
		// A further 6,6 moves the bar's centre by the same, to 106,106, keeping scale and turn.
		touch(ACTION_MOVE, e + 6, e + 6);
		touch(ACTION_UP, e + 6, e + 6);
		drawnAt(48, 106, 106, r, r);

		delete.performClick(); // deletes the bar, touched last
		frame();
		// Only the 96-high disc is still drawn.
		assertEquals(Collections.singleton(96), drawn.keySet());
		assertEquals(View.INVISIBLE, delete.getVisibility());

		screen.findViewById(R.id.Imagecheckin_next_button).performClick();
		// Next goes back to CheckinCurrent_Image, saves the picture under Pictures/Singha as
		// imgpost_path and removes the temp file.
		Intent back = next(screen);
		assertEquals(CheckinCurrent_Image.class.getName(), back.getComponent().getClassName());
		File post = new File(ManageData.retrievePre(screen, "imgpost_path"));
		assertEquals(new File(pictures, "Singha"), post.getParentFile());
		assertTrue(post.length() > 0);
		assertFalse(Data.fileTempImage.exists());

		prasertDevice("photo-udid-prasert");
		// The returned Intent is built into a check-in screen on a device registered to member 16,
		// so the upload is booked there.
		CheckinCurrent_Image checkin = Robolectric.buildActivity(CheckinCurrent_Image.class, back).setup().get();
		assertNotNull(((ImageView) checkin.findViewById(R.id.checkin_Image_show_post)).getDrawable());
		((EditText) checkin.findViewById(R.id.checkin_current_editText_comment)).setText("With stickers");
		checkin.findViewById(R.id.checkin_current_button).performClick();
		next(checkin);
		JSONObject c = lastCheckin(server.checkins());
		assertEquals("With stickers", c.getString("comment"));
		// A file_size equal to the saved picture's length shows that very file was uploaded.
		assertEquals(post.length(), c.getLong("file_size"));
	}
}
