/*
 * Accepts only readable regular files, so listings of a cache folder leave out its subfolders.
 */
package com.PrileNex.artworkprovider;

import java.io.File;
import java.io.FileFilter;

class CacheFileFilter implements FileFilter
{
  final DiskCache owner;

  CacheFileFilter(DiskCache owner)
  {
    this.owner = owner;
  }

  @Override
  public boolean accept(File pathname)
  {
    return (pathname.isFile()&&!pathname.isDirectory()&&pathname.canRead());
  }

}
