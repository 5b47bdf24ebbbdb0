/*
 * Stand-in for the Solvario SDK: loads the SDK's images from the app's assets.
 */
package cn.solvario.sdk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

import java.io.IOException;
import java.io.InputStream;

public class ResourceLoader {
	public static Drawable loadDrawable(Context context, String path) {
		Bitmap bitmap = loadBitmap(context, path);
		return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
	}

	/** A raw asset carries no compiled nine-patch chunk; without one the image is drawn stretched. */
	public static Drawable loadNinePatchDrawable(Context context, String path) {
		Bitmap bitmap = loadBitmap(context, path);
		if (bitmap != null && bitmap.getNinePatchChunk() != null) {
			return new NinePatchDrawable(context.getResources(), bitmap, bitmap.getNinePatchChunk(), new Rect(), path);
		}
		return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
	}

	private static Bitmap loadBitmap(Context context, String path) {
		try {
			InputStream in = context.getAssets().open(path);
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			Logger.d("no asset " + path);
			return null;
		}
	}
}
