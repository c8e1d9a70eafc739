/*
 * Maps URI paths to integer codes through a tree of path segments. addUri splits a path on "/" and
 * walks or extends the tree one node per token, storing the code on the last node. match walks the
 * same tree with the Uri's path segments and returns the code of the node it ends on, or -1 when a
 * segment has no matching child. The public constructor gives the code for the root, which is
 * returned for a URI with no path segments.
 */
package it.android.demi.elettronica.provider;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class UriPathMatcher {
    private static final int EXACT = 0;
    private static final int NUMBER = 1;
    private static final int TEXT = 2;
    
    /**
     * One of EXACT, NUMBER or TEXT for child nodes; the root keeps -1 and is never tested against
     * a segment.
     */
    private int matchType;
    private int code;
    static final Pattern SEPARATOR = Pattern.compile("/");
    /**
     * Children are kept in insertion order, and match takes the first child that accepts a
     * segment, so an earlier "*" child shadows any sibling added after it.
     */
    private ArrayList children;
    private String segment;

    public UriPathMatcher(int code) {
        this.code = code;
        matchType = -1;
        children = new ArrayList();
        segment = null;
    }

    public void addUri(String authority, String path, int code) {
    	if (code < 0)
    		throw new IllegalArgumentException("code " + code + " is invalid: it must be positive");
    	
		int i = 0;
		int j;
		String[] tokens = path != null ? SEPARATOR.split(path) : null;
		int numTokens = tokens != null ? tokens.length : 0;
		UriPathMatcher node = this;

		for (; i < numTokens; i++) {
			String token = i < 0 ? authority : tokens[i];
			ArrayList children = node.children;
			int numChildren = children.size();

			for (j = 0; j < numChildren; j++) {
				UriPathMatcher child = (UriPathMatcher) children.get(j);
				// The comparison is on the literal token, so a second "#" reuses the existing
				// wildcard node instead of adding a sibling.
				if (token.equals(child.segment)) {
					node = child;
					break;
				}
			}
			
			if (j == numChildren) {
				UriPathMatcher child = new UriPathMatcher();
				
				// "#" matches a numeric segment, "*" matches any segment
				if (token.equals("#"))
					child.matchType = NUMBER;
				else if (token.equals("*"))
					child.matchType = TEXT;
				else
					child.matchType = EXACT;
				
				child.segment = token;
				node.children.add(child);
				node = child;
			}
		}

		// Registering the same path again reuses every node and overwrites the code, so the last
		// call wins; a null path stores the code on the root. Intermediate nodes keep -1, so with
		// only "items/#" added, matching "items" alone returns -1.
		node.code = code;
    }

    public int match(Uri uri) {
		List pathSegments = uri.getPathSegments();
		int numSegment = pathSegments.size();
		if (numSegment == 0 && uri.getAuthority() == null)
			return code;

		UriPathMatcher node = this;
		UriPathMatcher found = null;
		for (int i = 0; i < numSegment; ++i) {
			String segment = (String) (i < 0 ? uri.getAuthority() : pathSegments.get(i));
			
			if (node.children == null)
				break;
			
			ArrayList list = node.children;
			int numChildren = list.size();
			found = null;

			for (int j = 0; j < numChildren; j++) {
				UriPathMatcher child = (UriPathMatcher) list.get(j);
				switch (child.matchType) {
					case EXACT:
						if (child.segment.equals(segment)) {
							found = child;
						}
						break;
	
					case NUMBER:
						// A segment matches "#" only if every char is 0-9: "42" matches, while
						// "4a" and "-4" do not.
						int seg = segment.length();
						int k = 0;
						char c;
						for (; k < seg; ++k) {
							c = segment.charAt(k);
							if (c < '0' || c > '9') {
								break;
							}
						}
						if (k == seg) {
							found = child;
						}
						break;
	
					case TEXT:
						found = child;
						break;
				}
				if (found != null) {
					break;
				}
			}
		
			// No child accepted this segment, so the whole URI is unmatched.
			if (found == null)
		    	return -1;
			
			node = found;
		}
		
		
		return node.code;
    }

    private UriPathMatcher() {
        code = -1;
        matchType = -1;
        children = new ArrayList();
        segment = null;
    }
}
