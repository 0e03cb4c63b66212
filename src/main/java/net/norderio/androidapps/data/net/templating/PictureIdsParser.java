package net.norderio.androidapps.data.net.templating;

import java.util.ArrayList;

import net.norderio.androidapps.data.net.ApiParser;
import net.norderio.androidapps.util.CrashReporter;

import org.json.JSONArray;
import org.json.JSONException;

public class PictureIdsParser extends ApiParser {
    private final PictureIdsCallback callback;
    private ArrayList<Integer> pictureIds;

    public PictureIdsParser(PictureIdsCallback callback, int type) {
        super("/templating/getpictures", requestType.GET, false);
        this.callback = callback;
        this.pictureIds = new ArrayList<Integer>();

        this.addIntParam("type", type);
    }

    @Override
    protected Void doInBackground(Void... voids) {
        super.doInBackground(voids);

        if (this.success) {
            try {
                // A missing or null "templates" key is not an error here; the list just stays
                // empty and onPostExecute reports onEmpty.
                if (this.response.has("templates") && !this.response.isNull("templates")) {
                    JSONArray templates = this.response.getJSONArray("templates");
                    for (int i = 0; i < templates.length(); i++) {
                        // getInt also accepts numeric strings; any other entry throws a
                        // JSONException, which turns the whole result into onEmpty even if some
                        // ids were already added.
                        this.pictureIds.add(templates.getInt(i));
                    }
                }
            } catch (JSONException e) {
                this.success = false;
                CrashReporter.logException(e);
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (!this.success || this.pictureIds.isEmpty()) {
            callback.onEmpty();
            return;
        }

        callback.onLoaded(this.pictureIds);
    }

    public interface PictureIdsCallback {
        void onLoaded(ArrayList<Integer> pictureIds);
        void onEmpty();
    }
}
