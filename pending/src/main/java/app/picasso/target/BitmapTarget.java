/*
 * Delivers a Picasso load result to a BitmapCallback: complete hands over the bitmap and error
 * hands over a failure drawable. Nothing is called when getTarget returns null.
 */
package app.picasso.target;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.Picasso;

public final class BitmapTarget extends PicassoAction<BitmapCallback> {

  public BitmapTarget(Picasso picasso, BitmapCallback target, RequestData requestData,
                      int memoryPolicy, int networkPolicy, Drawable errorDrawable,
                      String key, Object tag, int errorResId) {
    super(picasso, target, requestData, memoryPolicy, networkPolicy, errorResId, errorDrawable, key, tag,
            false);
  }

  @Override
  public void complete(Bitmap result, Picasso.LoadedFrom from) {
    BitmapCallback target = getTarget();
    if (target != null) {
      target.onBitmapLoaded(result, from);
      // Checked after the callback returns, so a callback that recycles the bitmap makes complete
      // throw.
      if (result.isRecycled()) {
        throw new IllegalStateException("Target callback must not recycle bitmap!");
      }
    }
  }

  @Override
  public void error() {
    BitmapCallback target = getTarget();
    if (target != null) {
      // A non-zero resource id wins over errorDrawable, which is passed on even if null.
      if (errorResId != 0) {
        target.onBitmapFailed(picasso.context.getResources().getDrawable(errorResId));
      } else {
        target.onBitmapFailed(errorDrawable);
      }
    }
  }
}
