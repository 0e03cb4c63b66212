/*
 * Enters the user into a draw a given number of times. It reports either the medals and points
 * from the base request or its error message, and does no reply parsing of its own.
 */
package net.norderio.androidapps.data.net.draws;

import java.util.ArrayList;

import net.norderio.androidapps.data.net.ApiParser;
import net.norderio.androidapps.definition.Points;
import net.norderio.androidapps.definition.Reward2;

public class DrawParticipateTask extends ApiParser {
    private final ParticipateListener listener;

    public interface ParticipateListener {
        void onParticipated(ArrayList<Reward2> medals, Points pointsGranted);

        void onParticipateError(String errorMessage);
    }

    public DrawParticipateTask(ParticipateListener listener, int drawId, int participations) {
        super("draws/participate", requestType.POST, true);
        this.listener = listener;
        addIntParam("draw_id", drawId);
        addIntParam("participations", participations);
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // success comes only from the inherited request handling, because nothing here reads the
        // reply body.
        if (success) {
            listener.onParticipated(getMedals(), getPoints());
        } else {
            listener.onParticipateError(errorMessage);
        }
    }

}
