// Stand-in for the Facebook SDK's FacebookRequestError: a GraphResponse carries one, as no Graph API is served on this host.
package com.facebook;

public class FacebookRequestError {
}
