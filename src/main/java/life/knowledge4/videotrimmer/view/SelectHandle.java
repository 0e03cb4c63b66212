/*
 * Holds one draggable selection handle: its bitmap, its position and the offset of the touch that
 * grabbed it. The static factory builds the pair, with index 0 as the left handle and index 1 as
 * the right one. Width and height are cached from the bitmap when it is assigned, and the static
 * size helpers read them from the list.
 */
package life.knowledge4.videotrimmer.view;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.List;
import java.util.Vector;

import life.knowledge4.videotrimmer.R;

public class SelectHandle {
	/**
	 * Callers set and read these; the class only stores them and never derives one from another.
	 */
	private float posX = 0;	private float posY = 0;private float touchOffset;
	private Bitmap bitmap;
	private int width;
	private int height;
	
	private int index;

	private SelectHandle() {
	}

	public int getIndex() {
		return index;
	}

	private void setIndex(int index) {
		this.index = index;
	}

	public float getPosX() {
		return posX;
	}

	public void setPosX(float posX) {
		this.posX = posX;
	}

	public float getPosY() {
		return posY;
	}

	public void setPosY(float posY) {
		this.posY = posY;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	/**
	 * Caches the bitmap's size so getWidth and getHeight don't query it again; the bitmap must be
	 * non-null because its size is read at once.
	 */
	private void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		width = bitmap.getWidth();
		height = bitmap.getHeight();
	}

	/**
	 * Always returns exactly two handles in a Vector, index 0 with the left drawable and index 1
	 * with the right, each decoded from the given resources.
	 */
	public static List<SelectHandle> createHandles(Resources res) {
		List<SelectHandle> handles = new Vector<SelectHandle>();

		for (int i = 0; i < 2; i++) {
			SelectHandle handle = new SelectHandle();
			handle.setIndex(i);

			if (i == 0) {
				handle.setBitmap(BitmapFactory.decodeResource(res,
						R.drawable.apptheme_text_select_handle_left));
			} else {
				handle.setBitmap(BitmapFactory.decodeResource(res,
						R.drawable.apptheme_text_select_handle_right));
			}

			handles.add(handle);
		}

		return handles;
	}

	/**
	 * Reads the size of the first handle only, so the list must be non-empty; the right handle's
	 * bitmap is never consulted here.
	 */
	public static int getHandleWidth(List<SelectHandle> handles) {
		return handles.get(0).getWidth();
	}

	public static int getHandleHeight(List<SelectHandle> handles) {
		return handles.get(0).getHeight();
	}

	public float getTouchOffset() {
		return touchOffset;
	}

	public void setTouchOffset(float touchOffset) {
		this.touchOffset = touchOffset;
	}

	public int getWidth() {
		return width;
	}

	private int getHeight() {
		return height;
	}
	
}
