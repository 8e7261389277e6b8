/*
 * Carries one artwork request for a name and optional title and hands the bitmap to a weakly held
 * ImageView and callback, so the request does not keep either alive. setSize and setAllowUpscale
 * set the target size, which buildSize turns into an ImageSize. matches then compares name, title
 * and that size. setCallback submits the request to the loader, so configuration must come before
 * it.
 */
package com.PrileNex.artworkprovider;

import android.graphics.Bitmap;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

public class ImageRequest {
  protected WeakReference<ImageView> imageViewRef;
  protected WeakReference<BitmapCallback> callbackRef;
  private ArtworkProvider loader;

  public LoadState state = LoadState.NONE;

  private SizeMode sizeMode = SizeMode.DEFAULT;

  private int width;
  private int height;
  private boolean allowUpscale;

  protected boolean aborted = false;

  public String name = null;
  public String title = null;
  protected int index = -1;

  public ImageRequest(ArtworkProvider loader, String name, String title) {
    this.loader = loader;
    this.name = name;
    this.title = title;
  }

  public void deliver(Bitmap bitmap) {
    // State goes to LOADED first, so repeat deliveries are ignored; showBitmap pushes the bitmap
    // every time and leaves state alone.
    if (state != LoadState.LOADED) {
      state = LoadState.LOADED;
      if (imageViewRef != null) {
        ImageView imageView = imageViewRef.get();
        if (imageView != null) {
          imageView.setImageBitmap(bitmap);
        }
      }
      if (callbackRef != null) {
        BitmapCallback callback = callbackRef.get();
        if (callback != null) {
          callback.onLoaded(name, title, bitmap);
        }
      }
    }
  }

  public void showBitmap(Bitmap bitmap) {
    if (imageViewRef != null) {
      ImageView imageView = imageViewRef.get();
      if (imageView != null) {
        imageView.setImageBitmap(bitmap);
      }
    }
    if (callbackRef != null) {
      BitmapCallback callback = callbackRef.get();
      if (callback != null) {
        callback.onLoaded(name, title, bitmap);
      }
    }
  }

  /**
   * Titles must be equal ignoring case or both null, and a null size skips the size check.
   * Example: "Abbey Road" matches "abbey road", but a null title never matches "X".
   */
  public boolean matches(String name, String title, ImageSize size) {
    boolean match = false;
    if (this.name.equalsIgnoreCase(name) && (size == null || buildSize().matches(size))) {
      if (this.title != null && this.title.equalsIgnoreCase(title)) {
        match = true;
      } else if (this.title == null && title == null) {
        match = true;
      }
    }
    return match;
  }

  /**
   * DEFAULT leaves the size at 0 by 0. FIT reads the view's current size and stays at 0 if the
   * view is gone. crop mirrors allowUpscale.
   */
  public ImageSize buildSize() {
    ImageSize size = new ImageSize();
    size.width = 0;
    size.height = 0;
    size.crop = allowUpscale;
    if (sizeMode == SizeMode.FIT) {
      ImageView imageView = imageViewRef.get();
      if (imageView != null) {
        size.width = imageView.getWidth();
        size.height = imageView.getHeight();
      }
    } else if (sizeMode == SizeMode.DIMENSION) {
      size.width = width;
      size.height = height;
    }
    return size;
  }

  public ImageRequest setSize(int width, int height) {
    // The size can be set only once, while the mode is DEFAULT; a second call throws.
    if (sizeMode != SizeMode.DEFAULT) {
      throw new ArtworkException("size already specified");
    }
    sizeMode = SizeMode.DIMENSION;
    this.width = width;
    this.height = height;
    return this;
  }

  public ImageRequest setAllowUpscale(boolean allow) {
    allowUpscale = allow;
    return this;
  }

  public void setCallback(BitmapCallback callback) {
    if (callback == null) {
      throw new ArtworkException("Callback cannot be null");
    }
    this.callbackRef = new WeakReference(callback);
    this.loader.processRequest(this);
  }

}
