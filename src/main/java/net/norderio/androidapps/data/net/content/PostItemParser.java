/*
 * Loads a single post with its comments and related posts from content/item and sends it to a
 * PostItemListener. After the base GET, executeRequest parses the post and rejects it if it has no
 * id or no images. It then attaches a flattened comment list, an optional best related post and a
 * filtered list of related posts. deliverResult separates a missing post, flagged with errorCode
 * 404, from any other failure.
 */
package net.norderio.androidapps.data.net.content;

import java.util.ArrayList;

import net.norderio.androidapps.data.net.ApiParser;
import net.norderio.androidapps.definition.Comment;
import net.norderio.androidapps.definition.Post;
import net.norderio.androidapps.util.ContentFactory;
import net.norderio.androidapps.util.CrashReporter;

import org.json.JSONArray;

public class PostItemParser extends ApiParser {

    private PostItemListener listener;
    private Post post;

    protected Void doInBackground(Void... params) {
        return executeRequest(params);
    }

    protected void onPostExecute(Void aVoid) {
        deliverResult(aVoid);
    }

    public PostItemParser(PostItemListener listener, int postId) {
        super("content/item", requestType.GET, true);

        this.listener = listener;
        addIntParam("post_id", postId);
    }

    @Override
    protected Void executeRequest(Void... params) {
        super.executeRequest(params);

        if (success) {
            try {
                // A post object without an id counts as not found: success is cleared and
                // errorCode is set to 404, which deliverResult maps to onNotFound.
                if (response.getJSONObject("post").has("id")) {
                    post = ContentFactory.parseItem(response.getJSONObject("post"));

                    // A post without images fails through onPostError rather than onNotFound,
                    // because errorCode is not set to 404 on this path.
                    if (post.getImages().isEmpty()) {
                        success = false;
                    } else {
                        ArrayList<Comment> comments = new ArrayList<>();
                        if (response.has("comments") && !response.isNull("comments")) {
                            JSONArray jsonComments = response.getJSONArray("comments");
                            Comment comment;
                            for (int i = 0; i < jsonComments.length(); i++) {
                                comment = Comment.fromJson(jsonComments.getJSONObject(i));
                                // Answers follow their parent comment, as in CommentsParser.
                                // setComments is called even when the list is empty.
                                comments.add(comment);
                                comments.addAll(comment.getAnswers());
                            }
                        }
                        post.setComments(comments);

                        if (response.has("best_related")
                                && !response.isNull("best_related")) {
                            Post bestRelated = ContentFactory.parseItem(response.getJSONObject("best_related"));
                            if (ContentFactory.isSupportedViewType(bestRelated.getType())) {
                                post.setBestRelated(bestRelated);
                            }
                        }

                        ArrayList<Post> relateds = new ArrayList<>();
                        if (response.has("relateds") && !response.isNull("relateds")) {
                            JSONArray jsonRelateds = response.getJSONArray("relateds");

                            Post related;
                            for (int j = 0; j < jsonRelateds.length(); j++) {
                                // Related entries go through Post.fromJson rather than
                                // ContentFactory.parseItem, and unsupported types are dropped.
                                related = Post.fromJson(jsonRelateds.getJSONObject(j));
                                if (ContentFactory.isSupportedViewType(related.getType())) {
                                    relateds.add(related);
                                }
                            }
                        }
                        post.setRelateds(relateds);
                    }
                } else {
                    success = false;
                    errorCode = 404;
                }
            } catch (Exception e) {
                success = false;

                CrashReporter.logException(e);
            }
        }

        return null;
    }

    protected void deliverResult(Void aVoid) {
        if (success) {
            listener.onPost(post);
        } else {
            if (errorCode == 404) {
                listener.onNotFound();
            } else {
                listener.onPostError(errorMessage);
            }
        }
    }

    public interface PostItemListener {
        void onPost(final Post post);
        void onNotFound();
        void onPostError(final String errorMessage);
    }
}
