// Stand-in for the Facebook SDK's Sharer: only the type of a share's result. Shares end cancelled
// here, so no result is made.
package com.facebook.share;

public interface Sharer {

    final class Result {
        private Result() {
        }
    }
}
