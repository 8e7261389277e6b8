package com.PrileNex.mosaicplayer;

class RatingChangeListener implements OnStarChangedListener {
    final PlayerView owner;

    RatingChangeListener(PlayerView owner) {
        this.owner = owner;
    }

    @Override
    public void onRatingChanged(int rating) {
        // Ignored when no song is displayed; the rating is keyed by displayedSong.songId.
        if (owner.displayedSong != null) {
            owner.activity.playerManager.getDatabase().setRating(owner.displayedSong.songId, rating);
        }
    }
}
