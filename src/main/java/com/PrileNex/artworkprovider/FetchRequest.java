/*
 * One queued lookup; a non-null callback marks it as the priority request.
 */
package com.PrileNex.artworkprovider;

class FetchRequest {
  String artist;
  String album;
  DownloadRequest callback;
  final ArtworkFetcher provider;

  FetchRequest(ArtworkFetcher provider) {
    this.provider = provider;
  }
}
