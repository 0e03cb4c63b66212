/*
 * Sends the given feedback text as a POST request to "user/feedback".
 */
package net.norderio.androidapps.data.net;

public class FeedbackParser extends ApiParser {

    public FeedbackParser(String feedback) {
        super("user/feedback", requestType.POST, true);
        addParam("feedback", feedback);
    }
}
