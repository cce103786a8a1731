package com.sdk.commplatform;

/**
 * Listeners of the calls that show a page over the game.
 */
public class PageCallbackListener {

    public interface OnPauseCompleteListener {
        /**
         * Carries no result; it only says that the pause has finished.
         */
        void onComplete();
    }
}
