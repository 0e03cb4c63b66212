// Stand-in for the Facebook SDK's GraphResponse: the answer to a GraphRequest. No request is sent
// here, so nothing makes one.
package com.facebook;

public abstract class GraphResponse {

    public abstract GraphRequest getRequest();
}
