/*
 * How an ImageRequest picks its target size: unset, view size or explicit dimensions.
 */
package com.PrileNex.artworkprovider;

public enum SizeMode {DEFAULT, FIT, DIMENSION };
