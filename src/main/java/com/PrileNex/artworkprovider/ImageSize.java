/*
 * Target width, height and crop flag; matches requires all three to be equal.
 */
package com.PrileNex.artworkprovider;

public class ImageSize {
  int width;
  int height;
  boolean crop = false;

  public boolean matches(ImageSize size) {
    return size.width == width &&
           size.height == height &&
           size.crop == crop;
  }
}
